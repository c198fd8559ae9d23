/*
 * Checks the monitor in two ways. One test lowers the monitor interval on the card and expects a
 * video player whose position does not move to be moved on to its next clip. The other sends the
 * boot broadcast and expects a repeating alarm that relaunches MbsActivity at the monitor
 * interval.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.fenrirex.player.VideoPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.service.MonitorService;
import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/** watchdog */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WatchdogTest {

	@Test
	public void monitorAdvancesAVideoWhosePositionDoesNotMove() throws Exception {
		File card = PlayerHost.sampleCard();
		File xml = new File(card, "MBSPlayerz/av_Player.xml");
		// The card's av_Player.xml is rebuilt from the bundled asset with MonitorTime cut from 60
		// to 1, so the monitor runs within the wait.
		Files.write(xml.toPath(), PlayerHost.text(new File(PlayerHost.PROJECT, "assets/av_Player.xml"))
				.replace("name=\"MonitorTime\">60<", "name=\"MonitorTime\">1<").getBytes());
		File movies = new File(card, "MBSPlayerz/playlist/movie1_1.lst");
		Files.write(movies.toPath(), PlayerHost.text(movies).replace("p=8", "p=600").getBytes());
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));
		VideoPlayer video = ApplicationContent.mapVideoPlayer.get("movie1_1.lst");
		assertEquals(0, video.index);

		// The index moving from 0 to 1 shows that the monitor advanced the player.
		assertTrue(PlayerHost.runUntil(10000, () -> video.index == 1));
		// a player gone from the map between the scan and the handling is skipped
		Robolectric.buildService(MonitorService.class).get().next("gone.lst");
	}

	@Test
	public void bootSchedulesTheRelaunchOfThePlayer() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast before the alarm is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The interval is in milliseconds, so the monitor time in seconds is multiplied by 1000.
		assertEquals(MbsConfig.monitorTime * 1000, alarm.getIntervalMs());
		assertEquals(MbsActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
