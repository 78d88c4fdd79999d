package net.valdeza.turunjoukkoliikenne.activities.ui;

import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.find;
import static app.Screens.idleUntil;
import static net.valdeza.turunjoukkoliikenne.activities.ui.ScreenFixture.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.MilaFen;
import app.barcode3.FormatUtils;
import app.dialog.MessageDialog;
import app.model.purchase.ProductGroup;
import app.Screens;
import net.milafen.paikkuri.R;
import net.valdeza.turunjoukkoliikenne.activities.FoliTravelCardReaderActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardDetailActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardTopUpActivity;

/** Travel cards from the settings tab: added with the number read over NFC, listed with its products, topped up, removed. */
@RunWith(RobolectricTestRunner.class)
public class TravelcardTest extends Screens {

    private static final String CARD = "04A1B2C3D4E5F6";
    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TravelcardListActivity list() {
        View settings = ScreenFixture.settingsTab(main);
        TravelcardListActivity list = tapOpens(main, settings.findViewById(R.id.settings_manage_travelcards_button), TravelcardListActivity.class);
        idleUntil(() -> list.getSupportFragmentManager().getFragments().isEmpty() && cards(list).getChildCount() > 0);
        return list;
    }

    private static RecyclerView cards(TravelcardListActivity list) {
        return list.findViewById(R.id.travelcard_list);
    }

    /** A MIFARE Classic card with this UID, as the phone's NFC reader hands it over. */
    private static Tag card(byte[] uid) {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, uid),
                ClassParameter.from(int[].class, new int[]{1, 8}), ClassParameter.from(Bundle[].class, new Bundle[]{nfcA, nfcA}),
                ClassParameter.from(long.class, 0L));
    }

    @Test
    public void cardReadOverNfcIsAddedListedWithItsProductsToppedUpAndRemoved() {
        // The phone is online, and has NFC, switched on.
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
        TravelcardListActivity list = list();
        TravelcardDetailActivity add = tapOpens(list, cards(list).findViewById(R.id.add_new_card), TravelcardDetailActivity.class);
        FoliTravelCardReaderActivity reader = tapOpens(add, add.findViewById(R.id.button_scan_tc), FoliTravelCardReaderActivity.class);
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(card(FormatUtils.fromHex(CARD)));
        idleUntil(reader::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        shadowOf(add).receiveResult(reader.getIntent(), Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        assertEquals(CARD, ((TextView) add.findViewById(R.id.travelcard_number_edit)).getText().toString());
        ((TextView) add.findViewById(R.id.travelcard_name_edit)).setText("Mine");
        add.findViewById(R.id.button_save).performClick();
        idleUntil(add::isFinishing);

        // Listed with its name, number and the stand-in's two product lines.
        TravelcardListActivity listed = list();
        idleUntil(() -> find(cards(listed), CARD) != null);
        assertNotNull(find(cards(listed), "Mine"));
        assertEquals(2, ((RecyclerView) cards(listed).getChildAt(0).findViewById(R.id.card_lines)).getAdapter().getItemCount());

        // Topped up with the 30 days of the flexible period product, on to the purchase.
        TravelcardTopUpActivity topUp = tapOpens(listed, cards(listed).getChildAt(0).findViewById(R.id.topUpTravelCardBtn), TravelcardTopUpActivity.class);
        RecyclerView products = topUp.findViewById(R.id.travelCardProducts);
        idleUntil(() -> products.getChildCount() > 0 && find(products, "30") != null);
        find(products, "30").performClick();
        idleUntil(() -> find(products, "Travel card period, 30 days") != null);
        products.getChildAt(0).findViewById(R.id.buy_image_layout).performClick();
        Intent purchase = ScreenFixture.started(topUp, PurchaseActivity.class);
        assertEquals("tcperiod_30", ((ProductGroup) purchase.getSerializableExtra("PURCHASEOBJECT")).getDefaultVariant().getId());

        // Removed from its details.
        remove(listed);
        assertTrue(MilaFen.getInstance().getConsumerSession().getExternalIds().isEmpty());
        TravelcardListActivity emptied = list();
        assertEquals(1, cards(emptied).getAdapter().getItemCount());
    }

    /** Removes the list's first card from its details, as confirmed in the dialog. */
    private static void remove(TravelcardListActivity list) {
        TravelcardDetailActivity edit = tapOpens(list, cards(list).getChildAt(0).findViewById(R.id.edit_details), TravelcardDetailActivity.class);
        idleUntil(() -> "Mine".contentEquals(((TextView) edit.findViewById(R.id.travelcard_name_edit)).getText()));
        edit.findViewById(R.id.button_delete).performClick();
        idleUntil(() -> edit.getSupportFragmentManager().findFragmentByTag("r7.x0") != null);
        ((MessageDialog) edit.getSupportFragmentManager().findFragmentByTag("r7.x0")).getDialog().findViewById(R.id.buttonOk).performClick();
        idleUntil(edit::isFinishing);
    }

    @Test
    public void readerWithNfcOffAsksOnceToSwitchItOn() {
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(false);
        TravelcardListActivity list = list();
        TravelcardDetailActivity add = tapOpens(list, cards(list).findViewById(R.id.add_new_card), TravelcardDetailActivity.class);
        FoliTravelCardReaderActivity reader = tapOpens(add, add.findViewById(R.id.button_scan_tc), FoliTravelCardReaderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reader.getSupportFragmentManager().getFragments().stream().filter(f -> "r7.x0".equals(f.getTag())).count());
    }

    @Test
    public void removedCardIsGoneFromTheListThatShowedItAndCantBeToppedUp() {
        ScreenFixture.settingsTab(main).findViewById(R.id.settings_manage_travelcards_button).performClick();
        ActivityController<TravelcardListActivity> shown = Robolectric.buildActivity(TravelcardListActivity.class,
                ScreenFixture.started(main, TravelcardListActivity.class)).setup();
        TravelcardListActivity list = shown.get();
        idleUntil(() -> cards(list).getChildCount() > 0);
        TravelcardDetailActivity add = tapOpens(list, cards(list).findViewById(R.id.add_new_card), TravelcardDetailActivity.class);
        ((TextView) add.findViewById(R.id.travelcard_number_edit)).setText(CARD);
        ((TextView) add.findViewById(R.id.travelcard_name_edit)).setText("Mine");
        add.findViewById(R.id.button_save).performClick();
        idleUntil(add::isFinishing);
        // Back on the list, which reloads its cards when it shows again.
        shown.pause().resume();
        idleUntil(() -> find(cards(list), CARD) != null);
        remove(list);
        shown.pause().resume();
        // The row that showed the card is the add row now.
        idleUntil(() -> list.getSupportFragmentManager().getFragments().isEmpty() && cards(list).getAdapter().getItemCount() == 1
                && !cards(list).isLayoutRequested());
        assertNull(find(cards(list), CARD));
        assertFalse(cards(list).getChildAt(0).findViewById(R.id.topUpTravelCardBtn).isShown());
    }
}
