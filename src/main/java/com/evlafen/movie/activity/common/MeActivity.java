/*
 * Shows the user's home screen: profile header, unread notification count, a slide-out account
 * menu and three tabs (want-to-see movies, invites, orders), each tab appearing twice (a top copy
 * and a sticky copy in tab_bar2 that appears once the page scrolls past up_layout). onResume
 * drives the refresh: startWorkFlow loads the cached user JSON into userJson and userId and paints
 * the header, then the login menu, property counts, home lists, notifications and any pending
 * UnionPay result are refreshed in turn. The lists live in JSONArray fields filled by the
 * home-info request; cur_layout picks which one setAllAdapters renders. onPause clears that state,
 * so every resume rebuilds it. Avatar and background changes go through picture selection,
 * onActivityResult and callAddPictureTask, with UPDATE_IMAGE_FLAG picking the upload target.
 */
package com.evlafen.movie.activity.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseImageActivity;
import com.evlafen.movie.activity.system.NotificationListActivity;
import com.evlafen.movie.activity.user.DarenListActivity;
import com.evlafen.movie.activity.user.EvlafenCardActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.MyFansListActivity;
import com.evlafen.movie.activity.user.MyOrderListActivity;
import com.evlafen.movie.activity.user.MyWantSeeListActivity;
import com.evlafen.movie.activity.user.RegisterActivity;
import com.evlafen.movie.activity.user.UserInviteListActivity;
import com.evlafen.movie.adapter.user.MyInvitesAdapter2;
import com.evlafen.movie.adapter.user.MyWantSeeGridGAdapter;
import com.evlafen.movie.adapter.user.UserOrderListAdapter2;
import com.evlafen.movie.dao.notification.NotificationDao;
import com.evlafen.movie.dao.user.OrderDao;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.AlipayUtil;
import com.evlafen.movie.util.CommonReqTask;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.util.SignUtil;
import com.evlafen.movie.util.UnionPayUtil;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.widget.MyGridView;
import com.evlafen.movie.widget.MyScrollView1;
import com.evlafen.movie.widget.SlidingMenu;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack1;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.unionpay.upomp.tbow.activity.UPOMP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class MeActivity extends BaseImageActivity implements View.OnClickListener {
	
	/**个人中心用户数据*/
	private JSONObject userJson = null; 
	
	/**用户ID*/
	private long userId=0;
	
	/**页面主体视图*/
	private LinearLayout main_layout; 
	
	/**
	 * Slide-out menu holding menu_layout beside main_layout; initPage wires it, it is closed when
	 * a signed-in user's window regains focus, and tapping the title toggles it.
	 */
	private SlidingMenu me_sm;
	
	/**页面滚动视图*/
	private MyScrollView1 userPage_sv;
	
	/**是否读取过本地订单*/
	private boolean isLoadLocalOrder=false;
	
	/**是否有本地订单*/
	private boolean hasLocalOrder=false;
	
	/**是否有远程订单*/
	private boolean hasRemoteOrder=false;
	
	/**菜单及其中的注册、登录、切换账户、退出登录、设置、邀请好友、推荐达人布局*/
	private LinearLayout menu_layout,login_info_layout1,register_layout,login_layout,
	login_info_layout2,change_layout,logout_layout,setting_layout,menu_invite_layout,recommend_layout;
	
	/**菜单箭头*/
	private ImageView menu_arrow_iv;
	
	/**
	 * Menu rows that open the notification list and the card screen.
	 */
	private RelativeLayout notice_layout,evlafen_card_layout;
	
	/**
	 * Shows how many notifications have status 0, as counted by getNotification.
	 */
	private TextView notification_num_tv;
	
	/**
	 * "More" buttons under each tab; setMoreBtnVisOrGone shows one only when its count exceeds 10.
	 */
	private Button want_see_more,invite_more,order_more;
	
	/**标题栏*/
	private View title_layout;
	
	/**
	 * Always hidden by initPage; this screen shows the current user's own page.
	 */
	private View add_focus_layout;
	
	/**当前分类默认标志*/
	private String which="";
	
	/**上传图片类型 1：头像；2：主页背景*/
	private int UPDATE_IMAGE_FLAG=1;
	
	/**用户头像*/
	private ImageView user_avatar_iv;
	
	/**用户昵称*/
	private TextView nickName_tv;
	
	/**用户签名*/
	private TextView signature_tv;
	
	/**想看条目数量*/
	private TextView want_see_count_tv,want_see_count_tv2;
	
	/**邀请好友总数*/
	private TextView invite_count_tv,invite_count_tv2;
	
	/**电影票数量*/
	private TextView order_count_tv,order_count_tv2;
	
	/**空空如也*/
	private TextView tips_tv;
	
	/**粉丝数量*/
	private TextView fans_count_tv;
	
	/**关注数量*/
	private TextView focus_count_tv;
	
	/**首页背景图*/
	private ImageView home_page_iv;
	
	/**想看视图*/
	private MyGridView want_see_gv;
	
	/**邀请视图*/
	private ListView invite_lv;
	
	/**订单视图*/
	private ListView order_lv;
	
	/**向看底部布局*/
	private LinearLayout want_see_gv_layout;
	
	/**邀请底部布局*/
	private LinearLayout invite_lv_layout;
	
	/**订单底部布局*/
	private LinearLayout order_lv_layout;
	
	/**用户信息上半部布局*/
	private LinearLayout up_layout;
	
	/**想看上下布局中的中间部分布局*/
	private View want_see_layout,want_see_layout2;
	
	/**邀请上下布局中的中间部分布局*/
	private View invite_layout,invite_layout2;
	
	/**订单上下布局的中间部分布局*/
	private View order_layout,order_layout2;
	
	/**
	 * The selected tab, held as the clicked tab view itself, so either copy of a tab (top or
	 * sticky) means that tab in every identity check. initWhichLabel sets it from the "whichLabel"
	 * extra, and setAllAdapters, setLayoutDisplayOrVisible and switchIconSource all branch on it.
	 */
	private View cur_layout;
	
	/**想看上下布局中的左侧留白布局*/
	private View left_layout,left_layout2;
	
	/**想看上下布局中的电影图片*/
	private ImageView want_see_iv,want_see_iv2;
	
	/**邀请上下布局中的电影图片*/
	private ImageView invite_iv,invite_iv2;
	
	/**订单上下布局中的电影图片*/
	private ImageView order_iv,order_iv2;
	
	/**上下标签页*/
	private View tab_bar2;
	
	/**基本信息布局*/
	private RelativeLayout baseInfo_layout;
	
	/**粉丝、关注分别布局*/
	private View fans_layout,focus_layout;
	
	/**
	 * Created once and then fed through updateData; onPause and logout null it so the next render
	 * builds a new one.
	 */
	private MyWantSeeGridGAdapter wantSeeGridAdapter=null;
	
	/**
	 * Rebuilt on every setInvitesAdapter call; also used by the invite list's click and delete
	 * handlers to read rows by position.
	 */
	private MyInvitesAdapter2 myInvitesAdapter=null;
	
	/**
	 * Unlike the other two adapters, onPause does not null this one, so after a resume the order
	 * list is refreshed through updateData; only logout drops it.
	 */
	private UserOrderListAdapter2 orderListAdapter=null;
	
	/**我想看的电影*/
	private JSONArray toSeeMovieList=null;
	
	/**我的订单列表数据*/
	private JSONArray orderList=null;
	
	/**我的邀请列表数据*/
	private JSONArray inviteList=null;
	
	/**接受我邀请的信息*/
	private JSONArray inviteeList=null;
	
	/**
	 * Header background images: a loading stub while fetching, cached in memory and on disk.
	 */
	private DisplayImageOptions movieOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading2)
			.cacheInMemory().cacheOnDisc().build();//背景图片
	
	/**
	 * Thumbnails on the six tab views, with the default tab drawable as the stub.
	 */
	private DisplayImageOptions tagOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.common_me_img_bg)
			.cacheInMemory().cacheOnDisc().build();//上中下三幅图标签图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById lookup, such as those in
		// getViewFromPage, can find the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_me);
		setUpViews();
	}

	@Override
	protected void onResume() {
		// startWorkFlow runs first because the login-layout toggle, the property request and the
		// home page request all read the userJson and userId it loads; onPause has reset both to
		// empty.
		super.onResume();
		//设置类初始化
		startWorkFlow();
		
		//根据登录情况置换相关视图
		setLoginLayoutVisibleOrGone();
		
		//获得用户属性数量
		getPropertyCount();
		
		getUserHomePage();
		
		getNotification();
		//支付成功之后
		startUpompPay();
		
	}
	
	/**
	 * 银联支付
	 */
	private void startUpompPay(){
		//接收支付完成的返回，封装在字符串中
	    String str = UPOMP.getPayResult();
		// The offset 10 is the length of the opening "<respCode>" tag, so for
		// "...<respCode>0000</respCode>..." the substring is "0000". Only that code counts as
		// success and submits the order through UnionPayUtil; any other code shows a failure
		// dialog.
		if(!TextUtils.isEmpty(str) && str.contains("UpPay.Rsp")){
			    //获取respCode的位置
			    String respCode = str.substring(str.indexOf("<respCode>")+10, str.indexOf("</respCode>"));
			    if("0000".equals(respCode)){
			    	toastMsg(getResources().getString(R.string.cinema_detail_pur_pay_success));
			    	//提交订单对象
			    	UnionPayUtil unionPayUtil=new UnionPayUtil(this, "2");
			    	unionPayUtil.submitOrder(context, str);
			    }else{
			    	FunctionUtil.showDialog(context, context.getResources().getString(R.string.soft_tips), "支付失败", R.drawable.infoicon);
			    }
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Drops the user, lists and two adapters so the next onResume reloads everything. It also
		// clears isLoadLocalOrder so local unpaid orders are checked again.
		isLoadLocalOrder=false;
		toSeeMovieList=null;
		inviteeList=null;
		inviteList=null;
		orderList=null;
		userId=0;
		userJson=null;
		wantSeeGridAdapter=null;
		myInvitesAdapter=null;
	}
	
	@Override
	protected void onStop() {
		// Image loading is stopped before the activity stops.
		imageLoader.stop();
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs each time the window gains focus, for example after returning from a menu
		// destination. Only a signed-in user (userId above 0) gets the menu closed; signed-out
		// users keep it as it was, so the login and register rows stay reachable.
		if (hasFocus) {		
			if (userId > 0) { // 已经登录
				me_sm.closeMenu();
			} 
		}
	}
	
	@Override
	protected void initPage(){
		// Reads two launch extras: "whichLabel" picks the first tab, and "canBeBack" decides in
		// onKeyDown whether Back finishes this screen or exits the app (false when absent).
		super.initPage();
		//默认隐藏添加关注
		add_focus_layout.setVisibility(View.GONE);
		//获得当前标签信息
		which=getIntent().getStringExtra("whichLabel");
		
		//初始化标签
		initWhichLabel();
		
		canBeBack=getIntent().getBooleanExtra("canBeBack",false);

		me_sm.initView1(display, menu_layout, menu_arrow_iv,main_layout);
		me_sm.setSlideOpenMenu(true);			
	}
	
	private void initWhichLabel(){
		// Maps "want", "invite" and "order" to the top copy of that tab; null or any other value
		// falls back to the want-to-see tab.
		if("want".equals(which))
			cur_layout=want_see_layout;
		else if("invite".equals(which))
			cur_layout=invite_layout;
		else if("order".equals(which))
			cur_layout=order_layout;
		else
			cur_layout=want_see_layout;
	}
	
	/**
	 * 方法流
	 */
	private void startWorkFlow(){
		// getBaseUserInfo must come first: initUser and initImageBackground both read the userJson
		// it sets, and an absent user leaves them showing the placeholders.
		getBaseUserInfo();
		initUser();
		initImageBackground();
	}
	
	/**
	 * 初始化用户信息
	 */
	private void initUser(){
		// With no user all three values stay empty, so the name is blank, the signature shows a
		// long-press hint and the avatar uses the default drawable. A non-empty avatar value is a
		// relative path appended to the static image host.
		String nickName="",avatar="",signature="";
		if (userJson!=null) {
			nickName = userJson.optString("nickName","");
			avatar=userJson.optString("avatar","");
			signature=userJson.optString("signature","");
		}
		nickName_tv.setText(FunctionUtil.specialStringToText(nickName));
		signature=FunctionUtil.specialStringToText(signature);
		if(TextUtils.isEmpty(signature)){
			signature="长按添加或修改一句话自我介绍";
		}
		signature_tv.setText(signature);
		//设置头像
		if(!TextUtils.isEmpty(FunctionUtil.specialStringToText(avatar))){
			imageLoader.displayImage("http://static.movie.example/static/" + avatar, user_avatar_iv, context);
		}else{
			user_avatar_iv.setImageResource(R.drawable.avatar_bg);
		}
	}
	
	/**
	 * 获得通知
	 */
	private void getNotification(){
		// Counts entries with status 0 through NotificationDao; any exception leaves the count at
		// 0, so the badge always gets a number.
		NotificationDao dao=new NotificationDao(context);
		int count=0;
		try {
			count=dao.getNotificationByStatus(0);
		} catch (Exception e) {
		}
		notification_num_tv.setText(count+"");
	}
	
	/**
	 * 判断更多按钮的可视性
	 * 
	 * @param property
	 */
	private void setMoreBtnVisOrGone(JSONObject property){
		// A null property (no cached counts) hides all three buttons. Otherwise each button shows
		// only when its count is above 10, e.g. wantSeeCount 11 shows it and 10 hides it. The
		// order count comes from getOrderCount, which does not add local unpaid orders.
		if (property==null) {
			want_see_more.setVisibility(View.GONE);
			invite_more.setVisibility(View.GONE);
			order_more.setVisibility(View.GONE);
		}else{
			//想看电影
			int wantCount=property.optInt("wantSeeCount");
			if(wantCount>10) 
				want_see_more.setVisibility(View.VISIBLE);
			else
				want_see_more.setVisibility(View.GONE);
			
			//已邀请好友
			int inviteCount=property.optInt("inviteCount");
			if(inviteCount>10) 
				invite_more.setVisibility(View.VISIBLE);
			else
				invite_more.setVisibility(View.GONE);
			
			//已购买电影票
			int orderCount=getOrderCount(property);
			if(orderCount>10) 
				order_more.setVisibility(View.VISIBLE);
			else
				order_more.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获得基础用户信息
	 */
	private void getBaseUserInfo(){
		// userId changes only when cached user info exists; with none it keeps its current value,
		// which onPause and logout set to 0.
		userJson=UserManager.getUserInfo(context);
		if(userJson != null){
			userId = userJson.optLong("userId");
		}
	}
	
	/**
	 * 获得用户首页信息
	 */
	private void getUserHomePage(){		
		// Three outcomes. Offline shows a toast and leaves the lists as they are. Signed out
		// (userId 0) renders the selected tab from the current, empty lists. Signed in requests
		// the home info; on success all four arrays are replaced together before setAllAdapters
		// re-renders.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
		} else if (0 == userId) {
			setAllAdapters();
		}else{
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId", userId));
		
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/user/getUserHomeInfo.action", params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpLoadCallBack(){
	
				@Override
				public void loadSuccess(JSONObject result) {
					JSONObject data=result.optJSONObject("data");
					toSeeMovieList=data.optJSONArray("toSeeMovieList");
					orderList=data.optJSONArray("orderList");
					inviteList=data.optJSONArray("inviteList");
					inviteeList=data.optJSONArray("inviteeList");
					setAllAdapters();
				}
	
				@Override
				public void loadFailure(String failureMsg) {
					toastMsg(failureMsg);
				}
			});
		}
	}
	
	
	/**
	 * 获得本地未支付的订单
	 */
	private JSONArray getLocalUnPayOrders(){
		// Never returns null: any DAO exception yields an empty array, so callers can call
		// length() directly.
		OrderDao dao=new OrderDao(context);
		JSONArray array;
		try {
			array=dao.getUnpayOrder(userId);
		} catch (Exception e) {
			array=new JSONArray();
		}
		return array;
	}
	
	/**
	 * 点击底部状态栏是标签页置顶
	 */
	private void scrollToPos(){
	    // Scrolls by exactly the header height, which puts the tab strip at the top of the
	    // viewport; the scroll listener compares against the same height to decide on the sticky
	    // strip.
	    userPage_sv.scrollTo(0, up_layout.getMeasuredHeight());
	}
	
	/**
	 * 想看适配器
	 */
	private void setWantSeeAdapter(){
		//布局显示隐藏处理
		setLayoutDisplayOrVisible();
		//图片处理
		switchIconSource();
		
		// judgeJsonArray is treated throughout as "nothing to show" (null or empty), so this
		// branch fills the grid and the else branch detaches it and shows the empty tip.
		if(!FunctionUtil.judgeJsonArray(toSeeMovieList)){
			tips_tv.setVisibility(View.GONE);
			if (wantSeeGridAdapter==null) {
				wantSeeGridAdapter=new MyWantSeeGridGAdapter(context, toSeeMovieList, this,imageLoader);
				want_see_gv.setAdapter(wantSeeGridAdapter);
			}else{
				wantSeeGridAdapter.updateData(toSeeMovieList);
			}
		}else{
			//清空
			want_see_gv.setAdapter(null);
			//空空如也显示
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText("没有想看的电影");
		}
		
		//设置left
		int width=display.getWidth()/6;
		setLeftLayoutWidthBg(left_layout,width,0);
		setLeftLayoutWidthBg(left_layout2,width,0);
	}
	
	/**
	 * 邀请适配器
	 */
	private void setInvitesAdapter(){
		//布局显示隐藏处理
		setLayoutDisplayOrVisible();
		//图片处理
		switchIconSource();
		
		// Null or empty lists are swapped for fresh empty arrays so the adapter, the tip check and
		// the row-click handler can call length() without null checks.
		if(FunctionUtil.judgeJsonArray(inviteList)){
			inviteList=new JSONArray();
		}
		
		if(FunctionUtil.judgeJsonArray(inviteeList)){
			inviteeList=new JSONArray();
		}
		setInviteTipsTv();
		
		myInvitesAdapter=new MyInvitesAdapter2(context, inviteList,inviteeList, imageLoader,"我");
		invite_lv.setAdapter(myInvitesAdapter);
		
		//设置left
		int width=display.getWidth()/2;
		setLeftLayoutWidthBg(left_layout,width,1);
		setLeftLayoutWidthBg(left_layout2,width,1);
	}
	
	
	/**
	 * The empty tip shows only when both the invitee list and the invite list are empty; one
	 * non-empty list hides it.
	 */
	private void setInviteTipsTv(){
		// 空空如也显示
		if (FunctionUtil.judgeJsonArray(inviteList)
				&&  FunctionUtil.judgeJsonArray(inviteeList)) {
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText("没有邀请信息");
		}else{
			tips_tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 订单适配器
	 */
	private void setOrderAdapter(){
		//布局显示隐藏处理
		setLayoutDisplayOrVisible();
		//图片处理
		switchIconSource();
		
		// Local unpaid orders are re-read on every call and always passed to the adapter.
		// isLoadLocalOrder only limits when hasLocalOrder is checked, and onPause clears it.
		JSONArray localOrders=getLocalUnPayOrders();
		
		//本地未支付订单
		if(!isLoadLocalOrder){
			if(localOrders.length()>0){
				isLoadLocalOrder=true;
				//标示有本地订单
				hasLocalOrder=true;
			}					
		}
		
		//有远程订单
		if(!FunctionUtil.judgeJsonArray(orderList)){
			hasRemoteOrder=true;
		}
		
		if(!hasRemoteOrder && !hasLocalOrder){
			//空空如也显示
			tips_tv.setVisibility(View.VISIBLE);
			tips_tv.setText("没有订单信息");
		}else{
			tips_tv.setVisibility(View.GONE);
		}
		
		if(orderListAdapter==null){
			orderListAdapter=new UserOrderListAdapter2(context, orderList,localOrders, this);
			order_lv.setAdapter(orderListAdapter);
		}else{
			orderListAdapter.updateData(orderList, localOrders);
		}
		//设置left
		int width=display.getWidth()/6*5;
		setLeftLayoutWidthBg(left_layout,width,2);
		setLeftLayoutWidthBg(left_layout2,width,2);
	}
	
	/**
	 * 设置左侧空格宽度
	 * 
	 * @param layout
	 * @param pos 0：想看；1：邀请；2：订单
	 */
	private void setLeftLayoutWidthBg(View layout,int width,int pos){
		//获得布局参数
		ViewGroup.LayoutParams lp=layout.getLayoutParams();
		//设置宽度
		lp.width=width;
		//设置背景
		layout.setBackgroundColor(getResources().getColor(R.color.common_me_line_color));
		layout.setLayoutParams(lp);
	}
	
	/**
	 * 初始化背景图片
	 */
	private void initImageBackground(){
		//图片高度
		ViewGroup.LayoutParams lp=home_page_iv.getLayoutParams();
		lp.height=display.getWidth()*3/4;
		home_page_iv.setLayoutParams(lp);
		
		//获得信息布局并设置高度
		baseInfo_layout=(RelativeLayout) findViewById(R.id.baseInfo_layout);
		lp=baseInfo_layout.getLayoutParams();
		lp.height=(int)getResources().getDimension(R.dimen.my_home_page_user_avatar_size)/2+display.getWidth()*3/4;
		baseInfo_layout.setLayoutParams(lp);
		
		//字段名为userInfo的imageUrl
		String imageUrl="";
		if (userJson!=null)
			imageUrl=userJson.optString("imageUrl");
		if (TextUtils.isEmpty(imageUrl)) 
			imageUrl=MovieManager.getInstance().getRamdonMovie(context);
		if (!TextUtils.isEmpty(imageUrl)) {
			loadImageForBackGround(imageUrl,home_page_iv);
		}
	}
	
	/**
	 * 加载背景图
	 * 
	 * @param imageUrl
	 * @param view
	 */
	private void loadImageForBackGround(String imageUrl,ImageView view) {
		// Offline, no request is made and the view keeps whatever it already shows.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		if (NetworkHelper.isNetworkAvailable(context)) {
			String url = "http://static.movie.example/static/" + imageUrl;
			imageLoader.displayImage(url, view, movieOptions,context);
		}
		
	}
	
	/**
	 * 设置标签布局上的图片
	 */
	private void setPageTags(){
		//想看布局默认图片
		int source=R.drawable.common_me_img_bg;
		if(!FunctionUtil.judgeJsonArray(toSeeMovieList)){
			JSONObject obj=toSeeMovieList.optJSONObject(0);
			String imageUrl=obj.optString("imageUrl","");
			loadImage(imageUrl, want_see_iv);
			loadImage(imageUrl, want_see_iv2);
		}else{
			want_see_iv.setImageResource(source);
			want_see_iv2.setImageResource(source);
		}
		
		//邀请布局默认图片
		if(!FunctionUtil.judgeJsonArray(inviteeList)){
			JSONObject obj=inviteeList.optJSONObject(0);
			String imageUrl=obj.optString("movieImage","");
			loadImage(imageUrl, invite_iv);
			loadImage(imageUrl, invite_iv2);
		}else if(!FunctionUtil.judgeJsonArray(inviteList)){
			JSONObject obj=inviteList.optJSONObject(0);
			String imageUrl=obj.optString("movieImage","");
			loadImage(imageUrl, invite_iv);
			loadImage(imageUrl, invite_iv2);
		}else{
			invite_iv.setImageResource(source);
			invite_iv2.setImageResource(source);
		}
		
		//订单布局默认图片
		if(!FunctionUtil.judgeJsonArray(orderList)){
			JSONObject obj=orderList.optJSONObject(0);
			String imageUrl=obj.optString("movieImage");
			loadImage(imageUrl, order_iv);
			loadImage(imageUrl, order_iv2);
		}else{
			order_iv.setImageResource(source);
			order_iv2.setImageResource(source);
		}
	}
	
	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @param view
	 */
	private void loadImage(String imageUrl, ImageView view) {
		// An empty URL returns without touching the view, so the previous thumbnail stays. The
		// stored path is first converted with turnImageUrlToCutUrl and then appended to the static
		// host.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		String s = FunctionUtil.turnImageUrlToCutUrl(imageUrl);
		String url = "http://static.movie.example/static/" + s;
		
		imageLoader.displayImage(url, view, tagOptions,context);
		
	}
	
	
	/**
	 * 设置某些数量
	 */
	private void setSomeCount(){
		// Uses the counts cached by UserManager, which getPropertyCount or a delete handler has
		// just saved. The ticket label adds local unpaid orders to the server count: 3 server
		// tickets plus 2 local orders shows "5". Both label copies are set so the sticky strip
		// matches.
		JSONObject property=UserManager.getPropertyCount(this);
		//非未登录情况处理属性数量相关逻辑
		if(property != null){
			int ticketCount=getOrderCount(property);
			String wantSeeCount=property.optInt("wantSeeCount")+"";//想看电影数量
			String inviteCount=property.optInt("inviteCount")+"";//已邀请好友数量
			String ticketCount2=(ticketCount+getLocalUnPayOrders().length())+"";//已购电影票总数
			String fansCount=property.optInt("fansCount")+"";//粉丝数量
			String focusCount=property.optInt("focusCount")+"";//关注数量
		
			want_see_count_tv.setText(wantSeeCount);
			invite_count_tv.setText(inviteCount);
			order_count_tv.setText(ticketCount2);
			fans_count_tv.setText(fansCount);
			focus_count_tv.setText(focusCount);
			
			want_see_count_tv2.setText(wantSeeCount);
			invite_count_tv2.setText(inviteCount);
			order_count_tv2.setText(ticketCount2);
		}else{
			setCountZero();
		}
		// Called in both branches; a null property hides every "more" button.
		setMoreBtnVisOrGone(property);
	}
	
	/**
	 * 置数量为0
	 */
	private void setCountZero(){
		// Zeroes every count label in both tab copies, used when offline or when no cached counts
		// exist.
		String ZERO="0";
		want_see_count_tv.setText(ZERO);
		invite_count_tv.setText(ZERO);
		order_count_tv.setText(ZERO);
		fans_count_tv.setText(ZERO);
		focus_count_tv.setText(ZERO);
		
		want_see_count_tv2.setText(ZERO);
		invite_count_tv2.setText(ZERO);
		order_count_tv2.setText(ZERO);
	}
	
	/**
	 * 依据用户属性获得已购电影票数
	 * 
	 * @param property
	 * @return
	 */
	private int getOrderCount(JSONObject property){
		// Accounts with userType "2" report their total under "orderCount"; all others use
		// "ticketCount". A missing key gives 0 through optInt.
		String userType=property.optString("userType");
		int ticketCount;
		if("2".equals(userType)){
			ticketCount=property.optInt("orderCount");
		}else{
			ticketCount=property.optInt("ticketCount");
		}
		return ticketCount;
	}
	
	/**
	 * 布局显示隐藏处理
	 */
	private void setLayoutDisplayOrVisible(){
		//想看布局
		if (cur_layout == want_see_layout || cur_layout == want_see_layout2) {			
			want_see_gv_layout.setVisibility(View.VISIBLE);
			invite_lv_layout.setVisibility(View.GONE);
			order_lv_layout.setVisibility(View.GONE);
		} else if (cur_layout == invite_layout || cur_layout == invite_layout2) {//邀请布局
			want_see_gv_layout.setVisibility(View.GONE);
			invite_lv_layout.setVisibility(View.VISIBLE);
			order_lv_layout.setVisibility(View.GONE);
		} else if(cur_layout==order_layout || cur_layout==order_layout2){//订单布局
			want_see_gv_layout.setVisibility(View.GONE);
			invite_lv_layout.setVisibility(View.GONE);
			order_lv_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 图片处理
	 */
	private void switchIconSource(){
		//想看布局
		if (cur_layout == want_see_layout || cur_layout == want_see_layout2) {
			//想看数量变红
			want_see_count_tv.setTextColor(getResources().getColor(R.color.dl_red));
			want_see_count_tv2.setTextColor(getResources().getColor(R.color.dl_red));
			//邀请数量变黑
			invite_count_tv.setTextColor(Color.BLACK);
			invite_count_tv2.setTextColor(Color.BLACK);
			//订单数量变黑
			order_count_tv.setTextColor(Color.BLACK);
			order_count_tv2.setTextColor(Color.BLACK);
		} else if (cur_layout == invite_layout || cur_layout == invite_layout2) {//邀请布局
			want_see_count_tv.setTextColor(Color.BLACK);
			want_see_count_tv2.setTextColor(Color.BLACK);
			//邀请数量变红
			invite_count_tv.setTextColor(getResources().getColor(R.color.dl_red));
			invite_count_tv2.setTextColor(getResources().getColor(R.color.dl_red));
			//订单数量变黑
			order_count_tv.setTextColor(Color.BLACK);
			order_count_tv2.setTextColor(Color.BLACK);
		} else if(cur_layout==order_layout || cur_layout==order_layout2){//订单布局
			want_see_count_tv.setTextColor(Color.BLACK);
			want_see_count_tv2.setTextColor(Color.BLACK);
			//邀请数量变黑
			invite_count_tv.setTextColor(Color.BLACK);
			invite_count_tv2.setTextColor(Color.BLACK);
			//订单数量变红
			order_count_tv.setTextColor(getResources().getColor(R.color.dl_red));
			order_count_tv2.setTextColor(getResources().getColor(R.color.dl_red));
		}
	}
	
	/**
	 * 获得用户属性数量
	 */
	private void getPropertyCount() {
		
		// judgeJsonObj true is treated as no signed-in user; setSomeCount then uses whatever
		// counts are cached, and zeros if none. Offline shows zeros. Otherwise the server counts
		// are fetched, saved to UserManager and then displayed; a failure leaves the labels
		// unchanged.
		if(FunctionUtil.judgeJsonObj(userJson)){//没有账户
			setSomeCount();
		}else if (!NetworkHelper.isNetworkAvailable(context)) {
			setCountZero();
		}else{
			long userId=userJson.optLong("userId");
			String userType=userJson.optString("userType");
		
			ArrayList<ParameterVO> params=new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId",userId));	
			params.add(new ParameterVO("userType",userType));
			params.add(new ParameterVO("deviceId",FunctionUtil.getDeviceId(context)));
			
			GalHttpRequest request=GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/common/getPropertyCount.action",params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpLoadCallBack(){

				@Override
				public void loadSuccess(JSONObject result) {
					JSONObject property=result.optJSONObject("data");
					UserManager.saveProperty(MeActivity.this, property);
					setSomeCount();
				}

				@Override
				public void loadFailure(String failureMsg) {
						
				}
			});
		}
		
	}
	
	/**
	 * 设置登录布局的显示隐藏
	 */
	private void setLoginLayoutVisibleOrGone(){
		// Shows the switch-account/logout rows for a signed-in user and the register/login rows
		// otherwise.
		if(!FunctionUtil.judgeJsonObj(userJson)){//已登录情况处理
			login_info_layout2.setVisibility(View.VISIBLE);
			login_info_layout1.setVisibility(View.GONE);
		}else{//没有账户
			login_info_layout2.setVisibility(View.GONE);
			login_info_layout1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 退出登录后页面适配
	 */
	private void setLogoutAdapter(){
		// The logout handler deletes stored info and then calls startWorkFlow, but getBaseUserInfo
		// leaves userId alone when no user exists. The explicit reset here is what returns userId
		// to 0 for the avatar, background and signature checks.
		userJson=null;
		userId=0;
		String zero="0";
		want_see_count_tv.setText(zero);
		want_see_count_tv2.setText(zero);
		
		invite_count_tv.setText(zero);
		invite_count_tv2.setText(zero);
		
		order_count_tv.setText(zero);
		order_count_tv2.setText(zero);
		
		fans_count_tv.setText(zero);
		focus_count_tv.setText(zero);
		
		toSeeMovieList=null;
		inviteeList=null;
		inviteList=null;
		orderList=null;
		
		wantSeeGridAdapter=null;
		myInvitesAdapter=null;
		orderListAdapter=null;
		
		
		// Setting the nulled adapters empties all three lists on screen.
		want_see_gv.setAdapter(wantSeeGridAdapter);
		invite_lv.setAdapter(wantSeeGridAdapter);
		order_lv.setAdapter(orderListAdapter);
		
		tips_tv.setVisibility(View.VISIBLE);
		want_see_more.setVisibility(View.GONE);
		invite_more.setVisibility(View.GONE);
		order_more.setVisibility(View.GONE);
		
		int source=R.drawable.common_me_img_bg;
		want_see_iv.setImageResource(source);
		want_see_iv2.setImageResource(source);
		
		invite_iv.setImageResource(source);
		invite_iv2.setImageResource(source);
		
		order_iv.setImageResource(source);
		order_iv2.setImageResource(source);
	}

	@Override
	public void onClick(View v) {
		// Receives the pay button clicks from adapter rows, since this activity is passed to the
		// want-to-see and order adapters as their listener; the clicked view's tag holds the order
		// JSON. payType 1 goes to AlipayUtil, 2 to UnionPayUtil in result mode, and anything else
		// gets a toast and an empty payment label in the tracking event.
		int id = v.getId();
		JSONObject product=(JSONObject) v.getTag();
		int payType=product.optInt("payType");	
		String payTypeSel="";
		switch (id) {
		case R.id.pay_order_tv:
			traceEvent("我的豆邻_支付订单");
			if (1 == payType){
				payTypeSel="支付宝支付";
				//支付宝支付
				AlipayUtil util = new AlipayUtil(context, "1", mixpanelAPI);	
				util.pay(null, product);
			}else if(2 == payType){
				payTypeSel="手机银联支付";
				//银联支付
				boolean isResultMode=true;
				UnionPayUtil unionPay =new UnionPayUtil(this, "1");
				unionPay.pay(isResultMode, null, product);
				
			}else{
				toastMsg("没有提供相关插件进行支付");
			}
			
			//统计支付方式的选择
			try {
				JSONObject json2=new JSONObject();
				json2.put("支付方式", payTypeSel);
				json2.put("用户Id", userId);
				traceEvent("用户订单_继续支付订单", json2);
			} catch (JSONException e) {}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tracks an event carrying the user id and, when a user is loaded, the nickname; a JSON error
	 * drops the event silently.
	 */
	private void track(String key){
		try {
			JSONObject json = new JSONObject();
			if (userJson != null) {
				json.put("用户昵称",
						userJson.optString("nickName"));
			}
			json.put("用户Id", userId);
			traceEvent(key, json);
		} catch (JSONException e) {}

	}
	
	/**
	 * 上传图片
	 */
	protected void callAddPictureTask(String fileName) {
		// The signature is computed over every parameter added before it, so "sign" must be
		// appended last. UPDATE_IMAGE_FLAG picks the endpoint: 1 for the avatar, 2 for the header
		// background. The bytes in mData are sent under the given file name.
		mParams = new ArrayList<ParameterVO>();
		mParams.add(new ParameterVO("userId", userId));
		mParams.addAll(SignUtil.getBaseParams());
		mParams.add(new ParameterVO("sign", SignUtil.getSign(mParams)));
		String url="";
		if(UPDATE_IMAGE_FLAG==1){
			url="http://203.0.113.10:8080/MovieApi/common/addUpdatePicture.action";
		}else if(UPDATE_IMAGE_FLAG==2){
			url="http://203.0.113.10:8080/MovieApi/common/updateHomePageImage.action";
		}
		CommonReqTask task = new CommonReqTask(context,url,mParams, fileName, mData);
		task.setOnReqResultListener(new CommonReqTask.OnReqResultListener() {
					@Override
					public void onReqSuccess(JSONObject result) {
						String response = result.optString("response");
						String message = result.optString("message");
						if (!TextUtils.isEmpty(response) && 
								"success".equals(response)) {
							toastMsg(message);
							// The uploaded bytes are decoded locally so the new picture shows at
							// once. The user info returned by the server is then saved and
							// re-read, and initUser redraws the profile from it.
							Bitmap bitmap=BitmapFactory.decodeByteArray(mData, 0, mData.length);
							if(UPDATE_IMAGE_FLAG==1){
								user_avatar_iv.setImageBitmap(bitmap);
							}else if(UPDATE_IMAGE_FLAG==2){
								home_page_iv.setImageBitmap(bitmap);
							}
							JSONObject userinfo=result.optJSONObject("data");
							UserManager.saveUserInfo(MeActivity.this, userinfo.toString());
							userJson=UserManager.getUserInfo(context);
							initUser();
						}else {
							toastMsg(message);
						}
					}

					@Override
					public void onReqFailure(String failureMsg) {
						toastMsg(failureMsg);
					}
					@Override
					public void onReqBefore() {}
				});
				task.execute();
	}
	
	@Override
	protected void setEvent() {
		// The sticky tab strip appears once the page scrolls past the header and turns invisible
		// again above it. The isShown checks avoid resetting the same visibility on every scroll
		// event.
		super.setEvent();
		//监听页面滚动
		userPage_sv.setOnScrollChangedListener(new MyScrollView1.OnScrollChangedListener(){

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				if (userPage_sv.getScrollY()>up_layout.getMeasuredHeight()) {
					if (!tab_bar2.isShown()) {
						tab_bar2.setVisibility(View.VISIBLE);
					}
				}else{
					if(tab_bar2.isShown()){
						tab_bar2.setVisibility(View.INVISIBLE);
					}
				}
			}
			
		});
		
		//标题
		title_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				me_sm.toggle();	
				traceEvent("我的豆邻_我的豆邻标签");
			}
		});
		
		//邀请好友
		menu_invite_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both destinations use request code 100, so returning with RESULT_OK reloads this
				// screen in onActivityResult.
				if(UserManager.getUserInfo(context)==null){
					startActivityForResult(new Intent(context,LoginActivity.class), 100);
				}else{
					startActivityForResult(new Intent(context,InviteActivity.class), 100);
					traceEvent("我的豆邻_邀请好友");
				}
			}
		});
		
		//通知
		notice_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,NotificationListActivity.class));
				traceEvent("我的豆邻_通知");
			}
		});
		
		evlafen_card_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,EvlafenCardActivity.class));
			}
		});
		
		//设置
		setting_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,SettingActivity.class));
				traceEvent("我的豆邻_设置");
			}
		});
		
		//推荐达人
		recommend_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent().setClass(context,
						DarenListActivity.class);
				startActivity(i);
				traceEvent("我的豆邻_推荐达人");
			}
		});
		
		//注册
		register_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context,RegisterActivity.class), 100);
				traceEvent("我的豆邻_注册");
			}
		});
		
		//登录
		login_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context,LoginActivity.class), 100);
				traceEvent("我的豆邻_登录");
			}
		});
		
		//切换账户
		change_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context,LoginActivity.class), 100);
				traceEvent("我的豆邻_切换账户");
			}
		});
		
		//退出登录
		logout_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored user and counts are deleted first so that startWorkFlow reads no user and
				// blanks the header. The login rows are toggled, and setLogoutAdapter then clears
				// the in-memory lists and counts.
				UserManager.deleteUserInfo(MeActivity.this);
				UserManager.deleteProperty(context);
				setMenuDefaultStyle(SELECT_HOME);
				traceEvent("我的豆邻_退出登录");	
				startWorkFlow();
				setLoginLayoutVisibleOrGone();
				setLogoutAdapter();
			}
		});
		
		//想看布局
		want_see_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-tapping the selected tab does nothing. Because the top and sticky copies are
				// different views, switching between copies of the same tab still re-renders it.
				if (cur_layout!=want_see_layout) {
					cur_layout=want_see_layout;
					setWantSeeAdapter();
					scrollToPos();
					traceEvent("我的豆邻_想看");
				}
			}
		});
		
		//邀请布局
		invite_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cur_layout!=invite_layout){
					cur_layout=invite_layout;
					setInvitesAdapter();
					scrollToPos();
					traceEvent("我的豆邻_邀请");
				}
			}
		});
		
		//订单布局
		order_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cur_layout!=order_layout) {
					cur_layout=order_layout;
					setOrderAdapter();
					scrollToPos();	
					traceEvent("我的豆邻_购物车");
				}
			}
		});
		
		//想看布局2
		want_see_layout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cur_layout!=want_see_layout2) {
					cur_layout=want_see_layout2;
					setWantSeeAdapter();
					scrollToPos();
					traceEvent("我的豆邻_想看");
				}
			}
		});
		
		//邀请布局2
		invite_layout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cur_layout!=invite_layout2) {
					cur_layout=invite_layout2;
					setInvitesAdapter();
					scrollToPos();
					traceEvent("我的豆邻_邀请");
				}
			}
		});
		
		//订单布局2
		order_layout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cur_layout!=order_layout2) {
					cur_layout=order_layout2;
					setOrderAdapter();
					scrollToPos();	
					traceEvent("我的豆邻_购物车");
				}
			}
		});
		
		//想看更多
		want_see_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,MyWantSeeListActivity.class));
			}
		});
		
		//邀请更多
		invite_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						UserInviteListActivity.class);
				i.putExtra("userId", userId);
				i.putExtra("deleteFlag",true);
				startActivity(i);
			}
		});
	
		//订单更多
		order_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,MyOrderListActivity.class);
				startActivity(i);
			}
		});
		
		//粉丝
		fans_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decides from the displayed label rather than the cached counts, so "0"
				// (including the signed-out zeros) shows a toast instead of opening the list.
				if ("0".equals(fans_count_tv.getText().toString())) {
					toastMsg("暂无粉丝！");
				}else{
					Intent i=new Intent(context,MyFansListActivity.class);
					i.putExtra("flag",0);//粉丝标志
					startActivity(i);
				}
				traceEvent("我的豆邻_粉丝");
			}
		});

		//关注
		focus_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("0".equals(focus_count_tv.getText().toString())) {
					toastMsg("暂无关注的人！");
				}else{
					Intent i=new Intent(context,MyFansListActivity.class);
					i.putExtra("flag",1);//关注标志
					startActivity(i);
				}	
				
				traceEvent("我的豆邻_关注");
			}
		});
		
		//更换头像
		user_avatar_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before picking a picture so callAddPictureTask later uploads to
				// the avatar endpoint; the background handler sets 2 and uses selectPicture2.
				if(0==userId){
					toastMsg("您暂未登录，不能修改个人头像哦");
				}else{
					UPDATE_IMAGE_FLAG=1;
					// 弹出选择图片对话框
					selectPicture();
				}				
			}
		});
		
		//更换主页背景
		home_page_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(0==userId){
					toastMsg("您暂未登录，不能更换主页背景哦");
				}else{
					UPDATE_IMAGE_FLAG=2;
					selectPicture2();
					traceEvent("我的豆邻_背景");
				}
			}
		});
		
		//想看视图中item的监听
		want_see_gv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// switchToMovieSearchDetail3 returning 0 leads to an offer to delete the movie
				// from the want-to-see list; the movie id is captured as final for the dialog
				// callback.
				if (wantSeeGridAdapter!=null) {
					if (!NetworkHelper.isNetworkAvailable(context)) {
						toastMsg(getResources().getString(R.string.error_network));
					}else{
						final long movieId=((JSONObject)wantSeeGridAdapter.getItem(position)).optLong("movieId");
						ArrayList<MovieVO> movies = JSONArrayUtil
								.swicthMovieArrayToObjects(toSeeMovieList);
						int flag=MovieManager.switchToMovieSearchDetail3(movieId,context, movies,false);
						if(flag==0){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(
									getResources().getString(R.string.soft_tips))
									.setMessage("电影已下架，是否要删除?")
									.setPositiveButton("删除",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													deleteWantSee(movieId);
													dialog.cancel();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).create().show();
						}
						track("我的豆邻_想看电影");
					}
				}
			}
			
		});
		
		//想看视图中item的监听器
		want_see_gv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press so no item click follows it. The network
				// check is repeated when the user confirms, because the state may have changed
				// while the dialog was open.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(
						getResources().getString(R.string.soft_tips)).setMessage(
						"是否要删除此部电影？")
						.setPositiveButton(
								getResources().getString(R.string.app_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (wantSeeGridAdapter!=null) {
											if (!NetworkHelper.isNetworkAvailable(context)) {
												toastMsg(getResources().getString(R.string.error_network));
											}else{
												//删除想看电影
												long movieId=((JSONObject)wantSeeGridAdapter.getItem(position)).optLong("movieId");
												deleteWantSee(movieId);
											}
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.app_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										//取消删除
										dialog.cancel();
									}
								});
				builder.create().show();				
				return true;
			}
		});
		
		//邀请视图中item的监听
		invite_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (myInvitesAdapter != null) {
					long inviteId = ((JSONObject) myInvitesAdapter.getItem(pos))
							.optLong("userInviteId");
					String tag="";
					// Positions below the invitee list length are treated as invitee rows (tag
					// "2") and the rest as invite rows (tag "1"). With 3 invitees, position 3 is
					// the first invite row.
					if(pos<inviteeList.length()){
						tag="2";
					}else{
						tag="1";
					}
					UserManager.switchToInviteDetail(tag, inviteId, context);	
					//统计
					track("我的豆邻_邀请详情");
				}
			}

		});
		
		//邀请视图中item的监听器
		invite_lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(
						getResources().getString(R.string.soft_tips)).setMessage(
						getResources().getString(
								R.string.invite_delete_this_invite))
						.setPositiveButton(
								getResources().getString(R.string.app_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										//删除自己邀的好友或者别人邀自己
										dialog.cancel();
										if (myInvitesAdapter!=null) {
											if (!NetworkHelper.isNetworkAvailable(context)) {
												toastMsg(getResources().getString(R.string.error_network));
											}else{																				
												// The row's "flag" picks the endpoint: "2" deletes
												// an invitee record, sending its userInviteId as
												// "inviteeId"; anything else deletes one of the
												// user's own invites.
												JSONObject obj=(JSONObject) myInvitesAdapter.getItem(position);
												final String flag=obj.optString("flag");
												
												ArrayList<ParameterVO> params=new ArrayList<ParameterVO>();
												String url="";
												//在我的邀请中删除邀请信息
												if("2".equals(flag)){
													url="user/deleteUserInviteeById2.action";
													params.add(new ParameterVO("inviteeId",obj.optLong("userInviteId")));
												}else{
													url="user/deleteUserInviteById.action";
													params.add(new ParameterVO("userInviteId",obj.optLong("userInviteId")));
												}
												url="http://203.0.113.10:8080/MovieApi/" + url;
												params.add(new ParameterVO("userId",userId));
												
												GalHttpRequest request=GalHttpRequest.requestWithURLSign(context, url,params);
												request.setCacheEnable(false);
												request.startAsynRequest(new GalHttpLoadCallBack(){

													@Override
													public void loadSuccess(JSONObject result) {
														// The adapter removes the row and returns both
														// lists, which replace the fields so later position
														// checks and thumbnails see the new sizes.
														Map<String,JSONArray> map=myInvitesAdapter.delete(position,flag,inviteeList,inviteList);
														
														inviteeList=map.get("inviteeList");
														inviteList=map.get("inviteList");
														
														setInviteTipsTv();
														//更新数据
														JSONObject property = UserManager.getPropertyCount(MeActivity.this);
														// The cached inviteCount is lowered by one and saved
														// before setSomeCount re-reads the cache to refresh
														// the labels.
														int count = 0;
														if (property != null) {
															count = property.optInt("inviteCount");
														}
														count--;
														
														
														setLayoutDisplayOrVisible();
														//更新数据
														UserManager.saveSinglePropertyCount("inviteCount", count,MeActivity.this);
														//更新数量显示
														setSomeCount();
														//更换标签显示图片
														setPageTags();
														//打点记录
														track("我的豆邻_删除邀请");
													}

													@Override
													public void loadFailure(String failureMsg) {
														toastMsg(failureMsg);
													}
												});
											}
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.app_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										//取消删除
										dialog.cancel();
									}
								});
				builder.create().show();				
				return true;
			}
		});
		
		signature_tv.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Opens a dialog for editing the signature. Returning false leaves the long press
				// unconsumed. The Update button rejects signed-out users, offline state and text
				// that is empty after trimming.
				final Dialog dlg=new Dialog(context,R.style.dialog);
				View view=LayoutInflater.from(context).inflate(R.layout.user_update_signature,null);
				dlg.setContentView(view);
				dlg.setCanceledOnTouchOutside(true);
				Button b=(Button) view.findViewById(R.id.update_btn);
				final EditText et=(EditText) view.findViewById(R.id.sig_et);
				
				b.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {				
						if(0==userId){
							toastMsg("您暂未登录，不能修改自我简介哦!");
						}else if(!NetworkHelper.isNetworkAvailable(context)){
							toastMsg(getResources().getString(R.string.error_network));
						}else{
							final String content=et.getText().toString().trim();
							if(TextUtils.isEmpty(content)){
								toastMsg("内容部能为空");
							}else{
								ArrayList<ParameterVO> params=new ArrayList<ParameterVO>();
								params.add(new ParameterVO("userId",userId));
								params.add(new ParameterVO("signature",content));
								
								GalHttpRequest request=GalHttpRequest.requestWithURLSign(context,
										"http://203.0.113.10:8080/MovieApi/user/updateUserInfo.action", params);
								request.setCacheEnable(false);
								final ProgressDialog progressDialog=FunctionUtil.getSubmitDataDialog(context);
								progressDialog.show();
								request.startAsynRequest(new GalHttpLoadCallBack(){

									@Override
									public void loadSuccess(JSONObject result) {
										String response=result.optString("response");
										if("success".equals(response)){
											toastMsg("修改成功");
											JSONObject userInfo=result.optJSONObject("data");
											// The label shows the submitted text directly, and the
											// returned user info is cached only when it is
											// non-empty. Both the edit dialog and the progress
											// dialog close on success and on failure.
											signature_tv.setText(content);
											if(!FunctionUtil.judgeJsonObj(userInfo)){
												UserManager.saveUserInfo(context, userInfo.toString());
											}
										}else{
											toastMsg("修改失败");
										}
										dlg.dismiss();
										progressDialog.cancel();
									}

									@Override
									public void loadFailure(String failureMsg) {
										progressDialog.cancel();
										toastMsg("修改失败");
										dlg.dismiss();
									}
									
								});
							}							
						}	
						
					}
				});
				
				dlg.show();
				return false;
			}
		});
		
	}
	
	/**
	 * 删除想看电影
	 * 
	 * @param movieId
	 */
	private void deleteWantSee(final long movieId){
		// Uses the request variant whose failure callback also receives an error code.
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
		}else{
			//删除想看电影
			ArrayList<ParameterVO> params=new ArrayList<ParameterVO>();
			params.add(new ParameterVO("userId",userId));
			params.add(new ParameterVO("movieId",movieId));
			
			GalHttpRequest request=GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/movie/deleteToSeeMovieUser.action",params);
			request.setCacheEnable(false);
			final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);	
			progressDialog.show();
			request.startAsynRequest2(new GalHttpLoadCallBack1(){

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					// The new count comes from the displayed label: "7" becomes 6, is saved as
					// wantSeeCount and redisplayed. The first page of the list is then fetched
					// again.
					int count=Integer.parseInt(want_see_count_tv.getText().toString());
					count--;
					UserManager.saveSinglePropertyCount("wantSeeCount", count,MeActivity.this);
					setSomeCount();
					//重新获得视图数据
					getUserWantSee();					
				}

				@Override
				public void loadFailure(String errorCode,String failureMsg) {
					progressDialog.cancel();
					// Only "01005" (movie already deleted) and "00000" (system error) show a
					// message; other codes close the progress dialog silently.
					if("01005".equals(errorCode)){
						//电影已删除
						toastMsg(getResources().getString(R.string.movie_detail_movie_deleted));
					}else if("00000".equals(errorCode)){
						toastMsg(getResources().getString(R.string.system_error));
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only on RESULT_OK. Code 100 (login, register, invite) reloads the
		// user, notifications and home lists. The picture branches reload the same way before
		// uploading: this runs before onResume, after onPause cleared userId, so startWorkFlow
		// must restore userId before callAddPictureTask sends it.
		if (resultCode == RESULT_OK) {
			if(requestCode==100){
				//如果登录了
				startWorkFlow();
				//获得相关消息
				getNotification();
				getUserHomePage();
			}
			else if (requestCode == SELECT_PICTURE) {
				// A chosen file is decoded from tempFile, re-encoded as JPEG at quality 100 into
				// mData and uploaded under the temp file's name.
				hasSelectedPic = true;
				ByteArrayOutputStream out=new ByteArrayOutputStream();
				Bitmap bitmap=BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				mData=out.toByteArray();
				try {
					out.close();
				} catch (IOException e1) {}
				startWorkFlow();
				//获得相关消息
				getNotification();
				getUserHomePage();
				// 上传图片
				if (mData != null) {
					callAddPictureTask(tempFile.getName());
				}
			} else if (requestCode == TOKEN_PICTURE) {
				// A camera shot is sent to a crop activity for a 1:1, 200 by 200 image returned
				// inline as a Bitmap, which arrives as CROP_PICTURE.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
				
				intent.putExtra("crop", "true");
				
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);//设置为true，从返回值中获取bitmap

				startActivityForResult(Intent.createChooser(intent,
						getResources().getString(R.string.main_crop_picture)), CROP_PICTURE);
			} else if (requestCode == CROP_PICTURE) {
				// The cropped Bitmap comes from the "data" extra and is uploaded under a random
				// "temp<uuid>.jpg" name.
				Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
				hasSelectedPic = true;
				ByteArrayOutputStream out=new ByteArrayOutputStream();
				cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				mData=out.toByteArray();
				try {
					out.close();
				} catch (IOException e) {}
				startWorkFlow();
				//获得相关消息
				getNotification();
				getUserHomePage();
				if (mData != null) {
					callAddPictureTask("temp" + UUID.randomUUID().toString()
							+ ".jpg");
				}
			}
		}
	}
	
	/**
	 * 重新初始化用户想看电影列表
	 */
	private void getUserWantSee(){
		// Fetches page 0 with size 10, the same page size the "more" threshold compares against. A
		// non-empty "data" object replaces toSeeMovieList with its "record" array, and the grid
		// and thumbnails are redrawn.
		ArrayList<ParameterVO> params=new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId",userId));
		params.add(new ParameterVO("pageIndex",0));
		params.add(new ParameterVO("pageSize", 10));
		
		
		GalHttpRequest request=GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/user/getUserWantSee.action",params);
		request.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);	
		progressDialog.show();
		request.startAsynRequest(new GalHttpLoadCallBack() {

			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				JSONObject obj=result.optJSONObject("data");
				if(!FunctionUtil.judgeJsonObj(obj)){
					JSONArray array=obj.optJSONArray("record");
					toSeeMovieList=array;
					//刷新想看adapter，显示视图
					setWantSeeAdapter();
					setPageTags();
				}
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen when canBeBack is set, and otherwise calls exitApp and reports
		// the key as handled. Every other key goes to the default handling.
		boolean bool=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBeBack) {
				finish();
			} else {
				exitApp();
				bool=true;
			}
        } else {
        	bool=super.onKeyDown(keyCode, event);
        }
        return bool;
	}

	@Override
	protected void getViewFromPage() {
		// Looks up every view this activity uses; all ids come from the layout set in onCreate.
		super.getViewFromPage();
		//View
		add_focus_layout=findViewById(R.id.add_focus_layout);
		
		//TextView
		notification_num_tv=(TextView) findViewById(R.id.notification_num_tv);
		
		//ImageView
		menu_arrow_iv=(ImageView)findViewById(R.id.menu_arrow_iv);
		
		//ScrollView
		userPage_sv = (MyScrollView1)findViewById(R.id.userPage_sv);
		
		//LinearLayout
		tab_bar2=findViewById(R.id.tab_bar2);
		tips_tv=(TextView) findViewById(R.id.tips_tv);
		
		login_info_layout1=(LinearLayout) findViewById(R.id.login_info_layout1);
		register_layout=(LinearLayout) findViewById(R.id.register_layout);
		login_layout=(LinearLayout) findViewById(R.id.login_layout);
		
		login_info_layout2=(LinearLayout) findViewById(R.id.login_info_layout2);
		change_layout=(LinearLayout) findViewById(R.id.change_layout);
		logout_layout=(LinearLayout) findViewById(R.id.logout_layout);
		
		menu_invite_layout=(LinearLayout) findViewById(R.id.menu_invite_layout);
		recommend_layout=(LinearLayout) findViewById(R.id.recommend_layout);
		setting_layout=(LinearLayout) findViewById(R.id.setting_layout);
		
		notice_layout=(RelativeLayout) findViewById(R.id.notice_layout);
		evlafen_card_layout=(RelativeLayout) findViewById(R.id.evlafen_card_layout);
		
		up_layout=(LinearLayout) findViewById(R.id.up_layout);
		
		//ImageView
		user_avatar_iv=(ImageView) findViewById(R.id.user_avatar_iv);
		
		//TextView
		nickName_tv=(TextView) findViewById(R.id.nickName_tv);
		signature_tv=(TextView) findViewById(R.id.signature_tv);

		//home_page
		home_page_iv=(ImageView) findViewById(R.id.home_page_iv);
		
		want_see_gv_layout=(LinearLayout) findViewById(R.id.want_see_gv_layout);
		invite_lv_layout=(LinearLayout) findViewById(R.id.invite_lv_layout);
		order_lv_layout=(LinearLayout) findViewById(R.id.order_lv_layout);
		
		want_see_count_tv=(TextView) findViewById(R.id.want_see_count_tv);
		invite_count_tv=(TextView) findViewById(R.id.invite_count_tv);
		order_count_tv=(TextView) findViewById(R.id.order_count_tv);
		
		want_see_count_tv2=(TextView) findViewById(R.id.want_see_count_tv2);
		invite_count_tv2=(TextView) findViewById(R.id.invite_count_tv2);
		order_count_tv2=(TextView) findViewById(R.id.order_count_tv2);
		
		
		fans_count_tv=(TextView) findViewById(R.id.fans_count_tv);
		focus_count_tv=(TextView) findViewById(R.id.focus_count_tv);
		
		//标签页上的左空格
		left_layout=findViewById(R.id.left_layout);
		left_layout2=findViewById(R.id.left_layout2);
		
		//想看、邀请、订单的图片
		want_see_iv=(ImageView) findViewById(R.id.want_see_iv);
		invite_iv=(ImageView) findViewById(R.id.invite_iv);
		order_iv=(ImageView) findViewById(R.id.order_iv);
		
		want_see_iv2=(ImageView) findViewById(R.id.want_see_iv2);
		invite_iv2=(ImageView) findViewById(R.id.invite_iv2);
		order_iv2=(ImageView) findViewById(R.id.order_iv2);
		
		//想看、邀请、订单的布局
		want_see_layout=findViewById(R.id.want_see_layout);
		invite_layout=findViewById(R.id.invite_layout);
		order_layout=findViewById(R.id.order_layout);
		
		want_see_layout2=findViewById(R.id.want_see_layout2);
		invite_layout2=findViewById(R.id.invite_layout2);
		order_layout2=findViewById(R.id.order_layout2);
		
		//粉丝和关注的布局
		fans_layout=findViewById(R.id.fans_layout);
		focus_layout=findViewById(R.id.focus_layout);
		
		//GridView
		want_see_gv=(MyGridView) findViewById(R.id.want_see_gv);
		//ListView
		invite_lv=(ListView) findViewById(R.id.invite_lv);
		order_lv=(ListView) findViewById(R.id.order_lv);
		
		//Button
		want_see_more=(Button) findViewById(R.id.want_see_more_btn);
		invite_more=(Button) findViewById(R.id.invite_more_btn);
		order_more=(Button) findViewById(R.id.order_more_btn);		
		
		//主页面
		menu_layout=(LinearLayout) findViewById(R.id.menu_layout);
		main_layout=(LinearLayout) findViewById(R.id.main_layout);
		
		//流动布局
		me_sm=(SlidingMenu) findViewById(R.id.me_sm);
		
		title_layout=findViewById(R.id.title_layout);
	}
	
	/**
	 * Renders only the selected tab's list, but always refreshes all three tab thumbnails so they
	 * match the latest lists.
	 */
	private void setAllAdapters(){
		if (cur_layout==want_see_layout || cur_layout==want_see_layout2) {
			setWantSeeAdapter();
		} else if (cur_layout==invite_layout || cur_layout==invite_layout2) {
			setInvitesAdapter();
		} else if(cur_layout==order_layout || cur_layout==order_layout2){
			setOrderAdapter();
		}
		setPageTags();
	}
	
}
