/*
 * Adds a banner ad to a given container when GlobParams.adSet allows it. It uses the Amazon ad
 * unit ID if the publish market is Amazon and the Android one otherwise.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdSet {
	
	public static void adSet(Activity act, View view) {
		if(GlobParams.adSet(act)) {
			AdView adView;
			if(GlobParams.publish_market(act).equals(GlobParams.MARKET_AMAZON)) {
				adView = new AdView(act, AdSize.BANNER, GlobParams.AD_UNIT_ID_AMAZON);	
			} else {
				adView = new AdView(act, AdSize.BANNER, GlobParams.AD_UNIT_ID_ANDROID);	
			}
		    
		    // view must be a LinearLayout, or this cast throws ClassCastException.
		    LinearLayout layout = (LinearLayout)view;
		    layout.addView(adView);
		    AdRequest request = new AdRequest();
		    request.setTesting(false);
		    adView.loadAd(request);
		}
	}
}
