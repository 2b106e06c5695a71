/*
 * Builds the common parameters every request carries and signs a parameter list with MD5, with the
 * app secret placed on both sides of the text.
 */
package com.evlafen.movie.util;

import com.evlafen.movie.vo.ParameterVO;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 接口签名: the common parameters and the md5 sign over all parameters.
 */
public class SignUtil {

	/**
	 * 公共参数
	 */
	public static List<ParameterVO> getBaseParams() {
		List<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("appkey", ConstantUtil.EVLAFEN_APPKEY));
		params.add(new ParameterVO("format", ConstantUtil.EVLAFEN_FORMAT));
		params.add(new ParameterVO("v", ConstantUtil.EVLAFEN_V));
		params.add(new ParameterVO("sign_method", ConstantUtil.EVLAFEN_SIGN_METHOD));
		return params;
	}

	/**
	 * md5(secret + name1value1name2value2... + secret), names in ascending order, upper-case hex.
	 */
	public static String getSign(List<ParameterVO> params) {
		// The sort runs on a copy, so the caller's list keeps its order. Names compare with
		// String.compareTo, so "V" sorts before "a".
		List<ParameterVO> sorted = new ArrayList<ParameterVO>(params);
		Collections.sort(sorted, new Comparator<ParameterVO>() {
			@Override
			public int compare(ParameterVO a, ParameterVO b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder(ConstantUtil.EVLAFEN_APP_SECRET);
		for (ParameterVO p : sorted) {
			// Skipping "sign" lets a list that already holds its signature be signed again with
			// the same result.
			if (!"sign".equals(p.getName())) {
				sb.append(p.getName()).append(p.getValue());
			}
		}
		sb.append(ConstantUtil.EVLAFEN_APP_SECRET);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask stops negative bytes from widening: byte -1 becomes 255 and prints
				// "FF", never "FFFFFFFF".
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure gives an empty sign rather than an exception.
			return "";
		}
	}
}
