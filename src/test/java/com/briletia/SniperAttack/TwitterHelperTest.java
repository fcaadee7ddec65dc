/*
 * Checks the Twitter share path. postNow must start PrepareRequestTokenActivity carrying the
 * message under "tweet_msg", even with a token pair already stored. Running that activity must
 * then put the message into TwitterUtils.tweets.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TwitterHelper.postNow signs in afresh through PrepareRequestTokenActivity, which tweets the message. */
@RunWith(RobolectricTestRunner.class)
public class TwitterHelperTest {
	@Test
	public void postNowSignsInAfreshAndTheMessageIsTweeted() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// With a pair already stored, isAuthenticated is true, so the test shows postNow still
		// goes through the sign-in screen.
		prefs.edit().putString("oauth_token", "old").putString("oauth_token_secret", "old").commit();
		// tweets is static and outlives each test, so it is emptied before the single expected
		// entry is counted.
		TwitterUtils.tweets.clear();
		new TwitterHelper(app).postNow("I finished level 3!");
		Intent signIn = shadowOf(app).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals("I finished level 3!", signIn.getStringExtra("tweet_msg"));
		// The stub activity stores a new token pair and sends the message in onCreate, so setup()
		// alone completes the tweet.
		Robolectric.buildActivity(PrepareRequestTokenActivity.class, signIn).setup();
		assertEquals(java.util.Arrays.asList("I finished level 3!"), TwitterUtils.tweets);
	}
}
