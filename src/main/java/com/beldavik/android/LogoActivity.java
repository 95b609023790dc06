/*
 * Splash screen that shows the logo, then checks the network. When connected, it runs the version
 * update check, and once UpdateManager calls updateFinish it waits 1000 ms. It then sends a
 * returning user to MainActivity and a first launch to StartActivity, submitting statistics first
 * when no user id is stored. With no network, a dialog offers Wi-Fi settings or cancel, and both
 * buttons call MyActivityManager exit. The activity registers with MyActivityManager so that exit
 * can reach it.
 */
package com.beldavik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.beldavik.android.network.AppNetwork;
import com.beldavik.android.update.UpdateInterface;
import com.beldavik.android.update.UpdateManager;
import com.beldavik.android.utils.Utils;

/**
 * App启动界面
 * 
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		// 把当前Activity加入Activity栈管理
		MyActivityManager.getInstance().addActivity(this);

		// 显示Logo、背景
		Bitmap bm = Utils.readBitmap(this, R.drawable.logo);
		Resources res = getResources();
		BitmapDrawable bd = new BitmapDrawable(res, bm);
		ImageView logo = (ImageView) findViewById(R.id.logo);
		// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		logo.setImageDrawable(bd);

		// 网络检查
		if (AppNetwork.getInstance(this).isNetworkConnected()) {
			// 版本更新检查
			UpdateManager.getInstance(this).checkVersionUpdate(
					AppConfig.VERSION_CHECK_URL, new UpdateInterface() {
						@Override
						public void updateFinish() {
							// 延迟隐藏Logo，老用户转向MainActivity，新用户转向StartActivity
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									// checkIsOldUser marks the user as old on its first call, so
									// the first launch routes to StartActivity and all later
									// launches to MainActivity; a second call here would always
									// see true.
									if(AppConfig.checkIsOldUser(LogoActivity.this)){
										intent.setClass(LogoActivity.this,MainActivity.class);
									}else{
										intent.setClass(LogoActivity.this, StartActivity.class);
									}
									// 尚无UserId时提交统计数据
									if (AppConfig.readUserId(LogoActivity.this) == null) {
										Utils.commitStatisticsData(LogoActivity.this);
									}
									// 启动进入主页
									startActivity(intent);
									// Finishing removes the splash from the back stack, so Back
									// from the next screen does not return here.
									LogoActivity.this.finish();
								}
							}, 1000);
						}
					});
		} else {// 网络设置
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.net_error_title);
			builder.setMessage(R.string.net_connection_error);
			builder.setPositiveButton(R.string.ensure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_WIFI_SETTINGS);
							// The settings screen is opened and exit is called at once; the
							// network check is not retried here after the user connects.
							startActivity(intent);
							MyActivityManager.getInstance().exit();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyActivityManager.getInstance().exit();
						}
					});
			builder.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
