// Stand-in for the AdMob library's banner size.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	// In dp.
	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
