/*
 * Value holder for one first-level menu entry. Apart from the default sub-menu selection, which
 * has a setter, everything is fixed at construction.
 */
package com.evlafen.movie.anim;

import java.util.ArrayList;

/**
 * One first-level menu entry: colour resource, title, optional sub menu titles and the sub menu
 * element selected by default (an index in SubMenuLayout, where 0 is "全部" and 1 the title).
 */
public class SuperMenuVO {
	private int colorId;						// 颜色资源id
	private String title;						// 标题
	private int defaultSubSelectedElement;		// 默认选中的子菜单
	private ArrayList<String> subMenus;			// 子菜单

	/**
	 * Leaves defaultSubSelectedElement at 0, so the "全部" element is selected.
	 */
	public SuperMenuVO(int colorId, String title, ArrayList<String> subMenus) {
		this.colorId = colorId;
		this.title = title;
		this.subMenus = subMenus;
	}

	public SuperMenuVO(int colorId, String title, int defaultSubSelectedElement, ArrayList<String> subMenus) {
		this(colorId, title, subMenus);
		this.defaultSubSelectedElement = defaultSubSelectedElement;
	}

	public int getColorId() {
		return colorId;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Returns the list itself, so a caller's changes alter this entry's sub menus.
	 */
	public ArrayList<String> getSubMenus() {
		return subMenus;
	}
	public int getDefaultSubSelectedElement() {
		return defaultSubSelectedElement;
	}
	public void setDefaultSubSelectedElement(int defaultSubSelectedElement) {
		this.defaultSubSelectedElement = defaultSubSelectedElement;
	}
}
