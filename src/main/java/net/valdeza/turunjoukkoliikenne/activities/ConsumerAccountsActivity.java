/*
 * Shows the consumer's payment accounts in a list, lets the user pick one or remove one, and opens
 * the add-account screen. onCreate works out the allowed account types and whether bonus mode
 * applies. onStart builds the adapter from the session's cached accounts, and filterAccounts
 * decides whether the IQ_BONUS account appears. Removing or choosing an account goes through
 * MilaFen calls whose callbacks reload the consumer data or finish with the chosen account in the
 * SELECTED_ACCOUNT extra. The progress dialog, the selected account and the add-in-progress flag
 * are shared fields used across these callbacks.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.MilaFen;
import app.adapters.ConsumerAccountAdapter;
import app.barcode3.ErrorHandler;
import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.barcode3.ToastMessage;
import app.callback.ItemFilter;
import app.crypto.AnalyticsEvents;
import app.crypto.JsonHelper;
import app.databinding.ConsumerAccountsBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.http4.NetworkStatus;
import app.model.Account;
import app.model.PaymentSettings;
import app.model.Response2;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the consumer's payment accounts. Accounts can be removed and new ones
 * added, and an account can be chosen, e.g. for a payment.
 */

public class ConsumerAccountsActivity extends AppCompatActivity implements ItemFilter {

