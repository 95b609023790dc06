package com.beldavik.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldavik.android.AppConfig;
import com.beldavik.android.MainActivity;
import com.beldavik.android.MyActivityManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyActivityManager.getInstance().addActivity(this);
		api = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	// 支付结果，打开支付结果页面
	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("url", AppConfig.getPayResultUrl());
		startActivity(intent);
	}
}
