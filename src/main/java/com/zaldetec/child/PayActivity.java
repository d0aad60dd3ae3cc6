/*
 * Runs one purchase described by the launching intent's "goods" and "type" extras, together with
 * the static selection fields on PaySelectActivity. onCreate either loads a QR payment page
 * straight into the WebView or starts a worker thread that runs payV2, which gets order data from
 * guagua and then branches on mType into the Alipay SDK, a WeChat H5 redirect, a locally drawn QR
 * bitmap, or an HTTP call whose XML reply holds a pay URL. Each result is posted as a Message to
 * mHandler on the main thread, which updates the views or starts the next activity. For web QR
 * pages, the page-finished hook scrapes the HTML for a qrImgUrl field, downloads that image and
 * posts it as QR_SHOW.
 */
package com.zaldetec.child;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.my.http.httpRead;
import com.my.login.login_save;
import com.my.tool.log.Log;
import com.qrCode.QRCodeUtil;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;
import com.zaldetec.pay.DBTWxPay;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
	/**
	 * Order fields copied from the intent extras in onCreate before any worker thread starts;
	 * payV2 later reads them on that thread and mHandler reads them on the main thread.
	 */
	String mUid = "";		
	String mTjm = "";		 
	String mFee = "";
	String mQQ = "";
	String mPeas = "";
	/**
	 * Overwritten from the "type" extra. In payV2, "3" is WeChat H5, "4" is the batch web QR,
	 * "5"/"6" draw a QR bitmap, "8"/"9" read an XML pay URL, and any other value goes to the
	 * Alipay SDK.
	 */
	String mType = "1";
	String mGoods = ""; 
	String mUsers = "";
	String mNum = "";
	String mBatchIndex = "";
	/**
	 * These constants are the Message.what codes that payV2, startWXPay and showSource send, and
	 * that mHandler switches on.
	 */
	private static final int ALI_PAY_FLAG = 1;
	private static final int WX_PAY_FLAG = 2;
	private static final int PEAS_PAY_FLAG = 3;		//服务器支付豆子扣月租标志
	private static final int QR_SHOW = 4;			//显示微信二维码
	private static final int QR_BATCH = 5;			//批量充值二维码
	private static final int HFB_PAY = 6;			//汇付宝支付返回码
	private static final int HFB_PAY_QR = 7;		//汇付宝二维码付款

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings({ "unchecked", "unused", "deprecation" })
		@SuppressLint("UseValueOf")
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the Map returned by PayTask.payV2 in the final branch of payV2.
			if (msg.what == ALI_PAY_FLAG) {
				@SuppressWarnings("rawtypes")
				PayResult payResult = new PayResult((Map) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();		
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				// Runs whether the payment succeeded or failed, just before the activity closes.
				login_tokey.login(PayActivity.this, 1000);
				finish();
			} else if (msg.what == PEAS_PAY_FLAG) {		//豆子付款成功提示信息
				// msg.obj is the raw string guagua returned for a coin purchase (pay_sel 0); no
				// further provider step follows.
				String payMsg = (String) msg.obj;		
				if(payMsg.startsWith("错误")){			//豆子支付失败提示信息
					Toast.makeText(PayActivity.this, "支付失败,"+payMsg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				}
				login_tokey.login(PayActivity.this, 1000);
				finish();
			} else if (msg.what == WX_PAY_FLAG) {		//跳转到微信支付
				// msg.obj is the mweb_url from startWXPay; DBTWxPay gets it as the "url" extra and
				// this activity closes.
				Intent dbtpay = new Intent(PayActivity.this,DBTWxPay.class);
				dbtpay.putExtra("url", (String)msg.obj);
				startActivity(dbtpay);
				finish();
			}else if (msg.what == QR_SHOW) {			//显示二维码支付
                //得到图片内容
                Bitmap picContent = (Bitmap) msg.obj;
				// msg.obj is either the bitmap drawn in payV2 for types 5/6 or the image
				// downloaded by showSource, which is null if the download failed, leaving the
				// ImageView empty.
				ProgressBar m_progressBar = findViewById(R.id.role_pro_bar);
				m_progressBar.setVisibility(android.view.View.GONE);
				TextView m_textView = findViewById(R.id.show_role_text);
				// The caption depends on the goods: agent orders show mNum, batch orders show a
				// count of accounts, and all others use the static price and day count from
				// PaySelectActivity.
				if(mGoods.equals("packagingAgent")){
					m_textView.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(mFee))+"元,购买:"+mNum+"个优惠码!");
				}else if(mGoods.equals("packagingBatch")){
					// CRLF is normalised first so the split works for both line endings; only
					// lines of 6 to 35 characters are counted. Example: "abc\r\nuser001\r\n"
					// splits to ["abc","user001"] (trailing empties are dropped), giving addNum 1.
					mUsers = mUsers.replace("\r\n", "\n");
					String[] users = mUsers.split("\n");
					int nLen = users.length;
					int addNum = 0;
					for(int i=0;i<nLen;i++){
						if(users[i].length()<6 || users[i].length()>=36)
							continue;
						addNum ++;
					}
					m_textView.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(mFee))+"元,充值:"+addNum+"个账号!");
				}else{
					// This branch covers "packaging", whose price and days live only in the static
					// PaySelectActivity fields.
					m_textView.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(PaySelectActivity.mPayMoney))+"元,购买:"+PaySelectActivity.mDayNum+"天脚本!");
				}
                ImageView img = findViewById(R.id.iv_qr);
				img.setVisibility(android.view.View.VISIBLE);
                img.setImageBitmap(picContent);
			}else if(msg.what == QR_BATCH) {			//二维码购买批量注册时直接调网页
				// msg.obj is the pay_no from the batch order JSON; the page URL carries it with
				// pay_use=4, so the server page shows the QR for that existing order.
				String payNo = (String) msg.obj;		
				System.out.println("-------------:payNo="+payNo+",fee="+mFee+",uid="+PaySelectActivity.mUid+",aid="+PaySelectActivity.mAdminName);
				WebView webView = findViewById(R.id.wv_webview);
				String url = "http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid="+ PaySelectActivity.mUid +"&pay_aid=" 
						+ PaySelectActivity.mAdminName + "&pay_scriptName=" + PaySelectActivity.mScriptName 
						+ "&pay_no=" + payNo + "&pay_fee=" + mFee + "&pay_type=4&pay_use=4";
				// loadWeb's onPageFinished hook later scrapes this page and posts QR_SHOW with the
				// QR image.
				loadWeb(webView,url);
				// tv_open reopens the same URL outside the app in case the in-page QR never
				// appears.
				TextView tv_open = findViewById(R.id.tv_open);
				tv_open.setVisibility(android.view.View.VISIBLE);
				tv_open.setOnClickListener(new openUrlClick(url));
			}else if(msg.what == HFB_PAY) {				//跳转到汇付宝支付
				// msg.obj is the URL cut from the CDATA section of the type 8 reply.
				Intent dbtpay = new Intent(PayActivity.this,DBTWxPay.class);
				dbtpay.putExtra("url", (String)msg.obj);
				startActivity(dbtpay);
				finish();
			}else if(msg.what == HFB_PAY_QR) {			//汇付宝支付返回二维码
				// The type 9 URL is drawn as an 800x800 QR with error-correction level "H" and a
				// margin of "1", on the main thread, then captioned the same way as QR_SHOW.
				String url = (String)msg.obj;
				int code_width = 800; 
				int code_height = 800;
				String code_margin = "1"; //二维码边距
				int onColor = Color.BLACK; 			//黑色代表二维码
				int offColor = Color.WHITE; 		//白色代表背景
				//-----------------------------------------------------------
				Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, code_width, code_height, "UTF-8", "H", code_margin,onColor, offColor);

				ProgressBar m_progressBar = findViewById(R.id.role_pro_bar);
				m_progressBar.setVisibility(android.view.View.GONE);
				TextView m_textView = findViewById(R.id.show_role_text);
				if(mGoods.equals("packagingAgent")){
					m_textView.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(mFee))+"元,购买:"+ mNum +"个优惠码!");
				}else if(mGoods.equals("packagingBatch")){
					mUsers = mUsers.replace("\r\n", "\n");
					String[] users = mUsers.split("\n");
					int nLen = users.length;
					int addNum = 0;
					for(int i=0;i<nLen;i++){
						if(users[i].length()<6 || users[i].length()>=36)
							continue;
						addNum ++;
					}
					m_textView.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(mFee))+"元,充值:"+addNum+"个账号!");
				}else{
					m_textView.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(PaySelectActivity.mPayMoney))+"元,购买:"+PaySelectActivity.mDayNum+"天脚本!");
				}
				ImageView img = findViewById(R.id.iv_qr);
				img.setVisibility(android.view.View.VISIBLE);
	            img.setImageBitmap(bitmap);
			}
		}
	};
	/**
	 * Used as a Runnable inside a new Thread, so only run matters; it keeps payV2's network calls
	 * and the blocking PayTask.payV2 off the UI thread.
	 */
	private final class thread_pay extends Thread {
		@Override
		public void run() {
			payV2();
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_main);

		ImageButton imbt = findViewById(R.id.imbtn_back);
		Button btnOk = findViewById(R.id.button_ok);
		// Both the back button and OK button just close the activity.
		imbt.setOnClickListener(new quitClick());
		btnOk.setOnClickListener(new quitClick());	
		
		// Hidden by default; only the web QR flows make it visible and attach a URL.
		TextView tv_open = findViewById(R.id.tv_open);
		tv_open.setVisibility(android.view.View.GONE);
		mUid = ""+login_save.getID(this);
		// An ID of 0 means no logged-in user; returning here leaves the activity open showing only
		// the layout and the toast.
		if(mUid.equals("0")){
			Util.toastMsg("请先登录",-3000);
			return;
		}
		
		mGoods = getIntent().getExtras().getString("goods");		//商品类型
		mType  = getIntent().getExtras().getString("type");			//支付方式
		System.out.println("--------:m_goods="+mGoods+",m_type="+mType);
		// Each goods type copies its own extras into fields and then either starts payV2 or loads
		// a QR page directly.
		if(mGoods.equals("student")){					//动态码购买教练账号
			mTjm  = getIntent().getExtras().getString("tjm");		//推荐码
			mFee  = getIntent().getExtras().getString("fee");		//精灵币或豆子
			mQQ   = getIntent().getExtras().getString("qq");		
			new Thread(new thread_pay()).start();
		}else if(mGoods.equals("peas")){					//购买豆子或月租
			mPeas  = getIntent().getExtras().getString("peas");		//豆子或精灵币
			mFee  = getIntent().getExtras().getString("fee");		//精灵币或豆子
			new Thread(new thread_pay()).start();
		}else if(mGoods.equals("packaging")){					//按天买打包脚本
			// m_pay_sel 0 is a coin purchase whose guagua result is final; 1 is QR, WeChat or
			// Alipay; 3 also goes through payV2, where mType picks the branch.
			if(PaySelectActivity.m_pay_sel == 0){				//精灵币购买
				new Thread(new thread_pay()).start();
			}else if(PaySelectActivity.m_pay_sel == 1){			//二维码支付
				// For type 4 no order call is made first: the days, price and pay_use=2 go
				// straight into the page URL, and the page creates the order itself.
				if(mType.equals("4")){							//二维码支付
					TextView m_textView = findViewById(R.id.show_role_text);
					m_textView.setText("正在生成支付二维码,请耐心等待...\n[如果超过1分钟未弹出二维码图片,可退出支付再试!]");

					WebView webView = findViewById(R.id.wv_webview);
					String url = "http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid="+ PaySelectActivity.mUid +"&pay_aid=" 
							+ PaySelectActivity.mAdminName + "&pay_scriptName=" + PaySelectActivity.mScriptName + "&pay_days=" 
							+ PaySelectActivity.mDayNum + "&pay_fee=" + PaySelectActivity.mPayMoney + "&pay_type=4&pay_use=2";
					loadWeb(webView,url);
					tv_open.setVisibility(android.view.View.VISIBLE);
					tv_open.setOnClickListener(new openUrlClick(url));
				}else{										//微信,支付宝支付
					new Thread(new thread_pay()).start();
				}
			}else if(PaySelectActivity.m_pay_sel == 3){			//汇付宝支付
				new Thread(new thread_pay()).start();
			}else{
				Util.toastMsg("不支持的支付类型",-3000);
			}

		}else if(mGoods.equals("packagingBatch")){					//批量注册赠送脚本
			mUsers  = getIntent().getExtras().getString("users");		//批量注册用户列表
			mBatchIndex  = getIntent().getExtras().getString("batchIndex");		//批量注册脚本
			mFee  = getIntent().getExtras().getString("fee");			//精灵币或豆子
			// Both branches start the same thread; type 4 only shows a waiting text, because a
			// pay_no must be fetched first before payV2 posts QR_BATCH with it.
			if(PaySelectActivity.m_pay_sel == 1){				//二维码支付
				if(mType.equals("4")) {							//二维码支付
					TextView m_textView = findViewById(R.id.show_role_text);
					m_textView.setText("正在生成支付二维码,请耐心等待...\n[如果超过1分钟未弹出二维码图片,可退出支付再试!]");
					new Thread(new thread_pay()).start();
				}else{											//微信,支付宝支付
					new Thread(new thread_pay()).start();
				}
			}else if(PaySelectActivity.m_pay_sel == 3){			//汇付宝支付
				new Thread(new thread_pay()).start();
			}else{
				Util.toastMsg("不支持的支付类型",-3000);
			}
		}else if(mGoods.equals("packagingAgent")){					//代理打单
			mNum  = getIntent().getExtras().getString("num");		//打单数量
			mBatchIndex  = getIntent().getExtras().getString("batchIndex");		//批量注册脚本
			mFee  = getIntent().getExtras().getString("fee");			//精灵币或豆子
			if(PaySelectActivity.m_pay_sel == 1){				//二维码支付
				// Like "packaging", type 4 builds the page URL directly, here with pay_num,
				// pay_batchIndex and pay_use=5.
				if(mType.equals("4")) {							//二维码支付
					TextView m_textView = findViewById(R.id.show_role_text);
					m_textView.setText("正在生成支付二维码,请耐心等待...\n[如果超过1分钟未弹出二维码图片,可退出支付再试!]");
					WebView webView = findViewById(R.id.wv_webview);
					String url = "http://www.shop.example/shop_web/alipay_qr.jsp?pay_uid="+ PaySelectActivity.mUid +"&pay_aid=" 
							+ PaySelectActivity.mAdminName + "&pay_scriptName=" + PaySelectActivity.mScriptName 
							+ "&pay_num=" + mNum + "&pay_batchIndex=" + mBatchIndex + "&pay_fee=" + mFee + "&pay_type=4&pay_use=5";
					loadWeb(webView,url);
					tv_open.setVisibility(android.view.View.VISIBLE);
					tv_open.setOnClickListener(new openUrlClick(url));
				}else{											//微信,支付宝支付
					new Thread(new thread_pay()).start();
				}
			}else if(PaySelectActivity.m_pay_sel == 3){			//汇付宝支付
				new Thread(new thread_pay()).start();
			}else{
				Util.toastMsg("不支持的支付类型",-3000);
			}
		}else{
			Util.toastMsg("未知的商品购买!",-3000);
		}
	}
	/**
	 * Runs on the worker thread started in onCreate; it never touches views itself and hands every
	 * visible result to mHandler as a Message.
	 */
	public void payV2() {
		System.out.println("-------------:"+PaySelectActivity.mUid+","+PaySelectActivity.mAdminName+","+PaySelectActivity.mScriptName+","+PaySelectActivity.mDayNum+","+PaySelectActivity.mPayMoney+","+PaySelectActivity.m_pay_sel);
		// Each guagua method returns either an error text starting with "ERR" or "错误", or the
		// payload the selected pay type expects (JSON, a request URL or an Alipay order string).
		guagua gg = new guagua();
		String orderInfo = "";
		if(mGoods.equals("student")){				//动态码购买教练
			orderInfo = gg.payStudentCost(mUid, mTjm, mFee, mQQ, mType);
		}else if(mGoods.equals("peas")){			//月租或豆子
			orderInfo = gg.payPeasCost(mUid, mPeas, mFee, mType);
		}else if(mGoods.equals("packaging")){		//按天买打包脚本
			// Unlike the other goods, this call takes the user ID and order data from the static
			// PaySelectActivity fields.
			orderInfo = gg.payPackagingCost(PaySelectActivity.mUid,PaySelectActivity.mAdminName,PaySelectActivity.mScriptName,PaySelectActivity.mDayNum,PaySelectActivity.mPayMoney,mType);
			// For coin purchases the reply is already the final outcome, so it goes straight to
			// PEAS_PAY_FLAG and skips the provider branches below.
			if(PaySelectActivity.m_pay_sel == 0){//精灵币购买报错信息提示或精灵币购买成功
				Message msg = new Message();
	            msg.what = PEAS_PAY_FLAG;
	            msg.obj = orderInfo;
	            mHandler.sendMessage(msg);
				return;
			}
		}else if(mGoods.equals("packagingBatch")){	//批量注册赠送脚本
			orderInfo = gg.payPackagingBatch(PaySelectActivity.mUid,PaySelectActivity.mAdminName,PaySelectActivity.mScriptName,mUsers,mFee,mBatchIndex,mType);
		}else if(mGoods.equals("packagingAgent")){	//代理打单
			orderInfo = gg.payPackagingAgent(PaySelectActivity.mUid,PaySelectActivity.mAdminName,PaySelectActivity.mScriptName,mNum,mFee,mBatchIndex,mType);
		}
        System.out.println("-----------orderInfo:"+orderInfo);
		// Error prefixes are checked before any mType branch so an error text is never parsed as
		// JSON or handed to a provider. orderInfo stays empty only if mGoods matched no branch,
		// which onCreate never lets reach here.
		if(orderInfo.startsWith("ERR")){		//-----------------服务器验证错误
	          Util.toastMsg("服务器验证错误:"+orderInfo,-8000);    
		}else if(orderInfo.startsWith("错误")){
	          Util.toastMsg("服务器验证"+orderInfo,-8000);    
		}else if(mType.equals("3")) {									//------微信支付
	        JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(orderInfo);
		        startWXPay(jsonObj);									//调用微信支付函数接口
			} catch (JSONException e) {
		        Util.toastMsg("微信支付无法获取支付参数,请及时联系管理!",-5000);    
				e.printStackTrace();
			}
		}else if(mType.equals("4") && mGoods.equals("packagingBatch")) {//------支付宝或微信扫码支付,批量交易(注册)购买直接用网页显示
			try {
				JSONObject jsonObj = new JSONObject(orderInfo);
				String payNo = jsonObj.getString("pay_no");
				Message msg = new Message();
	            msg.what = QR_BATCH;
	            msg.obj = payNo;
	            mHandler.sendMessage(msg);
			} catch (JSONException e) {
		        Util.toastMsg("批量支付无法获取支付参数,请及时联系管理!",-5000);    
				e.printStackTrace();
			}
		}else if(mType.equals("5") || mType.equals("6")){				//--------微信扫码支付(生成二维码)
			try {
				JSONObject jsonObj = new JSONObject(orderInfo);
		        String codeURL = jsonObj.getString("code_url");
				int code_width = 800; 
				int code_height = 800;
				String code_margin = "1"; //二维码边距
				int onColor = Color.BLACK; //黑色代表二维码
				int offColor = Color.WHITE; //白色代表背景
				//**************************************************************************************************
				//二维码生成
		        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(codeURL, code_width, code_height, "UTF-8","H", code_margin,onColor, offColor);
				
				Message msg = new Message();	//送到主线程
	            msg.what = QR_SHOW;
	            msg.obj = bitmap;
	            mHandler.sendMessage(msg);
			} catch (JSONException e) {
		        Util.toastMsg("微信支付无法获取支付参数,请及时联系管理!",-5000);    
				e.printStackTrace();
			}
		}else if(mType.equals("8")) {		//-------汇付宝支付
			// For type 8 orderInfo is itself a request URL; the reply is parsed by plain string
			// search rather than an XML parser.
			String ret = httpRead.readHttp(orderInfo);
			Log.writePrompt("------汇付宝支付返回:"+ret);
			
			int n1 = ret.indexOf("<ret_msg>");
			int n2 = ret.indexOf("</ret_msg>");
			int n3 = ret.indexOf("[CDATA[");
			// n4 is searched from n3 so a "]]" before the CDATA start is skipped; if n3 is -1,
			// indexOf treats the negative start as 0, which is why both indices are checked below.
			int n4 = ret.indexOf("]]",n3);
			System.out.println("--------:n3="+n3+",n4="+n4);
			if(n1 == -1 || n2 == -1){
		        Util.toastMsg("错误:从服务器获取订单信息错误1",-3000);  
				return ;
			}
			String retMsg = ret.substring(n1+"<ret_msg>".length(), n2);	//得到汇付宝返回提示
			System.out.println("------汇付宝返回状态:"+retMsg);
			// The order counts as created only if ret_msg contains "成功"; anything else is shown to
			// the user as the server's message.
			if(retMsg.indexOf("成功") == -1){
		        Util.toastMsg("服务器获取订单错误:"+retMsg,-3000);
				return ;
			}
	        if(n3 == -1 || n4 == -1){
		        Util.toastMsg("错误:从服务器获取订单信息错误2",-3000);   
				return ;
	        }
			// Takes the text between "[CDATA[" and "]]"; for example "<![CDATA[abc]]>" yields
			// "abc".
			String url = ret.substring(n3+"[CDATA[".length(), n4);
			System.out.println("------支付URL:"+url);
			Message msg = new Message();
            msg.what = HFB_PAY;
            msg.obj = url;
            mHandler.sendMessage(msg);
		}else if(mType.equals("9")) {		//-------汇付宝二维码支付
			// Same fetch and parse as type 8, but the URL goes to HFB_PAY_QR to be drawn as a QR
			// instead of being opened.
			String ret = httpRead.readHttp(orderInfo);
			Log.writePrompt("------汇付宝二维码返回:"+ret);
			
			int n1 = ret.indexOf("<ret_msg>");
			int n2 = ret.indexOf("</ret_msg>");
			int n3 = ret.indexOf("[CDATA[");
			int n4 = ret.indexOf("]]",n3);
			System.out.println("--------:n3="+n3+",n4="+n4);
			if(n1 == -1 || n2 == -1){
		        Util.toastMsg("错误:从服务器获取订单信息错误1",-3000);  
				return ;
			}
			String retMsg = ret.substring(n1+"<ret_msg>".length(), n2);	//得到汇付宝返回提示
			System.out.println("------汇付宝返回状态:"+retMsg);
			if(retMsg.indexOf("成功") == -1){
		        Util.toastMsg("服务器获取订单错误:"+retMsg,-3000);
				return ;
			}
	        if(n3 == -1 || n4 == -1){
		        Util.toastMsg("错误:从服务器获取订单信息错误2",-3000);   
				return ;
	        }
			String url = ret.substring(n3+"[CDATA[".length(), n4);
			System.out.println("------支付URL:"+url);
			Message msg = new Message();
            msg.what = HFB_PAY_QR;
            msg.obj = url;
            mHandler.sendMessage(msg);
		}else{		
			// Catch-all for any other mType, including the default "1"; PayTask.payV2 blocks until
			// the Alipay flow returns its result map, which is why this runs off the UI thread.
			PayTask alipay = new PayTask(this);				//-----------支付宝支付
			@SuppressWarnings("unchecked")
			Map<String, String> result = alipay.payV2(orderInfo, true);		//以下是客户端调用阿里支付服务器接口 
			System.out.println("-------------支付返回:"+result.toString());
			Message msg = new Message();
			msg.what = ALI_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}	
	/**
	 * Called from payV2 on the worker thread with the order JSON; it needs a non-empty "mweb_url".
	 * A missing key throws JSONException, which is only printed, so nothing is posted.
	 */
	void startWXPay(JSONObject jsonObj){
		if(jsonObj == null){
			Toast.makeText(PayActivity.this, "微信支付无法获取支付参数,请及时联系管理!", Toast.LENGTH_LONG).show();
			return;
		}

		String url = "";
		try {
			url = jsonObj.getString("mweb_url");
			System.out.println("----------url:"+url);
			if(url!=null && url.length()>0){
				Message msg = new Message();
				msg.what = WX_PAY_FLAG;
				msg.obj = url;
				this.mHandler.sendMessage(msg);
			}else{
				Toast.makeText(PayActivity.this, "微信支付系统故障,请及时联系管理!", Toast.LENGTH_LONG).show();	
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	class quitClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	/**
	 * Keeps the page URL so Util.openURL can open the same page outside the app.
	 */
	class openUrlClick implements View.OnClickListener{
		String mUrl;
		openUrlClick(String url){
			mUrl = url;
		}
		@Override
		public void onClick(View v) {
			Util.openURL(v.getContext(), mUrl);
		}
	}
	/**
	 * Configures the WebView, starts loading the URL, then installs a client that routes
	 * app-scheme links to other apps and scrapes the finished page for the QR image.
	 */
	public void loadWeb(WebView webView,String url){
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().supportMultipleWindows();
        webView.getSettings().setAllowContentAccess(true);	//启用或禁止WebView访问Content Provide（默认true）
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);		//是否支持viewport属性，默认值false 页面通过`<meta name="viewport" ... />`自适应手机屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true); 				//加载图片资源支持
        // JavaScript must be on for the evaluateJavascript call in onPageFinished that reads the
        // page HTML.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);       //支持缩放
        webView.requestFocus();
		webView.getSettings().setSupportZoom(true);   //设置缩放功能
		//设置显示缩放按钮
		webView.getSettings().setBuiltInZoomControls(true);
		
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url); 
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
            @SuppressLint("NewApi")
			@Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {	//控制页面仍然在自己的应用内显示
                if (url == null) return false;
                try {
                    // Every URL that is not one of these schemes is loaded into this same WebView,
                    // and returning true stops the default handling from also acting on it.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto://") //邮件
                            || url.startsWith("tel://")//电话
                            || url.startsWith("dianping://")//大众点评
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                }
                view.loadUrl(url);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url == null) return false;
                try {
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto://") //邮件
                            || url.startsWith("tel://")//电话
                            || url.startsWith("dianping://")//大众点评
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                }
                view.loadUrl(url);
                return true;
            }
            @SuppressLint("NewApi")
			@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script returns the whole html element's inner HTML; the callback receives it
                // as a JSON-encoded string literal.
                view.evaluateJavascript("'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>';", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        final String html;
                        try {
                            // Wrapping the value in brackets and reading element 0 turns the JSON
                            // string literal back into plain HTML with its escapes decoded, e.g.
                            // "\"<a href=\\\"x\\\">\"" becomes <a href="x">.
                            html = new JSONArray("[" + value + "]").getString(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // showSource opens a network stream, so it runs on its own thread instead
                        // of the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                new InJavaScriptLocalObj().showSource(html);
                            }
                        }.start();
                    }
                });
            }
        });

	}
	/**
	 * Here it is called directly from onPageFinished's callback; it finds the QR image URL in the
	 * page HTML and posts the downloaded bitmap to mHandler.
	 */
	final class InJavaScriptLocalObj {	//获得页面内容
		@JavascriptInterface
	    public void showSource(String html) {
	    	System.out.println("------------html="+html);
	    	if(html.indexOf("qrImgUrl") != -1){
	    		// Locates name="qrImgUrl", then the next value=" after it, then the closing quote
	    		// starting 7 characters on (the length of value="). For example ...name="qrImgUrl"
	    		// value="abc"... gives "abc".
	    		int n1 = html.indexOf("name=\"qrImgUrl\"");
	    		int n2 = html.indexOf("value=\"",n1);
				int n3 = html.indexOf("\"",n2+7);
	    		if(n1 != -1 && n2 != -1 && n3 != -1){
					String imgUrl = html.substring(n2+7,n3);
					System.out.println("======:"+imgUrl);
					Bitmap qrBM = null;
					try {
						URL picUrl = new URL(imgUrl);
						// decodeStream yields null for data it cannot decode, and an IOException
						// also leaves qrBM null; the message is posted either way.
						qrBM = BitmapFactory.decodeStream(picUrl.openStream());
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = QR_SHOW;
					msg.obj = qrBM;
					mHandler.sendMessage(msg);
				}
			}
	    }
	}
}