    /**
     * Set in onCreate. The toggle click, onAccountsReloaded and onStart all reach the views
     * through it, so it must exist before any of them runs.
     */
    private ConsumerAccountsBinding binding;
    private CharSequence deleteTitle;
    private CharSequence listTitle;
    private DialogFragment progressDialog;
    /**
     * Comes from the DONT_CHANGE_DEFAULT extra. When true, tapping an account returns it at once
     * and the server-side account order is left alone.
     */
    private boolean dontChangeDefault = false;
    /**
     * True only when the allowed list contains IQ_BONUS and findBonusAccount finds a usable bonus
     * account. filterAccounts and the adapter read it.
     */
    private boolean hasBonus = false;
    /**
     * Price the bonus balance must cover. It stays -1 when the BONUSPRICE extra is absent, so any
     * balance of zero or more passes the check.
     */
    private double bonusPrice = -1;
    private String[] allowedAccounts = null;
    /**
     * Account to hand back on back press. When null, the global selection from MilaFen is returned
     * instead.
     */
    private Account selectedAccount = null;
    private HashMap cache = null;
    /**
     * Set when the add screen is launched and cleared when it returns, so a second tap on the add
     * button meanwhile is ignored.
     */
    private boolean addInProgress = false;
    private ConsumerAccountAdapter accountsAdapter;
    private final ActivityResultLauncher<Intent> addAccountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onAddAccountResult);

    /**
     * Clearing selectedAccount when it is the one being removed makes onBackPressed fall back to
     * the global selection. The progress dialog stays up until onAccountDeleted handles the server
     * reply.
     */
    private void removeAccount(Account aItem) {
        if (aItem == selectedAccount)
            selectedAccount = null;
        // showProgress does nothing if a dialog is already shown, so this second call after
        // onRemoveConfirmed's does not stack dialogs.
        showProgress();
        MilaFen.getInstance().moveAccountBack(itemInfo -> ((ConsumerAccountsActivity) this).onAccountDeleted(itemInfo), aItem, null);
    }

    /**
     * Callback for the forced consumer reload after a delete. Status 1 saves the fresh consumer
     * JSON and refreshes the adapter from the session's filtered accounts. Any other status
     * returns false without touching the views.
     */
    private boolean onAccountsReloaded(Response2 rsp) {
        if (rsp.getStatusCode() == 1) {
            JSONObject itemInfo = rsp.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(itemInfo);
            ArrayList info = filterAccounts(MilaFen.getInstance().getConsumerSession().getAccounts());
            accountsAdapter.updateAccounts(info);
            Account tmpAccount = MilaFen.getInstance().getSelectedAccount();
            accountsAdapter.setSelectedAccount(tmpAccount);
            // When no accounts remain, delete mode is switched off and the screen is set back to
            // list mode: edit icon and tag, visible add button and list title. Otherwise the next
            // toggle would read a stale tag.
            if (info != null && info.isEmpty()) {
                accountsAdapter.setEnabled(false);
                Drawable iconEdit = ContextCompat.getDrawable(this, R.drawable.ic_edit);
                binding.accountsDeleteIcon.setImageDrawable(iconEdit);
                binding.accountsDeleteIcon.setTag(R.drawable.ic_edit);
                binding.btnAdd.setVisibility(View.VISIBLE);
                binding.paymentMethodTitle.setText(listTitle);
            }
            return true;
        } else return false;
    }

    /**
     * Status 1 closes the progress dialog and asks for the consumer data again with
     * "force_skip_cache", so the list is rebuilt from the server and not from a cached copy.
     * Status 0 shows the error through rejects. Any other status leaves the dialog open and
     * returns false.
     */
    private boolean onAccountDeleted(Response2 rsp) {
        if (rsp.getStatusCode() == 1) {
            dismissProgress();
            MilaFen.getInstance().getConsumerSession().queryConsumerGet(rsp2 -> ((ConsumerAccountsActivity) this).onAccountsReloaded(rsp2), "force_skip_cache", AnalyticsEvents.buildReference("user_update", "delete payment account"), false);
            return true;
        } else if (rsp.getStatusCode() == 0) {
            dismissProgress();
            rejects(rsp);
        }
        return false;
    }

    /**
     * Safe to call repeatedly: the field is nulled so the next showProgress creates a new dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    public void showProgress() {
        if (progressDialog == null)
            progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
    }

    // ---- Implementation for ItemFilter interface ---- //

    @Override
    public boolean accepts(Response2 rsp) {
        // Starts from an empty array, so if the response lacks "consumer_accounts" the exception
        // is only logged and the parse below gets an empty array.
        dismissProgress();
        JSONObject itemInfo = new JSONObject();
        JSONArray cardsArray = new JSONArray();
        try {
            itemInfo = rsp.getJson();
            cardsArray = itemInfo.getJSONArray("consumer_accounts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An accepted response saves the consumer JSON and shows the parsed, filtered cards. A
        // refused one goes to rejects, which returns the error handler's result.
        if (rsp.isAccepted()) {
            JSONObject consumerData = rsp.getJson();
            MilaFen.getInstance().getConsumerSession().saveConsumerJson(consumerData);
            ArrayList list = JsonHelper.parseCards(cardsArray);
            accountsAdapter.updateAccounts(filterAccounts(list));
            Account tmpAccount = MilaFen.getInstance().getSelectedAccount();
            accountsAdapter.setSelectedAccount(tmpAccount);
            return true;
        } else
            return rejects(rsp);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUpdater.wrapContext(base));
    }

    @Override
    public boolean rejects(Response2 rsp) {
        return ErrorHandler.handleError(getSupportFragmentManager(), this, rsp);
    }

    // ---- Private methods ---- //

    private void onAddAccountResult(ActivityResult activityResult) {
        // Cleared for every result code, so cancelling the add screen enables the add button
        // again.
        addInProgress = false;
        // A successful add finishes this screen with RESULT_OK and no SELECTED_ACCOUNT extra.
        if (activityResult.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only the positive button removes the account. Any other button index just closes the dialog.
     */
    private void onRemoveConfirmed(Account itemInfo, DialogInterface dialog, int ix) {
        if (ix == DialogInterface.BUTTON_POSITIVE) {
            showProgress();
            removeAccount(itemInfo);
        }
    }

    /**
     * Handles adding of accounts
     */
    public void onAddClick(View view) {
        // Set before launching. onAddViewClicked checks it, and onAddAccountResult clears it.
        addInProgress = true;
        Intent intent = new Intent(this, AddConsumerAccountActivity.class);
        // Passes on the already narrowed list computed in onCreate, not the raw intent extra.
        intent.putExtra("ALLOWED_ACCOUNTS", allowedAccounts);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addAccountLauncher.launch(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is reported as RESULT_OK with an account: the one chosen here, or else the global
        // selection, which may itself be null.
        Intent intent = new Intent();
        intent.putExtra("SELECTED_ACCOUNT",
                selectedAccount == null ? MilaFen.getInstance().getSelectedAccount() : selectedAccount);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_remove) {
            // The menu info's position indexes the adapter's filtered list, which is the list the
            // user sees.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int pos = info.position;
            Account account = accountsAdapter.getAccount(pos);
            // Removal waits for the user to confirm in the dialog; onRemoveConfirmed then acts on
            // the account captured here.
            MessageDialog.showMessage(getSupportFragmentManager(), R.string.pay_accounts_list_dlg_remowe_message,
                    (dialog, id) -> ((ConsumerAccountsActivity) this).onRemoveConfirmed(account, dialog, id));
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PaymentSettings merchantInfo = null;
        binding = ConsumerAccountsBinding.inflate(getLayoutInflater());
        // Defaults to an empty array so that, with no merchant info, an explicit ALLOWED_ACCOUNTS
        // extra narrows to nothing.
        String[] allAllowedAccounts = new String[0];
        dontChangeDefault = getIntent().getBooleanExtra("DONT_CHANGE_DEFAULT", false);
        String[] newAllowedAccounts = getIntent().getStringArrayExtra("ALLOWED_ACCOUNTS");

        merchantInfo = MilaFen.getInstance().getMerchantInfo();

        if (merchantInfo != null) {
            allAllowedAccounts = merchantInfo.getAllowedMethods();
        }

        // With an ALLOWED_ACCOUNTS extra, the result keeps only the requested types that the
        // merchant also allows, in the requested order. Example: extra [CARD, IQ_BONUS, X] and
        // merchant [IQ_BONUS, CARD] give [CARD, IQ_BONUS] with hasBonus true. Without the extra,
        // the merchant list is used as is, and bonus mode stays off.
        if (newAllowedAccounts != null) {
            allowedAccounts = newAllowedAccounts;
            hasBonus = false;
            bonusPrice = getIntent().getDoubleExtra("BONUSPRICE", -1.0);
            ArrayList accounts = new ArrayList();

            for (String acc : allowedAccounts) {
                // hasBonus is set from the requested list even when the merchant does not allow
                // IQ_BONUS.
                if (acc.equals("IQ_BONUS")) {
                    hasBonus = true;
                }

                if (allAllowedAccounts != null) {
                    for (String accTemp : allAllowedAccounts) {
                        if (acc.equals(accTemp)) {
                            accounts.add(acc);
                            break;
                        }
                    }
                }
            }
            allowedAccounts = (String[]) accounts.toArray(new String[0]);
        } else {
            allowedAccounts = allAllowedAccounts;
        }

        // Bonus mode is kept only if a bonus account exists that passes findBonusAccount's checks
        // for this price.
        if (hasBonus && findBonusAccount(bonusPrice) == null)
            hasBonus = false;

        setContentView(binding.getRoot());
        StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        deleteTitle = getResources().getString(R.string.delete_payment_account_title);
        listTitle = getResources().getString(R.string.pay_accounts_list_title);
        binding.btnAdd.setOnClickListener(this::onAddViewClicked);
        Drawable iconDelete = ContextCompat.getDrawable(this, R.drawable.ic_delete);
        Drawable iconEdit = ContextCompat.getDrawable(this, R.drawable.ic_edit);

        binding.accountsDeleteIcon.setImageDrawable(iconEdit);
        binding.accountsDeleteIcon.setTag(R.drawable.ic_edit);
        // The toggle reads the icon's tag to decide which state to switch to, and shows one of
        // these two drawables.
        binding.accountsDeleteIcon.setOnClickListener(view -> onToggleEditClick(iconEdit, iconDelete, view));
    }

    private void onAddViewClicked(View view) {
        if (!addInProgress) {
            onAddClick(view);
        }
    }

    /**
     * Does nothing until onStart has built the adapter. The adapter's enabled flag means delete
     * mode; the icon tag tells which mode is being left.
     */
    private void onToggleEditClick(Drawable iconEdit, Drawable iconDelete, View view) {
        if (accountsAdapter == null)
            return;
        // Re-setting the adapter makes the RecyclerView rebind every row, so the changed enabled
        // state shows at once.
        binding.list.setAdapter(accountsAdapter);
        accountsAdapter.setEnabled(!accountsAdapter.isEnabled());

        if (Integer.valueOf(R.drawable.ic_edit).equals(binding.accountsDeleteIcon.getTag())) {
            binding.accountsDeleteIcon.setImageDrawable(iconDelete);
            binding.accountsDeleteIcon.setTag(R.drawable.ic_delete);
            binding.paymentMethodTitle.setText(deleteTitle);
            binding.btnAdd.setVisibility(View.GONE);
        } else {
            binding.accountsDeleteIcon.setImageDrawable(iconEdit);
            binding.accountsDeleteIcon.setTag(R.drawable.ic_edit);
            binding.btnAdd.setVisibility(View.VISIBLE);
            binding.paymentMethodTitle.setText(listTitle);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position;
        Account account = accountsAdapter.getAccount(pos);
        getMenuInflater().inflate(R.menu.consumer_accounts, menu);

        // Accounts that are not visible get the extra sign_account menu on top of the common one.
        if (!account.isVisible()) {
            getMenuInflater().inflate(R.menu.sign_account, menu);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When offline, finish is requested but the method goes on, so the list is still refreshed
        // from the session.
        if (!NetworkStatus.isOnline(this)) {
            ToastMessage.getInstance().show(this, getString(R.string.no_network_message), -1, 0);
            finish();
        }
        ArrayList list = MilaFen.getInstance().getConsumerSession().getAccounts();

        // Before onStart has built the adapter, or with no cached accounts, nothing is refreshed.
        if (accountsAdapter != null && list != null) {
            accountsAdapter.updateAccounts(filterAccounts(list));
            Account tmpAccount = MilaFen.getInstance().getSelectedAccount();
            accountsAdapter.setSelectedAccount(tmpAccount);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no cached accounts, onStart stops here, no adapter is made, and the edit toggle
        // stays inert.
        final ArrayList list = MilaFen.getInstance().getConsumerSession().getAccounts();

        if (list == null) {
            return;
        }
        Account tempAcc = MilaFen.getInstance().getSelectedAccount();

        // In bonus mode the bonus account is preselected when it still qualifies. Otherwise bonus
        // mode is dropped and the global selection is used.
        if (hasBonus) {
            tempAcc = findBonusAccount(bonusPrice);

            if (tempAcc == null) {
                hasBonus = false;
                tempAcc = MilaFen.getInstance().getSelectedAccount();
            }
        }
        selectedAccount = tempAcc;

        try {
            int bonusCount = 0;
            // Counts IQ_BONUS entries to spot a list whose only account is the bonus one. Example:
            // [IQ_BONUS] gives size 1 and count 1, so the add screen is opened.
            for(Account acc : (ArrayList<Account>  )list){
                if(acc.getAccountType().equals("IQ_BONUS"))
                {
                    bonusCount++;
                }
            }

            try {
                if ((list.isEmpty() || (list.size() == 1) && (bonusCount == 1))) {
                    // Nothing to choose from: emulate the user pushing the "+" button,
                    // so the card entry screen opens at once.
                    onAddClick(null);
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
            // The adapter gets the filtered list, the allowed types, the preselected account and
            // the bonus flag.
            accountsAdapter = new ConsumerAccountAdapter(ConsumerAccountsActivity.this,
                    filterAccounts(list), allowedAccounts, tempAcc, hasBonus, cache, createAdapterListener());

        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception in filtering the list!", e);
        }

        try {
            if (accountsAdapter != null) {
                if (binding.list != null) {
                    binding.list.setLayoutManager(new LinearLayoutManager(ConsumerAccountsActivity.this));
                }
                binding.list.setAdapter(accountsAdapter);
            }
        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception when settings the adapter!", e);
        }
    }

    public ConsumerAccountAdapter.AccountClickListener createAdapterListener() {
        return new ConsumerAccountAdapter.AccountClickListener() {
            @Override
            public void onDelete(Account account, View v) {
                showProgress();
                removeAccount(account);
            }

            @Override
            public void onSelect(Account account, View v) {
                // Taps are ignored for accounts the adapter marks as not selectable, and while
                // delete mode is on.
                if (!accountsAdapter.isSelectable(account) || accountsAdapter.isEnabled())
                    return;

                if (dontChangeDefault) {
                    Intent intent = new Intent();
                    selectedAccount = account;
                    intent.putExtra("SELECTED_ACCOUNT", account);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                showProgress();
                // The account is moved to the start of the server-side list, which makes it the
                // default. The screen returns it only after the reply arrives.
                MilaFen.getInstance().moveAccountToStart(rsp -> this.handleDeleteResponse(account, rsp), account, "force_skip_cache");
            }

            // Status 0 shows the error and keeps the screen open. Any other status returns the
            // account and finishes.
            private boolean handleDeleteResponse(Account account, Response2 rsp) {
                if (rsp.getStatusCode() == 0) {
                    dismissProgress();
                    return rejects(rsp);
                }
                try {
                    returnSelectedAccount(account);

                } catch (Exception e) {
                    Log.e("AccountsActivity", "Exception", e);
                }
                dismissProgress();
                return true;
            }
        };
    }

    private void returnSelectedAccount(Account account) {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_ACCOUNT", account);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Walks the session's accounts until it reaches the first IQ_BONUS entry. enoughBalance
     * becomes true only when a non-null, non-bonus account comes before it in a list of two or
     * more. Example: [CARD, IQ_BONUS with balance 5] and price 3 gives the bonus account;
     * [IQ_BONUS, CARD] gives null. It also returns null when no bonus account exists, when the
     * balance is below the price, or when an exception occurs.
     */
    private Account findBonusAccount(double price) {
        Account acc = null;
        boolean enoughBalance = false;

        try {
            ArrayList list = MilaFen.getInstance().getConsumerSession().getAccounts();

            if (list != null) {
                for (Iterator it = list.iterator(); it.hasNext(); ) {
                    Account item = (Account) it.next();
                    if (item != null) {
                        if ("IQ_BONUS".equals(item.getAccountType())) {
                            acc = item;
                            break;
                        }

                        if (list.size() > 1) {
                            enoughBalance = true;
                        }
                    }
                }
            }

            if (acc != null && enoughBalance && acc.getBalance() >= price)
                return acc;
        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception on getBonusAccount!", e);
        }
        return null;
    }

    // Not in bonus mode:
    //       - the bonus account is left out of the list.
    // In bonus mode:
    //       - the bonus account is added to the list when it is missing.
    private ArrayList filterAccounts(ArrayList accounts) {
        // Works on a copy, so the session's list is never changed.
        final ArrayList newList = new ArrayList(accounts);

        if (hasBonus) {
            for (final Account a : (ArrayList<Account>) newList) {
                if (a.getAccountType().equals("IQ_BONUS"))
                    return newList;
            }
            // Not found. Attach the bonus account here if balance is good
            final Account acc = findBonusAccount(bonusPrice);
            if (acc != null)
                newList.add(acc);

        } else {
            // Collects the bonus entries first and then removes them, so the list being iterated
            // is not changed mid-loop.
            final ArrayList res = new ArrayList();

            for (Iterator it = newList.iterator(); it.hasNext(); ) {
                Account a = (Account) it.next();
                if (a.getAccountType().equals("IQ_BONUS")) {
                    res.add(a);
                }
            }
            newList.removeAll(res);
        }
        return newList;
    }
}
