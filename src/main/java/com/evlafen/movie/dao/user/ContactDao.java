/*
 * Lists the phone's contacts through the contacts content provider, optionally filtered by a
 * substring of the name or number. There is one ContactVO per phone-number row, so a contact with
 * two numbers appears twice, and rows are sorted by display name. One instance is kept per
 * process.
 */
package com.evlafen.movie.dao.user;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.evlafen.movie.vo.ContactVO;

import java.util.ArrayList;

/**
 * Reads the phone's contacts: one ContactVO per phone number.
 */
public class ContactDao {

	private static ContactDao instance;

	private Context context;

	private ContactDao(Context context) {
		this.context = context;
	}

	public static synchronized ContactDao getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so the singleton never keeps an activity alive.
			instance = new ContactDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 获取联系人: those whose name or number contains filter; an empty filter gives all.
	 */
	public ArrayList<ContactVO> getContacts(String filter) {
		String selection = null;
		String[] selectionArgs = null;
		if (!TextUtils.isEmpty(filter)) {
			// The filter is bound as an argument between % wildcards, and a % or _ typed in the
			// filter also acts as a wildcard. Example: "13" matches any name or number containing
			// 13.
			selection = Phone.DISPLAY_NAME + " like ? or " + Phone.NUMBER + " like ?";
			selectionArgs = new String[] { "%" + filter + "%", "%" + filter + "%" };
		}
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				selection, selectionArgs, Phone.DISPLAY_NAME);
		ArrayList<ContactVO> contacts = new ArrayList<ContactVO>();
		// query gives null when no contacts provider answers
		if (cursor == null) {
			return contacts;
		}
		while (cursor.moveToNext()) {
			ContactVO contact = new ContactVO();
			// Column indexes follow the projection order: 0 is the contact id, 1 the name, 2 the
			// number.
			contact.setContactId(cursor.getString(0));
			contact.setDisPlayName(cursor.getString(1));
			contact.setPhoneNumber(cursor.getString(2));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
}
