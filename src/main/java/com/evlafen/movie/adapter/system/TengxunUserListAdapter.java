/*
 * Renders a JSON array of user objects as rows with an avatar, a nickName and a checkbox, reusing
 * the Douban row layout and a view holder kept in the tag. Here selectedList is an instance field,
 * so each adapter keeps its own checked states keyed by position. The constructor and updateData
 * seed false for every row, appendData fills only the new positions, and getView reads the map to
 * set each checkbox.
 */
package com.evlafen.movie.adapter.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 腾讯用户列表适配器
 */
public class TengxunUserListAdapter extends BaseJsonAdapter {
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	/**
	 * Public so callers can read or toggle a row's check by position; values are kept across
	 * appendData and dropped by updateData.
	 */
	public Map<Integer, Boolean> selectedList = new HashMap<Integer, Boolean>();//多选时记录选择数据

	public TengxunUserListAdapter(Context context, JSONArray data,ImageLoader imageLoader) {
		super(context, data);
		this.imageLoader = imageLoader;
		for(int index=0;index<data.length();index++){//初始化数据选择状态
			selectedList.put(index, false);
		}
		options = getUserOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TengxunViewHolder holder = null;
		if(convertView == null){
			holder = new TengxunViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.system_douban_list_item, null);
			holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.select_cb = (CheckBox) convertView.findViewById(R.id.select_cb);
			convertView.setTag(holder);
		}else{
			holder = (TengxunViewHolder) convertView.getTag();
		}
		
		JSONObject obj = data.optJSONObject(position);
		holder.name_tv.setText(obj.optString("nickName"));
		String avatar = obj.optString("avatar");
		// The suffix is added before the emptiness test, so even a missing avatar becomes "/50";
		// the test therefore runs on the FunctionUtil.specialStringToText result, not on the raw
		// string.
		avatar += "/50";//头像尺寸后缀
		if(!TextUtils.isEmpty(FunctionUtil.specialStringToText(avatar))){
			imageLoader.displayImage(avatar, holder.avatar_iv,options,context);
		}else{
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_bg);
			holder.avatar_iv.setImageBitmap(bm);
		}
		// The check is reset on every bind because a recycled row still shows the check of its old
		// position.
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
		// Runs after the append, so the loop covers the merged length; only rows without an
		// entry are set to false, so earlier checks are kept.
		super.appendData(data);
		for(int index=0;index<this.data.length();index++){//初始化数据选择状态
			if(!selectedList.containsKey(index)){
				selectedList.put(index, false);
			}
		}
	}
	
	@Override
	public void updateData(JSONArray data) {
		// Clearing first removes entries for positions past the new length, so no check from the
		// replaced data carries over.
		selectedList.clear();
		for(int index=0;index<data.length();index++){//初始化数据选择状态
			selectedList.put(index, false);
		}
		super.updateData(data);
	}
	
	private class TengxunViewHolder{
		private ImageView avatar_iv;
		private TextView name_tv;
		private CheckBox select_cb;
	}
}
