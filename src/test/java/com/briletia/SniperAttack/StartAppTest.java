/*
 * Follows the real start-up path under Robolectric. It resolves the package's launcher intent to
 * its activity, runs it, advances the main looper 6 s, then builds the activity that the first one
 * started and checks that it is MainMenu. A local MakerServer is started and stored under the
 * "server" preference before the test and stopped after it, so the splash talks only to it.
 * DisplaySurface is installed as a shadow for the whole run.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the app as the launcher would: the splash, then the main menu after 6 s. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySurface.class)
public class StartAppTest {
	MakerServer server;

	@Before
	public void pointAtServer() throws Exception {
		server = new MakerServer();
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", server.url()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launcherShowsSplashThenMainMenu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is read from the launch intent rather than named, so the test starts whatever
		// activity the manifest marks as the launcher.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started: " + splash.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// If nothing was started within the 6 s, this is null, and next.getComponent() below
		// throws a NullPointerException.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Focus is handed to the menu directly, as the system would do once the menu is in front.
		menu.onWindowFocusChanged(true);
		DisplaySurface.show(menu.getWindow().getDecorView(), 480, 320);
		// One more simulated second lets tasks posted by the focus change or the sizing run before
		// the class is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Reached: " + menu.getClass().getSimpleName());
		assertEquals(MainMenu.class, menu.getClass());
	}
}
