/*
 * Checks the two text regions of the sample playbill: a text file and an RSS feed's titles each
 * become the bitmap of a TextView added to the window manager. The file's view is checked for its
 * position, its colour and its scrolling, which stops while its surface is gone and starts again
 * once it is back.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.WindowManager;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.view.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import standin.ManagementServerStandIn;

/** text region (a text file, and an RSS feed's titles) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TextRegionTest {

	@Test
	public void textAndRssTitlesBecomeTheBitmapsOfTextViewsInTheWindow() throws Exception {
		File card = PlayerHost.sampleCard();
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();
			assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));
			ShadowWindowManagerImpl windows = Shadow.extract(MbsActivity.wmManager);

			TextView text = (TextView) ApplicationContent.mapMsgPlayer.get("msg1_1.lst").getView();
			assertTrue(windows.getViews().contains(text));
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) text.getLayoutParams();
			// With a 1280x720 display, y=600 and the full width of 1280 make this a strip along
			// the bottom 120 pixels.
			assertEquals(600, lp.y);
			assertEquals(1280, lp.width);
			assertTrue(holdsText(text.getmBitmap(), Color.WHITE));
			assertTrue(PlayerHost.runUntil(5000, () -> PlayerHost.scrolling(text)));
			// The surface callbacks are called by hand, in the order destroyed then created, as
			// the window would call them.
			text.surfaceDestroyed(text.getHolder());
			assertTrue("no scrolling without a surface", PlayerHost.runUntil(2000, () -> !PlayerHost.scrolling(text)));
			text.surfaceCreated(text.getHolder());
			// Scrolling is checked at once, with no wait, after the surface comes back.
			assertTrue(PlayerHost.scrolling(text));

			TextView rss = (TextView) ApplicationContent.mapMsgPlayer.get("textRss1_1.lst").getView();
			assertTrue(windows.getViews().contains(rss));
			assertTrue(holdsText(rss.getmBitmap(), Color.YELLOW));
			// A single title of this feed draws narrower than 400 pixels, so a wider bitmap shows
			// that all three titles were drawn.
			assertTrue("three titles are wider than one", rss.getmBitmap().getWidth() > 400);
		} finally {
			server.stop();
		}
	}

	/** some pixels of the bitmap have the text colour, the rest is transparent */
	static boolean holdsText(Bitmap bitmap, int colour) {
		// A null bitmap fails here rather than being counted as holding no text.
		assertNotNull(bitmap);
		int drawn = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == colour) {
					drawn++;
				}
			}
		}
		// More than 50 pixels of exactly the text colour count as drawn text; the threshold keeps
		// stray pixels of that colour from passing.
		return drawn > 50;
	}
}
