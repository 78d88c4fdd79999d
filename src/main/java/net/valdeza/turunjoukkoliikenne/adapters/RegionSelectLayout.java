/*
 * Renders one row of a region list: bindRegion looks up the row's display name and switches
 * between a selected and an unselected look. The child views are found in onFinishInflate, so
 * bindRegion can only run on an inflated layout. The name comes from AssetsPropertyReader, keyed
 * by the "filename" property and by the language MilaFen reports at bind time, so a language
 * change shows only on the next bind.
 */
package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Properties;

import net.milafen.paikkuri.R;

import app.barcode3.AssetsPropertyReader;

import app.MilaFen;

public class RegionSelectLayout extends LinearLayout {

	private ImageView selectedLogoView;
	private ImageView logoView;
	private TextView regionNameView;
	/**
	 * Kept from whichever constructor ran; bindRegion passes its application context to the name
	 * lookup.
	 */
	private final Context context;

	public RegionSelectLayout(Context context) {
		super(context);
		this.context = context;
	}

	public RegionSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RegionSelectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void bindRegion(Properties properties, boolean isSelected){
		final String fileName = properties.getProperty("filename");
		final String lang = MilaFen.getInstance().getCurrentLanguage();
		final String name = AssetsPropertyReader.getInstance().getCountryName(context.getApplicationContext(), fileName, lang);
		
		// In either state exactly one of the two logo views is visible, and the bold or normal
		// typeface marks the selection as well.
		if(isSelected){
			selectedLogoView.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.GONE);
			regionNameView.setTypeface(null, Typeface.BOLD);
		}
		else{
			selectedLogoView.setVisibility(View.GONE);
			logoView.setVisibility(View.VISIBLE);			
			regionNameView.setTypeface(null, Typeface.NORMAL);			
		}

		regionNameView.setText(name);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		regionNameView=(TextView)findViewById(R.id.region_name);
		selectedLogoView=(ImageView)findViewById(R.id.selected_logo);
		logoView=(ImageView)findViewById(R.id.logo);
	}

}
