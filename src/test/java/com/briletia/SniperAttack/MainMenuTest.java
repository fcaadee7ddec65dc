/*
 * Drives MainMenu through Robolectric. Each test opens the menu, shows its drawing surface at
 * 480x320 through the DisplaySurface shadow, and taps fixed points on that surface. It then checks
 * which screen, service, dialog or share the tap produced. reset() restores the static sound flag,
 * the recorded Facebook posts and tweets, and the tweet response code before every test, because
 * these statics outlive a single test. stopDrawing() then ends the menu's surface. Facebook posts
 * arrive on another thread, so those tests poll with real sleeps instead of only idling the
 * looper.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.android.Facebook;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's buttons, touched where the menu draws them on its surface, and the Help screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class MainMenuTest {
	/**
	 * Robolectric's application context, used to build intents and to reach default preferences
	 * before any activity exists.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by showMenu; it stays null in tests that never open the menu, which is why
	 * stopDrawing checks it.
	 */
	MainMenu menu;

	@Before
	public void reset() {
		// Sound on means the opened menu starts MusicService, which
		// soundIconStopsAndRestartsTheMusic checks before its first tap.
		MainMenu.soundStatus = true;
		Facebook.posts.clear();
		TwitterUtils.tweets.clear();
		// Set to 1 so that the twitter test's check for 0 can pass only if the tweet flow itself
		// wrote it.
		PrepareRequestTokenActivity.TWEETRESPONSE = 1;
	}

	@After
	public void stopDrawing() {
		// Ends the menu's surface through its own holder, so its drawing stops before the next
		// test builds another menu.
		if (menu != null)
			menu.surfaceDestroyed(menu.holder);
	}

	/** Opens the menu with the intent Splash starts it with, and lets the display create its surface. */
	void showMenu() throws InterruptedException {
		// setup() runs create, start and resume, then focus and the shown surface follow. The 300
		// ms real sleep gives work outside the main looper time to run, and idle() then runs
		// whatever it posted.
		menu = Robolectric.buildActivity(MainMenu.class, new Intent(app, MainMenu.class)).setup().get();
		menu.onWindowFocusChanged(true);
		DisplaySurface.show(menu.getWindow().getDecorView(), 480, 320);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down and an up at one point straight to the surface view, in its 480x320
	 * coordinates; for example (240, 160) is the centre, where the play button is tapped.
	 */
	void tap(float x, float y) {
		View surface = menu.findViewById(R.id.surfaceViewMain);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Takes the next started activity's class name, or null if none; each call consumes one
	 * intent, so a second call sees the one after it.
	 */
	String nextScreen(android.app.Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void playClosesTheShutterThenOpensLevelSelect() throws Exception {
		showMenu();
		tap(240, 160);
		// The paused looper runs only work that is due. Nothing has started at 1900 ms, and the
		// further 100 ms (2000 in all) brings the LevelSelect start, so the shutter takes between
		// 1.9 and 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(nextScreen(menu));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LevelSelect.class.getName(), nextScreen(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void helpOpensTheHelpScreenWhoseArrowAndBackKeyReturnToTheMenu() throws Exception {
		showMenu();
		tap(240, 220);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toHelp = shadowOf(menu).getNextStartedActivity();
		assertEquals(Help.class.getName(), toHelp.getComponent().getClassName());

		// Help is built from the exact intent the menu sent, so it sees the same action and
		// extras.
		ActivityController<Help> controller = Robolectric.buildActivity(Help.class, toHelp).setup();
		Help help = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Touched through the window where the arrow shows, so an arrow off screen or under the banner misses.
		View arrow = help.findViewById(R.id.imageView1);
		int[] at = new int[2];
		arrow.getLocationOnScreen(at);
		// Centre of the arrow from its screen position and size; the y < 320 check keeps the touch
		// inside the 320-high display.
		float x = at[0] + arrow.getWidth() / 2f, y = at[1] + arrow.getHeight() / 2f;
		assertTrue(y < 320);
		help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainMenu.class.getName(), nextScreen(help));
		assertTrue(help.isFinishing());
		// Pausing after the arrow chose the menu must not stop the music; the next test shows that
		// any other exit does.
		controller.pause();
		assertNull(shadowOf(help).getNextStoppedService());

		// A fresh Help tests the back key on its own, apart from the arrow path.
		help = Robolectric.buildActivity(Help.class, toHelp).setup().get();
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainMenu.class.getName(), nextScreen(help));
		assertTrue(help.isFinishing());
	}

	@Test
	public void leavingHelpForAnythingButTheMenuStopsTheMusic() {
		ActivityController<Help> help = Robolectric.buildActivity(Help.class, new Intent(app, Help.class)).setup();
		help.pause();
		// Help started without the menu intent queued stops MusicService when paused.
		assertEquals(MusicService.class.getName(), shadowOf(help.get()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void soundIconStopsAndRestartsTheMusic() throws Exception {
		showMenu();
		assertEquals(MusicService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());
		// (450, 265) is the sound icon; each tap flips MainMenu.soundStatus and stops or restarts
		// the service.
		tap(450, 265);
		assertFalse(MainMenu.soundStatus);
		assertEquals(MusicService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		tap(450, 265);
		assertTrue(MainMenu.soundStatus);
		assertEquals(MusicService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void facebookSignsInAndPostsTheMenuMessageOncePerTap() throws Exception {
		showMenu();
		// (30, 165) is the Facebook icon; the post is made off the main thread, so waitForPosts
		// polls for it.
		tap(30, 165);
		waitForPosts(1);
		// Focus back re-arms the icon; the first tap's sign-in listener must not post again.
		menu.onWindowFocusChanged(true);
		tap(30, 165);
		waitForPosts(2);
		// The extra 200 ms gives a stray third post time to appear before the count is checked.
		Thread.sleep(200);
		assertEquals(2, Facebook.posts.size());
		assertTrue(Facebook.posts.get(1).startsWith("Hey Everyone, Check out Sniper Attack"));
	}

	/** The post runs on its own thread. */
	void waitForPosts(int count) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about 5 s, and returns quietly on timeout, leaving the
		// caller's assertion to fail.
		for (int i = 0; i < 100 && Facebook.posts.size() < count; i++)
			Thread.sleep(50);
	}

	@Test
	public void twitterSignsInAfreshAndTweetsTheMenuMessage() throws Exception {
		// Stale tokens are stored first; the tap must still go through
		// PrepareRequestTokenActivity, which is what signing in afresh means here.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("oauth_token", "old").putString("oauth_token_secret", "old").commit();
		showMenu();
		tap(30, 215);
		Intent twitter = shadowOf(menu).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), twitter.getComponent().getClassName());
		String msg = twitter.getStringExtra("tweet_msg");
		assertTrue(msg.startsWith("Checkout Sniper Attack"));
		// Building the token activity from the menu's intent runs the tweet flow; the recorded
		// tweets must be exactly this one message.
		Robolectric.buildActivity(PrepareRequestTokenActivity.class, twitter).setup();
		assertEquals(Arrays.asList(msg), TwitterUtils.tweets);
		assertEquals(0, PrepareRequestTokenActivity.TWEETRESPONSE);
	}

	@Test
	public void emailOpensTheSendChooserWithSubjectAndBody() throws Exception {
		showMenu();
		// The listener is created before the tap, so the chooser is recorded as it was sent rather
		// than as the live object Robolectric queues.
		SentIntents mail = new SentIntents();
		tap(30, 265);
		Intent chooser = mail.sent.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Sniper Attack - Thought You Would Like It!", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Hey Everyone, Check out Sniper Attack"));
	}

	@Test
	public void withoutNetworkSharingAndMoreAppsShowTheConnectionError() throws Exception {
		showMenu();
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Facebook, Twitter, e-mail and the more-apps button at (425, 125). Each one must show the
		// error, and dismissing before the next tap keeps getLatestAlertDialog on the new dialog.
		float[][] buttons = { { 30, 165 }, { 30, 215 }, { 30, 265 }, { 425, 125 } };
		for (float[] button : buttons) {
			tap(button[0], button[1]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Connection Error!!", shadowOf(dialog).getTitle());
			dialog.dismiss();
		}
		// No button started an activity or posted while offline.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(Facebook.posts.isEmpty());
	}
}
