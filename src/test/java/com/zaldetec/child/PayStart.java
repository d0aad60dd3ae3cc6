/*
 * Runs one pay job under Robolectric: run merges settings over DEFAULTS, points guagua.mServer at
 * a fresh ShopServer, saves the login, fills PaySelectActivity's fields and the extras, and builds
 * PayActivity. Screen.settle plays the host, idling the main looper, recording toasts and started
 * activities and feeding the WebView its page, until something visible happens. After an optional
 * click, run stops the server and appends the screen's final state.
 */
package com.zaldetec.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.http.httpRead;
import com.my.login.login_save;
import com.zaldetec.kaifaban.guagua.guagua;
import com.zaldetec.pay.DBTWxPay;
import com.zaldetec.shop.ShopServer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the pay screen under Robolectric, its host, against the shop server stand-in
 * (stubs/), with the job given as -D settings; it prints what the screen shows. The tests run it too.
 */
@RunWith(RobolectricTestRunner.class)
public class PayStart {
	/**
	 * Properties text: uid 7 with 10000 coins buys 30 days of script1 from admin for 3000 peas,
	 * pay_sel 1, type 4.
	 */
	static final String DEFAULTS = "uid=7\ncoins=10000\npay_sel=1\naid=admin\nscript=script1\ndays=30\nmoney=3000\n"
			+ "goods=packaging\ntype=4\ntjm=tj01\nfee=3000\nqq=10001\npeas=100\nusers=user01,ab,user_02\nbatchIndex=1\nnum=10";
	static final String[] EXTRAS = {"goods", "type", "tjm", "fee", "qq", "peas", "users", "batchIndex", "num"};

	/** One run: what the screen showed, line by line, and its activities. */
	static class Screen {
		final List<String> out = new ArrayList<>();
		final Application app = RuntimeEnvironment.getApplication();
		PayActivity pay;
		DBTWxPay wx;
		String fed;		// the page last handed to the screen's WebView
		/**
		 * Toasts already written to out; if two appear within one pass, only the latest text is
		 * recorded.
		 */
		int toasts;

		WebView wxWeb() {
			return (WebView) ((ViewGroup) wx.findViewById(android.R.id.content)).getChildAt(0);
		}

		void settle() throws Exception {		// the host's part, until the screen shows something
			// Polls every 20 ms for up to 10 s, because idle() only runs what is already queued on
			// the main looper, not work still pending on other threads.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				if (ShadowToast.shownToastCount() > toasts) {
					toasts = ShadowToast.shownToastCount();
					out.add("toast: " + ShadowToast.getTextOfLatestToast());
				}
				WebView web = pay.findViewById(R.id.wv_webview);
				String url = shadowOf(web).getLastLoadedUrl();
				if (url != null && !url.equals(fed)) {		// www.shop.example is the stand-in, as a hosts entry would make it
					fed = url;
					// fed makes each new URL fetched once; the fixed host part is swapped for this
					// run's server address.
					String html = httpRead.readHttp(url.replace("http://www.shop.example/shop_web/", guagua.mServer));
					shadowOf(web).getWebViewClient().onPageFinished(web, url);
					// The HTML goes to the last evaluateJavascript callback as a JSON string
					// literal, the form in which a WebView returns a script's string result.
					shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(html));
				}
				boolean started = false;
				// Intents without a component are only logged with action and data; a started
				// DBTWxPay is actually built so its WebView can be inspected.
				for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; started = true) {
					if (next.getComponent() == null) {
						out.add("started: " + next.getAction() + " " + next.getData());
						continue;
					}
					out.add("started: " + next.getComponent().getClassName() + " url=" + next.getStringExtra("url"));
					if (next.getComponent().getClassName().equals(DBTWxPay.class.getName()))
						wx = Robolectric.buildActivity(DBTWxPay.class, next).setup().get();
				}
				// Any toast counts, even one from an earlier settle, so after a toast a second
				// settle makes a single pass.
				if (started || ShadowToast.shownToastCount() > 0 || pay.isFinishing() || pay.findViewById(R.id.iv_qr).getVisibility() == View.VISIBLE)
					return;
			}
			out.add("nothing more after 10 s");
		}
	}

	static Screen run(Map<?, ?> settings) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(DEFAULTS));
		// Settings replace defaults key by key; start passes System properties, so -Dtype=3
		// changes only type.
		p.putAll(settings);
		Screen s = new Screen();
		// A new server per run, so orders restart at NO1 and every balance starts at coins.
		ShopServer shop = new ShopServer(Integer.parseInt(p.getProperty("coins")));
		guagua.mServer = shop.url();
		if ("down".equals(p.getProperty("shop")))
			shop.stop();
		int uid = Integer.parseInt(p.getProperty("uid"));
		// The account text starts empty, so a non-empty one at the end means a login reply was
		// saved.
		login_save.save(s.app, uid, "");
		PaySelectActivity.mUid = "" + uid;
		PaySelectActivity.mAdminName = p.getProperty("aid");
		PaySelectActivity.mScriptName = p.getProperty("script");
		PaySelectActivity.mDayNum = Integer.parseInt(p.getProperty("days"));
		PaySelectActivity.mPayMoney = Integer.parseInt(p.getProperty("money"));
		PaySelectActivity.m_pay_sel = Integer.parseInt(p.getProperty("pay_sel"));
		Intent intent = new Intent(s.app, PayActivity.class);
		for (String key : EXTRAS)
			intent.putExtra(key, key.equals("users") ? p.getProperty(key).replace(",", "\r\n") : p.getProperty(key));
		s.pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		s.settle();
		if (p.getProperty("click") != null) {
			s.pay.findViewById(s.app.getResources().getIdentifier(p.getProperty("click"), "id", s.app.getPackageName())).performClick();
			s.settle();
		}
		// Waits up to 250 x 20 ms = 5 s for login_tokey to save an account, and only when the
		// screen finished after a toast with nothing saved yet.
		for (int i = 0; i < 250 && s.pay.isFinishing() && ShadowToast.shownToastCount() > 0 && login_save.getAccount(s.app).isEmpty(); i++)
			Thread.sleep(20);		// login_tokey's delay
		shop.stop();
		s.out.add("show_role_text: " + ((TextView) s.pay.findViewById(R.id.show_role_text)).getText());
		ImageView qr = s.pay.findViewById(R.id.iv_qr);
		if (qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null) {
			Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
			int w = bm.getWidth(), h = bm.getHeight();
			int[] pixels = new int[w * h];
			bm.getPixels(pixels, 0, w, 0, 0, w, h);
			s.out.add("qr: " + w + "x" + h + " " + new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
		}
		s.out.add("web: " + shadowOf((WebView) s.pay.findViewById(R.id.wv_webview)).getLastLoadedUrl());
		if (s.wx != null)
			s.out.add("DBTWxPay web: " + shadowOf(s.wxWeb()).getLastLoadedUrl());
		s.out.add("finished: " + s.pay.isFinishing());
		s.out.add("account: " + login_save.getAccount(s.app));
		return s;
	}

	@Test
	public void start() throws Exception {
		for (String line : run(System.getProperties()).out)
			System.out.println("== " + line);
	}
}
