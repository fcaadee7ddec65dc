/*
 * Robolectric tests for GetFreePowers against a local MakerServer stored in the "server"
 * preference. Each test first starts the app's launcher activity and idles until it goes on to
 * MainMenu. It then opens GetFreePowers by intent and checks the powers granted for sharing,
 * videos and store offers, kept under BOUGHT_* keys in the default SharedPreferences. Other tests
 * cover the daily offer limit and its reset, a server that never answers, and music staying off.
 * One test changes the default time zone, so stopServer puts back the zone saved at construction.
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
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

/** Get free powers: GetFreePowers started by intent after the app has started, with the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class GetFreePowersTest {
	MakerServer server;
	Context context;
	SharedPreferences prefs;
	/**
	 * Saved when the test object is built, before any test changes the default zone.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void startApp() throws Exception {
		server = new MakerServer();
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("server", server.url()).commit();
		// Static fields are set to fixed starting values before the app starts, since they are not
		// tied to one activity.
		PrepareRequestTokenActivity.TWEETRESPONSE = 1;
		Splash.chkOfferClick = 0;
		// The launcher activity is read from the package manager rather than named, so the test
		// starts whatever the app declares as its entry.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// 6 s of looper time lets the launcher screen reach its MainMenu start.
		idle(6000);
		assertEquals(MainMenu.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@After
	public void stopServer() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/**
	 * Each call builds a new screen and takes it through create, start and resume.
	 */
	private ActivityController<GetFreePowers> open() {
		return Robolectric.buildActivity(GetFreePowers.class, new Intent(context, GetFreePowers.class)).setup();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The offers list, once the screen's own threads have fetched it and the daily check is done. */
	private ListAdapter offersOf(GetFreePowers screen, BooleanSupplier checked) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// At most 100 rounds of a 100 ms sleep plus a looper idle, about 10 s, until the adapter
		// is set and checked reports true.
		for (int i = 0; i < 100 && (list.getAdapter() == null || !checked.getAsBoolean()); i++) {
			Thread.sleep(100);
			idle(0);
		}
		return list.getAdapter();
	}

	@Test
	public void postEmailAndTweetGrantThePowersOnceWhenTheScreenCloses() throws Exception {
		// The tweet screen is set up with a tweet_msg extra before GetFreePowers opens; the
		// tweetPost flag checked later depends on this step.
		Intent tweet = new Intent(context, PrepareRequestTokenActivity.class).putExtra("tweet_msg", "Sniper Attack");
		Robolectric.buildActivity(PrepareRequestTokenActivity.class, tweet).setup();
		ActivityController<GetFreePowers> controller = open();
		GetFreePowers screen = controller.get();
		DisplaySurface.show(screen.getWindow().getDecorView(), 480, 320);
		View shareAndGet = screen.findViewById(R.id.imageView1);
		// After 2.6 s of looper time the latest dialog is the one the screen showed by itself;
		// clicking its imageView2 and then post should set fbPost.
		idle(2600);
		ShadowDialog.getLatestDialog().findViewById(R.id.imageView2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.post).performClick();
		idle(100);
		// Focus returns to the screen after the post, as when the user comes back to it.
		screen.onWindowFocusChanged(true);
		assertTrue(prefs.getBoolean("fbPost", false));
		// The share dialog's share button starts a chooser; 3 s later tweetPost must be set, yet
		// no bullets are granted while the screen is open.
		shareAndGet.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		idle(3000);
		assertTrue(prefs.getBoolean("tweetPost", false));
		assertEquals(0, prefs.getInt("BOUGHT_BULLET", 0));

		// the back arrow closes the shutter (drawn by the screen's own loop), then MainMenu comes
		screen.findViewById(R.id.imageView2).performClick();
		Intent next = null;
		// Polls up to 50 times with a 100 ms sleep each, because the shutter is drawn by the
		// screen's real thread before MainMenu starts.
		for (int i = 0; i < 50 && (next = shadowOf(screen).getNextStartedActivity()) == null; i++) {
			Thread.sleep(100);
			idle(100);
		}
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Destroying this screen and then opening and destroying another must leave the totals at
		// 2 bullets, 1 time and 1 locate, with powerNotGiven false; this is how the test checks
		// that the grant happened only once.
		controller.pause().stop().destroy();
		open().pause().stop().destroy();
		assertEquals(2, prefs.getInt("BOUGHT_BULLET", 0));
		assertEquals(1, prefs.getInt("BOUGHT_TIME", 0));
		assertEquals(1, prefs.getInt("BOUGHT_LOCATE", 0));
		assertFalse(prefs.getBoolean("powerNotGiven", true));
	}

	@Test
	public void aVideoGrantsOnePowerAndBackReturnsToMenu() {
		GetFreePowers screen = open().get();
		// imageView3 opens the video dialog; v_locate grants one locate power right away and shows
		// a Congratulations alert.
		screen.findViewById(R.id.imageView3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.v_locate).performClick();
		assertEquals(1, prefs.getInt("BOUGHT_LOCATE", 0));
		AlertDialog congratulations = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(congratulations.isShowing());
		assertEquals("Congratulations!", shadowOf(congratulations).getTitle().toString().trim());

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backBeforeTheWinDialogAndTheSharePromptAreDueShowsNeither() {
		// Like, post and email are already marked, and the screen is left with Back at once; after
		// 3 s of looper time no dialog may be showing.
		prefs.edit().putBoolean("fbLike", true).putBoolean("fbPost", true).putBoolean("emailPost", true).commit();
		GetFreePowers screen = open().get();
		screen.onWindowFocusChanged(true);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newOffersGrantTheirPowerUpToTheDailyLimit() throws Exception {
		// in the afternoon: the clock of a zone where it is now 3 pm
		TimeZone.setDefault(new SimpleTimeZone(((15 - (int) (System.currentTimeMillis() / 3600000 % 24) + 36) % 24 - 12) * 3600000, "pm"));
		ActivityController<GetFreePowers> controller = open();
		GetFreePowers screen = controller.get();
		idle(2000);
		// Waits until the screen has written CkeckTime4Loffer, so the daily check has run before
		// any offer is clicked.
		ListAdapter offers = offersOf(screen, () -> prefs.contains("CkeckTime4Loffer"));
		assertEquals(4, offers.getCount());
		View row = offers.getView(1, null, null);
		assertEquals("Sky Pilot", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// lmain is the clickable part of a row; the first click grants 5 bullets, counts one
		// click, writes "2" to offernames.txt and opens that app's store page.
		row.findViewById(R.id.lmain).performClick();
		idle(600);
		assertEquals(5, prefs.getInt("BOUGHT_BULLET", 0));
		assertEquals(1, prefs.getInt("chkOfferClick", 0));
		assertEquals("2", new String(Files.readAllBytes(new File(screen.getFilesDir(), "offernames.txt").toPath())).trim());
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.skypilot", store.getDataString());
		// back from the store page, the share button is still the screen's own, not a row's badge
		controller.pause().stop().restart().start().resume();
		assertEquals(R.id.background, ((View) screen.shareAndGet.getParent()).getId());

		// Rows 0 and 2 bring the count to 3; the click on row 3 then gets the Daily Limit alert
		// and no night power.
		offers.getView(0, null, null).findViewById(R.id.lmain).performClick();
		offers.getView(2, null, null).findViewById(R.id.lmain).performClick();
		idle(600);
		offers.getView(3, null, null).findViewById(R.id.lmain).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Daily Limit"));
		assertEquals(0, prefs.getInt("BOUGHT_NIGHT", 0));
		assertEquals(3, prefs.getInt("chkOfferClick", 0));

		// the next screen on the same day lists the viewed offers last and keeps the limit
		GetFreePowers again = open().get();
		idle(2000);
		offers = offersOf(again, () -> true);
		row = offers.getView(0, null, null);
		assertEquals("Night Watch", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.findViewById(R.id.lmain).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Daily Limit"));
		offers.getView(3, null, null).findViewById(R.id.lmain).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.deepdiver", shadowOf(again).getNextStartedActivity().getDataString());
		assertEquals(0, prefs.getInt("BOUGHT_NIGHT", 0));
		assertEquals(1, prefs.getInt("BOUGHT_ZOOM", 0));
	}

	@Test
	public void theLimitStartsOverOnTheServersNextDayForEveryVisit() throws Exception {
		// A stamp 24 hours old, in the same format the screen stores, with the day's three clicks
		// already used.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		prefs.edit().putInt("chkOfferClick", 3).putString("CkeckTime4Loffer", yesterday).commit();
		ActivityController<GetFreePowers> first = open();
		idle(2000);
		// The first visit waits until the stamp changes, so the day check has run; the next visit
		// must also see the reset, where one click grants 2 time powers and counts as click 1.
		offersOf(first.get(), () -> !yesterday.equals(prefs.getString("CkeckTime4Loffer", yesterday)));
		first.pause().stop().destroy();
		GetFreePowers screen = open().get();
		idle(2000);
		offersOf(screen, () -> true).getView(0, null, null).findViewById(R.id.lmain).performClick();
		assertEquals(2, prefs.getInt("BOUGHT_TIME", 0));
		assertEquals(1, prefs.getInt("chkOfferClick", 0));
	}

	@Test
	public void aServerThatDoesNotAnswerLeavesTheScreenFree() throws Exception {
		// Port 0 picks a free port; the socket accepts connections (backlog 10) but never replies.
		ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		// stamped now, so the daily check, falling back to the device clock, has nothing to reset
		prefs.edit().putString("server", "http://127.0.0.1:" + silent.getLocalPort())
				.putString("CkeckTime4Loffer", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).commit();
		open();
		long start = System.currentTimeMillis();
		idle(2000);
		// Two seconds of looper time must take under 5 s of real time, so nothing on the main
		// thread waits on the silent server.
		assertTrue(System.currentTimeMillis() - start < 5000);
		silent.close();
	}

	@Test
	public void withSoundOffOnTheMenuTheMusicStaysOff() {
		// With sound off the screen starts no service, so the next started service is null.
		MainMenu.soundStatus = false;
		assertNull(shadowOf(open().get()).getNextStartedService());
	}
}
