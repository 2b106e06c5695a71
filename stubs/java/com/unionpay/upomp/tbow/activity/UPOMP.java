/*
 * Stand-in for the UnionPay UPOMP mobile payment plug-in (billing, not available here): the pay result
 * that the app reads in onResume. It answers unpaid (an UpPay.Rsp whose respCode is not 0000) after
 * paymain closes; only a test's own call to setPayResultForTest makes the next answer a paid result.
 */
package com.unionpay.upomp.tbow.activity;

public class UPOMP {
	private static String payResult;

	/** The result of the last payment, handed out once; null when the plug-in was not opened. */
	public static synchronized String getPayResult() {
		String result = payResult;
		payResult = null;
		return result;
	}

	/** paymain closed without paying: the next answer is unpaid for that order, unless a test set one. */
	public static synchronized void closedUnpaid(String merchantOrderId) {
		if (payResult == null) {
			payResult = "<upomp application=\"UpPay.Rsp\"><merchantOrderId>" + merchantOrderId
					+ "</merchantOrderId><respCode>0001</respCode></upomp>";
		}
	}

	/** Tests only: the next getPayResult() answers this (e.g. an UpPay.Rsp with respCode 0000). */
	public static synchronized void setPayResultForTest(String result) {
		payResult = result;
	}
}
