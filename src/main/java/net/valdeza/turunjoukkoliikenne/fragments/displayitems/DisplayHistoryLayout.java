/*
 * Shows a history table of price, valid-from, valid-to and duration rows, each an icon and a text,
 * with a row hidden when its value is empty. bindHistory stores the display JSON, item and
 * listener, and when the display type is "history" builds a HistoryEntry from them and passes its
 * strings to showHistory. submit rebinds from those stored fields and shows the table and layout,
 * while clearPins hides both. hasPin follows the "show" schedule in shouldShow, and
 * onFinishInflate sets and tints the four icons.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.crypto.Clock;

import net.milafen.paikkuri.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pin.PinScreen;

import app.barcode3.HistoryEntry;

import app.model.BoughtProduct;

public class DisplayHistoryLayout extends LinearLayout implements PinScreen {
	private final String logTag="DisplayHistoryLayout";
	private TableLayout historyTable;

	private ImageView validFromIcon; 
	private ImageView validToIcon;
	private ImageView validityIcon;
	private ImageView amountIcon;

	private TextView validFromText; 
	private TextView validToText;
	private TextView validityText;
	private TextView amountText;

	/**
	 * Set to 5 again by showHistory and read through getCurrentType.
	 */
	private int currentType=5;

	private JSONObject itemData=null;
	private JSONObject displayField=null;
	/**
	 * Kept with itemData by bindHistory so that submit can build the entry again later.
	 */
	private BoughtProduct listener;

	public DisplayHistoryLayout(Context context) {
		super(context);

	}


	/**
	 * getCurrentTarget returns the table, so the table and the layout are both hidden; submit
	 * reverses both.
	 */
	@Override
	public void clearPins() {
		View target=getCurrentTarget();
		if(target!=null){
			target.setVisibility(View.GONE);
		}
		this.setVisibility(View.GONE);
	}

	@Override
	public boolean hasPin() {

		return shouldShow();
	}


	@Override
	public void submit() {
		View target=getCurrentTarget();
		if(target!=null){
			target.setVisibility(View.VISIBLE);
		}
		// Rebinds from the stored fields; if neither bindHistory nor setDisplayField has run,
		// displayField is null and bindHistory only logs.
		bindHistory( displayField, itemData, listener);
		setVisibility(View.VISIBLE);

	}

	/**
	 * Without a "show" object the table is shown. A missing "initial" reads as "", which
	 * Boolean.valueOf turns into false; each "toggle_at" time before the clock's current time
	 * flips the value. Example: initial "true" with one toggle past and one ahead gives false.
	 */
	public boolean shouldShow(){
		JSONObject show=displayField!=null?displayField.optJSONObject("show"):null;
		if(show==null){
			return true;
		}
		String fallBack = show.optString("initial"); 
		JSONArray toggleArray= show.optJSONArray("toggle_at"); 

		boolean retv=true;
		if(fallBack!=null){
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


	/**
	 * All four strings must be non-null; a null is only logged. An empty duration hides both the
	 * valid-to and the duration rows. An empty valid-from or price likewise hides its own row.
	 */
	public void showHistory(String price,String validFrom,String validTo, String validTimeStr){
		currentType=5;
		historyTable.setVisibility(View.VISIBLE);
		// A null argument throws partway and is caught below, so rows handled before it keep their
		// new state.
		try{
			// Valid-to follows the duration: a valid-to text with an empty duration is hidden as
			// well.
			if(!validTimeStr.isEmpty()){
				validToText.setText(validTo);
				validityText.setText(validTimeStr);
				validToText.setVisibility(View.VISIBLE);
				validityText.setVisibility(View.VISIBLE);
				validToIcon.setVisibility(View.VISIBLE);
				validityIcon.setVisibility(View.VISIBLE);
			}
			else{
				validToText.setVisibility(View.GONE);
				validityText.setVisibility(View.GONE);
				validToIcon.setVisibility(View.GONE);
				validityIcon.setVisibility(View.GONE);
			}
			if(!validFrom.isEmpty()){
				validFromText.setText(validFrom);			
				validFromText.setVisibility(View.VISIBLE);
				validFromIcon.setVisibility(View.VISIBLE);
			}
			else{
				validFromText.setVisibility(View.GONE);
				validFromIcon.setVisibility(View.GONE);
			}
			if(!price.isEmpty()){
				
				amountText.setText(price);			
				amountText.setVisibility(View.VISIBLE);
				amountIcon.setVisibility(View.VISIBLE);
			}
			else{
				amountText.setVisibility(View.GONE);
				amountIcon.setVisibility(View.GONE);
			}
		}
		catch(Exception ex){
			Log.e(logTag,"Execption in showHistory",ex);
		}
	}

	/**
	 * Stores the arguments even when "type" is not "history", so submit can rebind later. A null
	 * displayArray or any other failure is logged, and nothing is shown.
	 */
	public void bindHistory(JSONObject displayArray,JSONObject itemData,BoughtProduct listener){

		try {
			final String type=displayArray.optString("type");
			
			this.itemData=itemData;
			this.listener=listener;

			this.displayField=displayArray;
			
			// A null entry from HistoryEntry.fromJson leaves the rows as they were.
			if(type.equals("history")){
				final HistoryEntry entry=HistoryEntry.fromJson(getContext(), itemData, listener);
				if(entry!=null){
					showHistory(entry.getPrice(),entry.getStartDate(),entry.getEndDate(),entry.getDuration());
				}
			}
		} catch (Exception e) {
			Log.e(logTag,"Exception in bindHistory",e);
		} 
	}

	/**
	 * The one view that clearPins and submit toggle besides the layout itself.
	 */
	public View getCurrentTarget(){
		return historyTable;
	}



	public int getCurrentType() {
		return currentType;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();


		// One tint colour for all four icons, applied in SRC_IN mode; getDrawable depends on
		// setImageResource having run first.
		int iconColor = ContextCompat.getColor(getContext(),
				R.color.app_icons_tint_color);



		this.historyTable=(TableLayout)findViewById(R.id.historyTable);

		this.validFromIcon=(ImageView)findViewById(R.id.validFromIcon);
		this.validToIcon=(ImageView)findViewById(R.id.validToIcon);
		this.validityIcon=(ImageView)findViewById(R.id.validityIcon);
		this.amountIcon=(ImageView)findViewById(R.id.amountIcon);

		validFromIcon.setImageResource(R.drawable.ic_history_validfrom);
		validToIcon.setImageResource(R.drawable.ic_history_validto);
		validityIcon.setImageResource(R.drawable.ic_history_validity);
		amountIcon.setImageResource(R.drawable.ic_history_amount);

		this.validFromText=(TextView)findViewById(R.id.validFromText);
		this.amountText=(TextView)findViewById(R.id.amountText);
		this.validToText=(TextView)findViewById(R.id.validToText);
		this.validityText=(TextView)findViewById(R.id.validityText);

		validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN));
		validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN));
		validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN));
		amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(
				iconColor, PorterDuff.Mode.SRC_IN));
	}

	/**
	 * Changes only the schedule; itemData and listener stay as the last bindHistory left them.
	 */
	@Override
	public void setDisplayField(JSONObject displayField){
		this.displayField=displayField;
	}


	public DisplayHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public DisplayHistoryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
}
