/*
 * Reads a travel card over NFC and hands its number back to the caller as an activity result.
 * onCreate shows the scan prompt, enables reader mode and presets RESULT_CANCELED. onStart and
 * onResume enable reader mode again and offer an NFC settings dialog when the adapter is off,
 * while onPause disables it. Each discovered tag goes through processTag, which first tries to
 * return the tag's UID as hex when Mifare Classic support is detected and then reads the card
 * number on a background thread. A non-empty number becomes RESULT_OK with the "card_number"
 * extra.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import net.milafen.paikkuri.R;

import app.databinding.CardReaderBinding;

import app.dialog.MessageDialog;

import app.barcode3.StatusBarColors;
import app.barcode3.DesfireCardReader;

public class FoliTravelCardReaderActivity extends AppCompatActivity {
	private CardReaderBinding binding;
	protected NfcAdapter nfcAdapter;
	private String cardNumber = "";
	/** True from showing the NFC-off dialog until one of its choices is reported. */
	private boolean nfcDialogShown;

	/**
	 * Leaves the preset RESULT_CANCELED untouched when no number was read, so the caller sees a
	 * cancel rather than an empty number.
	 */
	private void returnCardNumber() {

		if (cardNumber != null && !cardNumber.isEmpty()){
			Intent cardNumIntent = new Intent();
			cardNumIntent.putExtra("card_number", cardNumber);
			setResult(RESULT_OK, cardNumIntent);
		}
	}

	/**
	 * Signum 1 keeps the bytes unsigned, and a width of two digits per byte keeps leading zeros,
	 * e.g. {0x04, 0xA1} gives "04A1" rather than "4A1".
	 */
	private static String toHexString(byte[] bytes) {
		BigInteger bi = new BigInteger(1, bytes);
		return String.format("%0" + (bytes.length << 1) + "X", bi);
	}

	private void disableReader() {

		if (nfcAdapter != null) {
			nfcAdapter.disableReaderMode(this);
		}
	}

	private void checkNfcEnabled() {

		// onStart and onResume both come here; a dialog that is already up is not shown again.
		if (nfcAdapter != null && !nfcAdapter.isEnabled() && !nfcDialogShown) {
			// Cleared again in onNfcDialogClick, so a new dialog can appear only after the user
			// has answered this one.
			nfcDialogShown = true;
			MessageDialog.showWithButtons(getSupportFragmentManager(), R.string.nfc_is_not_in_use, R.string.nfc_goto_settings, R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel,
					this::onNfcDialogClick);
		}
	}

	/**
	 * Rebuilds a Tag by reading its parcel field by field, in the order the platform writes it,
	 * and writing it back with adjusted per-technology extras; the same tag comes back when
	 * nothing needed adjusting, and null stays null.
	 */
	public static Tag normalizeTag(Tag tag) {

		if (tag == null)
			return null;
		boolean modified = false;
		String[] techList = tag.getTechList();
		Parcel oldParcel = Parcel.obtain();
		tag.writeToParcel(oldParcel, 0);
		oldParcel.setDataPosition(0);
		// A negative length means the parcel holds no id bytes, and id stays empty.
		int len = oldParcel.readInt();
		byte[] id = new byte[0];
		if (len >= 0) {
			id = new byte[len];
			oldParcel.readByteArray(id);
		}
		int[] technologies = new int[oldParcel.readInt()];
		oldParcel.readIntArray(technologies);
		Bundle[] techLists = oldParcel.createTypedArray(Bundle.CREATOR);
		int serviceHandle = oldParcel.readInt();
		// Android 15 (API 35) writes the tag's cookie here.
		long cookie = Build.VERSION.SDK_INT >= 35 ? oldParcel.readLong() : 0;
		int isMock = oldParcel.readInt();
		IBinder tagService = null;
		if (isMock == 0) {
			tagService = oldParcel.readStrongBinder();
		}
		oldParcel.recycle();
		int nfcaIdx = -1;
		short sak = 0;
		boolean noSak = false;
		int mfcIdx = -1;

		// Records the first NfcA index, ORs together every NfcA entry's "sak" value and keeps the
		// last Mifare Classic index; noSak ends up true when the last NfcA entry carrying a sak is
		// not the first one, e.g. NfcA(sak 0x08) followed by NfcA(sak 0x10) writes 0x18 into the
		// first entry.
		for (int i = 0; i < techList.length; i++) {

			if (techList[i].equals(NfcA.class.getName())) {

				if (nfcaIdx == -1) {
					nfcaIdx = i;
				}

				if (techLists[i] != null && techLists[i].containsKey("sak")) {
					sak |= techLists[i].getShort("sak");
					noSak = (nfcaIdx != i);
				}
			} else if (techList[i].equals(MifareClassic.class.getName())) {
				mfcIdx = i;
			}
		}
		if (noSak) {
			techLists[nfcaIdx].putShort("sak", sak);
			modified = true;
		}
		// A Mifare Classic entry without extras borrows the first NfcA bundle, so both
		// technologies then share one extras object.
		if (nfcaIdx != -1 && mfcIdx != -1 && techLists[mfcIdx] == null) {
			techLists[mfcIdx] = techLists[nfcaIdx];
			modified = true;
		}
		if (!modified) {
			return tag;
		}
		// Writes the fields back in exactly the order they were read, with the cookie only on API
		// 35 and the binder only for non-mock tags; any difference in order would misalign what
		// Tag.CREATOR reads.
		Parcel newParcel = Parcel.obtain();
		newParcel.writeInt(id.length);
		newParcel.writeByteArray(id);
		newParcel.writeInt(technologies.length);
		newParcel.writeIntArray(technologies);
		newParcel.writeTypedArray(techLists, 0);
		newParcel.writeInt(serviceHandle);
		if (Build.VERSION.SDK_INT >= 35) {
			newParcel.writeLong(cookie);
		}
		newParcel.writeInt(isMock);
		if (isMock == 0) {
			newParcel.writeStrongBinder(tagService);
		}
		newParcel.setDataPosition(0);
		Tag result = Tag.CREATOR.createFromParcel(newParcel);
		newParcel.recycle();
		return result;
	}

	private Tag getTagFromIntent(Intent intent) {

		// API 33 added the typed getParcelableExtra; older releases use the untyped form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

			return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
		}

		return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	}

	/**
	 * Positive opens the system NFC settings and leaves this screen open so onResume can check the
	 * adapter again; any other button closes the reader.
	 */
	private void onNfcDialogClick(DialogInterface dialog, int which) {
		nfcDialogShown = false;

		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
			startActivity(intent);
		} else {
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Runs on the thread started by processTag and finishes the activity whether or not a number
	 * was read.
	 */
	private void readCardData(Tag tag) {

		DesfireCardReader reader = new DesfireCardReader(tag);
		String data = reader.readCardNumber();
		if (!data.isEmpty()) {
			String.format("Foli travel card data of %d bytes. Received data : %s", data.length(), data);
			cardNumber = data;
			returnCardNumber();
		} else {
			Log.e("FoliTCReaderActivity", "read failed.");
		}
		finish();
	}

	private void onTagDiscovered(Tag tag) {

		processTag(tag);
	}

	private void enableReader() {

		// checkNfcEnabled runs before the adapter is fetched, so on the first call from onCreate
		// nfcAdapter is still null and the dialog check takes effect from onStart on.
		checkNfcEnabled();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null) {
			NfcAdapter.ReaderCallback nfcReaderCallback = this::onTagDiscovered;
			// Reader mode delivers tags to onTagDiscovered; the flags poll NFC-A and NFC-B and
			// skip the NDEF check.
			nfcAdapter.enableReaderMode(this, nfcReaderCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	public void onClickCancel(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		binding = CardReaderBinding.inflate(getLayoutInflater());

		if (getIntent().getBooleanExtra("foliGiftCard",false)){
			binding.infoText.setText(R.string.nfc_scan_giftcard);
		}
		else{
			binding.infoText.setText(R.string.nfc_scan);
		}
		setContentView(binding.getRoot());
		binding.btnCancel.setOnClickListener(this::onClickCancel);
		StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
		enableReader();
		// Preset so that closing without a read reports a cancel; returnCardNumber replaces it
		// after a successful read.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		new StringBuilder().append("Discovered tag with intent: ").append(intent);
		Tag tagFromIntent = getTagFromIntent(intent);
		if (tagFromIntent != null)
			new StringBuilder().append("tagFromIntent ").append(tagFromIntent);
		// Only tech-discovered intents have their tag processed; other intents are ignored.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			processTag(tagFromIntent);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		disableReader();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Re-enables only once an adapter has been obtained; on a device without NFC it stays null
		// and reader mode is never enabled.
		if (nfcAdapter != null) {
			enableReader();
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		enableReader();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Only the first branch sets supported: it is true when the tag lists Mifare Classic or the
	 * named device node exists, and every other path returns false.
	 */
	boolean hasMifareSupport(final Tag tag) {

		final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		boolean supported = false;
		if (adapter != null) {
			if (Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName())
					|| new File("/dev/pn544").exists()) {
				supported = true;
			} else {
				File bcmDevice = new File("/dev/bcm2079x-i2c");
				if (Build.MANUFACTURER.equals("LENOVO") && Build.MODEL.equals("Lenovo P2a42") || !bcmDevice.exists()) {
					for (final File vendorLib : new File("/system/lib").listFiles()) {
						if (vendorLib.isFile() && vendorLib.getName().startsWith("libnfc") && vendorLib.getName().contains("brcm")) {
							return supported;
						}
					}
					return supported;
				}
			}
		}
		return supported;
	}

	public void processTag(final Tag tag) {

		// The normalized tag serves only the Mifare check and the UID; the background read below
		// gets the original tag.
		final Tag normalized = normalizeTag(tag);
		try {
			if (hasMifareSupport(normalized)) {
				if (normalized.getId() != null) {
					cardNumber = toHexString(normalized.getId());
					returnCardNumber();
					finish();
				}
			}
		} catch (Exception e) {
			Log.e("FoliTCReaderActivity", "Exception when checking Mifare Classic", e);
		}
		// Runs in every case, including after the UID branch has called finish or the Mifare check
		// threw an exception that was only logged.
		new Thread(() -> readCardData(tag)).start();
	}
}
