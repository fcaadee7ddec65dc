// Stand-in for the AdColony video-ad library: a video is always ready, and show() plays none but
// tells the listener that it started and that the attempt finished, so the reward path runs.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
	private AdColonyAdListener listener;

	public AdColonyVideoAd() {}

	public AdColonyVideoAd(String zone) {}

	public AdColonyVideoAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Always true here, whereas in AdColony a video must first load.
	 */
	public boolean isReady() {
		return true;
	}

	public void show() {
		if (listener != null) {
			listener.onAdColonyAdStarted(this);
			listener.onAdColonyAdAttemptFinished(this);
		}
	}
}
