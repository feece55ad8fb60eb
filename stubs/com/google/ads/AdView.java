/*
 * Stand-in for the ad service's banner view, not the real ad library: the ad service is not
 * rebuilt here. It takes the banner's place in the layouts (the width it is given, 50dp tall),
 * shows nothing and calls no network.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				Math.round(50 * getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
	}
}
