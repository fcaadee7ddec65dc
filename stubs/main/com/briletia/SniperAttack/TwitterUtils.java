// Stand-in for the Twitter service: signed in means a token pair is stored in the preferences;
// a tweet is sent nowhere, only kept in tweets and logged.
package com.briletia.SniperAttack;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TwitterUtils {
	public static final List<String> tweets = new ArrayList<String>();

	public static boolean isAuthenticated(SharedPreferences prefs) {
		return prefs.getString("oauth_token", null) != null && prefs.getString("oauth_token_secret", null) != null;
	}

	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		if (!isAuthenticated(prefs)) {
			throw new IllegalStateException("not signed in to Twitter");
		}
		tweets.add(msg);
		Log.i("Twitter", "tweeted: " + msg);
	}
}
