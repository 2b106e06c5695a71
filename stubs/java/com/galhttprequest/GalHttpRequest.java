/*
 * Stand-in for the GalHttpRequest library (the app's vendored copy, which took ParameterVO, is not
 * available): a form POST off the main thread, answered on it, with an optional SQLite cache.
 */
package com.galhttprequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlafen.movie.util.SignUtil;
import com.evlafen.movie.vo.ParameterVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One signed request. The answer is an envelope {"response":"success"|"fail","message","errorCode","data"}:
 * "success" goes to loadSuccess with the whole envelope, anything else to loadFailure.
 */
public class GalHttpRequest {

	public interface GalHttpLoadCallBack {
		void loadSuccess(JSONObject result);

		void loadFailure(String failureMsg);
	}

	/** Same as GalHttpLoadCallBack, and the failure also carries the server's errorCode. */
	public interface GalHttpLoadCallBack1 {
		void loadSuccess(JSONObject result);

		void loadFailure(String errorCode, String failureMsg);
	}

	private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";
	private static final String PARSE_ERROR = "数据解析失败";

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Context context;
	private final String url;
	private final ArrayList<ParameterVO> params;
	private final String cacheKey;	// url + 参数 (不含sign)
	private boolean cacheEnable = false;	// 先读缓存
	private boolean writeTocache = false;	// 成功后写缓存

	private GalHttpRequest(Context context, String url, ArrayList<ParameterVO> params, String cacheKey) {
		this.context = context.getApplicationContext();
		this.url = url;
		this.params = params;
		this.cacheKey = cacheKey;
	}

	/**
	 * The request with the caller's parameters, SignUtil's common parameters and the "sign" over all of them.
	 */
	public static GalHttpRequest requestWithURLSign(Context context, String url, ArrayList<ParameterVO> params) {
		ArrayList<ParameterVO> all = new ArrayList<ParameterVO>(params);
		all.addAll(SignUtil.getBaseParams());
		String cacheKey = url + "?" + encode(all);
		all.add(new ParameterVO("sign", SignUtil.getSign(all)));
		return new GalHttpRequest(context, url, all, cacheKey);
	}

	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}

	public void setWriteTocache(boolean writeTocache) {
		this.writeTocache = writeTocache;
	}

	public void startAsynRequest(final GalHttpLoadCallBack callBack) {
		start(new Answer() {
			@Override
			public void answer(JSONObject result, String errorCode, String message) {
				if (result != null) {
					callBack.loadSuccess(result);
				} else {
					callBack.loadFailure(message);
				}
			}
		});
	}

	public void startAsynRequest2(final GalHttpLoadCallBack1 callBack) {
		start(new Answer() {
			@Override
			public void answer(JSONObject result, String errorCode, String message) {
				if (result != null) {
					callBack.loadSuccess(result);
				} else {
					callBack.loadFailure(errorCode, message);
				}
			}
		});
	}

	/** result is set on success; otherwise errorCode ("" for a local error) and message. */
	private interface Answer {
		void answer(JSONObject result, String errorCode, String message);
	}

	private void start(final Answer answer) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				if (cacheEnable) {
					GalDBHelper db = new GalDBHelper(context);
					text = db.getContent(cacheKey);
					db.close();
				}
				boolean fromCache = text != null;
				JSONObject json = null;
				String failure = null;
				try {
					if (!fromCache) {
						text = post();
					}
					json = new JSONObject(text);
				} catch (IOException e) {
					failure = NETWORK_ERROR;
				} catch (JSONException e) {
					failure = PARSE_ERROR;
				}
				final boolean success = json != null && "success".equals(json.optString("response"));
				if (success && !fromCache && (writeTocache || cacheEnable)) {
					GalDBHelper db = new GalDBHelper(context);
					db.putContent(cacheKey, text);
					db.close();
				}
				final JSONObject result = json;
				final String message = failure != null ? failure : json.optString("message");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							answer.answer(result, null, null);
						} else {
							answer.answer(null, result != null ? result.optString("errorCode") : "", message);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** 表单POST, UTF-8; the response body as text. */
	private String post() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(ArrayList<ParameterVO> params) {
		StringBuilder sb = new StringBuilder();
		for (ParameterVO p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
