/*
 * Stand-in for the Alipay SDK's PayTask: a billing service that is not rebuilt here.
 * Every payment answers unpaid (resultStatus 6001); only a test's own call to
 * setResultStatusForTest changes that.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String sResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", sResultStatus);
		result.put("result", "");
		result.put("memo", "9000".equals(sResultStatus) ? "" : "用户中途取消");
		return result;
	}

	/** For tests only: the resultStatus that payV2 answers from now on. */
	public static void setResultStatusForTest(String resultStatus) {
		sResultStatus = resultStatus;
	}
}
