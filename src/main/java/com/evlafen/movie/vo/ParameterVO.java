/*
 * Pairs a name with a value of any type; getValue renders it with String.valueOf, so null becomes
 * "" and 12 becomes "12".
 */
package com.evlafen.movie.vo;

/**
 * One request parameter: a name and its value.
 */
public class ParameterVO {
	private String name;	// 参数名
	private Object value;	// 参数值

	public ParameterVO(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value == null ? "" : String.valueOf(value);
	}
}
