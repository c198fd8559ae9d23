/*
 * Checks the sample playbill's video region: its VideoView sits in the right half of the display
 * and plays the list's clips in turn, from the clip directory, returning to the first after the
 * second.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsoluteLayout;

import com.fenrirex.player.VideoPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** video region */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoRegionTest {

	@Test
	public void videosPlayInTurnInTheRegionsVideoView() throws Exception {
		File card = PlayerHost.sampleCard();
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));

		VideoPlayer player = ApplicationContent.mapVideoPlayer.get("movie1_1.lst");
		VideoView view = (VideoView) player.getView();
		ShadowVideoView video = shadowOf(view);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		assertEquals(640, lp.x);
		assertEquals(640, lp.width);
		// The path is built from MbsConfig.sourcelist, so the clip is played from the card's copy.
		assertEquals(MbsConfig.sourcelist + "clip1.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(view.isShown());

		assertTrue(PlayerHost.runUntil(12000, () -> video.getVideoPath().endsWith("clip2.mp4")));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Coming back to clip1 shows that the list starts over after its last clip.
		assertTrue(PlayerHost.runUntil(12000, () -> video.getVideoPath().endsWith("clip1.mp4")));
	}
}
