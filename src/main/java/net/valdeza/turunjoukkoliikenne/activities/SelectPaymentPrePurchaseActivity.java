/*
 * Shows the payment choices for a product about to be bought, so the user can pick an existing
 * account, add a new payment method or take a free row, then either returns the choice to the
 * caller or starts the purchase. onCreate reads the intent extras and derives prices and
 * filterKeys. onStart loads the merchant and accounts from the MilaFen singleton and rebuilds the
 * rows through populateAccounts, buildAccountList, orderMethods, createAccountRow and
 * setRowEnabled. A tap goes to onAddClick, which either selects an account or starts the add flow.
 * That flow is a license fetch answered by paymentListener, an optional LoanActivity step, then
 * AddPaymentAccountHandler driving onAddStateChanged and the provider page. The flags
 * addMethodPending and purchaseInProgress stop a second add or purchase from starting while one is
 * running.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.account.AttachmentParser;
import app.callback.ItemFilter;
import app.databinding.AddConsumerAccountsBinding;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.http4.NetworkStatus;
import app.barcode3.ErrorHandler;
import app.barcode3.FormatUtils;
import app.barcode3.PaymentTypeResources;
import app.barcode3.StatusBarColors;
import app.barcode3.ToastMessage;
import app.barcode3.LanguageUpdater;
import app.model.Account;
import app.model.Attachment;
import app.model.PaymentSettings;
import app.model.Product;
import app.model.purchase.ProductGroup;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.MilaFen;
import androidx.activity.result.contract.ActivityResultContracts;
import billing.account.AddPaymentAccountHandler;
import billing.account.LicenseStatus;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.paikkuri.R;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectPaymentPrePurchaseActivity extends AppCompatActivity {
    private static final String TAG = "SelectPaymentPrePurchaseActivity";
    
    private AddConsumerAccountsBinding binding;
    
    PaymentSettings merchant;
    /**
     * Consumer accounts set in onStart. moveBonusToFront reorders the list this field refers to in
     * place.
     */
    ArrayList accounts;
    /**
     * Filled from merchant.getExcludedMethodList() in onStart. orderMethods puts these types
     * first, and notSupportedForVirtualUsers treats any type outside this list as unsupported.
     */
    List supportedMethods;
    // Set while an add payment method request is in progress
    private boolean addMethodPending = false;
	
    /**
     * From the "ReturnToCaller" extra. When true, onAccountSelected hands the selection back with
     * setResult instead of launching PurchaseActivity.
     */
    private boolean returnToCaller = false;
	/**
	 * Keys of prices, or null when prices is null. isInFilter accepts every type while this is
	 * null.
	 */
	private String[] filterKeys = null;
	
	private Product selectedProducts;
	private ProductGroup purchaseObject;
	/**
	 * Maps a payment type to a Number price. onCreate replaces it with the purchase object's
	 * values or the product attributes; otherwise it stays empty.
	 */
	private HashMap prices = new HashMap<>();
    private String messageText = null;


	/**
	 * A loaded purchase that prices an OPERATOR row above this disables that row. A price of 60
	 * disables it; exactly 50 does not.
	 */
	static private final Integer operatorThreshold = 50;

	/**
	 * Null while no progress dialog is shown. ensureProgressDialog and dismissDialog keep at most
	 * one open at a time.
	 */
	private DialogFragment progressDialog;
	/**
	 * Account type of the row being added. The license, loan, handler and provider callbacks all
	 * read it later.
	 */
	private String selectedPaymentMethod;
	
    // Prevents starting several purchases at once
    private boolean purchaseInProgress = false;
    private final AddPaymentAccountHandler addHandler = new AddPaymentAccountHandler();

    private PaymentSettings getMerchant() { return merchant; }

    // Price of the given payment type for the selected product
    private double getPrice(String accountType) {
        // The loaded purchase object's values take priority; otherwise prices is used, and a
        // missing entry gives 0. For example, with prices {CREDITCARD: 3.2} and an unloaded
        // object, CREDITCARD gives 3.2 and OPERATOR gives 0.
        double price = 0;
        Number valueTemp = null;
        if (purchaseObject.isLoaded()) {
            HashMap values = purchaseObject.getValues();
            valueTemp = (Number) values.get(accountType);
        } else if (prices != null && prices.get(accountType) != null) {
            valueTemp = (Number) prices.get(accountType);
        }
        if (valueTemp != null) {
            price = valueTemp.doubleValue();
        }
        return price;
    }

	private void readIntentExtras() {
		// Both branches read the same four keys: API 33 and up use the typed getSerializable
		// overload, older releases cast the untyped one. Without extras, selectedProducts stays
		// null, so onCreate finishes.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.messageText = extras.getString("MessageText");
                this.selectedProducts = extras.getSerializable("SELECTED_PRODUCTS", Product.class);
                this.purchaseObject = extras.getSerializable("PURCHASEOBJECT", ProductGroup.class);
                this.returnToCaller = extras.getBoolean("ReturnToCaller", false);
            } else {
                this.messageText = extras.getString("MessageText");
                this.selectedProducts = (Product) extras.getSerializable("SELECTED_PRODUCTS");
                this.purchaseObject = (ProductGroup)extras.getSerializable("PURCHASEOBJECT");
                this.returnToCaller = extras.getBoolean("ReturnToCaller", false);
            }
        }
	}

    private ArrayList getAccounts() {
        return accounts;
    }

    /**
     * The type "placeHolderForTxt" gets the separator layout. Every other type gets a row with
     * logo, title, price, details and description. Returns null if there is no inflater or
     * inflation fails.
     */
    private View createAccountRow(Account account) {
		String serializableTypeName = account.getAccountType();
		String cardTypeName = "";
		View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		if (serializableTypeName.equals("placeHolderForTxt")) {
			if (inflater != null) {
				// Passing the container with attachToRoot false gives the row the container's
				// layout params but leaves the adding to the caller.
				view = inflater.inflate(R.layout.tablerow_placeholder_for_account_text, binding.addPaymentMethodLayout, false);
			}
			
			if (view == null) {
				return null;
			}
            
            view.requestLayout();
			return view;
		}
		
		if (inflater != null) {
			view = inflater.inflate(R.layout.account_select_and_add_tablerow, binding.addPaymentMethodLayout, false);
		}
		
		if (view == null) {
			return null;
		}

		ImageView cardImage = (ImageView) view.findViewById(R.id.account_image);
		TextView cardTypeTextView = (TextView) view.findViewById(R.id.account_title_text);
        TextView tvAccPrice = view.findViewById(R.id.account_price_text);
		TextView accountDetails = (TextView) view.findViewById(R.id.account_details);
        accountDetails.setVisibility(View.GONE);
		TextView displayText = (TextView) view.findViewById(R.id.account_local_description);
		
		if (cardImage != null) {
			cardImage.setImageDrawable(ContextCompat.getDrawable(this, PaymentTypeResources.getInstance().getPaymentLogo(serializableTypeName)));
		}
		
		cardTypeName = PaymentTypeResources.getInstance().getPaymentName(serializableTypeName, this);
		// Only ADD rows of GIFTCARD_FOLI, CREDITCARD or COMMUTERBENEFIT get the add label plus the
		// lower-cased name. Every other row shows the plain payment name.
		cardTypeTextView.setText((account.getAccountNumber().equals("ADD") && (serializableTypeName.equals("GIFTCARD_FOLI")||serializableTypeName.equals("CREDITCARD")||serializableTypeName.equals("COMMUTERBENEFIT"))) ? getString(R.string.add) +" "+ cardTypeName.toLowerCase() : cardTypeName);
		String accountNumber = account.getAccountNumber();
		
		// A real gift card lists its number, then a line separator, then status and alias appended
		// one after the other. The details view stays hidden if all three are empty.
		if ((serializableTypeName.equals("GIFTCARD_FOLI") && !accountNumber.equals("ADD"))) {
			StringBuilder sb = new StringBuilder();
			String tempAccNum = account.getAccountNumber();
			if ((tempAccNum != null) && (!tempAccNum.isEmpty())) {
				sb.append(tempAccNum).append(System.getProperty("line.separator"));
			}
			
			String tempAccStatus = FormatUtils.accountStatus(this, account);
			if (!tempAccStatus.isEmpty()) {
				sb.append(tempAccStatus);
			}
			
			String tempAlias = account.getAlias();
			if ((tempAlias != null) && (!tempAlias.isEmpty())) {
				sb.append(tempAlias);
			}

			String detailsValue = sb.toString();
			
			if (!detailsValue.isEmpty()) {
				accountDetails.setVisibility(View.VISIBLE);
				accountDetails.setText(detailsValue);
			} else {
				accountDetails.setVisibility(View.GONE);
			}
		} else {
			// Every other row shows only the formatted status, and hides the details view when the
			// status is empty.
			String tempAccStatus = FormatUtils.accountStatus(this, account);
			
			if (!tempAccStatus.isEmpty()) {
				accountDetails.setVisibility(View.VISIBLE);
				accountDetails.setText(tempAccStatus);
			} else {
				accountDetails.setVisibility(View.GONE);
			}
		}

		// Add price to each payment method card.
        tvAccPrice.setText(getString(R.string.price)+" : "+ FormatUtils.formatAmount(this, getPrice(serializableTypeName), ""));
        
        displayText.setText(PaymentTypeResources.getInstance().getPaymentDescription(serializableTypeName, this));			
		view.requestLayout();
		
		return view;
	}

	private List getSupportedMethods() { return supportedMethods; }

    /*
     * Put the supported methods on the top and everything else to the bottom,
     * with a placeholder row between the two groups.
     */
    private List orderMethods(List toSources) {
        List order = getSupportedMethods();
        // Each supported id is inserted at index 0, so supported ids come out in reverse order
        // while the rest keep theirs. With toSources [A,B,C] and supported [A,C], the result is
        // [C,A,placeHolderForTxt,B]. An empty supported list returns the input unchanged, with no
        // placeholder.
        if (! order.isEmpty()) {
            List orderedList = new ArrayList();
            int nVirtuals = 0;
            for (Object methodId : toSources) {
                if (listContains(order, (String)methodId)) {
                    nVirtuals++;
                    orderedList.add(0, (String)methodId);     // Supported, put to the top.
                } else {
                    orderedList.add((String)methodId);       // not supported, put to the bottom
                }
            }
            // nVirtuals counts the supported ids at the front, so the marker lands right after
            // them. buildAccountList later turns the marker into its own row.
            orderedList.add(nVirtuals, "placeHolderForTxt");    // Placeholder between the groups.
            return orderedList;
        }
        return toSources;
    }

	/**
	 * Shows the progress dialog, then starts the handler with onAddStateChanged as its callback,
	 * through which every later step of the add arrives.
	 */
	private void addPaymentMethod(String cardType) {
        ensureProgressDialog();
        addHandler.start(cardType, "0", null, this::onAddStateChanged);
	}

    // The handler's steps: license ready registers the account, its pending payment opens the
    // provider's page, success picks the new account.
    private void onAddStateChanged(int state, LicenseStatus status) {
        // State values other than 2, 4, 0x1111 and -1 fall through with no action.
        if (state == 2) {
            status.loadLicense();
        } else if (state == 4) {
            launchAddPaymentMethod(selectedPaymentMethod);
            dismissDialog();
        } else if (state == 0x1111) {
            dismissDialog();
            // Wraps success in an OK ActivityResult, so the same onAddMethodResult path runs as
            // for a launcher result.
            onAddMethodResult(new ActivityResult(RESULT_OK, null));
        } else if (state == -1) {
            onAddFailed(status.getResponse());
        }
    }

    // The provider's OK polls the payment at once; any other answer cancels the add.
    private void onProviderResult(ActivityResult result) {
        // The dialog was dismissed when the provider page opened (state 4), so it is shown again
        // while the handler resumes polling.
        if (result.getResultCode() == RESULT_OK) {
            ensureProgressDialog();
            addHandler.getStatus().resumePoll();
        } else {
            // The handler is cancelled before the failure is reported; with a null response,
            // ErrorHandler decides whether it shows anything.
            addHandler.cancel();
            onAddFailed(null);
        }
    }

    /**
     * Clears addMethodPending so another add can start. The generic error dialog appears only when
     * ErrorHandler reports that it did not handle the response.
     */
    private void onAddFailed(Response2 response) {
        addMethodPending = false;
        dismissDialog();
        if (!ErrorHandler.handleError(getSupportFragmentManager(), this, response)) {
            MessageDialog.show(getSupportFragmentManager(), 0, R.string.error_in_payment_method);
        }
    }
	// Launcher for the purchase; its result clears the in-progress flag
    private final ActivityResultLauncher purchaseLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPurchaseDone);


	/**
	 * The guard is cleared for every result. Only OK finishes with RESULT_OK, so a cancelled
	 * purchase leaves this list open for another choice.
	 */
	private void onPurchaseDone(ActivityResult activityResult) {
        purchaseInProgress = false;
        if (activityResult.getResultCode() == RESULT_OK) {
            // Purchase done, return success to the calling Activity
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Launchers are registered in field initializers, before onCreate, as the Activity Result API
     * requires registration before the activity is started.
     */
    private final ActivityResultLauncher retryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRetryResult);


    /**
     * On OK, addMethodPending stays set because a new add begins at once.
     */
    private void onRetryResult(ActivityResult activityResult) {
        // On success try adding the payment method again.
        if (activityResult.getResultCode() == RESULT_OK) {
            addPaymentMethod(selectedPaymentMethod);
        }
        else {
            addMethodPending = false; // reset the check
        }
    }

    private final ActivityResultLauncher loanLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoanResult);


    private void onLoanResult(ActivityResult activityResult) {
        // Loan terms accepted. Try adding payment method again
        if (activityResult.getResultCode() == RESULT_OK) {
            addPaymentMethod(selectedPaymentMethod);
        }
        else {
            addMethodPending = false; // reset the check
        }
    }

    /**
     * The provider page's answer goes to onProviderResult, which resumes or cancels the handler,
     * not directly to onAddMethodResult.
     */
    private final ActivityResultLauncher addMethodLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onProviderResult);


    private void onAddMethodResult(ActivityResult result) {
        // Selects the first session account whose type equals selectedPaymentMethod. If none is
        // found, onAccountSelected logs the null and stops.
        addMethodPending = false;
        if (result.getResultCode() == RESULT_OK) {
            onAccountSelected(findAccount(selectedPaymentMethod));
        }
    }


    private void launchAddPaymentMethod(String cardType) {
        Intent intent = new Intent(SelectPaymentPrePurchaseActivity.this, AddPaymentMethodActivity.class);
        // The payment type travels as the CARD_TYPE extra.
        intent.putExtra("CARD_TYPE", cardType);
        // Reuse the activity if it is already on top
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addMethodLauncher.launch(intent);
    }

	// True when the payment method is not in the merchant's supported list
	private boolean notSupportedForVirtualUsers(String accountType) {
		List allowedMethods = getSupportedMethods();
		
		// A null list marks every type as unsupported, so for virtual consumers buildAccountList
		// gives all synthetic rows the number NO ADD.
		if (allowedMethods == null) {
			Log.e(TAG, "notSupportedForVirtualUsers: empty list of supported payment methods");
			return true;
		}
		
        if (! allowedMethods.contains(accountType)) {
            return true;
        }
        
		return false;
	}

	private void setMerchant(PaymentSettings ps) { merchant = ps; }

    private void setAccounts(ArrayList acc) { accounts = acc; }

    private void setSupportedMethods(List sup) { supportedMethods = sup; }

    @Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context with LanguageUpdater before super makes resources in this
		// activity resolve through the wrapped context.
		super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
	}
    
    public void onAddClick(View v) {
    	// The row tag holds its Account. NO ADD under a virtual consumer opens registration. Any
    	// number other than ADD selects the account, including the FREE_PRODUCT row. ADD starts
    	// the add flow unless an add is already pending.
    	Account theAccount = (Account) v.getTag();

    	 if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse() && theAccount.getAccountNumber().equals("NO ADD")){
        	Intent intent = new Intent( this, RegisterForMorePaymentMethodsActivity.class);
            startActivity(intent);
            return; // don't call launchAddPaymentMethod, it's not supported.
        }
        else if (! theAccount.getAccountNumber().equals("ADD")) {
    		// Select existing payment method
			onAccountSelected(theAccount);
			return;
		}
        // Only try to add the method if no add request is pending
		else if (! addMethodPending){
            ensureProgressDialog();
            selectedPaymentMethod = theAccount.getAccountType();
            if (selectedPaymentMethod == null) return;
    		// else: Add a new payment method
    		addMethodPending = true;
            // addMethodPending is set before the fetch, so repeated taps are ignored. The
            // "<type>.license.html" file is fetched past the cache, and paymentListener receives
            // the answer.
            MilaFen.getInstance().fetchFile(paymentListener, selectedPaymentMethod + ".license.html", "force_skip_cache");
    	}
    }

	/**
	 * Moves the first IQ_BONUS account to index 0, in place. For example, [CARD, IQ_BONUS, GIFT]
	 * becomes [IQ_BONUS, CARD, GIFT]. A one-entry list or a list with no bonus is left unchanged.
	 */
	private void moveBonusToFront(ArrayList accounts) {

		Account bonus = null;
		for (Account a : (ArrayList<Account>) accounts) {
			if (a.getAccountType().equals("IQ_BONUS")) {
				bonus = a;
				break;
			}
		}

		if (bonus != null && accounts.size() > 1) {
			accounts.remove(bonus);
			accounts.add(0, bonus);
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The rows themselves are built in onStart. This method only reads extras, derives prices
		// and filterKeys, and picks the screen.
		super.onCreate(savedInstanceState);
		binding = AddConsumerAccountsBinding.inflate(getLayoutInflater());

		readIntentExtras();

        // if Product not passed return to calling Activity.
		if (selectedProducts == null) {
			Log.e(TAG, "onCreate: No selected product!");
			finish();
			return;
		}
        // Loaded purchase values win over product attributes. If neither applies, prices stays the
        // empty initial map, so filterKeys becomes an empty array and isInFilter rejects every
        // type.
        if (purchaseObject.isLoaded()) {
            prices = purchaseObject.getValues();
        } else if (selectedProducts.getAttributes() != null) {
            prices = selectedProducts.getAttributes();
        }
		if (prices != null) {
			// Copies the map keys into an array that isInFilter scans on each call.
			filterKeys = (String[])prices.keySet().toArray(new String[0]);
		}

		if (MilaFen.getInstance().isServerInfoAvailable()) {
            setContentView(binding.getRoot());
		} else {
			Intent intent = new Intent(this, AppStartActivity.class);
			intent.putExtra("appStartActivityNextStage", 3);
			// Starts AppStartActivity in a new task that clears the existing one, and sets no
			// content view for this activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}

		StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        // By default do not return any result to calling Activity
        setResult(RESULT_CANCELED);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume: going offline shows a toast and closes the list.
		if (! NetworkStatus.isOnline(this)) {
			ToastMessage.getInstance().show(this, getString(R.string.no_network_message), -1, 0);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are cleared and rebuilt each time the activity becomes visible, so they reflect the
		// session accounts after returning from the add or purchase screens. A missing merchant or
		// missing accounts leave the list empty.
		binding.addPaymentMethodLayout.removeAllViews();
		PaymentSettings merchant = MilaFen.getInstance().getMerchantInfo();
		if (merchant == null) {
			Log.e(TAG, "onStart: Merchant is NULL!");
			return;
		}
		setMerchant(merchant);
		
		ArrayList usersAccounts = MilaFen.getInstance().getConsumerSession().getAccounts();
		if (usersAccounts == null) {
			Log.e(TAG, "onStart: User accounts is NULL!");
			return;
		}
		setAccounts(usersAccounts);
		// The supported list is taken from the merchant's excluded-method list, as the code reads
		// it.
		setSupportedMethods(merchant.getExcludedMethodList());
		populateAccounts();
	}

	/**
	 * Membership check by String equality, casting each entry while scanning from the start.
	 */
	private boolean listContains(List list, String what) {
		boolean ret = false;
		Iterator it = list.iterator();
		while (it.hasNext()) {
            String entry = (String)it.next();
			if (entry.equals(what)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private void populateAccounts() {

        PaymentSettings ps = getMerchant();
		ArrayList accounts = getAccounts();

		if (accounts != null) {

            // Bonus account first
            moveBonusToFront(accounts);

			List order = ps.getAllowedMethodList();
            // A copy is used because buildAccountList removes types from the list it receives,
            // which keeps the merchant's own list unchanged.
            List jointOrder = new ArrayList(order);

            ArrayList presentationList = buildAccountList(
                    VirtualConsumerManager.getInstance().isVirtualConsumerInUse() ?
                            orderMethods(jointOrder) : jointOrder);

			for (Account account : (ArrayList<Account>) presentationList) {
                // With a loaded purchase object, a row is skipped if the object matches that
                // account or has no price for its type.
                if (purchaseObject.isLoaded() && (purchaseObject.matches(account)
                        || ! purchaseObject.getValues().containsKey(account.getAccountType()))) {
                    continue;
				}
				View view = createAccountRow(account);
				if (view != null) {

					String accountType = account.getAccountType();

                    // A row is enabled when its type is a price key. A limited account also needs
                    // canAfford(price) unless it is a commuter benefit. For example, a limited
                    // card that cannot afford 4.0 is disabled.
                    boolean acceptedByTheAccount = isInFilter(accountType);
                    double price = getPrice(accountType);
                    if(account.isLimited() && acceptedByTheAccount) {
                        if (account.canAfford(price) || account.isCommuterBenefit()) {
                            acceptedByTheAccount = true;
                        } else {
                            acceptedByTheAccount = false;
                        }
                    }
                    if (purchaseObject.isLoaded() && price > operatorThreshold
                            && accountType.equals("OPERATOR")) {
                        acceptedByTheAccount = false;
                    }
                    
                    // These rows are dropped even though they were already inflated: an IQ_BONUS
                    // that is an ADD row, has zero balance or cannot afford a non-commuter price,
                    // and a MOBILITYBALANCE ADD row.
                    if ((accountType.equals("IQ_BONUS")
                            && (account.getAccountNumber().equals("ADD") || account.getBalance() == 0 || (! account.canAfford(price) && ! account.isCommuterBenefit())))
                            || (accountType.equals("MOBILITYBALANCE")
                            && (account.getAccountNumber().equals("ADD")))) {
                        continue;
                    }

					view.setTag(account);
					view.setOnClickListener(this::onAddClick);
                    setRowEnabled(view, acceptedByTheAccount);

					binding.addPaymentMethodLayout.addView(view);
				}
			}
            // show row with Free option if amount = 0
            BigDecimal amount = BigDecimal.valueOf(selectedProducts.getAmount());
            // compareTo ignores scale, unlike equals, so an amount of 0.0 still counts as zero.
            if (amount.compareTo(BigDecimal.valueOf(0)) == 0) {
                addFreeProductRow(selectedProducts.getCategory());
            }
        }
	}

    private ArrayList buildAccountList(List order) {

		// Keeps only inactive accounts whose type is in order. An inactive account numbered "0"
		// also removes its type from order. With order [CREDITCARD, GIFTCARD_FOLI] and an inactive
		// gift card "0", the result is that card followed by an ADD CREDITCARD row.
		ArrayList presentationList = new ArrayList();
		for (Account account: (ArrayList<Account>) getAccounts()) {
			if (order.contains(account.getAccountType())) {
				if (!account.isActive()) {
					presentationList.add(account);
				}
				if (account.getAccountNumber().equals("0") && !account.isActive()) {
				    order.remove(account.getAccountType());
                }
            }
        }
		Iterator orderIterator = order.iterator();
		
		// Each remaining type becomes a synthetic Account with sort order -1, including the
		// placeHolderForTxt marker from orderMethods. Types outside the supported list are
		// numbered NO ADD for virtual consumers, and all others ADD.
		while (orderIterator.hasNext()) {
			Account createdAccount = new Account();
			String type = (String)orderIterator.next();
			createdAccount.setAccountType(type);
			createdAccount.setSortOrder(-1);
			if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse() && notSupportedForVirtualUsers(type)) {
				createdAccount.setAccountNumber("NO ADD");
			} else {
				createdAccount.setAccountNumber("ADD");
			}
			presentationList.add(createdAccount);
		}
		return presentationList;
	}

	/**
	 * Both the row and its inner account_content are toggled, and the background switches between
	 * the elevation and disabled colours. A disabled View does not deliver clicks to its listener.
	 */
	void setRowEnabled(View row, boolean enabled) {
		row.setEnabled(enabled);
		View content = (View) row.findViewById(R.id.account_content);
		content.setEnabled(enabled);
		// disabled and enabled background color for payment
		if (enabled) {
			content.setBackgroundColor(ContextCompat.getColor(SelectPaymentPrePurchaseActivity.this, R.color.app_elevation_foreground));
		} else {
			content.setBackgroundColor(ContextCompat.getColor(SelectPaymentPrePurchaseActivity.this, R.color.app_disabled_element));
		}
	}

	public void ensureProgressDialog() {
        // Creates a dialog only when none is held, so nested calls on the add path show just one.
        if (progressDialog == null) {
			progressDialog = ProgressDialogHelper.show(getSupportFragmentManager());
        }
	}

	// FreeProduct to show free row if price is 0
    private void addFreeProductRow(String category) {
        // The product category becomes the account number, so a tap reaches onAccountSelected
        // unless the category equals "ADD". The row goes in at index 0, above all others.
        Account account = new Account();
        account.setAccountNumber(category);
        account.setAccountType("FREE_PRODUCT");
        account.setActive(false);
        View view = createAccountRow(account);
        if (view != null) {
            view.setTag(account);
            view.setOnClickListener(this::onAddClick);
            setRowEnabled(view, true);
            binding.addPaymentMethodLayout.addView(view, 0);
        }
    }

    /**
     * Packs the message, account, purchase object and product JSON into one intent. It either
     * returns that intent to the caller or starts PurchaseActivity and holds purchaseInProgress
     * until onPurchaseDone.
     */
    void onAccountSelected(Account account) {
    	
    	if (account == null) {
    		Log.e(TAG, "Account is NULL!");
    		return;
    	}
    	
    	// prevents against multiple ongoing purchases
        if (purchaseInProgress) return;
        // Synthetic ADD rows are never passed on as a selection.
        if (account.getAccountNumber().equals("ADD")) return;

        Intent intent = new Intent();
        intent.putExtra("MessageText", messageText);
        intent.putExtra("SELECTED_ACCOUNT", account);
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        JSONObject jo = selectedProducts.getJsonObject();
        if (jo != null) {
            // The JSONObject is passed in its string form, under the PRODUCTS key.
            intent.putExtra("PRODUCTS", jo.toString());
        }
        if (returnToCaller)
        {
            // return the selection to the calling Activity
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            intent.setClass(SelectPaymentPrePurchaseActivity.this, PurchaseActivity.class);
            purchaseInProgress = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            purchaseLauncher.launch(intent);
        }
    }

	boolean isInFilter(String candidate) {
        // A match means accepted: true when candidate is one of the price keys or when no keys
        // exist. With keys {CREDITCARD, OPERATOR}, CREDITCARD gives true and GIFTCARD_FOLI gives
        // false.
        if(filterKeys == null) {
            return true;
        }
        for (String notAccepted: filterKeys)
        {
            if (candidate.equals(notAccepted)) {
                return true;
            }
        }
        return false;
	}
    
    public void dismissDialog() {
		// The field is cleared even when no dialog was held, so the next ensureProgressDialog
		// always shows a fresh one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/*
	 *  Locate the added account from the account table
	 */
	Account findAccount(String accountType) {
		// Reads the session's accounts on each call, not the cached field, and returns the first
		// account of that type, or null.
		ArrayList accounts = MilaFen.getInstance().getConsumerSession().getAccounts();
		
		if ((accounts != null) && (null != accountType)) {
			for (Account account : (ArrayList<Account>)accounts) {
				if (accountType.equals(account.getAccountType())) {
					return account;
				}
			}
		}
		
		return null;
	}
            
	/**
	 * Answers the license fetch started in onAddClick. rejects leaves error display to
	 * ErrorHandler. accepts dismisses the dialog, then either opens LoanActivity or goes straight
	 * to addPaymentMethod.
	 */
	final ItemFilter paymentListener = new ItemFilter() {
		@Override
		public boolean rejects(Response2 response) {
            return ErrorHandler.handleError(getSupportFragmentManager(), SelectPaymentPrePurchaseActivity.this, response);
		}
		
		@Override
		public boolean accepts(Response2 response) {
			dismissDialog();
			if (response.isAccepted()) {
				List attachments = new AttachmentParser().parseBody(response.getJson());
				if (! attachments.isEmpty()) {
					// Only the first parsed attachment is passed on.
					Attachment consumerFile = (Attachment) attachments.get(0);
                    Intent intent = new Intent(SelectPaymentPrePurchaseActivity.this, LoanActivity.class);
                    intent.putExtra("ConsumerFile", consumerFile);
                    // The key wraps the type in underscores plus "_license"; for example,
                    // CREDITCARD gives "_CREDITCARD_license". An OK from LoanActivity re-enters
                    // addPaymentMethod through onLoanResult.
                    intent.putExtra("LicenseKey", String.format("_%1$s_license", selectedPaymentMethod));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    loanLauncher.launch(intent);

				} else {
                    // No attachment returned: add the payment method directly.
                    addPaymentMethod(selectedPaymentMethod);
                }
			} else {
                // Not accepted: add the payment method directly.
                addPaymentMethod(selectedPaymentMethod);
			}
			return true;
		}
	};
}
