// Stand-in for the Appnext interstitial ad, which is not rebuilt here: it loads and shows no ad
// and reaches no network.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public void showAd() {
	}
}
