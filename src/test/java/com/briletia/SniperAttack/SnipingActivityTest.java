/*
 * Plays a SnipingActivity level built from the intent LevelSelect sends when a tile is tapped,
 * using LevelSelectTest's helpers to pick a level, tap views and wait. A shadow accelerometer is
 * registered before each test and fed tilt events. To aim, the test writes the map's pixel offsets
 * directly. The game's own threads move the map and count the time, so the helpers mix real sleeps
 * with looper time. Each started game is added to LevelSelectTest.shown, so hideAll removes its
 * surface after the test.
 */
package com.briletia.SniperAttack;

import static com.briletia.SniperAttack.LevelSelectTest.run;
import static com.briletia.SniperAttack.LevelSelectTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** A level played from its LevelSelect tile: tilt, lock, shots, pause menu and both ends of the round. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class SnipingActivityTest {
	/**
	 * Added to the sensor manager before each test, so the game finds an accelerometer to listen
	 * to.
	 */
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	ActivityController<SnipingActivity> controller;
	SnipingActivity game;
	SnipingMap map;

	@Before
	public void menuState() {
		MainMenu.screenWidth = 480;
		MainMenu.screenHeight = 320;
		// No level done; clearingLevelTenOpensGameComplete raises this to 9 so that level 10 is
		// playable.
		LevelSelect.levelCompleted = 0;
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void hideSurfaces() {
		LevelSelectTest.hideAll();
	}

	/** Taps the level's tile and starts the level from the intent LevelSelect sends; its surface is not shown yet. */
	void start(int tile) throws InterruptedException {
		Intent intent = LevelSelectTest.pickLevel(LevelSelectTest.openLevelSelect(), tile);
		controller = Robolectric.buildActivity(SnipingActivity.class, intent).setup();
		game = controller.get();
		LevelSelectTest.shown.add(game);
	}

	/** Starts the level with its surface shown, once its buttons and timer are up. */
	void play(int tile) throws InterruptedException {
		start(tile);
		DisplaySurface.show(game.getWindow().getDecorView(), 480, 320);
		run(1600, () -> false);
		// The map is read only after the surface is shown and the wait is over, since the map is
		// not there before that.
		map = ReflectionHelpers.getField(game, "map");
	}

	/**
	 * One accelerometer event with the given x and y and a z of 0, sent to every listener.
	 */
	void tilt(float x, float y) {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, 0}).setTimestamp(1).build());
	}

	/** With the view locked, moves the map so that design point (x, y) lies under the crosshair at the screen centre. */
	void aim(int x, int y, BooleanSupplier under) throws InterruptedException {
		for (int i = 0; i < 50 && !under.getAsBoolean(); i++) {
			// The offsets satisfy mapPixelX + x = 229 and mapPixelY + y = 148; for example, a
			// target at (300, 100) gives -71 and 48. They are rewritten every 70 ms, at most 50
			// times, about 3.5 s.
			map.mapPixelX = 240 - 11 - x;
			map.mapPixelY = 160 - 12 - y;
			Thread.sleep(70);
		}
		assertTrue("target under the crosshair", under.getAsBoolean());
	}

	/** Fires as a player does and waits for the gun to reload. */
	void shoot() throws InterruptedException {
		tap(game.findViewById(R.id.linearLayout7));
		// The looper time and the real sleep together let the gun reload before the next shot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		Thread.sleep(100);
	}

	String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	Intent result() throws InterruptedException {
		// Waits up to 8 s for an activity to start, peeking without consuming, then takes that
		// intent.
		run(8000, () -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Shoots every enemy of the level and returns the screen the end sequence opens. */
	Intent clear(int tile, int[] xs, int[] ys) throws InterruptedException {
		play(tile);
		// linearLayout11 locks the view, so the tilt does not move the map while aiming.
		tap(game.findViewById(R.id.linearLayout11));
		int enemies = LevelSelect.enemies;
		for (int i = 0; i < enemies; i++) {
			final int e = i;
			// position[e] indexes the design point arrays; enemy e counts as under the crosshair
			// when its red and green flags add up to 1.
			aim(xs[LevelSelect.position[e]], ys[LevelSelect.position[e]], () -> game.activeRedEnemy[e] + game.activeGreenEnemy[e] == 1);
			shoot();
		}
		assertEquals(0, LevelSelect.enemies);
		assertEquals("0", text(R.id.textView3));
		Intent next = result();
		// 1000 a kill, 10000 for a kill with every shot, 1000 a second left.
		assertEquals(100f, next.getFloatExtra("Accuracy", -1), 0);
		assertEquals(enemies * 1000 + 10000 + (60 - next.getIntExtra("Time", -1)) * 1000, next.getIntExtra("Score", -1));
		return next;
	}

	@Test
	public void clearingALevelOpensLevelComplete() throws Exception {
		Intent next = clear(R.id.LinearLayout09, LevelSelect.screen2X, LevelSelect.screen2Y);
		assertEquals(LevelComplete.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void clearingLevelTenOpensGameComplete() throws Exception {
		LevelSelect.levelCompleted = 9;
		Intent next = clear(R.id.linearLayout10, LevelSelect.screen4X, LevelSelect.screen4Y);
		assertEquals(GameComplete.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shotsScoreWhatIsUnderTheCrosshairAndNoBulletsEndTheGame() throws Exception {
		play(R.id.LinearLayout09);
		// Tilting holds the view at a corner of the map, where nothing is under the crosshair.
		tilt(9, -9);
		// A tilt of (9, -9) drives the map to the corner offsets (120, 40).
		run(4000, () -> map.mapPixelX == 120 && map.mapPixelY == 40);
		assertEquals(120, map.mapPixelX, 0);
		assertEquals(40, map.mapPixelY, 0);
		shoot();
		// One miss: bullets go from 8 to 7, 3 enemies remain and the score still shows 000.
		assertEquals("7 3 000", LevelSelect.bullets + " " + LevelSelect.enemies + " " + text(R.id.textView2));

		tap(game.findViewById(R.id.linearLayout11));
		int time = LevelSelect.timePosition[0];
		aim(LevelSelect.screen2X[time], LevelSelect.screen2Y[time], () -> game.activeTimePower[0] == 1);
		// The shot follows a tick of the timer thread, so no tick falls between the readings.
		String shown = text(R.id.textView1);
		// Waits until the timer text changes, so the reading and the shot follow a tick at once.
		run(3000, () -> !text(R.id.textView1).equals(shown));
		Thread.sleep(50);
		int before = game.timeCounter;
		float heldX = map.mapPixelX;
		tap(game.findViewById(R.id.linearLayout7));
		// Hitting the time power-up adds 11 seconds to the counter.
		assertEquals(before + 11, game.timeCounter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		Thread.sleep(100);
		// That shot cost a bullet (6 left) and scored 1000.
		assertEquals("6 1000", LevelSelect.bullets + " " + text(R.id.textView2));
		// The lock holds the view against the tilt.
		assertEquals(heldX, map.mapPixelX, 0);

		int bullet = LevelSelect.bulletPosition[0];
		aim(LevelSelect.screen2X[bullet], LevelSelect.screen2Y[bullet], () -> game.activeBulletPower[0] == 1);
		shoot();
		// Bullets go from 6 to 9 although the shot used one; the score shows 2000 and textView4
		// shows 9.
		assertEquals("9 2000 9", LevelSelect.bullets + " " + text(R.id.textView2) + " " + text(R.id.textView4));

		// Unlocked, the tilt takes the view back to the corner; the misses spend the rest.
		tap(game.findViewById(R.id.linearLayout11));
		run(4000, () -> map.mapPixelX == 120 && map.mapPixelY == 40);
		// Misses at the corner until no bullets are left; power-up hits are not kills, so the
		// accuracy stays at 0.
		while (LevelSelect.bullets > 0)
			shoot();
		Intent next = result();
		assertEquals(GameOver.class.getName(), next.getComponent().getClassName());
		assertEquals(2000, next.getIntExtra("Score", -1));
		assertEquals(0f, next.getFloatExtra("Accuracy", -1), 0);
		assertTrue(next.hasExtra("Time"));
	}

	@Test
	public void pauseStopsTheTimerAndItsMenuHelpsResumesAndQuits() throws Exception {
		play(R.id.LinearLayout09);
		View pauseMenu = game.findViewById(R.id.linearLayout40);
		// Waits until the timer shows 00:58 and then pauses; the pause stores the remaining
		// seconds under Timer.
		run(8000, () -> text(R.id.textView1).equals("00:58"));
		tap(game.findViewById(R.id.linearLayout20));
		int saved = PreferenceManager.getDefaultSharedPreferences(game).getInt("Timer", -1);
		assertEquals(View.VISIBLE, pauseMenu.getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.linearLayout7).getVisibility());
		run(3000, () -> false);
		String shown = text(R.id.textView1);
		// 3 s and then a further 2.4 s with the paused timer text unchanged.
		run(2400, () -> false);
		assertEquals(shown, text(R.id.textView1));

		tap(game.findViewById(R.id.imageView8));
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// linearLayout12 inside the help dialog closes it.
		tap(help.findViewById(R.id.linearLayout12));
		assertFalse(help.isShowing());

		tap(game.findViewById(R.id.imageView9));
		// The resume (imageView9) takes effect within 1300 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(View.GONE, pauseMenu.getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.linearLayout7).getVisibility());
		// The countdown goes on from the saved seconds.
		assertEquals(saved, game.timeCounter);
		// For example, 58 saved seconds must next show "00:57".
		String next = String.format("00:%02d", saved - 1);
		run(8000, () -> text(R.id.textView1).equals(next));
		assertEquals(next, text(R.id.textView1));

		// Paused and resumed at once, while the timer thread still sleeps: one countdown goes on,
		// at most 3 seconds in 3.5 s.
		tap(game.findViewById(R.id.linearLayout20));
		int again = PreferenceManager.getDefaultSharedPreferences(game).getInt("Timer", -1);
		tap(game.findViewById(R.id.imageView9));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Thread.sleep(3500);
		// Two countdowns running together would take about 7 seconds in 3.5 s.
		assertTrue("seconds gone: " + (again - game.timeCounter), again - game.timeCounter <= 3);

		tap(game.findViewById(R.id.linearLayout20));
		// imageView10 quits to the main menu.
		tap(game.findViewById(R.id.imageView10));
		assertEquals(MainMenu.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// Leaving releases the accelerometer.
		controller.pause();
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// The paused game has no sensor listener left.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void lockAndPauseTouchedBeforeTheMapAndPauseAreReadyAndLeavingStillPauses() throws Exception {
		start(R.id.LinearLayout09);
		// The buttons take touches after 500 ms, before the surface (so the map) is there and
		// before pause is ready.
		run(600, () -> false);
		// Lock, then pause, are tapped before the surface is shown.
		tap(game.findViewById(R.id.linearLayout11));
		tap(game.findViewById(R.id.linearLayout20));
		DisplaySurface.show(game.getWindow().getDecorView(), 480, 320);
		run(1000, () -> false);
		// Leaving for another app pauses the round.
		controller.pause();
		assertEquals(View.VISIBLE, game.findViewById(R.id.linearLayout40).getVisibility());
		// The stop flag is set by the pause that leaving forced.
		assertTrue(game.stop);
	}

	@Test
	public void backGoesToLevelSelect() throws Exception {
		play(R.id.LinearLayout09);
		// onKeyDown is called directly with the back key, not dispatched through the window.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LevelSelect.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
