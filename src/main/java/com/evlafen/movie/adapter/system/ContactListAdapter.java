/*
 * Binds a list of ContactVO records to rows that show the display name, the phone number and a
 * checkbox. Row views are recycled through a CacheView tag holder. Checked states live in the
 * static selectedList, keyed by row position, so every instance of this adapter reads and writes
 * the same map. The constructor and updateData seed missing positions with false before getView
 * reads them, and rows alternate between the even and odd background colours.
 */
package com.evlafen.movie.adapter.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.vo.ContactVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ContactVO> mContacts;
	/**
	 * Keyed by row position, not by contact, and static, so it outlives the adapter and is shared
	 * with any other instance.
	 */
	public static Map<Integer,Boolean> selectedList = new HashMap<Integer, Boolean>();//多选时记录选择数据

	public ContactListAdapter(Context context,ArrayList<ContactVO> mContacts) {
		this.mContext = context;
		this.mContacts = mContacts;
		// Puts false at indices 0 to size-1, overwriting any earlier state at those positions;
		// keys beyond the new size are left in place.
		if(mContacts != null && mContacts.size() > 0){
			for(int index=0; index < mContacts.size(); index++){
				selectedList.put(index, false);//初始化选择状态
			}
		}
	}
	
	/**
	 * 更新数据
	 */
	public void updateData(ArrayList<ContactVO> mContacts){
		// Existing selection state is kept; a position keeps its checked value across data
		// swaps, and positions without an entry start unchecked.
		this.mContacts = mContacts;
		if(mContacts != null){
			for(int index=0; index < mContacts.size(); index++){
				if(!selectedList.containsKey(index)){
					selectedList.put(index, false);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mContacts != null ? mContacts.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of calling get.
		return mContacts != null && mContacts.size() > 0 ? mContacts.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 获取指示位置的联系人Id
	 */
	public String getContactId(int position){
		// The size check returns an empty string for a null list or for a position at or past the
		// end, e.g. position 5 with 5 contacts gives "".
		return mContacts != null && mContacts.size() > position? mContacts.get(position).getContactId() : "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheView mCacheView = null;
		// A null convertView means no recycled row, so the layout is inflated and its child views
		// are cached in the tag; recycled rows skip the findViewById lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.system_contact_list_item, null);
			mCacheView = new CacheView();
			mCacheView.displayName_tv = (TextView) convertView.findViewById(R.id.displayName_tv);
			mCacheView.phoneNumer_tv = (TextView) convertView.findViewById(R.id.phoneNumer_tv);
			mCacheView.select_cb = (CheckBox) convertView.findViewById(R.id.select_cb);
			convertView.setTag(mCacheView);
		}else{
			mCacheView = (CacheView) convertView.getTag();
		}
		
		ContactVO mContact = mContacts.get(position);
		mCacheView.displayName_tv.setText(mContact.getDisPlayName());
		String mPhoneNumber = mContact.getPhoneNumber();
		mCacheView.phoneNumer_tv.setText(mPhoneNumber);
		// The check is set on every bind because a recycled row still shows the state of the
		// position it last displayed.
		mCacheView.select_cb.setChecked(selectedList.get(position));
		
		//设置条目背景
		if(position%2 == 0){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.even_item));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.odd_item));
		}
		
		return convertView;
	}

	public class CacheView{
		public TextView displayName_tv,phoneNumer_tv;
		public CheckBox select_cb;
	}
}
