/*
 * Looks up Android resource ids for payment types and purchase-blocking reason codes, and turns
 * them into logos, names, descriptions and messages. One eagerly built instance fills four maps in
 * its constructor and never changes them afterwards. Payment lookups try the exact type first. A
 * type starting with "CREDITCARD" then falls back to the credit-card entry, and one starting with
 * "FPS_" to the FPS entry, with a per-method default when neither applies. Error lookups fall back
 * to the not-buyable-now text.
 */
package app.barcode3;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.HashMap;

import net.milafen.paikkuri.R;

public class PaymentTypeResources {
	/**
	 * Built at class load, so getInstance needs no lock and the maps are filled before any caller
	 * sees them.
	 */
	private static final PaymentTypeResources INSTANCE = new PaymentTypeResources();
	/**
	 * Keyed by payment type. The maps list different sets of types, so a type can have a name but
	 * no logo or description.
	 */
	private final HashMap logoResIds;
	private final HashMap descResIds;
	private final HashMap nameResIds;
	/**
	 * Keyed by reason codes rather than payment types; several codes share one string id.
	 */
	private final HashMap errorResIds;

	private PaymentTypeResources() {
		HashMap hashMap = new HashMap();
		this.logoResIds = hashMap;
		HashMap hashMap2 = new HashMap();
		this.nameResIds = hashMap2;
		HashMap hashMap3 = new HashMap();
		this.descResIds = hashMap3;
		HashMap hashMap4 = new HashMap();
		this.errorResIds = hashMap4;
		// One boxed id shared by the plain credit-card key and a prefixed variant.
		Integer valueOf = Integer.valueOf(R.drawable.payment_logo_creditcard);
		hashMap.put("CREDITCARD", valueOf);
		hashMap.put("CREDITCARD_ACQUIROPAY", valueOf);
		hashMap.put("IQ_BILLING", Integer.valueOf(R.drawable.payment_logo_iq_billing));
		hashMap.put("OPERATOR", Integer.valueOf(R.drawable.payment_logo_sonera));
		hashMap.put("IQ_BONUS", Integer.valueOf(R.drawable.payment_logo_milafen));
		hashMap.put("MASTERPASS", Integer.valueOf(R.drawable.payment_logo_masterpass));
		hashMap.put("PH_MOBILEPAY", Integer.valueOf(R.drawable.ic_payment_ph_mobilepay));
		hashMap.put("PIVO", Integer.valueOf(R.drawable.ic_payment_pivo));
		hashMap.put("CREDITCARD_EDENRED", Integer.valueOf(R.drawable.ic_payment_creditcard_edenred));
		hashMap.put("FPS", Integer.valueOf(R.drawable.payment_logo_sbp));
		hashMap.put("PLUSID", Integer.valueOf(R.drawable.ic_payment_plusid));
		hashMap.put("KEVIN", Integer.valueOf(R.drawable.ic_payment_kevin));
		hashMap.put("GIFTCARD_FOLI", Integer.valueOf(R.drawable.ic_payment_giftcard_foli));
		hashMap.put("COMMUTERBENEFIT", Integer.valueOf(R.drawable.ic_payment_commuterbenefit));
		hashMap.put("EPASSI", Integer.valueOf(R.drawable.ic_payment_epassi));
		hashMap2.put("CREDITCARD", Integer.valueOf(R.string.account_name_creditcard));
		hashMap2.put("CREDITCARD_ACQUIROPAY", Integer.valueOf(R.string.account_name_acquiropay));
		hashMap2.put("PH_MOBILEPAY", Integer.valueOf(R.string.account_name_danske_bank_mobilepay));
		hashMap2.put("IQ_BILLING", Integer.valueOf(R.string.account_name_iqbilling));
		hashMap2.put("OPERATOR", Integer.valueOf(R.string.account_name_operator));
		hashMap2.put("IQ_BONUS", Integer.valueOf(R.string.account_name_iqbonus));
		// FREE_PRODUCT has only a name, so its description is "" and its logo is the default.
		hashMap2.put("FREE_PRODUCT", Integer.valueOf(R.string.account_name_no_payment));
		hashMap2.put("MASTERPASS", Integer.valueOf(R.string.account_name_masterpass));
		hashMap2.put("PIVO", Integer.valueOf(R.string.account_name_pivo));
		hashMap2.put("CREDITCARD_EDENRED", Integer.valueOf(R.string.account_name_edenred));
		hashMap2.put("FPS", Integer.valueOf(R.string.account_name_fps));
		hashMap2.put("PLUSID", Integer.valueOf(R.string.account_name_plusid));
		hashMap2.put("KEVIN", Integer.valueOf(R.string.account_name_kevin));
		hashMap2.put("GIFTCARD_FOLI", Integer.valueOf(R.string.account_name_gift_card));
		hashMap2.put("COMMUTERBENEFIT", Integer.valueOf(R.string.account_name_commuter_benefit));
		hashMap2.put("EPASSI", Integer.valueOf(R.string.account_name_epassi));
		// MOBILITYBALANCE gets a name and a description but no logo entry, so getPaymentLogo
		// returns the default drawable.
		hashMap2.put("MOBILITYBALANCE", Integer.valueOf(R.string.account_name_mobility_balance));
		hashMap3.put("PIVO", Integer.valueOf(R.string.pay_type_choose_pivo));
		hashMap3.put("CREDITCARD", Integer.valueOf(R.string.pay_type_choose_creditcard_desc));
		hashMap3.put("CREDITCARD_ACQUIROPAY", Integer.valueOf(R.string.pay_type_choose_acquiropay_desc));
		hashMap3.put("OPERATOR", Integer.valueOf(R.string.pay_type_choose_mobileoperator_desc));
		hashMap3.put("IQ_BONUS", Integer.valueOf(R.string.pay_type_choose_iqbonus));
		hashMap3.put("MASTERPASS", Integer.valueOf(R.string.pay_type_choose_masterpass_desc));
		hashMap3.put("PH_MOBILEPAY", Integer.valueOf(R.string.pay_type_choose_danske_bank_mobilepay_desc));
		hashMap3.put("CREDITCARD_EDENRED", Integer.valueOf(R.string.pay_type_choose_edenred_desc));
		hashMap3.put("FPS", Integer.valueOf(R.string.pay_type_choose_fps_desc));
		hashMap3.put("PLUSID", Integer.valueOf(R.string.pay_type_choose_plusid_desc));
		hashMap3.put("KEVIN", Integer.valueOf(R.string.pay_type_choose_kevin_desc));
		hashMap3.put("GIFTCARD_FOLI", Integer.valueOf(R.string.pay_type_choose_gift_card_desc));
		hashMap3.put("COMMUTERBENEFIT", Integer.valueOf(R.string.pay_type_choose_commuter_benefit_desc));
		hashMap3.put("EPASSI", Integer.valueOf(R.string.pay_type_epassi_description));
		hashMap3.put("MOBILITYBALANCE", Integer.valueOf(R.string.pay_type_choose_mobility_balance_desc));
		hashMap4.put("require_real_user", Integer.valueOf(R.string.require_real_user));
		// Shared by require_virtual_user, not_buyable_now and meta_product, and also used as the
		// default in getErrorMessage.
		Integer valueOf2 = Integer.valueOf(R.string.not_buyable_now);
		hashMap4.put("require_virtual_user", valueOf2);
		hashMap4.put("require_travelcard", Integer.valueOf(R.string.product_requires_travelcard));
		// Pending and expired email verification show the same text.
		Integer valueOf3 = Integer.valueOf(R.string.common_emailverify_pending);
		hashMap4.put("emailverify_pending", valueOf3);
		hashMap4.put("emailverify_expired", valueOf3);
		Integer valueOf4 = Integer.valueOf(R.string.require_address);
		hashMap4.put("require_address", valueOf4);
		// A missing address and an address recheck show the same text.
		hashMap4.put("address_recheck", valueOf4);
		hashMap4.put("require_app_update", Integer.valueOf(R.string.require_app_update));
		hashMap4.put("not_buyable_now", valueOf2);
		hashMap4.put("too_many_active", Integer.valueOf(R.string.too_many_active));
		hashMap4.put("meta_product", valueOf2);
	}

