/*
 * Builds a vertical list of sub-menu rows for one parent menu and tracks which row is highlighted.
 * The public addItem rebuilds every row from a SuperMenuVO. It adds a "全部" row at index 0, the
 * parent title at index 1, and then each sub-menu. The private addItem inflates each row, tags it
 * with its child index and wires a click handler. A click moves the highlight and reports the
 * parent position together with the row index to the registered listener.
 */
package com.evlafen.movie.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlafen.movie.R;

import java.util.ArrayList;

/**
 * 子菜单
 * 
 */
public class SubMenuLayout extends LinearLayout {
	private Context context;

	private int textColor;// 文字颜色
	/**
	 * Child index of the highlighted row; it is set before the rows are built so that each new row
	 * can compare its index against it.
	 */
	private int selectedItem;// 选中的子菜单

	private int superPosition;// 父菜单位置

	public SubMenuLayout(Context context) {
		super(context);
		init(context);
	}

	public SubMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SubMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * 添加其他元素
	 */
	public void addItem(SuperMenuVO superMenu, int superPosition) {
		// Removing all views first makes child indexes restart at 0, which both the tags and
		// selectedItem depend on.
		this.superPosition = superPosition;
		// 父菜单颜色
		textColor = superMenu.getColorId();
		// 设置默认选中元素
		selectedItem = superMenu.getDefaultSubSelectedElement();
		// 清除子菜单
		removeAllViews();
		// 添加全部
		addItem("全部", -1);
		// 添加父菜单标题
		addItem(superMenu.getTitle(), -1);
		// 添加其他子菜单
		addItems(superMenu.getSubMenus());
	}
	
	/**
	 * 添加其他子菜单
	 * 
	 * @param subMenus
	 */
	private void addItems(ArrayList<String> subMenus) {
		if (subMenus != null && subMenus.size() > 0) {
			for (int i = 0; i < subMenus.size(); i++) {
				addItem(subMenus.get(i),
						context.getResources().getColor(textColor));
			}
		}
	}
	
	/**
	 * 增加一个子菜单
	 * 
	 * @param title
	 *            标题
	 * @param textColor
	 *            文本颜色
	 */
	private void addItem(String title, int textColor) {
		// The textColor parameter is a resolved ARGB value, while this.textColor is the parent's
		// color resource id used for the highlight background.
		View view = LayoutInflater.from(context).inflate(R.layout.common_left_sub_menu_item, null);
		TextView menuItem = (TextView) view.findViewById(R.id.sub_menu_item_tv);
		// getChildCount() is read before addView, so it equals the index this row will get; e.g. a
		// default selection of 2 highlights the first real sub-menu.
		if (getChildCount() == selectedItem) {
			menuItem.setBackgroundResource(this.textColor);
			// -1 is 0xFFFFFFFF, opaque white, the same text color the first two rows are created
			// with.
			menuItem.setTextColor(-1);
		} else {
			menuItem.setTextColor(textColor);
		}
		menuItem.setText(title);
		menuItem.setTag(getChildCount());

		menuItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no listener set, clicks neither move the highlight nor report anything.
				if (onItemClickListener != null) {
					int pos = (Integer) v.getTag();

					// Index 0 never takes the highlight, but the listener is still called with pos
					// 0, as it is for a click on the row that is already selected.
					if (pos == 0) {
						// 点击全部按钮,作为第一级菜单处理
					} else {
						if (selectedItem != pos) {
							View preView = getChildAt(selectedItem);
							TextView preMenuItem = (TextView) preView.findViewById(R.id.sub_menu_item_tv);
							preMenuItem.setBackgroundColor(0);

							// Rows 0 and 1 were created with white text, so only real sub-menu
							// rows get their parent color restored.
							if (selectedItem > 1) {
								// 只有子菜单才改变颜色
								preMenuItem.setTextColor(context
										.getResources().getColor(SubMenuLayout.this.textColor));
							}

							selectedItem = pos;

							View view = getChildAt(pos);
							TextView menuItem = (TextView) view.findViewById(R.id.sub_menu_item_tv);
							menuItem.setBackgroundColor(getResources().getColor(SubMenuLayout.this.textColor));
							menuItem.setTextColor(-1);
						}
					}
					// 执行事件
					onItemClickListener.onItemClick(superPosition, pos);
				}
			}
		});
		addView(view);
	}

	// 各项监听
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int superPosition, int position);
	}
}
