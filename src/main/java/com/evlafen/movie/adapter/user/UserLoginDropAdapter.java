/*
 * Fills the login screen's drop-down of remembered accounts with one user name per row. Each row's
 * delete icon removes that account through UserDao, reloads the whole list from the same store,
 * and reports the deletion to LoginActivity.traceEvent.
 */
package com.evlafen.movie.adapter.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.dao.user.UserDao;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginDropAdapter extends BaseJsonAdapter {
	private LoginActivity activity;

	public UserLoginDropAdapter(LoginActivity activity, JSONArray data) {
		super(activity, data);
		this.activity = activity;
	}

	private class ViewHolder {
		private TextView item_tv;
		private ImageView delete_iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_login_drop_item, null);
			holder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.delete_iv = (ImageView) convertView
					.findViewById(R.id.delete_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = data.optJSONObject(position);
		final String userName = obj.optString("userName", "");
		holder.item_tv.setText(userName != null ? userName : "");
		// The listener is created anew on every bind, so it captures the name of the row now shown
		// rather than one from an earlier use of a recycled view.
		holder.delete_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 删除下拉列表中的记录
					UserDao userDao = new UserDao(context);
					userDao.deleteUserByName(userName);
					// The list is replaced with a fresh read from UserDao rather than trimmed, so
					// it matches the store after the delete.
					data = userDao.getAllUser();
					notifyDataSetChanged();
					JSONObject json = new JSONObject();
					json.put("被删除的用户名", userName);
					// The event carries the deleted user name as its only field.
					activity.traceEvent("登录_删除密码", json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

}
