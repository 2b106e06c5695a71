/*
 * Backs Android list views with a JSONArray of row objects, and builds image-loading options for
 * rows that show pictures. The array is the shared state: getCount and getItem read it, and
 * setData, updateData and appendData replace or grow it. updateData and appendData also tell the
 * list to redraw. Subclasses read the protected context and data fields to build rows in their own
 * getView.
 */
package com.evlafen.movie.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlafen.movie.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;

public class BaseJsonAdapter extends BaseAdapter{

	protected Context context;
	/**
	 * May be null; getCount then reports 0 and getItem returns null instead of failing.
	 */
	protected JSONArray data;
	
	public BaseJsonAdapter(Context context,JSONArray data){
		this.context = context;
		this.data = data;
	}
	
	public JSONArray getData() {
		return data;
	}

	/**
	 * Swaps the array without calling notifyDataSetChanged, so the list shows the change only
	 * after a later redraw or notify call.
	 */
	public void setData(JSONArray data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data!=null?data.length():0;
	}
	
	public void updateData(JSONArray data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	/**
	 * The argument must be non-null. Each entry is copied one by one through optJSONObject onto
	 * the end of the held array, which is created empty first if none is held. The list is then
	 * told to redraw.
	 */
	public void appendData(JSONArray data){
		if (this.data == null) {
			this.data = new JSONArray();
		}
		for (int i=0;i<data.length();i++) {
			this.data.put(data.optJSONObject(i));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return data!=null?data.optJSONObject(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so ids follow array order rather than row content.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns no view; subclasses override this to build each row.
		return null;
	}
	
	/**
	 * Each of these builders makes a new options object on every call. They differ only in the
	 * stub drawable shown while the image loads.
	 */
	public DisplayImageOptions getUserOptions(){
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.avatar_bg)		//加载图片时的图片
                .cacheInMemory()					//下载后的图片缓存在内存
                .cacheOnDisc()						//下载后的图片缓存在sd卡
                .build();
        return options;
    }
	
	public DisplayImageOptions getMovieLoading2Options(){
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading2)		//加载图片时的图片
                .cacheInMemory()					//下载后的图片缓存在内存
                .cacheOnDisc()						//下载后的图片缓存在sd卡
                .build();
        return options;
    }
	
	public DisplayImageOptions getMovieLoading3Options(){
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading3)		//加载图片时的图片
                .cacheInMemory()					//下载后的图片缓存在内存
                .cacheOnDisc()						//下载后的图片缓存在sd卡
                .build();
        return options;
    }
	
	public DisplayImageOptions getMovieLoading4Options(){
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading4)		//加载图片时的图片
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
