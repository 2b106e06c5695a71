/*
 * Shows one movie out of a list passed in the Intent, and lets the user page to the previous or
 * next movie by pulling the scroll view down or up. Startup finds the views, sizes the poster, and
 * reads the user id, movie id, position and list from the Intent. It then sets the pull labels;
 * after that, paging only changes curPos, movieId and movieStatus and relabels. Poster taps open a
 * dialog to enlarge, share, save or set the poster as home page, some of which detour through
 * login (request 100) or Sina/Tencent authorization (requests 3 and 4) that onActivityResult
 * resumes. The want-see section keeps wantSeeUsers, isToSee and toSeeCount in step across network
 * callbacks, local list edits and the heart animation.
 */
package com.evlafen.movie.activity.movie;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.cinema.CinemaListNewActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.adapter.movie.MovieJuzhaoAdapter;
import com.evlafen.movie.adapter.movie.UserToSeeAdapter;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.dialog.PopDialog.OnDialogItemClickListener;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieInfoVO;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.vo.UserVO;
import com.evlafen.movie.wxapi.WXEntryActivity;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影详情修改版
 */
public class MovieDetail2Activity extends BaseMenuActivity implements OnClickListener{
	/** 当前用户Id */
	private long userId = 0l;
	
	/**
	 * Id of the movie on screen; it starts from the "movieId" extra, is replaced by the list entry
	 * at curPos on each page turn, and is sent with review, purchase, invite and want-see
	 * requests.
	 */
	private long movieId = 0l;
	/**
	 * Status codes compared with movieStatus; purchase is only allowed when the status equals
	 * HIT_MOVIE.
	 */
	private String HIT_MOVIE = "1";
	private String LATER_MOVIE = "2";
	/**
	 * Holds LATER_MOVIE until the Intent's movie list or setRefreshSV overwrites it with the
	 * status of the entry at curPos.
	 */
	private String movieStatus = LATER_MOVIE;
	/** 当前电影position */
	private int curPos = 0;
	/**
	 * Size of movieList read once at startup; it stays 0 if the list extra is missing, and
	 * setRefreshSV then disables paging.
	 */
	private int moviesLength = 0;
	
	/**
	 * Copied from the detail JSON in initMovieInfo and forwarded to the image pager, review,
	 * cinema and share screens.
	 */
	private String movieName = "";
	private String tomatoScore = "";
	
	private ImageButton back_ib;
	private TextView title_tv;
	private ImageButton invite_btn;
	private ImageButton purchase_btn;
	private TextView director_tv;
	private TextView actor_tv;
	private TextView type_tv;
	private TextView score_tv;
	private LinearLayout tomato_score_layout;
	private TextView tomato_score_tv;
	private PullToRefreshScrollView scroll_view;
	private ScrollView mScrollView;
	private ImageView image_iv;
	private LinearLayout juqing_layout;
	private TextView juqing_tv;
	private TextView juqing_expand_tv;
	private Gallery juzhao_gallery;
	private LinearLayout gallery_layout;
	private GridView users_gridview;
	private TextView no_users_tv;
	private LinearLayout grid_layout;
	private TextView juzhao_tag_tv;
	private TextView to_see_tag_tv;
	private TextView want_see_count_tv;
	private RelativeLayout image_layout;
	/**
	 * Movies the user can page through; curPos indexes into it.
	 */
	private ArrayList<MovieVO> movieList = null;
	
	/**
	 * Raw want-see users; addLikeWantSeeList and subLikeWantSeeList replace it with an edited copy
	 * instead of fetching it again.
	 */
	private JSONArray wantSeeUsers = null;
	/**
	 * List form of wantSeeUsers fed to the grid adapter and used by resizeImageLayout for the grid
	 * width.
	 */
	private ArrayList<UserVO> wantSeeUsersArray = null;
	/** 电影详情 */
	private JSONObject movieDetail = null;
	/**
	 * Stills of the current movie; gallery positions are reduced modulo its length before use.
	 */
	private JSONArray juzhaoArray = null;
	
	/**
	 * Whether the signed-in user already wants to see this movie; it picks the heart background
	 * and decides whether addMovieWantSee removes or adds.
	 */
	private boolean isToSee = false;
	private int toSeeCount = 0;
	/**
	 * Number of stills, shown in the stills heading by setJuzhaoAdapter.
	 */
	private int juzhaoCount = 0;
	
	private TextView num_tv;
	private ImageButton review_btn;
	
	private UserToSeeAdapter wantSeeAdapter = null;
	private View animation_layout;
	private View want_see_users_layout;
	/**
	 * Poster loading options: placeholder while loading, plus memory and disk caching.
	 */
	private DisplayImageOptions movieImgOptions;
	/**
	 * Arrow icons for the summary toggle; they are given bounds in initUpDownDrawable before use.
	 */
	private Drawable up;
	private Drawable down;
	
	/**
	 * Width of one avatar cell in pixels; resizeImageLayout multiplies it by the user count.
	 */
	private int userImageItemSize;
	
