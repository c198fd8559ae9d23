/*
 * Checks the web region's turns: a served page, then a page the player writes for a Flash file
 * sized to the region, then the served page again. It also checks that an https URL is loaded as
 * given, and that a stopped WebView sends nothing once its timer would have run out.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsoluteLayout;

import com.fenrirex.player.FlashPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.view.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** web/Flash region */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WebRegionTest {

	@Test
	public void pageThenGeneratedFlashPageThenPageAgainEachForItsTime() throws Exception {
		File card = PlayerHost.sampleCard();
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));

		FlashPlayer player = ApplicationContent.mapFlashPlayer.get("web1_1.lst");
		WebView view = (WebView) player.getView();
		// The URL is the one the sample list names; it is checked as loaded text, and nothing is
		// fetched from that port.
		String page = "http://127.0.0.1:8090/mbs/files/web/page.html";
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		assertTrue(PlayerHost.runUntil(5000, view::isShown));

		File html = new File(MbsConfig.sourcelist + "banner.html");
		assertTrue(PlayerHost.runUntil(14000, () -> player.index == 1));
		assertEquals("file://" + html.getPath(), shadowOf(view).getLastLoadedUrl());
		assertTrue(PlayerHost.text(html).contains("<embed src=\"banner.swf\""));
		// The written page takes the region's 640x240 size for the embedded file.
		assertTrue(PlayerHost.text(html).contains("width:640;height:240"));

		// Index 0 again shows that the list wraps around after its last item.
		assertTrue(PlayerHost.runUntil(14000, () -> player.index == 0));
		assertEquals(page, shadowOf(view).getLastLoadedUrl());

		WebView other = new WebView(view.getContext());
		other.setLayoutParams(new AbsoluteLayout.LayoutParams(640, 240, 0, 0));
		MaterialModel secure = new MaterialModel();
		secure.setUrl("https://127.0.0.1:8090/mbs/files/web/page.html");
		FlashPlayer securePlayer = new FlashPlayer(Arrays.asList(secure));
		securePlayer.setView(other);
		// The view is set before prepare, since prepare loads the URL into it.
		securePlayer.prepare();
		assertEquals(secure.getUrl(), shadowOf(other).getLastLoadedUrl());

		other.setPlayerId("stopped");
		other.setPlayerTime(2);
		// Setting the time twice checks that stop ends the timer however many times it was
		// started.
		other.setPlayerTime(2);
		other.stop();
		// Sleeping 2.5 seconds outlasts the 2-second time, so any timer still running would have
		// fired before the check.
		Thread.sleep(2500);
		assertFalse("no timer runs on after stop", PlayerHost.sent("1508", "stopped"));
	}
}
