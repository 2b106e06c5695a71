/*
 * Plain holder with no logic: the getters return what the setters stored, and each field stays
 * null until it is set.
 */
package com.evlafen.movie.vo;

/**
 * One phone number of a phone contact.
 */
public class ContactVO {
	private String contactId;		// 联系人id
	private String disPlayName;		// 显示名
	private String phoneNumber;		// 电话号码

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getDisPlayName() {
		return disPlayName;
	}
	public void setDisPlayName(String disPlayName) {
		this.disPlayName = disPlayName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
