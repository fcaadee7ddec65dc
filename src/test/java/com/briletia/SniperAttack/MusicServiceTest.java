/*
 * Starts MusicService under Robolectric and checks the MediaPlayer it keeps in its player field:
 * the menu music source, looping and playing. A second start command must reuse that same player,
 * and destroy must release it and clear the field.
 */
package com.briletia.SniperAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Music: MusicService loops the menu music while it runs, with one player, and releases it. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	@Test
	public void loopsMenuMusicWithOnePlayerAndReleasesItOnStop() {
		// ShadowMediaPlayer needs media info for every data source before it can prepare;
		// MediaInfo(4000, 0) gives a 4000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		Intent music = new Intent(RuntimeEnvironment.getApplication(), MusicService.class);
		ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1);
		MediaPlayer player = controller.get().player;
		assertEquals(R.raw.sniper_attack_bg, shadowOf(player).getSourceResId());
		assertTrue(player.isLooping());
		assertTrue(player.isPlaying());
		// A second start, with startId 2, must keep the first player instead of creating another.
		controller.startCommand(0, 2);
		assertSame(player, controller.get().player);
		controller.destroy();
		assertNull(controller.get().player);
		// END is the state ShadowMediaPlayer reports after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
