/*
 * Covers what LogoActivity does on launch. The first launch goes to the guide, posts statistics
 * once and stores the returned user id; a later launch goes straight to the main page. The tests
 * also cover the no-network dialog and the update offer read from version.xml. They check that the
 * update downloads into an installer intent, and that launching continues when the update is
 * cancelled or the server is down.
 */
package com.beldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ImageView;

import appserver.AppServer;

import com.beldavik.android.network.AppNetwork;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class StartTest extends AppTestCase {

	private AlertDialog launchWithNewerVersion() throws InterruptedException {
		// Version 2 is expected to be newer than the installed versionCode, so UpdateManager
		// should offer the url from this feed.
		AppServer.replaced.put("app.appsite.example/download/version.xml",
				"<update><version>2</version><url>http://app.appsite.example/download/mm1g.apk</url></update>");
		Robolectric.buildActivity(LogoActivity.class).setup();
		// The check runs on a background thread, so the dialog appears only after waitFor has run
		// the posted result on the main looper.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.version_up), shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void firstLaunchOpensGuideAndKeepsUserIdThenMainPage() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertNotNull(((ImageView) logo.findViewById(R.id.logo)).getDrawable());
		// With nothing stored yet, this launch should open the guide rather than the main page.
		assertStarted(StartActivity.class);
		assertTrue(logo.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// commitStatisticsData saves the id on its own thread, so this polls until the id can be
		// read.
		assertTrue(waitFor(() -> AppConfig.readUserId(app) != null));

		Robolectric.buildActivity(LogoActivity.class).setup();
		// The second launch goes to the main page, and the count shows that statistics were posted
		// only on the first launch.
		assertStarted(MainActivity.class);
		assertEquals(1, AppServer.requests.stream().filter(r -> r.endsWith("/statistics")).count());
	}

	@Test
	public void noNetworkDialogExitsOrOpensWifiSettings() throws Exception {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Two launches with no active network; Cancel on the latest dialog is expected to finish
		// both, and nothing else should start.
		Activity held = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Activity cancelled = Robolectric.buildActivity(LogoActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.net_error_title), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.net_connection_error), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(() -> held.isFinishing() && cancelled.isFinishing()));
		assertNull(shadowOf(app).getNextStartedActivity());

		Activity ensured = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK should open the system Wi-Fi settings and finish the launch.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
		assertTrue(ensured.isFinishing());
	}

	@Test
	public void networkStateNamesTheConnection() {
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		AppNetwork network = AppNetwork.getInstance(app);
		assertTrue(network.isWifiConnected() && !network.isMobileConnected());
		// getConnectedType should follow the active network's type, and return -1 once there is
		// none.
		assertEquals(manager.getActiveNetworkInfo().getType(), network.getConnectedType());
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(-1, network.getConnectedType());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Storage is marked as mounted before the download; the file in the installer intent must
		// then match the served APK byte for byte.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launchWithNewerVersion().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/site/app.appsite.example/download/mm1g.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void startGoesOnWhenUpdateIsCancelledOrServerIsDown() throws Exception {
		launchWithNewerVersion().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertStarted(StartActivity.class);
		// With the server stopped the version check fails, which UpdateManager treats as no
		// update, so this second launch reaches the main page.
		AppServer.stop();
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertStarted(MainActivity.class);
	}
}
