package app.account;

import app.model.purchase.ProductGroup;
import org.json.JSONObject;

/**
 * Json parser for consumershopproduct replies: the "product" list as one ProductGroup.
 */
public class ShopProductParser extends BaseJsonParser {
    @Override
    public ProductGroup parseBody(JSONObject json) {
        return new ProductGroup(json);
    }
}
