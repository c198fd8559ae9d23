package com.fenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.syrelix.base.cache.MbsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.ManagementServerStandIn;

/** settings from the settings app */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsAppTest {

	@Test
	public void serverAddressAndCardComeFromTheSettingsApp() throws Exception {
		PlayerHost.freshCard();
		File card = new File("mnt/other/");
		PackageInfo settings = new PackageInfo();
		settings.packageName = "com.syrelix.mbstools";
		settings.applicationInfo = new ApplicationInfo();
		settings.applicationInfo.packageName = settings.packageName;
		// The package's data folder lies under mnt, so freshCard at the start of a later run
		// removes these preferences as well.
		settings.applicationInfo.dataDir = new File("mnt/settings-app").getAbsolutePath();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(settings);
		app.createPackageContext("com.syrelix.mbstools", 0).getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit().putString("IP", "localhost").putString("rootPath", "mnt/other/").commit();
		// av_Player.xml is not on mnt/other yet, so serverPort reads the port from the assets
		// copy.
		ManagementServerStandIn server = PlayerHost.server(card);
		try {
			PlayerHost.start();

			assertEquals("mnt/other/", MbsConfig.rootPath);
			assertTrue(new File(card, "MBSPlayerz/playlist").isDirectory());
			assertTrue(new File(card, "MBSPlayerz/av_Player.xml").exists());
			// The address is built from the IP preference and the port in the av_Player.xml now on
			// the card.
			assertEquals("http://localhost:" + PlayerHost.serverPort(card), MbsConfig.serverAddress);
			assertTrue(PlayerHost.runUntil(10000, () -> PlayerHost.recorded().contains("do=heartbeat")));
		} finally {
			server.stop();
		}
	}
}
