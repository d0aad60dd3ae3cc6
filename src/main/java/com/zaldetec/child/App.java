/*
 * Registers the application object as Util's context as soon as the process starts.
 */
package com.zaldetec.child;

import android.app.Application;

import com.zaldetec.Util.Util;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Util.mContext = this;		//提示信息需要应用上下文
	}
}
