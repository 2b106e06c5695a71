/*
 * Checks through the PackageManager whether the secure-pay service package is installed, and asks
 * the user to install it when it is not. On consent the plug-in apk is copied from the app's
 * assets into the cache directory. It is then handed to the system installer through an
 * ACTION_VIEW intent. Any failure along the way ends in a short toast.
 */
package com.evlafen.movie.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.evlafen.movie.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检测支付宝安全支付服务是否安装; offers to install the plug-in (ConstantUtil.ALIPAY_PLUGIN_NAME,
 * shipped in assets) when it is missing.
 */
public class MobileSecurePayHelper {

	/** 安全支付服务包名 */
	static final String MSP_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * true when the secure-pay service is installed; otherwise asks whether to install it and
	 * returns false.
	 */
	public boolean detectMobile_sp() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which falls
			// through to the dialog.
			mContext.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		new AlertDialog.Builder(mContext).setTitle("安装提示")
				.setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						installPlugin();
					}
				}).setNegativeButton("取消", null).show();
		// The dialog does not block, so false comes back at once. Installation only starts if the
		// user taps the confirm button later.
		return false;
	}

	// 从assets复制安装包并启动安装
	private void installPlugin() {
		try {
			File apk = new File(mContext.getCacheDir(), ConstantUtil.ALIPAY_PLUGIN_NAME);
			InputStream in = mContext.getAssets().open(ConstantUtil.ALIPAY_PLUGIN_NAME);
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the copy; the file is copied in chunks
			// of up to 4096 bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// Made readable by everyone because the installer runs in another process and must
			// open a file inside this app's cache directory.
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, "安全支付服务安装失败", Toast.LENGTH_SHORT).show();
		}
	}
}
