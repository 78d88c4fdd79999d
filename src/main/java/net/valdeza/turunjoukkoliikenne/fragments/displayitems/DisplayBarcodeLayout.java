/*
 * Shows a barcode image inside a layout that follows the PinScreen show and hide calls. setBarcode
 * hands the QrCodeView helper to a BarcodeCache, which loads the code, and then makes the image
 * visible. clearPins hides both the image and the layout, and submit reveals them again. hasPin
 * answers from shouldShow, which reads a "show" schedule from the JSON given to setDisplayField.
 * The image and helper exist only after onFinishInflate.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.crypto.Clock;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pin.PinScreen;

import app.barcode3.BarcodeCache;

import milafen.QrCodeView;

import app.model.BoughtProduct;

public class DisplayBarcodeLayout extends LinearLayout implements PinScreen {
	public ImageView barcodeImage;
	public QrCodeView barcodeHelper;
	
	/**
	 * Only ever 3 here; showBarcode sets it again and getCurrentType reads it.
	 */
	private int currentType = 3;
	/**
	 * Starts true so the first submit shows the layout; clearPins sets it back, and submit acts
	 * only while it is true.
	 */
	private  boolean hidden=true;
	private JSONObject displayField = null;


	public DisplayBarcodeLayout(Context context) {
		super(context);
	}

	@Override
	public void clearPins() {
		this.hidden=true;
		barcodeImage.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	@Override
	public boolean hasPin() {
		return shouldShow();
	}

	@Override
	public void submit(){
		if(hidden){
			hidden=false;

			barcodeImage.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a "show" object the barcode is shown. Otherwise an "initial" of "true" or "false"
	 * (missing or empty keeps true) is flipped once for each "toggle_at" time already before the
	 * clock's current time. Example: initial "false" with toggles T1 < now < T2 gives one flip, so
	 * true; once T2 has passed, two flips give false.
	 */
	public boolean shouldShow(){
		JSONObject show=displayField!=null?displayField.optJSONObject("show"):null;
		if(show==null){
			return true;
		}
		String fallBack = show.optString("initial"); 
		JSONArray toggleArray= show.optJSONArray("toggle_at"); 

		boolean retv=true;
		if(fallBack!=null && !fallBack.isEmpty()){
			retv=Boolean.valueOf(fallBack);
		}
		if(toggleArray!=null){
			long currentTime=Clock.getInstance().currentTime();
			for(int i=0;i<toggleArray.length();i++){

				String toggleTime=toggleArray.optString(i);
				long toggleTimeMillis=Clock.getInstance().parseTime(toggleTime);
				if(toggleTimeMillis<currentTime){
					retv=!retv;
				}
			}
		}
		return retv;
	}
	public void showBarcode() {
		currentType =3;
		barcodeImage.setVisibility(View.VISIBLE);
	}
	
	public int getCurrentType() {
		return currentType;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		barcodeImage = (ImageView) findViewById(R.id.displayBarcodeImage);
		barcodeHelper=new QrCodeView(getContext(), barcodeImage, this, null);

	}

	/**
	 * The cache does the loading; showBarcode then only reveals the image and resets the type,
	 * leaving the layout's own visibility to submit.
	 */
	public void setBarcode(BarcodeCache barcodeCache, JSONObject itemData, BoughtProduct listener, int showBarcodeTextMode) {
		barcodeCache.loadBarcodeFor(barcodeHelper, itemData, listener, showBarcodeTextMode);
		showBarcode();
	}
	@Override
	public void setDisplayField(JSONObject displayField){
		this.displayField=displayField;
	}
	
	public DisplayBarcodeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public DisplayBarcodeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
}
