/*
 * Puts a notice list and its media in the card's pending folder, then uses broadcasts to show a
 * notice, replace it with a second one and remove it. It also checks that scrolling follows the
 * drawing surface.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.view.ETextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** electronic notice */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ENoticeTest {

	@Test
	public void noticeIsAddedAtItsPlaceWithItsPictureAndRemovedWhenTold() throws Exception {
		File card = PlayerHost.freshCard();
		PlayerHost.copy("eplaylist", card, "fileList_new/eplaylist");
		PlayerHost.copy("source", card, "source");
		PlayerHost.start();

		// Broadcast 1507 is expected to bring up the notice from the list placed on the card.
		AndroidUtil.sendBroadcast("1507");
		assertTrue(PlayerHost.runUntil(5000, () -> ENoticeDownloadTest.notice() != null));
		ETextView notice = ENoticeDownloadTest.notice();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) notice.getLayoutParams();
		assertEquals(0, lp.x);
		assertEquals(300, lp.y);
		assertEquals(1280, lp.width);
		assertEquals(60, lp.height);
		// The picture is 320 pixels wide, while the overlay spans 1280 by 60 at 0,300.
		assertEquals(320, notice.getmBitmap().getWidth());

		AndroidUtil.sendBroadcast("1507");
		assertTrue("a new notice replaces the one shown", PlayerHost.runUntil(5000,
				() -> notice.getParent() == null && ENoticeDownloadTest.notice() != null));
		ETextView second = ENoticeDownloadTest.notice();
		assertTrue(PlayerHost.runUntil(5000, () -> PlayerHost.scrolling(second)));
		// Destroying the surface must stop scrolling within 2 seconds, and recreating it must
		// restart scrolling at once, with no wait.
		second.surfaceDestroyed(second.getHolder());
		assertTrue("no scrolling without a surface", PlayerHost.runUntil(2000, () -> !PlayerHost.scrolling(second)));
		second.surfaceCreated(second.getHolder());
		assertTrue(PlayerHost.scrolling(second));

		// 1506 with the list name msg removes the notice and detaches its view.
		AndroidUtil.sendBroadcast("1506", "msg");
		assertTrue(PlayerHost.runUntil(5000, () -> ENoticeDownloadTest.notice() == null));
		assertNull(second.getParent());
	}
}
