package com.fenrirex;

import static org.junit.Assert.assertTrue;

import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.ManagementServerStandIn;

/** heartbeat and commands; register */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HeartbeatTest {

	@Test
	public void queuedCommandReachesItsMethodPastAnUnknownCodeAndAnEmptyLine() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			PlayerHost.queue("9999 x");
			PlayerHost.queue("");
			PlayerHost.queue("1510");

			assertTrue(PlayerHost.runUntil(20000, () -> PlayerHost.recorded().contains("GET /mbs/register.do?ID="
					+ MbsConfig.playerAddress + "&version=1.0&IP_Client=" + MbsConfig.IP_Client)));
			// Splitting on the marker gives one more piece than there are heartbeats so far, so
			// the next check only needs this count to grow.
			int beats = PlayerHost.recorded().split("do=heartbeat").length;
			assertTrue("the heartbeat goes on", PlayerHost.runUntil(12000,
					() -> PlayerHost.recorded().split("do=heartbeat").length > beats));
		} finally {
			server.stop();
		}
	}
}
