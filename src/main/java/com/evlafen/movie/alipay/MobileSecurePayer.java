/*
 * Answers a payment request by posting a result string to the caller's Handler, in the service's
 * result format, so the caller's result handling runs unchanged. A static test hook chooses the
 * string; otherwise the unpaid answer is sent.
 */
package com.evlafen.movie.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 支付宝安全支付调用. The real class binds the Alipay secure-pay service (billing), which is not
 * rebuilt: with the service absent the payment is answered as not paid (user cancelled), in the
 * service's result format, which AlipayUtil hands on to the server check.
 */
public class MobileSecurePayer {

	/** 未支付: 用户中途取消 */
	static final String RESULT_UNPAID = "resultStatus={6001};memo={用户中途取消支付操作};result={}";

	/** Test-only answer; null means the service's own answer (not paid). */
	private static String testResult = null;

	/** Only a test calls this, to make pay answer with the given result string. */
	public static void setTestResult(String result) {
		// Static, so the chosen answer applies to every instance until it is set back to null.
		testResult = result;
	}

	/**
	 * Starts the payment. The result string is posted to callback as message what, as the
	 * service would; returns true when the payment was started.
	 */
	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		// The message is queued, not handled here: the callback's handleMessage receives it later
		// with msg.what equal to what and msg.obj holding the result string.
		Message msg = callback.obtainMessage(what);
		msg.obj = testResult != null ? testResult : RESULT_UNPAID;
		callback.sendMessage(msg);
		return true;
	}
}
