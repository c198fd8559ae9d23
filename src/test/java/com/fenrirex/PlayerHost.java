package com.fenrirex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenrirex.playerCache.ApplicationContent;
import com.syrelix.base.cache.MbsConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ManagementServerStandIn;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a run, which Robolectric stands in for: it starts MbsActivity, creates and
 * binds each service that the activity bound (Robolectric only records bindService), and runs
 * the main looper in real time so that broadcasts and handler messages are delivered.
 */
public class PlayerHost {

	public static final File PROJECT = new File(System.getProperty("project.dir", "."));

	public static MbsActivity start() throws Exception {
		MbsActivity activity = Robolectric.buildActivity(MbsActivity.class).setup().get();
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().bind();
		}
		return activity;
	}

	/** starts the player on an empty card and has it download the server's content and show it */
	public static void startAndDownload() throws Exception {
		start();
		queue("1501");
		assertTrue(runUntil(30000, () -> MbsConfig.isFlag && ApplicationContent.mapBasePlayer.size() == 7));
	}

	/** runs the main looper until the condition holds or the time is up; returns the condition */
	public static boolean runUntil(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		return true;
	}

	/** an empty card, mnt/sdcard/ of the working folder, with the player's folder on it */
	public static File freshCard() throws Exception {
		delete(new File("mnt"));
		delete(new File("standin"));
		delete(new File("su-standin.log"));
		File card = new File("mnt/sdcard");
		new File(card, "MBSPlayerz").mkdirs();
		return card;
	}

	/** a fresh card holding the sample playbill and its media */
	public static File sampleCard() throws Exception {
		File card = freshCard();
		copy("playlist", card, "playlist");
		copy("source", card, "source");
		return card;
	}

	/** copies a folder of the sample content (stubs/content/) to a folder of the card */
	public static void copy(String content, File card, String folder) throws Exception {
		File to = new File(card, "MBSPlayerz/" + folder);
		to.mkdirs();
		for (File f : new File(PROJECT, "stubs/content/" + content).listFiles()) {
			Files.copy(f.toPath(), new File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** the server stand-in on the card's port, serving stubs/content/ and recording in standin/ */
	public static ManagementServerStandIn server(File card) throws Exception {
		return new ManagementServerStandIn(serverPort(card), new File(PROJECT, "stubs/content"), new File("standin"));
	}

	/** queues a command for the heartbeat, as an operator does */
	public static void queue(String line) throws Exception {
		try (FileWriter out = new FileWriter("standin/commands", true)) {
			out.write(line + "\n");
		}
	}

	/** whether the app has broadcast the code with the argument */
	public static boolean sent(String code, String arg) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (code.equals(intent.getStringExtra("code"))
					&& Arrays.asList(intent.getStringArrayExtra("args")).contains(arg)) {
				return true;
			}
		}
		return false;
	}

	/** whether the scrolling thread of a TextView or ETextView runs */
	public static boolean scrolling(View view) {
		try {
			Field field = view.getClass().getDeclaredField("scrollThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(view);
			return thread != null && thread.isAlive();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** what the stand-in has recorded so far */
	public static String recorded() {
		return text(new File("standin/requests.log"));
	}

	/** a file's text, "" while it is missing */
	public static String text(File f) {
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** the server port that av_Player.xml on the card, or else in the assets, gives */
	public static int serverPort(File card) throws Exception {
		File xml = new File(card, "MBSPlayerz/av_Player.xml");
		if (!xml.exists()) {
			xml = new File(PROJECT, "assets/av_Player.xml");
		}
		Matcher m = Pattern.compile("name=\"serverPort\">(\\d+)<")
				.matcher(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
		m.find();
		return Integer.parseInt(m.group(1));
	}
}
