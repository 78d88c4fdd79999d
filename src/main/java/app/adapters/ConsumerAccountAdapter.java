/*
 * Shows a consumer's payment accounts in a RecyclerView and reports taps on a row or its delete
 * button to a listener. The constructor and updateAccounts both pass the incoming list through
 * filterAccounts, and updateAccounts diffs the old and new filtered lists so that only changed
 * rows rebind. bindAccount then styles each row from shared adapter state: the selected account,
 * the enabled flag, the allowed types, the bonus flag and the price map. Colours are resolved once
 * in the constructor, so binding only reads ints.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.MilaFen;
import app.barcode3.CardExpiryChecker;
import app.barcode3.FormatUtils;
import app.barcode3.ListDiffCallback;
import app.barcode3.PaymentTypeResources;
import app.model.Account;

import java.util.ArrayList;
import java.util.HashMap;

import net.milafen.paikkuri.R;

public class ConsumerAccountAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Filtered rows shown by the adapter; it is only ever replaced as a whole, by the constructor
     * and by updateAccounts, never edited in place.
     */
    private ArrayList accounts;
    private Account selectedAccount;
    /**
     * Account types a row may be picked for; null switches isSelectable to a rule that only
     * excludes IQ_BONUS, and makes filterAccounts drop IQ_BONUS accounts.
     */
    private final String[] allowedTypes;
    private final boolean showBonus;
    /**
     * Maps an account type to a Number shown as the row's price; a null map hides every price
     * line.
     */
    private final HashMap prices;
    private final AccountClickListener listener;
    private final int disabledTextColor;
    private final int disabledBackgroundColor;
    private final int enabledTextColor;
    private final int enabledBackgroundColor;
    private final int redColor;
    private final int primaryTextColor;
    private final int transparentColor;
    private final int secondaryTextColor;
    /**
     * Starts false; when true, rows draw in the enabled colours with a delete button, except
     * MOBILITYBALANCE rows, which keep the non-enabled styling.
     */
    private boolean enabled = false;

    /**
     * Both callbacks receive the holder's bound account and the row's root view, not the tapped
     * child view.
     */
    public interface AccountClickListener {
        void onDelete(Account account, View view);
        void onSelect(Account account, View view);
    }

    public ConsumerAccountAdapter(
            Context context,
            ArrayList accounts,
            String[] allowedTypes,
            Account selectedAccount,
            boolean showBonus,
            HashMap prices,
            AccountClickListener listener
    ) {
        // A null selection falls back to MilaFen's current consumer, so that account gets the
        // default indicator.
        Account normalizedSelectedAccount = selectedAccount;
        if (normalizedSelectedAccount == null) {
            normalizedSelectedAccount = MilaFen.getInstance().getSelectedAccount();
        }

        this.listener = listener;
        this.context = context;
        this.selectedAccount = normalizedSelectedAccount;
        this.allowedTypes = allowedTypes;
        // Must run after allowedTypes is assigned, since filterAccounts reads it to decide whether
        // IQ_BONUS accounts are hidden.
        this.accounts = filterAccounts(accounts);
        this.showBonus = showBonus;
        this.prices = prices;
        this.disabledTextColor = ContextCompat.getColor(context, R.color.list_account_disabled_color);
        this.disabledBackgroundColor = ContextCompat.getColor(context, R.color.list_account_disabled_background_color);
        this.enabledTextColor = ContextCompat.getColor(context, R.color.list_account_enabled_color);
        this.redColor = ContextCompat.getColor(context, R.color.red);
        this.primaryTextColor = ContextCompat.getColor(context, R.color.primaryTextColor);
        this.transparentColor = ContextCompat.getColor(context, R.color.transparent);
        this.secondaryTextColor = ContextCompat.getColor(context, R.color.secondaryTextColor);
        this.enabledBackgroundColor = ContextCompat.getColor(context, R.color.list_account_enabled_background_color);
    }

    /**
     * Returns a new list, leaving the input untouched, that keeps an account only when isActive()
     * is false and it is not an IQ_BONUS account hidden by a null allowedTypes; for example, with
     * allowedTypes null an inactive IQ_BONUS account is dropped, with any non-null array it is
     * kept. Every element is cast to Account, so an element of another type throws
     * ClassCastException.
     */
    private ArrayList filterAccounts(ArrayList input) {
        boolean hideBonus = this.allowedTypes == null;
        ArrayList filtered = new ArrayList(input.size());

        for (Object accountObject : input) {
            Account account = (Account) accountObject;
            boolean skipBonus = "IQ_BONUS".equals(account.getAccountType()) && hideBonus;
            boolean skipActive = account.isActive();
            if (!skipBonus && !skipActive) {
                filtered.add(account);
            }
        }

        return filtered;
    }

    public void updateAccounts(ArrayList newAccounts) {
        ArrayList filteredAccounts = filterAccounts(newAccounts);
        // The diff is computed against the old list before the field is replaced and dispatched
        // after, so RecyclerView receives changes relative to what it last displayed.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(this.accounts, filteredAccounts));
        this.accounts = filteredAccounts;
        diffResult.dispatchUpdatesTo(this);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Indexes the filtered list, so positions match adapter positions, not the caller's original
     * list.
     */
    public Account getAccount(int index) {
        return (Account) this.accounts.get(index);
    }

    /**
     * Null is never selectable. With allowedTypes null, anything but IQ_BONUS passes, without
     * checking isActive. Otherwise IQ_BONUS needs showBonus, an active account fails, and the type
     * must equal one of allowedTypes; for example with allowedTypes holding only CREDITCARD, an
     * inactive CREDITCARD account passes and an inactive IQ_BONUS one fails even when showBonus is
     * true.
     */
    public boolean isSelectable(Account account) {
        if (account == null) {
            return false;
        }

        if (this.allowedTypes == null) {
            return !"IQ_BONUS".equals(account.getAccountType());
        }

        if (account.getAccountType().equals("IQ_BONUS") && !this.showBonus) {
            return false;
        }

        if (account.isActive()) {
            return false;
        }

        for (String allowedType : this.allowedTypes) {
            if (account.getAccountType().equals(allowedType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets every view the row uses, because holders are recycled and a view left from a previous
     * account would otherwise keep its old text, visibility or colour. Order matters: later steps
     * override earlier ones, so the enabled branch recolours the name, the non-enabled branch ends
     * with a transparent background, and the credit-card check sets the final description colour.
     */
    public void bindAccount(AccountViewHolder holder, int position) {
        Account account = (Account) this.accounts.get(position);
        // The holder keeps the account so its click handlers can pass it to the listener.
        holder.account = account;

        if (account != null) {
            holder.nameText.setText(FormatUtils.localizeName(this.context, account.getAccountType()));
            holder.nameText.setTextColor(this.primaryTextColor);

            String description = FormatUtils.accountStatus(this.context, account);
            // An empty status string hides the description instead of leaving a blank line.
            if (holder.descriptionText != null && !description.isEmpty()) {
                holder.descriptionText.setText(description);
                holder.descriptionText.setTextColor(this.secondaryTextColor);
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setText("");
                holder.descriptionText.setVisibility(View.GONE);
            }

            // Runs once per account in the list, each pass checking the account at position, so
            // the number and balance views show only for GIFTCARD_FOLI rows and are hidden for
            // every other type.
            for (int i = 0; i < this.accounts.size(); i++) {
                Account candidate = (Account) this.accounts.get(position);
                // A gift-card row replaces the description with its account number and remaining
                // balance, each line hidden when its value is absent.
                if (candidate.getAccountType().equals("GIFTCARD_FOLI")) {
                    String foliNumber = account.getAccountNumber();
                    if (foliNumber != null) {
                        holder.numberText.setText(foliNumber);
                        holder.numberText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setVisibility(View.GONE);
                    } else {
                        holder.numberText.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.GONE);
                    }

                    String formattedBalance = FormatUtils.formatPrice(account.getBalance());
                    if (!formattedBalance.isEmpty()) {
                        // Shown as the localized label, a colon and space, then the formatted
                        // balance.
                        String balanceText = this.context.getString(R.string.account_value_left) + ": " + formattedBalance;
                        holder.leftAmountText.setText(balanceText);
                        holder.leftAmountText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setVisibility(View.GONE);
                    } else {
                        holder.leftAmountText.setVisibility(View.GONE);
                        holder.descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    holder.numberText.setVisibility(View.GONE);
                    holder.leftAmountText.setVisibility(View.GONE);
                }
            }
        }

        // Only the account equal to selectedAccount shows the default indicator; the enabled-state
        // branches below may still hide it.
        if (this.selectedAccount != null && this.selectedAccount.equals(account)) {
            holder.defaultIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.defaultIndicator.setVisibility(View.GONE);
        }

        // A null account, or one whose isVisible() is false, shows the not-signed indicator.
        if (account == null || !account.isVisible()) {
            holder.noSignedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.noSignedIndicator.setVisibility(View.GONE);
        }

        boolean enabledState = this.enabled;
        // MOBILITYBALANCE rows are treated as not enabled even when the adapter is enabled, so
        // they never get a delete button.
        if (enabledState && account != null && "MOBILITYBALANCE".equals(account.getAccountType())) {
            enabledState = false;
        }

        if (!enabledState) {
            // In the non-enabled state a non-selectable row is disabled, loses its default
            // indicator and is greyed out with a half-transparent icon, while a selectable row
            // stays enabled at full icon opacity.
            if (!isSelectable(account)) {
                holder.root.setEnabled(false);
                holder.defaultIndicator.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(this.disabledTextColor);
                holder.root.setBackgroundColor(this.disabledBackgroundColor);
                holder.paymentIcon.setAlpha(0.5F);
            } else {
                holder.root.setEnabled(true);
                holder.paymentIcon.setAlpha(1.0F);
            }
        } else {
            holder.root.setEnabled(true);
            holder.defaultIndicator.setVisibility(View.GONE);
            holder.nameText.setTextColor(this.enabledTextColor);
            holder.root.setBackgroundColor(this.enabledBackgroundColor);
            holder.paymentIcon.setAlpha(1.0F);
            holder.descriptionText.setTextColor(this.enabledTextColor);
        }

        // Hidden first so a recycled row never keeps a price from its previous account.
        holder.priceText.setVisibility(View.GONE);

        if (this.prices != null) {
            // Prices are keyed by account type; a type missing from the map leaves the price
            // hidden.
            Number price = (Number) this.prices.get(account.getAccountType());
            if (price != null) {
                // Two decimals in the locale from FormatUtils, so a price of 3.5 becomes 3.50, or
                // 3,50 where that locale uses a decimal comma.
                String formattedPrice = String.format(
                        FormatUtils.getLocale(this.context),
                        "%.2f",
                        price.doubleValue()
                );
                String priceText = this.context.getString(R.string.price) + " : " + formattedPrice;
                holder.priceText.setText(priceText);
                holder.priceText.setVisibility(View.VISIBLE);
            }
        }

        int paymentLogo = PaymentTypeResources.getInstance().getPaymentLogo(account.getAccountType());
        holder.paymentIcon.setImageResource(paymentLogo);

        if (enabledState) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            // Outside the enabled state the background becomes transparent, overriding the
            // disabled background set above.
            holder.root.setBackgroundColor(this.transparentColor);
            holder.deleteButton.setVisibility(View.GONE);
        }

        if ("CREDITCARD".equals(account.getAccountType())) {
            // An expired card turns the description red and shows the alert tag; otherwise the tag
            // is INVISIBLE, keeping its layout space.
            if (CardExpiryChecker.isExpired(account.getAlias())) {
                holder.descriptionText.setTextColor(this.redColor);
                holder.alertTagLayout.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setTextColor(this.primaryTextColor);
                holder.alertTagLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.alertTagLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty.
        return this.accounts != null ? this.accounts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
        return R.layout.list_item_consumer_account;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        view.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2));
        return new AccountViewHolder(view);
    }

    /**
     * Does not notify the adapter; rows show the new selection only when they are next bound.
     */
    public void setSelectedAccount(Account account) {
        this.selectedAccount = account;
    }

    /**
     * Like setSelectedAccount, takes effect only on the next bind.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAccount((AccountViewHolder) holder, position);
    }

    /**
     * An inner class so its click handlers can reach the adapter's listener.
     */
    public class AccountViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView nameText;
        final TextView numberText;
        final TextView leftAmountText;
        final View defaultIndicator;
        final View noSignedIndicator;
        final ImageView paymentIcon;
        final TextView priceText;
        final TextView descriptionText;
        final Button deleteButton;
        final RelativeLayout alertTagLayout;
        /**
         * Set on every bind; a click passes whatever account was bound last, or null before the
         * first bind.
         */
        Account account;

        public AccountViewHolder(View itemView) {
            super(itemView);

            this.root = itemView;
            this.nameText = (TextView) itemView.findViewById(R.id.txtName);
            this.numberText = (TextView) itemView.findViewById(R.id.txtNumber);
            this.leftAmountText = (TextView) itemView.findViewById(R.id.txtLeftAmount);
            this.defaultIndicator = itemView.findViewById(R.id.defaultIndicator);
            this.noSignedIndicator = itemView.findViewById(R.id.txtNoSigned);
            this.paymentIcon = (ImageView) itemView.findViewById(R.id.paymentMethodIcon);
            this.priceText = (TextView) itemView.findViewById(R.id.priceText);
            this.descriptionText = (TextView) itemView.findViewById(R.id.description);
            this.deleteButton = (Button) itemView.findViewById(R.id.deleteButton);
            this.alertTagLayout = (RelativeLayout) itemView.findViewById(R.id.alertTagLayout);

            // Listeners are attached once per holder, not per bind, and read the account field at
            // click time.
            itemView.setOnClickListener(v -> onItemClick(v));
            this.deleteButton.setOnClickListener(v -> onDeleteClick(v));
        }

        /**
         * A null listener makes taps do nothing.
         */
        private void onItemClick(View view) {
            if (ConsumerAccountAdapter.this.listener != null) {
                ConsumerAccountAdapter.this.listener.onSelect(this.account, this.root);
            }
        }

        private void onDeleteClick(View view) {
            if (ConsumerAccountAdapter.this.listener != null) {
                ConsumerAccountAdapter.this.listener.onDelete(this.account, this.root);
            }
        }
    }
}
