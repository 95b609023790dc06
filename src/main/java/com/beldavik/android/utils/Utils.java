/*
 * Static helpers shared across the app, mostly thin wrappers around platform calls. The one with
 * side effects is commitStatisticsData. On its own thread it posts the channel, the app version,
 * and the device model and release, then saves the first line of the response as the user id
 * through AppConfig. Failures in the properties and statistics helpers are only passed to debug,
 * which logs nothing unless BuildConfig.DEBUG is set.
 */
package com.beldavik.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.beldavik.android.AppConfig;
import com.beldavik.android.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.UUID;

public class Utils {
	private static final String TAG = "mm1g";

	/** 读取资源图片 */
	public static Bitmap readBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 调试输出 */
	public static void debug(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/** MD5，32位小写 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			// Reading the digest as a positive BigInteger and padding it to 32 hex digits keeps
			// leading zeros; without %032x, a digest starting with byte 0x0f would lose its first
			// digit.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 随机字符串 */
	public static String Guid() {
		// A random UUID with its four dashes removed, which leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 读取assets中的配置文件 */
	public static String paseConfigDataProperties(String fileName, String key) {
		Properties properties = new Properties();
		try {
			// Read through the class loader from /assets/ on the classpath; if the file is absent,
			// load throws, the error is only logged, and the key reads as null.
			InputStream is = Utils.class.getResourceAsStream("/assets/" + fileName);
			properties.load(is);
			is.close();
		} catch (Exception e) {
			debug("properties error: " + e);
		}
		return properties.getProperty(key);
	}

	/** 提交统计数据（渠道、版本、机型、系统版本），保存返回的UserId */
	public static void commitStatisticsData(final Context context) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Model and release are URL-encoded because device names can contain spaces;
					// channel and versionName are sent as they are.
					String data = "channel=" + AppConfig.CHANNEL_ID
							+ "&version=" + context.getPackageManager().getPackageInfo(
									context.getPackageName(), 0).versionName
							+ "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
							+ "&release=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(
							AppConfig.STATISTICS_URL).openConnection();
					conn.setConnectTimeout(5000);
					// With output enabled, HttpURLConnection sends this form body as a POST.
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(data.getBytes("UTF-8"));
					os.close();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String userId = reader.readLine();
					reader.close();
					// An empty or missing first line leaves any stored user id unchanged.
					if (userId != null && userId.length() > 0) {
						AppConfig.writeUserId(context, userId);
					}
				} catch (Exception e) {
					debug("commitStatisticsData error: " + e);
				}
			}
		}.start();
	}
}
