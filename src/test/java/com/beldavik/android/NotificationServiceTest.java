/*
 * Checks NotificationService's timed push. At each configured push time it fetches message.json
 * and posts notice 1000, which opens MainActivity while the app is running and LogoActivity after
 * it is destroyed. The second test checks that repeated start commands share one message thread,
 * which ends when the service is destroyed.
 */
package com.beldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import appserver.AppServer;

import com.beldavik.android.notification.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class NotificationServiceTest extends AppTestCase {
	private static final long HOUR = 3600 * 1000L;
	/**
	 * Host plus path, without the scheme, which is the form AppServer.requests records.
	 */
	private static final String MESSAGE = "app.shop.example/appconfig/message.json";

	/** The activity that notice 1000 opens, or null while there is none. */
	private String noticeOpens(NotificationManager manager) {
		Notification notice = shadowOf(manager).getNotification(1000);
		// Reads which activity the notice's content PendingIntent would launch.
		return notice == null ? null : shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void postsTheServerMessageAtEachPushTime() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Built from the service intent that MainActivity.onCreate started, so the service
		// receives the same start as in the app.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);

		// config.properties: pushtime=9:0:0,20:0:0, on Android's clock
		AppServer.replaced.put(MESSAGE, "{\"title\":\"t\",\"message\":\"m\",\"isShow\":false}");
		// 9 * HOUR is 32,400,000 ms, nine hours into the clock, which matches the 9:0:0 push time.
		SystemClock.setCurrentTimeMillis(9 * HOUR);
		assertTrue(waitFor(() -> AppServer.requests.stream().filter(MESSAGE::equals).count() >= 2));
		assertNull(noticeOpens(manager));

		// Clearing the override lets the server answer from its file on disk, whose title and text
		// the asserts below expect.
		AppServer.replaced.clear();
		assertTrue(waitFor(() -> noticeOpens(manager) != null));
		assertEquals(MainActivity.class.getName(), noticeOpens(manager));
		Notification notice = shadowOf(manager).getNotification(1000);
		assertEquals("商城活动", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今日特价商品已上架", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Destroying MainActivity clears the running flag, so the notice at 20 * HOUR is expected
		// to open LogoActivity instead.
		main.destroy();
		SystemClock.setCurrentTimeMillis(20 * HOUR);
		assertTrue(waitFor(() -> LogoActivity.class.getName().equals(noticeOpens(manager))));
		service.destroy();
	}

	/** How many push-notice threads are running. */
	private static long messageThreads() {
		// Counts live threads whose class name ends in $MessageThread.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("$MessageThread")).count();
	}

	@Test
	public void runsOneMessageThreadUntilDestroyed() throws Exception {
		// Two start commands on one service must still leave exactly one such thread.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertTrue(waitFor(() -> messageThreads() == 1));
		service.destroy();
		assertTrue(waitFor(() -> messageThreads() == 0));
	}
}
