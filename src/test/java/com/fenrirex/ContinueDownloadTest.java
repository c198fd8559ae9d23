/*
 * Rebuilds the card an interrupted download leaves: a pending file list, half a video and a file
 * that is no longer listed. It then starts the player and checks that the video is resumed with a
 * Range request and finished byte for byte, the old file is deleted, and the new playbill and the
 * Chinese-named picture appear.
 */
package com.fenrirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import standin.ManagementServerStandIn;

/** an unfinished download is continued when the player starts again */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ContinueDownloadTest {

	@Test
	public void startWithAnUnfinishedDownloadOnTheCardFinishesIt() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			// the card as an interrupted download left it: the file list and part of a video
			File fileList = new File(card, "MBSPlayerz/fileList_new/fileList");
			fileList.getParentFile().mkdirs();
			// a picture with a Chinese name whose letters cross the list's 1024th byte
			String name = "红".repeat(20) + ".png";
			File red = new File(PlayerHost.PROJECT, "stubs/content/source/red.png");
			try (InputStream list = new URL("http://127.0.0.1:" + PlayerHost.serverPort(card)
					+ "/mbs/player.do?do=fileList&playerID=x").openStream()) {
				Files.write(fileList.toPath(), ("#".repeat(1000) + "\n" + name + " " + red.length() + " http://127.0.0.1:"
						+ PlayerHost.serverPort(card) + "/mbs/files/source/red.png\n").getBytes(StandardCharsets.UTF_8));
				// The server's own list follows the added line, so the pending list names
				// everything the server offers plus the picture.
				Files.write(fileList.toPath(), list.readAllBytes(), StandardOpenOption.APPEND);
			}
			File stale = new File(card, "MBSPlayerz/source/stale.png");
			byte[] video = Files.readAllBytes(new File(PlayerHost.PROJECT, "stubs/content/source/clip1.mp4").toPath());
			File clip = new File(card, "MBSPlayerz/source/clip1.mp4");
			clip.getParentFile().mkdirs();
			// The first 500 bytes are the part already received, which is why the request must ask
			// for bytes=500- onward.
			Files.write(clip.toPath(), Arrays.copyOf(video, 500));
			Files.write(stale.toPath(), new byte[1]);

			PlayerHost.start();

			assertTrue(PlayerHost.runUntil(30000, () -> PlayerHost.recorded().contains("[DownloadComplete]")));
			assertTrue(PlayerHost.recorded().contains("GET /mbs/files/source/clip1.mp4 Range: bytes=500-"));
			assertArrayEquals(video, Files.readAllBytes(clip.toPath()));
			assertTrue("media no longer listed are deleted", PlayerHost.runUntil(15000, () -> !stale.exists()));
			assertTrue(PlayerHost.runUntil(15000,
					() -> MbsConfig.isFlag && ApplicationContent.mapBasePlayer.size() == 7));
			assertArrayEquals(Files.readAllBytes(red.toPath()),
					Files.readAllBytes(new File(card, "MBSPlayerz/source/" + name).toPath()));
		} finally {
			// Stopped in finally so the server shuts down even when an assertion fails.
			server.stop();
		}
	}
}
