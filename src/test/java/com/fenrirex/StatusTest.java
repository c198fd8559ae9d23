/*
 * Checks what the player reports as its status once its playbill is loaded: the display size and
 * the lists of the running playbill, read back from the server's request record.
 */
package com.fenrirex;

import static org.junit.Assert.assertTrue;

import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.ManagementServerStandIn;

/** report status */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StatusTest {

	@Test
	public void statusReportsDisplaySizeAndTheCurrentPlaybillsLists() throws Exception {
		File card = PlayerHost.sampleCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			// The command is queued only after MbsConfig.isFlag turns true, so that the reported
			// lists are those of the loaded playbill.
			assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));
			PlayerHost.queue("1511");

			assertTrue(PlayerHost.runUntil(20000, () -> PlayerHost.recorded().contains("[GetSysStatus]")));
			String status = PlayerHost.recorded();
			assertTrue(status.contains("[DisplayRatio=1280*720]"));
			// A 640x360 region at the origin is the top-left quarter of the 1280x720 display the
			// Config qualifiers set.
			assertTrue(status.contains("name=red.png f=red.png x=0 y=0 w=640 h=360 p=5"));
			assertTrue(status.contains("x=960 y=360 w=240 h=240"));
		} finally {
			server.stop();
		}
	}
}
