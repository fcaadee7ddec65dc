// Stand-in for the AdColony video-ad library: the ad handed to a listener.
package com.jirbo.adcolony;

public class AdColonyAd {
}
