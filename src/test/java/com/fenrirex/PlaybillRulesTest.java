/*
 * Tests the schedule classes directly, without starting the activity. It covers slist lines parsed
 * into playbills, .lst lines parsed into materials, the order nextPlaybill picks in, reuse of an
 * old player whose list is unchanged, and the switch away from a timed slot that ends in under a
 * second. Each test starts from a fresh card and emptied player maps.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenrirex.player.BasePlayer;
import com.fenrirex.player.Playbill;
import com.fenrirex.player.PlaybillAll;
import com.fenrirex.player.TextPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.thread.CalendarStartThread;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** the rules of the schedule: slist and .lst parsing, nextPlaybill's modes, player reuse */
@RunWith(RobolectricTestRunner.class)
public class PlaybillRulesTest {

	@Before
	public void card() throws Exception {
		PlayerHost.freshCard();
		MbsConfig.context = RuntimeEnvironment.getApplication();
		MbsConfig.CreateDir();
		// These maps are static fields, so clearing them keeps players left by an earlier test out
		// of saveMaterial and lst.
		ApplicationContent.mapBasePlayer.clear();
		ApplicationContent.allOldPlayers.clear();
	}

	/**
	 * Writes the lines as the card's slist, joined by newlines with none after the last, and
	 * parses them into a fresh PlaybillAll.
	 */
	private PlaybillAll slist(String... lines) throws Exception {
		Files.write(new File(MbsConfig.playlist + "slist").toPath(), String.join("\n", lines).getBytes());
		PlaybillAll all = new PlaybillAll(MbsConfig.playlist);
		all.slist();
		return all;
	}

	@Test
	public void slistLinesBecomePlaybillsWithTheirListsTimesAndDefaults() throws Exception {
		// The name token splits on underscores into type, pname and name, so 1_7_Morning gives
		// type 1, pname 7 and name Morning. The bad=x=y token adds nothing to the lists.
		PlaybillAll all = slist("timeslot name=1_7_Morning img1_list=img1_1.lst msg1_list=msg1_1.lst bad=x=y"
				+ " sd=2026-01-02 st=08:00:00 ed=2026-01-02 et=09:30:00",
				"default deftDate=2026-01-02 name=1_0_Day img1_list=img2_2.lst",
				"timeslot name=0_8_Loop clock1_list=clock1_1.lst RepeatTime=30 InsertTime=12");

		// Only two entries: the dated default goes to defaultPlaybill, keyed by its deftDate,
		// instead of the list, and Loop is the second entry.
		assertEquals(2, all.listPlaybills.size());
		Playbill morning = all.listPlaybills.get(0);
		assertEquals("Morning", morning.getName());
		assertEquals("7", morning.getPname());
		assertEquals("1", morning.getType());
		assertEquals(Long.valueOf(0), morning.getIndex());
		assertEquals(Arrays.asList("img1_1.lst", "msg1_1.lst"), morning.getSlist());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(f.parse("2026-01-02 08:00:00"), morning.getStartDateTime());
		assertEquals(f.parse("2026-01-02 09:30:00"), morning.getEndDateTime());
		Playbill day = all.defaultPlaybill.get("2026-01-02");
		assertTrue(day.isDefault());
		assertNull("a dated default is not in the list", day.getIndex());
		// A playbill without RepeatTime gets a play time of 10, while Loop's RepeatTime=30 gives
		// 30. Loop's InsertTime=12 is kept on the PlaybillAll itself.
		assertEquals(10, day.getPlayerTime(), 0);
		assertEquals(30, all.listPlaybills.get(1).getPlayerTime(), 0);
		assertEquals(12, all.getInsertTime(), 0);
	}

	@Test
	public void lstLinesBecomeMaterialsOfOnePlayerOfTheListsKind() {
		// Only the first = of a token separates key and value, so the u value keeps its own =
		// sign. The token without a key is skipped.
		BasePlayer first = Playbill.saveMaterial("name=a.txt f=a.txt x=10 y=20 w=300 h=40 p=5.5 l=2 s=3 fs=30"
				+ " fc=#FF0000 u=http://h/rss?a=b  junk", "msg1_1.lst");
		// The same list id returns the same player, which gains a second material. A msg list is
		// expected to give a TextPlayer.
		BasePlayer same = Playbill.saveMaterial("f=b.txt", "msg1_1.lst");

		assertTrue(first instanceof TextPlayer);
		assertSame(first, same);
		assertEquals(2, first.getFileModel().size());
		MaterialModel m = first.getFileModel().get(0);
		assertEquals("a.txt", m.getF());
		assertEquals(10, m.getX());
		assertEquals(300, m.getW());
		assertEquals(5.5, m.getPlayTime(), 0);
		assertEquals(2, m.getLoop());
		assertEquals("#FF0000", m.getColor());
		// A missing background comes back as the empty string, while a missing URL comes back as
		// null.
		assertEquals("", m.getBackGround());
		assertEquals("http://h/rss?a=b", m.getUrl());
		assertEquals("msg1_1.lst", m.getPlayerId());
		assertNull(first.getFileModel().get(1).getUrl());
	}

