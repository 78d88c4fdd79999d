package app.account;

import app.model.ItemList;
import app.model.Product;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json parser for consumershopproduct replies: the "product" list as Products (TravelcardTopUpAdapter reads an ItemList).
 */
public class ShopProductParser extends BaseJsonParser {
    @Override
    public ItemList parseBody(JSONObject json) {
        ItemList products = new ItemList();
        JSONArray list = json.optJSONArray("product");
        for (int i = 0; list != null && i < list.length(); i++) {
            products.add(Product.fromJson(list.optJSONObject(i)));
        }
        return products;
    }
}
