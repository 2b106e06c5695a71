/*
 * Fills a grid of movie cells from the inherited JSON array, each showing a poster, the title and
 * a want-to-see count with a like icon. getView reuses cells through a ViewHolder and loads
 * posters through the supplied ImageLoader. It tags the count and poster views with their
 * position, and their clicks go to the hosting Activity. updateCount changes the stored count and
 * flag for one position and writes straight to the given TextView without a full redraw, while
 * update appends further entries and redraws.
 */
package com.evlafen.movie.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWantSeeGridAdapter extends BaseJsonAdapter {

	private ImageLoader imageLoader;
	private Activity activity;
	private DisplayImageOptions options;
	
	public UserWantSeeGridAdapter(Context context, JSONArray data,Activity activity,ImageLoader imageLoader) {
		super(context, data);
		this.activity = activity;
		this.imageLoader = imageLoader;
		// The display options are fetched once here and reused for every cell.
		options = getMovieLoading5Options();
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder holder = null;
		if(contentView == null){
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.user_my_want_see_gv_item, null);
			holder.movie_image_iv = (ImageView) contentView.findViewById(R.id.movie_image_iv);
			holder.movieName_tv = (TextView) contentView.findViewById(R.id.movieName_tv);
			holder.count_tv = (TextView) contentView.findViewById(R.id.count_tv);
			holder.like_view = contentView.findViewById(R.id.like_view);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		JSONObject obj = data.optJSONObject(position);
		String wantSeeFlag = obj.optString("wantSeeFlag");//wantSeeFlag: 0:未想看，1：已想看
		// Any flag other than "0", including a missing key where optString returns "", shows the
		// selected icon.
		if("0".equals(wantSeeFlag)){
			holder.count_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_like_normal, 0, 0, 0);
		}else{
			holder.count_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_like_selected, 0, 0, 0);
		}
		// wantSeeCount is used only when toSeePeople is absent or 0.
		int count = obj.optInt("toSeePeople", 0);
		if(count == 0){
			count = obj.optInt("wantSeeCount");
		}
		String imageUrl = obj.optString("imageUrl");
		String movieName = obj.optString("movieName");
		
		holder.count_tv.setText(new StringBuilder(String.valueOf(count)).toString());
		// Image failures are swallowed so the rest of the cell is still bound. The stored image
		// path passes through turnImageUrlToSUrl before it is appended to the fixed prefix.
		try{
			imageLoader.displayImage("http://www.movieapp.example/static/"+FunctionUtil.turnImageUrlToSUrl(imageUrl),
					holder.movie_image_iv, options, context);
		}catch(Exception e){
			
		}
		holder.movieName_tv.setText(FunctionUtil.specialStringToText(movieName));
		holder.count_tv.setOnClickListener((View.OnClickListener) activity);
		// The tag is the position rather than the object, so the Activity looks up the item
		// through getItem(position).
		holder.count_tv.setTag(position);
		holder.movie_image_iv.setOnClickListener((View.OnClickListener) activity);
		holder.movie_image_iv.setTag(position);
		
		return contentView;
	}
	
	public void update(JSONArray data){
		// Appends every entry of the given array to the existing array instead of replacing it;
		// for example, 10 cells plus a page of 10 gives 20.
		for(int i=0; i<data.length(); i++){
			this.data.put(data.optJSONObject(i));
		}
		notifyDataSetChanged();
	}

	public void updateCount(int position, int flag, TextView count_tv) {

		// Reads the keys in the opposite order from getView, with toSeePeople as the fallback
		// here. Both keys are then written with the same new value, so later reads agree either
		// way.
		JSONObject obj = data.optJSONObject(position);
		int wantSeeCount = obj.optInt("wantSeeCount");
		if(wantSeeCount == 0){
			wantSeeCount = obj.optInt("toSeePeople");
		}
		// A positive flag adds one and a negative flag subtracts one; 0 changes nothing. For
		// example, a count of 5 with flag 1 stores 6 under both keys, sets wantSeeFlag to "1" and
		// shows "6".
		if(flag > 0){
			// 点击喜欢
			System.out.println("flag > 0");
			try {
				count_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_like_selected, 0, 0, 0);
				//更改想看数量和想看标记
				JSONObject movieObj = data.optJSONObject(position);
				movieObj.put("wantSeeCount", wantSeeCount+1);
				movieObj.put("toSeePeople", wantSeeCount+1);
				movieObj.put("wantSeeFlag", "1");
				// movieObj is the object already stored at this index, so this put writes it back
				// in place.
				data.put(position, movieObj);
				count_tv.setText(new StringBuilder(String.valueOf(wantSeeCount+1)).toString());
			} catch (JSONException e) {
			}
		}else if(flag < 0){
			try {
				count_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_like_normal, 0, 0, 0);
				//更改想看数量和想看标记
				JSONObject movieObj = data.optJSONObject(position);
				movieObj.put("wantSeeCount", wantSeeCount-1);
				movieObj.put("toSeePeople", wantSeeCount-1);
				movieObj.put("wantSeeFlag", "0");
				data.put(position, movieObj);
				count_tv.setText(new StringBuilder(String.valueOf(wantSeeCount-1)).toString());
			} catch (JSONException e) {
			}	
		}
	}

	@Override
	public Object getItem(int index) {
		// Returns null for an index outside the array instead of throwing.
		return data.optJSONObject(index);
	}
	
	private class ViewHolder{
		public ImageView movie_image_iv;
		public TextView movieName_tv;
		public TextView count_tv;
		public View like_view;
	}

}
