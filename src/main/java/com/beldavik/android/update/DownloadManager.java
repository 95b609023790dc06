/*
 * Downloads a URL into shop.apk at the root of external storage and drives a ProgressDialog. The
 * dialog's maximum is the reported content length, and its progress is the running byte count. If
 * external storage is not mounted, it returns null without touching the network. getInstance
 * lazily creates one shared instance.
 */
package com.beldavik.android.update;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {

	private static DownloadManager dlManager;
	
	public static DownloadManager getInstance(){
		if(dlManager == null){
			dlManager = new DownloadManager();
		}
		return dlManager;
	}

	/**
	 * 从服务器取得Apk文件，并改名字
	 * 
	 * @param path
	 *            服务器路径
	 * @param pd
	 *            进度条缺省
	 * @return File
	 * @throws Exception
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			System.out.println("---path:" + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			System.out.println("conn.getContentLength():"
					+ conn.getContentLength());
			// getContentLength is -1 when the server sends no length. Calling it before connect()
			// already opens the connection.
			pd.setMax(conn.getContentLength());
			conn.connect();
			InputStream is = conn.getInputStream();
			System.out.println("is:" + is.toString());
			File file = new File(Environment.getExternalStorageDirectory(),
					"shop.apk");
			System.out.println("file:" + file.toString());
			// Any existing shop.apk is overwritten.
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			System.out.println("bis:" + bis.toString());
			// The 10 MiB buffer caps each read, and progress is updated after every read.
			byte[] buffer = new byte[1024 * 1024 * 10];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				// For example, reads of 4096 and then 2000 bytes set the progress to 4096 and then
				// 6096.
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			System.out.println("-----------download finished------");
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

}
