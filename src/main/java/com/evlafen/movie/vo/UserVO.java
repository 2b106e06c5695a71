/*
 * Plain holder of a user's id and avatar address, filled by JSONArrayUtil.switchUsersToArray;
 * userId is 0 until set.
 */
package com.evlafen.movie.vo;

/**
 * A user who wants to see a movie.
 */
public class UserVO {
	private long userId;		// 用户id
	private String avatar;		// 头像地址

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
