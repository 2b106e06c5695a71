/*
 * Stand-in for the UnionPay UPOMP mobile payment plug-in (billing, not available here): the plug-in's
 * pay screen. Nothing is paid: it closes at once, and UPOMP.getPayResult() then answers unpaid.
 */
package com.unionpay.upomp.tbow;

import android.app.Activity;
import android.os.Bundle;

public class paymain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
