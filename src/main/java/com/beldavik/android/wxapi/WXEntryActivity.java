/*
 * Receives results from the WeChat SDK. On create and on each new intent it passes the intent to
 * the SDK, which calls back into onReq or onResp. onResp turns the authorization result into a
 * page URL and a message code and posts them to the Handler. For the three known codes the Handler
 * opens MainActivity with that URL as the "url" extra, and in every case it finishes this
 * activity.
 */
package com.beldavik.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldavik.android.AppConfig;
import com.beldavik.android.MainActivity;
import com.beldavik.android.MyActivityManager;
import com.beldavik.android.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登陆
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	// 发送的消息状态
	private static final int MESSAGE_STATE_LOGIN_SUCCESS = 1;
	private static final int MESSAGE_STATE_LOGIN_CANCEL = 2;
	private static final int MESSAGE_STATE_LOGIN_FAILED = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyActivityManager.getInstance().addActivity(this);
		api = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID, true);
		api.registerApp(AppConfig.APP_ID);
		// Passing this as the handler is what routes the SDK's callbacks to onReq and onResp.
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that later getIntent calls return this one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// ERR_OK = 0(用户同意)
	// ERR_AUTH_DENIED = -4（用户拒绝授权）
	// ERR_USER_CANCEL = -2（用户取消）
	@Override
	public void onReq(BaseReq req) {
		int type = req.getType();
		// All incoming requests are ignored.
		switch (type) {
		default:
			break;
		}
	}

	@Override
	// 处理登陆回调
	public void onResp(BaseResp resp) {
		// Treats every response as a SendAuth.Resp; its code is the authorization code sent on to
		// the server callback.
		String code = ((SendAuth.Resp) resp).code;
		String url = "";
		int whichMessage = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// On success the authorization code is appended to the server callback URL.
			url = "http://m.shop.example//index.php/api/weixinapplogin/callback/?code=" + code;
			whichMessage = MESSAGE_STATE_LOGIN_SUCCESS;
			break;
		// 用户取消
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			url = "http://m.shop.example/index.php/mobile/user/login";
			whichMessage = MESSAGE_STATE_LOGIN_CANCEL;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			url = "http://m.shop.example/index.php/mobile/user/login";
			whichMessage = MESSAGE_STATE_LOGIN_FAILED;
			break;
		// Any other code leaves whichMessage at 0 and url empty, so the Handler finishes without
		// opening MainActivity.
		default:
			Utils.debug("error:" + resp.errCode);
			break;
		}
		Message message = new Message();
		message.what = whichMessage;
		message.obj = url;
		mHandler.sendMessage(message);
	}

	// 处理回调方法
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_LOGIN_SUCCESS:
			case MESSAGE_STATE_LOGIN_CANCEL:
			case MESSAGE_STATE_LOGIN_FAILED:
				Intent intent = new Intent();
				intent.setClass(WXEntryActivity.this, MainActivity.class);
				intent.putExtra("url", (String) msg.obj);
				startActivity(intent);
				break;
			default:
				break;
			}
			// Runs for every message, so this activity always closes once a response has been
			// handled.
			finish();
		}
	};

}
