/*
 * Robolectric tests for LevelSelect as MainMenu opens it, with DisplaySurface giving the screens
 * running drawing threads. run alternates short real sleeps with 50 ms steps of the paused main
 * looper, so those threads and the work they post move forward together. openLevelSelect waits for
 * the shutter to open, seen when level1 gets a touch listener; pickLevel taps a tile and waits for
 * the next started activity. Every shown screen goes into shown, and hideAll destroys its surface
 * after each test, so no drawing thread outlives the test. The last test runs MyXMLHandler
 * directly on a small level file.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.SAXParseException;

/** Level select as MainMenu opens it: the shutter opens over the parsed levels, then a tile starts its level. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class LevelSelectTest {
	/** Screens whose drawing threads run; the surfaces are taken away after each test. */
	static final List<Activity> shown = new ArrayList<>();

	@Before
	public void menuState() {
		// The sizes MainMenu leaves for the next screens on a 480x320 display.
		MainMenu.screenWidth = 480;
		MainMenu.screenHeight = 320;
		// Each test starts with no levels completed; in this state the lockedTile test finds the
		// second tile starting nothing.
		LevelSelect.levelCompleted = 0;
	}

	@After
	public void hideSurfaces() {
		hideAll();
	}

	/** The display's part when the screens go: the surfaces are destroyed, which ends the drawing threads. */
	static void hideAll() {
		// surfaceDestroyed is called directly with null; a SnipingActivity gets its stop flag set
		// first.
		for (Activity a : shown) {
			if (a instanceof LevelSelect)
				((LevelSelect) a).surfaceDestroyed(null);
			if (a instanceof SnipingActivity) {
				((SnipingActivity) a).stop = true;
				((SnipingActivity) a).surfaceDestroyed(null);
			}
		}
		// Cleared so the next test starts with no screens listed.
		shown.clear();
	}

	/** Lets the real drawing threads and the paused main looper run side by side until done, for at most ms of looper time. */
	static void run(long ms, BooleanSupplier done) throws InterruptedException {
		// Each step sleeps 25 ms of real time and advances the looper by 50 ms, so run(5000, done)
		// takes at most 100 steps and returns early once done is true.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void tap(View v) {
		// A down and then an up at (1, 1) in the view's own coordinates, sent straight to the
		// view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Opens LevelSelect as MainMenu's Play does and waits for the shutter to open. */
	static LevelSelect openLevelSelect() throws InterruptedException {
		LevelSelect select = Robolectric.buildActivity(LevelSelect.class,
				new Intent(RuntimeEnvironment.getApplication(), LevelSelect.class)).setup().get();
		DisplaySurface.show(select.getWindow().getDecorView(), 480, 320);
		shown.add(select);
		// level1 gets its touch listener only once the shutter has opened; the wait allows up to 5
		// s of looper time.
		run(5000, () -> shadowOf(select.level1).getOnTouchListener() != null);
		assertNotNull("shutter opened", shadowOf(select.level1).getOnTouchListener());
		return select;
	}

	/** Taps a tile and returns the intent started after the countdown over the level's map. */
	static Intent pickLevel(LevelSelect select, int tile) throws InterruptedException {
		tap(select.findViewById(tile));
		// Allows up to 30 s of looper time for the countdown; peek leaves the intent in place for
		// getNextStartedActivity below.
		run(30000, () -> shadowOf(select).peekNextStartedActivity() != null);
		// A finishing screen has its surface destroyed here, so its drawing thread ends.
		if (select.isFinishing())
			select.surfaceDestroyed(null);
		// Null when the tap started nothing.
		return shadowOf(select).getNextStartedActivity();
	}

	@Test
	public void tileOneStartsLevelOneFromTheLevelFile() throws Exception {
		Intent next = pickLevel(openLevelSelect(), R.id.LinearLayout09);
		assertEquals(SnipingActivity.class.getName(), next.getComponent().getClassName());
		// Level 1 of levels.xml: 3 enemies, 8 bullets, the building map.
		assertEquals(3, LevelSelect.enemies);
		assertEquals(8, LevelSelect.bullets);
		assertEquals(2, LevelSelect.levelScreen[0]);
	}

	@Test
	public void lockedTileStartsNothingAndBackGoesToMainMenu() throws Exception {
		LevelSelect select = openLevelSelect();
		// The second tile is locked with no levels completed, so the 30 s wait ends with no
		// started activity.
		assertNull(pickLevel(select, R.id.LinearLayout10));

		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainMenu.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pauseAndResumeWithTheSurfaceKeptEndsTheOldDrawingThread() throws Exception {
		ActivityController<LevelSelect> controller = Robolectric.buildActivity(LevelSelect.class,
				new Intent(RuntimeEnvironment.getApplication(), LevelSelect.class)).setup();
		DisplaySurface.show(controller.get().getWindow().getDecorView(), 480, 320);
		shown.add(controller.get());
		// gameLoop is private, so it is read by reflection before pause and resume can replace it.
		Thread old = ReflectionHelpers.getField(controller.get(), "gameLoop");
		controller.pause().resume();
		// Waits at most 2 s for the old thread to end; the surface stays the one show created.
		old.join(2000);
		assertFalse("the first drawing thread still runs", old.isAlive());
	}

	@Test
	public void levelFileValuesAreJoinedAndTrimmedAndABrokenFileFails() throws Exception {
		// The same parse LevelSelect.startParsing makes; a comment splits the text into pieces.
		String file = "<levels><total> 1 </total><level><id>1</id><enemy>\n 1<!-- -->2 \n</enemy>"
				+ "<bullets>15</bullets><screen>3</screen><timePower>0</timePower><bulletPower>2</bulletPower></level></levels>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(file.getBytes("UTF-8")), new MyXMLHandler());
		assertEquals(1, MyXMLHandler.levelList.getTotal());
		// The enemy text arrives as "\n 1" and "2 \n" around the XML comment; the pieces are
		// joined and trimmed to "12", and total " 1 " becomes 1.
		assertEquals("12", MyXMLHandler.levelList.getEnemy().get(0));
		assertEquals("2", MyXMLHandler.levelList.getBulletPower().get(0));

		// A cut-off file ends the parse with an error, which startParsing catches before it copies anything.
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(
					new ByteArrayInputStream(file.substring(0, 60).getBytes("UTF-8")), new MyXMLHandler());
			fail("a broken level file parsed");
		} catch (SAXParseException expected) {
		}
	}
}