	public static PaymentTypeResources getInstance() {
		return INSTANCE;
	}

	/**
	 * Flag 0 is HtmlCompat's legacy mode. BufferType.SPANNABLE stores the text so that its spans
	 * can still be changed after it is set.
	 */
	public static void setHtmlText(String htmlText, TextView textView) {
		Spanned sp = HtmlCompat.fromHtml(htmlText, 0);
		textView.setText(sp, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Unknown codes, and null, which HashMap accepts as a lookup key, give the not-buyable-now
	 * text.
	 */
	public String getErrorMessage(String errorCode, Context context) {
		int resId;
		if (this.errorResIds.containsKey(errorCode)) {
			resId = ((Integer) this.errorResIds.get(errorCode)).intValue();
		} else {
			resId = R.string.not_buyable_now;
		}
		return context.getResources().getString(resId);
	}

	/**
	 * An unknown type without either prefix gives "". A null type is not in the map and then
	 * throws at startsWith.
	 */
	public String getPaymentDescription(String paymentType, Context context) {
		if (this.descResIds.containsKey(paymentType)) {
			return context.getString(((Integer) this.descResIds.get(paymentType)).intValue());
		} else if (paymentType.startsWith("CREDITCARD")) {
			return context.getString(((Integer) this.descResIds.get("CREDITCARD")).intValue());
		} else {
			return paymentType.startsWith("FPS_") ? context.getString(((Integer) this.descResIds.get("FPS")).intValue()) : "";
		}
	}

	/**
	 * Uses the same fallback order as getPaymentDescription. Unmatched types get the
	 * payment_logo_milafen drawable.
	 */
	public int getPaymentLogo(String paymentType) {
		if (this.logoResIds.containsKey(paymentType)) {
			return ((Integer) this.logoResIds.get(paymentType)).intValue();
		}
		// Listed types return above; an unlisted variant such as "CREDITCARD_DEBIT" gets the
		// generic card logo here.
		if (paymentType.startsWith("CREDITCARD")) {
			return ((Integer) this.logoResIds.get("CREDITCARD")).intValue();
		}
		return paymentType.startsWith("FPS_") ? ((Integer) this.logoResIds.get("FPS")).intValue() : R.drawable.payment_logo_milafen;
	}

	/**
	 * An unknown type without a known prefix is returned unchanged as its own name.
	 */
	public String getPaymentName(String paymentType, Context context) {
		if (this.nameResIds.containsKey(paymentType)) {
			return context.getString(((Integer) this.nameResIds.get(paymentType)).intValue());
		} else if (paymentType.startsWith("CREDITCARD")) {
			// Strips "CREDITCARD_", lowercases the rest and capitalizes its first letter, so
			// "CREDITCARD_DEBIT" becomes "Debit" and the result reads "<card name> (Debit)". At
			// least one char must remain after stripping, or substring throws.
			String cardType = paymentType.replace("CREDITCARD_", "").toLowerCase();
			String cardType2 = cardType.substring(0, 1).toUpperCase() + cardType.substring(1);
			return context.getString(((Integer) this.nameResIds.get("CREDITCARD")).intValue()) + " (" + cardType2 + ")";
		} else if (paymentType.startsWith("FPS_")) {
			return context.getString(((Integer) this.nameResIds.get("FPS")).intValue());
		} else {
			return paymentType;
		}
	}
}
