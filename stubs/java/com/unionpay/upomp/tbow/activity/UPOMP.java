/*
 * Stand-in for the UnionPay UPOMP mobile payment plug-in (billing, not available here): the pay result
 * that the app reads in onResume. It answers unpaid (null); only a test's own call to
 * setPayResultForTest makes the next answer a paid result.
 */
package com.unionpay.upomp.tbow.activity;

public class UPOMP {
	private static String payResult;

	/** The result of the last payment, handed out once; null when nothing was paid. */
	public static synchronized String getPayResult() {
		String result = payResult;
		payResult = null;
		return result;
	}

	/** Tests only: the next getPayResult() answers this (e.g. an UpPay.Rsp with respCode 0000). */
	public static synchronized void setPayResultForTest(String result) {
		payResult = result;
	}
}
