// Stand-in for the AdColony video-ad library: configuring needs no account.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static void configure(Activity activity, String version, String appId, String... zones) {}
}
