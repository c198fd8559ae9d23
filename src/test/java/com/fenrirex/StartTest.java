/*
 * Starts the player on the sample card without a server. All seven players must be built with
 * their views, counted in allOver and placed in the current playbill. The settings file and
 * deviceid must also be written to the card.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrirex.player.BasePlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {

	@Test
	public void startBuildsAndPreparesEveryPlayerOfThePlaybillOnTheCard() throws Exception {
		File card = PlayerHost.sampleCard();

		PlayerHost.start();

		assertTrue("every player prepared and the playbill started",
				PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));
		// mapBasePlayer, allOver and the current playbill's players must each give 7, so each
		// player is counted once in every place.
		assertEquals(7, ApplicationContent.mapBasePlayer.size());
		assertEquals(7, MbsConfig.allOver);
		for (BasePlayer player : ApplicationContent.mapBasePlayer.values()) {
			assertNotNull(player.getId() + " has its view", player.getView());
		}
		assertEquals(7, ApplicationContent.playbillAll.now_Playbill.getPlayers().size());
		assertTrue(new File(card, "MBSPlayerz/av_Player.xml").exists());
		assertTrue(new File(card, "deviceid").exists());
	}
}
