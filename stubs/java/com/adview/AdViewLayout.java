// Stand-in for the AdView aggregator banner: a plain banner-sized box that shows.
package com.adview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdViewLayout extends TextView {
	public AdViewLayout(Activity activity, String key) {
		super(activity);
		setText("Ad banner");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
		setGravity(Gravity.CENTER);
		setHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}
}
