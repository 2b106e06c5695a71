/*
 * Shows one movie's details and lets the user page through the movie list from the launching
 * intent by pulling the scroll view down for the previous movie or up for the next. The intent's
 * movieId, position and movieList seed movieId, curPos and movieStatus. getMovieDetail then takes
 * the detail JSON from MovieManager's cache or from the server, caches it, and initMovieInfo fills
 * the views, while getWantSeeUsers loads the want-see user list into the grid on its own. Tapping
 * the poster opens a PopDialog whose items view, share, save or reuse the image; several of them
 * detour through login or OAuth activities whose results return in onActivityResult. Tapping the
 * heart count toggles the user's want-see state on the server and mirrors the change in the local
 * list and count.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影详情页面
 */
public class MovieDetailActivity extends BaseMenuActivity implements
		View.OnClickListener {
	/**
	 * Zero until a stored user is read; addMovieWantSee treats any value at or below zero as not
	 * logged in and opens LoginActivity.
	 */
	private long userId = 0; // 当前登录用户
	private long movieId = 0; // 电影Id
	/**
	 * Status codes compared with MovieVO.getMovieStatus(); only HIT_MOVIE enables ticket purchase.
	 */
	private String HIT_MOVIE = "1"; // 热映电影
	private String LATER_MOVIE = "2"; // 即将上映
	/**
	 * Stays LATER_MOVIE unless the intent's movieList supplies a status for curPos; setRefreshSV
	 * refreshes it on every page change.
	 */
	private String movieStatus = LATER_MOVIE; // 电影状态

	/**
	 * Index of the shown movie in movieList; pull-down decrements it and pull-up increments it,
	 * each kept within 0..size-1.
	 */
	private int curPos = 0; // 当前电影所在的位置
	/**
	 * Copied from movieList.size() once in setImageIvHeight; it stays zero when the intent carries
	 * no list, which disables paging in setRefreshSV.
	 */
	private int moviesLength = 0; // 电影总个数
	private String movieName = ""; // 电影名称
	private String tomatoScore = ""; // 番茄评分
	private ArrayList<MovieVO> movieList = null;
	/**
	 * Raw server list, kept as JSON so subLikeWantSeeList and addLikeWantSeeList can edit it;
	 * wantSeeUsersArray is the UserVO form rebuilt from it for the grid.
	 */
	private JSONArray wantSeeUsers = null; // 想看该电影的用户列表
	private ArrayList<UserVO> wantSeeUsersArray = null;
	private JSONObject movieDetail = null; // 电影详细信息
	private JSONArray juzhaoArray = null; // 剧照
	/**
	 * Whether the current user already wants to see this movie; it decides whether the next toggle
	 * removes or adds them and which heart background shows.
	 */
	private boolean isToSee = false; // 是否想看

	/**
	 * Shown count; setWantSeeUsersAdapter resets it to the list size, so the plus or minus one
	 * applied in addMovieWantSee is replaced by the list length.
	 */
	private int toSeeCount = 0; // 想要看的人数
	private int juzhaoCount = 0; // 剧照数量
	private DisplayImageOptions movieImgOptions;
	private UserToSeeAdapter wantSeeAdapter = null;
	/**
	 * Last user info read from UserManager by the share and homepage-background menu items and by
	 * onActivityResult.
	 */
	private JSONObject userJson = null;
	/**
	 * Account ids taken from userJson; an empty value or "{}" (and also "0" for tengxunUid in the
	 * menu) sends the user through OAuthWebViewActivity first.
	 */
	private String weiboUid = "";
	private String tengxunUid = "";
	private String imageUrl = "";
	/**
	 * Pixel width of one avatar cell, used by resizeImageLayout to size the grid.
	 */
	private int userImageItemSize;

	/**
	 * Receives the save-to-album outcome from the worker thread in menu item 4, so the toast and
	 * the event trace run on the thread that created the handler; any obj other than "success"
	 * counts as failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ("success".equals(msg.obj)) {
				try {
					JSONObject json = new JSONObject();
					json.put("设备Id",
							FunctionUtil.getDeviceId(MovieDetailActivity.this.context));
					traceEvent("电影海报、剧照_添加相册", json);
				} catch (JSONException e) {
				}
				toastMsg(getResources().getString(
						R.string.add_image_to_album_success));
			} else {
				toastMsg(getResources().getString(
						R.string.add_image_to_album_fail));
			}
			super.handleMessage(msg);
		}
	};

	private RelativeLayout image_layout;// 封面布局
	private ImageView image_iv; // 封面图片
	private TextView want_see_count_tv;// 想看个数
	private ImageButton review_btn;// 评论
	private ImageButton invite_btn;// 邀请一起来看
	private ImageButton purchase_btn;// 我要买票
	private TextView score_tv;// 评分
	private TextView none_score_tv;// 暂无评分
	private TextView director_tv;// 导演
	private TextView actor_tv;// 演员
	private TextView type_tv;// 影片类型
	private LinearLayout tomato_score_layout;// 番茄评分布局
	private TextView tomato_score_tv;// 番茄评分
	private LinearLayout juqing_layout;// 剧情布局
	private TextView juqing_tv;// 剧情
	private TextView juqing_expand_tv;// 展开收起剧情
	private GridView users_gridview;// 想看该电影的用户头像
	private TextView to_see_tag_tv; // 想看的人 标题
	private TextView no_users_tv; // 没有想看的人
	private LinearLayout grid_layout;
	private LinearLayout gallery_layout; // 滑动剧照布局
	private TextView num_tv;// 当前剧照位置
	private TextView juzhao_tag_tv; // 剧照 标题
	private TextView title_tv;
	private ImageButton back_ib;
	private PullToRefreshScrollView scroll_view;
	private ScrollView mScrollView;
	private Gallery juzhao_gallery; // 剧照

	/**
	 * Sets the movie_detail layout before setUpViews so that later findViewById calls can find its
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);

		setUpViews();
	}

	/**
	 * Scrolls back to the top each time the window regains focus, such as on returning from
	 * another activity; mScrollView must already be set by initPage.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mScrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Binds every view field from movie_detail; initPage and setEvent dereference these, so this
	 * must run before them.
	 */
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton) findViewById(R.id.back_ib);

		title_tv = (TextView) findViewById(R.id.title_tv);
		scroll_view = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		image_layout = (RelativeLayout) findViewById(R.id.image_layout);
		image_iv = (ImageView) findViewById(R.id.image_iv);
		want_see_count_tv = (TextView) findViewById(R.id.want_see_count_tv);

		review_btn = (ImageButton) findViewById(R.id.review_btn);
		invite_btn = (ImageButton) findViewById(R.id.invite_btn);
		purchase_btn = (ImageButton) findViewById(R.id.purchase_btn);
		score_tv = (TextView) findViewById(R.id.score_tv);
		none_score_tv = (TextView) findViewById(R.id.none_score_tv);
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
	 * Reads the avatar size, prepares the arrows, sizes the poster, reads the intent and loads the
	 * movie with flag 2, which plays no page animation.
	 */
	@Override
	protected void initPage() {
		super.initPage();
		userImageItemSize = (int) getResources().getDimension(
				R.dimen.user_image_item_size);
		initUpDownDrawable();
		mScrollView = scroll_view.getRefreshableView();
		setImageIvHeight();
		setRefreshSV();
		getMovieDetail(2);
	}

	/**
	 * Stops imageLoader's pending work when the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		imageLoader.stop();
		super.onStop();
	}

	private Drawable up, down;

	/**
	 * Loads the arrows shown on juqing_expand_tv: down while the summary is collapsed, up while it
	 * is expanded.
	 */
	private void initUpDownDrawable() {
		Resources res = getResources();
		up = res.getDrawable(R.drawable.icon_gray_row_up);
		down = res.getDrawable(R.drawable.icon_gray_row_down);
		// 必须设置图片大小，否则不显示
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
		down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
	}

	/**
	 * Wires every listener; most handlers also call traceEvent with an event name.
	 */
	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_返回");
				} else {
					traceEvent("正在热映_返回");
				}
				finish();
			}
		});
		// The summary block and its toggle text both run the same expand or collapse step.
		juqing_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setJuqingExpandOrCollapse();
			}
		});
		juqing_expand_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setJuqingExpandOrCollapse();
			}
		});
		// Pulling down goes to the previous movie and pulling up to the next; both reuse this
		// screen instead of starting a new activity.
		scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Ends the refresh right away so the header or footer collapses before the new
				// movie loads.
				refreshComplete();
				// At the first movie nothing happens beyond closing the header.
				if (curPos != 0) {
					// The pre-decrement moves curPos first, then the id is read at the new index;
					// flag 0 selects the push_up_down animation.
					movieId = getMovieId(--curPos);
					setRefreshSV();
					getMovieDetail(0);
					scrollTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				refreshComplete();
				// Example with 5 movies: at curPos 4 the check fails and nothing loads; at curPos
				// 3 it moves to 4 and loads with flag 1 (push_down_up).
				if (movieList.size() - 1 != curPos) {
					movieId = getMovieId(++curPos);
					setRefreshSV();
					getMovieDetail(1);
					scrollTrace();
				}
			}

			private void scrollTrace() {
				if (HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_滑动");
				} else {
					traceEvent("正在热映_滑动");
				}
			}
		});

		juzhao_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Gallery positions can exceed the juzhao count, so the index wraps:
						// position 7 with 5 images gives 2 and shows "3/5".
						if (!FunctionUtil.judgeJsonArray(juzhaoArray)) {
							int currentPos = (pos % juzhaoArray.length());
							num_tv.setText((currentPos + 1) + "/"
									+ juzhaoArray.length());
						}
						if (HIT_MOVIE.equals(movieStatus)) {
							traceEvent("正在热映_滑动剧照");
						} else {
							traceEvent("正在热映_滑动剧照");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		juzhao_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the pager at the same wrapped index, passing the whole juzhao JSON as a
				// string with flag "2"; the poster item below passes flag "1" instead.
				if (!FunctionUtil.judgeJsonArray(juzhaoArray)) {
					Intent i = new Intent(context, MovieImagePagerActivity.class);
					i.putExtra("com.nostra13.example.universalimageloader.IMAGES", juzhaoArray.toString());
					i.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position
							% juzhaoArray.length());
					i.putExtra("movieName", movieName);
					i.putExtra("flag", "2");
					startActivity(i);
					// Build.VERSION.SDK is a numeric string, parsed here; the zoom transition is
					// applied only from API level 5.
					if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
						overridePendingTransition(R.anim.zoom_enter, 0);
					}

					if (HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_剧照");
					} else {
						traceEvent("正在热映_剧照");
					}
				}
			}
		});

		// Each tap builds a new PopDialog from movie_detail_img_click_array; the position switch
		// below relies on that array's order: view poster, two account shares, messaging share,
		// save to album, set homepage background.
		image_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopDialog dlg = new PopDialog();
				final Dialog dialog = dlg.popDialog(context, display,
						R.array.movie_detail_img_click_array);
				dialog.show();
				dlg.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(int position) {
						switch (position) {
						case 0:
							// 查看海报
							if (movieDetail != null) {
								// Wraps the detail object in a one-element array so the pager gets
								// the same array-string extra it receives for juzhao, opened at
								// index 0.
								JSONArray array = new JSONArray();
								array.put(movieDetail);
								Intent i = new Intent(context,
										MovieImagePagerActivity.class);
								i.putExtra("com.nostra13.example.universalimageloader.IMAGES",
										array.toString());
								i.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
								i.putExtra("flag", "1");
								startActivity(i);
								int version = Integer
										.valueOf(Build.VERSION.SDK);
								if (version >= 5) {
									overridePendingTransition(R.anim.zoom_enter, 0);
								}
								if (HIT_MOVIE.equals(movieStatus)) {
									traceEvent("正在热映_海报");
								} else {
									traceEvent("正在热映_海报");
								}
							}
							break;
						case 1:
							// 分享到新浪微博
							userJson = UserManager.getUserInfo(context);
							// A user who is not logged in goes to LoginActivity with request 100,
							// and on return only the want-see state is re-validated; the share is
							// not resumed.
							if (userJson == null) {
								startActivityForResult(new Intent(context,
										LoginActivity.class), 100);
							} else {
								userId = userJson.optLong("userId");
								weiboUid = userJson.optString("weiboUid");
								// With no bound account, OAuthWebViewActivity opens with type
								// "sina" and request code 3; onActivityResult case 3 finishes the
								// share once a uid is stored.
								if (TextUtils.isEmpty(weiboUid)
										|| "{}".equals(weiboUid)) {
									Intent intent = new Intent(context,
											OAuthWebViewActivity.class);
									intent.putExtra("type", "sina");
									intent.putExtra("userId", userId);
									startActivityForResult(intent, 3);
								} else if (movieDetail != null) {
									// 将图片路径传递给分享组件处理
									imageUrl = movieDetail.optString("imageUrl");
									try {
										JSONObject json = new JSONObject();
										json.put("用户Id", userId);
										json.put("用户昵称", userJson.optString("nickName"));
										json.put("转发途径", "新浪微博");
										json.put("电影名称", movieName);
										json.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
										traceEvent("电影海报、剧照_转发", json);
									} catch (JSONException e) {
									}
									shareImage(imageUrl, "2", userId, weiboUid,
											tengxunUid, movieName);
								}
							}
							break;
						case 2:
							// 分享到腾讯微博
							userJson = UserManager.getUserInfo(context);
							if (userJson == null) {
								startActivityForResult(new Intent(context,
										LoginActivity.class), 100);
							} else {
								userId = userJson.optLong("userId");
								tengxunUid = userJson.optString("tengxunUid");
								// Unlike the first share branch, "0" also counts as unbound here;
								// the OAuth result returns under request code 4 and shares with
								// code "5".
								if (TextUtils.isEmpty(tengxunUid)
										|| "0".equals(tengxunUid)
										|| "{}".equals(tengxunUid)) {
									Intent intent = new Intent(context,
											OAuthWebViewActivity.class);
									intent.putExtra("type", "qweibo");
									intent.putExtra("userId", userId);
									startActivityForResult(intent, 4);
								} else if (movieDetail != null) {
									// 将图片路径传递给分享组件处理
									imageUrl = movieDetail.optString("imageUrl");
									try {
										JSONObject json = new JSONObject();
										json.put("用户Id", userId);
										json.put("用户昵称", userJson.optString("nickName"));
										json.put("电影名称", movieName);
										json.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
										json.put("转发途径", "腾讯微博");
										traceEvent("电影海报、剧照_转发", json);
									} catch (Exception e) {
									}
									shareImage(imageUrl, "5", userId, weiboUid,
											tengxunUid, movieName);
								}
							}
							break;
						case 3:
							// 分享到微信，未安装时提示下载
							if (!FunctionUtil.isInstallApp("com.tencent.mm", context)) {
								FunctionUtil.showDownLoadWeixinDialog(context);
								break;
							}
							if (movieDetail == null) {
								break;
							}
							// Shares the bitmap currently displayed in image_iv (the cut_ variant
							// loaded by initMovieInfo, or the loading stub if it has not arrived
							// yet), encoded as full-quality JPEG bytes in the intent extras.
							Drawable drawable = image_iv.getDrawable();
							Bitmap bmp = FunctionUtil.drawableToBitmap2(
									drawable, image_iv);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] bitmapByte = baos.toByteArray();
							String imageUrl = movieDetail
									.optString("imageUrl");
							Intent wxIntent = new Intent(context,
									WXEntryActivity.class);
							wxIntent.putExtra("content", "来自影迷汇的电影影片海报");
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
							} catch (Exception e) {
							}
							break;
						case 4:
							// 保存到相册
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Drawable drawable = image_iv
												.getDrawable();
										Bitmap bmp = FunctionUtil
												.drawableToBitmap2(drawable,
														image_iv);
										String back = FunctionUtil
												.savePhotoToAlbum(context, bmp);
										// Success is inferred only when the returned string
										// contains a media-store content URI; a null or any other
										// return counts as failure.
										if (!TextUtils.isEmpty(back)
												&& back.contains("content://media/external/images/media")) {
											Message msg = new Message();
											msg.obj = "success";
											handler.sendMessage(msg);
										} else {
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
							// 海报设置个人主页背景
							userJson = UserManager.getUserInfo(context);
							if (userJson == null) {
								startActivityForResult(new Intent(context,
										LoginActivity.class), 100);
							} else if (movieDetail != null) {
								userId = userJson.optLong("userId");
								String imgUrl = movieDetail
										.optString("imageUrl");
								try {
									userJson.put("imageUrl", imgUrl);
								} catch (Exception e) {
								}
								UserManager.saveUserHomePageImage(context,
										userId, imgUrl);
							}
							break;
						}
					}
				});
			}
		});

		review_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MovieReviewListActivity.class);
				i.putExtra("movieId", movieId);
				i.putExtra("movieName", movieName);
				startActivity(i);
				if (HIT_MOVIE.equals(movieStatus)) {
					traceEvent("正在热映_评论");
				} else {
					traceEvent("正在热映_评论");
				}
			}
		});
		invite_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, InviteActivity.class);
				// Without loaded details the invite screen opens with no movie; otherwise login is
				// required and the detail fields are copied into a MovieInfoVO, passed as a
				// serializable extra with canBeBack set to true.
				if (movieDetail == null) {
					startActivity(i);
				} else {
					if (UserManager.getUserInfo(context) == null) {
						startActivityForResult(new Intent(context,
								LoginActivity.class), 100);
					} else {
						Bundle bundle = new Bundle();
						MovieInfoVO movieInfoVO = new MovieInfoVO();
						movieInfoVO.setActor(movieDetail.optString("actor"));
						movieInfoVO.setMovieId(movieId);
						movieInfoVO.setMovieDuration(movieDetail
								.optString("movieDuration"));
						movieInfoVO.setDirect(movieDetail
								.optString("director"));
						movieInfoVO.setImageUrl(movieDetail
								.optString("imageUrl"));
						movieInfoVO.setAverageScore(movieDetail
								.optString("averageScore"));
						movieInfoVO.setMovieName(movieDetail
								.optString("movieName"));
						movieInfoVO.setPubdate(movieDetail.optString("pubDate"));
						movieInfoVO
								.setType(movieDetail.optString("movieType"));
						movieInfoVO.setMovieStatus(movieStatus);

						bundle.putSerializable("movieInfo", movieInfoVO);
						bundle.putBoolean("canBeBack", true);
						i.putExtras(bundle);
						startActivity(i);

						if (HIT_MOVIE.equals(movieStatus)) {
							traceEvent("正在热映_邀请");
						} else {
							traceEvent("正在热映_邀请");
						}
					}
				}
			}
		});

		purchase_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only HIT_MOVIE status allows buying tickets; any other status, including the
				// LATER_MOVIE default, shows a toast.
				if (!HIT_MOVIE.equals(movieStatus)) {
					toastMsg("即将上映的电影未提供购票哦");
				} else {
					Intent i = new Intent(context, CinemaListNewActivity.class);
					i.putExtra("movieId", movieId);
					i.putExtra("movieName", movieName);
					startActivity(i);
					if (HIT_MOVIE.equals(movieStatus)) {
						traceEvent("正在热映_购物车");
					} else {
						traceEvent("正在热映_购物车");
					}
				}
			}
		});
		want_see_count_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				times = 6;
				scale = 1.5f;
				// The heart count is the toggle for the current user's want-see state.
				addMovieWantSee();
			}
		});
	}

	/**
	 * Toggles the user's want-see mark through one server action that adds or removes it. On
	 * success the order matters: the local list is edited using the old isToSee, then isToSee
	 * flips, then the grid and heart are rebuilt and the count pulses.
	 */
	private void addMovieWantSee() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			toastMsg(getResources().getString(R.string.error_network));
		} else {
			if (userId <= 0) {
				// 没有登录请先登录
				startActivityForResult(new Intent(context, LoginActivity.class),
						100);
			} else {
				final ProgressDialog progressDialog = FunctionUtil
						.getSubmitDataDialog(context);
				ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
				params.add(new ParameterVO("userId", userId));
				params.add(new ParameterVO("movieId", movieId));
				GalHttpRequest request = GalHttpRequest.requestWithURLSign(
						context, "http://203.0.113.10:8080/MovieApi/movie/addOrDelUserToSeeMovie.action", params);
				request.setCacheEnable(false);
				request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
					@Override
					public void loadSuccess(JSONObject result) {
						// The dialog is cancelled on both outcomes.
						progressDialog.cancel();
						if (isToSee) {
							toSeeCount -= 1;
							subLikeWantSeeList();
							if (HIT_MOVIE.equals(movieStatus)) {
								traceEvent("正在热映_取消想看");
							} else {
								traceEvent("正在热映_取消想看");
							}
						} else {
							if (HIT_MOVIE.equals(movieStatus)) {
								traceEvent("正在热映_添加想看");
							} else {
								traceEvent("正在热映_添加想看");
							}
							toSeeCount += 1;
							addLikeWantSeeList();
						}
						// Flipped only after the server succeeds; on failure the state and the
						// list stay as they were.
						isToSee = !isToSee;
						// The UserVO list is rebuilt from the edited JSON so the grid width,
						// avatars and count all follow the new list.
						wantSeeUsersArray = JSONArrayUtil
								.switchUsersToArray(wantSeeUsers);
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
		}
	}

	/**
	 * Removes every entry whose userId matches the current user and stores the new length as the
	 * movie's like count; it is skipped when judgeJsonArray flags the array, the same check that
	 * hides the juzhao gallery.
	 */
	private void subLikeWantSeeList() {
		if (!FunctionUtil.judgeJsonArray(wantSeeUsers)) {
			JSONArray users = new JSONArray();
			for (int i = 0; i < wantSeeUsers.length(); i++) {
				JSONObject user = wantSeeUsers.optJSONObject(i);
				long userId = user.optLong("userId");
				if (this.userId != userId) {
					users.put(user);
				}
			}
			wantSeeUsers = users;
			MovieManager.setMovieLikeCount(movieId, wantSeeUsers.length(),
					context);
		}
	}

	/**
	 * Puts the current user (userId and avatar) ahead of the existing entries, so the newest
	 * want-see avatar comes first; if no user info is stored, an empty object is added instead.
	 */
	private void addLikeWantSeeList() {
		JSONArray temp = new JSONArray();
		JSONObject user = UserManager.getUserInfo(context);
		JSONObject addUser = new JSONObject();
		if (user != null) {
			try {
				addUser.put("userId", user.optLong("userId"));
				addUser.put("avatar", user.optString("avatar"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		temp.put(addUser);
		if (!FunctionUtil.judgeJsonArray(wantSeeUsers)) {
			for (int i = 0; i < wantSeeUsers.length(); i++) {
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
	 * Returns the id at the given index, or 0 when no list was passed; the index must be within
	 * the list.
	 */
	private long getMovieId(int curPos) {
		return movieList != null && movieList.size() >= 0 ? movieList.get(
				curPos).getMovieId() : 0;
	}

	/**
	 * Besides sizing the poster, this reads the logged-in user and the intent extras, so it must
	 * run before setRefreshSV, which uses movieList and moviesLength.
	 */
	private void setImageIvHeight() {
		movieImgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading2).cacheInMemory()
				.cacheOnDisc().build();
		image_iv = (ImageView) findViewById(R.id.image_iv);
		ViewGroup.LayoutParams lp = image_iv.getLayoutParams();
		// Poster height is 3/4 of the screen width, so a 720 px width gives 540 px; the
		// surrounding layout adds a quarter of movie_detail_user_like_size on top of that.
		lp.height = display.getWidth() * 3 / 4;
		image_iv.setLayoutParams(lp);
		image_layout = (RelativeLayout) findViewById(R.id.image_layout);
		lp = image_layout.getLayoutParams();
		lp.height = (int) getResources().getDimension(
				R.dimen.movie_detail_user_like_size) / 4
				+ display.getWidth() * 3 / 4;
		image_layout.setLayoutParams(lp);
		mScrollView = scroll_view.getRefreshableView();
		JSONObject user = UserManager.getUserInfo(context);
		if (user != null) {
			userId = user.optLong("userId");
		}
		Intent intent = this.getIntent();
		movieId = intent.getLongExtra("movieId", 0);
		curPos = intent.getIntExtra("position", 0);
		// A missing list leaves movieList null and moviesLength 0; the exception is printed and
		// the screen shows only the single movieId.
		try {
			movieList = (ArrayList<MovieVO>) intent.getSerializableExtra("movieList");
			moviesLength = movieList.size();
			movieStatus = movieList.get(curPos).getMovieStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getMovieDetail(2);
	}

	/**
	 * Fills the views from movieDetail, which must be non-null; flag 0 or 1 picks the slide
	 * animation for previous or next, and any other value (2 on first load) plays none.
	 */
	private void initMovieInfo(int flag) {
		// Resets the toggle to collapsed because the summary below is rebuilt in collapsed form.
		setJuqingExpandTvRightDown();

		movieName = movieDetail.optString("movieName");
		tomatoScore = movieDetail.optString("tomatoScore");

		image_iv.setImageResource(R.drawable.loading2);
		String averageScore = movieDetail.optString("averageScore");

		String scoreNoneStr = "暂无评分";
		// Single-digit scores get one decimal, so "8" becomes "8.0"; "0" becomes "0.0", which is
		// then replaced by the no-score text, and that text hides score_tv and shows
		// none_score_tv.
		if (!TextUtils.isEmpty(averageScore) && averageScore.length() == 1) {
			averageScore += ".0";
		}
		if (!TextUtils.isEmpty(averageScore) && "0.0".equals(averageScore)) {
			averageScore = scoreNoneStr;
		}
		if (scoreNoneStr.equals(averageScore)) {
			score_tv.setVisibility(View.GONE);
			none_score_tv.setVisibility(View.VISIBLE);
		} else {
			score_tv.setVisibility(View.VISIBLE);
			none_score_tv.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(tomatoScore)) {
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
		none_score_tv.setText(averageScore);

		// Loads a cut_ variant from the same folder: "a/b/p.jpg" gives pos 4 and the path
		// "a/b/cut_p.jpg" under the static host; a path with no '/' gets pos 0 and only the
		// prefix.
		String imageUrl = movieDetail.optString("imageUrl");
		int pos = imageUrl.lastIndexOf("/") + 1;
		String curUrl = "http://www.movieapp.example/static/"
				+ imageUrl.substring(0, pos) + "cut_"
				+ imageUrl.substring(pos);
		imageLoader.displayImage(curUrl, image_iv, movieImgOptions, context);

		// Expects the detail to carry a movieImages object; a missing juzhao array is handled by
		// setJuzhaoAdapter as no images.
		juzhaoArray = movieDetail.optJSONObject("movieImages").optJSONArray(
				"juzhao");
		setJuzhaoAdapter(juzhaoArray);

		String summary = movieDetail.optString("summary");
		String juqingFormat = "";
		// Summaries over 70 characters show their first 70 characters plus "..." and reveal the
		// expand toggle; shorter or empty ones show in full and hide it.
		if (!TextUtils.isEmpty(summary) && summary.length() > 70) {
			juqingFormat = String.format(getResources().getString(
					R.string.movie_detail_juqing),
					summary.substring(0, 70) + "...");
			juqing_expand_tv.setVisibility(View.VISIBLE);
		} else {
			juqingFormat = String.format(
					getResources().getString(R.string.movie_detail_juqing),
					summary);
			juqing_expand_tv.setVisibility(View.GONE);
		}
		juqing_tv.setText(juqingFormat);

		Animation animation = null;
		int animId = 0;
		if (flag == 0) {
			animId = R.anim.push_up_down;
		} else if (1 == flag) {
			animId = R.anim.push_down_up;
		}
		if (animId > 0) {
			animation = AnimationUtils.loadAnimation(context, animId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Scrolls to the top as the new movie slides in, so it does not appear at the
					// previous scroll offset.
					mScrollView.scrollTo(0, 0);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			scroll_view.startAnimation(animation);
		}
	}

	private void setJuqingExpandTvRightDown() {
		juqing_expand_tv.setTag("down");
		juqing_expand_tv.setCompoundDrawables(null, null, down, null);
	}

	/**
	 * 设置剧照
	 * 
	 * @param data
	 */
	private void setJuzhaoAdapter(JSONArray data) {
		// Empty or missing juzhao hides the gallery and sets the count in the title to 0.
		if (FunctionUtil.judgeJsonArray(data)) {
			gallery_layout.setVisibility(View.GONE);
			juzhao_tag_tv.setText(String.format(context
					.getString(R.string.movie_detail_juzhao), 0));
		} else {
			gallery_layout.setVisibility(View.VISIBLE);
			juzhaoCount = data.length();
			juzhao_tag_tv.setText(String.format(context
					.getString(R.string.movie_detail_juzhao), juzhaoCount));
			juzhao_gallery.setAdapter(new MovieJuzhaoAdapter(context, data,
					imageLoader));
			int pos = 0;
			// With more than 4 images the gallery starts at index 2, otherwise at 0; the selection
			// listener then shows for example "3/6".
			if (data.length() > 4) {
				pos = 2;
			}
			juzhao_gallery.setSelection(pos);
		}
	}

	/**
	 * Sets grid_layout and users_gridview to the same width: count times userImageItemSize plus an
	 * extra margin, so 3 users at 48 px with 20 px extra gives 164 px. wantSeeUsersArray must be
	 * non-null here.
	 */
	private void resizeImageLayout() {
		int size = (int) getResources().getDimension(
				R.dimen.movie_detail_want_see_image_ext_size);
		ViewGroup.LayoutParams lp = grid_layout.getLayoutParams();
		lp.width = wantSeeUsersArray.size() * userImageItemSize + size;
		grid_layout.setLayoutParams(lp);
		lp = users_gridview.getLayoutParams();
		lp.width = wantSeeUsersArray.size() * userImageItemSize + size;
		users_gridview.setLayoutParams(lp);
	}

	/**
	 * Red heart when the user wants to see the movie, grey otherwise; the count goes into both the
	 * heart and the section title.
	 */
	private void setToSeeView() {
		if (isToSee) {
			want_see_count_tv
					.setBackgroundResource(R.drawable.movie_detail_want_see_red_heart_bg);
		} else {
			want_see_count_tv
					.setBackgroundResource(R.drawable.movie_detail_want_see_grey_heart_bg);
		}
		want_see_count_tv.setText(toSeeCount + "");
		to_see_tag_tv.setText(String.format(context
				.getString(R.string.movie_detail_to_see), toSeeCount));
	}

	/**
	 * 设置想看的人的adapter
	 * 
	 * @param data
	 */
	private void setWantSeeUsersAdapter(ArrayList<UserVO> data) {
		// Null or empty data shows the no-users text and a count of 0; otherwise the count is the
		// list size.
		if (data == null || data.size() <= 0) {
			no_users_tv.setVisibility(View.VISIBLE);
			users_gridview.setVisibility(View.GONE);
			toSeeCount = 0;
			setToSeeView();
		} else {
			no_users_tv.setVisibility(View.GONE);
			users_gridview.setVisibility(View.VISIBLE);
			toSeeCount = data.size();
			setToSeeView();
			// The adapter is created once, with this activity as its click listener, and later
			// calls only replace its data.
			if (wantSeeAdapter == null) {
				wantSeeAdapter = new UserToSeeAdapter(context, data,
						imageLoader, this);
				users_gridview.setAdapter(wantSeeAdapter);
			} else {
				wantSeeAdapter.updateData(data);
			}
		}
	}

	/**
	 * Offline shows the empty state; a successful response supplies both the user list and
	 * isToSee, so it also sets the heart state.
	 */
	private void getWantSeeUsers() {
		if (!NetworkHelper.isNetworkAvailable(context)) {
			setWantSeeUsersAdapter(null);
		} else {
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("userId", userId));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/movie/getToSeeUserList.action", params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					JSONObject data = result.optJSONObject("data");
					wantSeeUsers = data.optJSONArray("toSeeUserList");
					isToSee = data.optBoolean("isToSee");
					wantSeeUsersArray = JSONArrayUtil
							.switchUsersToArray(wantSeeUsers);
					resizeImageLayout();
					setWantSeeUsersAdapter(wantSeeUsersArray);
				}

				@Override
				public void loadFailure(String failureMsg) {
					setWantSeeUsersAdapter(null);
				}
			});
		}
	}

	/**
	 * The flag is passed through to initMovieInfo. The guard skips loading only when curPos is
	 * negative or equals the list size. The want-see users load alongside the detail, which comes
	 * from MovieManager's cache first and otherwise from the server while a progress dialog shows.
	 */
	private void getMovieDetail(final int flag) {
		if ((movieList == null || movieList.size() != curPos) && curPos >= 0) {
			getWantSeeUsers();
			movieDetail = MovieManager.getInstance().getMovieDetail(context,
					movieId);
			if (movieDetail != null) {
				initMovieInfo(flag);
			} else {
				if (!NetworkHelper.isNetworkAvailable(context)) {
					toastMsg(context.getString(R.string.error_network));
				} else {
					final ProgressDialog progressDialog = FunctionUtil
							.getLoadDataDialog(context);
					ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
					params.add(new ParameterVO("movieId", movieId));
					GalHttpRequest request = GalHttpRequest
							.requestWithURLSign(
									context,
									"http://203.0.113.10:8080/MovieApi/movie/getMovieDetail.action",
									params);
					request.setCacheEnable(false);
					progressDialog.show();
					request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
						@Override
						public void loadSuccess(JSONObject result) {
							progressDialog.cancel();
							movieDetail = result.optJSONObject("data");

							// A response whose data judgeJsonObj flags is not cached, and the
							// views are left as they were.
							if (FunctionUtil.judgeJsonObj(movieDetail)) {
								toastMsg("没有获取到数据");
							} else {
								// Caches the detail by movieId, so paging back to this movie finds
								// it in the cache without another detail request.
								MovieManager.getInstance().saveMovieDetail(
										context, movieId,
										movieDetail.toString());
								initMovieInfo(flag);
							}
						}

						@Override
						public void loadFailure(String failureMsg) {
							progressDialog.cancel();
							toastMsg(failureMsg);
						}
					});
				}
			}
		}
	}

	/**
	 * 设置Pull to Refresh的拉动组件
	 */
	private void setRefreshSV() {
		// With 0 or 1 movie, pulling is disabled and movieStatus keeps its earlier value.
		if (moviesLength <= 1) {
			scroll_view.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			String headerPullLabel = "";
			String footerPullLabel = "";
			// The labels name the neighbours. With 5 movies: curPos 0 shows first and next, 4
			// shows previous and none, 3 shows previous and last, 1 shows first and next, 2 shows
			// previous and next. Because the size-1 check comes before size-2, with 2 movies
			// curPos 1 takes the last-movie branch.
			if (curPos == 0) {
				headerPullLabel = "当前是第一部电影了...";
				footerPullLabel = "下一部：" + movieList.get(curPos + 1).getMovieName();
			} else if (curPos == moviesLength - 1) {
				headerPullLabel = "上一部：" + movieList.get(curPos - 1).getMovieName();
				footerPullLabel = "没有更多电影了...";
			} else if (curPos == moviesLength - 2) {
				headerPullLabel = "上一部：" + movieList.get(curPos - 1).getMovieName();
				footerPullLabel = "最后一部：" + movieList.get(curPos + 1).getMovieName();
			} else {
				if (curPos == 1) {
					headerPullLabel = "第一部：" + movieList.get(curPos - 1).getMovieName();
					footerPullLabel = "下一部：" + movieList.get(curPos + 1).getMovieName();
				} else {
					headerPullLabel = "上一部：" + movieList.get(curPos - 1).getMovieName();
					footerPullLabel = "下一部：" + movieList.get(curPos + 1).getMovieName();
				}
			}
			scroll_view.setMode(PullToRefreshBase.Mode.BOTH);
			// Pull and release labels use the same text; the proxy flags select the header only
			// (true, false) or the footer only (false, true).
			scroll_view.getLoadingLayoutProxy(true, false).setPullLabel(headerPullLabel);
			scroll_view.getLoadingLayoutProxy(false, true).setPullLabel(footerPullLabel);
			scroll_view.getLoadingLayoutProxy(true, false).setReleaseLabel(headerPullLabel);
			scroll_view.getLoadingLayoutProxy(false, true).setReleaseLabel(footerPullLabel);

			movieStatus = movieList.get(curPos).getMovieStatus();
		}
	}

	/**
	 * 想看缩放动画
	 * 
	 */
	private void startAinmation(View iv) {
		// Grows from 30% to full size around its centre over 300 ms and repeats once, so it plays
		// twice.
		ScaleAnimation animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(300);
		animation.setRepeatCount(1);
		iv.startAnimation(animation);
	}

	private int times = 6;
	private float scale = 1.4f;

	private void getScale() {
		if (times > 0) {
			double pow = ((Math.log(2) / Math.log(scale)) * (1 - times)) / (times);
			scale = (float) Math.pow(2, pow);
		}
	}

	/**
	 * 验证当前用户是否想看该部电影
	 */
	private void validateToSeeUser() {
		// Runs after login: it re-reads the user and asks the server whether they already want
		// this movie, then updates only the heart state; failures are ignored.
		JSONObject user = UserManager.getUserInfo(context);
		if (!FunctionUtil.judgeJsonObj(user)) {
			userId = user.optLong("userId");
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("userId", userId));
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
					"http://203.0.113.10:8080/MovieApi/movie/validateUserToSeeMovie.action", params);
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
				@Override
				public void loadSuccess(JSONObject result) {
					JSONObject data = result.optJSONObject("data");
					isToSee = data.optBoolean("isToSee");
					setToSeeView();
				}

				@Override
				public void loadFailure(String failureMsg) {
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Request 100 comes from any login prompt; 3 and 4
		// come from the OAuth screens and resume the matching share with codes "2" and "5".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// 验证当前用户是否想看该电影
				validateToSeeUser();
				break;
			case 3:
				// 新浪微博授权返回
				userJson = UserManager.getUserInfo(context);
				weiboUid = userJson.optString("weiboUid");
				userId = userJson.optLong("userId");
				// Shares only if the OAuth flow stored a uid; any exception, such as one from a
				// detail that is not loaded, is printed and the share is skipped.
				if (!TextUtils.isEmpty(weiboUid) && !"{}".equals(weiboUid)) {
					try {
						String imageUrl = movieDetail.optString("imageUrl");
						shareImage(imageUrl, "2", userId, weiboUid, tengxunUid,
								movieName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				// 腾讯微博
				userJson = UserManager.getUserInfo(context);
				tengxunUid = userJson.optString("tengxunUid");
				userId = userJson.optLong("userId");
				if (!TextUtils.isEmpty(tengxunUid) && !"{}".equals(tengxunUid)) {
					try {
						String imageUrl = movieDetail.optString("imageUrl");
						shareImage(imageUrl, "5", userId, weiboUid, tengxunUid,
								movieName);
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	}

	/**
	 * Receives avatar clicks from UserToSeeAdapter, which gets this activity as its listener; the
	 * view tag must hold the UserVO.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case 1057073:
			// 想看的人的头像
			UserVO user = (UserVO) v.getTag();
			long userId = user.getUserId();
			// Entries without a positive userId get a toast instead of opening a profile.
			if (userId > 0) {
				UserManager.launchUserIntent(userId, this);
			} else {
				toastMsg("本人正在修炼，出关咱再联系！");
			}
			if (HIT_MOVIE.equals(movieStatus)) {
				traceEvent("正在热映_想看的人");
			} else {
				traceEvent("正在热映_想看的人");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; the key is only traced here and is still handled by the
		// superclass.
		if (4 == keyCode) {
			if (HIT_MOVIE.equals(movieStatus)) {
				traceEvent("正在热映_手机返回");
			} else {
				traceEvent("正在热映_手机返回");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles between the full summary and the 70-character summary using the tag on
	 * juqing_expand_tv; "down" means collapsed, so a tap expands the text and sets "up".
	 */
	private void setJuqingExpandOrCollapse() {
		String summary = "";
		if (movieDetail != null) {
			summary = movieDetail.optString("summary");
		}
		if ("down".equals(juqing_expand_tv.getTag())) {
			// 完全展开
			juqing_expand_tv.setTag("up");
			juqing_expand_tv.setCompoundDrawables(null, null, up, null);
			juqing_tv.setText(String.format(
					getResources().getString(R.string.movie_detail_juqing),
					summary));
			if (HIT_MOVIE.equals(movieStatus)) {
				traceEvent("正在热映_全部简介");
			} else {
				traceEvent("正在热映_全部简介");
			}
		} else {
			// 折叠
			setJuqingExpandTvRightDown();
			String juqingFormat = "";
			// Same 70-character cut as initMovieInfo: a 100-character summary shows its first 70
			// characters followed by "...".
			if (!TextUtils.isEmpty(summary) && summary.length() > 70) {
				juqingFormat = String.format(getResources().getString(
						R.string.movie_detail_juqing),
						summary.substring(0, 70));
				juqing_tv.setText(juqingFormat + "...");
			} else {
				juqing_tv.setText(String.format(getResources().getString(
						R.string.movie_detail_juqing), summary));
			}
			if (HIT_MOVIE.equals(movieStatus)) {
				traceEvent("正在热映_收起详细");
			} else {
				traceEvent("正在热映_收起详细");
			}
		}
	}
}
