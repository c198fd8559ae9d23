/*
 * Checks how download-list lines of the form name size url are parsed, how progress is written,
 * and how a partial file is resumed over HTTP. It runs against a fresh card whose source folder
 * already holds a 40-byte a.png, with the server address set to a local port.
 */
package com.fenrirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.DownFile;
import com.syrelix.base.entity.DownFileData;
import com.syrelix.base.util.Util;
import com.syrelix.download.thread.DownMainThread;
import com.syrelix.download.thread.DownThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import standin.ManagementServerStandIn;

/** the rules of the download list ("name size url" lines), its progress, and a download's resume */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

	@Before
	public void card() throws Exception {
		PlayerHost.freshCard();
		MbsConfig.context = RuntimeEnvironment.getApplication();
		MbsConfig.CreateDir();
		MbsConfig.serverAddress = "http://127.0.0.1:8090";
		// These forty bytes on the card make a.png a partial download in both list tests.
		Files.write(new File(MbsConfig.sourcelist + "a.png").toPath(), new byte[40]);
	}

	@Test
	public void listLinesPointAtTheServerResumeFromWhatIsOnTheCardAndStayInsideIt() {
		Vector<DownFile> files = new DownMainThread().setDownFile(new String[] {
				"a.png 100 http://other.example/mbs/files/source/a.png",
				"playlist/slist -1 http://other.example/mbs/files/playlist/slist",
				"../../escape.png 5 http://other.example/x", "short 5", "b.png many http://h/b.png" });

		// Three lines are dropped: ../../escape.png leaves the folder, "short 5" has no url, and
		// "many" is not a number. a.png keeps size 100 with 40 done and gets serverAddress as its
		// host with the path kept. slist keeps size -1 with 0 done.
		assertEquals(2, files.size());
		assertEquals("a.png", files.get(0).getFileName());
		assertEquals(100, files.get(0).getFileSize());
		assertEquals(40, files.get(0).getDownSize());
		assertEquals("http://127.0.0.1:8090/mbs/files/source/a.png", files.get(0).getFileUrl());
		assertEquals(-1, files.get(1).getFileSize());
		assertEquals(0, files.get(1).getDownSize());
	}

	@Test
	public void progressOfACompleteDownloadIsAHundredPercent() {
		DownFileData data = new DownFileData();
		data.setTotalSize(200);
		data.setDownSize(100);
		// Progress has two decimals and a percent sign: 100 of 200 gives 50.00%.
		assertEquals("50.00%", data.getDownProgress());
		data.updateDownSize(100);
		assertEquals("100.00%", data.getDownProgress());
	}

	@Test
	public void aServerThatIgnoresRangeSendsTheWholeFileWhichReplacesThePartOnTheCard() throws Exception {
		File content = new File(PlayerHost.PROJECT, "stubs/content/source/clip1.mp4");
		byte[] video = Files.readAllBytes(content.toPath());
		Files.write(new File(MbsConfig.sourcelist + "clip1.mp4").toPath(), Arrays.copyOf(video, 500));
		ManagementServerStandIn server = PlayerHost.server(new File("mnt/sdcard"));
		// The server answers the ranged request with the whole file, so the 500 bytes on the card
		// must be replaced, not appended to.
		server.setRangeIgnored(true);
		try {
			assertTrue(new DownThread(MbsConfig.fileList_new).downFile(MbsConfig.serverAddress
					+ "/mbs/files/source/clip1.mp4", "utf-8", MbsConfig.sourcelist, "clip1.mp4", video.length, false));
		} finally {
			server.stop();
		}
		// The request still asked for the rest from byte 500.
		assertTrue(PlayerHost.recorded().contains("Range: bytes=500-"));
		assertArrayEquals(video, Files.readAllBytes(new File(MbsConfig.sourcelist + "clip1.mp4").toPath()));
	}

	@Test
	public void cleanupListKeepsWholeLinesInsideTheSourceFolder() {
		Vector<DownFile> files = Util.setDownFile(new String[] { "a.png 100 http://h/a.png", "c.png 7",
				"../x.png 1 http://h/x.png" });

		// Unlike DownMainThread.setDownFile, this parser keeps the url as given. It drops both the
		// two-field line and the ../ path.
		assertEquals(1, files.size());
		assertEquals(40, files.get(0).getDownSize());
		assertEquals("http://h/a.png", files.get(0).getFileUrl());
	}
}
