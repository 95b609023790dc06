/*
 * Runs a background loop for as long as the service lives, waking each second to compare the clock
 * with the configured push times. On a match it fetches JSON from a fixed URL, and if isShow is
 * true it posts a status-bar notification carrying the title and message. onStartCommand builds
 * the shared Notification and starts the thread once, and onDestroy clears its flag so the loop
 * stops after its current pass. Tapping the notification opens MainActivity when AppConfig reports
 * the app running, otherwise LogoActivity.
 */
package com.beldavik.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;

import com.beldavik.android.AppConfig;
import com.beldavik.android.LogoActivity;
import com.beldavik.android.MainActivity;
import com.beldavik.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NotificationService extends Service {

	private NotificationManager notificatioManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	/**
	 * Each post uses this one ID, so a new notification replaces the previous one rather than
	 * stacking.
	 */
	private int notificationID = 1000;
	private MessageThread msgThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.defaults = Notification.DEFAULT_SOUND;

		// Repeated start commands rebuild the Notification but keep the thread already running.
		if (msgThread == null) {
			msgThread = new MessageThread();
			msgThread.isRunning = true;
			msgThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 循环读取服务器消息内容
	 * 
	 * @return服务器json
	 */
	public String getServerMessage() {
		// Stays empty if the request fails, so the JSONObject constructor in the loop throws and
		// that push is skipped.
		String s = "";
		try {
			// 通过内置URL对象对网络地址的访问，通过服务器读取数据
			URL url = new URL("http://app.shop.example/appconfig/message.json");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect step has a timeout; reads have none set here.
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream is = conn.getInputStream();
			// 将读取的内容保存到字符串中
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			s = sb.toString();
			System.out.println("s:" + s);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;

	}

	/**
	 * 执行定时
	 */
	class MessageThread extends Thread {
		/**
		 * Volatile so the false written by onDestroy on the main thread is seen by this loop.
		 */
		private volatile boolean isRunning = false;
		/**
		 * Read once when the thread is created, so later changes to the push times are not picked
		 * up. Each map needs hour, min and sec keys, or unboxing throws inside the loop.
		 */
		ArrayList<HashMap<String, Integer>> arrayList = AppConfig.getPushTime();
		Time t = new Time();
		Intent intent = new Intent();

		@Override
		public void run() {

			super.run();
			while (isRunning) {
				try {
					Thread.sleep(1000);
					// A push time of 9:30:00 matches only if a wake-up lands while t.second is 0
					// in that minute.
					t.setToNow();
					//程序后台判断
					if (AppConfig.getAppRunningState()) {
						intent.setClass(NotificationService.this,
								MainActivity.class);
					} else {
						intent.setClass(NotificationService.this,
								LogoActivity.class);
					}

					for (HashMap<String, Integer> hashMap : arrayList) {
						int hour = hashMap.get("hour");
						int min = hashMap.get("min");
						int sec = hashMap.get("sec");
						// 当时间定时，进入循环取出服务器消息
						if (t.hour == hour && t.minute == min && t.second == sec) {
							// The fetch runs on this thread, so the next once-a-second check waits
							// until the request finishes.
							String serverMessage = NotificationService.this.getServerMessage();
							System.out.println("serverMessage:" + serverMessage);
							JSONObject json = new JSONObject(serverMessage);
							System.out.println("json:" + json);
							if (json != null) {
								boolean isshow = json.getBoolean("isShow");
								System.out.println("isshow:" + isshow);
								if (isshow) {
									String message = json.getString("message");
									notification.tickerText = json
											.getString("title");

									System.out.println("AppConfig.getAppRunningState()");
									pendingIntent = PendingIntent.getActivity(
											NotificationService.this, 0,
											intent, 0);
									notification.extras.putCharSequence(Notification.EXTRA_TITLE, notification.tickerText);
									notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
									notification.contentIntent = pendingIntent;

									// 显示通知到状态栏
									notificatioManager.notify(notificationID,
											notification);
								}
							}
						}
					}
				} catch (Exception e) {
					// Catching everything keeps the loop alive after a network, JSON or
					// missing-key error.
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		if (msgThread != null) {
			msgThread.isRunning = false;
		}
		super.onDestroy();
	}
}
