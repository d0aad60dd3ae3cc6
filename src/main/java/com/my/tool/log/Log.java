/*
 * Sends prompt messages to logcat at info level under the tag Log.
 */
package com.my.tool.log;

public class Log {
	public static void writePrompt(String msg) {		//提示信息写入日志
		android.util.Log.i("Log", msg);
	}
}