	/**
	 * Latest user info, read again from UserManager on each share or home-page action so a fresh
	 * login is picked up.
	 */
	private JSONObject userJson = null;	//用户信息
	/**
	 * Bound Sina and Tencent uids; both are passed to each shareImage call, whichever service is
	 * used.
	 */
	private String weiboUid = "";
	private String tengxunUid = "";
	/**
	 * Relative poster path from the detail JSON; the tracking payloads prefix it with the static
	 * image host.
	 */
	private String imageUrl = "";
	/**
	 * Builds the screen from the movie_detail layout; view lookup, initialization and listeners
	 * are wired from setUpViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);
		setUpViews();
	}
	
	/**
	 * Each time the window regains focus, the page scrolls back to the top, for example on return
	 * from a child screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	/**
	 * Looks up every widget; initPage and setEvent dereference these fields, so this must run
	 * before them.
	 */
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		title_tv = (TextView) findViewById(R.id.title_tv);
		scroll_view = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		image_layout = (RelativeLayout) findViewById(R.id.image_layout);
		image_iv = (ImageView) findViewById(R.id.image_iv);
		
		want_see_count_tv = (TextView) findViewById(R.id.want_see_count_tv);
		animation_layout = findViewById(R.id.animation_layout);
		want_see_users_layout = findViewById(R.id.want_see_users_layout);
		
		review_btn = (ImageButton) findViewById(R.id.review_btn);
		invite_btn = (ImageButton) findViewById(R.id.invite_btn);
		purchase_btn = (ImageButton) findViewById(R.id.purchase_btn);
		score_tv = (TextView) findViewById(R.id.score_tv);
		director_tv = (TextView) findViewById(R.id.director_tv);
		actor_tv = (TextView) findViewById(R.id.actor_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		
		tomato_score_layout = (LinearLayout) findViewById(R.id.tomato_score_layout);
		tomato_score_tv = (TextView) findViewById(R.id.tomato_score_tv);
		
		juqing_layout = (LinearLayout) findViewById(R.id.juqing_layout);
		juqing_tv = (TextView) findViewById(R.id.juqing_tv);
		juqing_expand_tv = (TextView) findViewById(R.id.juqing_expand_tv);
		users_gridview = (GridView) findViewById(R.id.users_gridview);
		to_see_tag_tv = (TextView) findViewById(R.id.to_see_tag_tv);
		no_users_tv = (TextView) findViewById(R.id.no_users_tv);
		grid_layout = (LinearLayout) findViewById(R.id.grid_layout);
		
		gallery_layout = (LinearLayout) findViewById(R.id.gallery_layout);
		num_tv = (TextView) findViewById(R.id.num_tv);
		juzhao_tag_tv = (TextView) findViewById(R.id.juzhao_tag_tv);
		juzhao_gallery = (Gallery) findViewById(R.id.juzhao_gallery);
	}
	
	
	/**
	 * Order matters: mScrollView comes from scroll_view, and setImageIvHeight reads movieList,
	 * curPos and moviesLength from the Intent before setRefreshSV uses them to build the pull
	 * labels.
	 */
	protected void initPage() {
		super.initPage();
		userImageItemSize = (int) getResources().getDimension(R.dimen.user_image_item_size);
		initUpDownDrawable();
		mScrollView = scroll_view.getRefreshableView();
		setImageIvHeight();
		setRefreshSV();
	}
	
