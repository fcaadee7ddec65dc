/*
 * Checks that startSession, sendReport and stopSession on Flurry each log one line under the
 * FlurryAgent tag, in call order, read back through ShadowLog.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Analytics: the Flurry helper's session and report calls reach the Flurry stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlurryTest {
	@Test
	public void sessionAndReportReachFlurry() {
		Flurry flurry = new Flurry(RuntimeEnvironment.getApplication());
		flurry.startSession();
		flurry.sendReport("Level Complete", "level", "3");
		flurry.stopSession();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			logged.add(item.msg);
		// The report's name and value pair appears as a map, and the event is logged as timed.
		assertEquals(List.of("session started YOUR_FLURRY_API_KEY", "event Level Complete {level=3} timed=true", "session ended"), logged);
	}
}
