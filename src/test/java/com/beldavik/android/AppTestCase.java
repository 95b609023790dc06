package com.beldavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;

import com.beldavik.android.network.AppNetwork;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test with the server stand-in up and WeChat answering "cancelled". */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServerAndForgetLastTest() throws Exception {
		AppServer.start();
		AppServer.replaced.clear();
		AppServer.requests.clear();
		WXAPIFactory.answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
		WXAPIFactory.sentReq = null;
		WXAPIFactory.registeredAppId = null;
		// AppNetwork keeps the ConnectivityManager of the first test's application
		Field network = AppNetwork.class.getDeclaredField("mNetwork");
		network.setAccessible(true);
		network.set(null, null);
	}

	/** Runs the main looper and its delayed tasks until the condition holds; false after about 10 s. */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		}
		return condition.getAsBoolean();
	}

	/** The next activity that the app starts. */
	protected Intent nextStarted() throws InterruptedException {
		assertTrue("no activity started", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		return shadowOf(app).getNextStartedActivity();
	}

	protected void assertStarted(Class<?> activity) throws InterruptedException {
		assertEquals(activity.getName(), nextStarted().getComponent().getClassName());
	}

	/** Opens the activity that an intent names, as Android would. */
	protected Activity open(Intent intent) throws ClassNotFoundException {
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
	}
}
