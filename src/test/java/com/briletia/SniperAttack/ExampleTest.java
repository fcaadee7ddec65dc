/*
 * Robolectric tests that reach Example through MainMenu, with a local MakerServer whose URL is
 * stored in the "server" preference before each test. openFromMenu gives the menu a sized surface,
 * taps the More Apps point and builds Example from the intent the menu started. waitForList lets
 * the fetch thread's result reach the main looper. One test checks the rows, an icon, the store
 * link and the close button. The other stops the server first, then checks the no-internet text
 * and Back.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** More apps: MainMenu's More Apps button opens Example, which lists the maker's apps from its server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class ExampleTest {
	MakerServer server;

	@Before
	public void pointAtServer() throws Exception {
		server = new MakerServer();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("server", server.url()).commit();
		MainMenu.soundStatus = true;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Presses More Apps on the main menu and starts the screen it asked for. */
	private Example openFromMenu() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// DisplaySurface.show gives the menu's SurfaceView a 480x320 canvas and runs its surface
		// callbacks; 500 ms of looper time then runs what they posted.
		menu.onWindowFocusChanged(true);
		DisplaySurface.show(menu.getWindow().getDecorView(), 480, 320);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View surface = menu.findViewById(R.id.surfaceViewMain);
		// A down and an up at (425, 125) on the 480x320 surface, the point this test uses for More
		// Apps.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 425, 125, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 425, 125, 0));
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(Example.class.getName(), next.getComponent().getClassName());
		// Example is built with the menu's own intent, as the system would start it.
		return Robolectric.buildActivity(Example.class, next).setup().get();
	}

	/** Idles the main looper until the list or the no-internet text shows (the fetch runs on a thread). */
	private void waitForList(Example example) throws Exception {
		ListView list = (ListView) example.findViewById(R.id.ListViewId);
		View noInternet = example.findViewById(R.id.textNoInternet);
		// At most 100 rounds of a 100 ms real sleep plus a looper idle, about 10 s, because
		// showApps is posted from a real thread; the loop stops as soon as either outcome shows.
		for (int i = 0; i < 100 && list.getAdapter() == null && noInternet.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listsTheMakersAppsWithIconsAndOpensTheirStorePage() throws Exception {
		Example example = openFromMenu();
		waitForList(example);
		ListView list = (ListView) example.findViewById(R.id.ListViewId);
		assertTrue(list.getAdapter().getCount() >= 2);
		// Measuring and laying out at 480x320 makes the ListView create its child rows, which
		// getChildAt needs.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 320);
		assertEquals("Tank Rush", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
		assertEquals("Sky Pilot", ((TextView) list.getChildAt(1).findViewById(R.id.username)).getText().toString());
		ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.avatar);
		// The icon comes from MaImageLoader's own thread, so the test polls for up to about 5 s.
		for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(icon.getDrawable());

		// Position 1 is Sky Pilot, whose Download_Link becomes the id in the store URL checked
		// below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent store = shadowOf(example).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.skypilot", store.getDataString());

		// The close button goes to MainMenu and finishes the screen, the same as Back.
		example.findViewById(R.id.btnMoreAppsClose).performClick();
		assertEquals(MainMenu.class.getName(), shadowOf(example).getNextStartedActivity().getComponent().getClassName());
		assertTrue(example.isFinishing());
	}

	@Test
	public void withoutTheListShowsNoInternetAndBackReturnsToMenu() throws Exception {
		// With the server stopped the fetch fails, so showApps gets null, shows the text and sets
		// no adapter.
		server.stop();
		Example example = openFromMenu();
		waitForList(example);
		assertEquals(View.VISIBLE, example.findViewById(R.id.textNoInternet).getVisibility());
		assertNull(((ListView) example.findViewById(R.id.ListViewId)).getAdapter());

		example.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainMenu.class.getName(), shadowOf(example).getNextStartedActivity().getComponent().getClassName());
		assertTrue(example.isFinishing());
	}
}
