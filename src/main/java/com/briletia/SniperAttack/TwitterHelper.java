/*
 * Posts a tweet through TwitterUtils using the default shared preferences. postNow removes the
 * stored token keys first, then either sends straight away or starts PrepareRequestTokenActivity
 * with the message in the "tweet_msg" extra.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TwitterHelper extends Activity{
	SharedPreferences prefs;
	Context context;
	public TwitterHelper(Context c) 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		context = c;
	}
	
	public void postNow(String msg)
	{
		try
		{
			clearCredentials();
			if (TwitterUtils.isAuthenticated(prefs)) 
			{
				sendTweet(msg);
			}
			else 
			{
				Intent i = new Intent(context, PrepareRequestTokenActivity.class);
				// NEW_TASK lets the token activity start from a context that is not an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("tweet_msg", msg);
				context.startActivity(i);
			}
		}catch(Exception e){}
		
	}
	public void clearCredentials() 
	{
	    SharedPreferences.Editor e = prefs.edit();
	    e.remove("oauth_token");
	    e.remove("oauth_token_secret");
	    e.commit();
	}
	 
	public void sendTweet(final String msg){
		// Sends on a new thread so the network call stays off the caller's thread. Failures are
		// only printed.
		Thread t = new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, msg);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		t.start();
	}
}
