/*
 * Converts transaction history JSON into a ProductCatalog of PaymentResult objects, each carrying
 * its purchased items as BoughtProduct objects. parseBody walks the "transaction" array and passes
 * each object to parseTransaction. parseTransaction reads the payment fields, the nested "shop"
 * and "merchant" objects, and then each "product" entry. Each product keeps a back-reference to
 * its PaymentResult and a copy of its raw JSON.
 */
package app.account;

import app.model.BoughtProduct;
import app.model.PaymentResult;
import app.model.ProductCatalog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionParser extends BaseJsonParser {
    /**
     * Static, so it can parse a single transaction object without a parser instance.
     */
    public static PaymentResult parseTransaction(JSONObject payment) {
        PaymentResult result = new PaymentResult();
        result.setStatus(payment.optString("status"));
        result.setTransactionId(payment.optString("id"));
        result.setPayerName(payment.optString("account_type"));
        result.setDate(payment.optString("account_number"));
        result.setReference(payment.optString("currency"));
        result.setAmount(payment.optDouble("amount"));
        result.setTimestamp(BaseJsonParser.parseDate(payment.optString("timestamp")));
        result.setToken(payment.optString("reference"));
        // Shop and merchant fields stay unset when those objects are absent.
        JSONObject shop = payment.optJSONObject("shop");
        if (shop != null) {
            result.setPaymentMethod(shop.optString("id"));
            result.setMessage(shop.optString("name"));
            result.setRedirectUrl(shop.optString("receipt"));
            result.setChecksum(shop.optString("reference"));
        }

        JSONObject merchantInfo = payment.optJSONObject("merchant");
        if (merchantInfo != null) {
            result.setCurrency(merchantInfo.optString("name"));
            result.setType(merchantInfo.optString("id"));
            result.setDescription(merchantInfo.optString("logo"));
        }

        JSONArray productArray = payment.optJSONArray("product");
        if (productArray != null) {
            // Non-object entries are skipped, so the list can be shorter than the array, yet i
            // still counts skipped entries in the unique id.
            ArrayList products = new ArrayList(productArray.length());
            for (int i = 0; i < productArray.length(); ++i) {
                JSONObject productData = productArray.optJSONObject(i);
                if (productData != null) {
                    BoughtProduct purchasedProduct = new BoughtProduct();
                    purchasedProduct.setTicketCode(productData.optString("id"));
                    {
                        // isNull is true for a missing key or a JSON null. receipt_id and
                        // receipt_url are read from the payment, so every product of one
                        // transaction gets the same values.
                        if (!productData.isNull("rebuy_id")) {
                            purchasedProduct.setDescription(productData.optString("rebuy_id"));
                        }
                        if (!payment.isNull("receipt_id")) {
                            purchasedProduct.setShortDescription(payment.optString("receipt_id", ""));
                        }
                        if (!payment.isNull("receipt_url")) {
                            purchasedProduct.setFooter(payment.optString("receipt_url", ""));
                        }
                    }
                    purchasedProduct.setProductName(productData.optString("name"));
                    purchasedProduct.setProductType(productData.optString("description"));
                    purchasedProduct.setDisplayCode(productData.optString("currency"));
                    purchasedProduct.setPriceNet(productData.optDouble("amount"));
                    purchasedProduct.setPriceDiscount(productData.optDouble("amount_vat"));
                    purchasedProduct.setPriceTax(productData.optDouble("amount_no_vat"));
                    purchasedProduct.setPriceGross(productData.optDouble("amount_vat_percent"));
                    // -1.0 marks a missing validity period; the accept check below relies on it.
                    purchasedProduct.setStartOffset(productData.optDouble("validityseconds", -1.0));
                    purchasedProduct.setEndOffset(productData.optDouble("visibilityseconds", -1.0));
                    // Transaction "T9" with product index 2 gives "T9_2". The transaction id must
                    // already be set, which happens at the top.
                    purchasedProduct.setUniqueId(result.getTransactionId() + "_" + i);
                    purchasedProduct.setTicketCount(productData.optInt("count"));
                    purchasedProduct.setSequenceNumber(productData.optInt("time_sync_limit"));
                    purchasedProduct.setPurchaseTime(BaseJsonParser.parseDate(productData.optString("validfrom")));
                    purchasedProduct.setProductCode(productData.optString("signature", ""));
                    purchasedProduct.setValid(productData.optBoolean("valid"));
                    purchasedProduct.setOperatorId(productData.optString("layout_type"));
                    // optString returns "" for a missing key, so this comparison has a value to
                    // work on. Only the "waltti" layout reads the two extra id fields.
                    if (purchasedProduct.getOperatorId().equals("waltti")) {
                        {
                            purchasedProduct.setValidFromText(productData.optString("waltti_accountid"));
                            purchasedProduct.setValidUntilText(productData.optString("waltti_ticketid"));
                        }
                    }

                    // Back-reference from each product to its owning transaction.
                    purchasedProduct.setProductGroup(result);
                    purchasedProduct.setValidUntilSeconds(productData.optDouble("signature_valid"));
                    purchasedProduct.setValidFromSeconds(productData.optDouble("signature_refresh"));
                    purchasedProduct.setLengthSeconds(productData.optDouble("picture_refresh"));
                    purchasedProduct.parseBarcode(productData);
                    purchasedProduct.setActiveText(productData.optString("display"));
                    purchasedProduct.setAltText(productData.optString("display-visible"));
                    purchasedProduct.setExtraText(productData.optString("display-invalid"));
                    purchasedProduct.setProductJson(productData.toString());
                    products.add(purchasedProduct);
                    // Accepted products without a validity period default to 300 seconds from the transaction time
                    if (purchasedProduct.getStartOffset() == -1.0 && result.getStatus().equals("accept")) {
                        // The product is already in the list, but as the same object, so these
                        // changes show there. The purchase time becomes the transaction timestamp.
                        purchasedProduct.setStartOffset(300.0);
                        purchasedProduct.setPurchaseTime(result.getTimestamp());
                        purchasedProduct.setValid(true);
                        purchasedProduct.setActive(true);
                    }
                }
            }

            result.setItems(products);
        }

        return result;
    }

    @Override
    public ProductCatalog parseBody(JSONObject json) {
        ProductCatalog catalog = new ProductCatalog();
        // The whole response text is stored as the catalog key.
        catalog.setKey(json.toString());
        // With a null default, a missing timestamp reaches parseDate as null and becomes 0.
        catalog.setTimestamp(BaseJsonParser.parseDate(json.optString("timestamp", null)));
        JSONArray transactionArray = json.optJSONArray("transaction");
        if (transactionArray != null) {
            ArrayList<PaymentResult> transactions = new ArrayList(transactionArray.length());
            for (int i = 0; i < transactionArray.length(); ++i) {
                JSONObject productData = transactionArray.optJSONObject(i);
                if (productData != null) {
                    transactions.add(parseTransaction(productData));
                }
            }
            // Product groups are set only when the "transaction" array exists.
            catalog.setProductGroups(transactions);
        }

        return catalog;
    }
}
