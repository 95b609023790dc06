/*
 * Handles a WeChat pay callback by opening MainActivity on AppConfig's pay result URL and closing
 * itself, whatever the result in resp. Everything else is inherited from WXEntryActivity.
 */
package com.beldavik.android.wxapi;

import android.content.Intent;

import com.beldavik.android.AppConfig;
import com.beldavik.android.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付回调，与登陆回调一样接收微信的结果
 */
public class WXPayEntryActivity extends WXEntryActivity {

	// 支付结果，打开支付结果页面
	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("url", AppConfig.getPayResultUrl());
		startActivity(intent);
		finish();
	}
}
