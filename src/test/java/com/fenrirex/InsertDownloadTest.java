package com.fenrirex;

import static org.junit.Assert.assertTrue;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.ManagementServerStandIn;

/** download an insert playbill */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InsertDownloadTest {

	@Test
	public void insertDownloadLandsInItsFolderAndTheInsertPlaybillShows() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.startAndDownload();
			PlayerHost.queue("1502");

			// Waits both for the insert list's player to exist and for isFlag to be set again.
			assertTrue(PlayerHost.runUntil(30000,
					() -> ApplicationContent.mapImgPlayer.containsKey("img2_2.lst") && MbsConfig.isFlag));
			assertTrue(new File(MbsConfig.playlistInsert + "slist").exists());
			assertTrue(new File(MbsConfig.sourcelist + "green.png").exists());
			assertTrue(PlayerHost.runUntil(5000, ApplicationContent.mapImgPlayer.get("img2_2.lst").getView()::isShown));
		} finally {
			server.stop();
		}
	}
}
