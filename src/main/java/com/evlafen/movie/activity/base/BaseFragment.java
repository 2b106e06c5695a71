/*
 * Declares the setup hooks that every fragment page must implement, plus a toast helper. toastMsg
 * hands the activity field to Toast, so it may only be called after the subclass has assigned
 * activity.
 */
package com.evlafen.movie.activity.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base fragment: a subclass inflates pageView in onCreateView and calls setUpViews, which sets
 * activity and runs getViewFromPage, initPage and setEvent.
 */
public abstract class BaseFragment extends Fragment {

	protected View pageView;

	protected Activity activity;

	// 页面组件与事件处理初始化
	protected abstract void setUpViews();

	// 页面组件初始化
	protected abstract void getViewFromPage();

	// 页面组件显示初始化
	protected abstract void initPage();

	// 注册事件&监听
	protected abstract void setEvent();

	protected void toastMsg(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
