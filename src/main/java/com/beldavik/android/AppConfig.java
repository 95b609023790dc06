/*
 * Holds app-wide static configuration and shared state: server URLs, the channel id, the payment
 * order id and result URL, and an app-running flag. It signs payment requests by hashing sorted
 * key=value pairs with MD5 and parses push times from a properties file. It also keeps a
 * first-launch flag and the user id in a private SharedPreferences file named by prefrenceData.
 * All members are static, so the pay fields and the running flag are mutable state shared by every
 * caller, with no synchronization.
 */
package com.beldavik.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldavik.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {
	public static final String URL = "http://m.appsite.example/";

	// 缓存文件目录
	public static final String APP_CACAHE_DIRNAME = "/webcache";
	
	/**
	 * Null until JavaScriptInterface.mm1gWXPay sets both from the page's JSON just before it sends
	 * a payment request; each later payment overwrites them.
	 */
	public static String PayOrderId;
	public static String PayResultUrl;

	public static String getPayOrderId() {
		return PayOrderId;
	}

	public static void setPayOrderId(String payOrderId) {
		PayOrderId = payOrderId;
	}

	public static String getPayResultUrl() {
		return PayResultUrl;
	}

	public static void setPayResultUrl(String payResultUrl) {
		PayResultUrl = payResultUrl;
	}

	public static final String APK_NAME = "mm1g.apk";

	// 渠道信息
	public static final String CHANNEL_ID = "100004";

	// 信息保存
	private static String prefrenceData = "iniData";

	// 配置文件名
	public static String PROPERTIES_FILE_NAME = "config.properties";

	/** 检查更新URL */
	public static final String VERSION_CHECK_URL = "http://app.appsite.example/download/version.xml";

	/** 统计数据提交URL，返回UserId */
	public static final String STATISTICS_URL = "http://app.appsite.example/statistics";

	// 推送时间
	public static final String PUSH_TIME = "pushtime";

	/**
	 * The same id is used for SDK registration in AppRegister and JavaScriptInterface.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/*
	 * 合并字符串，用于计算 sign 签名
	 */
	public static String getWXSign(String appid, String partnerid,
			String prepayid, String packageStr, String noncestr,
			String timestamp, String paykey) {
		// Keys are joined in alphabetical order with & and the pay key goes last, e.g.
		// "appid=a&noncestr=n&package=Sign=WXPay&partnerid=p&prepayid=q&timestamp=t&key=k". The
		// upper-cased MD5 of that string is the sign, so any change to order or spelling changes
		// the hash.
		String tempCode = "";
		tempCode += "appid=" + appid + "&";
		tempCode += "noncestr=" + noncestr + "&";
		tempCode += "package=" + packageStr + "&";
		tempCode += "partnerid=" + partnerid + "&";
		tempCode += "prepayid=" + prepayid + "&";
		tempCode += "timestamp=" + timestamp + "&";
		tempCode += "key=" + paykey;
		return Utils.MD5(tempCode).toUpperCase();
	}

	// App运行状态
	public static boolean APP_RUNNING_STATE = false;

	/** App是否运行 */
	public static boolean getAppRunningState() {
		return APP_RUNNING_STATE;
	}

	/** 设置App是否运行 */
	public static void setAppRunningState(boolean state) {
		APP_RUNNING_STATE = state;
	}

	/** 检测是否是老用户*/
	public static boolean checkIsOldUser(Context context){
		// Reading has a side effect: the first call per install returns false and stores
		// oldUser=true, and every later call returns true.
		SharedPreferences sp = context.getSharedPreferences(
				prefrenceData, Context.MODE_PRIVATE);
		boolean oldUser = sp.getBoolean("oldUser", false);
		if(!oldUser){
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("oldUser", true);
			editor.commit();
		}
		return oldUser;
	}
	
	/** 推送时间 ，返回值为list集合，集合包括hashmap,有hour,min,sec*/
	public static ArrayList<HashMap<String, Integer>> getPushTime() {
		// A value like "8:30:0,20:0:0" yields two maps, {hour=8,min=30,sec=0} and
		// {hour=20,min=0,sec=0}. An entry with fewer than three colon parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part, including one with spaces,
		// throws NumberFormatException.
		String pushTimes = Utils.paseConfigDataProperties(
				PROPERTIES_FILE_NAME, PUSH_TIME);
		ArrayList<HashMap<String, Integer>> list = new ArrayList<HashMap<String, Integer>>();
		String[] time = pushTimes.split(",");
		for (int i = 0; i < time.length; i++) {
			String[] timeArray = time[i].split(":");
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			map.put("hour", Integer.valueOf(timeArray[0]));
			map.put("min", Integer.valueOf(timeArray[1]));
			map.put("sec", Integer.valueOf(timeArray[2]));
			list.add(map);
		}
		return list;
	}

	/**
	 * 从缓存中，读取UserId
	 * 
	 * @return
	 */
	public static String readUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				prefrenceData, Context.MODE_PRIVATE);
		// Returns null when no id has been written; LogoActivity treats null as needing statistics
		// to be submitted.
		return sp.getString("userid", null);
	}
	
	/**
	 * 往缓存中，写入UserId
	 * 
	 * @param context
	 * @param userid
	 */
	public static void writeUserId(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(
				prefrenceData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", userid);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
}
