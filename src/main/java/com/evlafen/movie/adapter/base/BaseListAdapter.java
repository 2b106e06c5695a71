/*
 * Base for adapters backed by a java.util.List. getCount and getItem treat a null list as empty,
 * and updateData swaps in a new list and redraws. Two helpers build image-loader options that show
 * a stub drawable while an image loads and cache each result in memory and on disc. Subclasses
 * supply getView and read the protected context and data fields.
 */
package com.evlafen.movie.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlafen.movie.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Adapter over a List of rows, the List twin of BaseJsonAdapter. A null list counts as empty.
 * Subclasses must override getView, because this one returns null.
 */
public class BaseListAdapter<T> extends BaseAdapter{

	protected Context context;
	protected List<T> data;
	
	public BaseListAdapter(Context context,List<T> data){
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}
	
	/**
	 * Keeps the given reference rather than a copy, so later changes to that list show on the next
	 * redraw.
	 */
	public void updateData(List<T> data){
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data!=null?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/**
	 * Each call builds a new options object; callers that reuse it keep it themselves, as
	 * MovieJuzhaoAdapter does.
	 */
	public DisplayImageOptions getUserOptions(){
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.avatar_bg)		//加载图片时的图片
                .cacheInMemory()					//下载后的图片缓存在内存
                .cacheOnDisc()						//下载后的图片缓存在sd卡
                .build();
        return options;
    }
	
	public DisplayImageOptions getMovieLoading5Options(){
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading5)		//加载图片时的图片
                .cacheInMemory()					//下载后的图片缓存在内存
                .cacheOnDisc()						//下载后的图片缓存在sd卡
                .build();
        return options;
    }

}