	/**
	 * Halts pending image loads before the activity stops.
	 */
	@Override
	protected void onStop() {
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * setCompoundDrawables draws a drawable within its bounds, so both arrows get bounds equal to
	 * their minimum size; with empty bounds the toggle icon would not appear.
	 */
	private void initUpDownDrawable() {
		Resources res = getResources();
		up = res.getDrawable(R.drawable.icon_gray_row_up);
		down = res.getDrawable(R.drawable.icon_gray_row_down);
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
	}
	
	
	/**
	 * Wires all listeners; it relies on getViewFromPage having filled the view fields.
	 */
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_返回");
				} else {
					traceEvent("正在热映_返回");
				}
				finish();
			}
		});
		
		juqing_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setJuqingExpandOrCollapse();
			}
		});
		
		juqing_expand_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setJuqingExpandOrCollapse();
			}
		});
		
		// Pull-to-refresh is used for paging, not reloading: pulling down moves to the previous
		// movie and pulling up to the next.
		scroll_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			private void scrollTrace(){
				//电影滑动换一部
				if(HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_滑动");
				} else {
					traceEvent("正在热映_滑动");
				}
			}
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The header or footer is retracted first, so the pull ends cleanly even when the
				// edge of the list blocks the move.
				refreshComplete();
				// At the first movie, a pull down does nothing.
				if(0 != curPos){
					movieId = getMovieId(--curPos);
					// Relabels the header and footer for the new position; this also refreshes
					// movieStatus from the list.
					setRefreshSV();
					scrollTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				refreshComplete();
				// Stops at the last index; with 3 movies and curPos 2, a pull up leaves everything
				// unchanged.
				if ((movieList.size() - 1) != curPos) {
					movieId = getMovieId(++curPos);
					setRefreshSV();
					scrollTrace();
				}
			}
		});
		
		// Updates the "n/total" counter as the gallery moves; with 5 stills, position 7 gives 7 %
		// 5 = 2 and shows "3/5".
		juzhao_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Only when FunctionUtil.judgeJsonArray returns false is the array's length used
				// as a divisor.
				if(!FunctionUtil.judgeJsonArray(juzhaoArray)) {
					int currentPos = pos % juzhaoArray.length();
					num_tv.setText(new StringBuilder(String.valueOf(currentPos + 1)).append("/").append(juzhaoArray.length())
									.toString());
				}
				
				//电影滑动本电影剧照
				if(HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_滑动剧照");
				} else {
					traceEvent("正在热映_滑动剧照");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Opens the full-screen pager on the tapped still, passing every still as a JSON string,
		// the index modulo the count, and flag "2" for stills.
		juzhao_gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!FunctionUtil.judgeJsonArray(juzhaoArray)) {
					Intent i = new Intent(context, MovieImagePagerActivity.class);
					i.putExtra("com.nostra13.example.universalimageloader.IMAGES", juzhaoArray.toString());
					i.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position % juzhaoArray.length());
					i.putExtra("movieName", movieName);
					//flag 1==海报， 2==剧照
					i.putExtra("flag", "2");
					startActivity(i);
					// Build.VERSION.SDK is a string and is parsed to an int; the zoom transition
					// is only applied from API level 5 on.
					if(Integer.valueOf(Build.VERSION.SDK) >= 5) {//判断是否为android2.0以上版本
						MovieDetail2Activity.this.overridePendingTransition(R.anim.zoom_enter, 0);
					}
					//电影点击大图正在热映本电影剧照
					if(HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_剧照");
					} else {
						traceEvent("正在热映_剧照");
					}
				}
				
			}
		});
		
		// The dialog items come from the movie_detail_img_click_array resource, and the switch
		// below maps their positions 0 to 5 to enlarge, Sina share, Tencent share, WeChat share,
		// save to album and set as home page.
		image_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopDialog dlg = new PopDialog();
				Dialog dialog = dlg.popDialog(context, display, R.array.movie_detail_img_click_array);
				dialog.show();
				dlg.setOnDialogItemClickListener(new OnDialogItemClickListener() {
					@Override
					public void onItemClick(int position) {
						switch(position){
							case 0:
								// Enlarge wraps the single detail object in a one-element array at
								// index 0 with flag "1" for posters, and does nothing when no
								// detail is loaded.
								if(movieDetail != null) {
									JSONArray array = new JSONArray();
									array.put(movieDetail);
									Intent i = new Intent(context, MovieImagePagerActivity.class);
									i.putExtra("com.nostra13.example.universalimageloader.IMAGES", array.toString());
									i.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
									//flag 1==海报， 2==剧照
									i.putExtra("flag", "1");
									startActivity(i);
									int version = Integer.valueOf(Build.VERSION.SDK);
									if(version >= 5) {//判断是否为android2.0以上版本
										MovieDetail2Activity.this.overridePendingTransition(R.anim.zoom_enter, 0);
									}
									//电影点击大图正在热映本电影海报
									if(HIT_MOVIE.equals(movieStatus)) {
										traceEvent("正在热映_海报");
									} else {
										traceEvent("正在热映_海报");
									}
								}
								break;
							case 1:
								// 分享-新浪微博
								userJson = UserManager.getUserInfo(context);
								if(userJson == null) {
									startActivityForResult(new Intent(context, LoginActivity.class), 100);
								} else {
									userId = userJson.optLong("userId");
									weiboUid = userJson.optString("weiboUid");
									// An empty uid or the literal "{}" counts as not bound.
									if (TextUtils.isEmpty(weiboUid) || "{}".equals(weiboUid)) {
										Intent intent = new Intent(context, OAuthWebViewActivity.class);
										intent.putExtra("type", "sina");
										intent.putExtra("userId", userId);
										startActivityForResult(intent, 3);
									} else if (movieDetail != null) {
										imageUrl = movieDetail.optString("imageUrl");
										try {
											JSONObject json = new JSONObject();
											json.put("用户Id", userId);
											json.put("用户昵称", userJson.optString("nickName"));
											json.put("转发途径", "新浪微博");
											json.put("电影名称", movieName);
											json.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
											traceEvent("电影海报、剧照_转发", json);
											
										} catch (JSONException e) {}
										// Type code "2" is passed to shareImage for Sina; the
										// Tencent branch passes "5".
										shareImage(imageUrl, "2", userId, weiboUid, tengxunUid, movieName);
									}
								}
								break;
							case 2:
								// 分享-腾讯微博
								userJson = UserManager.getUserInfo(context);
								
								if(userJson == null) {
									startActivityForResult(new Intent(context, LoginActivity.class), 100);
								} else {
									userId = userJson.optLong("userId");
									tengxunUid = userJson.optString("tengxunUid");
									// For Tencent, "0" also counts as not bound, along with empty
									// and "{}".
									if (TextUtils.isEmpty(tengxunUid) || "0".equals(tengxunUid) || "{}".equals(tengxunUid)) {
										Intent intent = new Intent(context, OAuthWebViewActivity.class);
										intent.putExtra("type", "qweibo");
										intent.putExtra("userId", userId);
										startActivityForResult(intent, 4);
									} else if (movieDetail != null) {
										imageUrl = movieDetail.optString("imageUrl");
										try {
											JSONObject json = new JSONObject();
											json.put("用户Id", userId);
											json.put("用户昵称", userJson.optString("nickName"));
											json.put("电影名称", movieName);
											json.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
											json.put("转发途径", "腾讯微博");
											traceEvent("电影海报、剧照_转发", json);
										}catch (Exception e) {}
										shareImage(imageUrl, "5", userId, weiboUid, tengxunUid, movieName);
									}
								}
								break;
							case 3:
								// 分享微信
								Drawable drawable = image_iv.getDrawable();
								Bitmap bmp = FunctionUtil.drawableToBitmap2(drawable, image_iv);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();  
							    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								final byte[] bitmapByte =baos.toByteArray();
								// This local imageUrl hides the field of the same name, so the
								// WeChat case leaves the field untouched.
								String imageUrl = movieDetail != null ? movieDetail.optString("imageUrl") : "";
								Intent wxIntent = new Intent(context, WXEntryActivity.class);
								wxIntent.putExtra("content", "来自影友的电影影片海报");
								wxIntent.putExtra("imageUrl", imageUrl);
								wxIntent.putExtra("type", "image");
								wxIntent.putExtra("bitmap", bitmapByte);
								startActivity(wxIntent);
								
								try {
									JSONObject json = new JSONObject();
									json.put("电影名称", movieName);
									json.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
									json.put("转发途径", "微信");
									traceEvent("电影海报、剧照_转发", json);
								}catch (Exception e) {}
								break;
							case 4:
								// Saving runs on a worker thread, and the outcome is posted to
								// handler as "success" or "fail", because the toast must be shown
								// on the main thread.
								new Thread(new Runnable() {
								@Override
									public void run() {
										try {
											Drawable drawable = image_iv.getDrawable();
											Bitmap bmp = FunctionUtil.drawableToBitmap2(drawable, image_iv);
											// 保存
											String back = FunctionUtil.savePhotoToAlbum(context, bmp);	
											// A save counts as successful only when the returned
											// string contains the external media images content
											// URI.
											if(!TextUtils.isEmpty(back) && back.contains("content://media/external/images/media")) {
												Message msg = new Message();
												msg.obj = "success";
												handler.sendMessage(msg);
											}else{
												Message msg = new Message();
												msg.obj = "fail";
												handler.sendMessage(msg);
											}
										} catch (Exception e) {
											Message msg = new Message();
											msg.obj = "fail";
											handler.sendMessage(msg);
										}
									}
								}).start();
								break;
							case 5:
								// 设为主页
								userJson = UserManager.getUserInfo(context);
								if(userJson == null) {
									startActivityForResult(new Intent(context, LoginActivity.class), 100);
								} else if (movieDetail != null) {
									userId = userJson.optLong("userId");
									imageUrl = movieDetail.optString("imageUrl");
									try{
										userJson.put("imageUrl", imageUrl);
									} catch(Exception e) {}
									// 保存
									UserManager.saveUserHomePageImage(context, userId, imageUrl);
								}
								break;
						}
					}
				});
			}
		});
		
		// Opens the review list for the movie currently shown.
		review_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MovieReviewListActivity.class);
				i.putExtra("movieId", movieId);
				i.putExtra("movieName", movieName);
				startActivity(i);
				if(HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_评论");
				} else {
					traceEvent("正在热映_评论");
				}
			}
		});
		
		// Without loaded detail the invite screen opens bare; otherwise a signed-in user is
		// required, and the detail fields are copied into a serializable MovieInfoVO together with
		// the current movieStatus.
		invite_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, InviteActivity.class);
				if(movieDetail == null) {
					startActivity(i);
				} else if(UserManager.getUserInfo(context) == null){
					startActivityForResult(new Intent(context, LoginActivity.class), 100);
				} else {
					Bundle bundle = new Bundle();
					MovieInfoVO movieInfoVO = new MovieInfoVO();
					
					movieInfoVO.setActor(movieDetail.optString("actor"));
					movieInfoVO.setMovieId(movieId);
					movieInfoVO.setMovieDuration(movieDetail.optString("movieDuration"));
					movieInfoVO.setDirect(movieDetail.optString("director"));
					movieInfoVO.setImageUrl(movieDetail.optString("imageUrl"));
					movieInfoVO.setAverageScore(movieDetail.optString("averageScore"));
					movieInfoVO.setMovieName(movieDetail.optString("movieName"));
					movieInfoVO.setPubdate(movieDetail.optString("pubDate"));
					movieInfoVO.setType(movieDetail.optString("movieType"));
					movieInfoVO.setMovieStatus(movieStatus);
					
					bundle.putSerializable("movieInfo", movieInfoVO);
					// Flag read by the invite screen, passed only when movie info is attached.
					bundle.putBoolean("canBeBack", true);
					i.putExtras(bundle);
					startActivity(i);
					if(HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_邀请");
					} else {
						traceEvent("正在热映_邀请");
					}
				}
			}
		});
		
		//购票
		purchase_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!HIT_MOVIE.equals(movieStatus)) {
					toastMsg("即将上映的电影未提供购票哦");
				} else {
					Intent i = new Intent(context, CinemaListNewActivity.class);
					i.putExtra("movieId", movieId);
					i.putExtra("movieName", movieName);
					startActivity(i);
					//购物车
					if(HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_购物车");
					} else {
						traceEvent("正在热映_购物车");
					}
				}
			}
		});

		// Tapping the count only replays the heart pulse with 4 steps starting at scale 0.6; it
		// does not toggle want-see.
		want_see_count_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				times = 4;
				scale = 0.6f;
				startAinmation(want_see_count_tv);
			}
		});
	}
	
	/** 点击图标-我要看操作 */
	private void addMovieWantSee() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
			return;
		}
		if(userId <= 0){
			startActivityForResult(new Intent(context, LoginActivity.class), 100);
			return;
		}
		
		final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId", userId));
		params.add(new ParameterVO("movieId", movieId));

		final GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
						"http://203.0.113.10:8080/MovieApi/movie/addOrDelUserToSeeMovie.action", params);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				// isToSee still holds the state from before the request here, so true means the
				// request just removed the mark.
				if (isToSee) {
					toSeeCount--;
					subLikeWantSeeList();
					if(HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_取消想看");
					} else {
						traceEvent("正在热映_取消想看");
					}
				} else {
					if(HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_添加想看");
					} else {
						traceEvent("正在热映_添加想看");
					}
					toSeeCount++;
					addLikeWantSeeList();
				}
				
				// Flipped only after the list edits above, which depend on the old value.
				isToSee = !isToSee;
				
				// setWantSeeUsersAdapter then sets toSeeCount from the rebuilt list size, so the
				// shown count follows the edited list.
				wantSeeUsersArray = JSONArrayUtil.switchUsersToArray(wantSeeUsers);
				resizeImageLayout();
				setWantSeeUsersAdapter(wantSeeUsersArray);
				startAinmation(want_see_count_tv);
				
			}

			@Override
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				toastMsg(failureMsg);
			}
		});
	}
	
	/**
	 * Rebuilds the array without any entry whose userId matches the signed-in user, so duplicates
	 * of that user are dropped too, then stores the new size with MovieManager. It changes nothing
	 * when judgeJsonArray reports the array as empty.
	 */
	private void subLikeWantSeeList() {
		if(!FunctionUtil.judgeJsonArray(wantSeeUsers)) {
			JSONArray users = new JSONArray();
			for(int i = 0; i < wantSeeUsers.length(); i++) {
				JSONObject user = wantSeeUsers.optJSONObject(i);
				// This local hides the field; the comparison below uses this.userId for the
				// signed-in user.
				long userId = user.optLong("userId");
				if(this.userId != userId){
					users.put(user);
				}
			}
			wantSeeUsers = users;
			MovieManager.setMovieLikeCount(movieId, wantSeeUsers.length(), context);
		}
	}
	
	/**
	 * Puts the signed-in user at the front of the list, so [A, B] becomes [me, A, B] and a count
	 * of 3 is stored. With no user info, an empty object is still put first.
	 */
	private void addLikeWantSeeList() {
		JSONArray temp = new JSONArray();
		JSONObject user = UserManager.getUserInfo(context);
		JSONObject addUser = new JSONObject();
		if(user != null) {
			try {
				addUser.put("userId", user.optLong("userId"));
				addUser.put("avatar", user.optString("avatar"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		temp.put(addUser);
		if(!FunctionUtil.judgeJsonArray(wantSeeUsers)) {
			for(int i = 0; i < wantSeeUsers.length(); i++){
				temp.put(wantSeeUsers.optJSONObject(i));
			}
		}
		wantSeeUsers = temp;
		MovieManager.setMovieLikeCount(movieId, wantSeeUsers.length(), context);
	}
	
	private void refreshComplete() {
		scroll_view.onRefreshComplete();
	}

	/**
	 * Returns the id at the given index, which must lie within the list; it returns 0 when the
	 * list is null.
	 */
	private long getMovieId(int curPos) {
		if(movieList != null && movieList.size() >= 0) {
			return movieList.get(curPos).getMovieId();
		} else {
			return 0l;
		}
	}
	
	/**
	 * Besides sizing, this builds the poster options, reads the signed-in user id and loads the
	 * movie id, position and list from the Intent. The poster is 3/4 of the display width in
	 * integer math: 720 gives 540, 721 gives 2163/4 = 540.
	 */
	private void setImageIvHeight() {
		movieImgOptions = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.loading2)
							.cacheInMemory()
							.cacheOnDisc()
							.build();
		image_iv = (ImageView) findViewById(R.id.image_iv);	
		ViewGroup.LayoutParams lp = image_iv.getLayoutParams();
		lp.height = display.getWidth() * 3/4;
		image_iv.setLayoutParams(lp);
		
		image_layout = (RelativeLayout) findViewById(R.id.image_layout);
		lp = image_layout.getLayoutParams();
		// The layout adds a quarter of the like-area dimension to the poster height, so a
		// dimension of 80 with a 720 width gives 20 + 540 = 560.
		lp.height = (int)getResources().getDimension(R.dimen.movie_detail_user_like_size) / 4 + display.getWidth() * 3/4;
		image_layout.setLayoutParams(lp);
		
		mScrollView = scroll_view.getRefreshableView();
		
		JSONObject user = UserManager.getUserInfo(context);
		
		if(user != null){
			userId = user.optLong("userId");
		}
		
		Intent intent = getIntent();
		movieId = intent.getLongExtra("movieId", 0l);
		curPos = intent.getIntExtra("position", 0);
		
		// If the list extra is missing, the exception is caught and printed; movieList stays null
		// and moviesLength 0, so setRefreshSV disables paging.
		try {
			movieList = (ArrayList<MovieVO>) intent.getSerializableExtra("movieList");
			moviesLength = movieList.size();
			movieStatus = movieList.get(curPos).getMovieStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** 初始化电影基本信息 */
	private void initMovieInfo(int flag) {
		setJuqingExpandTvRightDown();
		
		movieName = movieDetail.optString("movieName");
		tomatoScore = movieDetail.optString("tomatoScore");
		
		image_iv.setImageResource(R.drawable.loading2);	//加载占位图片
		String averageScore = movieDetail.optString("averageScore");
		// A one-character score gets ".0" appended, so "8" shows as "8.0".
		if(!TextUtils.isEmpty(averageScore) && averageScore.length() == 1){
			averageScore += ".0";
		}
		
		HIT_MOVIE.equals(movieStatus);
		
		// The tomato score row is hidden when that field is empty.
		if(TextUtils.isEmpty(tomatoScore)) {
			tomato_score_layout.setVisibility(View.GONE);
		} else {
			tomato_score_layout.setVisibility(View.VISIBLE);
			tomato_score_tv.setText(tomatoScore);
		}
		title_tv.setText(movieName);
		
		director_tv.setText(movieDetail.optString("director"));
		actor_tv.setText(movieDetail.optString("actor"));
		type_tv.setText(movieDetail.optString("movieType"));
		score_tv.setText(averageScore);
		
		String imageUrl = movieDetail.optString("imageUrl");		
		// The poster file name gets a "cut_" prefix: "a/b/p.jpg" becomes "a/b/cut_p.jpg". With no
		// slash, pos is 0 and "p.jpg" becomes "cut_p.jpg".
		int pos = imageUrl.lastIndexOf("/") + 1;
		String curUrl = "http://www.movieapp.example/static/" + imageUrl.substring(0, pos) +"cut_" + imageUrl.substring(pos);
		imageLoader.displayImage(curUrl, image_iv, movieImgOptions, context);
		
		juzhaoArray = movieDetail.optJSONObject("movieImages").optJSONArray("juzhao");
		setJuzhaoAdapter(juzhaoArray);
		
		String summary = movieDetail.optString("summary");
		String juqingFormat = "";
		// Summaries over 70 characters are cut to the first 70 plus "..." and the expand control
		// is shown; shorter ones are shown whole and the control is hidden.
		if (!TextUtils.isEmpty(summary) && summary.length() > 70) {
			juqingFormat = String.format(getResources().getString(R.string.movie_detail_juqing),
							new StringBuilder(summary.substring(0, 70)).append("...").toString());
			juqing_expand_tv.setVisibility(View.VISIBLE);
		} else {
			juqingFormat = String.format(getResources().getString(R.string.movie_detail_juqing), summary);
			juqing_expand_tv.setVisibility(View.GONE);
		}
		juqing_tv.setText(juqingFormat);
		
		
		int animId = 0;
		if (flag == 0) {
			animId = R.anim.push_up_down;
		} else if (1 == flag) {
			animId = R.anim.push_down_up;
		}
		if (animId > 0) {
			Animation animation = AnimationUtils.loadAnimation(context, animId);
			animation.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The page jumps to the top as the transition starts, so the new movie is seen
					// from its header.
					mScrollView.scrollTo(0, 0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			scroll_view.startAnimation(animation);

		}
	}

	/**
	 * The "down" tag marks the collapsed state; setJuqingExpandOrCollapse reads it to choose the
	 * next state.
	 */
	private void setJuqingExpandTvRightDown() {
		juqing_expand_tv.setTag("down");
		juqing_expand_tv.setCompoundDrawables(null, null, down, null);
	}

	
	/**
	 * An empty result from judgeJsonArray hides the gallery and labels the stills as 0. Otherwise
	 * it shows the count and starts on the third still when there are more than 4, so with 6
	 * stills index 2 is selected, else index 0.
	 */
	private void setJuzhaoAdapter(JSONArray data){
		if(FunctionUtil.judgeJsonArray(data)) {
			gallery_layout.setVisibility(View.GONE);
			juzhao_tag_tv.setText(String.format(context.getString(R.string.movie_detail_juzhao), 0));
		} else {
			gallery_layout.setVisibility(View.VISIBLE);
			juzhaoCount = data.length();
			juzhao_tag_tv.setText(String.format(context.getString(R.string.movie_detail_juzhao), juzhaoCount));
			juzhao_gallery.setAdapter(new MovieJuzhaoAdapter(context, data, imageLoader));
			int pos = 0;
			if(data.length() > 4) {
				pos = 2;
			}
			juzhao_gallery.setSelection( pos );
		}
	}
	
	/** 重新设置存放头像的layout宽度 */
	private void resizeImageLayout() {
		int size = (int)getResources().getDimension(R.dimen.movie_detail_want_see_image_ext_size);
		ViewGroup.LayoutParams lp = grid_layout.getLayoutParams();
		lp.width = wantSeeUsersArray.size() * userImageItemSize + size;
		grid_layout.setLayoutParams(lp);
		
		lp = users_gridview.getLayoutParams();
		lp.width = wantSeeUsersArray.size() * userImageItemSize + size;
		users_gridview.setLayoutParams(lp);
	}
	
	/** 设置想看文字部分 */
	private void setToSeeView() {
		if(isToSee) {
			want_see_count_tv.setBackgroundResource(R.drawable.movie_detail_want_see_red_heart_bg);
		} else {
			want_see_count_tv.setBackgroundResource(R.drawable.movie_detail_want_see_grey_heart_bg);
		}
		
		want_see_count_tv.setText(new StringBuilder(String.valueOf(toSeeCount)).toString());
		
		to_see_tag_tv.setText(String.format(context.getString(R.string.movie_detail_to_see), toSeeCount));
	}
	
	/**
	 * The count comes from the list size, and null or empty shows the "no users" text with a count
	 * of 0. The adapter is created once and updated afterwards, and it is given this activity,
	 * whose onClick handles avatar views.
	 */
	private void setWantSeeUsersAdapter(ArrayList<UserVO> data) {
		if(data != null && data.size() > 0) {
			no_users_tv.setVisibility(View.GONE);
			users_gridview.setVisibility(View.VISIBLE);
			
			toSeeCount = data.size();
			setToSeeView();
			
			if(wantSeeAdapter == null) {
				wantSeeAdapter = new UserToSeeAdapter(context, data, imageLoader, this);
				users_gridview.setAdapter(wantSeeAdapter);
			} else {
				wantSeeAdapter.updateData(data);
			}
		} else {
			no_users_tv.setVisibility(View.VISIBLE);
			users_gridview.setVisibility(View.GONE);
			
			toSeeCount = 0;
			setToSeeView();
		}
	}
	
	/** 获取想看用户. */
	private void getWantSeeUsers() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			setWantSeeUsersAdapter(null);
			return;
		}
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("movieId", movieId));
		params.add(new ParameterVO("userId", userId));
		final GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
						"http://203.0.113.10:8080/MovieApi/movie/getToSeeUserList.action", params);
		request.setCacheEnable(false);
		request.startAsynRequest(new GalHttpLoadCallBack() {
			@Override
			public void loadSuccess(JSONObject result) {
				JSONObject data = result.optJSONObject("data");
				wantSeeUsers = data.optJSONArray("toSeeUserList");
				isToSee = data.optBoolean("isToSee");
				
				wantSeeUsersArray = JSONArrayUtil.switchUsersToArray(wantSeeUsers);

				resizeImageLayout();
				setWantSeeUsersAdapter(wantSeeUsersArray);
			}

			@Override
			public void loadFailure(String failureMsg) {
				setWantSeeUsersAdapter(null);
			}
		});
	}
	
	/**
	 * With at most one movie paging is turned off. Otherwise the branches are tested in order:
	 * first, last, second-to-last, second, middle. With 3 movies and curPos 1, the second-to-last
	 * branch wins; with 2 movies, curPos 1 takes the last branch.
	 */
	private void setRefreshSV() {
		if (moviesLength <= 1) {
			scroll_view.setMode(Mode.DISABLED);
		} else {
			String headerPullLabel = "上一部：";
			String footerPullLabel = "下一部：";
			if (curPos == 0) {
				headerPullLabel = "当前是第一部电影了...";
				footerPullLabel += movieList.get(curPos + 1).getMovieName();
			} else if (curPos == (moviesLength - 1)) {
				headerPullLabel += movieList.get(curPos - 1).getMovieName();
				footerPullLabel = "没有更多电影了...";
			} else if (curPos == (moviesLength - 2)) {
				headerPullLabel += movieList.get(curPos - 1).getMovieName();
				footerPullLabel = "最后一部：" + movieList.get(curPos + 1).getMovieName();
			} else if (curPos == 1) {
				headerPullLabel = "第一部：" + movieList.get(curPos - 1).getMovieName();
				footerPullLabel += movieList.get(curPos + 1).getMovieName();
			}else {
				headerPullLabel += movieList.get(curPos - 1).getMovieName();
				footerPullLabel += movieList.get(curPos + 1).getMovieName();
			}
			scroll_view.setMode(Mode.BOTH);
			scroll_view.getLoadingLayoutProxy(true, false).setPullLabel(headerPullLabel);
			scroll_view.getLoadingLayoutProxy(false, true).setPullLabel(footerPullLabel);
			scroll_view.getLoadingLayoutProxy(true, false).setReleaseLabel(headerPullLabel);
			scroll_view.getLoadingLayoutProxy(false, true).setReleaseLabel(footerPullLabel);
			// movieStatus follows the movie at curPos, so purchase checks and tracking use the
			// current movie's status.
			movieStatus = movieList.get(curPos).getMovieStatus();
		}
	}
	
	
	/**
	 * Shared pulse state: times counts down the remaining pulses and scale is the starting size of
	 * the next pulse; both keep their values between calls.
	 */
	int times = 6; 
	float scale = 1.3f;
	/**
	 * Each call uses one step, then plays a 300ms shrink from scale to normal; when it ends,
	 * another step is used and, while times is non-zero, a new 500ms scale is added and the set is
	 * restarted.
	 */
	private void startAinmation(final View iv){
		times--;
		final AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation1 = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation1.setDuration(300);
		animationSet.addAnimation(scaleAnimation1);
		scaleAnimation1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				times--;
				if(times != 0){
					getAnimationScale();
					ScaleAnimation scaleAnimation1 = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation1.setDuration(500);
					animationSet.addAnimation(scaleAnimation1);
					
					want_see_count_tv.startAnimation(animationSet);
				}
			}
		});
		
    	// Keeps the final frame after the set ends instead of snapping back.
    	animationSet.setFillAfter(true);
    	want_see_count_tv.startAnimation(animationSet);
    }
	
	/**
	 * Computes scale = 2^(ln2 / ln(scale) × (1 − times) / times). From the count tap, times
	 * reaches 2 on the first end and 0.6 becomes 2^(−1.357 × −0.5) ≈ 2^0.678 ≈ 1.60.
	 */
	private void getAnimationScale(){
		System.out.println("scale = " +scale);
		if(times != 0){
			double pow = (Math.log(2) / Math.log(scale) * (1 - times) / times);
			scale = (float) Math.pow(2, pow);
		}
	}
	
	/**
	 * 验证当前登录用户是否想看
	 */
	private void validateToSeeUser(){
		JSONObject user = UserManager.getUserInfo(context);
		if(!FunctionUtil.judgeJsonObj(user)){
			userId = user.optLong("userId");
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("userId", userId));
			final GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/movie/validateUserToSeeMovie.action", params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					JSONObject data = result.optJSONObject("data");
					isToSee = data.optBoolean("isToSee");
					setToSeeView();
				}
				
				@Override
				public void loadFailure(String failureMsg) {}
			});
		}
	}
	
	/**
	 * Only RESULT_OK is handled. Requests 3 and 4 re-read the bound uid and finish the Sina or
	 * Tencent share, and request 100 rechecks the want-see state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case 3:
					userJson = UserManager.getUserInfo(context);
					weiboUid = userJson.optString("weiboUid");
					userId = userJson.optLong("userId");
					//分享到新浪微博
					if (!TextUtils.isEmpty(weiboUid) && !"{}".equals(weiboUid)) {
						try {
							String imageUrl = movieDetail.optString("imageUrl");
							shareImage(imageUrl, "2", userId, weiboUid, tengxunUid, movieName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 4:
					userJson = UserManager.getUserInfo(context);
					tengxunUid = userJson.optString("tengxunUid");
					userId = userJson.optLong("userId");
					//分享到腾讯微博
					if (!TextUtils.isEmpty(tengxunUid) && !"{}".equals(tengxunUid)) {
						try {
							String imageUrl = movieDetail.optString("imageUrl");
							shareImage(imageUrl, "5", userId, weiboUid, tengxunUid, movieName);
						}catch (Exception e) {}
					}
					break;
				case 100: //用户登录
					validateToSeeUser();
					break;
			}
		}
	}
	
	/**
	 * Handles avatar taps from the want-see grid; the tapped view must carry its UserVO as the
	 * tag.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.user_iv:
				UserVO user = (UserVO)v.getTag();
				long userId = user.getUserId();
				// Only a positive user id opens that user's page; otherwise a toast is shown.
				if(userId > 0){
					UserManager.launchUserIntent(userId, MovieDetail2Activity.this);
					
				} else {
					toastMsg("本人正在修炼，出关咱再联系！");
				}
				
				//想看列表中点击用户
				if(HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_想看的人");
				} else {
					traceEvent("正在热映_想看的人");
				}
				break;
		}
		
	}

	/**
	 * Records the hardware back press, then defers to the default handling, so the key still
	 * closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				if(HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_手机返回");
				} else {
					traceEvent("正在热映_手机返回");
				}
			}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created on the main thread; it turns save-to-album results from the worker thread into
	 * toasts, logging the device id on success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ("success".equals(msg.obj)) {
				try {
					JSONObject json = new JSONObject();
					json.put("设备Id", FunctionUtil.getDeviceId(context));
					traceEvent("电影海报、剧照_添加相册", json);
				} catch (JSONException e) {}
				toastMsg(getResources().getString(R.string.add_image_to_album_success));
			} else {
				toastMsg(getResources().getString(R.string.add_image_to_album_fail));
			} 
			super.handleMessage(msg);
		};
	};
	
	/** 电影详情点击介绍：展开和收缩 */
	private void setJuqingExpandOrCollapse() {
		String summary = "";
		if(movieDetail != null) {
			summary = movieDetail.optString("summary") ;
		}
		
		if("down".equals(juqing_expand_tv.getTag())) {
			juqing_expand_tv.setTag("up");
			juqing_expand_tv.setCompoundDrawables(null, null, up, null);
			juqing_tv.setText(String.format(getResources().getString(R.string.movie_detail_juqing), summary));
			//点击全部简介正在热映本电影简介
			if(HIT_MOVIE.equals(movieStatus)) {
				traceEvent("正在热映_全部简介");
			} else {
				traceEvent("正在热映_全部简介");
			}
		} else {
			setJuqingExpandTvRightDown();
			if(!TextUtils.isEmpty(summary) && summary.length() > 70 ) {
				String juqingFormat = String.format(getResources().getString(R.string.movie_detail_juqing),
						summary.substring(0, 70));
				juqing_tv.setText(new StringBuilder(juqingFormat).append("...").toString());
			} else {
				juqing_tv.setText(String.format(getResources().getString(R.string.movie_detail_juqing),summary));
			}
			//点击收起详细正在热映本电影简介
			if(HIT_MOVIE.equals(movieStatus)) {
				traceEvent("正在热映_收起详细");
			} else {
				traceEvent("正在热映_收起详细");
			}
		}
	}

}
