/*
 * Renders one JSON display item as a row of text with optional left and right icons inside an
 * inflated LinearLayout. onFinishInflate finds the child views and records the inflated text color
 * and size as the baseline style. bindItem stores the item, product, index and barcode cache,
 * starts logo loads for "x-consumergetfile" icons and, for items of type "text", calls
 * renderContent, which styles the row through applyTextStyle and applyButtonStyle, sets its text
 * and resolves its icons. Of the PinScreen methods, clearPins hides everything and sets hidden,
 * while submit clears hidden, re-renders and calls hasPin, which evaluates the "show" schedule and
 * refreshes any "{timer}" text through updateTimer.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;

import app.barcode3.BarcodeCache;
import app.barcode3.ColorResolver;
import app.barcode3.FormatUtils;
import app.barcode3.MerchantLogoCache;
import app.crypto.Clock;
import app.crypto.JsonHelper;
import app.model.BoughtProduct;
import milafen.QrCodeView;
import pin.PinScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayTextLayout extends LinearLayout implements PinScreen {

    /**
     * Log tag for every error this class logs.
     */
    private final String tag = "DisplayTextLayout";
    /**
     * Item last given to bindItem; renderContent checks its "timer" key even when asked to render
     * a different object, and updateTimer and computeVisibility read only this object.
     */
    private JSONObject itemJson;
    private BoughtProduct boughtProduct;
    private int itemIndex;

    private BarcodeCache barcodeLoader;

    private TextView textView;
    private LinearLayout contentArea;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private ProgressBar progressBar;
    /**
     * Starts at 1, the value of Typeface.BOLD; setText sets it to that value, and updateTimer
     * compares against it.
     */
    private int currentType = 1;
    private boolean buttonStyle = false;
    private String styleName = "";
    /**
     * -1 means unset; onFinishInflate copies the inflated color here and applyTextStyle falls back
     * to app_main_text_tint while it is still -1.
     */
    private int textColor = -1;
    /**
     * Text size in pixels captured from the inflated view; each applyTextStyle resets the view to
     * it before applying a style, so styles do not pile up across renders.
     */
    private float textSize = 0.0f;
    /**
     * True until submit; clearPins sets it again, and while true updateTimer neither re-renders
     * nor sets text.
     */
    private boolean hidden = true;
    /**
     * Set once setIconBarcode hands a barcode load to the cache; no method here clears it.
     */
    private boolean barcodeRequested = false;
    /**
     * Content area margins and padding as they were before the first box render.
     */
    private int[] boxBaseMargins;
    /**
     * Order is left, top, right, bottom, which differs from boxBaseMargins (left, right, top,
     * bottom); the indexes in applyTextStyle follow each array's own order.
     */
    private int[] boxBasePadding;
    /**
     * Maps "heading1" to "heading3" onto 1 to 3; null or any other name gives 0, meaning no
     * heading.
     */
    private int headingLevel(String style) {
        if (style == null) return 0;
        switch (style) {
            case "heading1": return 1;
            case "heading2": return 2;
            case "heading3": return 3;
            default: return 0;
        }
    }

    /**
     * Restyles the text view from scratch on each call so a reused row keeps nothing from its
     * previous item: base size and typeface first, then alignment, the named style, "size",
     * "weight" and finally "color". oldTextColor holds the color that the style settles on, so
     * that an item without "color" gets it back at the end.
     */
    private void applyTextStyle(JSONObject item) {
        int oldTextColor = textColor;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(null,Typeface.NORMAL);
        if (textColor == -1) textColor = ContextCompat.getColor(getContext(), R.color.app_main_text_tint);
        textView.setTextColor(textColor);
        String style = item.optString("style", "");
        styleName = style;
        buttonStyle = false;
        String align = item.optString("align", "");
        // Only "left" and "right" are recognised; an empty or unknown align centers the text.
        switch (align) {
            case "left":
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case "right":
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                textView.setGravity(Gravity.CENTER);
                break;
        }
        if (!style.isEmpty()) {
            textView.setTypeface(null, Typeface.NORMAL );
            int headingLevel = headingLevel(style);
            if (headingLevel > 0) {
                switch (headingLevel) {
                    case 1:
                        TextViewCompat.setTextAppearance(textView, R.style.Heading1);
                        break;
                    case 2:
                        TextViewCompat.setTextAppearance(textView, R.style.Heading2);
                        break;
                    case 3:
                        TextViewCompat.setTextAppearance(textView, R.style.Heading3);
                        break;
                }
                textView.setTypeface(null, Typeface.BOLD );
            }
            if (style.equals("link")) {
                int color = ContextCompat.getColor(getContext(), R.color.app_link_color);
                textView.setTextColor(color);
            }
            // "info" rows are always start-aligned whatever "align" says; other styles are
            // centered only when no align was given.
            if (style.equals("info")) {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                rightIcon.setVisibility(View.GONE);
            }
            else if (align.isEmpty()) {
                textView.setGravity(Gravity.CENTER);
            }
            // Runs for every non-empty style, with button styling only for "button"; for other
            // styles it clears the background and resets the margins left by a previous button
            // render.
            applyButtonStyle(item, style.equals("button"));
            // Taken after the link and button colors have been applied, so the fallback at the end
            // keeps them.
            oldTextColor = textView.getCurrentTextColor();
            // A box shrinks the text by 1px and adds a 10dp margin, a 5dp padding and a rounded
            // background with a 15dp corner radius to the content area.
            if (style.equals("box")) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1.0f);
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getContext().getResources().getDisplayMetrics());
                if (contentArea.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams)contentArea.getLayoutParams();
                    // The base values are captured only once, so repeated box renders add the
                    // margin to the original values instead of stacking it.
                    if (boxBaseMargins == null) {
                        boxBaseMargins = new int[] {layoutParams.leftMargin, layoutParams.rightMargin,
                                layoutParams.topMargin, layoutParams.bottomMargin};
                    }
                    // The margin is added to the values held before the first box render. The
                    // float is truncated to int: 10dp at density 2.0 adds 20px per side.
                    layoutParams.leftMargin = (int) (boxBaseMargins[0] + margin);
                    layoutParams.rightMargin = (int) (boxBaseMargins[1] + margin);
                    layoutParams.topMargin = (int) (boxBaseMargins[2] + margin);
                    layoutParams.bottomMargin = (int) (boxBaseMargins[3] + margin);
                }
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getContext().getResources().getDisplayMetrics());
                if (boxBasePadding == null) {
                    boxBasePadding = new int[] {contentArea.getPaddingLeft(), contentArea.getPaddingTop(),
                            contentArea.getPaddingRight(), contentArea.getPaddingBottom()};
                }
                contentArea.setPadding(
                    boxBasePadding[0] + padding,
                    boxBasePadding[1] + padding,
                    boxBasePadding[2] + padding,
                    boxBasePadding[3] + padding
                );
                // The background is first resolved as a named color, then parsed as hex with a '#'
                // added if missing, so "ff0000" becomes "#ff0000". An empty or unparseable value
                // throws inside the try and leaves backColor at 0.
                String newBackground = item.optString("background_color");
                int backColor = ColorResolver.getColorByName(getContext(), newBackground);
                if (backColor == 0) {
                    try {
                        if (newBackground.charAt(0) != '#') {
                            newBackground = "#" + newBackground;
                        }
                        backColor = Color.parseColor(newBackground);
                    } catch (Exception e) {
                        // Ignore.
                    }
                }
                // A value of 0 leaves the content area's current background in place.
                if (backColor != 0) {
                    PaintDrawable drawable = new PaintDrawable(backColor);
                    int cornerRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                            getContext().getResources().getDisplayMetrics());
                    drawable.setCornerRadius(cornerRadius);
                    contentArea.setBackground(drawable);
                }
            }
        }
        else {
            // With no style, the button styling, typeface and text color are reset to the
            // defaults.
            styleName = "";
            applyButtonStyle(item, false);
            textView.setTypeface(null, Typeface.NORMAL );
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_main_text_tint));
            oldTextColor = textView.getCurrentTextColor();
        }
        // Font size can override anything.
        int size = item.optInt("size", 0);
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
        String weight = item.optString("weight");
        // Typeface.BOLD + 1 only marks semibold for the switch below and is never passed to
        // setTypeface; an unknown or missing weight gives -1 and keeps the typeface chosen by the
        // style.
        int weightStyle;
        switch (weight) {
            case "bold":
                weightStyle = Typeface.BOLD;
                break;
            case "semibold":
                weightStyle = Typeface.BOLD + 1;
                break;
            case "normal":
                weightStyle = Typeface.NORMAL;
                break;
            default:
                weightStyle = -1;
                break;
        }
        switch (weightStyle) {
            case Typeface.NORMAL:
                textView.setTypeface(null, Typeface.NORMAL);
                break;
            case Typeface.BOLD:
                textView.setTypeface(null, Typeface.BOLD);
                break;
            case Typeface.BOLD + 1: // Semi-bold
                // Weight 600 needs Typeface.create(Typeface, int, boolean) from API 28; older
                // devices get plain bold instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    textView.setTypeface(Typeface.create(null, 600, false));
                }
                else {
                    textView.setTypeface(null, Typeface.BOLD);
                }
                break;
        }
        // Unlike the background color, no '#' is added here, so hex text must already include it.
        // If the value cannot be resolved, the color set earlier is kept.
        String color = item.optString("color");
        if (!color.isEmpty()) {
            int backColor = ColorResolver.getColorByName(getContext(), color);
            if (backColor == 0) {
                try {
                    backColor = Color.parseColor(color);
                } catch (Exception e) {
                    // Ignore.
                }
            }
            if (backColor != 0) textView.setTextColor(backColor);
        }
        else {
            textView.setTextColor(oldTextColor);
        }
    }

    /**
     * Records the flag and either styles the text view as a button (Heading1, bold, app_button
     * background, padding, white text) or clears its background. Both branches cast the text
     * view's layout params to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
     */
    private void applyButtonStyle(JSONObject item, boolean buttonStyle) {
        this.buttonStyle = buttonStyle;
        if (buttonStyle) {
            TextViewCompat.setTextAppearance(textView, R.style.Heading1);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.app_button));
            int padding = getResources().getDimensionPixelOffset(R.dimen.display_button_padding);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            String rightIcon = item.optString("icon-right", "");
            String leftIcon = item.optString("icon-left", "");
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams)textView.getLayoutParams();
            int marginSize = getResources().getDimensionPixelOffset(R.dimen.display_icon_size);
            // optString returns the icon object's JSON text when the key exists, so any icon key,
            // even an empty object, removes the side margins.
            if (!rightIcon.isEmpty() || !leftIcon.isEmpty()) marginSize = 0;
            params.setMargins(marginSize, 0, marginSize, 0);
            textView.setLayoutParams(params);
        }
        else {
            int marginSize = getResources().getDimensionPixelOffset(R.dimen.display_icon_margin);
            textView.setBackgroundResource(0);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams)textView.getLayoutParams();
            params.setMargins(marginSize, 0, marginSize, 0);
        }
    }

    /**
     * Does nothing until bindItem has supplied both a product and a barcode cache. "waltti"
     * products get a square image of qr_code_waltti_image_size. The QrCodeView gets this row as
     * its PinScreen, and the flag is set before the cache is asked to load.
     */
    private void setIconBarcode(ImageView imageView) {
        if (boughtProduct == null || barcodeLoader == null) return;
        if (boughtProduct.getProductGroup().equals("waltti")) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            params.height = params.width = getResources().getDimensionPixelOffset(R.dimen.qr_code_waltti_image_size);
            imageView.setLayoutParams(params);
        }
        QrCodeView qrCodeView = new QrCodeView(getContext(), imageView, this, null);
        barcodeRequested = true;
        barcodeLoader.loadBarcodeFor(qrCodeView, itemJson,  boughtProduct, itemIndex);
    }

    /**
     * currentType is updated even for null text, which leaves the current text in place; other
     * text is parsed as legacy-mode HTML into a spannable.
     */
    private void setText(String text) {
        currentType = Typeface.BOLD;
        if (text == null) return;
        textView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY),
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Hides the row and every child and sets hidden, so timer updates stop touching the view until
     * submit.
     */
    @Override
    public void clearPins() {
        hidden = true;
        this.setVisibility(GONE);
        textView.setVisibility(GONE);
        contentArea.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        leftIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Returns the result of the show/hide schedule without applying it to the view, and refreshes
     * timer text on every call.
     */
    @Override
    public boolean hasPin() {
        boolean shouldShow = computeVisibility();
        updateTimer();
        return shouldShow;
    }

    @Override
    public void setDisplayField(JSONObject displayField) {
    }

    /**
     * hidden must be cleared before hasPin so that updateTimer inside it re-renders and writes the
     * timer text. Without a prior bindItem, renderContent gets null and only logs the exception.
     */
    @Override
    public void submit() {
        hidden = false;
        hideProgress();
        renderContent(itemJson);
        hasPin();
        setVisibility(VISIBLE);
    }

    /**
     * Empties text and both icon images and collapses the icons and progress bar; the row itself
     * and the content area keep their visibility.
     */
    public void clearContent() {
        hideProgress();
        textView.setText("");
        leftIcon.setImageBitmap(null);
        rightIcon.setImageBitmap(null);
        rightIcon.setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Looks up a drawable by resource name in the app package and tints it with
     * app_icons_tint_color using SRC_IN; an unknown name resolves to id 0 and returns null.
     */
    public Drawable loadDrawable(String name) {
        int resourceId = getContext().getResources().getIdentifier(name, "drawable",
                getContext().getPackageName());
        if (resourceId > 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), resourceId);
            int iconColor = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
            }
            return drawable;
        }
        else return null;
    }

    public int getCurrentType() {
        return currentType;
    }

    public ImageView getLeftIconImageView() {
        return leftIcon;
    }

    public ImageView getRightIconImageView() {
        return rightIcon;
    }

    public boolean isBarcodeRequested() {
        return barcodeRequested;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads "timer" {format, from, to, timestamp}. A positive "to" shows the time left until it,
     * and it overrides "from" because it is evaluated last. For example, "to" 90000 ms ahead
     * passes 90000 to formatTimeWithPattern, and once passed it passes 0. Only when both are 0 is
     * the activation time shown as an absolute date; a missing or non-positive timestamp means
     * now.
     */
    public void updateTimer() {
        if (itemJson == null) return;
        JSONObject timer = itemJson.optJSONObject("timer");
        if (timer != null) {
            String format = timer.optString("format");
            long from = Clock.getInstance().parseTime(timer.optString("from"));
            long to = Clock.getInstance().parseTime(timer.optString("to"));
            long activationTimestamp = Clock.getInstance().parseTime(timer.optString("timestamp"));
            long currentTime = Clock.getInstance().currentTime();
            if (activationTimestamp <= 0) activationTimestamp = currentTime;
            String time = "";
            if (currentType == Typeface.BOLD) {
                if (format != null) {
                    Locale locale = FormatUtils.getLocale(getContext());
                    Clock.getInstance().createDateFormat().setTimeZone(TimeZone.getDefault());
                    if (from == 0 && to == 0) {
                        // Any other non-empty format is treated as a SimpleDateFormat pattern in
                        // the app locale; "{longtime}", "timediff" and empty use formatDateShort,
                        // and a failing pattern leaves the time empty.
                        if (!format.equals("{longtime}") && !format.equals("timediff") && !format.isEmpty()) {
                            DateFormat formatter = new SimpleDateFormat(format, locale);
                            try {
                                time = formatter.format(new Date(activationTimestamp));
                            } catch (Exception e) {
                                // Ignore.
                            }
                        } else {
                            time = FormatUtils.formatDateShort(activationTimestamp);
                        }
                    }
                }
                else {
                    time = FormatUtils.formatDateShort(activationTimestamp);
                }
            }
            if (from > 0) {
                long current = Clock.getInstance().currentTime();
                long timeToGo = from - current;
                if (timeToGo < 0) timeToGo = 0;
                time = FormatUtils.formatTimeWithPattern(getContext(), format, timeToGo);
            }
            if (to > 0) {
                long timeToGo = to - Clock.getInstance().currentTime();
                if (timeToGo < 0) timeToGo = 0;
                time = FormatUtils.formatTimeWithPattern(getContext(), format, timeToGo);
            }
            if (currentType == Typeface.BOLD) {
                // Re-rendering first refreshes style and icons on each tick; renderContent skips
                // the text for timer items, so the "{timer}" substitution below is the only place
                // their text gets set.
                if (!hidden) renderContent(itemJson);
                if (hidden) return;
                String value = itemJson.optString("value");
                if (value != null) {
                    value = value.replace("{timer}", time);
                }
                setText(value);
            }
        }
    }

    /**
     * Reads "show" {initial, toggle_at}. It starts from initial (Boolean.valueOf, so only "true"
     * in any case gives true; empty means true), and each toggle time already past flips the
     * result. For example, initial "true" with one past time and one future time gives false. With
     * no "show" object, or no item, the result is true.
     */
    public boolean computeVisibility() {
        JSONObject show = itemJson != null ? itemJson.optJSONObject("show") : null;
        if (show == null) return true;
        String initial = show.optString("initial");
        JSONArray toggleAt = show.optJSONArray("toggle_at");
        Boolean currentVisibility = initial != null && !initial.isEmpty() ? Boolean.valueOf(initial) : true;
        if (toggleAt != null) {
            long currentTime = Clock.getInstance().currentTime();
            for (int i = 0; i < toggleAt.length(); i++) {
                String toggleTime = toggleAt.optString(i);
                if (toggleTime != null) {
                    long time = Clock.getInstance().parseTime(toggleTime);
                    if (time < currentTime) currentVisibility = !currentVisibility;
                }
            }
        }
        return currentVisibility;
    }

    /**
     * Only text and icons are hidden; the content area stays visible so the progress bar shows in
     * its place.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
    }

    /**
     * Hides progress, shows the content area and text, styles them, sets text for non-timer items,
     * then loads and shows the icons. Any exception is logged and stops the rest of the render.
     */
    public void renderContent(JSONObject item) {
        hideProgress();
        try {
            String rightContentType = "";
            String leftContentType = "";
            String rightValue = "";
            String leftValue = "";

            JSONObject rightIconJson = item.optJSONObject("icon-right");
            JSONObject leftIconJson = item.optJSONObject("icon-left");
            if (rightIconJson != null) {
                rightContentType = rightIconJson.optString("content-type", "");
                rightValue = rightIconJson.optString("value", "");
            }
            if (leftIconJson != null) {
                leftValue = leftIconJson.optString("value", "");
                leftContentType = leftIconJson.optString("content-type", "");
            }

            contentArea.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            applyTextStyle(item);
            if (itemJson.optJSONObject("timer") == null) {
                String value = item.optString("value", "");
                setText(value);
            }

            // An icon without a content type is treated as a local drawable.
            if (rightContentType.isEmpty() && rightValue != null) rightContentType = "localfile";
            if (leftContentType.isEmpty() && leftValue != null) leftContentType = "localfile";

            // "localfile" values are drawable resource names; "x-barcode" starts an asynchronous
            // barcode load into that icon.
            if (rightContentType.equals("localfile")) {
                try {
                    rightIcon.setImageDrawable(loadDrawable(rightValue));
                }
                catch(Exception e) {
                    Log.e(tag, "Exception setting right image", e);
                }
            }
            else if (rightContentType.equals("x-barcode")) {
                setIconBarcode(rightIcon);
            }
            if (leftContentType.equals("localfile")) {
                try {
                    leftIcon.setImageDrawable(loadDrawable(leftValue));
                } catch (Exception e) {
                    Log.e(tag, "Exception setting right image", e);
                }
            } else if (leftContentType.equals("x-barcode")) {
                setIconBarcode(leftIcon);
            }
            // A missing icon is set INVISIBLE when the other side has a value, so the text stays
            // centered; otherwise it is GONE. "info" rows never keep an invisible right icon.
            if (leftIconJson != null) leftIcon.setVisibility(View.VISIBLE);
            else if(!rightValue.isEmpty())
                leftIcon.setVisibility(View.INVISIBLE); // Preserve the width.
            else leftIcon.setVisibility(View.GONE);
            if (rightIconJson != null) rightIcon.setVisibility(View.VISIBLE);
            else if(!leftValue.isEmpty() && !styleName.equals("info"))
                rightIcon.setVisibility(View.INVISIBLE); // Preserve the width.
            else rightIcon.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Stores all state before rendering so that renderContent, updateTimer and setIconBarcode see
     * this item. Icon keys are read as JSON text and parsed into maps by JsonHelper. Items whose
     * type is not "text" only have their state stored.
     */
    public void bindItem(JSONObject item, BoughtProduct boughtProduct,
                         MerchantLogoCache logoCache,
                         MerchantLogoCache.LogoLoadCallback logoLoadCallback,
                         int itemIndex, BarcodeCache barcodeLoader) {
        this.barcodeLoader = barcodeLoader;
        this.itemJson = item;
        this.boughtProduct = boughtProduct;
        this.itemIndex = itemIndex;

        hideProgress();
        try {
            String iconLeftStr;
            String iconRightStr;
            String type = item.optString("type");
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
            if (type.equals("text")) {
                if (leftType != null && leftType.equals("x-consumergetfile")) {
                    // Logo loads go through the merchant logo cache together with the image view
                    // and callback; whatever bitmap it returns is shown at once.
                    Bitmap logo = logoCache.loadLogo(leftValue, getLeftIconImageView(), 0, logoLoadCallback);
                    getLeftIconImageView().setImageBitmap(logo);
                }
                if (rightType != null && rightType.equals("x-consumergetfile")) {
                    Bitmap logo = logoCache.loadLogo(rightValue, getRightIconImageView(), 0, logoLoadCallback);
                    getRightIconImageView().setImageBitmap(logo);
                }
                renderContent(item);
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Requires the layout to contain text_name, text_area, iconRight, iconLeft and
     * display_item_progress. The inflated text color and size become the baseline that
     * applyTextStyle restores, and the right icon defaults to a tinted right_arrow.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.text_name);
        textColor = textView.getCurrentTextColor();
        textSize = textView.getTextSize();
        contentArea = findViewById(R.id.text_area);
        rightIcon = findViewById(R.id.iconRight);
        rightIcon.setImageResource(R.drawable.right_arrow);
        int iconColor = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);
        textView.setTypeface(null, Typeface.NORMAL );
        if (textColor == -1) textColor = ContextCompat.getColor(getContext(), R.color.app_main_text_tint);
        rightIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));

        leftIcon = findViewById(R.id.iconLeft);
        progressBar = findViewById(R.id.display_item_progress);
    }

    public DisplayTextLayout(Context context) {
        super(context);
    }

    public DisplayTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
