/*
 * Wraps the system ConnectivityManager to report whether any network, Wi-Fi or mobile is
 * available, and the type of the active network. getInstance creates one instance lazily, and its
 * constructor stores the manager in a static field that every query reads.
 */
package com.beldavik.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络管理类
 *
 */
public class AppNetwork {
	private static AppNetwork mNetwork;
	private static ConnectivityManager mConnectivityManager;

	private AppNetwork(Context context) {
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static AppNetwork getInstance(Context context) {
		if (mNetwork == null) {
			mNetwork = new AppNetwork(context);
		}
		return mNetwork;
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return boolean 网络是否连接
	 */
	public boolean isNetworkConnected() {
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return (mNetworkInfo != null) ? mNetworkInfo.isAvailable() : false;
	}

	/**
	 * 判断WIFI是否连接
	 * 
	 * @return boolean WIFI是否连接
	 */
	public boolean isWifiConnected() {
		NetworkInfo mNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mNetworkInfo != null) ? mNetworkInfo.isAvailable() : false;
	}

	/**
	 * 判断Mobile是否连接
	 * 
	 * @return boolean 移动网络是否连接
	 */
	public boolean isMobileConnected() {
		NetworkInfo mNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (mNetworkInfo != null) ? mNetworkInfo.isAvailable() : false;
	}

	/**
	 * 判断连接类型
	 * 
	 * @return 类型
	 */
	public int getConnectedType() {
		// Stays -1 when no network is available; otherwise it takes the ConnectivityManager type
		// constant of the active network.
		int result = -1;
		if (isNetworkConnected()) {
			result = mConnectivityManager.getActiveNetworkInfo().getType();
		}
		return result;
	}
}
