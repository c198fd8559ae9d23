/*
 * Downloads content, then sends command 1503. It checks that the notice list and its picture
 * arrive on the card and that an overlay built from them is added to the window manager with its
 * bitmap loaded.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.view.ETextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import standin.ManagementServerStandIn;

/** download an e-notice */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ENoticeDownloadTest {

	@Test
	public void noticeDownloadLandsOnTheCardAndTheOverlayIsBuiltFromIt() throws Exception {
		File card = PlayerHost.freshCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.startAndDownload();
			PlayerHost.queue("1503");

			assertTrue(PlayerHost.runUntil(30000, () -> notice() != null));
			assertTrue(new File(MbsConfig.eplaylist + "msg.lst").exists());
			assertEquals(new File(PlayerHost.PROJECT, "stubs/content/source/notice.png").length(),
					new File(MbsConfig.sourcelist + "notice.png").length());
			assertNotNull(notice().getmBitmap());
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) notice().getLayoutParams();
			assertEquals(300, lp.y);
			// 1280 is the full width of the 1280 dp mdpi screen.
			assertEquals(1280, lp.width);
		} finally {
			server.stop();
		}
	}

	/**
	 * Scans the views held by Robolectric's shadow window manager and returns the first ETextView,
	 * or null when none is attached; ENoticeTest uses it too.
	 */
	static ETextView notice() {
		ShadowWindowManagerImpl windows = Shadow.extract(MbsActivity.wmManager);
		for (View view : windows.getViews()) {
			if (view instanceof ETextView) {
				return (ETextView) view;
			}
		}
		return null;
	}
}
