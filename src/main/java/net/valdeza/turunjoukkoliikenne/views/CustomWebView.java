/*
 * A WebView subclass that declares a scroll-callback type and a setter for it; its constructors
 * and its scroll override pass straight through to WebView.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Callback type for scroll events; it declares no methods
    public interface OnScrollChangedCallback {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Passes the new and old horizontal and vertical scroll offsets to WebView unchanged.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // The callback is not stored or used
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
    }
}
