/*
 * Starts a download that the server feeds slowly, stops it part-way, and checks that its threads
 * end and that it leaves a partial file. It then starts the same download again at full speed and
 * checks that the player asks for the rest with a Range header. The finished file must match the
 * served content byte for byte.
 */
package com.fenrirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ManagementServerStandIn;

/** stop a download; a download cut off part-way resumes with Range */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StopResumeTest {

	@Test
	public void stoppedDownloadEndsItsThreadsAndTheNextOneResumesWithRange() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		// At a pace of 200 the server writes 20 bytes every 100 ms, so the clip is still arriving
		// when the stop command is queued.
		server.setPace(200);
		try {
			PlayerHost.start();
			PlayerHost.queue("1501");
			File clip = new File(card, "MBSPlayerz/source/clip1.mp4");
			// A non-empty clip shows that bytes have arrived, so the stop lands on a download
			// under way.
			assertTrue(PlayerHost.runUntil(30000, () -> clip.length() > 0));
			PlayerHost.queue("1504");

			assertTrue(PlayerHost.runUntil(20000, () -> PlayerHost.recorded().contains("[InterruptComplete]")));
			assertTrue("the download threads ended", PlayerHost.runUntil(5000,
					() -> MbsConfig.closeThreadSize == MbsConfig.openThreadSize));
			File content = new File(PlayerHost.PROJECT, "stubs/content/source/clip1.mp4");
			assertTrue(clip.length() < content.length());
			assertTrue(!PlayerHost.recorded().contains("[DownloadComplete]"));

			// With pace 0 the server sends each reply at once, so the resumed download finishes
			// within the wait.
			server.setPace(0);
			PlayerHost.queue("1501");
			assertTrue(PlayerHost.runUntil(30000, () -> PlayerHost.recorded().contains("[DownloadComplete]")));
			Matcher resumed = Pattern.compile("GET /mbs/files/source/clip1.mp4 Range: bytes=(\\d+)-")
					.matcher(PlayerHost.recorded());
			long from = 0;
			// The loop keeps the offset of the last Range request, which is the one that finished
			// the file.
			while (resumed.find()) {
				from = Long.parseLong(resumed.group(1));
			}
			assertTrue("resumed part-way: " + from, from > 0 && from < content.length());
			// Matching bytes show that the resumed part was appended at the right offset of the
			// partial file.
			assertArrayEquals(Files.readAllBytes(content.toPath()), Files.readAllBytes(clip.toPath()));
		} finally {
			server.stop();
		}
	}
}
