/*
 * Picks a response parser from an API command name and runs it. forEndpoint and parseResponse map
 * the same command names to the same parser classes. Both send names that start with
 * "consumergetfile" to the attachment parser. For any other unknown name, forEndpoint returns the
 * default merchant parser, while parseResponse finds no parser and returns null.
 */
package app.account;

import android.util.Log;

import app.request.core.RequestBuilder;
import app.request.core.RequestFactory;
import app.model.Response2;
import app.request.ApiRequest;
import errors.WrongHashException;

public abstract class ParserFactory {
    /**
     * Each factory method returns a new instance on every call.
     */
    public static BaseJsonParser newConsumerParser() {
        return new ConsumerParser();
    }

    public static BaseJsonParser newAttachmentParser() {
        return new AttachmentParser();
    }

    public static BaseJsonParser newPaymentParser() {
        return new AccountBalanceParser();
    }

    public static BaseJsonParser newShopProductParser() {
        return new ShopProductParser();
    }

    public static BaseJsonParser newTransactionParser() {
        return new TransactionParser();

    }

    public static BaseJsonParser newDefaultParser() {
        return new MerchantResponseParser();
    }

    /**
     * Returns a RequestBuilder rather than a parser, and neither dispatcher below uses it.
     */
    public static RequestBuilder newInfoParser() {
        return new JsonRequestBuilder();
    }

    public static BaseJsonParser newServerInfoParser() {
        return new ServerResponseParser();
    }

    public static BaseJsonParser newShopInfoParser() {
        return new ShopResponseParser();
    }

    public static BaseJsonParser newShopStampParser() {
        return new TransactionResponseParser();
    }

    /**
     * Neither dispatcher below uses this one.
     */
    public static RequestFactory newErrorParser() {
        return new EmptyResponseParser();
    }

    public static RequestFactory forEndpoint(String endpoint) {
        BaseJsonParser parser;
        // A null endpoint makes the string switch throw NullPointerException.
        switch (endpoint) {
            case "shopstamp":
                parser = newShopStampParser();
                break;
            case "serverinfo":
                parser = newServerInfoParser();
                break;
            case "consumerget":
            case "consumerset":
            case "consumeroauth":
                parser = newConsumerParser();
                break;
            case "shopinfo":
                parser = newShopInfoParser();
                break;
            case "consumertransaction":
                parser = newTransactionParser();
                break;
            case "consumerpayment":
                parser = newPaymentParser();
                break;
            case "consumershopproduct":
                parser = newShopProductParser();
                break;
            case "consumergetfile":
                parser = newAttachmentParser();
                break;
            default:
                parser = null;
                break;
        }

        // Catches names with extra text after the prefix, such as "consumergetfile/12", and sends
        // anything else to the default parser, so this method never returns null.
        if (parser == null) {
            if (endpoint.startsWith("consumergetfile")) {
                parser = newAttachmentParser();
            } else {
                parser = newDefaultParser();
            }
        }

        return parser;
    }

    public static Response2 parseResponse(ApiRequest request, String response) {
        Response2 result = null;
        RequestFactory parser = null;
        // The parser is chosen by the override command, while build labels the response with
        // request.getCommand().
        String command = request.getOverrideCommand();
        if (response == null) {
            // A null body gives a Response2 with code 1 and empty text, without any parsing.
            result = new Response2(command, 1, "");
        } else {
            int index;
            // The first switch maps the command to an index and the second maps the index to a
            // parser. consumerget, consumerset and consumeroauth all reach the consumer parser.
            switch (command) {
                case "serverinfo":
                    index = 0;
                    break;
                case "consumerget":
                case "consumerset":
                    index = 1;
                    break;
                case "shopinfo":
                    index = 2;
                    break;
                case "consumeroauth":
                    index = 3;
                    break;
                case "consumertransaction":
                    index = 4;
                    break;
                case "consumerpayment":
                    index = 5;
                    break;
                case "consumershopproduct":
                    index = 6;
                    break;
                case "consumergetfile":
                    index = 7;
                    break;
                case "shopstamp":
                    index = 8;
                    break;
                default:
                    index = -1;
                    break;
            }

            switch (index) {
                case 0:
                    parser = newServerInfoParser();
                    break;
                case 1:
                case 3:
                    parser = newConsumerParser();
                    break;
                case 2:
                    parser = newShopInfoParser();
                    break;
                case 4:
                    parser = newTransactionParser();
                    break;
                case 5:
                    parser = newPaymentParser();
                    break;
                case 6:
                    parser = newShopProductParser();
                    break;
                case 7:
                    parser = newAttachmentParser();
                    break;
                case 8:
                    parser = newShopStampParser();
                    break;
            }

            // Same prefix fallback as forEndpoint. Other unknown commands get no default here and
            // stay unparsed.
            if (parser == null && command.startsWith("consumergetfile")) {
                parser = newAttachmentParser();
            }

            if (parser != null) {
                try {
                    // A hash mismatch is logged and leaves result null, so callers get null for
                    // both a bad hash and an unknown command.
                    result = parser.build(request, response, request.getShopPassword());
                } catch (WrongHashException e) {
                    Log.e("JSONBUILDER!", "Exception", e);
                }
            }
        }

        return result;
    }
}
