// Stand-in for the StartApp ad SDK (an ad service, not rebuilt): it shows and loads no ads.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void showAd() {
	}

	public void loadAd() {
	}
}
