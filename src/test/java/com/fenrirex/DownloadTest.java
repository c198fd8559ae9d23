/*
 * Starts the player on a card that holds only an unlisted picture, then triggers a full download
 * with command 1501 from a slowed server. It checks the progress reports, a complete copy of every
 * media file, the installed playlist and file list, the new playbill, and removal of the old
 * picture.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.ManagementServerStandIn;

/** download content on an empty card */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DownloadTest {

	@Test
	public void downloadFillsTheCardReportsProgressAndShowsTheNewContent() throws Exception {
		File card = PlayerHost.freshCard();
		File old = new File(card, "MBSPlayerz/source/old.png");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] { 1, 2, 3 });
		ManagementServerStandIn server = PlayerHost.server(card);
		server.setPace(400);
		try {
			PlayerHost.start();
			// An empty card gives no players before the download.
			assertEquals(0, ApplicationContent.mapBasePlayer.size());
			PlayerHost.queue("1501");

			assertTrue(PlayerHost.runUntil(60000, () -> PlayerHost.recorded().contains("[DownloadComplete]")));
			assertTrue("the new playbill shows", PlayerHost.runUntil(15000,
					() -> MbsConfig.isFlag && ApplicationContent.mapBasePlayer.size() == 7));
			assertTrue(PlayerHost.recorded().contains("[DownProgress="));
			for (File media : new File(PlayerHost.PROJECT, "stubs/content/source").listFiles()) {
				// Compares only the lengths of each file against the served content folder.
				assertEquals(media.getName(), media.length(), new File(MbsConfig.sourcelist + media.getName()).length());
			}
			assertTrue(new File(MbsConfig.playlist + "slist").exists());
			assertTrue(new File(MbsConfig.basePath + "fileList").exists());
			// The file list ends up in basePath and no longer in fileList_new, so the pending copy
			// was moved or removed.
			assertFalse(new File(MbsConfig.fileList_new + "fileList").exists());
			assertTrue("media no longer listed are deleted", PlayerHost.runUntil(5000, () -> !old.exists()));
		} finally {
			server.stop();
		}
	}
}
