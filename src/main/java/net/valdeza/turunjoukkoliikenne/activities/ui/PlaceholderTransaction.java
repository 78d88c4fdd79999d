/*
 * A BoughtProduct that reports itself valid at any time and whose active text is a fixed JSON
 * array holding one entry of type "placeholder".
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import app.model.BoughtProduct;

class PlaceholderTransaction extends BoughtProduct {

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isValidAt(long time) {
        return true;
    }

    @Override
    public String getActiveText() {
        return "[{ \"type\" : \"placeholder\" }]";
    }
}
