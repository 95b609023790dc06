/*
 * Exercises the JavaScriptInterface that MainActivity registers as android, with WXAPIFactory
 * answering as each test sets. Each call is followed into the wxapi activity and from there into
 * MainActivity, whose url extra shows where the flow lands. Cancel should reach the login page,
 * success the login callback with the code, and paying the pay result page. The tests also check
 * the pay signature, that bad pay JSON sends nothing, and that the refresh broadcast registers
 * AppConfig.APP_ID.
 */
package com.beldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.beldavik.android.wxapi.WXEntryActivity;
import com.beldavik.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends AppTestCase {

	private JavaScriptInterface bridge() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes the object MainActivity actually registered on its WebView, so the test calls the
		// same instance that page scripts would.
		return (JavaScriptInterface) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("android");
	}

	/** Follows WeChat's answer to the wxapi activity; returns the URL that it opens in MainActivity. */
	private String answeredUrl(Class<?> entryActivity) throws Exception {
		// The first started activity must be the expected wxapi class; opening it delivers
		// WeChat's answer, which then starts MainActivity.
		assertTrue(entryActivity.isInstance(open(nextStarted())));
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main.getStringExtra("url");
	}

	@Test
	public void loginOpensTheLoginPageOrTheCallbackWithTheCode() throws Exception {
		JavaScriptInterface bridge = bridge();
		bridge.wxLogin();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentReq).scope);
		assertEquals("http://m.shop.example/index.php/mobile/user/login", answeredUrl(WXEntryActivity.class));

		// ERR_OK with code c0de is expected to put that code into the callback URL.
		WXAPIFactory.answer(BaseResp.ErrCode.ERR_OK, "c0de");
		bridge.wxLogin();
		assertTrue(answeredUrl(WXEntryActivity.class).endsWith("/weixinapplogin/callback/?code=c0de"));
	}

	@Test
	public void payIsSignedSentAndAnsweredOnTheResultPage() throws Exception {
		// Fixed inputs pin getWXSign's exact output, including its uppercase hex form.
		assertEquals("57E3CF792D247CA5505FFBA4BA039C1F",
				AppConfig.getWXSign("wx1", "p1", "pp1", "Sign=WXPay", "n1", "1700000000", "k"));
		JavaScriptInterface bridge = bridge();
		bridge.mm1gWXPay("{\"orderid\":\"A1\",\"reurl\":\"http://m.appsite.example/pay/result\",\"paykey\":\"k\","
				+ "\"payinfo\":{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"timestamp\":\"1700000000\"}}");
		PayReq req = (PayReq) WXAPIFactory.sentReq;
		assertEquals("wx1 p1 pp1 1700000000 Sign=WXPay",
				String.join(" ", req.appId, req.partnerId, req.prepayId, req.timeStamp, req.packageValue));
		// The nonce is generated, so only its length is checked, and the sign is recomputed from
		// the nonce that was actually sent.
		assertTrue(req.nonceStr.length() > 0 && req.nonceStr.length() <= 32);
		assertEquals(AppConfig.getWXSign("wx1", "p1", "pp1", "Sign=WXPay", req.nonceStr, "1700000000", "k"), req.sign);
		// The order id from the JSON should be stored in AppConfig.
		assertEquals("A1", AppConfig.getPayOrderId());
		assertEquals("http://m.appsite.example/pay/result", answeredUrl(WXPayEntryActivity.class));

		// Reset so the two bad calls below can be shown to send nothing.
		WXAPIFactory.sentReq = null;
		bridge.mm1gWXPay(null);
		// Unterminated JSON, like null, must be ignored without sending a request or opening a
		// screen.
		bridge.mm1gWXPay("{\"orderid\":\"A2\"");
		assertNull(WXAPIFactory.sentReq);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void refreshBroadcastRegistersTheApp() {
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Runs the main looper so the broadcast reaches its receiver before the assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppConfig.APP_ID, WXAPIFactory.registeredAppId);
	}
}
