// Stand-in for the Twitter sign-in screen: it signs in at once by storing a token pair, tweets the
// message it was given under "tweet_msg" and finishes.
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class PrepareRequestTokenActivity extends Activity {
	/** 1 until a tweet went out, then 0. */
	static int TWEETRESPONSE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString("oauth_token", "token").putString("oauth_token_secret", "secret").commit();
		try {
			TwitterUtils.sendTweet(prefs, getIntent().getStringExtra("tweet_msg"));
			TWEETRESPONSE = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
