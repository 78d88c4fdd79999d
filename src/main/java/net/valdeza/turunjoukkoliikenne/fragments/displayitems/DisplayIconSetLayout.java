/*
 * Builds one child row per entry of a JSON "values" array, each row an icon and a text inflated
 * from display_iconset_single. bindValues rebuilds all rows whenever it gets a different data
 * object, and bindIcon fills an entry's icon from a named drawable or from a MerchantLogoCache.
 * The PinScreen methods do nothing here: hasPin returns false, clearPins, submit and
 * setDisplayField are empty, and getCurrentType returns 1.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pin.PinScreen;

import app.barcode3.MerchantLogoCache;

public class DisplayIconSetLayout extends LinearLayout implements PinScreen {
	/**
	 * Starts as a fresh object, so the first bindValues call can never match it and builds rows.
	 */
	private JSONObject currentData = new JSONObject();

	public DisplayIconSetLayout(Context context) {
		super(context);
	}
	
	public DisplayIconSetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public DisplayIconSetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void clearPins() {
		
	}

	@Override
	public boolean hasPin() {

		return false;
	}

	public int getCurrentType() {
		return 1;
	}

	/**
	 * Same lookup as the shop row's: an unknown name gives null, and a found drawable gets the app
	 * icon tint in SRC_IN mode.
	 */
	public Drawable loadDrawable(String name) {
		int id = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		if (id > 0) {

			Drawable drawable = ContextCompat.getDrawable(getContext(), id);
			int appIconColor = ContextCompat.getColor(getContext(), R.color.app_icons_tint_color);
			if (drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(appIconColor, PorterDuff.Mode.SRC_IN));
			}
			return drawable;
		}
		return null;
	}

	@Override
	public void setDisplayField(JSONObject displayField) {

	}

	@Override
	public void submit() {

	}
	/**
	 * optString returns "" for a missing "content-type", which matches neither branch, so the view
	 * keeps its inflated image; only "localfile" and "x-consumergetfile" set an icon. The cache's
	 * bitmap is set as returned, and a null one clears the view.
	 */
	private void bindIcon(ImageView imgView, JSONObject data, MerchantLogoCache cache,MerchantLogoCache.MerchantLogoCallback callback){
		final String imgType = data.optString("content-type");
		final String imgName = data.optString("value");
		
		if (imgType == null || imgType.equals("localfile")) {
			try{
				final Drawable icon=loadDrawable(imgName);
				imgView.setImageDrawable(icon);
			}
			catch(Exception ex){
				Log.e("DisplayTextLayout", "Exception setting right image",ex);
			}
		}
		else
		if (imgType.equals("x-consumergetfile")) {				
			final Bitmap logo=cache.loadLogo(imgName, imgView,0,callback);
			imgView.setImageBitmap(logo);
		}

	}
	
	public void bindValues(JSONObject data,MerchantLogoCache cache,MerchantLogoCache.MerchantLogoCallback callback){
		// The check is by reference, so only the very same object skips the rebind. A new data
		// object replaces the rows of the one before.
		if(currentData==data){
			return;
		}	
		currentData=data;
		// Old rows are removed first so a rebind does not stack rows; data without a "values"
		// array ends with no rows.
		removeAllViews();
		
		final JSONArray arr=data.optJSONArray("values");
		if(arr!=null){			
			for(int i=0;i<arr.length();i++){
				final JSONObject current=arr.optJSONObject(i);
				final LayoutInflater li=LayoutInflater.from(getContext());
				// Inflated with attachToRoot false so the row gets this layout's params, then
				// added explicitly.
				final View content=li.inflate(R.layout.display_iconset_single, this, false);
				final ImageView iconView=(ImageView)content.findViewById(R.id.display_iconset_single_icon);
				final TextView textView=(TextView)content.findViewById(R.id.display_iconset_single_text);
				this.addView(content);

				// An entry without an "icon-left" object keeps the row's inflated icon.
				final JSONObject icon1=current.optJSONObject("icon-left");
				if(icon1!=null){
					bindIcon(iconView, icon1, cache, callback);
				}
				textView.setText(current.optString("value"));				
				requestLayout();						
			}
		}
	}
}
