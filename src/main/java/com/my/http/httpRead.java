/*
 * Downloads a URL by GET and returns the body as UTF-8 text; any exception, error statuses
 * included, yields an empty string.
 */
package com.my.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class httpRead {
	public static String readHttp(String url) {		//GET读取网页(UTF-8),失败返回""
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			// Decoding once at the end keeps a UTF-8 character whole even when it spans two
			// 4096-byte reads.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
