/*
 * Stand-in for the UnionPay UPOMP mobile payment plug-in (billing, not available here): the plug-in's
 * base screen, which is told the calling app's package before paymain starts.
 */
package com.unionpay.upomp.tbow.utils;

import android.app.Activity;

public class MyBaseActivity extends Activity {
	/** paymain closes at once and never returns to the caller, so the name is not kept. */
	public static void setPackageName(String name) {
	}
}
