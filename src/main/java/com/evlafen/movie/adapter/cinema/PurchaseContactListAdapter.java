/*
 * Lists phone contacts, each row showing a display name and a phone number, with rows in
 * alternating background colours. The contact list may be null; the count, item and id lookups
 * then return 0, null or an empty string. updateData swaps in a new list and refreshes the view.
 */
package com.evlafen.movie.adapter.cinema;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.vo.ContactVO;

import java.util.ArrayList;

/**
 * 联系人列表
 */
public class PurchaseContactListAdapter extends BaseAdapter {

	private ArrayList<ContactVO> mContacts;
	private Context mContext;

	public PurchaseContactListAdapter(Context cx,
			ArrayList<ContactVO> contacts) {
		mContext = cx;
		mContacts = contacts;
	}
	
	/**
	 * Keeps the passed list reference, so later changes to that list show on the next redraw.
	 */
	public void updateData(ArrayList<ContactVO> data) {
		mContacts = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContacts != null ? mContacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; a non-empty list still throws for an out-of-range
		// position.
		if (mContacts != null && mContacts.size() > 0)
			return mContacts.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	/**
	 * 获取联系人ID
	 */
	public String getContactId(int position) {
		// Guards only the upper bound: a position at or past the size gives "", while a negative
		// position still throws.
		if (mContacts != null && mContacts.size() > position) {
			return mContacts.get(position).getContactId();
		} else {
			return "";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheView cV = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cinema_purchase_contact_list_item, null);
			cV = new CacheView();
			cV.displayName_tv = (TextView) convertView.findViewById(R.id.displayName_tv);
			cV.phoneNumer_tv = (TextView) convertView.findViewById(R.id.phoneNumer_tv);
			convertView.setTag(cV);
		} else {
			cV = (CacheView) convertView.getTag();
		}

		// Assumes a non-null list; because getCount returns 0 for null, getView is not called in
		// that case.
		ContactVO contactVO = mContacts.get(position);
		cV.displayName_tv.setText(contactVO.getDisPlayName());
		String phoneNum =contactVO.getPhoneNumber();
		cV.phoneNumer_tv.setText(phoneNum);
		
		
		// Even positions use the even colour and odd positions the odd colour.
		if (position % 2 == 0) {
			convertView
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.even_item));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.odd_item));
		}
		return convertView;
	}

	/**
	 * Holds a row's two text views in the view tag so recycled rows skip findViewById.
	 */
	public class CacheView {
		public TextView displayName_tv;
		public TextView phoneNumer_tv;
	}
}
