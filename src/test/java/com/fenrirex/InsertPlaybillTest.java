/*
 * Puts a normal playbill and an insert playbill with InsertTime=5 on the card and starts the
 * player on the normal Default playbill. It then sends the 8887 broadcast and checks that the
 * insert list shows and that the normal list is back more than three seconds later.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** insert playbill */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InsertPlaybillTest {

	@Test
	public void insertSetShowsAndTheNormalPlaybillReturnsAfterInsertTime() throws Exception {
		File card = PlayerHost.freshCard();
		PlayerHost.copy("playlist", card, "playlist");
		PlayerHost.copy("insert", card, "fileList_insert/playlist");
		PlayerHost.copy("source", card, "source");
		// This slist overwrites the copied one, so the insert set holds a single default playbill
		// named Insert that plays img2_2.lst.
		Files.write(new File(card, "MBSPlayerz/fileList_insert/playlist/slist").toPath(),
				"default name=-1_2_Insert img1_list=img2_2.lst InsertTime=5\n".getBytes());
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(10000, () -> ScheduleCycleTest.playing("Default")));

		AndroidUtil.sendBroadcast("8887", "1");
		assertTrue(PlayerHost.runUntil(10000, () -> ScheduleCycleTest.playing("Default")
				&& ApplicationContent.mapImgPlayer.containsKey("img2_2.lst")
				&& ApplicationContent.mapImgPlayer.get("img2_2.lst").getView().isShown()));
		// The insert runs beside the normal playbill: playing("Default") stays true while
		// playbillAllInsert holds the Insert playbill.
		assertEquals("Insert", ApplicationContent.playbillAllInsert.now_Playbill.getName());
		long shown = System.currentTimeMillis();

		assertTrue(PlayerHost.runUntil(12000, () -> ApplicationContent.mapImgPlayer.containsKey("img1_1.lst")
				&& ScheduleCycleTest.playing("Default")));
		assertTrue(System.currentTimeMillis() - shown > 3000);
	}
}
