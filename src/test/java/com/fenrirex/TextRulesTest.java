/*
 * Exercises TextPlayer on its own, with no server: how getText reads a text file or an RSS feed,
 * how getStatistic weighs a string, and how stringPic sizes and colours its bitmap.
 */
package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.fenrirex.player.TextPlayer;
import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** the rules of the text region: getText's encodings and RSS titles, getStatistic, stringPic */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRulesTest {

	private final TextPlayer player = new TextPlayer();

	@Before
	public void card() throws Exception {
		// The card and its directories are made before each test, because text() writes into
		// MbsConfig.sourcelist.
		PlayerHost.freshCard();
		MbsConfig.context = RuntimeEnvironment.getApplication();
		MbsConfig.CreateDir();
	}

	/**
	 * Writes the bytes as t.txt and reads them back through getText; when a URL is given the file
	 * is left empty and the content comes from the URL.
	 */
	private String text(byte[] file, String url) throws Exception {
		Files.write(new File(MbsConfig.sourcelist + "t.txt").toPath(), file);
		MaterialModel model = new MaterialModel();
		model.setF("t.txt");
		model.setUrl(url);
		return player.getText(model).toString();
	}

	@Test(timeout = 20000)
	public void getTextPicksTheEncodingByByteOrderMarkAndKeepsOnlyRssTitles() throws Exception {
		// With no byte order mark the bytes are read as GBK, and the line break is dropped; the
		// space in the result belongs to " hi".
		assertEquals("欢迎 hi", text("欢迎\n hi".getBytes("GBK"), null));
		byte[] utf8 = "今日".getBytes("UTF-8");
		byte[] bom = new byte[utf8.length + 3];
		bom[0] = (byte) 0xEF;
		bom[1] = (byte) 0xBB;
		bom[2] = (byte) 0xBF;
		System.arraycopy(utf8, 0, bom, 3, utf8.length);
		assertEquals("\uFEFF今日", text(bom, null));
		// FE FF selects UTF-16 big-endian, and the mark does not appear in the result.
		assertEquals("ab", text(new byte[] { (byte) 0xFE, (byte) 0xFF, 0, 'a', 0, 'b' }, null));
		String rss = new File(PlayerHost.PROJECT, "stubs/content/web/news.rss").toURI().toString();
		// Only the feed's titles are kept, joined with nothing between them.
		assertEquals("Sample newsFirst headlineSecond headline", text(new byte[0], rss));
		File feed = new File(MbsConfig.sourcelist + "feed.rss");
		Files.write(feed.toPath(), "<rss><title>Last</title>".getBytes());
		assertEquals("a feed may end with its last title", "Last", text(new byte[0], feed.toURI().toString()));
		Files.write(feed.toPath(), "<rss><title type=\"text\">Feed</title><title>Kept</title><title>Open".getBytes());
		// A title tag with attributes and a title left open at the end of the feed are both
		// dropped.
		assertEquals("Kept", text(new byte[0], feed.toURI().toString()));
		MaterialModel missing = new MaterialModel();
		missing.setF("none.txt");
		// A missing file gives an empty string rather than an error.
		assertEquals("", player.getText(missing).toString());
	}

	@Test
	public void getStatisticWeighsLettersOnceOthersTwiceAndAddsATenth() {
		assertEquals(3, player.getStatistic("ab1"));
		assertEquals(4, player.getStatistic("中文"));
		// Eleven characters of weight two give 22; 23 fits adding a tenth of the character count
		// (1.1) and dropping the fraction, which also gives 3 for "ab1" (3 + 0.3) and 4 for the
		// two-character string (4 + 0.2).
		assertEquals(23, player.getStatistic("一二三四五六七八九十百"));
	}

	@Test
	public void stringPicSizesTheBitmapFromTheTextAndRejectsBlankText() {
		Bitmap bitmap = player.stringPic("ab1", 0, 50, "", "", null);
		// With integer division, 3 * 18 * 9 / 17 is 486 / 17 = 28, so the expected width is 28 +
		// 15 = 43.
		assertEquals(3 * 18 * 9 / 17 + 15, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		assertEquals(0xFFFFFFFF, maxPixel(bitmap));
		assertEquals(0xFF00FF00, maxPixel(player.stringPic("ab1", 30, 50, "#00FF00", "", null)));
		// Text of spaces alone gives no bitmap.
		assertNull(player.stringPic("  ", 20, 50, "#FFFFFF", "", null));
		assertEquals("no colours: white text", 0xFFFFFFFF, maxPixel(player.stringPic("ab1", 0, 50, null, null, null)));
	}

	/**
	 * The comparison is unsigned so that opaque white, 0xFFFFFFFF, ranks above every other colour
	 * instead of counting as negative.
	 */
	private static int maxPixel(Bitmap bitmap) {
		int seen = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Integer.compareUnsigned(bitmap.getPixel(x, y), seen) > 0) {
					seen = bitmap.getPixel(x, y);
				}
			}
		}
		return seen;
	}
}
