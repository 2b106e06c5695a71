/*
 * Checked exception that either wraps a cause or carries a message, with a null message turned
 * into an empty one. wrapToAPIException passes a MyException through unchanged and wraps anything
 * else, taking its message or, when that is null, its class name.
 */
package com.evlafen.movie.exception;

public class MyException extends Exception {

	private static final long serialVersionUID = 4817990136683237264L;
	
	public MyException(Exception e) {
		super(e);
	}
	
	public MyException(String pDetailMessage) {
		super(pDetailMessage == null ? "" : pDetailMessage);
	}

	public MyException(String pDetailMessage, Exception e) {
		super(pDetailMessage, e);
	}

	private MyException(Throwable e) {
		super(e.getMessage() == null ? e.getClass().getName() : e.getMessage(), e);
	}

	/**
	 * 根据给定异常, 返回 API 异常对象
	 */
	public static MyException wrapToAPIException(Throwable e) {
		return e instanceof MyException ? (MyException) e : new MyException(e);
	}
	
	
	


}
