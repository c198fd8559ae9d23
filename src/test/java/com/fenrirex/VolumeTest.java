/*
 * Checks that the volume command sets the music stream to the given percentage of its maximum.
 */
package com.fenrirex;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.ManagementServerStandIn;

/** set volume */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VolumeTest {

	@Test
	public void setVolumeGivesTheMusicStreamThatShareOfItsMaximum() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.AUDIO_SERVICE);
			// Starting from zero means the stream can only reach the expected level if the command
			// sets it.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			// Integer arithmetic rounds down: with a maximum of 15, 15 * 60 / 100 is 9.
			int expected = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100;
			PlayerHost.start();
			PlayerHost.queue("1512 60");

			assertTrue(PlayerHost.runUntil(20000,
					() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == expected));
		} finally {
			server.stop();
		}
	}
}
