/*
 * After delayMs on a new thread, asks login.jsp about the saved id and saves its reply as the
 * account text, unless the reply is empty or an error.
 */
package com.zaldetec.child;

import android.content.Context;

import com.my.http.httpRead;
import com.my.login.login_save;
import com.zaldetec.kaifaban.guagua.guagua;

public class login_tokey {		//支付后重新登录,刷新保存的账号
	public static void login(Context context, final int delayMs) {
		// Only the application context is captured, so the sleeping thread holds no Activity.
		final Context app = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayMs);
				} catch (InterruptedException e) {
					return;
				}
				int id = login_save.getID(app);
				if (id == 0)		//未登录
					return;
				String ret = httpRead.readHttp(guagua.mServer + "login.jsp?uid=" + id);
				if (ret.length() == 0 || ret.startsWith("ERR") || ret.startsWith("错误"))
					return;
				login_save.save(app, id, ret);
			}
		}.start();
	}
}
