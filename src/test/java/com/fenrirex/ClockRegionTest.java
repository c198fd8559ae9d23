/*
 * Loads a prepared playlist onto an empty card, starts the player, and checks that the clock's
 * view sits at its configured place and size in the shared absolute layout and becomes visible.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsoluteLayout;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.view.ClockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** clock region */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ClockRegionTest {

	@Test
	public void clockIsPlacedAtItsRegionAndShown() throws Exception {
		File card = PlayerHost.freshCard();
		PlayerHost.copy("playlist", card, "playlist");
		PlayerHost.start();
		// Waits up to 10 seconds for MbsConfig.isFlag; after that the clock player is expected to
		// exist.
		assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));

		ClockView clock = (ClockView) ApplicationContent.mapClkPlayer.get("clock1_1.lst").getView();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) clock.getLayoutParams();
		// The screen is 1280 by 720 dp at mdpi, one pixel per dp, so these are pixels. A 240
		// square at 960,360 ends at 1200,600, inside the screen.
		assertEquals(960, lp.x);
		assertEquals(360, lp.y);
		assertEquals(240, lp.width);
		assertEquals(240, lp.height);
		assertTrue(PlayerHost.runUntil(2000, clock::isShown));
		assertTrue(clock.getParent() == MbsConfig.absoluteLayout);
	}
}
