package com.fenrirex;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import standin.ManagementServerStandIn;

/** reboot and exit, on the device's stand-ins */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RebootExitTest {

	@Test
	public void rebootGoesToTheSuStandInAndExitKillsTheProcess() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			PlayerHost.queue("1513");
			// Both lines must appear together and in this order.
			assertTrue(PlayerHost.runUntil(20000,
					() -> PlayerHost.text(new File("su-standin.log")).contains("reboot\nexit\n")));

			PlayerHost.queue("1514");
			assertTrue(PlayerHost.runUntil(20000, () -> ShadowProcess.wasKilled(Process.myPid())));
		} finally {
			server.stop();
		}
	}
}
