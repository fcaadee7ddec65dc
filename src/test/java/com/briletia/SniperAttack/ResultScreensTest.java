/*
 * Opens LevelComplete, GameOver and GameComplete with the Accuracy, Score and Time extras that
 * SnipingActivity sends and shows each surface at 480x320. The tests then check the text views,
 * the stored progress, where each button leads and what the share icons send. reset() sets the
 * statics the screens read: sound off, the screen size, and level 3 current with 2 completed. It
 * also clears recorded posts and default preferences, and starts a new SentIntents listener. Taps
 * go through the decor view, so the layout decides which view is hit. Share posts arrive on other
 * threads and are polled.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The result screens as SnipingActivity opens them: LevelComplete, GameOver and GameComplete with
 * the Score, Accuracy and Time extras, their buttons and share icons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class ResultScreensTest {
	/**
	 * The exact text each screen shares for score 1234; the two screens use different texts.
	 */
	static final String GAME_OVER_MSG = "I just scored 1234 points in Sniper Attack by Example Games, on my Android Device. Beat That! Get it now from the Android Market! http://download.example/sniper";
	static final String GAME_COMPLETE_MSG = "I just scored 1234 points in Sniper Attack by Acme Games, on my Android Device. Beat That! Get it now from the Android Market! http://sniperattack.example";

	Context context = RuntimeEnvironment.getApplication();
	SentIntents mail;

	@Before
	public void reset() throws Exception {
		// What Splash and MainMenu set before a level is played: sound off, a 480x320 screen.
		MainMenu.soundStatus = false;
		MainMenu.screenWidth = 480;
		MainMenu.screenHeight = 320;
		LevelSelect.level = 3;
		LevelSelect.levelCompleted = 2;
		Facebook.posts.clear();
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		// Created before any tap, so every intent the test sends is recorded.
		mail = new SentIntents();
	}

	/** Opens a result screen with the extras SnipingActivity puts and shows its surface. */
	<T extends Activity> T open(Class<T> screen, int time) {
		Intent intent = new Intent(context, screen);
		// 87.9 must show as "87%", so the screen drops the fraction instead of rounding it.
		intent.putExtra("Accuracy", 87.9f);
		intent.putExtra("Score", 1234);
		intent.putExtra("Time", time);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		activity.onWindowFocusChanged(true);
		DisplaySurface.show(activity.getWindow().getDecorView(), 480, 320);
		// Advances the main looper 1900 ms so delayed work posted while the screen opened has run
		// before the test taps.
		idle(1900);
		return activity;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Touches the window at x, y, as a finger would: the layout decides which view gets it. */
	static void tap(Activity activity, float x, float y) {
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Taps the centre of a view found by its window position; for example, a 60x40 view at (100,
	 * 200) is tapped at (130, 220). A view covered by another misses.
	 */
	static void tap(Activity activity, int id) {
		View button = activity.findViewById(id);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		tap(activity, at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void assertResults(Activity activity, String time) {
		assertEquals("1234", text(activity, R.id.textView1));
		// Score 1234 as is, accuracy 87.9 as "87%", and Time as mm:ss, so 7 gives "00:07" and 42
		// gives "00:42".
		assertEquals("87%", text(activity, R.id.textView3));
		assertEquals(time, text(activity, R.id.textView2));
	}

	static Class<?> next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Consumes one queued intent per call, or returns null when the queue is empty.
		return intent == null ? null : classOf(intent);
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that is missing becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aPauseAndResumeLeavesOneDrawingLoop() throws Exception {
		// For each screen, the test takes the thread in its gameLoop field, pauses and resumes,
		// and expects that first thread to end within 1 s. Only the loop started by the resume is
		// then left.
		for (Class<? extends Activity> screen : Arrays.asList(LevelComplete.class, GameOver.class, GameComplete.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(context, screen)).setup();
			Thread first = ReflectionHelpers.getField(controller.get(), "gameLoop");
			controller.pause().resume();
			first.join(1000);
			assertFalse(screen.getSimpleName(), first.isAlive());
		}
	}

	// ---- LevelComplete

	@Test
	public void levelCompleteShowsResultsUnlocksNextLevelAndGoesToLevelSelect() {
		LevelComplete screen = open(LevelComplete.class, 7);
		assertResults(screen, "00:07");
		// Completing level 3 with 2 done raises levelCompleted to 3 and stores it under
		// levelAccom.
		assertEquals(3, LevelSelect.levelCompleted);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("levelAccom", 0));
		tap(screen, R.id.imageView1);
		idle(2000);
		assertEquals(LevelSelect.class, next(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void levelCompleteReplayKeepsProgressAndMenuGoesToMainMenuOnly() {
		// Replaying level 2 with 2 already done leaves the progress at 2.
		LevelSelect.level = 2;
		LevelComplete screen = open(LevelComplete.class, 42);
		assertResults(screen, "00:42");
		assertEquals(2, LevelSelect.levelCompleted);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("levelAccom", 0));
		// Menu is tapped and then the other button; only MainMenu is started and the queue is then
		// empty, so the second tap led nowhere.
		tap(screen, R.id.imageView2);
		tap(screen, R.id.imageView1);
		idle(2000);
		assertEquals(MainMenu.class, next(screen));
		assertNull(next(screen));
	}

	// ---- GameOver

	@Test
	public void gameOverShowsResultsAndPlayAgainGoesToLevelSelect() {
		GameOver screen = open(GameOver.class, 7);
		assertResults(screen, "00:07");
		// Losing leaves the progress at 2.
		assertEquals(2, LevelSelect.levelCompleted);
		tap(screen, R.id.ImageView1);
		idle(1000);
		assertEquals(LevelSelect.class, next(screen));
	}

	@Test
	public void gameOverMenuGoesToMainMenuOnly() {
		GameOver screen = open(GameOver.class, 7);
		tap(screen, R.id.ImageView2);
		tap(screen, R.id.ImageView1);
		idle(1000);
		assertEquals(MainMenu.class, next(screen));
		assertNull(next(screen));
	}

	/** Taps the Facebook, Twitter and e-mail icons at x[0..2], y; focus returns to the screen after each flow. */
	void assertShares(Activity screen, float[] x, float y, String msg) throws Exception {
		tap(screen, x[0], y);
		// Polls at most 40 times at 50 ms for the first post with this exact message.
		for (int i = 0; i < 40 && !Facebook.posts.contains(msg); i++)
			Thread.sleep(50);
		assertTrue(Facebook.posts.toString(), Facebook.posts.contains(msg));
		// A second share posts once more: the first sign-in's listener is gone.
		screen.onWindowFocusChanged(true);
		tap(screen, x[0], y);
		for (int i = 0; i < 40 && Facebook.posts.size() < 2; i++)
			Thread.sleep(50);
		// The extra wait lets a duplicate post from the first sign-in show up before the count is
		// checked.
		Thread.sleep(200);
		assertEquals(2, Facebook.posts.size());
		// Focus is given back before each further icon, as after a finished flow, so the next icon
		// takes its tap.
		screen.onWindowFocusChanged(true);
		tap(screen, x[1], y);
		Intent twitter = shadowOf(screen).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class, classOf(twitter));
		assertEquals(msg, twitter.getStringExtra("tweet_msg"));
		screen.onWindowFocusChanged(true);
		// Cleared so that get(0) is the chooser sent by this tap.
		mail.sent.clear();
		tap(screen, x[2], y);
		Intent chooser = mail.sent.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Sniper Attack - Thought You Would Like It!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body says what the post says, up to the link.
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Compares the post text up to " http", so the body must match the post up to the link.
		assertTrue(body, body.startsWith(msg.substring(0, msg.indexOf(" http"))));
	}

	@Test
	public void gameOverShareIconsReachFacebookTwitterAndEmail() throws Exception {
		GameOver screen = open(GameOver.class, 7);
		// GameOver's icons lie in a row at y 120, at x 30, 70 and 110.
		assertShares(screen, new float[] {30, 70, 110}, 120, GAME_OVER_MSG);
	}

	@Test
	public void gameOverShareWithoutNetworkShowsConnectionError() {
		GameOver screen = open(GameOver.class, 7);
		// Taking away the active network makes the share check find no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(screen, 30, 120);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Error!!", shadowOf(dialog).getTitle().toString());
		assertTrue(Facebook.posts.isEmpty());
	}

	// ---- GameComplete

	@Test
	public void gameCompleteShowsResultsAndMenuGoesToMainMenu() {
		// Last level: completing level 10 with 9 done stores 10.
		LevelSelect.level = 10;
		LevelSelect.levelCompleted = 9;
		GameComplete screen = open(GameComplete.class, 7);
		assertResults(screen, "00:07");
		assertEquals(10, LevelSelect.levelCompleted);
		assertEquals(10, PreferenceManager.getDefaultSharedPreferences(context).getInt("levelAccom", 0));
		tap(screen, R.id.imageView2);
		idle(1000);
		assertEquals(MainMenu.class, next(screen));
	}

	@Test
	public void gameCompleteShareIconsReachFacebookTwitterAndEmail() throws Exception {
		LevelSelect.level = 10;
		GameComplete screen = open(GameComplete.class, 7);
		// GameComplete's icons lie lower, at y 280, at x 140, 190 and 240.
		assertShares(screen, new float[] {140, 190, 240}, 280, GAME_COMPLETE_MSG);
	}
}
