/*
 * Horizontal scroll container that shows a side menu on the left and slides the main content over
 * it. initView or initView1 needs the view's first child ViewGroup to exist; they size the menu to
 * the display width minus a margin and insert transparent spacers so that scroll position 0 shows
 * the menu and position menuWidth hides it. openMenu, closeMenu and toggle switch between these
 * two positions, rotate the arrow icon and, after initView1, also scroll main_layout. Touches are
 * all intercepted while the menu is open, and the direction of the finger's net movement at
 * finger-up decides which way it settles.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlafen.movie.R;
import com.evlafen.movie.util.AnimUtil;

/**
 * 滑动菜单view
 * 
 *
 */
public class SlidingMenu extends HorizontalScrollView implements ViewTreeObserver.OnGlobalLayoutListener {
	/**菜单是否打开*/
	private boolean menuOpen = true,slideOpenMenu = false;
	/**view群 */
	private LinearLayout main_layout;
	/**菜单距离屏幕右侧margin */
	private int menuMargin,menuWidth;
	/**
	 * Touch positions recorded during a gesture; 0 means none recorded yet, and both are reset to
	 * 0 on ACTION_UP.
	 */
	private int lastMoveDown ,lastRawMoveDown;
	/**view菜单中的右侧箭头*/
	private ImageView menu_arrow_iv;
	private Context context;
	private OnMenuSlideListener onMenuSlideListener;
	public SlidingMenu(Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/*
	 * 布局完成后滚动到起始位置，并移除监听
	 */
	@Override
	public void onGlobalLayout() {
		// Runs once after the first layout, scrolling to 0 so the menu starts open to match
		// menuOpen, then unregisters itself.
		if(main_layout!=null)
			main_layout.scrollTo(0, 0);
		this.smoothScrollTo(0, 0);
		this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
	private void init(Context context){
		this.context = context;
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		menuMargin = (int) context.getResources().getDimension(R.dimen.common_menu_margin );
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);/// 监听全局layout
	}
	/**
	 * 加载main view 和 侧滑菜单
	 * @param display
	 * @param menu
	 * @param menu_arrow_iv
	 */
	public void initView(Display display,View menu,ImageView menu_arrow_iv){
		this.menu_arrow_iv = menu_arrow_iv;/// 获取 <<图标
		// E.g. a 720px display with a 120px margin gives a 600px menu.
		menuWidth = display.getWidth() - menuMargin;/// 计算侧滑菜单宽度
		/** 设置侧滑菜单宽度 */
		ViewGroup.LayoutParams lp = menu.getLayoutParams();
		lp.width = menuWidth;
		menu.setLayoutParams(lp);
		/** 加载空出一个宽度的View(非点击事件)，方便显示侧滑菜单(menu)宽度，右侧main view 才能滑动 */
		ViewGroup parent = (ViewGroup) this.getChildAt(0);
		View leftView = new View(context);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		leftView.setLayoutParams(new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		// The spacer pushes the existing children right by menuWidth, so the former first child
		// becomes index 1; with it set to display width, a view spanning the display can scroll
		// from 0 to menuWidth.
		parent.addView(leftView,0);
		/** 设置主要view宽度，防止滑动到边界的问题 */
		View mainView = parent.getChildAt(1);
		ViewGroup.LayoutParams lp1 = mainView.getLayoutParams();
		lp1.width = display.getWidth();
		mainView.setLayoutParams(lp1);
		/** 右侧箭头转动 */
		menu_arrow_iv.startAnimation(AnimUtil.animRotate(0f, -180f, 0.5f, 0.5f));
	}
	/**
	 * 加载main view 和 侧滑菜单
	 * @param display
	 * @param menu
	 * @param menu_arrow_iv
	 */
	public void initView1(Display display,View menu,ImageView menu_arrow_iv,LinearLayout main_layout){
		this.menu_arrow_iv = menu_arrow_iv;/// 获取 <<图标
		menuWidth = display.getWidth() - menuMargin;/// 计算侧滑菜单宽度
		/** 设置侧滑菜单宽度 */
		ViewGroup.LayoutParams lp = menu.getLayoutParams();
		lp.width = menuWidth;
		menu.setLayoutParams(lp);
		/** 加载空出一个宽度的View(非点击事件)，方便显示侧滑菜单(menu)宽度，右侧main view 才能滑动 */
		ViewGroup parent = (ViewGroup) this.getChildAt(0);
		View leftView = new View(context);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		leftView.setLayoutParams(new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		parent.addView(leftView,0);
		View mainView = new View(context);
		mainView.setBackgroundColor(Color.TRANSPARENT);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
		// A transparent placeholder of display width stands in the main slot, keeping the same
		// scroll range as initView while the real content lives in main_layout.
		parent.addView(mainView,1);
		this.main_layout = main_layout;
		ViewGroup.LayoutParams lp3 =  main_layout.getLayoutParams();
		/** 设置主要view宽度，防止滑动到边界的问题 */
		lp3.width=display.getWidth()*2-menuMargin;
		this.main_layout.setLayoutParams(lp3);
		View leftView1 = new View(context);
		leftView1.setBackgroundColor(Color.TRANSPARENT);
		leftView1.setLayoutParams(new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		// This spacer lets main_layout be scrolled from 0 to menuWidth.
		this.main_layout.addView(leftView1,0);
		/** 默认加载 侧滑菜单隐藏 */
		this.main_layout.scrollTo(menuWidth, 0);
		/** 右侧箭头转动 */
		menu_arrow_iv.startAnimation(AnimUtil.animRotate(0f, -180f, 0.5f, 0.5f));
	}
	/**
	 * 切换菜单状态
	 */
	public void toggle() {
		// Branches on the stored flag, so setOpen changes which way the next toggle goes.
		if (menuOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
	/**
	 * 打开菜单view
	 */
	public void openMenu() {
		// The arrow only animates when the state really changes; the scrolling runs either way.
		if(!menuOpen){
			if (menu_arrow_iv != null)
			menu_arrow_iv.startAnimation(AnimUtil.animRotate(0f, -180f, 0.5f, 0.5f));
		}
		if(main_layout!=null)
			main_layout.scrollTo(0, 0);
		menuOpen = true;
		// main_layout jumps immediately while this view scrolls smoothly.
		this.smoothScrollTo(0, 0);
	}
	/**
	 * 隐藏菜单view
	 */
	public void closeMenu() {
		if(menuOpen){
			if (menu_arrow_iv != null)
			menu_arrow_iv.startAnimation(AnimUtil.animRotate(-180f, 0f, 0.5f, 0.5f));
		}
		if(main_layout!=null)
			main_layout.scrollTo(menuWidth, 0);
		menuOpen = false;
		this.smoothScrollTo(menuWidth, 0);
	}
	/**
	 * 非动画方式打开菜单view
	 */
	public void openMenuNoneAnim() {
		// Skips the arrow rotation and leaves main_layout's scroll unchanged; the move itself
		// still uses smoothScrollTo.
		menuOpen = true;
		this.smoothScrollTo(0, 0);

	}
	/**
	 *  非动画方式隐藏菜单view
	 */
	public void closeMenuNoneAnim() {
		menuOpen = false;
		this.smoothScrollTo(menuWidth, 0);
	}
	/** ***********************************************触摸滚动 处理********************************************** */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While open, every touch is taken from the children, so the children get no touches until
		// the menu closes.
		if(menuOpen)
			return true;
		else
			return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		if(main_layout!=null){
			if(menuOpen){
				int x = (int) ev.getRawX();
				// The first point is recorded only right of menuWidth, on the strip of main
				// content still showing.
				if (lastRawMoveDown == 0) {// 首次记录触摸位置
					if(x>menuWidth)
						lastRawMoveDown = x;
				} else {// 跟随手指滚动
					// Follows the finger by the raw movement, clamped to 0..menuWidth: with
					// menuWidth 600, scroll 0, last x 650 and finger at 620, main_layout scrolls
					// to 30.
					int distance = main_layout.getScrollX() + (lastRawMoveDown - x);
					if (distance <= menuWidth && distance >= 0)
						main_layout.scrollTo(distance, 0);
					lastRawMoveDown = x;
				}
			}
		}
		// While open, a gesture whose first point lands inside the menu area is not handled here
		// and returns false.
		if(!(menuOpen&&lastMoveDown==0&&ev.getRawX()<menuWidth)){
			if (slideOpenMenu || menuOpen) {// 如果可以向右滑动打开菜单，或者菜单处于打开状态
				// The first event that reaches this point sets the reference x, whatever its
				// action.
				if (lastMoveDown == 0)
					lastMoveDown = (int) ev.getX();
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					int moveX = (int) ev.getX();
					// Any positive net movement opens and zero or leftward movement closes, e.g.
					// first x 300 and up at 310 opens.
					if (moveX - lastMoveDown > 0){
						openMenu();
						if(onMenuSlideListener!=null)
							onMenuSlideListener.onMenuSlideOpen();
					}else{
						closeMenu();
						if(onMenuSlideListener!=null)
							onMenuSlideListener.onMenuSlideClose();
					}
					lastMoveDown = 0;
					lastRawMoveDown = 0;
					break;
				default:
					// Events other than UP go to HorizontalScrollView for normal dragging, and its
					// result is returned.
					consumed = super.onTouchEvent(ev);
				}
			}
		}
		return consumed;
	}

	public boolean isOpen() {
		return menuOpen;
	}

	/**
	 * Only sets the flag; neither view is scrolled and the arrow is not rotated.
	 */
	public void setOpen(boolean isOpen) {
		this.menuOpen = isOpen;
	}
	public boolean isMenuOpen(){
		return menuOpen;
	}

	public void setOnMenuSlideListener(OnMenuSlideListener onMenuSlideListener) {
		this.onMenuSlideListener = onMenuSlideListener;
	}
	public static interface OnMenuSlideListener{
		void onMenuSlideOpen();
		void onMenuSlideClose();
	}
	/** ***********************************************触摸滚动 结束********************************************** */
	public void setSlideOpenMenu(boolean slideOpenMenu) {
	}
}
