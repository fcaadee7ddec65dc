/*
 * Plays rewarded video ads from three zones and, when a video that really started finishes on
 * screen 2, gives the matching power through GetFreePowers. Each of locate, zoom and night stores
 * the wanted power and calling screen in shared fields, shows a fresh ad bound to the one
 * listener, then stops MusicService a second later. The listener reads those fields, so only the
 * latest request is rewarded.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyHelper extends Activity {
	public String LOCATE_ZONE = "YOUR_LOCATE_ZONE_ID";
	public String ZOOM_ZONE = "YOUR_ZOOM_ZONE_ID";
	public String NIGHT_ZONE = "YOUR_NIGHT_ZONE_ID";

	Activity currentActivity;
	AdColonyVideoAd ad;
	AdColonyAdListener listener;
	Context mcontext;

	/**
	 * Power id passed to givePower: 1 for locate, 2 for zoom, 3 for night.
	 */
	int wanted;
	int screen;
	/**
	 * Set when a video begins and cleared after each attempt, so an ad that never started grants
	 * nothing.
	 */
	boolean started;

	public AdColonyHelper(Context context, Activity act) {
		currentActivity = act;
		mcontext = context;

		try {
			AdColony.configure(act, "1.0", "YOUR_ADCOLONY_APP_ID",
					LOCATE_ZONE, ZOOM_ZONE, NIGHT_ZONE);

			// Gives isAdReady an ad object before any show method has run.
			ad = new AdColonyVideoAd();
		} catch (Exception e) {
		}

		// Hands the reward back to the screen that requested the video
		listener = new AdColonyAdListener() {
			@Override
			public void onAdColonyAdStarted(AdColonyAd ad) {
				started = true;
			}

			@Override
			public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
				// Only screen 2 (GetFreePowers) has a video reward; any other screen value
				// grants nothing.
				if (screen == 2 && started) {
					new GetFreePowers().givePower(currentActivity, wanted);
				}
				started = false;
			}
		};
	}

	public void locate(int scr) {
		wanted = 1;
		screen = scr;
		
		ad = new AdColonyVideoAd(LOCATE_ZONE).withListener(listener);
		ad.show();
		
		// The Handler posts to the calling thread's looper, so this must be called from a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mcontext.stopService(new Intent(mcontext,
						MusicService.class));
			}
		}, 1000);
	}

	public void zoom(int scr) {
		wanted = 2;
		screen = scr;

		ad = new AdColonyVideoAd(ZOOM_ZONE).withListener(listener);
		ad.show();
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mcontext.stopService(new Intent(mcontext,
						MusicService.class));
			}
		}, 1000);
	}

	public void night(int scr) {
		wanted = 3;
		screen = scr;

		ad = new AdColonyVideoAd(NIGHT_ZONE).withListener(listener);
		ad.show();
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mcontext.stopService(new Intent(mcontext,
						MusicService.class));
			}
		}, 1000);
	}
	
	public boolean isAdReady() {
		return ad.isReady();
	}

}
