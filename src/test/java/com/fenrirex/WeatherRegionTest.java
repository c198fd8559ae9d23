/*
 * Checks the weather region: the player writes a local page that embeds weather.swf, loads it in
 * the region's WebView, and fetches the weather data into the weather directory. After the card's
 * weather list is changed to another URL and a command is queued, the new URL must be requested
 * soon after.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.view.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.ManagementServerStandIn;

/** weather region */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WeatherRegionTest {

	@Test
	public void weatherPageIsWrittenItsDataFetchedAndFetchedAgainAtOnceWhenTheUrlChanges() throws Exception {
		File card = PlayerHost.sampleCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));

			File page = new File(MbsConfig.weatherPath + "weather.html");
			WebView view = (WebView) ApplicationContent.mapFlashPlayer.get("weather1_1.lst").getView();
			// The page is loaded from the file written in MbsConfig.weatherPath, not from the
			// server.
			assertEquals("file://" + page.getPath(), shadowOf(view).getLastLoadedUrl());
			assertTrue(PlayerHost.text(page).contains("<embed src=\"weather.swf\""));
			File data = new File(MbsConfig.weatherPath + "weather.xml");
			String served = PlayerHost.text(new File(PlayerHost.PROJECT, "stubs/content/web/weather.xml"));
			// The saved data must equal the served weather.xml exactly, showing that it was
			// fetched whole.
			assertTrue(PlayerHost.runUntil(5000, () -> PlayerHost.text(data).equals(served)));

			// the weather list on the card now names another city; the playbill reloads
			File list = new File(MbsConfig.playlist + "weather1_1.lst");
			// The list is rewritten before the command is queued, so the reload reads the new URL.
			Files.write(list.toPath(), PlayerHost.text(list).replace("weather.xml", "weather.xml?city=2").getBytes());
			PlayerHost.queue("8888 1");
			assertTrue(PlayerHost.runUntil(12000,
					() -> PlayerHost.recorded().contains("GET /mbs/files/web/weather.xml?city=2")));
		} finally {
			server.stop();
		}
	}
}
