/*
 * Stateless static helpers used across the screens: value checks, image handling, review sharing,
 * dialogs and device information. insertFilePrefix backs both URL rewrites, and the private
 * drawableToBitmap backs both public conversions. postReview backs both review shares, and
 * getLoadDataDialog2 backs every progress dialog. The only stored value is the last purchase
 * phone, kept under "phone" in the commoninfo preferences.
 */
package com.evlafen.movie.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlafen.movie.R;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法
 */
public class FunctionUtil {

	/**
	 * 判断JSONArray是否为空: true when null or empty
	 */
	public static boolean judgeJsonArray(JSONArray array) {
		return array == null || array.length() == 0;
	}

	/**
	 * 判断JSONObject是否为空: true when null or empty
	 */
	public static boolean judgeJsonObj(JSONObject obj) {
		return obj == null || obj.length() == 0;
	}

	/**
	 * 服务端字符串转为显示文本: null, "null" and the empty element "{}" become "".
	 */
	public static String specialStringToText(String str) {
		// The literal texts "null" and "{}" count as empty, like null itself; any other text,
		// blanks included, passes unchanged.
		if (str == null || "null".equals(str) || "{}".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 输入值: the trimmed text, "" for an empty or "null" value
	 */
	public static String getNullValue(String str) {
		// Example: "  abc " gives "abc", and "null" gives "".
		return specialStringToText(str).trim();
	}

	/**
	 * 小图地址: ".../dir/file" becomes ".../dir/sfile"
	 */
	public static String turnImageUrlToSUrl(String imageUrl) {
		return insertFilePrefix(imageUrl, "s");
	}

	/**
	 * 裁剪图地址: ".../dir/file" becomes ".../dir/cut_file"
	 */
	public static String turnImageUrlToCutUrl(String imageUrl) {
		return insertFilePrefix(imageUrl, "cut_");
	}

	private static String insertFilePrefix(String imageUrl, String prefix) {
		// Null and empty urls come back as they are.
		if (TextUtils.isEmpty(imageUrl)) {
			return imageUrl;
		}
		// Example: for "img/2012/a.jpg" the last slash is at 8, so index is 9 and the result is
		// "img/2012/sa.jpg". With no slash, lastIndexOf gives -1, index becomes 0 and the prefix
		// goes in front.
		int index = imageUrl.lastIndexOf('/') + 1;
		return imageUrl.substring(0, index) + prefix + imageUrl.substring(index);
	}

	/**
	 * 校验手机号: the number itself when it is a valid mobile number, else ""
	 */
	public static String checkphone(String phone) {
		// The number must be eleven digits, start with 1 and have a second digit from 3 to 9. A
		// number with 2 as its second digit gives "".
		if (phone != null && phone.matches("^1[3-9]\\d{9}$")) {
			return phone;
		}
		return "";
	}

	/**
	 * 校验邮箱格式
	 */
	public static boolean emailFormat(String email) {
		// The part after @ needs at least one dot and must end in two or more letters after its
		// last dot.
		return email != null
				&& email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Uses the drawable's intrinsic size, which is -1 for drawables without one, such as a
		// plain colour; drawableToBitmap2 covers that case.
		return drawableToBitmap(drawable, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
	}

	/**
	 * Like drawableToBitmap; a drawable without its own size (e.g. a colour) takes the view's size.
	 */
	public static Bitmap drawableToBitmap2(Drawable drawable, ImageView imageView) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// A view's size is 0 until it has been laid out, and createBitmap rejects a size of 0, so
		// this must run after layout.
		return drawableToBitmap(drawable, width > 0 ? width : imageView.getWidth(),
				height > 0 ? height : imageView.getHeight());
	}

	private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is returned as is, so width and height are ignored for
			// it.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// ARGB_8888 keeps transparency at four bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The drawable may be on screen: its bounds are put back after drawing.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}

	/**
	 * 转发影评到微博: tengxunUid or weiboUid names the account, the other is "".
	 */
	public static void forwardReview(long userId, String tengxunUid, String weiboUid,
			long reviewId, Activity activity) {
		postReview(UrlUtil.MOVIE_FORWARD_REVIEW, userId, tengxunUid, weiboUid, reviewId,
				activity, "转发成功");
	}

	/**
	 * 分享影评链接到微博
	 */
	public static void forwardReviewLink(long userId, String tengxunUid, String weiboUid,
			long reviewId, Activity activity) {
		postReview(UrlUtil.MOVIE_FORWARD_REVIEW_LINK, userId, tengxunUid, weiboUid, reviewId,
				activity, "分享成功");
	}

	private static void postReview(String url, long userId, String tengxunUid,
			String weiboUid, long reviewId, final Activity activity, final String successMsg) {
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId", userId));
		params.add(new ParameterVO("tengxunUid", tengxunUid));
		params.add(new ParameterVO("weiboUid", weiboUid));
		params.add(new ParameterVO("reviewId", reviewId));
		// The request is signed and built against the activity. Caching is off, so a repeated
		// share reaches the server again.
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(activity, url, params);
		request.setCacheEnable(false);
		final ProgressDialog progressDialog = getSubmitDataDialog(activity);
		// Shown before the asynchronous request starts; whichever callback fires dismisses it.
		progressDialog.show();
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.dismiss();
				Toast.makeText(activity, successMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.dismiss();
				// The failure toast shows the message the request library reports.
				Toast.makeText(activity, failureMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 当前日(1-31)
	 */
	public static int getCurrentDate() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 当前月(1-12)
	 */
	public static int getCurrentMonth() {
		// Calendar.MONTH counts from 0, hence the +1: January gives 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 设备标识
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 定位纬度 (the stored location, as text)
	 */
	public static String getLatitude(Context context) {
		// The stored value is turned into text with String.valueOf.
		return String.valueOf(CommonManager.getInstance().getLatitude(context));
	}

	/**
	 * 定位经度
	 */
	public static String getLongitude(Context context) {
		return String.valueOf(CommonManager.getInstance().getLongitude(context));
	}

	/**
	 * Each call builds a new spinner dialog that is not yet shown; the caller shows and dismisses
	 * it.
	 */
	public static ProgressDialog getLoadDataDialog(Context context) {
		return getLoadDataDialog2(context, "正在加载数据，请稍候...");
	}

	public static ProgressDialog getLoadDataDialog2(Context context, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		return progressDialog;
	}

	public static ProgressDialog getSubmitDataDialog(Context context) {
		return getLoadDataDialog2(context, "正在提交数据，请稍候...");
	}

	/**
	 * 发送短信
	 */
	public static void sendSms(String phoneNumber, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS into parts. Each part is sent as its own
		// message, with no sent or delivery callbacks.
		for (String part : smsManager.divideMessage(content)) {
			smsManager.sendTextMessage(phoneNumber, null, part, null, null);
		}
	}

	/**
	 * 提示框
	 */
	public static void showDialog(Context context, String title, String msg, int iconId) {
		new AlertDialog.Builder(context).setIcon(iconId).setTitle(title).setMessage(msg)
				.setPositiveButton(context.getString(R.string.app_ok), null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/**
	 * 支付成功提示
	 */
	public static void showSuccessDialog(Context context) {
		// Uses showDialog with the info icon and the app's OK label.
		showDialog(context, context.getString(R.string.soft_tips), "支付成功，可在我的订单中查看。",
				R.drawable.infoicon);
	}

	/**
	 * 距离保留一位小数
	 */
	public static double distanceToJust1Point(double distance) {
		return GPSUtil.distanceToJust1Point(distance);
	}

	/**
	 * 当前版本: curVersionName and curVersionCode, or null if unknown
	 */
	public static JSONObject getEvlafenVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			JSONObject version = new JSONObject();
			version.put("curVersionName", info.versionName);
			version.put("curVersionCode", info.versionCode);
			return version;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * 上次购票的手机号
	 */
	public static String getPhoneInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		// Gives "" when no phone has been saved.
		return sp.getString("phone", "");
	}

	public static void savePhoneInfo(Context context, String phone) {
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		// commit writes synchronously and returns only once the value is stored.
		sp.edit().putString("phone", phone).commit();
	}

	/**
	 * 是否安装了指定应用
	 */
	public static boolean isInstallApp(String packageName, Context context) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 渠道信息 (marketCode, marketName, marketUrl) from res/raw/market
	 */
	public static Properties loadProperties(Context context) {
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.market);
			// On a read failure the properties are still returned, empty or partly loaded.
			props.load(in);
			in.close();
		} catch (IOException e) {
		}
		return props;
	}

	/**
	 * 保存图片到相册, returns the new image's content URI (null on failure)
	 */
	public static String savePhotoToAlbum(Context context, Bitmap bitmap) {
		// The current time in milliseconds goes into the title so each saved image gets its own
		// name. insertImage returns null when the insert fails.
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"movie_" + System.currentTimeMillis(), "");
	}

	/**
	 * 未安装微信时提示下载
	 */
	public static void showDownLoadWeixinDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.soft_tips))
				.setMessage("您还没有安装微信，是否现在下载？")
				.setPositiveButton(context.getString(R.string.app_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The confirm button opens the download page through an
								// ACTION_VIEW intent; cancel only closes the dialog.
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://weixin.qq.com/")));
							}
						}).setNegativeButton(context.getString(R.string.app_cancel), null)
				.show();
	}
}
