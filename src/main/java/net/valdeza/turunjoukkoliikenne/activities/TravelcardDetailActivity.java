/*
 * Lets the user add a new travel card entry or view, rename or delete an existing one. The
 * SELECTED_CARD_ID extra picks the mode: null or "ADD_CARD" means adding, and any other id means
 * editing. For an existing card, onStart looks it up in the store's cached entries or loads them.
 * populateForm then fills the type spinner from the allowed prefixes and fills the fields from the
 * entry. Save sends name, number and the chosen prefix to addExternalId, and delete asks for
 * confirmation before removeExternalId; both close the screen on success. The scan button opens a
 * card reader whose card_number result fills the number field, and the single loadingDialog field
 * is shared by every load, save and delete.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.model.Response2;

import app.databinding.TravelcardDetailBinding;

import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;

import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.KeyboardUtils;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;

import app.MilaFen;

import billing.account.ConsumerExternalIds;

import config.FeatureFlags;

import java.util.ArrayList;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelcardDetailActivity extends AppCompatActivity {

    private TravelcardDetailBinding binding;

    /**
     * The entry being edited, found by selectedCardId in the store's entries. It is null in add
     * mode and until onStart or onCardsLoaded sets it; while null, populateForm only builds the
     * spinner and the delete button does nothing.
     */
    private JSONObject selectedCard;

    /**
     * Id from the SELECTED_CARD_ID extra. onCreate treats null, empty and "ADD_CARD" as add mode
     * when hiding delete, but onStart skips loading only for null and "ADD_CARD", so an empty id
     * still triggers a lookup.
     */
    private String selectedCardId = null;
    /**
     * The progress dialog on screen, or null. showLoading and dismissLoading use this field so
     * that at most one dialog is tracked at a time.
     */
    private DialogFragment loadingDialog;
    /**
     * The allowed prefixes that have a display name, in the order of the spinner's entries.
     * populateForm fills it together with the spinner.
     */
    private ArrayList<String> namedPrefixes = new ArrayList<>();


    /**
     * Registered in a field initializer because the activity result API requires registration
     * before the activity is started; results go to onCardPicked.
     */
    private final ActivityResultLauncher<Intent> cardReaderLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onCardPicked);



    /**
     * Writes the card_number extra into the number field only when the reader returned RESULT_OK
     * with data and the extra exists; a cancelled read leaves the field as it was.
     */
    private void onCardPicked(ActivityResult result) {
        if(result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            String cardNumber = result.getData()
                    .getStringExtra("card_number");
            if(cardNumber != null) {
                binding.travelcardNumberEdit.setText(cardNumber);
            }
        }
    }

    private void onReadCardClick(View v) {
        launchCardReader();
    }

    /**
     * Callback for addExternalId. Success closes the screen. Failure shows the invalid-card hint,
     * hides it again for the codes isFatalError lists, and hands any errors to ErrorHandler; a
     * failure with null errors shows only the hint.
     */
    private void onSaveResult(boolean success, Response2 errors) {
        dismissLoading();
        if(success) {
            finish();
        } else {
            binding.travelcardInvalid.setVisibility(View.VISIBLE);
            if(errors != null) {
                if(isFatalError(errors)) {
                    binding.travelcardInvalid.setVisibility(View.GONE);
                }
                ErrorHandler.handleError(
                        getSupportFragmentManager(),
                        TravelcardDetailActivity.this,
                        errors
                );
            }
        }
    }

    /**
     * The spinner position indexes namedPrefixes, the prefixes behind the spinner's entries. A
     * negative position, or no prefix at that index, returns without saving or giving feedback.
     */
    private void onSaveClick(View v) {
        String name = binding.travelcardNameEdit.getText().toString();
        String number = binding.travelcardNumberEdit.getText().toString();
        int position = binding.travelcardTypeSpinner.getSelectedItemPosition();

        ArrayList<String> prefixes = namedPrefixes;
        String prefix = null;

        // Example: with two named prefixes, position 1 picks the second one, while position 2
        // leaves prefix null and the method returns before saving.
        if(position < 0) {
            return;
        } else  if(prefixes.size() > position) {
            prefix = prefixes.get(position);
        }

        if(prefix == null) {
            return;
        }


        // The dialog stays up until onSaveResult dismisses it.
        showLoading();
        MilaFen.getInstance().getStore().addExternalId(
                name,
                number,
                prefix,
                this::onSaveResult
        );
    }
    /**
     * Deletes by the loaded entry's id, so in add mode or before the entry is known a tap does
     * nothing; an entry without an id field yields an empty string.
     */
    private void onDeleteClick(View v) {
        if(selectedCard == null) {
            return;
        }

        String cardId = selectedCard.optString("id", "");
        confirmDelete(cardId);
    }
    /**
     * Done, Next, or an Enter key-down hides the keyboard, clears focus from the number field and
     * returns true to consume the event. Any other action, including Enter key-up, returns false
     * so default handling runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {


            KeyboardUtils.hideKeyboard(this,
                    binding.travelcardNumberEdit);
            binding.travelcardNumberEdit.clearFocus();
            return true;
        }
        return false;
    }



    /**
     * Callback for loadEntries from onStart. On error it reports and leaves the form unchanged.
     * Otherwise it takes the entry matching selectedCardId from the fresh array and refills the
     * form.
     */
    private void onCardsLoaded(JSONArray cards, Response2 errors) {
        dismissLoading();
        if(errors != null) {
            ErrorHandler.handleError(
                    getSupportFragmentManager(),
                    this,
                    errors
            );
            return;
        }
        selectedCard = ConsumerExternalIds
                .findEntryById(selectedCardId, cards);

        populateForm();
    }
    /**
     * Only the positive button deletes; any other button does nothing here.
     */
    private void onDeleteConfirmed(
            String cardId,
            DialogInterface dialog,
            int which
    ) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            deleteCard(cardId);
        }
    }

    /**
     * The listener captures cardId, so the id read when delete was tapped is the one removed after
     * confirmation.
     */
    private void confirmDelete(String cardId) {
        MessageDialog.showWithListener(
                getSupportFragmentManager(),
                R.string.dialog_are_you_sure,
                0,
                (dialog, which) -> onDeleteConfirmed(cardId, dialog, which)
        );
    }
    /**
     * Keeps only the allowed prefixes for which FormatUtils.getCardName returns a non-empty name,
     * and stores them in namedPrefixes in the spinner's order so positions map to prefixes.
     * Example: allowed A, B, C where B has no name gives entries A and C, and position 1 means C.
     * Called from onCreate and again once the entry is known, so namedPrefixes is rebuilt each
     * time.
     */
    private void populateForm() {

        ArrayList<String> validPrefixes = MilaFen.getInstance().getStore().getAllowedPrefixes();

        ArrayList<String> prefixesNames = new ArrayList<>();
        namedPrefixes = new ArrayList<>();
        for (String prefix : validPrefixes) {
            String prefixName = FormatUtils.getCardName(prefix, this);
            if (!prefixName.isEmpty()) {
                prefixesNames.add(prefixName);
                namedPrefixes.add(prefix);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_layout_item,
                prefixesNames
        );

        binding.travelcardTypeSpinner.setAdapter(adapter);

        // Counts all allowed prefixes, not only the named ones; with zero or one, the spinner is
        // hidden and disabled.
        if (validPrefixes.size() <= 1) {
            binding.travelcardTypeSpinner.setSelection(0);
            binding.travelcardTypeSpinner.setEnabled(false);
            binding.travelcardTypeSpinner.setVisibility(View.GONE);
        }

        if (selectedCard == null) {
            return;
        }


        String id = selectedCard.optString(
                "id", "");
        // The name field shows the suffix the store extracts from the entry's id.
        String extractId = MilaFen.getInstance().getStore().extractSuffix(id);
        String type = selectedCard.optString("type", "");
        String number = selectedCard.optString("number", "");
        if (!number.isEmpty()) {
            binding.travelcardNumberEdit.clearFocus();
        }

        binding.travelcardNumberEdit.setText(number);
        binding.travelcardNameEdit.setText(extractId);


        // This matches the card type against the named prefix list by index and then locks
        // the spinner. If the type is not an allowed prefix, the spinner stays editable.
        for (int i = 0; i < namedPrefixes.size(); i++) {
            if (namedPrefixes.get(i).contentEquals(type)) {
                binding.travelcardTypeSpinner.setSelection(i);
                binding.travelcardTypeSpinner.setEnabled(false);
                break;
            }
        }

    }


    /**
     * Wraps the base context before any resources are read, so strings and layouts resolve through
     * the context LanguageUpdater.wrapContext returns.
     */
    @Override
    protected void attachBaseContext(@NonNull Context newBase) {
        super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
    }



    /**
     * populateForm runs here while selectedCard is still null, so only the spinner is filled;
     * onStart, which runs after this, supplies the entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TravelcardDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);

        selectedCardId = getIntent().getStringExtra("SELECTED_CARD_ID");

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        FeatureFlags featureFlags = FeatureFlags.getInstance();
        // The scan button needs both the TRAVELCARD_NFC_READING flag and an NFC adapter;
        // getDefaultAdapter returns null on devices without NFC.
        if (featureFlags.isEnabled("TRAVELCARD_NFC_READING") && nfcAdapter != null) {
            binding.buttonScanTc.setVisibility(View.VISIBLE);
        } else {
            binding.buttonScanTc.setVisibility(View.GONE);
        }

        String addCardTitle = getResources().getString(R.string.add_travel_card_title);
        binding.toolBar.toolbarTitle.setText(addCardTitle);

        // An existing card's number cannot be edited or re-read
        if (selectedCardId != null && !selectedCardId.equals("ADD_CARD")) {
            binding.travelcardNumberEdit.setEnabled(false);
            binding.travelcardNumberEdit.setAlpha(0.5f);
            binding.buttonScanTc.setVisibility(View.GONE);
        }

        binding.travelcardNumberEdit.requestFocus();

        if (selectedCardId == null || selectedCardId.isEmpty() || selectedCardId.equals("ADD_CARD")) {
            binding.buttonDelete.setVisibility(View.GONE);
        }

        binding.buttonScanTc.setOnClickListener(this::onReadCardClick);
        binding.buttonSave.setOnClickListener(this::onSaveClick);
        binding.buttonDelete.setOnClickListener(this::onDeleteClick);

        binding.travelcardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        populateForm();

        binding.travelcardNumberEdit.setOnEditorActionListener(this::onEditorAction);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Shows loading and removes the entry; onDeleteResult dismisses the dialog and closes the
     * screen on success.
     */
    void deleteCard(String id) {
        showLoading();
        MilaFen.getInstance().getStore().removeExternalId(
                id,
                this::onDeleteResult
        );
    }

    private void onDeleteResult(boolean success, Response2 errors) {
        dismissLoading();
        if(success) {
            finish();
        } else if(errors != null) {
            ErrorHandler.handleError(getSupportFragmentManager(), this, errors);
        }
    }

    // Error codes for which the invalid card hint is not shown
    private boolean isFatalError(Response2 errors) {
        int code = errors.getErrorCode();
        return code == 5 ||
                code == 30 ||
                code == 8193;
    }
    /**
     * Creates a dialog only when none is tracked, so repeated calls during one operation do not
     * stack dialogs.
     */
    public void showLoading() {

        if(loadingDialog == null) {
            loadingDialog = ProgressDialogHelper.show(
                    getSupportFragmentManager());
        }

    }
    /**
     * Clears the field even when no dialog was tracked, so the next showLoading creates a fresh
     * one.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
    /**
     * Runs on every start, so returning to the screen refreshes the form. If the cached entries
     * contain the card, the form is filled at once; otherwise the entries are fetched and
     * onCardsLoaded finishes the work.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (selectedCardId != null && !selectedCardId.equals("ADD_CARD")) {
            JSONArray cachedCards = MilaFen.getInstance().getStore().getEntries();

            if (cachedCards != null && cachedCards.length() > 0) {
                selectedCard = ConsumerExternalIds.findEntryById(selectedCardId, cachedCards);
                if (selectedCard != null) {
                    populateForm();
                    return;
                }
            }

            showLoading();

            MilaFen.getInstance().getStore().loadEntries(
                    this::onCardsLoaded
            );
        }

    }

    /**
     * SINGLE_TOP is set on the reader intent; its result returns through cardReaderLauncher to
     * onCardPicked.
     */
    private void launchCardReader() {
        Intent intent = new Intent(this,
                FoliTravelCardReaderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        cardReaderLauncher.launch(intent);
    }
}
