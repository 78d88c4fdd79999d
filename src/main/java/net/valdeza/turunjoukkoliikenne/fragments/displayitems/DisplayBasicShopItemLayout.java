/*
 * Renders one shop row: a left icon, a styled name and a formatted price, bound by bindItem from a
 * JSON display value and a product item. onFinishInflate records the name view's inflated colour,
 * size and padding, and applyTextStyle and applyButtonLayout fall back to these on each bind, so a
 * row once bound as a heading or button can return to the plain look. Icons come either from
 * drawables looked up by name or from a MerchantLogoCache. clearPins hides the row, submit shows
 * it, and hasPin follows the time schedule in shouldShow.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.HashMap;

import app.crypto.JsonHelper;
import app.crypto.Clock;

import net.milafen.paikkuri.R;

import org.json.JSONObject;

import pin.PinScreen;

import app.barcode3.FormatUtils;
import app.barcode3.MerchantLogoCache;

import app.MilaFen;

public class DisplayBasicShopItemLayout extends LinearLayout implements PinScreen {

	private TextView nameText;
	private LinearLayout textArea;
	private ImageView leftIcon;
	private ProgressBar progress;
	private TextView priceText;

	/**
	 * Overwritten in onFinishInflate with the name view's own values; the style code restores the
	 * view to these.
	 */
	private int textColor = Color.WHITE;
	private float textSize = 0;
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	/**
	 * Set to 1 by setText and read through getCurrentType.
	 */
	private int currentType = 1;
	
	private JSONObject displayField;

	public DisplayBasicShopItemLayout(Context context) {
		super(context);
	}

	/**
	 * Maps a theme colour name to its resource colour; any other name, such as "red" or "#ff0000",
	 * gives 0, which applyTextStyle reads as no match before trying Color.parseColor.
	 */
	private int getColorByName(String colorName) {
		switch (colorName) {
		case "main":
			return ContextCompat.getColor(getContext(), R.color.app_main_text_tint);

		case "secondary":
			return ContextCompat.getColor(getContext(), R.color.secondary);

		case "success":
			return ContextCompat.getColor(getContext(), R.color.success);

		case "critical":
			return ContextCompat.getColor(getContext(), R.color.critical);
			
		case "warning":
			return ContextCompat.getColor(getContext(), R.color.warning);

		case "highlight":
			return ContextCompat.getColor(getContext(), R.color.highlight);

		}
		return 0;
	}

	/**
	 * Only "heading1" to "heading3" give levels 1 to 3; null or any other style gives 0, meaning
	 * no heading.
	 */
	private int headingLevel(String style) {
		if (style == null)
			return 0;
		if (style.equals("heading1"))
			return 1;
		if (style.equals("heading2"))
			return 2;
		if (style.equals("heading3"))
			return 3;
		return 0;
	}
	
	
	/**
	 * Applies the "style" and "color" entries of the value map to the name view. Size is reset
	 * first to the inflated size, since heading and button appearances change it. The colour left
	 * by the style (appearance, link or button colour) is captured in currentColor so a missing
	 * "color" keeps it; with no style at all, currentColor stays the inflated colour and is
	 * restored.
	 */
	private void applyTextStyle(HashMap valueHash) {
		int currentColor = textColor;

		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

		String formatType = (String) (valueHash.get("style"));
		if (formatType != null) {

			// RESET
			nameText.setTypeface(null, Typeface.NORMAL);

			int headingLevel = headingLevel(formatType);
			if (headingLevel > 0) {

				switch (headingLevel) {
				case 1:
					TextViewCompat.setTextAppearance(nameText, R.style.Heading1);
					break;
				case 2:
					TextViewCompat.setTextAppearance(nameText, R.style.Heading2);
					break;
				case 3:
					TextViewCompat.setTextAppearance(nameText, R.style.Heading3);
					break;
				}
				nameText.setTypeface(null, Typeface.BOLD);
			}
			if (formatType.equals("link")) {
				int colorAppColor = ContextCompat.getColor(getContext(),
						R.color.app_link_color);
				nameText.setTextColor(colorAppColor);

			}
			// Called for every style, so a heading or link also clears any button background and
			// padding left from an earlier bind.
			boolean isButton=formatType.equals("button");
			applyButtonLayout(valueHash,isButton);
			
			currentColor=nameText.getCurrentTextColor();							
		} 
		else{
			applyButtonLayout(valueHash,false);
			nameText.setTypeface(null, Typeface.NORMAL);
			
		}
		
		String formatColor = (String) (valueHash.get("color"));
		if (formatColor != null) {

			//first try color definitions
			int color = getColorByName(formatColor);
			
			// 0 means not found here: an unknown name, an unparseable string and a parsed fully
			// transparent "#00000000" all leave the view's current colour unchanged.
			if (color == 0) {
				//try system color label				
				try {
					color = Color.parseColor(formatColor);
				} catch (Exception ex2) {				
					//ok, leave color undefined.
				}
			}
			
			//set color if it is defined.			
			if(color!=0){
				nameText.setTextColor(color);
			}
		} else {
			nameText.setTextColor(currentColor);
		}
	}

	/**
	 * Button rows get Heading1, bold, the button drawable and text colour, and inner padding;
	 * their side margins are zero when "icon-left" or "icon-right" is present and the icon size
	 * otherwise. Other rows drop the background and return to the inflated padding with
	 * icon-margin sides.
	 */
	private void applyButtonLayout(HashMap valueHash, boolean isButton){
		
		if(isButton){
			TextViewCompat.setTextAppearance(nameText, R.style.Heading1);
			nameText.setTypeface(null, Typeface.BOLD);
			
			
			
			int padding= getResources().getDimensionPixelOffset(R.dimen.display_button_padding);
			nameText.setPadding(padding, padding, padding, padding);
			nameText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.app_button));
			nameText.setTextColor(ContextCompat.getColor(getContext(),R.color.button_text_color));
			
			
			final String iconRightStyle = (String) valueHash.get("icon-right");
			final String iconLeftStyle = (String) valueHash.get("icon-left");

			final LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) nameText.getLayoutParams();
			final int defaultPadding= getResources().getDimensionPixelOffset(R.dimen.display_icon_size);
			
			if(iconLeftStyle!=null || iconRightStyle!=null){
				padding=0;
			}
			else{
				padding=defaultPadding;
			}
			textViewLayoutParams.setMargins(padding, 0, padding, 0);
			nameText.setLayoutParams(textViewLayoutParams);
		}
		else{
			final int defaultMargin= getResources().getDimensionPixelOffset(R.dimen.display_icon_margin);
			final LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) nameText.getLayoutParams();
			
			nameText.setBackgroundResource(0);
			nameText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				
			textViewLayoutParams.setMargins(defaultMargin, 0, defaultMargin, 0);
		}		
	}
	/**
	 * currentType is set before the null check, so even a null text marks the row as text. The
	 * text is parsed as HTML, so tags such as <b> render as styled spans.
	 */
	private void setText(String valueText) {
		currentType = 1;

		if (valueText == null)
			return;
		
		nameText.setText(HtmlCompat.fromHtml(valueText,
				HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Hides the whole row; submit restores it and also forces the name view visible.
	 */
	@Override
	public void clearPins() {
		setVisibility(View.GONE);
	}

	@Override
	public boolean hasPin() {
		return shouldShow();
	}

	@Override
	public void submit() {
		setVisibility(View.VISIBLE);
		nameText.setVisibility(View.VISIBLE);
	}


	/**
	 * Looks the drawable up by resource name at runtime; getIdentifier returns 0 for an unknown
	 * name, so null comes back. A found drawable is tinted with the app icon colour in SRC_IN
	 * mode, which keeps its shape and replaces its colours.
	 */
	public Drawable loadDrawable(String name) {
		int id = getContext().getResources().getIdentifier(name, "drawable",
				getContext().getPackageName());
		if (id > 0) {

			Drawable drawable = ContextCompat.getDrawable(getContext(), id);
			int appIconColor = ContextCompat.getColor(getContext(),
					R.color.app_icons_tint_color);
			if (drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(appIconColor,
						PorterDuff.Mode.SRC_IN));
			}
			return drawable;
		}
		return null;
	}

	public int getCurrentType() {
		return currentType;
	}

	public ImageView getLeftIconImageView() {
		return leftIcon;
	}
	
	/**
	 * Same schedule as the other display layouts, but "toggle_at" is read as a string and turned
	 * into a list by JsonHelper. optString does not return null, so a missing "initial" gives "",
	 * which Boolean.valueOf reads as false; each toggle time before now then flips the value once.
	 */
	public boolean shouldShow(){
		JSONObject show=displayField!=null?displayField.optJSONObject("show"):null;
		if(show==null){
			return true;
		}
		String fallBack = show.optString("initial"); 
		String toggleTimeString= show.optString("toggle_at"); 

		boolean retv=true;
		if(fallBack!=null){
			retv=Boolean.valueOf(fallBack);
		}
		ArrayList<String> toggleArray=JsonHelper.jsonToList(toggleTimeString);

		long currentTime=Clock.getInstance().currentTime();
		
		for(String toggleTime:toggleArray){
			long toggleTimeMillis=Clock.getInstance().parseTime(toggleTime);
			if(toggleTimeMillis<currentTime){
				retv=!retv;
			}
		}
		return retv;
	}

	/**
	 * The left icon comes from the "icon-left" object if present, else from the item's merchant
	 * logo, else the cart drawable. Any exception, including a price string Double.parseDouble
	 * rejects, is logged and ends the bind early, so style, text and price can stay as an earlier
	 * bind left them.
	 */
	public void bindItem(JSONObject values,JSONObject item,MerchantLogoCache cache,MerchantLogoCache.MerchantLogoCallback callback) {
		try {
			String rowText = values.optString("value","");
            
			String leftImageName = "";
		
			
			String leftImageContentType = "";

			String leftJsonString = values.optString("icon-left");
			
			HashMap valueMap=JsonHelper.jsonToMap(values.toString());
			
			if (leftJsonString != null && !leftJsonString.isEmpty()) {

				HashMap leftImageMap = JsonHelper.jsonToMap(leftJsonString);
				leftImageName = (String) leftImageMap.get("value");
				leftImageContentType = (String) leftImageMap.get("content-type");


			} 
			else{
				// With no icon-left entry, a merchant id asks the cache for that merchant's logo;
				// the cart drawable stays unless the cache returns a usable bitmap.
				String merchantId=JsonHelper.getMerchantId(item);
				if(merchantId!=null && !merchantId.isEmpty()){
					leftImageName="product:"+merchantId;
					leftIcon.setImageDrawable(loadDrawable("cart"));
					leftImageContentType = "x-consumergetfile";

				}
			}
			
			if(leftImageContentType!=null){
				if (leftImageContentType.equals("x-consumergetfile")) {
					
					Bitmap icon=cache.loadLogo(leftImageName,getLeftIconImageView(),0,callback);
					// A bitmap one pixel wide or less is not used, so whatever the view already
					// shows stays.
					if(icon!=null && icon.getWidth()>1){
						getLeftIconImageView().setImageBitmap(icon);
					}
				} else {
					// Any other content type, such as "localfile", gets the cart first and is set
					// to "localfile" so the named drawable further down can replace it.
					leftIcon.setImageDrawable(loadDrawable("cart"));
					leftImageContentType = "localfile";
				}
			}
			else {
				// A map without "content-type" is handled the same way.
				leftIcon.setImageDrawable(loadDrawable("cart"));
				leftImageContentType = "localfile";
			}
			
			if(rowText.isEmpty()){
				rowText=JsonHelper.getName(item);
			}
			
			double price=Double.parseDouble(MilaFen.getInstance().getConsumerSession().resolveDisplayValue(item));
			String priceWithCurrency=FormatUtils.formatPriceWithCurrency(FormatUtils.formatPrice(price), JsonHelper.getCurrency(item));
			applyTextStyle(valueMap);
			priceText.setText(priceWithCurrency);
			textArea.setVisibility(View.VISIBLE);

			setText(rowText);

			// Example: icon-left {"value":"ic_bus","content-type":"localfile"} shows the cart
			// first, then the drawable named ic_bus here; if no such drawable exists, loadDrawable
			// gives null and the view is cleared.
			if ((leftImageContentType.equals("localfile") || leftImageContentType.isEmpty()) && leftImageName != null
					&& !leftImageName.isEmpty()) {
				try {
					leftIcon.setImageDrawable(loadDrawable(leftImageName));
				} catch (Exception ex) {
					Log.e("DisplayTextLayout", "Exception setting left image",
							ex);
				}
			}

			if (leftJsonString != null) {
				leftIcon.setVisibility(View.VISIBLE);
			}

		} 
		catch (Exception ex) {
			Log.e("DisplayTextLayout", Log.getStackTraceString(ex));

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameText = (TextView) findViewById(R.id.text_name);
		// These snapshots are read before any bind changes the view; applyTextStyle and
		// applyButtonLayout restore them later.
		textColor = nameText.getCurrentTextColor();
		textSize = nameText.getTextSize();
		paddingLeft = nameText.getPaddingLeft();
		paddingTop = nameText.getPaddingTop();
		paddingRight = nameText.getPaddingRight();
		paddingBottom = nameText.getPaddingBottom();
		textArea = (LinearLayout) findViewById(R.id.text_area);

		leftIcon = (ImageView) findViewById(R.id.iconLeft);
		progress = (ProgressBar) findViewById(R.id.display_item_progress);
		priceText = (TextView) findViewById(R.id.priceText);

	}

	@Override
	public void setDisplayField(JSONObject displayField){
		this.displayField=displayField;
	}

	public DisplayBasicShopItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayBasicShopItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
