/*
 * Checks for a newer app version. The current versionCode is sent as a signed request with caching
 * off, and the reply's data.versionCode is compared with it. A larger number opens a dialog with
 * the version name and update log, whose confirm button opens downloadUrl through a view intent.
 * Otherwise the outcome appears as a toast only when showResultMsg is true. The single instance
 * holds no state, so each check stands alone.
 */
package com.evlafen.movie.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 版本更新检测: asks the server for the newest version and offers the download when it is newer.
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	private UpdateManager() {
	}

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param showResultMsg also tell "newest" and failures (the settings button); false checks silently
	 */
	public void checkAppUpdate(final Context context, final boolean showResultMsg) {
		// optInt gives 0 when the key is missing, and then any server version above 0 counts as
		// newer.
		final int curVersionCode = FunctionUtil.getEvlafenVersion(context).optInt("curVersionCode");
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("versionCode", curVersionCode));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
				UrlUtil.COMMON_CHECK_VERSION_URL, params);
		// With caching off, each check reaches the server instead of reusing an earlier answer.
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
				// data{versionCode, versionName, updateLog, downloadUrl}
				JSONObject data = result.optJSONObject("data");
				// Only a strictly larger code prompts. With current 12, a server value of 12 gives
				// the "newest" toast when asked, and 13 opens the dialog. A reply without data
				// counts as up to date.
				if (data != null && data.optInt("versionCode") > curVersionCode) {
					showNoticeDialog(context, data);
				} else if (showResultMsg) {
					Toast.makeText(context, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				if (showResultMsg) {
					Toast.makeText(context, failureMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 新版本提示, the download itself is left to the browser
	private void showNoticeDialog(final Context context, JSONObject data) {
		final String downloadUrl = data.optString("downloadUrl");
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("发现新版本 " + data.optString("versionName") + "\n"
						+ FunctionUtil.specialStringToText(data.optString("updateLog")))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
