/*
 * Extracts the "transaction" object from a response and hands it to
 * TransactionParser.parseTransaction, returning null when that object is absent.
 */
package app.account;

import app.model.PaymentResult;

import org.json.JSONObject;

/**
 * Json parser for responses holding a transaction
 *
 */
public class TransactionResponseParser
        extends BaseJsonParser<JSONObject, PaymentResult> {

    @Override
    public PaymentResult parseBody(JSONObject result) {
        JSONObject json = result.optJSONObject("transaction");
        return json != null ? TransactionParser.parseTransaction(json) : null;
    }
}
