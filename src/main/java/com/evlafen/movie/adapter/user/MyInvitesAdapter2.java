/*
 * Feeds one list with two groups of invitation JSON: first the invitations the user received
 * (inviteeList, kept in its own field), then the ones the user sent (the array given to the base
 * class and read here as data). Positions below inviteeList.length() map to the received group,
 * and the rest are shifted down by that length; getCount, getItem, getView and delete all rely on
 * this same offset. getView records a group flag for each row, "2" for received and "1" for sent,
 * and delete takes that same flag to decide which array to shrink. update appends only to the sent
 * group.
 */
package com.evlafen.movie.adapter.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvitesAdapter2 extends BaseJsonAdapter {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private JSONArray inviteeList;
	/**
	 * Inserted verbatim into every description sentence: before the invite word for sent items and
	 * after it for received ones.
	 */
	private String TA;

	/**
	 * Caches the row's views through setTag so recycled rows skip findViewById; currentFlag and
	 * inviteId are written while the row is bound.
	 */
	public class InviterViewHolder {
		public ImageView avatar_iv;
		public TextView name_tv;
		public TextView des_tv;
		public TextView time_tv;
		//用来标记接受的邀请还是发出的邀请
		public String currentFlag;
		//此id指的是userInviteId或inviteeId
		public long inviteId;
		
		/**
		 * Group title, shown only on the first row of each non-empty group.
		 */
		public TextView firstCharHintTextView;
	}

	public MyInvitesAdapter2(Context context, JSONArray inviteList,
			JSONArray inviteeList, ImageLoader imageLoader, String TA) {
		super(context, inviteList);
		this.TA = TA;
		this.imageLoader = imageLoader;
		this.inviteeList = inviteeList;
		options = getMovieLoading5Options();
	}

	/**
	 * inviteList和inviteeList的长度之和
	 */
	public int getCount() {
		// Example: 3 received and 2 sent give 5 rows.
		return super.getCount() + inviteeList.length();
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/*
	 * 如果超过inviteeList的长度，则从inviteList中取ite,直接取position-inviteeList.length()
	 * 如果position小于inviteeList的长度，则从inviteeList中取ite,直接取position
	 */
	public Object getItem(int position) {
		// Example: with 3 received items, position 1 returns received item 1 and position 4
		// returns sent item 1.
		return position < inviteeList.length() ? inviteeList
				.optJSONObject(position) : super
				.getItem(position - inviteeList.length());
	}

	/*
	 * 先显示inviteeList中的条目，再显示inviteList中的条目，每组第一条显示分组标题
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		InviterViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new InviterViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_invite_list_item, null);
			viewHolder.firstCharHintTextView=(TextView) convertView.findViewById(R.id.text_first_char_hint);
			viewHolder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
			viewHolder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InviterViewHolder) convertView.getTag();
		}

		// Uses the same split as getItem, and stores the group flag on the holder for the rest of
		// this bind.
		JSONObject obj = null;
		if (position < inviteeList.length()) {
			obj = inviteeList.optJSONObject(position);
			viewHolder.currentFlag = "2";
		} else {
			obj = (JSONObject) data
					.optJSONObject(position - inviteeList.length());
			viewHolder.currentFlag = "1";
		}
		// With 3 received and 2 sent, row 0 shows the received title and row 3 the sent title.
		// When only one group has items, only row 0 gets that group's title. Every other row sets
		// GONE explicitly, because a recycled view may still show a title from an earlier bind.
		if (inviteeList.length()>0&&data.length()>0) {
			if (position==0) {
				viewHolder.firstCharHintTextView.setVisibility(View.VISIBLE);
				viewHolder.firstCharHintTextView.setText(context.getResources().getString(R.string.user_my_invitee));
			}else if (position==inviteeList.length()) {
				viewHolder.firstCharHintTextView.setVisibility(View.VISIBLE);
				viewHolder.firstCharHintTextView.setText(context.getResources().getString(R.string.user_my_invite));
			}else {
				viewHolder.firstCharHintTextView.setVisibility(View.GONE);
			}
		}else if (inviteeList.length()>0) {
			if (position==0) {
				viewHolder.firstCharHintTextView.setVisibility(View.VISIBLE);
				viewHolder.firstCharHintTextView.setText(context.getResources().getString(R.string.user_my_invitee));
			}else {
				viewHolder.firstCharHintTextView.setVisibility(View.GONE);
			}
		}else if (data.length()>0) {
			if (position==0) {
				viewHolder.firstCharHintTextView.setVisibility(View.VISIBLE);
				viewHolder.firstCharHintTextView.setText(context.getResources().getString(R.string.user_my_invite));
			}else {
				viewHolder.firstCharHintTextView.setVisibility(View.GONE);
			}
		}

		// Sent invitation: the item itself is tagged with flag "1", and its id is read from
		// userInviteId, or 0 if that key is absent.
		if ("1".equals(viewHolder.currentFlag)) {
			try {
				obj.put("flag", "1");
			} catch (JSONException e) {
			}
			// 得到此邀请的ID
			viewHolder.inviteId = obj.optLong("userInviteId", 0);

			viewHolder.des_tv.setVisibility(View.VISIBLE);
			// The image path goes through turnImageUrlToSUrl and is appended to the fixed static
			// base URL; unlike the received branch, there is no placeholder case here.
			String avatar = obj.optString("movieImage");
			avatar = FunctionUtil.turnImageUrlToSUrl(avatar);
			imageLoader.displayImage("http://www.movie-site.example/static/" + avatar,
					viewHolder.avatar_iv, options, context);
			// 获取电影名
			String name = obj.optString("movieName");
			viewHolder.name_tv.setText(FunctionUtil.specialStringToText(name));
			// 获取邀请的时间
			String inviteDate = obj.optString("inviteDate");
			viewHolder.time_tv.setText(FunctionUtil
					.specialStringToText(inviteDate));
			String invitees = obj.optString("invitees");
			// 此处的影院是作为此邀请的目的地用的
			String cinemaName = obj.optString("cinemaName");
			String address = obj.optString("cinemaAddress");
			// When the cinema name comes out empty, the cinema address takes its place as the
			// destination.
			if (TextUtils.isEmpty(FunctionUtil
					.specialStringToText(cinemaName))) {
				cinemaName = address;
			}
			// The invitees text is wrapped in a black font tag and parsed with Html.fromHtml
			// before it is placed in the brackets of the sentence.
			Spanned inviteesSpanned = Html.fromHtml("<font color=\"" + "black"
					+ "\">" + FunctionUtil.specialStringToText(invitees)
					+ "</font>");
			viewHolder.des_tv.setText(TA
					+ "邀请"
					+ "("
					+ inviteesSpanned
					+ ")"
					+ "一起去("
					+ FunctionUtil.specialStringToText(cinemaName)
					+ ")看电影");
		} else {
			// Received invitation: the item is tagged with flag "2". Inviter, cinema, image, movie
			// name and id are read only when obj is non-null; otherwise the strings stay empty.
			try {
				obj.put("flag", "2");
			} catch (JSONException e) {
			}
			viewHolder.des_tv.setVisibility(View.VISIBLE);
			String name = "";
			String cinemaName = "";
			String avatar = "";
			if (obj != null && !"{}".equals(obj)) {
				name = obj.optString("inviter");
				cinemaName = obj.optString("cinemaName");
				avatar = obj.optString("movieImage");
				String movieName = obj.optString("movieName");
				// 拿到邀请的ID
				viewHolder.inviteId = obj.optLong("inviteeId", 0);

				viewHolder.name_tv.setText(FunctionUtil
						.specialStringToText(movieName));
			}
			avatar = FunctionUtil.turnImageUrlToSUrl(avatar);
			// If the converted image path is empty, the bundled avatar_bg drawable is shown
			// instead of requesting the bare base URL.
			if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(avatar))) {
				imageLoader.displayImage("http://www.movie-site.example/static/" + avatar,
						viewHolder.avatar_iv, options, context);
			} else {
				Bitmap bm = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.avatar_bg);
				viewHolder.avatar_iv.setImageBitmap(bm);
			}

			// Received items keep the address under "address", not "cinemaAddress" as sent items
			// do.
			String address = obj.optString("address");
			if (TextUtils.isEmpty(FunctionUtil
					.specialStringToText(cinemaName))) {
				cinemaName = address;
			}
			// 获取邀请的时间
			String inviteDate = obj.optString("inviteDate");
			viewHolder.time_tv.setText(FunctionUtil
					.specialStringToText(inviteDate));
			// The word order differs from the sent case: the inviter in brackets comes first, then
			// TA.
			viewHolder.des_tv.setText(
							"(" + name + ")邀请" + TA + "一起去("
									+ FunctionUtil.specialStringToText(cinemaName)
									+ ")看电影");
		}
		return convertView;
	}

	/**
	 * Removes one row and returns both lists under "inviteList" and "inviteeList" for the caller
	 * to store. For flag "1", the row index is shifted by the length of the inviteeList argument:
	 * with 3 received, position 4 drops sent item 1, and the inviteeList field is then replaced by
	 * that argument. For any other flag, position indexes the received list directly, and data is
	 * replaced by the inviteList argument. The argument for the untouched group overwrites the
	 * field, so it has to be the current list.
	 */
	public Map<String, JSONArray> delete(int position, String flag,
			JSONArray inviteeList,JSONArray inviteList) {
		// Builds a new array rather than removing in place; an index outside the range copies
		// every item unchanged.
		JSONArray array = new JSONArray();
		Map<String, JSONArray> map=new HashMap<String, JSONArray>();
		if ("1".equals(flag)) {
			int deletePosition = position - inviteeList.length();
			for (int i = 0; i < data.length(); i++) {
				if (i != deletePosition) {
					array.put(data.optJSONObject(i));
				}
			}
			data = array;
			this.inviteeList=inviteeList;
		} else {
			for (int i = 0; i < this.inviteeList.length(); i++) {
				if (i != position) {
					array.put(this.inviteeList.optJSONObject(i));
				}
			}
			this.inviteeList = array;
			data=inviteList;
		}
		map.put("inviteList", data);
		map.put("inviteeList", this.inviteeList);
		notifyDataSetChanged();
		return map;
	}

	// 来加载更多数据
	public void update(JSONArray data) {
		for (int i = 0; i < data.length(); i++) {
			this.data.put(data.optJSONObject(i));
		}
		notifyDataSetChanged();
	}

}
