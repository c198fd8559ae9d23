package com.fenrirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import standin.ManagementServerStandIn;

/** screenshot saved and uploaded */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScreenshotTest {

	@Test
	public void shootSavesTheScreenAndTheServerReceivesTheSameFile() throws Exception {
		File card = PlayerHost.sampleCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));
			// The condition never holds, so this just runs the looper for half a second more
			// before the command is queued.
			PlayerHost.runUntil(500, () -> false);
			PlayerHost.queue("1518");

			File uploaded = new File("standin/uploads/" + MbsConfig.playerAddress + ".png");
			assertTrue(PlayerHost.runUntil(20000, uploaded::exists));
			File saved = new File(MbsConfig.basePath + MbsConfig.playerAddress + ".png");
			assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(uploaded.toPath()));
			Bitmap shot = BitmapFactory.decodeFile(saved.getPath());
			assertEquals(1280, shot.getWidth());
			int pixel = shot.getPixel(100, 100);
			// The colour test uses bounds, red above 150 and green below 80, rather than an exact
			// Color.RED.
			assertTrue("the red image region shows: " + Integer.toHexString(pixel),
					Color.red(pixel) > 150 && Color.green(pixel) < 80);
		} finally {
			server.stop();
		}
	}
}
