/*
 * Checks that the player posts a statistics record for an image once it gives way to the next one,
 * by polling the local server's request record for the post.
 */
package com.fenrirex;

import static org.junit.Assert.assertTrue;

import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.regex.Pattern;

import standin.ManagementServerStandIn;

/** play statistics */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StatisticsTest {

	@Test
	public void anImageGivingWayPostsItsNameAndSeconds() throws Exception {
		File card = PlayerHost.sampleCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			// The server writes a request body on new lines indented by two spaces, hence "\n
			// list="; et accepts any run of digits, dashes, colons and spaces, and time accepts 5
			// or 6 seconds.
			Pattern record = Pattern.compile("POST /mbs/player.do\\?do=statistics&playerID=" + MbsConfig.playerAddress
					+ "\n  list=kind=Picture,mac=" + MbsConfig.playerAddress
					+ ",pname=-1_-1_Default,name=red.png,et=[-0-9: ]+,count=1,time=[56]\n");
			assertTrue(PlayerHost.runUntil(15000, () -> record.matcher(PlayerHost.recorded()).find()));
		} finally {
			server.stop();
		}
	}
}
