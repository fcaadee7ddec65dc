// Stand-in for the AdMob library's banner size.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
