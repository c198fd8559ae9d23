/*
 * Builds a card whose slist holds two type 0 playbills of four seconds each. It checks that the
 * player alternates First, Second and First again, and that the image region of the playbill left
 * behind is taken off the screen. The clock region both share keeps its one player and its view
 * throughout.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrirex.player.BasePlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** schedule, a cycling set (type 0, RepeatTime) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScheduleCycleTest {

	@Test
	public void cyclingSetMovesOnWhenItsTimeRunsOutKeepingUnchangedRegions() throws Exception {
		File card = PlayerHost.freshCard();
		PlayerHost.copy("playlist", card, "playlist");
		// The insert content goes into the normal playlist folder so that img2_2.lst is there for
		// the Second playbill.
		PlayerHost.copy("insert", card, "playlist");
		PlayerHost.copy("source", card, "source");
		Files.write(new File(card, "MBSPlayerz/playlist/slist").toPath(),
				("timeslot name=0_1_First img1_list=img1_1.lst clock1_list=clock1_1.lst RepeatTime=4\n"
						+ "timeslot name=0_2_Second img1_list=img2_2.lst clock1_list=clock1_1.lst RepeatTime=4\n")
						.getBytes());
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag && playing("First")));
		BasePlayer clock = ApplicationContent.mapClkPlayer.get("clock1_1.lst");
		View clockView = clock.getView();
		View firstImage = ApplicationContent.mapImgPlayer.get("img1_1.lst").getView();

		// A view with no parent has been removed from the layout, not just hidden.
		assertTrue(PlayerHost.runUntil(10000, () -> playing("Second") && firstImage.getParent() == null));
		View secondImage = ApplicationContent.mapImgPlayer.get("img2_2.lst").getView();
		assertTrue(secondImage.isShown());
		assertEquals("the clock's list did not change: same player, once",
				1, Collections.frequency(ApplicationContent.playbillAll.now_Playbill.getPlayers(), clock));
		// assertSame shows the clock's view object was not rebuilt in the switch.
		assertSame(clockView, clock.getView());
		assertTrue(clockView.isShown());

		assertTrue(PlayerHost.runUntil(10000, () -> playing("First") && secondImage.getParent() == null));
	}

	/**
	 * isFlag is checked first, so a playbill counts as playing only once isFlag is set. A null
	 * now_Playbill before the first pick gives false.
	 */
	static boolean playing(String name) {
		return MbsConfig.isFlag && ApplicationContent.playbillAll.now_Playbill != null
				&& name.equals(ApplicationContent.playbillAll.now_Playbill.getName());
	}
}
