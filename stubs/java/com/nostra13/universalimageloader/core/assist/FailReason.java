/*
 * Stand-in for Universal-Image-Loader (the app used a modified copy that no served version matches):
 * why a load failed.
 */
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
	/** 网络或读取错误 */
	IO_ERROR,
	/** 不能解码成图片 */
	DECODING_ERROR
}