	@Test
	public void nextPlaybillPlaysADefaultAloneCyclesTypeZeroAndPicksTypeOneByTheClock() throws Exception {
		// A lone default is returned on every call and is not used up.
		PlaybillAll alone = slist("default name=-1_1_Only img1_list=img1_1.lst");
		assertEquals("Only", alone.nextPlaybill().getName());
		assertEquals("Only", alone.nextPlaybill().getName());

		// Type 0 playbills cycle in slist order and wrap around, so four calls give A, B, C and
		// then A again.
		PlaybillAll cycle = slist("timeslot name=0_1_A img1_list=a.lst", "timeslot name=0_2_B img1_list=b.lst",
				"timeslot name=0_3_C img1_list=c.lst");
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			order.append(cycle.nextPlaybill().getName());
		}
		assertEquals("ABCA", order.toString());

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		// Slot times are built around the clock: past runs from two hours ago to one hour ago, and
		// current runs from an hour ago to an hour ahead.
		long now = System.currentTimeMillis();
		String past = " sd=" + day.format(new Date(now - 7200000)) + " st=" + time.format(new Date(now - 7200000))
				+ " ed=" + day.format(new Date(now - 3600000)) + " et=" + time.format(new Date(now - 3600000));
		String current = " sd=" + day.format(new Date(now - 3600000)) + " st=" + time.format(new Date(now - 3600000))
				+ " ed=" + day.format(new Date(now + 3600000)) + " et=" + time.format(new Date(now + 3600000));
		String today = "default deftDate=" + day.format(new Date(now)) + " name=1_0_Today img1_list=d.lst";
		// Type 1 picks the slot that holds the current time over today's default. With only a past
		// slot it falls back to today's default, and with neither it returns null.
		assertEquals("Now", slist("timeslot name=1_1_Past img1_list=a.lst" + past,
				"timeslot name=1_2_Now img1_list=b.lst" + current, today).nextPlaybill().getName());
		assertEquals("Today", slist("timeslot name=1_1_Past img1_list=a.lst" + past, today).nextPlaybill().getName());
		assertNull(slist("timeslot name=1_1_Past img1_list=a.lst" + past).nextPlaybill());
	}

	@Test
	public void lstReusesAnOldPlayerOnlyWhenItsListIsUnchanged() throws Exception {
		// img1_1 holds the same two materials as the old player. img2_2 differs in its second file
		// and img3_3 in the x of its first, so only img1_1 should reuse the old player.
		Files.write(new File(MbsConfig.playlist + "img1_1.lst").toPath(),
				"name=a.png f=a.png x=0 y=0 w=10 h=10 p=5\nname=b.png f=b.png x=0 y=0 w=10 h=10 p=5".getBytes());
		Files.write(new File(MbsConfig.playlist + "img2_2.lst").toPath(),
				"name=a.png f=a.png x=0 y=0 w=10 h=10 p=5\nname=c.png f=c.png x=0 y=0 w=10 h=10 p=5".getBytes());
		Files.write(new File(MbsConfig.playlist + "img3_3.lst").toPath(),
				"name=a.png f=a.png x=5 y=0 w=10 h=10 p=5\nname=b.png f=b.png x=0 y=0 w=10 h=10 p=5".getBytes());
		BasePlayer old = Playbill.saveMaterial("name=a.png f=a.png x=0 y=0 w=10 h=10 p=5", "img9_9.lst");
		Playbill.saveMaterial("name=b.png f=b.png x=0 y=0 w=10 h=10 p=5", "img9_9.lst");
		// The old player sits in allOldPlayers and not in mapBasePlayer, and the new playbill is
		// made the current one before lst runs.
		ApplicationContent.allOldPlayers.add(old);
		ApplicationContent.mapBasePlayer.clear();
		Playbill playbill = new Playbill();
		ApplicationContent.playbillAll.now_Playbill = playbill;

		playbill.lst(Arrays.asList("img1_1.lst", "img2_2.lst", "img3_3.lst"), MbsConfig.playlist);

		// The reused player goes to oldPlayers instead of the new playbill's players or the map.
		// The playbill gets only the two changed lists, with img2_2.lst first at z-index 2.
		assertEquals(Arrays.asList(old), ApplicationContent.oldPlayers);
		assertFalse(ApplicationContent.mapBasePlayer.containsKey("img1_1.lst"));
		assertEquals(2, playbill.getPlayers().size());
		assertEquals("img2_2.lst", playbill.getPlayers().get(0).getId());
		assertEquals(2, playbill.getPlayers().get(0).getzIndex());
		assertEquals("img3_3.lst", playbill.getPlayers().get(1).getId());
	}

	@Test
	public void aTimedSlotBegunWithUnderASecondLeftIsStillSwitchedAway() throws Exception {
		Util.ReadMBSXML(RuntimeEnvironment.getApplication().getResources());
		PlaybillAll all = new PlaybillAll(MbsConfig.playlist);
		Playbill slot = new Playbill();
		slot.setType("1");
		// The slot ends 600 ms from now, so the thread begins with under a second left. The check
		// passes once any broadcast with code 8888 is recorded within four seconds.
		slot.setEndDateTime(new Date(System.currentTimeMillis() + 600));
		all.now_Playbill = slot;
		CalendarStartThread thread = new CalendarStartThread(all);
		thread.start();
		try {
			assertTrue(PlayerHost.runUntil(4000, () -> {
				for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if ("8888".equals(i.getStringExtra("code"))) {
						return true;
					}
				}
				return false;
			}));
		} finally {
			// The thread is interrupted whether or not the check passed, so it is asked to stop
			// before the test ends.
			thread.interrupt();
		}
	}
}
