/*
 * Stand-in for the UnionPay UPOMP mobile payment plug-in (billing, not available here): the plug-in's
 * pay screen. Nothing is paid: it closes at once, and UPOMP.getPayResult() then answers unpaid for
 * the order in the "xml" extra.
 */
package com.unionpay.upomp.tbow;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.upomp.tbow.activity.UPOMP;

public class paymain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String xml = getIntent().getStringExtra("xml");
		int start = xml == null ? -1 : xml.indexOf("<merchantOrderId>");
		UPOMP.closedUnpaid(start < 0 ? "" : xml.substring(start + 17, xml.indexOf("</merchantOrderId>")));
		finish();
	}
}
