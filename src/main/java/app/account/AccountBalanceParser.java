package app.account;

import app.model.PaymentReceipt;
import org.json.JSONObject;

public class AccountBalanceParser extends BaseJsonParser {
    @Override
    public PaymentReceipt parseBody(JSONObject json) {
        PaymentReceipt result = new PaymentReceipt();
        result.setTimestamp(BaseJsonParser.parseDate(json.optString("timestamp")));
        result.setAmount(json.optDouble("account_amount"));
        result.setReference(json.optString("account_currency"));
        String url = json.optString("url");
        if (url != null && url.startsWith("mobilepay://")) {
            String path = url.substring(12);
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            String[] params = path.split("/");
            if (params.length == 4) {
                result.setErrorMessage(params[0]);
                result.setSignature(params[1]);
                // A third segment that is not a number makes parseDouble throw
                // NumberFormatException out of parseBody.
                result.setAmount(Double.parseDouble(params[2]));
                result.setReference(params[3]);
            }
        }

        return result;
    }
}
