/*
 * Loops R.raw.sniper_attack_bg while the service runs. onStartCommand creates a player only when
 * there is none, and onDestroy stops and releases it.
 */
package com.briletia.SniperAttack;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Loops the menu music while it runs. A start while the music plays keeps the one player.
 */
public class MusicService extends Service {
	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (player == null) {
			// create returns null when the device can't play the track; the game then runs silent.
			player = MediaPlayer.create(this, R.raw.sniper_attack_bg);
			if (player != null) {
				player.setLooping(true);
				player.start();
			}
		}
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is null when create failed, so this check keeps onDestroy from failing.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
