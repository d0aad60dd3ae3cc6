/*
 * Client for the shop's pay.jsp: each public method names one purchase by a pay_use code from 1 to
 * 5 and passes pay its fields as name, value pairs, getting back the server's raw reply or an
 * empty string on failure. mServer is static and public, so login_tokey and the tests read or
 * replace the one address.
 */
package com.zaldetec.kaifaban.guagua;

import android.net.Uri;

import com.my.http.httpRead;

public class guagua {		//商店服务器的客户端
	public static String mServer = "http://www.shop.example/shop_web/";		//服务器地址

	public String payStudentCost(String uid, String tjm, String fee, String qq, String type) {		//动态码购买教练
		return pay("1", "pay_uid", uid, "pay_tjm", tjm, "pay_fee", fee, "pay_qq", qq, "pay_type", type);
	}
	public String payPackagingCost(String uid, String aid, String scriptName, int days, int money, String type) {		//按天买打包脚本
		return pay("2", "pay_uid", uid, "pay_aid", aid, "pay_scriptName", scriptName, "pay_days", "" + days, "pay_fee", "" + money, "pay_type", type);
	}
	public String payPeasCost(String uid, String peas, String fee, String type) {		//月租或豆子
		return pay("3", "pay_uid", uid, "pay_peas", peas, "pay_fee", fee, "pay_type", type);
	}
	public String payPackagingBatch(String uid, String aid, String scriptName, String users, String fee, String batchIndex, String type) {		//批量注册赠送脚本
		return pay("4", "pay_uid", uid, "pay_aid", aid, "pay_scriptName", scriptName, "pay_users", users, "pay_fee", fee, "pay_batchIndex", batchIndex, "pay_type", type);
	}
	public String payPackagingAgent(String uid, String aid, String scriptName, String num, String fee, String batchIndex, String type) {		//代理打单
		return pay("5", "pay_uid", uid, "pay_aid", aid, "pay_scriptName", scriptName, "pay_num", num, "pay_fee", fee, "pay_batchIndex", batchIndex, "pay_type", type);
	}
	String pay(String use, String... params) {		//GET <服务器>pay.jsp,返回服务器的回答
		// appendQueryParameter percent-encodes each value; e.g. payPeasCost("7", "100", "3000",
		// "3") requests pay.jsp?pay_use=3&pay_uid=7&pay_peas=100&pay_fee=3000&pay_type=3.
		Uri.Builder builder = Uri.parse(mServer + "pay.jsp").buildUpon().appendQueryParameter("pay_use", use);
		// params must hold pairs: an odd count makes params[i + 1] throw an out-of-bounds
		// exception.
		for (int i = 0; i < params.length; i += 2)
			builder.appendQueryParameter(params[i], params[i + 1]);
		return httpRead.readHttp(builder.toString());
	}
}
