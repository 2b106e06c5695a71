/*
 * Renders a JSON array of user objects as rows with an avatar, a nickName and a checkbox, using
 * BaseJsonAdapter's data and context fields. Checked states are kept in a static map keyed by
 * position. The constructor, appendData and updateData each seed new positions with false, so
 * getView finds an entry to read. Avatars load through the supplied ImageLoader with options from
 * getUserOptions.
 */
package com.evlafen.movie.adapter.system;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubanUserListAdapter extends BaseJsonAdapter {
	private ImageLoader imageLoader;
	
	private DisplayImageOptions usersOptions;
	/**
	 * Static, so every instance shares one map; the constructor puts false at 0 to length-1 over
	 * whatever was stored there.
	 */
	public static Map<Integer, Boolean> selectedList = new HashMap<Integer, Boolean>();//多选时记录选择数据
	
	public DoubanUserListAdapter(Context context, JSONArray data,ImageLoader imageLoader) {
		super(context, data);
		this.imageLoader = imageLoader;
		usersOptions = getUserOptions();
		for (int i = 0; i < data.length(); i++) {
			selectedList.put(i, false);// 初始化选择状态
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoubanViewHolder holder = null;
		if(convertView == null){
			holder = new DoubanViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.system_douban_list_item, null);
			holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.select_cb = (CheckBox) convertView.findViewById(R.id.select_cb);
			convertView.setTag(holder);
		}else{
			holder = (DoubanViewHolder) convertView.getTag();
		}
		
		JSONObject obj = data.optJSONObject(position);
		holder.name_tv.setText(obj.optString("nickName"));
		String avatar = obj.optString("avatar");
		// Only a non-empty avatar URL is handed to the loader; optString yields an empty string
		// when the key is missing.
		if(!TextUtils.isEmpty(avatar)){
			imageLoader.displayImage(avatar, holder.avatar_iv,usersOptions,context);
		}
		holder.select_cb.setChecked(selectedList.get(position));
		//设置条目背景
		if(position%2 == 0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.even_item));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_item));
		}
		return convertView;
	}
	
	@Override
	public void appendData(JSONArray data) {
		// The offset is read before super.appendData grows the array, so the new keys follow the
		// existing rows: 20 rows plus 10 appended gives keys 20 to 29, and 0 to 19 keep their
		// state.
		int offset = this.data.length();
		for (int i = 0; i < data.length(); i++) {
			selectedList.put(offset + i, false);// 初始化选择状态
		}
		super.appendData(data);
	}
	
	@Override
	public void updateData(JSONArray data) {
		// Clearing first drops every check from the old data, including keys past the new length,
		// so the map covers exactly the replacement array.
		selectedList.clear();
		for (int i = 0; i < data.length(); i++) {
			selectedList.put(i, false);// 初始化选择状态
		}
		super.updateData(data);
	}

	private class DoubanViewHolder{
		private ImageView avatar_iv;
		private TextView name_tv;
		private CheckBox select_cb;
	}
}
