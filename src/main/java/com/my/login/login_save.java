/*
 * Stores one logged-in account, an int id and a string, in a private SharedPreferences file that
 * every call reopens by name.
 */
package com.my.login;

import android.content.Context;
import android.content.SharedPreferences;

public class login_save {		//保存登录的账号
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("login_save", Context.MODE_PRIVATE);
	}
	public static int getID(Context context) {		//账号id,未登录为0
		return prefs(context).getInt("id", 0);
	}
	public static String getAccount(Context context) {
		return prefs(context).getString("account", "");
	}
	public static void save(Context context, int id, String account) {
		// commit writes both keys together before returning, so a read right after save sees them.
		prefs(context).edit().putInt("id", id).putString("account", account).commit();
	}
}
