package app.barcode3;

import java.util.Currency;

/**
 * Symbol shown after a price for an ISO 4217 currency code (FormatUtils, the travel card screens).
 */
public class CurrencySymbolProvider {

    /**
     * The code itself when it is not a known currency.
     */
    public String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }
}
