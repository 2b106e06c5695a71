/*
 * Shows a paged, pull-to-refresh list of reviews for one movie, whose id and name arrive as intent
 * extras, and lets the user vote on, reply to, expand or forward each review. Each server page is
 * appended to allReviewsJson, and then the vote flags (items) and expansion flags (items2) are
 * rebuilt over the whole accumulated array and handed to MovieReviewListAdapter. The adapter's row
 * views call back into onClick, carrying the row position or a JSON object in their view tag.
 * Steps that need a login or a bound weibo account start other activities, and onActivityResult
 * finishes the pending step by request code using the reviewId field saved beforehand.
 */
package com.evlafen.movie.activity.movie;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.adapter.movie.MovieReviewListAdapter;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.dialog.PopDialog.OnDialogItemClickListener;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.wxapi.WXEntryActivity;
import com.galhttprequest.GalHttpRequest;
import com.galhttprequest.GalHttpRequest.GalHttpLoadCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieReviewListActivity extends BaseMenuActivity implements OnClickListener {
	private ImageButton back_ib;
	private TextView title_tv, des_tv, tengxun_tv, sina_tv;
	/**
	 * Pull-to-refresh wrapper; the plain ListView inside it is kept in ac_review_listview, which
	 * is only assigned in initPage, so setEvent depends on initPage having run first.
	 */
	private PullToRefreshListView review_listview;// 电影评论列表
	private ListView ac_review_listview;
	private MovieReviewListAdapter reviewAdapter = null;
	private ImageView user_avatar_iv, tengxun_iv, sina_iv;
	private LinearLayout add_review_layout;
	private EditText content_et;
	private View tengxun_layout, sina_layout, sync_layout;

	private long movieId = 0;
	private String movieName = "";
	/**
	 * Rows requested per page; sent unchanged with every list request.
	 */
	private int pageSize = 10;
	/**
	 * Zero-based page currently loaded, reset to 0 by pull-down refresh and after a successful
	 * post, and advanced by one when the last row becomes visible.
	 */
	private int pageIndex = 0;
	/**
	 * Page count reported by the server. Starting at 1 means that, with pageIndex 0, 0 + 1 < 1 is
	 * false, so scrolling can't ask for page 1 until the first response has set the real count.
	 */
	private int totalPage = 1;
	private String reviewType = "1";// 评论类型

	private JSONObject userJson = null;
	/**
	 * Set when a row's operator icon is tapped and read later by the forward dialog callbacks and
	 * by request codes 3 to 6 in onActivityResult, which is why it is a field rather than a local.
	 */
	private long reviewId = 0;// 影评或者导评评论id
	private long userId = 0;
	/**
	 * Loaded in onResume from the stored user; an empty value makes a tap on the matching sync
	 * toggle open the OAuth binding page instead of toggling.
	 */
	private String tengxunUid, weiboUid;

	private DisplayImageOptions userOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.avatar_bg).build();

	/**
	 * One map per row whose "support" entry is "0" for rejected, "1" for supported and "2" for no
	 * recorded vote, filled from MovieManager's local record on every load.
	 */
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();// 判断用户是否点击过顶或踩
	/**
	 * Reallocated as all false on each successful load, so every expanded row collapses again
	 * after a refresh or a new page.
	 */
	private boolean[] items2 = null;// 评论内容是否展开
	/**
	 * Accumulates the records of every page loaded so far; it is replaced with an empty array
	 * before a reload from page 0, because loadSuccess only appends.
	 */
	private JSONArray allReviewsJson = new JSONArray();// 所有影评数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_review_list);
		setUpViews();
	}

	protected void getViewFromPage() {
		super.getViewFromPage();
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		des_tv = (TextView) findViewById(R.id.des_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		review_listview = (PullToRefreshListView) findViewById(R.id.review_listview);
		user_avatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
		add_review_layout = (LinearLayout) findViewById(R.id.add_review_layout);
		content_et = (EditText) findViewById(R.id.content_et);
		tengxun_layout = findViewById(R.id.tengxun_layout);
		sina_layout = findViewById(R.id.sina_layout);
		sync_layout = findViewById(R.id.sync_layout);
		tengxun_iv = (ImageView) findViewById(R.id.tengxun_iv);
		sina_iv = (ImageView) findViewById(R.id.sina_iv);
		tengxun_tv = (TextView) findViewById(R.id.tengxun_tv);
		sina_tv = (TextView) findViewById(R.id.sina_tv);

	}

	protected void initPage() {
		super.initPage();
		// A missing extra leaves movieId at 0, and that value is still sent to the server.
		movieId = getIntent().getLongExtra("movieId", 0);
		movieName = getIntent().getStringExtra("movieName");
		ac_review_listview = review_listview.getRefreshableView();
		title_tv.setText(movieName);
		// The first page loads without the "updated" toast, which only a refresh shows.
		getMovieReviews(false);
	}

	protected void onStop() {
		super.onStop();
		// Stops pending image loads while the screen is hidden.
		imageLoader.stop();
	};

	/**
	 * 刷新当前用户信息及微博同步状态
	 */
	protected void onResume() {
		super.onResume();
		// Re-reading the user on every resume picks up logins and weibo bindings made in other
		// activities, including the OAuth pages opened with request code 100, which
		// onActivityResult has no case for.
		userJson = UserManager.getUserInfo(MovieReviewListActivity.this);
		if (userJson != null) {
			tengxunUid = userJson.optString("tengxunUid");// 腾讯微博的id
			weiboUid = userJson.optString("weiboUid");// 新浪微博的id
			userId = userJson.optLong("userId");
		}
		loadUserAvatar(userJson);
		// A tag of "0" with the select drawable marks a sync target as chosen; this only turns
		// chosen targets on and never turns one off.
		if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(tengxunUid))) {
			tengxun_layout.setTag("0");
			tengxun_iv.setImageResource(R.drawable.circle_select_bg);
			tengxun_tv.setTextColor(getResources().getColor(R.color.text_color1));
		}
		if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(weiboUid))) {
			sina_layout.setTag("0");
			sina_iv.setImageResource(R.drawable.circle_select_bg);
			sina_tv.setTextColor(getResources().getColor(R.color.text_color1));
		}
	}

	protected void setEvent() {
		super.setEvent();
		add_review_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Not logged in opens the login page with code 1, whose result reloads the avatar.
				// Logged in opens the composer with flag "1" and code 2, whose result reloads the
				// list from page 0.
				userJson = UserManager.getUserInfo(MovieReviewListActivity.this);
				if (userJson == null) {
					startActivityForResult(new Intent(context, LoginActivity.class), 1);
				} else {
					Intent intent = new Intent(context, MovieReviewAddActivity.class);
					intent.putExtra("movieId", movieId);
					intent.putExtra("movieName", movieName);
					intent.putExtra("atUsers", "");
					intent.putExtra("flag", "1");
					startActivityForResult(intent, 2);
				}
			}
		});
		back_ib.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
				traceEvent("电影评论_返回");
			}
		});

		// 下拉刷新,重新加载数据
		review_listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// All three pieces of state are cleared before the request, because the success
				// callback appends to allReviewsJson and items rather than replacing them.
				pageIndex = 0;
				allReviewsJson = new JSONArray();
				items = new ArrayList<Map<String, Object>>();
				getMovieReviews(true);
				traceEvent("电影评论_下拉刷新");
			}
		});

		// 加载更多
		review_listview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				// For example, with totalPage 3 and pageIndex 2, 3 < 3 is false, so nothing is
				// requested past the last page; if a request fails, loadFailure steps pageIndex
				// back.
				if (pageIndex + 1 < totalPage) {
					pageIndex += 1;
					getMovieReviews(false);
					traceEvent("电影评论_滑动");
				}
			}
		});

		content_et.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// The sync choices are visible only while the comment box has focus.
				if (hasFocus) {
					sync_layout.setVisibility(View.VISIBLE);
				} else {
					sync_layout.setVisibility(View.GONE);
				}
			}
		});
		tengxun_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				JSONObject user = UserManager.getUserInfo(context);
				// A user for which FunctionUtil.judgeJsonObj returns true is sent to the login
				// page without a result code.
				if (FunctionUtil.judgeJsonObj(user)) {
					startActivity(new Intent(context, LoginActivity.class));
				} else {
					if (TextUtils.isEmpty(FunctionUtil.specialStringToText(tengxunUid))) {
						Intent intent = new Intent(context, OAuthWebViewActivity.class);
						intent.putExtra("type", "qweibo");
						intent.putExtra("userId", userId);
						startActivityForResult(intent, 100);
					} else {
						// The tag flips between "1", plain drawable and black text, and "0",
						// selected drawable and accent text. An untagged view counts as not "1",
						// so its first tap sets "1".
						if ("1".equals(v.getTag())) {
							v.setTag("0");
							tengxun_iv.setImageResource(R.drawable.circle_select_bg);
							tengxun_tv.setTextColor(getResources().getColor(R.color.text_color1));
						} else {
							v.setTag("1");
							tengxun_iv.setImageResource(R.drawable.circle_normal_bg);
							tengxun_tv.setTextColor(getResources().getColor(android.R.color.black));
						}
					}

				}
			}
		});
		sina_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				JSONObject user = UserManager.getUserInfo(context);
				if (FunctionUtil.judgeJsonObj(user)) {
					startActivity(new Intent(context, LoginActivity.class));
				} else {
					if (TextUtils.isEmpty(FunctionUtil.specialStringToText(weiboUid))) {
						Intent intent = new Intent(context, OAuthWebViewActivity.class);
						intent.putExtra("type", "sina");
						intent.putExtra("userId", userId);
						startActivityForResult(intent, 100);
					} else {
						// Same toggle as the Tencent one, applied to the Sina target.
						if ("1".equals(v.getTag())) {
							v.setTag("0");
							sina_iv.setImageResource(R.drawable.circle_select_bg);
							sina_tv.setTextColor(getResources().getColor(R.color.text_color1));
						} else {
							v.setTag("1");
							sina_iv.setImageResource(R.drawable.circle_normal_bg);
							sina_tv.setTextColor(getResources().getColor(android.R.color.black));
						}
					}
				}
			}
		});
		ac_review_listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 获取电影影评
	 * 
	 * @param isRefrush
	 */
	private void getMovieReviews(final boolean isRefrush) {
		// Sends movie id, review type and the current page; disabling the cache makes each page
		// come from the server rather than from an earlier stored response.
		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("movieId", movieId));
		params.add(new ParameterVO("reviewType", reviewType));
		params.add(new ParameterVO("pageSize", pageSize));
		params.add(new ParameterVO("pageIndex", pageIndex));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, "http://203.0.113.10:8080/MovieApi/review/getMovieReviewList.action", params);
		request.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
		progressDialog.show();
		request.startAsynRequest(new GalHttpLoadCallBack() {

			public void loadSuccess(JSONObject result) {
				// The toast is shown before any parsing, so a refresh reports completion even when
				// the response turns out empty or malformed.
				if (isRefrush) {
					startToast((int) getResources().getDimension(R.dimen.common_top_bar_height), "数据更新完毕");
				}
				try {
					// The dialog and the pull indicator are dismissed first, so a JSONException
					// further down still leaves the screen usable.
					progressDialog.cancel();
					refreshComplete();
					JSONObject data = result.getJSONObject("data");
					// A missing or empty "data" object, or an empty "record" array, shows the
					// no-review text while rows loaded earlier stay in the adapter.
					if (data != null && data.length() > 0 && !"{}".equals(data.toString())) {
						JSONArray reviewJSONArray = data.getJSONArray("record");
						if (reviewJSONArray != null && reviewJSONArray.length() > 0 && !"[]".equals(reviewJSONArray.toString())) {
							for (int i = 0; i < reviewJSONArray.length(); i++) {
								allReviewsJson.put(reviewJSONArray.optJSONObject(i));
							}
							des_tv.setVisibility(View.GONE);
							// totalPage is updated only when records arrive, so an empty page
							// leaves the previous count in force.
							totalPage = data.optInt("totalPage");
							items2 = new boolean[allReviewsJson.length()];
							// Walks every accumulated row, not just the new page, because items2
							// was reallocated and the adapter receives the full arrays.
							for (int i = 0; i < allReviewsJson.length(); i++) {
								JSONObject json = allReviewsJson.optJSONObject(i);
								long reviewId = json.optLong("reviewId");// 影评id
								// Reads the vote stored locally for this review id; "0" and "1"
								// are kept, and any other value, including none, becomes "2".
								String flag = MovieManager.getInstance().getReviewSuportOrReject(context, reviewId);// 是否踩或点赞
								Map<String, Object> params = new HashMap<String, Object>();
								if ("0".equals(flag)) {// 0踩 1顶
									params.put("support", "0");
								} else if ("1".equals(flag)) {
									params.put("support", "1");
								} else {
									params.put("support", "2");
								}
								items.add(i, params);
								items2[i] = false;
							}
							// The adapter is created once and later given the same list objects
							// through updateData_, so rows keep their scroll position as pages are
							// added.
							if (reviewAdapter == null) {
								reviewAdapter = new MovieReviewListAdapter(context, allReviewsJson, MovieReviewListActivity.this, imageLoader, items, items2);
								ac_review_listview.setAdapter(reviewAdapter);
							} else {
								reviewAdapter.updateData_(allReviewsJson, items, items2);
							}
						} else {
							des_tv.setText(getResources().getString(R.string.there_is_no_movie_review));
							des_tv.setVisibility(View.VISIBLE);
						}
					} else {
						des_tv.setText(getResources().getString(R.string.there_is_no_movie_review));
						des_tv.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
				}

			}

			// On failure the list keeps what it had, and a next page can be asked for again.
			public void loadFailure(String failureMsg) {
				progressDialog.cancel();
				refreshComplete();
				// Only a failed load-more steps back: after scrolling raised pageIndex from 1 to
				// 2, a failure returns it to 1, so the next scroll asks for page 2 again. A
				// refresh keeps 0.
				if (!isRefrush && pageIndex > 0) {
					pageIndex -= 1;
				}
			}
		});
	}

	/**
	 * Called with whatever onResume or the login result read. An empty avatar path shows the stub
	 * drawable; otherwise the path is appended to the server's static image base.
	 */
	private void loadUserAvatar(JSONObject userJson) {
		if (!FunctionUtil.judgeJsonObj(userJson)) {
			String avatar = userJson.optString("avatar");
			if (TextUtils.isEmpty(avatar)) {
				user_avatar_iv.setImageResource(R.drawable.avatar_bg);
			} else {
				imageLoader.displayImage("http://www.cinema-app.example/static/" + avatar, user_avatar_iv, userOptions, context);
			}
		}
	}

	private void refreshComplete() {
		review_listview.onRefreshComplete();
	}

	/**
	 * Receives clicks for the adapter's row views; the vote, reply and expand views carry their
	 * row position as an Integer tag, and the operator icon carries a JSON object.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.support_tv:
				// Without a logged-in user the login page opens with code 100, which
				// onActivityResult ignores, so the vote is not sent after returning.
				int position = (Integer) v.getTag();
				JSONObject review = (JSONObject) reviewAdapter.getItem(position);
				userJson = UserManager.getUserInfo(context);
				if (userJson == null) {
					startActivityForResult(new Intent(context, LoginActivity.class), 100);
				} else {
					userId = userJson.optLong("userId");
					// The vote request runs asynchronously; the analytics event below is logged at
					// once, whatever the server answers, and errors while building its JSON are
					// swallowed.
					addReviewSupport(1, review, position);
					try {
						JSONObject json = new JSONObject();
						json.put("用户Id", userId);
						json.put("评论Id", review.optLong("reviewId"));
						json.put("观点", "支持");
						traceEvent("电影评论_观点", json);
					} catch (Exception e) {
					}
				}
				break;
			case R.id.content_layout:
				int expandPosition = (Integer) v.getTag();
				// Flips the adapter's own flag array in place and then asks it to redraw only that
				// row's text.
				boolean[] expandItems = reviewAdapter.getItems();
				expandItems[expandPosition] = !expandItems[expandPosition];
				reviewAdapter.updateExpandTv(expandPosition, expandItems);
				break;
			case R.id.reject_tv:
				int rejectPosition = (Integer) v.getTag();
				JSONObject rejectReview = (JSONObject) reviewAdapter.getItem(rejectPosition);
				userJson = UserManager.getUserInfo(context);
				if (userJson == null) {
					startActivityForResult(new Intent(context, LoginActivity.class), 100);
				} else {
					userId = userJson.optLong("userId");
					// Same flow as a support vote, with flag 0.
					addReviewSupport(0, rejectReview, rejectPosition);
					try {
						JSONObject json = new JSONObject();
						json.put("用户Id", userId);
						json.put("评论Id", rejectReview.optLong("reviewId"));
						json.put("观点", "反对");
						traceEvent("电影评论_观点", json);
					} catch (Exception e) {
					}
				}
				break;
			case R.id.feedback_tv:
				int feedbackPosition = (Integer) v.getTag();
				// Opens the composer in reply mode (flag "2") with the review's ids, @-users and
				// author nickname. It uses the same request code 2 as a new review, so a
				// successful reply also reloads the list from page 0.
				JSONObject feedbackReview = (JSONObject) reviewAdapter.getItem(feedbackPosition);
				userJson = UserManager.getUserInfo(context);
				if (userJson == null) {
					startActivityForResult(new Intent(context, LoginActivity.class), 100);
				} else {
					userId = userJson.optLong("userId");
					long reviewId = feedbackReview.optLong("reviewId");
					long reviewFeedId = feedbackReview.optLong("reviewFeedId");
					String atUsers = feedbackReview.optString("atUsers");
					String nickName = feedbackReview.optString("nickName");
					Intent i = new Intent(context, MovieReviewAddActivity.class);
					i.putExtra("reviewId", reviewId);
					i.putExtra("reviewFeedId", reviewFeedId);
					i.putExtra("movieId", movieId);
					i.putExtra("movieName", movieName);
					i.putExtra("atUsers", atUsers);
					i.putExtra("nickName", nickName);
					i.putExtra("flag", "2");
					startActivityForResult(i, 2);
				}
				break;
			case R.id.operator_iv:
				// The tag's "whichOpt" selects between forwarding the review text ("forward") and
				// sharing its link ("forwardLink"); any other value does nothing.
				JSONObject obj = (JSONObject) v.getTag();
				reviewId = obj.optLong("reviewId");// 影评id
				String whichOpt = obj.optString("whichOpt");
				if ("forward".equals(whichOpt)) {// 转发
					userJson = UserManager.getUserInfo(context);
					if (userJson == null) {
						startActivityForResult(new Intent(context, LoginActivity.class), 100);
					} else {
						userId = userJson.optLong("userId");
						PopDialog dialog = new PopDialog();
						// Dialog positions are 0 for Sina weibo, 1 for Tencent weibo and 2 for
						// WeChat, matching the switch below.
						Dialog dlg = dialog.popDialog(context, display, R.array.forwad_item2);
						dlg.show();
						dialog.setOnDialogItemClickListener(new OnDialogItemClickListener() {

							public void onItemClick(int position) {
								switch (position) {
									case 0:// 新浪微博
										String weiboUid = userJson.optString("weiboUid");
										// A uid that is empty or the literal "{}" counts as
										// unbound. The OAuth page then opens with code 3 (Sina) or
										// 4 (Tencent), and onActivityResult completes the forward
										// using the saved reviewId.
										if (!TextUtils.isEmpty(weiboUid) && !("{}".equals(weiboUid))) {
											try {
												FunctionUtil.forwardReview(userId, "", weiboUid, reviewId, MovieReviewListActivity.this);
												JSONObject json = new JSONObject();
												json.put("用户Id", userId);
												json.put("评论Id", reviewId);
												json.put("途径", "新浪");
												traceEvent("电影评论_转发", json);
											} catch (Exception e) {
											}
										} else {
											Intent intent = new Intent(context, OAuthWebViewActivity.class);
											intent.putExtra("type", "sina");
											intent.putExtra("userId", userId);
											startActivityForResult(intent, 3);
										}
										break;
									case 1:// 腾讯微博
										String tengxunUid = userJson.optString("tengxunUid");
										if (!TextUtils.isEmpty(tengxunUid) && !("{}".equals(tengxunUid))) {
											try {
												FunctionUtil.forwardReview(userId, tengxunUid, "", reviewId, MovieReviewListActivity.this);
												JSONObject json = new JSONObject();
												json.put("用户Id", userId);
												json.put("评论Id", reviewId);
												json.put("途径", "腾讯");
												traceEvent("电影评论_转发", json);
											} catch (Exception e) {
											}
										} else {
											Intent intent = new Intent(context, OAuthWebViewActivity.class);
											intent.putExtra("type", "qweibo");
											intent.putExtra("userId", userId);
											startActivityForResult(intent, 4);
										}
										break;
									case 2:// 微信好友
										// WeChat is used only if its package is installed;
										// otherwise a download prompt appears. The shared text
										// contains the movie name and the review content.
										if (FunctionUtil.isInstallApp("com.tencent.mm", context)) {
											Intent i = new Intent(context, WXEntryActivity.class);
											i.putExtra("content", "这是我在星光影票客户端看到<<" + movieName + ">>电影的精彩影评，分享给你哦：" + obj.optString("content"));
											i.putExtra("type", "text");
											startActivity(i);
										} else {
											FunctionUtil.showDownLoadWeixinDialog(context);
										}
										break;
								}
							}
						});
					}
				} else if ("forwardLink".equals(whichOpt)) {// 分享链接
					final String[] arrays = new String[] { "分享到新浪微博", "分享到腾讯微博", "分享到微信" };
					PopDialog dialog = new PopDialog();
					Dialog menuDialog = dialog.popDialogForSelectPhone(context, display, arrays, "分享链接");
					menuDialog.show();
					dialog.setOnDialogItemClickListener(new OnDialogItemClickListener() {

						public void onItemClick(int position) {
							// The two weibo entries need a login and re-read the user at tap time.
							// The WeChat entry skips that check, because it only shares a link.
							if (position < 2) {// 微博: logged in only
								userJson = UserManager.getUserInfo(context);
								if (userJson == null) {
									startActivityForResult(new Intent(context, LoginActivity.class), 100);
									return;
								}
								userId = userJson.optLong("userId");
							}
							if (position == 0) {// 新浪微博
								String weiboUid = userJson.optString("weiboUid");
								// Unbound accounts go through OAuth with codes 5 (Sina) and 6
								// (Tencent), which onActivityResult completes as link shares.
								if (!TextUtils.isEmpty(weiboUid) && !("{}".equals(weiboUid))) {
									try {
										FunctionUtil.forwardReviewLink(userId, "", weiboUid, reviewId, MovieReviewListActivity.this);
										JSONObject json = new JSONObject();
										json.put("用户Id", userId);
										json.put("评论Id", reviewId);
										json.put("途径", "新浪");
										traceEvent("电影评论_转发", json);
									} catch (Exception e) {
									}
								} else {
									Intent intent = new Intent(context, OAuthWebViewActivity.class);
									intent.putExtra("type", "sina");
									intent.putExtra("userId", userId);
									startActivityForResult(intent, 5);
								}
							} else if (1 == position) {// 腾讯微博
								String tengxunUid = userJson.optString("tengxunUid");
								if (!TextUtils.isEmpty(tengxunUid) && !("{}".equals(tengxunUid))) {
									try {
										FunctionUtil.forwardReviewLink(userId, tengxunUid, "", reviewId, MovieReviewListActivity.this);
										JSONObject json = new JSONObject();
										json.put("用户Id", userId);
										json.put("评论Id", reviewId);
										json.put("途径", "腾讯");
										traceEvent("电影评论_转发", json);
									} catch (Exception e) {
									}
								} else {
									Intent intent = new Intent(context, OAuthWebViewActivity.class);
									intent.putExtra("type", "qweibo");
									intent.putExtra("userId", userId);
									startActivityForResult(intent, 6);
								}
							} else if (2 == position) {// 微信
								Intent i = new Intent(context, WXEntryActivity.class);
								// The shared text embeds the review id from the field set when
								// this dialog was opened.
								i.putExtra("content", "这是我在星光影票客户端看到<<" + movieName + ">>电影的精彩影评链接，分享给你哦：http://www.cinema-app.example/common/reviewDetail.action?reviewId=" + reviewId);
								i.putExtra("type", "text");
								startActivity(i);
							}
						}
					});
				}
				break;
		}
	}

	/**
	 * Sends a support (flag 1) or reject (flag 0) for the row at position. Without a network
	 * connection nothing is sent and nothing is shown. It reads the userJson and userId fields, so
	 * callers refresh both from UserManager first.
	 */
	private void addReviewSupport(final int flag, JSONObject review, final int position) {
		if (NetworkHelper.isNetworkAvailable(context)) {
			long reviewId = review.optLong("reviewId");
			long movieId = review.optLong("movieId");
			String nickName = userJson.optString("nickName");
			String url = "http://203.0.113.10:8080/MovieApi/review/supportMovieReview.action";
			ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("reviewId", reviewId));
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("nickName", nickName));
			if (1 == flag) {
				params.add(new ParameterVO("type", flag));
			} else {
				params.add(new ParameterVO("type", flag));
			}
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
			final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(context);
			progressDialog.show();
			request.setCacheEnable(false);
			request.startAsynRequest(new GalHttpLoadCallBack() {

				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					String errorCode = result.optString("errorCode");
					// "0000" applies the requested vote to the row. "0001" shows the server
					// message and resets the row to "2". "0002" only shows the message. Any other
					// code stores "1" in items and updates the row with the last argument true.
					// Exceptions thrown by the adapter are swallowed in every branch.
					if ("0000".equals(errorCode)) {
						try {
							reviewAdapter.updateSupportReject(position, flag, false);
						} catch (Exception e) {
						}
					} else if ("0001".equals(errorCode)) {
						toastMsg(result.optString("message"));
						try {
							reviewAdapter.updateSupportReject(position, 2, false);
						} catch (Exception e) {
						}
					} else if ("0002".equals(errorCode)) {
						toastMsg(result.optString("message"));
					} else {
						try {
							items.get(position).put("support", "1");
							reviewAdapter.updateSupportReject(position, flag, true);
						} catch (Exception e) {
						}
					}
				}

				public void loadFailure(String failureMsg) {
					// A transport failure leaves the row's vote state unchanged and only shows the
					// failure text.
					progressDialog.cancel();
					toastMsg(failureMsg);
				}
			});
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:// 登录回来
					// After a login the stored user is re-read, and the avatar reloads immediately
					// instead of waiting for onResume.
					userJson = UserManager.getUserInfo(context);
					userId = userJson.optLong("userId");
					loadUserAvatar(userJson);
					break;
				case 2:// 发表评论影评或者导评
					// Same reset as a pull-down refresh, so the new review or reply appears in a
					// list rebuilt from page 0.
					pageIndex = 0;
					allReviewsJson = new JSONArray();
					items = new ArrayList<Map<String, Object>>();
					getMovieReviews(true);
					try {
						JSONObject json = new JSONObject();
						json.put("用户Id", userId);
						traceEvent("电影评论_发表评论", json);
					} catch (JSONException e) {
					}
					break;
				case 3:// 新浪微博
					// Codes 3 to 6 finish the forward that was pending when the OAuth page opened:
					// 3 and 4 forward the review text, 5 and 6 the link. If the binding still left
					// the uid empty or "{}", nothing is forwarded.
					userJson = UserManager.getUserInfo(context);
					userId = userJson.optLong("userId");
					String weiboUid = userJson.optString("weiboUid");
					if (!TextUtils.isEmpty(weiboUid) && !("{}".equals(weiboUid))) {
						try {
							FunctionUtil.forwardReview(userId, "", weiboUid, reviewId, MovieReviewListActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 4:// 腾讯微博
					userJson = UserManager.getUserInfo(context);
					userId = userJson.optLong("userId");
					String tengxunUid = userJson.optString("tengxunUid");
					if (!TextUtils.isEmpty(tengxunUid) && !("{}".equals(tengxunUid))) {
						try {
							FunctionUtil.forwardReview(userId, tengxunUid, "", reviewId, MovieReviewListActivity.this);
						} catch (Exception e) {
						}
					}
					break;
				case 5:
					userJson = UserManager.getUserInfo(context);
					userId = userJson.optLong("userId");
					weiboUid = userJson.optString("weiboUid");
					if (!TextUtils.isEmpty(weiboUid) && !("{}".equals(weiboUid))) {
						try {
							FunctionUtil.forwardReviewLink(userId, "", weiboUid, reviewId, MovieReviewListActivity.this);
						} catch (Exception e) {
						}
					}
					break;
				case 6:
					userJson = UserManager.getUserInfo(context);
					userId = userJson.optLong("userId");
					tengxunUid = userJson.optString("tengxunUid");
					if (!TextUtils.isEmpty(tengxunUid) && !("{}".equals(tengxunUid))) {
						try {
							FunctionUtil.forwardReviewLink(userId, tengxunUid, "", reviewId, MovieReviewListActivity.this);
						} catch (Exception e) {
						}
					}
					break;
			}
		}
	}
}
