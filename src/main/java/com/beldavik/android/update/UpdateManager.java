/*
 * Reads a version.xml feed, and if it names a newer build, asks the user, downloads the APK and
 * hands it to the system installer. Network work runs on background threads, and each outcome is
 * posted to the main looper through mHandler before any dialog or callback runs. A feed that is
 * not newer, a failed read, the cancel button or a failed download each end in
 * UpdateInterface.updateFinish so the caller can continue; opening the installer does not.
 */
package com.beldavik.android.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.beldavik.android.R;
import com.beldavik.android.utils.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：读取服务器version.xml，有新版本时提示下载安装
 */
public class UpdateManager {

	private static UpdateManager updateManager;
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily creates one shared instance but replaces its context on every call, so the latest
	 * caller's context is used.
	 */
	public static UpdateManager getInstance(Context context) {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		updateManager.mContext = context;
		return updateManager;
	}

	/** 检查版本更新：path为version.xml地址，无新版本、取消或读取失败时回调updateFinish */
	public void checkVersionUpdate(final String path, final UpdateInterface update) {
		// Copied into a local so the thread and later dialogs keep this call's context even if
		// getInstance runs again in the meantime.
		final Context context = mContext;
		new Thread() {
			@Override
			public void run() {
				String apkUrl = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(5000);
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(conn.getInputStream(), "UTF-8");
					int version = 0;
					// Visits every tag, so a repeated version or url tag leaves its last value; a
					// missing version tag leaves 0, which is not newer for any versionCode of 0 or
					// more.
					for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
						if (type == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
							// A non-numeric version throws NumberFormatException, and the catch
							// below turns that into no update.
							version = Integer.parseInt(parser.nextText().trim());
						} else if (type == XmlPullParser.START_TAG && "url".equals(parser.getName())) {
							apkUrl = parser.nextText().trim();
						}
					}
					// Only a strictly greater number keeps the url: feed version 2 against an
					// installed versionCode of 1 offers the update, while 1 against 1 drops it.
					if (version <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
						apkUrl = null;
					}
				} catch (Exception e) {
					apkUrl = null;
					Utils.debug("checkVersionUpdate error: " + e);
				}
				final String newApkUrl = apkUrl;
				// The dialog and the callback must run on the main thread, so the outcome is
				// posted there rather than handled on this worker thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (newApkUrl != null) {
							showUpdateDialog(context, newApkUrl, update);
						} else {
							update.updateFinish();
						}
					}
				});
			}
		}.start();
	}

	private void showUpdateDialog(final Context context, final String apkUrl,
			final UpdateInterface update) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.version_up);
		builder.setPositiveButton(R.string.ensure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(context, apkUrl, update);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						update.updateFinish();
					}
				});
		builder.show();
	}

	/** 下载Apk，完成后交给系统安装 */
	private void downloadApk(final Context context, final String apkUrl,
			final UpdateInterface update) {
		// Handed to getFileFromServer together with the URL, and dismissed on the main thread
		// whatever the outcome.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.downloading));
		pd.show();
		new Thread() {
			@Override
			public void run() {
				File file = null;
				try {
					file = DownloadManager.getInstance().getFileFromServer(apkUrl, pd);
				} catch (Exception e) {
					Utils.debug("download error: " + e);
				}
				final File apk = file;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// A null file, whether the download threw or returned none, sends the
						// caller on through updateFinish instead of the installer.
						if (apk == null) {
							update.updateFinish();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
