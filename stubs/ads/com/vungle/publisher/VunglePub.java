// Stand-in for the Vungle video ad SDK (an ad service, not rebuilt): no ad is ever playable.
package com.vungle.publisher;

public class VunglePub {

	public boolean isAdPlayable() {
		return false;
	}

	public void playAd() {
	}
}
