/*
 * Drives the Splash activity under Robolectric against a local MakerServer, and checks three
 * things: the prices and promo texts come from the server, pausing the splash keeps any menu from
 * opening, and progress recorded by LevelComplete comes back on a fresh splash launch. Before each
 * test, pointAtServer starts a new server, stores its address under the "server" preference and
 * resets the statics that Splash and LevelSelect keep. Those statics outlive every activity, so
 * without the reset their values would carry from one test into the next. stopServer shuts the
 * server down after each test.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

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

/** The splash's prices from the maker's server, and the progress it restores after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	final Context app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	MakerServer server;

	@Before
	public void pointAtServer() throws Exception {
		server = new MakerServer();
		// commit writes synchronously, so the address is stored before launch() builds the Splash
		// that reads it.
		prefs.edit().putString("server", server.url()).commit();
		Splash.price.clear();
		Splash.promo_text.clear();
		LevelSelect.levelCompleted = 0;
		Splash.start = true;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, and the launch intent
	 * makes it start as if opened from the launcher.
	 */
	ActivityController<Splash> launch() {
		return Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	@Test
	public void fetchesPricesAndPromoTextsFromTheServer() throws Exception {
		launch();
		// The loop polls for the fetched data: up to 200 rounds of a 50 ms sleep followed by
		// draining the main looper, about 10 s in all, ending early once the third price reads
		// $2.99.
		for (int i = 0; i < 200 && !"$2.99".equals(Splash.price.get(2)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the first three entries are compared, so the lists may hold more.
		assertEquals(Arrays.asList("$0.99", "$1.99", "$2.99"), Splash.price.subList(0, 3));
		assertEquals(Arrays.asList("10 bullets", "25 bullets", "All powers"), Splash.promo_text.subList(0, 3));
	}

	@Test
	public void leavingTheSplashBeforeItsSixSecondsOpensNoMenu() {
		ActivityController<Splash> splash = launch();
		// The splash is paused before its 6 s are up. Idling 6 s of simulated time then runs every
		// delayed task, and none of them may start an activity.
		splash.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void unlockedLevelsStayUnlockedAfterARestart() {
		// The player has just played level 3 with two levels complete, so finishing it should
		// raise levelCompleted to 3.
		LevelSelect.level = 3;
		LevelSelect.levelCompleted = 2;
		// LevelComplete as SnipingActivity starts it when the level's last enemy is down.
		Intent done = new Intent(app, LevelComplete.class).putExtra("Accuracy", 75f).putExtra("Score", 300).putExtra("Time", 20);
		// Only create() runs, so the assertion below shows LevelComplete records the level in
		// onCreate.
		Robolectric.buildActivity(LevelComplete.class, done).create();
		assertEquals(3, LevelSelect.levelCompleted);
		// A new process starts with the statics at their first values.
		LevelSelect.levelCompleted = 0;
		Splash.start = true;
		// Because the static was reset to 0, launch() can only bring it back to 3 from what
		// LevelComplete stored.
		launch();
		assertEquals(3, LevelSelect.levelCompleted);
	}
}
