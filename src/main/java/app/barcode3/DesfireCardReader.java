package app.barcode3;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the card number of a DESFire travel card over IsoDep: the 7-byte UID from the card's
 * GetVersion answer (third frame, first seven bytes), as upper-case hex like the Mifare path.
 * Any failure gives an empty string, never null. Blocking: call it off the main thread.
 */
public class DesfireCardReader {

    private static final byte GET_VERSION = 0x60;
    private static final byte MORE_FRAMES = (byte) 0xAF;

    private final Tag tag;

    public DesfireCardReader(Tag tag) {
        this.tag = tag;
    }

    public String readCardNumber() {
        IsoDep isoDep = tag != null ? IsoDep.get(tag) : null;
        if (isoDep == null) return "";
        try {
            isoDep.connect();
            byte[] version = getVersion(isoDep);
            if (version.length < 21) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : Arrays.copyOfRange(version, 14, 21)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (IOException e) {
            Log.e("DesfireCardReader", "read failed", e);
            return "";
        } finally {
            try {
                isoDep.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Native GetVersion wrapped in ISO 7816 APDUs (90 cmd 00 00 00), following 91 AF continuation
     * answers; returns the joined frames without status words, or empty when the card refuses.
     */
    private static byte[] getVersion(IsoDep isoDep) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte cmd = GET_VERSION;
        while (true) {
            byte[] r = isoDep.transceive(new byte[]{(byte) 0x90, cmd, 0, 0, 0});
            if (r == null || r.length < 2 || r[r.length - 2] != (byte) 0x91) return new byte[0];
            out.write(r, 0, r.length - 2);
            if (r[r.length - 1] == 0) return out.toByteArray();
            if (r[r.length - 1] != MORE_FRAMES) return new byte[0];
            cmd = MORE_FRAMES;
        }
    }
}
