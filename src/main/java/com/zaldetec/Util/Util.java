/*
 * Static helpers shared by the app; toastMsg shows its text through mContext, so App.onCreate must
 * have run first.
 */
package com.zaldetec.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.math.BigDecimal;

public class Util {
	public static Context mContext;		//应用上下文,由Application设置

	public static String peasToMoney(int peas) {		//豆子换算成元,100豆子1元
		// valueOf(peas, 2) reads the int as hundredths: 3000 gives 30.00, 1 gives 0.01.
		return BigDecimal.valueOf(peas, 2).toPlainString();
	}
	public static void toastMsg(final String msg, int ms) {		//任意线程提示,超过2秒用长提示
		// Only the size of ms counts: -3000 gives a long toast, 2000 a short one.
		final int duration = Math.abs(ms) > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, duration).show();
			}
		});
	}
	public static void openURL(Context context, String url) {		//浏览器打开网址
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
