// Stand-in for the game's wrapper of the Chartboost ad service: it caches and shows no ads.
package com.briletia.SniperAttack;

import android.app.Activity;

public class ChartBooster {
	public ChartBooster(Activity activity) {}

	public void start(Activity activity) {}

	public void cache(String location) {}

	public void resume(Activity activity) {}

	public void pause(Activity activity) {}

	public void stop(Activity activity) {}
}
