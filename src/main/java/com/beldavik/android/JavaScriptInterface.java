/*
 * A bridge object whose @JavascriptInterface methods a web page's JavaScript can call. The
 * constructor creates and registers the WeChat API once, and both methods send through it: a login
 * authorisation request, and a payment request built from a JSON string. The payment path stores
 * the order id and result URL in AppConfig before it builds and signs the request.
 */
package com.beldavik.android;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.beldavik.android.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

class JavaScriptInterface {

	private IWXAPI api;

	private Context mContext;

	JavaScriptInterface(Context c) {
		mContext = c;
		api = WXAPIFactory.createWXAPI(mContext, AppConfig.APP_ID);
		api.registerApp(AppConfig.APP_ID);// 微信分享与支付注册
	}

	/**
	 * 微信登陆
	 */
	@JavascriptInterface
	public void wxLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		api.sendReq(req);
	}

	/**
	 * 发起微信支付
	 * 
	 * @param obj
	 */
	@JavascriptInterface
	public void mm1gWXPay(String obj) {
		try {
			if (obj != null) {
				// Expected shape: top-level orderid, reurl, paykey and payinfo, where payinfo
				// holds appid, partnerid, prepayid and timestamp. Any missing key throws
				// JSONException, which is caught below, so no request is sent; if paykey alone is
				// missing, the order id and URL have already been stored.
				JSONObject objs = new JSONObject(obj);
				Object payinfo = objs.get("payinfo");
				JSONObject jsonObject = new JSONObject(payinfo.toString());
				AppConfig.setPayOrderId(objs.getString("orderid"));
				AppConfig.setPayResultUrl(objs.getString("reurl"));
				String paykey=objs.getString("paykey");
				PayReq req = new PayReq();
				req.appId = jsonObject.getString("appid");
				req.partnerId = jsonObject.getString("partnerid");
				req.prepayId = jsonObject.getString("prepayid");
				// The nonce and package are made here, not taken from payinfo, and these same
				// fields feed getWXSign, so the sign covers exactly what is sent.
				req.nonceStr = Utils.Guid();
				req.timeStamp = jsonObject.getString("timestamp");
				req.packageValue = "Sign=WXPay";
				req.sign = AppConfig.getWXSign(req.appId, req.partnerId,
						req.prepayId, req.packageValue, req.nonceStr,
						req.timeStamp,paykey);
				api.sendReq(req);
			} else {
				Utils.debug("mm1gWXPay error: obj is null!");
			}

		} catch (Exception e) {
			// Failures are only printed, and the calling page gets no result.
			e.printStackTrace();
		}
	}
}
