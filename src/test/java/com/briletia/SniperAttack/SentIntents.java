/*
 * Records every intent the app starts as a parcelled copy. It does this by registering a dynamic
 * proxy of IntentCallback with IntentMonitorRegistry, reaching both only by reflection, so these
 * tests compile without that library. Each call the monitor makes on the proxy adds a copy of its
 * Intent argument to sent.
 */
package com.briletia.SniperAttack;

import android.content.Intent;
import android.os.Parcel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The intents started while it listens, each as it left. A device parcels an intent at
 * startActivity, so a screen's edits after it don't reach the other app, while Robolectric keeps the
 * live object. It listens through androidx.test's intent monitor, on the run class path only.
 */
class SentIntents {
	final List<Intent> sent = new ArrayList<Intent>();
	private final Object callback; // the monitor holds it weakly

	SentIntents() throws Exception {
		Class<?> type = Class.forName("androidx.test.runner.intent.IntentCallback");
		callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> sent.add(parcelled((Intent) args[0])));
		Object monitor = Class.forName("androidx.test.runner.intent.IntentMonitorRegistry").getMethod("getInstance").invoke(null);
		monitor.getClass().getMethod("addIntentCallback", type).invoke(monitor, callback);
	}

	/**
	 * Writes the intent into a Parcel and reads a new one from position 0, so changes made to the
	 * original after sending never show in the copy.
	 */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}
}
