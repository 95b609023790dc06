/*
 * Shows the shop pages in a WebView. The guide's entry button and the WeChat pay callback both
 * open this screen. On create it registers with MyActivityManager, sets the app-running flag in
 * AppConfig and starts NotificationService; onDestroy clears that flag. Back walks the WebView
 * history first and asks to exit only once the history is used up.
 */
package com.beldavik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldavik.android.notification.NotificationService;

/**
 * 主页，WebView显示商城页面
 */
public class MainActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 把当前Activity加入Activity栈管理
		MyActivityManager.getInstance().addActivity(this);
		// NotificationServiceTest expects the notice to open MainActivity while this flag is true
		// and LogoActivity after onDestroy clears it.
		AppConfig.setAppRunningState(true);
		// 启动推送服务
		startService(new Intent(this, NotificationService.class));

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabasePath(getFilesDir().getAbsolutePath()
				+ AppConfig.APP_CACAHE_DIRNAME);
		// Exposes JavaScriptInterface to page scripts under the name android; WeChatTest reaches
		// the login and pay calls through this name.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "android");
		// 链接在WebView中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		// WXPayEntryActivity passes the pay result page in this extra; a plain launch has no extra
		// and falls back to AppConfig.URL.
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url != null ? url : AppConfig.URL);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit_title);
		builder.setMessage(R.string.exit_content);
		builder.setPositiveButton(R.string.ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyActivityManager.getInstance().exit();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	protected void onDestroy() {
		AppConfig.setAppRunningState(false);
		super.onDestroy();
	}
}
