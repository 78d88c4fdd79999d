/*
 * Host card emulation service for NFC readers. A SELECT-by-AID APDU, built from the nfc_aid
 * string, is answered with the current ticket payload followed by the 9000 status. Any other APDU,
 * or a ticket whose NFC type does not match, gets 0000. The ticket comes from a static provider
 * registered through setProvider.
 */
package net.valdeza.turunjoukkoliikenne.services;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

import net.milafen.paikkuri.R;

import app.barcode3.FormatUtils;
import app.model.BoughtProduct;

public class TicketNfcCardService extends HostApduService {

    private static final byte[] SW_SUCCESS = FormatUtils.fromHex("9000");
    private static final byte[] SW_FAILURE = FormatUtils.fromHex("0000");

    /**
     * The provider is static and shared by every instance. While it is null, SELECT is answered
     * with an empty payload.
     */
    private static TicketProvider provider = null;

    /**
     * Builds the SELECT header 00 A4 04 00, then Lc as the AID's byte count, then the AID. For
     * example, AID "A0000001" has 8 hex chars, so Lc is 04 and the result is 00A4040004A0000001.
     */
    private static byte[] buildSelectApdu(String aid) {
        return FormatUtils.fromHex("00A40400" + String.format("%02X", aid.length() / 2)
                + aid);
    }

    public static void setProvider(TicketProvider p) {
        provider = p;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        byte[] SELECT_APDU = buildSelectApdu(getString(R.string.nfc_aid));

        // If the APDU matches the SELECT AID command for this service (with or without the Le byte 00 readers append),
        // send the ticket payload, followed by a SELECT_OK status trailer (0x9000).
        if (Arrays.equals(SELECT_APDU, commandApdu) || Arrays.equals(FormatUtils.concatBytes(SELECT_APDU, new byte[1]), commandApdu)) {

            // When there is no provider or no ticket, this stays empty and the reply is just 9000.
            String data = "";

            if (provider != null) {
                BoughtProduct tik = provider.getTicketData();
                if (tik != null) {
                    if(!tik.getNfcData().equals("hce_kitkat_nfc-a_iso-dep")){
                        // Reject the request unless the ticket uses HCE NFC-A ISO-DEP
                        return SW_FAILURE;
                    } else {
                        data = tik.getPayload();
                    }
                }
            }
            // getBytes uses the platform default charset.
            byte[] dataBytes = data.getBytes();
            Log.i("AcmeApdu", "Send Acme ticket: " + dataBytes.length + " bytes");
            return FormatUtils.concatBytes(dataBytes, SW_SUCCESS);

        } else {
            return SW_FAILURE;
        }
    }

    @Override
    public void onDeactivated(int i) {}

    public static abstract class TicketProvider {
        public abstract BoughtProduct getTicketData();
    }

}
