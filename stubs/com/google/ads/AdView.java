/*
 * Stand-in for the ad service's banner view, not the real ad library: the ad service is not
 * rebuilt here. It takes the banner's place in the layouts, shows nothing and calls no network.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
