/*
 * Lays out parent menu rows at fixed vertical offsets and animates them fanning out from, or
 * collapsing into, the selected row. addItems fills the rows. A click rebuilds them through
 * updateLevel, so the child order follows sortPos. setVisibility(int,int) runs the open or close
 * animations, which read the same sortList to find each child's menu index. sortList must
 * therefore match the current child order, because addItem and both animations index into it by
 * child position.
 */
package com.evlafen.movie.anim;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.evlafen.movie.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 父菜单
 * 
 */
public class SuperMenuLayout extends AbsoluteLayout {

	private Context context;
	/**
	 * Row height in pixels; each row sits at menuItemHeight times its menu index, and every
	 * animation offset is a multiple of it.
	 */
	private int menuItemHeight;
	private ArrayList<SuperMenuVO> superMenus = new ArrayList<SuperMenuVO>();
	/**
	 * sortList.get(k) gives the menu index of child k.
	 */
	private ArrayList<SortVO> sortList;

	public SuperMenuLayout(Context context) {
		super(context);
		init(context);
	}

	public SuperMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SuperMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		menuItemHeight = (int) context.getResources().getDimension(
				R.dimen.common_menu_item_height);

	}

	/**
	 * Indexes superMenus directly, so a position out of range throws IndexOutOfBoundsException.
	 */
	public SuperMenuVO getSuperMenu(int position) {
		return superMenus.get(position);
	}
	
	/**
	 * 添加元素
	 * 
	 * @param superMenus
	 */
	public void addItems(ArrayList<SuperMenuVO> superMenus) {
		if (superMenus != null && superMenus.size() > 0) {
			sortList = new ArrayList<SortVO>(superMenus.size());

			this.superMenus = superMenus;
			int size = superMenus.size();
			// Rows are added last menu first, so child 0 is the last menu and the first menu is
			// drawn on top. With 3 menus, sortList grows to [2], [2,1], [2,1,0], and the new
			// children's tags read back 2, 1, 0.
			for (int i = size - 1; i >= 0; i--) {
				sortList.add(new SortVO(i, 0));
				addItem(superMenus.get(i), i);
			}
		}
	}

	/**
	 * 增加一项
	 * 
	 * @param superMenu
	 *            菜单对象
	 * @param position
	 *            位置
	 */
	private void addItem(SuperMenuVO superMenu, int position) {

		TextView menuItem = (TextView) LayoutInflater.from(context).inflate(
				R.layout.common_left_super_menu_item, null);

		menuItem.setBackgroundResource(superMenu.getColorId());

		menuItem.setText(superMenu.getTitle());
		// getChildCount() is the index this child is about to take, so the tag is the menu index
		// that sortList holds for that slot.
		menuItem.setTag(sortList.get(getChildCount()).getIndex());

		menuItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onItemClickListener != null) {
					int pos = (Integer) v.getTag();
					// updateLevel removes every child, including the clicked one, before the
					// listener runs.
					updateLevel(pos);
					onItemClickListener.onItemClick(pos);
				}
			}
		});

		// The y position depends only on the menu index, so re-adding children in another order
		// changes the drawing order, not the placement.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, menuItemHeight, 0, menuItemHeight
						* position);

		addView(menuItem, lp);
	}

	/**
	 * 更新菜单
	 * 
	 * @param selectedPos
	 */
	private void updateLevel(int selectedPos) {
		removeAllViews();

		sortList = sortPos(selectedPos);

		// The selected item has distance 0 and sorts last, so it is added last and drawn above the
		// rest. For example, 4 menus with 1 selected give distances 1,0,1,2 and the order
		// [3,0,2,1], since Collections.sort is stable.
		for (int i = 0; i < sortList.size(); i++) {
			SortVO sort = sortList.get(i);
			addItem(superMenus.get(sort.getIndex()), sort.getIndex());
		}
	}

	/**
	 * 计算位置
	 * 
	 * @param selectedPos
	 * @return
	 */
	private ArrayList<SortVO> sortPos(int selectedPos) {
		int size = superMenus.size();
		ArrayList<SortVO> sortList = new ArrayList<SuperMenuLayout.SortVO>(size);
		for (int i = 0; i < size; i++) {
			sortList.add(new SortVO(i, Math.abs(i - selectedPos)));
		}
		Collections.sort(sortList);
		return sortList;
	}

	/**
	 * 设置当前组件是否显示
	 * 
	 * @param visibility
	 *            VISIBLE/GONE
	 * @param selectedPos
	 *            选中项
	 */
	public void setVisibility(int visibility, int selectedPos) {
		// Only the GONE to VISIBLE and VISIBLE to GONE changes do anything; any other pair of
		// states is ignored. The one-argument setVisibility called here is View's own.
		if (getVisibility() == GONE
				&& visibility == VISIBLE) {
			setVisibility(VISIBLE);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).startAnimation(getMenuItemAnim(i, selectedPos));
			}
		} else if (getVisibility() == VISIBLE && GONE == visibility) {
			// 设置背景透明
			setBackgroundColor(Color.TRANSPARENT);
			// 执行动画效果
			for (int i = 0; i < getChildCount(); i++) {
				// This check and the getChildAt(selectedPos) call below treat selectedPos as a
				// child index.
				if (selectedPos != i) {
					getChildAt(i).startAnimation(
							getMenuItemCloseAnim(i, selectedPos));
				}
			}

			getChildAt(selectedPos).startAnimation(
					getMenuItemCloseAnim(selectedPos, selectedPos));
		}
	}

	/**
	 * 获取移动动画
	 * 
	 * @param childPos
	 * @param selectedPos
	 * @return
	 */
	private Animation getMenuItemAnim(int childPos, int selectedPos) {

		// Each row starts at the selected row's height and slides to its own; e.g. with a height
		// of 100 and selection 1, menu 3 starts at -200 and ends at 0.
		float fromYDelta = (selectedPos - sortList.get(childPos).getIndex())
				* menuItemHeight;
		float toYDelta = 0;

		TranslateAnimation anim = new TranslateAnimation(0, 0, fromYDelta,
				toYDelta);
		anim.setDuration(500);
		// fillAfter keeps each row at the end position once the animation stops.
		anim.setFillAfter(true);
		// 监听

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// 不处理
			}

			public void onAnimationRepeat(Animation animation) {
				// 不处理
			}

			public void onAnimationEnd(Animation animation) {
				// The background is set each time an open animation finishes.
				setBackgroundColor(Color.parseColor("#141414"));
			}
		});
		return anim;
	}

	/**
	 * 获取关闭移动动画
	 * 
	 * @param childPos
	 * @param selectedPos
	 * @return
	 */
	private Animation getMenuItemCloseAnim(int childPos, int selectedPos) {
		float fromYDelta = 0;
		// This mirrors the open animation: each row slides from its place onto the selected row,
		// and fillAfter holds it there.
		float toYDelta = (selectedPos - sortList.get(childPos).getIndex())
				* menuItemHeight;

		TranslateAnimation anim = new TranslateAnimation(0, 0, fromYDelta,
				toYDelta);
		anim.setDuration(500);
		anim.setFillAfter(true);
		// 监听

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// 不处理
			}

			public void onAnimationRepeat(Animation animation) {
				// 不处理
			}

			public void onAnimationEnd(Animation animation) {
				// All close animations share the 500 ms duration, so the first one to end hides
				// the whole layout; the visibility check turns the later ones into no-ops.
				if (getVisibility() == VISIBLE) {
					setVisibility(GONE);
				}
			}
		});
		return anim;
	}

	// 各项监听
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * 菜单位置及其与选中项的距离,按距离降序排序
	 * 
	 * 
	 */
	private class SortVO implements Serializable, Comparable<SortVO> {
		private static final long serialVersionUID = 3233966452220639310L;
		private int index;
		private int distance;

		public SortVO(int index, int distance) {
			super();
			this.index = index;
			this.distance = distance;
		}

		/**
		 * Compares the other object's distance first, giving descending order, so larger distances
		 * sort earlier.
		 */
		public int compareTo(SortVO another) {
			return Integer.compare(another.distance, distance);
		}

		public int getIndex() {
			return index;
		}

	}
}
