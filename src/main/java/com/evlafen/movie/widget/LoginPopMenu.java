/*
 * Drops a list of saved login entries below the user-name EditText when the ImageView is clicked,
 * and closes it on the next click. The constructor stores the views and data, then init inflates
 * the list, wires the adapter and both click handlers, and builds the PopupWindow, so the toggle
 * works as soon as the object exists. Choosing an entry records its index, notifies the listener
 * and closes the popup; refrushData swaps the adapter's data without resetting that index.
 */
package com.evlafen.movie.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.adapter.user.UserLoginDropAdapter;

import org.json.JSONArray;

public class LoginPopMenu {
	private LoginActivity activity; // 上下文
	private EditText parentView; // 弹出到view
	private ImageView clickView; // 点击控制view
	private JSONArray loginList; // 数据列表
	private ListView listView;
	private UserLoginDropAdapter userLoginDropAdapter;
	private PopupWindow popupWindow;
	/**
	 * Starts at 0 and changes only through an item click or setSelectedItem.
	 */
	private int selectedItem = 0;
	private OnPopmenuItemClickListener onPopmenuItemClickListener;

	public LoginPopMenu(LoginActivity activity, EditText parentView,
			ImageView clickView, JSONArray loginList) {
		this.activity = activity;
		this.parentView = parentView;
		this.clickView = clickView;
		this.loginList = loginList;

		init();
	}

	private void init() {

		View view = LayoutInflater.from(activity).inflate(
				R.layout.user_login_drop, null);
		listView = (ListView) view.findViewById(R.id.pop_userName_lv);
		userLoginDropAdapter = new UserLoginDropAdapter(activity, loginList);
		listView.setAdapter(userLoginDropAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Stored before the listener runs, so a listener that calls getSelectedItem sees
				// the new index.
				selectedItem = pos;
				if (onPopmenuItemClickListener != null) {
					onPopmenuItemClickListener.onPopmenuItemClick(pos);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, (int) activity.getResources().getDimension(R.dimen.login_pop_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Together with the background drawable, focusable and outside-touchable let a touch
		// outside the list or the back key close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		clickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(parentView, 0, 0);
					popupWindow.update();
				}
				// Event tracing runs on both opening and closing; if it fails, the error is only
				// printed and the toggle is not affected.
				try {
					activity.traceEvent("登录_登录名下拉");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void refrushData(JSONArray data) {
		userLoginDropAdapter.setData(data);
		userLoginDropAdapter.notifyDataSetChanged();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void setOnPopmenuItemClickListener(
			OnPopmenuItemClickListener onPopmenuItemClickListener) {
		this.onPopmenuItemClickListener = onPopmenuItemClickListener;
	}

	public interface OnPopmenuItemClickListener {
		public void onPopmenuItemClick(int pos);
	}

}
