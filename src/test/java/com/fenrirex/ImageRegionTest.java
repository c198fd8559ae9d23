/*
 * Plays the sample card's image list and checks the region's size, the image shown, and the switch
 * between images after their play time. The centre pixel tells the red image from the blue one. It
 * also checks that a stopped image view broadcasts nothing.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout;

import com.fenrirex.player.ImgPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.view.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** image region */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ImageRegionTest {

	@Test
	public void imagesShowInTurnForTheirPlayTimeScaledToTheRegion() throws Exception {
		File card = PlayerHost.sampleCard();
		PlayerHost.start();
		assertTrue(PlayerHost.runUntil(10000, () -> MbsConfig.isFlag));

		ImgPlayer player = ApplicationContent.mapImgPlayer.get("img1_1.lst");
		ImageView view = (ImageView) player.getView();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		// The sample list's region is expected at 640 by 360 on the 1280 by 720 landscape screen
		// set by the qualifiers.
		assertEquals(640, lp.width);
		assertEquals(360, lp.height);
		assertTrue(PlayerHost.runUntil(5000, view::isShown));
		assertEquals(Color.RED, dominant(view));

		long shown = System.currentTimeMillis();
		assertTrue(PlayerHost.runUntil(8000, () -> player.index == 1));
		// The first image must stay up for more than 3.5 seconds before the player moves to index
		// 1.
		assertTrue(System.currentTimeMillis() - shown > 3500);
		assertEquals(Color.BLUE, dominant(view));
		// Index goes back to 0 after the blue image, so the list cycles and the red one returns.
		assertTrue(PlayerHost.runUntil(8000, () -> player.index == 0));
		assertEquals(Color.RED, dominant(view));

		ImageView stopped = new ImageView(view.getContext());
		stopped.setPlayerId("stopped");
		stopped.setPlayerTime(1);
		stopped.stop();
		// The view is given a play time of 1 and is stopped at once, then waits 1.5 seconds. No
		// 1515 broadcast naming its id may appear in that time.
		Thread.sleep(1500);
		assertFalse("a stopped view's timer sends nothing", PlayerHost.sent("1515", "stopped"));
	}

	/** RED or BLUE, whichever channel leads in the middle of the shown bitmap, at region size */
	static int dominant(ImageView view) {
		// The bitmap itself must already be at region size, so scaling happened before display.
		// Only the centre pixel at 320,180 decides, and a tie between red and blue counts as BLUE.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(640, bitmap.getWidth());
		assertEquals(360, bitmap.getHeight());
		int pixel = bitmap.getPixel(320, 180);
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}
}
