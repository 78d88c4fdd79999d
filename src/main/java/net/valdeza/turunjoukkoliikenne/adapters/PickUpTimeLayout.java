/*
 * Wraps a LinearLayout whose only work happens after XML inflation: onFinishInflate looks up the
 * child TextView with id pickUpTime and keeps it in a field, while the three constructors pass
 * their arguments straight to LinearLayout.
 */
package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.milafen.paikkuri.R;

public class PickUpTimeLayout extends LinearLayout { 
	private TextView pickUpTimeView;
	
	public PickUpTimeLayout(Context context) {
		super(context);

	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pickUpTimeView = (TextView) findViewById(R.id.pickUpTime);

	}
	
	public PickUpTimeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public PickUpTimeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}


}
