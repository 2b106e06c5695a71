/*
 * Uploads one image as multipart/form-data. Each text parameter becomes its own part, then the raw
 * bytes go in a single part labelled image/jpeg, and the final boundary ends the body. Reading the
 * reply and disconnecting are left to HttpUrlConnUtil.readBody; unlike post, failures reach the
 * caller unwrapped.
 */
package com.evlafen.movie.util;

import com.evlafen.movie.vo.ParameterVO;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * 图片上传: a multipart/form-data POST with the text parameters and one JPEG file part.
 */
public class ImageHttpRequest {

	private static final String CHARSET = "utf-8";

	/**
	 * @param fileName 文件参数名, also sent as the file's name
	 * @param data 文件数据
	 * @return the response body
	 */
	public static String postFile(String url, List<ParameterVO> params, String fileName,
			byte[] data) throws Exception {
		// A random UUID makes it unlikely that the boundary text appears inside the image bytes or
		// a value, which would cut the body short.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (ParameterVO param : params) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ param.getName() + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(CHARSET));
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileName
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
				.getBytes(CHARSET));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
		out.close();
		return HttpUrlConnUtil.readBody(conn, CHARSET);
	}
}
