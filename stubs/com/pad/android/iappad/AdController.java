// Stand-in for the ad network's SDK, which can't be had here: it loads and shows no ad.
package com.pad.android.iappad;

import android.content.Context;

public class AdController {

	public AdController(Context context, String sectionId) {
	}

	public void loadAd() {
	}

	public void destroyAd() {
	}
}
