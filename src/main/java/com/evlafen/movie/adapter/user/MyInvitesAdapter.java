/*
 * Binds a mixed JSON array of invitations to rows. Flag "1" marks an invitation the user sent and
 * any other flag one the user received, and each kind is read from different keys. Rows are
 * expected to be grouped by flag: a section header appears on the first row and wherever a row's
 * flag differs from the one before it. delete removes one position by rebuilding the array, and
 * update appends new items in place; both are followed by a redraw. The invite id kept on each
 * holder lets click handlers identify the invitation.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvitesAdapter extends BaseJsonAdapter {

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MyInvitesAdapter(Context context, JSONArray data,
			ImageLoader imageLoader) {
		super(context, data);

		// Uses BaseJsonAdapter's movie-image options rather than user avatar options, since both
		// branches show movie images.
		this.options = getMovieLoading5Options();

		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviterViewHolder holder = null;

		if (convertView == null) {
			holder = new InviterViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_invite_list_item, null);

			holder.firstCharHintTextView = (TextView) convertView
					.findViewById(R.id.text_first_char_hint);
			holder.avatar_iv = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);

			convertView.setTag(holder);
		} else {
			holder = (InviterViewHolder) convertView.getTag();
		}

		JSONObject obj = data.optJSONObject(position);

		// Stored on the holder so the header logic below can compare it with the previous row's
		// flag.
		holder.currentFlag = obj.optString("flag");

		if ("1".equals(holder.currentFlag)) {
			// 我发起的邀请
			holder.inviteId = obj.optLong("userInviteId", 0);
			holder.des_tv.setVisibility(View.VISIBLE);

			String avatar = obj.optString("movieImage");

			// The image path is converted by FunctionUtil.turnImageUrlToSUrl before it is appended
			// to the static host prefix.
			avatar = FunctionUtil.turnImageUrlToSUrl(avatar);

			imageLoader.displayImage("http://www.movie-static.example/static/"
					+ avatar, holder.avatar_iv, options, context);

			String name = obj.optString("movieName");
			holder.name_tv.setText(FunctionUtil.specialStringToText(name));

			String inviteDate = obj.optString("inviteDate");
			holder.time_tv.setText(FunctionUtil.specialStringToText(inviteDate));

			String invitees = obj.optString("invitees");
			String cinemaName = obj.optString("cinemaName");
			String address = obj.optString("cinemaAddress");

			// An empty cinema name falls back to the cinema address, so the sentence names the
			// address when the cinema name is blank.
			if (TextUtils.isEmpty(FunctionUtil.specialStringToText(cinemaName)))
				cinemaName = address;

			Spanned inviteesSpanned = Html.fromHtml("<font color=\"black\">"
					+ FunctionUtil.specialStringToText(invitees) + "</font>");

			// With invitees "A, B" and cinema "Star", the text reads 我邀请(A, B)一起去(Star)看电影.
			holder.des_tv.setText("我邀请(" + inviteesSpanned + ")" + "一起去("
					+ FunctionUtil.specialStringToText(cinemaName) + ")看电影");

		} else {
			// 发来的邀请
			holder.des_tv.setVisibility(View.VISIBLE);
			// Received invitations keep their details in a nested invite object. When it is
			// absent, an empty object is used so the date lookup below returns an empty string
			// instead of failing.
			JSONObject invite = obj.optJSONObject("invite");
			String name = "", cinemaName = "", avatar = "";

			if (invite == null || "{}".equals(invite)) {
				invite = new JSONObject();
			} else {
				name = invite.optString("inviter");
				cinemaName = invite.optString("cinemaName");
				avatar = invite.optString("movieImage");
				String movieName = invite.optString("movieName");
				holder.inviteId = invite.optLong("userInviteId", 0);

				holder.name_tv.setText(FunctionUtil.specialStringToText(movieName));
			}

			avatar = FunctionUtil.turnImageUrlToSUrl(avatar);

			if (!TextUtils
					.isEmpty(FunctionUtil.specialStringToText(avatar))) {
				imageLoader.displayImage("http://www.movie-static.example/static/"
						+ avatar, holder.avatar_iv, options, context);
			} else {
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.avatar_bg);
				holder.avatar_iv.setImageBitmap(bm);
			}

			// The address fallback for received invitations reads the outer row's address key, not
			// the nested invite.
			String address = obj.optString("address");
			if (TextUtils.isEmpty(FunctionUtil.specialStringToText(cinemaName))) {
				cinemaName = address;
			}

			String inviteDate = invite.optString("inviteDate");
			holder.time_tv.setText(FunctionUtil.specialStringToText(inviteDate));

			holder.des_tv.setText("(" + name + ")" + "邀请我" + "一起去("
					+ FunctionUtil.specialStringToText(cinemaName) + ")看电影");
		}

		JSONObject previewInvite = null;
		try {

			// The previous row is position - 1, clamped to 0, so row 0 is compared with itself.
			previewInvite = data.getJSONObject(position - 1 >= 0 ? position - 1
					: 0);
		} catch (JSONException e) {
		}
		
		String previewFlag = previewInvite.optString("flag");

		// Example: flags 1, 1, 0 show headers on rows 0 and 2. Row 1 matches row 0 and its header
		// is hidden, while row 2 differs from row 1.
		if (!holder.currentFlag.equals(previewFlag)) {
			holder.firstCharHintTextView.setVisibility(View.VISIBLE);
			if ("1".equals(holder.currentFlag))
				holder.firstCharHintTextView.setText(context.getResources()
						.getString(R.string.user_my_invite));
			else
				holder.firstCharHintTextView.setText(context.getResources()
						.getString(R.string.user_my_invitee));
		} else {
			holder.firstCharHintTextView.setVisibility(View.GONE);
		}

		// Row 0 matches itself above and would lose its header, so this block forces it visible
		// with the label for its own flag.
		if (position == 0) {
			holder.firstCharHintTextView.setVisibility(View.VISIBLE);
			if ("1".equals(holder.currentFlag))
				holder.firstCharHintTextView.setText(context.getResources()
						.getString(R.string.user_my_invite));
			else
				holder.firstCharHintTextView.setText(context.getResources()
						.getString(R.string.user_my_invitee));
		}

		return convertView;
	}

	/**
	 * Builds a new array without the given index; an index outside 0 to length - 1 keeps every
	 * item.
	 */
	public void delete(int position) {
		JSONArray newJsonArray = new JSONArray();

		for (int i = 0; i < data.length(); i++) {
			if (i != position) {
				newJsonArray.put(data.optJSONObject(i));
			}
		}

		this.data = newJsonArray;

		notifyDataSetChanged();
	}

	/**
	 * Appends to the current array in place, so new items follow existing ones and nothing is
	 * deduplicated.
	 */
	public void update(JSONArray newJsonArray) {
		for (int i = 0; i < newJsonArray.length(); i++) {
			data.put(newJsonArray.optJSONObject(i));
		}

		notifyDataSetChanged();
	}

	public class InviterViewHolder {
		public ImageView avatar_iv;
		public TextView name_tv;
		public TextView des_tv;
		public TextView time_tv;
		public long inviteId;
		public String currentFlag;
		public TextView firstCharHintTextView;
	}

}
