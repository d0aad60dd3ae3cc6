/*
 * Stand-in for the shop's server (shop_web), which can't be had here: a small HTTP server on a
 * loopback port for the start (PayStart) and the tests. Accounts live in memory, each starting
 * with the elf coins given; every answer is computed from the request.
 */
package com.zaldetec.shop;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	private static final String[] SUBJECTS = {"商品", "教练账号", "打包脚本", "豆子", "批量充值", "代理打单"};
	private final HttpServer mServer;
	private final int mCoins;
	private final Map<Integer, Integer> mAccounts = new HashMap<>();
	private final Set<String> mOrders = new HashSet<>();

	public ShopServer(int coins) throws IOException {
		mCoins = coins;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/shop_web/", this::handle);		// one thread: requests are served in turn
		mServer.start();
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/shop_web/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
		}
		String server = "http://" + ex.getRequestHeaders().getFirst("Host") + "/shop_web/";
		String page = ex.getRequestURI().getPath().substring("/shop_web/".length());
		int code = 200;
		byte[] body;
		try {
			body = page.equals("qr.png") ? png(q.get("text")) : answer(page, q, server).getBytes(UTF_8);
		} catch (Exception e) {
			code = page.equals("qr.png") ? 400 : 404;
			body = String.valueOf(e.getMessage()).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", code == 200 && page.equals("qr.png") ? "image/png" : "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String answer(String page, Map<String, String> q, String server) {
		switch (page) {
		case "pay.jsp":
			return pay(q, server);
		case "hfb.jsp":		// the Heepay gateway
			String no = q.get("pay_no");
			if (!mOrders.contains(no))
				return "<hfb><ret_msg>订单不存在</ret_msg></hfb>";
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><hfb><ret_code>0000</ret_code><ret_msg>下单成功</ret_msg>"
					+ "<redirect_url><![CDATA[" + server + "hfb_pay.jsp?pay_no=" + no + "]]></redirect_url></hfb>";
		case "alipay_qr.jsp":
			StringBuilder text = new StringBuilder();
			for (String key : new String[] {"pay_use", "pay_fee", "pay_no", "pay_days", "pay_num"})
				if (q.containsKey(key))
					text.append(text.length() > 0 ? "&" : "").append(key).append('=').append(q.get(key));
			String img = server + "qr.png?text=" + URLEncoder.encode(text.toString(), UTF_8);
			return "<html><body><input type=\"hidden\" name=\"qrImgUrl\" value=\"" + img + "\"><img src=\"" + img + "\"></body></html>";
		case "login.jsp":
			int uid = number(q.get("uid"));
			return uid <= 0 ? "错误:未登录" : "{\"uid\":" + uid + ",\"coins\":" + coins(uid) + "}";
		default:
			throw new IllegalArgumentException("no page " + page);
		}
	}

	private String pay(Map<String, String> q, String server) {
		int uid = number(q.get("pay_uid"));
		int fee = number(q.get("pay_fee"));
		String type = String.valueOf(q.get("pay_type"));
		if (uid <= 0)
			return "错误:未登录";
		if (fee <= 0)
			return "错误:金额错误";
		if (type.equals("0")) {		// elf coins
			int left = coins(uid) - fee;
			if (left < 0)
				return "错误:精灵币不足";
			mAccounts.put(uid, left);
			return "购买成功,剩余精灵币:" + left;
		}
		if (!type.matches("[1-689]"))
			return "ERR:不支持的支付方式:" + type;
		String no = "NO" + (mOrders.size() + 1);
		mOrders.add(no);
		switch (type) {
		case "1":
		case "2":
			int use = number(q.get("pay_use"));
			return "out_trade_no=" + no + "&total_amount=" + BigDecimal.valueOf(fee, 2) + "&subject=" + SUBJECTS[use > 0 && use < SUBJECTS.length ? use : 0];
		case "3":
			return "{\"mweb_url\":\"" + server + "wx_pay.jsp?pay_no=" + no + "\"}";
		case "4":
			return "{\"pay_no\":\"" + no + "\"}";
		case "5":
		case "6":
			return "{\"code_url\":\"weixin://wxpay/bizpayurl?pr=" + no + "\"}";
		default:		// 8, 9: Heepay
			return server + "hfb.jsp?pay_no=" + no;
		}
	}

	private int coins(int uid) {
		return mAccounts.computeIfAbsent(uid, k -> mCoins);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] png(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
