/*
 * Sends a URL-encoded form POST over HttpURLConnection and returns the whole response body as text
 * in the caller's charset. post builds the form string, writes it and hands the open connection to
 * readBody. readBody is shared with ImageHttpRequest, and it always closes the stream and
 * disconnects. Any failure in post, from encoding through network I/O, reaches the caller only as
 * the exception built by MyException.wrapToAPIException.
 */
package com.evlafen.movie.util;

import com.evlafen.movie.exception.MyException;
import com.evlafen.movie.vo.ParameterVO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HttpURLConnection 表单提交
 */
public class HttpUrlConnUtil {

	/**
	 * POST params as an application/x-www-form-urlencoded form and return the response body.
	 */
	public static String post(String url, List<ParameterVO> params, String charset)
			throws MyException {
		try {
			StringBuilder form = new StringBuilder();
			for (ParameterVO param : params) {
				// The separator goes before every pair except the first, so [a=1, b=2] gives
				// "a=1&b=2" with no trailing '&'; an empty list sends an empty body.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getName(), charset)).append('=')
						.append(URLEncoder.encode(param.getValue(), charset));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are in milliseconds: 15 s to connect and 30 s of silence while
			// reading.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(charset));
			out.close();
			return readBody(conn, charset);
		} catch (Exception e) {
			throw MyException.wrapToAPIException(e);
		}
	}

	/**
	 * 读取响应内容
	 */
	static String readBody(HttpURLConnection conn, String charset) throws Exception {
		// HttpURLConnection throws here for an HTTP error status, so such replies never reach the
		// loop and surface as exceptions.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			return body.toString(charset);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
