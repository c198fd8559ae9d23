/*
 * Writes a slist with one timed slot from 8 to 36 seconds ahead and a default for today. It checks
 * that the default plays first, that the slot takes over no earlier than its start, and that the
 * default comes back no earlier than a second before the slot's end.
 */
package com.fenrirex;

import static org.junit.Assert.assertTrue;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** schedule, a timed set (type 1, sd st ed et, default playbill by date) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ScheduleTimedTest {

	@Test
	public void timedSetShowsTheSlotWhileItHoldsNowAndTodaysDefaultOtherwise() throws Exception {
		File card = PlayerHost.freshCard();
		PlayerHost.copy("playlist", card, "playlist");
		PlayerHost.copy("insert", card, "playlist");
		PlayerHost.copy("source", card, "source");
		long now = System.currentTimeMillis();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		// The slot starts 8 seconds after now and lasts 28 seconds, so the default can show first
		// and each wait of up to 30 seconds covers its stage.
		Date start = new Date(now + 8000);
		Date end = new Date(now + 36000);
		Files.write(new File(card, "MBSPlayerz/playlist/slist").toPath(), ("timeslot name=1_1_Slot img1_list=img1_1.lst"
				+ " sd=" + day.format(start) + " st=" + time.format(start)
				+ " ed=" + day.format(end) + " et=" + time.format(end) + "\n"
				+ "default deftDate=" + day.format(new Date(now)) + " name=1_0_Default img1_list=img2_2.lst\n")
				.getBytes());
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(15000, () -> ScheduleCycleTest.playing("Default")));

		assertTrue("the slot begins", PlayerHost.runUntil(30000, () -> ScheduleCycleTest.playing("Slot")
				&& ApplicationContent.mapImgPlayer.containsKey("img1_1.lst")));
		assertTrue(System.currentTimeMillis() >= start.getTime());
		assertTrue("the slot ends", PlayerHost.runUntil(30000, () -> ScheduleCycleTest.playing("Default")));
		// One second of slack is allowed because et is written in whole seconds and can fall up to
		// a second before end.
		assertTrue(System.currentTimeMillis() >= end.getTime() - 1000);
	}
}
