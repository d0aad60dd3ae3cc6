/*
 * Copies the resultStatus and result entries out of a raw result map; a missing key leaves its
 * field null.
 */
package com.zaldetec.child;

import java.util.Map;

public class PayResult {		//支付宝返回的支付结果
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}
	public String getResultStatus() {
		return resultStatus;
	}
	public String getResult() {
		return result;
	}
}
