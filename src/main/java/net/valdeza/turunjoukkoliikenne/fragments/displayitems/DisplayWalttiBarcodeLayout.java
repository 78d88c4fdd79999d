/*
 * Extends the barcode display row with left and right icon views and loads merchant logos into
 * them. onFinishInflate finds the icons after the parent's own setup, and setIcons parses each
 * "icon-left" and "icon-right" entry into value and content-type, loading only "x-consumergetfile"
 * logos through the cache. Icons with other content types are left unchanged, and exceptions are
 * logged.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;

import app.barcode3.MerchantLogoCache;
import app.crypto.JsonHelper;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

public class DisplayWalttiBarcodeLayout extends DisplayBarcodeLayout {

    private final String tag = "DisplayWalttiBarcodeLayout";
    /**
     * Set in onFinishInflate, so setIcons works only after inflation has finished.
     */
    private ImageView leftIcon;
    private ImageView rightIcon;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftIcon = findViewById(R.id.iconLeft);
        rightIcon = findViewById(R.id.iconRight);
    }

    /**
     * optString yields the icon object's JSON text, or empty when the key is absent, and empty
     * entries are skipped. For example, {"value":"abc","content-type":"x-consumergetfile"} starts
     * a load of "abc" into that icon.
     */
    public void setIcons(JSONObject item, MerchantLogoCache logoCache,
                         MerchantLogoCache.LogoLoadCallback logoLoadCallback) {
        try {
            String iconLeftStr, iconRightStr;
            iconLeftStr = item.optString("icon-left");
            iconRightStr = item.optString("icon-right");
            String leftType = "", rightType = "";
            String leftValue = "", rightValue = "";

            if (iconLeftStr != null && !iconLeftStr.isEmpty()) {
                HashMap<String, String> map = JsonHelper.jsonToMap(iconLeftStr);
                leftValue = map.get("value");
                leftType = map.get("content-type");
            }
            if (iconRightStr != null && !iconRightStr.isEmpty()) {
                HashMap<String, String> map = JsonHelper.jsonToMap(iconRightStr);
                rightValue = map.get("value");
                rightType = map.get("content-type");
            }
            // A map without "content-type" gives null, which these checks skip.
            if (leftType != null && leftType.equals("x-consumergetfile")) {
                Bitmap logo = logoCache.loadLogo(leftValue, leftIcon, 0, logoLoadCallback);
                leftIcon.setImageBitmap(logo);
            }
            if (rightType != null && rightType.equals("x-consumergetfile")) {
                Bitmap logo = logoCache.loadLogo(rightValue, rightIcon, 0, logoLoadCallback);
                rightIcon.setImageBitmap(logo);
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    public DisplayWalttiBarcodeLayout(Context context)
    {
        super(context);
    }

    public DisplayWalttiBarcodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayWalttiBarcodeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
