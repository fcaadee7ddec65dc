// Stand-in for the Flurry analytics library: the static calls the game makes; each event is written
// to the log, nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * Only logs here, while the Flurry library sends session and event data to Flurry's servers.
	 */
	public static void onStartSession(Context context, String apiKey) { Log.i(TAG, "session started " + apiKey); }

	public static void onEndSession(Context context) { Log.i(TAG, "session ended"); }

	public static void onEvent(String event) { Log.i(TAG, "event " + event); }

	public static void logEvent(String event, boolean timed) { Log.i(TAG, "event " + event + " timed=" + timed); }

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		Log.i(TAG, "event " + event + " " + params + " timed=" + timed);
	}

	public static void setContinueSessionMillis(long millis) {}

	public static void setLogEvents(boolean log) {}

	public static void setReportLocation(boolean report) {}

	public static void setCaptureUncaughtExceptions(boolean capture) {}
}
