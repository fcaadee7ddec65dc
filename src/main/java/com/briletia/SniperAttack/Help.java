/*
 * Builds the help screen in three steps: a banner ad in linearLayout13, backgrounds picked by the
 * heap size, and click handlers that lead back to MainMenu. intentPassed tells onPause whether the
 * screen is being left for the menu. Only then does the music service keep running; any other way
 * out stops it.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * The help screen that the main menu opens: the help and how-to-play panels, as the game's help
 * dialog shows them. Back returns to the main menu.
 */
public class Help extends Activity {
	/**
	 * Set by backToMenu before it starts MainMenu, so onPause does not stop the music on that way
	 * out.
	 */
	boolean intentPassed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		// Maximum heap in whole megabytes, since the integer division runs before the value
		// becomes a double; a 64 MB heap gives 64.0, which is above 28 and picks the retina
		// images.
		double heapSize = Runtime.getRuntime().maxMemory() / 1048576;

		// If the ad fails, the error is printed and the screen still opens without the banner.
		try {
			LinearLayout linearAds = (LinearLayout) findViewById(R.id.linearLayout13);
			linearAds.removeAllViews();
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adView.setBackgroundResource(R.drawable.banner);
			adView.loadAd(new AdRequest());
			linearAds.addView(adView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView back = (ImageView) findViewById(R.id.imageView1);
		LinearLayout background = (LinearLayout) findViewById(R.id.helpLayout);
		LinearLayout helpBackground = (LinearLayout) findViewById(R.id.linearLayout2);
		LinearLayout howtoplay = (LinearLayout) findViewById(R.id.linearLayout8);
		try {
			if (heapSize > 28) {
				back.setImageResource(R.drawable.arrrow_1_retina);
				background.setBackgroundResource(R.drawable.bg_1_retina);
				helpBackground.setBackgroundResource(R.drawable.help_bg_retina);
				howtoplay.setBackgroundResource(R.drawable.how_to_play_bg_retina);
			} else {
				back.setImageResource(R.drawable.arrrow_1);
				background.setBackgroundResource(R.drawable.bg_1);
				helpBackground.setBackgroundResource(R.drawable.help_bg);
				howtoplay.setBackgroundResource(R.drawable.how_to_play_bg);
			}
		} catch (Error e) {
			System.gc();
			back.setImageResource(R.drawable.arrrow_1);
			background.setBackgroundResource(R.drawable.bg_1);
			helpBackground.setBackgroundResource(R.drawable.help_bg);
			howtoplay.setBackgroundResource(R.drawable.how_to_play_bg);
		}
		View.OnClickListener toMenu = new View.OnClickListener() {
			public void onClick(View v) {
				backToMenu();
			}
		};
		back.setOnClickListener(toMenu);
		// The back arrow and linearLayout12 share the same handler.
		findViewById(R.id.linearLayout12).setOnClickListener(toMenu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToMenu() {
		// Sound 9 plays only when the menu's sound setting is on.
		if (MainMenu.soundStatus)
			SoundManager.playSound(9, 1);
		intentPassed = true;
		startActivity(new Intent(getApplicationContext(), MainMenu.class));
		overridePendingTransition(0, 0);
		finish();
	}

	// Leaving for anything but the menu stops the music, as the other screens do.
	@Override
	protected void onPause() {
		super.onPause();
		if (!intentPassed)
			stopService(new Intent(this, MusicService.class));
	}
}
