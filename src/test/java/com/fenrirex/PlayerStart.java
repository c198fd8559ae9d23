package com.fenrirex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.ManagementServerStandIn;

/**
 * The start (not a test; surefire runs it only when named, see README): the management-server
 * stand-in on the port that av_Player.xml gives, and beside it the player on the card mnt/sdcard/
 * of the working folder, for -Dseconds (60 unless given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerStart {

	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("seconds", 60);
		ManagementServerStandIn server = PlayerHost.server(new File("mnt/sdcard"));
		try {
			PlayerHost.start();
			PlayerHost.runUntil(seconds * 1000, () -> false);
		} finally {
			server.stop();
		}
	}
}
