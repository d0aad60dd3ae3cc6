/*
 * Checks the pay screen job by job: each test overrides a few PayStart defaults, runs the screen
 * against a fresh ShopServer and looks for expected lines among the recorded toasts, intents,
 * decoded QR text, page and account. A few tests also call DBTWxPay's WebViewClient, Util and
 * QRCodeUtil directly.
 */
package com.zaldetec.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.qrCode.QRCodeUtil;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of the pay screen, run as the start runs it (PayStart) against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	/**
	 * Checks containment only, so order and extra lines don't matter.
	 */
	static void shows(PayStart.Screen s, String... lines) {
		for (String line : lines)
			assertTrue(line + " not in " + s.out, s.out.contains(line));
	}

	@Test
	public void nobodyLoggedInOrdersNothing() throws Exception {
		// The only full, ordered comparison: with uid 0 the run expects just a login toast, the
		// screen left open and nothing saved.
		assertEquals(List.of("toast: 请先登录", "show_role_text: ", "web: null", "finished: false", "account: "),
				PayStart.run(Map.of("uid", "0")).out);
	}

	@Test
	public void alipayUnpaidFailsAndPaidSucceeds() throws Exception {
		// PayTask answers 6001 by default, so this order fails; the account JSON, from a later
		// login.jsp request, keeps all 10000 coins.
		shows(PayStart.run(Map.of("goods", "student", "type", "1")), "toast: 支付失败", "finished: true", "account: {\"uid\":7,\"coins\":10000}");
		PayTask.setResultStatusForTest("9000");
		try {
			shows(PayStart.run(Map.of("goods", "student", "type", "1")), "toast: 支付成功", "finished: true");
		} finally {
			// Restored in finally because the status is static and the other tests expect 6001.
			PayTask.setResultStatusForTest("6001");
		}
	}

	@Test
	public void wechatH5OpensDBTWxPay() throws Exception {
		PayStart.Screen s = PayStart.run(Map.of("goods", "peas", "type", "3"));
		// Each run uses a new server, whose first order is NO1.
		String url = guagua.mServer + "wx_pay.jsp?pay_no=NO1";
		shows(s, "started: com.zaldetec.pay.DBTWxPay url=" + url, "DBTWxPay web: " + url, "finished: true");
	}

	@Test
	public void elfCoinsPayOnlyWhatTheAccountHolds() throws Exception {
		// 5000 less the 3000 fee leaves 2000; 2999 can't cover it, so nothing is taken.
		shows(PayStart.run(Map.of("pay_sel", "0", "type", "0", "coins", "5000")), "toast: 支付成功", "account: {\"uid\":7,\"coins\":2000}");
		shows(PayStart.run(Map.of("pay_sel", "0", "type", "0", "coins", "2999")), "toast: 支付失败,错误:精灵币不足", "account: {\"uid\":7,\"coins\":2999}");
	}

	@Test
	public void qrPageShowsItsImageAndOpensInBrowser() throws Exception {
		String page = "http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid=7&pay_aid=admin&pay_scriptName=script1&pay_days=30&pay_fee=3000&pay_type=4&pay_use=2";
		// 30.00 is 3000 peas in yuan; the QR text is the query alipay_qr.jsp packed into its
		// 300x300 qr.png link.
		shows(PayStart.run(Map.of("click", "tv_open")), "show_role_text: 扫描图中二维码支付:30.00元,购买:30天脚本!",
				"qr: 300x300 pay_use=2&pay_fee=3000&pay_days=30", "web: " + page, "started: android.intent.action.VIEW " + page);
	}

	@Test
	public void wechatQrEncodesCodeUrl() throws Exception {
		shows(PayStart.run(Map.of("type", "5")), "qr: 800x800 weixin://wxpay/bizpayurl?pr=NO1");
	}

	@Test
	public void batchCountsUsersOf6To35Characters() throws Exception {
		// Lengths 5, 6, 35 and 36: only user01 and the 35 x's fall in 6 to 35, hence 2 accounts.
		String users = "abcde,user01," + "x".repeat(35) + "," + "y".repeat(36);
		shows(PayStart.run(Map.of("goods", "packagingBatch", "users", users)), "show_role_text: 扫描图中二维码支付:30.00元,充值:2个账号!",
				"qr: 300x300 pay_use=4&pay_fee=3000&pay_no=NO1");
	}

	@Test
	public void agentBuysCodes() throws Exception {
		shows(PayStart.run(Map.of("goods", "packagingAgent", "num", "12")), "show_role_text: 扫描图中二维码支付:30.00元,购买:12个优惠码!");
	}

	@Test
	public void heepayOpensPayPageOrShowsItsQr() throws Exception {
		// Type 8 is expected to open hfb.jsp's redirect_url in DBTWxPay; type 9 to show it as an
		// 800x800 code.
		PayStart.Screen s = PayStart.run(Map.of("pay_sel", "3", "type", "8"));
		shows(s, "started: com.zaldetec.pay.DBTWxPay url=" + guagua.mServer + "hfb_pay.jsp?pay_no=NO1", "finished: true");
		s = PayStart.run(Map.of("pay_sel", "3", "type", "9"));
		shows(s, "qr: 800x800 " + guagua.mServer + "hfb_pay.jsp?pay_no=NO1");
	}

	@Test
	public void refusals() throws Exception {
		shows(PayStart.run(Map.of("goods", "toys")), "toast: 未知的商品购买!");
		shows(PayStart.run(Map.of("pay_sel", "2")), "toast: 不支持的支付类型");
		shows(PayStart.run(Map.of("goods", "student", "type", "1", "fee", "0")), "toast: 服务器验证错误:金额错误", "finished: false");
		// shop=down stops the server before the screen starts, so every request gets readHttp's
		// empty reply.
		shows(PayStart.run(Map.of("pay_sel", "3", "type", "8", "shop", "down")), "toast: 错误:从服务器获取订单信息错误1");
	}

	@Test
	public void backAndOkClose() throws Exception {
		shows(PayStart.run(Map.of("click", "imbtn_back")), "finished: true");
		shows(PayStart.run(Map.of("click", "button_ok")), "finished: true");
	}

	@Test
	@SuppressWarnings("deprecation")
	public void appLinksLeaveThePageAndWebLinksStay() throws Exception {
		// wx is DBTWxPay's WebView from a type 3 run; page is the pay screen's WebView from a run
		// on defaults.
		WebView wx = PayStart.run(Map.of("goods", "peas", "type", "3")).wxWeb();
		PayStart.Screen s = PayStart.run(Map.of());
		WebView page = s.pay.findViewById(R.id.wv_webview);
		for (WebView web : new WebView[] {wx, page}) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wxpay/bizpayurl?pr=NO1"));
			Intent view = shadowOf(s.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("weixin://wxpay/bizpayurl?pr=NO1", view.getDataString());
		}
		// Web links split them: DBTWxPay leaves them to its WebView, while the pay screen's client
		// loads them itself and starts nothing.
		assertFalse(shadowOf(wx).getWebViewClient().shouldOverrideUrlLoading(wx, "http://www.shop.example/a"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.shop.example/a"));
		assertEquals("http://www.shop.example/a", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(s.app).getNextStartedActivity());
	}

	@Test
	public void peasToMoneyInYuan() {
		assertEquals("30.00", Util.peasToMoney(3000));
		assertEquals("0.01", Util.peasToMoney(1));
		assertEquals("123.45", Util.peasToMoney(12345));
	}

	@Test
	public void qrCodeInGivenColours() {
		// Red and yellow show that the caller's colours, not black and white, fill dark and light
		// modules.
		Bitmap bm = QRCodeUtil.createQRCodeBitmap("abc", 200, 200, "UTF-8", "H", "1", Color.RED, Color.YELLOW);
		assertEquals(Color.YELLOW, bm.getPixel(0, 0));		// margin
		assertEquals(Color.RED, bm.getPixel(20, 20));		// top left finder pattern
		assertNull(QRCodeUtil.createQRCodeBitmap("", 200, 200, "UTF-8", "H", "1", Color.RED, Color.YELLOW));
	}
}
