/*
 * Builds and submits a movie invitation: the screen shows the chosen movie, cinema, invitee names,
 * date, theme and signature, and the user changes each through child screens started for a result.
 * onActivityResult stores what each child returns, either replacing one of four invitee arrays or
 * the movie or cinema state, and setDataToDear redraws the invitee label from all four arrays. The
 * send button checks the network, then login (a userId of 0 opens login), then validate, and then
 * sendInviterInfo posts every field plus a JSON of the four arrays. Only when the server reports
 * success does sendSms text the contact invitees, the stored invite count rise by one and the Me
 * screen open.
 */
package com.evlafen.movie.activity.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.cinema.CommonCinemaListActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.movie.CommonMovieListActivity;
import com.evlafen.movie.activity.system.ContactListActivity;
import com.evlafen.movie.activity.system.DoubanUserListActivity;
import com.evlafen.movie.activity.system.TengxunUserListActivity;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.DatePickUtil;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.MovieInfoVO;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写邀请页面
 * 
 */
public class InviteActivity extends BaseMenuActivity {
	/**
	 * Null until a cinema is picked, and reset to null when a new movie is picked; while it is
	 * null the send omits cinemaId and address.
	 */
	private JSONObject cinemaInfo;
	private TextView title_tv;
	private LinearLayout cinema_layout;
	private LinearLayout dear_layout;
	private EditText signature_et;
	private EditText theme_et;
	private TextView dear_tv;
	private TextView cinema_tv;
	private ImageButton back_ib;
	private ImageButton right_ib;
	private ImageView clear_iv;
	private ImageView movie_image_iv;
	private DisplayImageOptions options;
	/**
	 * Custom date view whose getString() supplies the date both for the request and for the SMS
	 * text.
	 */
	private DatePickUtil date_tv;
	private StringBuilder nikeNames = new StringBuilder();
	private MovieInfoVO movieInfo;
	private TextView movie_name_tv;
	private TextView count_tv;
	private TextView direct_tv;
	private TextView actor_tv;
	private TextView type_tv;
	private TextView pudate_tv;
	private TextView duration_tv;
	/**
	 * Each of the four invitee arrays holds the picks from one source and is replaced whole when
	 * that source's picker returns; the clear button empties all four together, and their union is
	 * what the label shows and the request sends.
	 */
	private JSONArray evlafenInvitees = new JSONArray();
	private JSONArray doubanInvitees = new JSONArray();
	private JSONArray tengxunInvitees = new JSONArray();
	private JSONArray contactInvitees = new JSONArray();
	private JSONArray wantsee_evlafenInvitees = new JSONArray();

	// 记录电影评分
	private View score_layout;
	// 记录信息
	private long userId;
	/**
	 * Loaded from the stored user, but overwritten with the trimmed signature text just before
	 * sending, so events tracked after a send carry the signature.
	 */
	private String nickName;

	/**
	 * The login and OAuth screens in this class are started with the literal code 100 and handled
	 * by the case 100 branch of onActivityResult.
	 */
	public static final int REQUESTCODE_MOVIE_USER = 17;
	private static final int REQUESTCODE_LOGIN = 4;
	private static final int REQUESTCODE_MOVIE = 5;
	private static final int REQUESTCODE_CINEMA = 6;
	public static final int REQUESTCODE_CONTACT = 8;
	public static final int REQUESTCODE_DOUBAN = 9;
	public static final int REQUESTCODE_TENGXUN = 16;// 请求码腾讯

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setUpViews, because the views are looked up by id in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_invite);
		setUpViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// imageLoader is the inherited loader assigned in initPage; stopping it here halts poster
		// loading while the screen is hidden.
		imageLoader.stop();
	}

	/**
	 * A null user means no stored login: the signature is cleared, but userId and nickName keep
	 * their previous values. Otherwise the signature defaults to the nickname.
	 */
	private void setUserInfo(JSONObject userinfo) {
		if (userinfo != null) {
			userId = userinfo.optLong("userId");
			nickName = userinfo.optString("nickName");
			signature_et.setText(nickName);
		} else {
			// 未获取到用户信息时清空签名
			signature_et.setText("");
		}
	}

	/**
	 * 获取页面控件
	 */
	@Override
	protected void getViewFromPage() {
		// initPage and setEvent dereference these fields, so they must be looked up before either
		// runs.
		super.getViewFromPage();
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		right_ib = (ImageButton) findViewById(R.id.right_ib);
		title_tv = (TextView) findViewById(R.id.title_tv);
		clear_iv = (ImageView) findViewById(R.id.clear_iv);
		movie_image_iv = (ImageView) findViewById(R.id.movie_image_iv);
		movie_name_tv = (TextView) findViewById(R.id.movie_name_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		direct_tv = (TextView) findViewById(R.id.direct_tv);
		actor_tv = (TextView) findViewById(R.id.actor_tv);
		type_tv = (TextView) findViewById(R.id.type_tv);
		pudate_tv = (TextView) findViewById(R.id.pudate_tv);
		duration_tv = (TextView) findViewById(R.id.duration_tv);
		dear_layout = (LinearLayout) findViewById(R.id.dear_layout);
		cinema_layout = (LinearLayout) findViewById(R.id.cinema_layout);
		dear_tv = (TextView) findViewById(R.id.dear_tv);
		date_tv = (DatePickUtil) findViewById(R.id.date_tv);
		cinema_tv = (TextView) findViewById(R.id.cinema_tv);
		theme_et = (EditText) findViewById(R.id.theme_et);
		signature_et = (EditText) findViewById(R.id.signature_et);
		score_layout = findViewById(R.id.score_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面恢复时重新加载用户信息
		JSONObject userinfo = UserManager.getUserInfo(this);
		setUserInfo(userinfo);
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("邀请页面");
		right_ib.setImageResource(R.drawable.icon_invite);
		// 获取传递过来的电影对象，并加载电影图片和评分
		movieInfo = (MovieInfoVO) getIntent().getSerializableExtra("movieInfo");
		imageLoader = ImageLoader.getInstance();
		// Posters are cached in memory and on disk, and the loading3 stub shows while a fetch is
		// in progress.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.loading3).build();
		// 显示电影信息
		setMovieInfo(movieInfo);
		// 显示影院信息
		setCinemaInfo();
		// 显示邀请对象信息
		setInviteeInfo();
	}

	/**
	 * 设置邀请对象的信息
	 */
	private void setInviteeInfo() {
		// Preselected invitees arrive as JSON strings in the intent. A malformed string is ignored
		// and leaves the empty array. Only the evlafen and douban extras are read.
		String _evlafenInvitees = getIntent().getStringExtra("evlafenInvitees");
		if (!TextUtils.isEmpty(_evlafenInvitees)) {
			try {
				evlafenInvitees = new JSONArray(_evlafenInvitees);
				// setDataToDear rebuilds the label from all arrays, so calling it once per source
				// just redraws the same label.
				setDataToDear(evlafenInvitees, 4);
			} catch (JSONException e) {
			}
		}
		String _doubanInvitees = getIntent().getStringExtra("doubanInvitees");
		if (!TextUtils.isEmpty(_doubanInvitees)) {
			if (!TextUtils.isEmpty(_doubanInvitees)) {
				try {
					doubanInvitees = new JSONArray(_doubanInvitees);
					setDataToDear(doubanInvitees, 2);
				} catch (JSONException e) {

				}
			}
		}
	}

	/**
	 * 显示电影信息，没有电影时隐藏评分区域
	 * 
	 * @param movieInfoVO
	 */
	private void setMovieInfo(MovieInfoVO movieInfoVO) {
		// Reads the movieInfo field rather than the parameter; every call here passes that same
		// field, so the two agree.
		if (movieInfo != null) {
			score_layout.setVisibility(View.VISIBLE);
			movie_name_tv.setText(movieInfo.getMovieName());
			try {
				// The average score string is parsed to a double before formatting; a non-numeric
				// score throws, the exception is swallowed, and the previous score text stays.
				count_tv.setText(FunctionUtil
						.distanceToJust1Point(Double.parseDouble(movieInfo
								.getAverageScore()))
						+ "");
			} catch (NumberFormatException e) {
			}
			// Each detail line is a format string resource filled with one movie field.
			direct_tv.setText(String.format(
					context.getString(R.string.invite_detail_director),
					movieInfo.getDirect()));
			actor_tv.setText(String.format(
					context.getString(R.string.invite_detail_actor),
					movieInfo.getActor()));
			type_tv.setText(String.format(
					context.getString(R.string.invite_detail_type),
					movieInfo.getType()));
			pudate_tv.setText(String.format(
					context.getString(R.string.invite_detail_pubdate),
					movieInfo.getPubdate()));
			duration_tv.setText(String.format(
					getResources().getString(R.string.invite_detail_duration),
					movieInfo.getMovieDuration()));
			// 加载电影图片
			String imageUrl = movieInfo.getImageUrl();
			// The poster loads only when specialStringToText leaves a non-empty URL. The path is
			// converted by turnImageUrlToSUrl and appended to the static image base.
			if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(imageUrl))) {
				// 将其他类型图片都转换成s图片
				imageUrl = FunctionUtil
						.turnImageUrlToSUrl(imageUrl);
				imageLoader.displayImage("http://www.movieapp.example/static/"
						+ imageUrl, movie_image_iv, options, context);
			}
			// Prefills the theme from the movie name, which overwrites any theme typed before a
			// new movie is picked.
			theme_et.setText(String.format(
					context.getString(R.string.movie_detail_theme),
					movieInfo.getMovieName()));
		} else {
			// INVISIBLE rather than GONE keeps the score area's space in the layout.
			score_layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示影院信息
	 */
	private void setCinemaInfo() {
		// With no cinema the label is left as it is; the movie-result branch clears it explicitly.
		if (cinemaInfo != null) {
			cinema_tv.setText(cinemaInfo.optString("cinemaName"));
		}
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order: network, then login, then form validation; each
				// failure stops the send.
				if (!NetworkHelper.isNetworkAvailable(context)) {
					toastMsg(getResources().getString(R.string.error_network));
					return;
				}

				// A userId of 0 means no login; login returns with code 100, which reloads the
				// user from storage.
				if (0 == userId) {
					startActivityForResult(
							new Intent(context, LoginActivity.class),
							100);
				} else {
					String tips = validate();
					if (!TextUtils.isEmpty(tips)) {
						toastMsg(tips);
					} else {
						track("邀请_发送邀请按钮");
						// The SMS step runs only after the server has saved the invite.
						sendInviterInfo();
					}
				}
			}
		});
		clear_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the label and all four arrays, so validate then rejects a send until
				// invitees are picked again.
				dear_tv.setText("");
				nikeNames = new StringBuilder("");
				evlafenInvitees = new JSONArray();
				doubanInvitees = new JSONArray();
				tengxunInvitees = new JSONArray();
				contactInvitees = new JSONArray();
			}
		});
		movie_image_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到电影列表
				Intent intent = new Intent(InviteActivity.this,
						CommonMovieListActivity.class);
				intent.putExtra("tag", "1");
				// The movie list returns a serialized movieInfo under REQUESTCODE_MOVIE.
				startActivityForResult(intent, REQUESTCODE_MOVIE);
			}
		});
		dear_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invitee picking needs a movie because the want-see option sends its id and name.
				if (movieInfo == null) {
					toastMsg(getResources().getString(
							R.string.invite_select_movie));
				} else {
					PopDialog dlg = new PopDialog();
					// 弹出邀请对象选择框
					final Dialog dialog = dlg.popDialog(context, display,
							R.array.forwad_item3);
					dialog.show();
					// 设置弹出框item的点击事件
					dlg.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {
						@Override
						public void onItemClick(int position) {
							// The user is read from storage at each click, so a link made moments
							// earlier is seen.
							JSONObject user = UserManager
									.getUserInfo(context);
							switch (position) {
							case 0:
								// 选择我的联系人
								startActivityForResult(new Intent(context,
										ContactListActivity.class),
										REQUESTCODE_CONTACT);
								break;
							case 1:
								// 选择豆瓣好友
								if (user == null) {
									startActivityForResult(new Intent(context,
											LoginActivity.class),
											100); // 如果用户未登录，则先登录
								} else {
									String doubanUid = user
											.optString("doubanUid");
									// With no douban uid linked, the OAuth page opens with type
									// douban and returns code 100, which reloads the user; the
									// next pick of this option then reaches the friend list.
									if (TextUtils
											.isEmpty(FunctionUtil
													.specialStringToText(doubanUid))) {
										Intent intent = new Intent(context,
												OAuthWebViewActivity.class);
										intent.putExtra("type", "douban");
										intent.putExtra("userId", userId);
										startActivityForResult(intent,
												100);
									} else {
										startActivityForResult(new Intent(
												context,
												DoubanUserListActivity.class),
												REQUESTCODE_DOUBAN);
									}
								}
								break;
							case 2:
								// 选择腾讯好友
								if (user == null) {
									startActivityForResult(new Intent(context,
											LoginActivity.class),
											100); // 如果用户未登录，则先登录
								} else {
									String tengxunUid = user
											.optString("tengxunUid");
									// Same flow as douban, with OAuth type qweibo and the tengxun
									// friend list.
									if (TextUtils.isEmpty(FunctionUtil
											.specialStringToText(tengxunUid))) {
										Intent intent = new Intent(context,
												OAuthWebViewActivity.class);
										intent.putExtra("type", "qweibo");
										intent.putExtra("userId", userId);
										startActivityForResult(intent,
												100);
									} else {
										startActivityForResult(new Intent(
												context,
												TengxunUserListActivity.class),
												REQUESTCODE_TENGXUN);
									}
								}
								break;
							case 3:
								// 选择想看此电影的人
								Intent i = new Intent(context,
										WantSeeMovieUserListActivity.class);
								// The want-see list is scoped to the current movie by its id and
								// name.
								i.putExtra("movieId", movieInfo.getMovieId());
								i.putExtra("movieName",
										movieInfo.getMovieName());
								startActivityForResult(i,
										REQUESTCODE_MOVIE_USER);
								break;
							default:
								break;
							}
						}
					});
				}
			}
		});
		cinema_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到影院列表
				Intent intent = new Intent(InviteActivity.this,
						CommonCinemaListActivity.class);
				// A cinema needs a movie whose status is "1"; any other status shows a toast and
				// no list opens.
				if (movieInfo == null) {
					toastMsg(getResources().getString(
							R.string.invite_select_movie));
					return;
				} else if (!"1".equals(movieInfo.getMovieStatus())) {
					toastMsg("暂无上映的影院！");
					return;
				} else {
					intent.putExtra("movieId", movieInfo.getMovieId());
				}
				startActivityForResult(intent, REQUESTCODE_CINEMA);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so cancelling a child screen leaves all state
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_LOGIN:
				try {
					setUserInfo(new JSONObject(data
							.getStringExtra("userinfo")));
				} catch (JSONException e) {
				}
				break;
			case REQUESTCODE_MOVIE:
				// The chosen cinema and its label are cleared because the cinema list depends on
				// the movie chosen before.
				cinemaInfo = null;
				cinema_tv.setText("");
				// The new movie replaces the old one and redraws the movie area, including a fresh
				// theme.
				movieInfo = (MovieInfoVO) data
						.getSerializableExtra("movieInfo");
				setMovieInfo(movieInfo);
				// Tracking failures are swallowed so they cannot undo or block the selection
				// already applied.
				try {
					JSONObject json = new JSONObject();
					json.put("用户Id", userId);
					json.put("用户昵称", nickName);
					json.put("电影Id", movieInfo.getMovieId());
					json.put("电影名称", movieInfo.getMovieName());
					traceEvent("邀请_邀请选择电影", json);
				} catch (Exception e) {
				}
				break;
			// 选择影院
			case REQUESTCODE_CINEMA:
				try {
					// A malformed cinemaInfo string skips both the label update and the tracking.
					cinemaInfo = new JSONObject(data
							.getStringExtra("cinemaInfo"));
					setCinemaInfo();
					try {
						JSONObject json = new JSONObject();
						json.put("用户Id", userId);
						json.put("用户昵称", nickName);
						json.put("影院Id", cinemaInfo.optLong("cinemaId"));
						json.put("影院名称", cinemaInfo.optString("cinemaName"));
						traceEvent("邀请_选择影院", json);
					} catch (Exception e) {
					}
				} catch (JSONException e) {
				}
				break;
			// 选择邀请人(我的联系人)
			case REQUESTCODE_CONTACT:
				try {
					// The contact array is replaced, not merged, and the label is rebuilt from all
					// four sources.
					contactInvitees = new JSONArray(
							data.getStringExtra("contactsInvitees"));
					setDataToDear(contactInvitees, 3);
					track("邀请_选择邀请对象(我的联系人)");
				} catch (JSONException e) {
				}
				break;
			// 选择邀请人（豆瓣）
			case REQUESTCODE_DOUBAN:
				try {
					doubanInvitees = new JSONArray(
							data.getStringExtra("doubanInvitees"));
					setDataToDear(doubanInvitees, 2);
					track("邀请_选择邀请对象(豆瓣好友)");
				} catch (JSONException e) {
				}
				break;
			// 选择邀请人（腾讯）
			case REQUESTCODE_TENGXUN:
				try {
					tengxunInvitees = new JSONArray(
							data.getStringExtra("tengxunInvitees"));
					setDataToDear(tengxunInvitees, 1);
					track("邀请_选择邀请对象(腾讯好友)");
				} catch (JSONException e) {
				}
				break;
			// 选择邀请人（想看此电影的人）
			case REQUESTCODE_MOVIE_USER:
				try {
					evlafenInvitees = new JSONArray(
							data.getStringExtra("evlafenInvitees"));
					// setDataToDear builds the label from the four fields, so the evlafenInvitees
					// just stored shows up whatever array is passed.
					setDataToDear(wantsee_evlafenInvitees, 3);
					track("邀请_选择邀请对象(想看此电影的人)");
				} catch (JSONException e) {
				}
				break;
			case 100:// 登录或者授权 返回
				// Reloads the stored user after login or OAuth, which picks up a new userId or a
				// newly linked uid.
				JSONObject user = UserManager.getUserInfo(context);
				setUserInfo(user);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 记录带用户信息的统计事件
	 * 
	 * @param key
	 */
	private void track(String key) {
		// Each event payload carries the current userId and nickName; any failure is swallowed.
		try {
			JSONObject json = new JSONObject();
			json.put("用户Id", userId);
			json.put("用户昵称", nickName);
			traceEvent(key, json);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示邀请对象
	 * 
	 * @param jsonArray
	 * @param flag
	 */
	private void setDataToDear(JSONArray jsonArray, int flag) {
		// Ignores both arguments and reads the four fields, appending each entry's nickName plus a
		// comma in the order evlafen, douban, contact, tengxun. With evlafen [{nickName:A}] and
		// contact [{nickName:B}] the builder holds "A,B," and the label becomes "A,B".
		try {
			// 获取dear_tv中数据之前首先清空
			dear_tv.setText("");
			StringBuilder sb = new StringBuilder("");
			System.out.println("evlafenInvitees = " + evlafenInvitees.toString());
			System.out.println("doubanInvitees = " + doubanInvitees.toString());
			System.out.println("contactInvitees = "
					+ contactInvitees.toString());
			System.out.println("tengxunInvitees = "
					+ tengxunInvitees.toString());
			// Arrays for which judgeJsonArray returns true are skipped.
			if (!FunctionUtil.judgeJsonArray(evlafenInvitees)) {
				for (int i = 0; i < evlafenInvitees.length(); i++) {
					// A non-object entry makes optJSONObject return null; the resulting exception
					// is caught below and the label stays empty.
					sb.append(evlafenInvitees.optJSONObject(i).optString(
							"nickName")).append(",");
				}
			}
			if (!FunctionUtil.judgeJsonArray(doubanInvitees)) {
				for (int i = 0; i < doubanInvitees.length(); i++) {
					sb.append(doubanInvitees.optJSONObject(i).optString(
							"nickName")).append(",");
				}
			}
			if (!FunctionUtil.judgeJsonArray(contactInvitees)) {
				for (int i = 0; i < contactInvitees.length(); i++) {
					sb.append(contactInvitees.optJSONObject(i).optString(
							"nickName")).append(",");
				}
			}
			if (!FunctionUtil.judgeJsonArray(tengxunInvitees)) {
				for (int i = 0; i < tengxunInvitees.length(); i++) {
					sb.append(tengxunInvitees.optJSONObject(i).optString(
							"nickName")).append(",");
				}
			}
			// When every array is empty the builder is empty and deleteCharAt(-1) throws; the
			// catch leaves the label as the empty text set above.
			sb.deleteCharAt(sb.length() - 1); // 去掉最后一个","
			dear_tv.setText(sb.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * 发送短信
	 */
	private void sendSms() {
		// Sends nothing when there are no contact invitees.
		if (contactInvitees == null
				|| contactInvitees.length() <= 0
				|| "[]".equals(contactInvitees)) {
			return;
		}
		try {
			// The message joins the signature, date, cinema label and movie name with four fixed
			// text resources between them.
			String inviteInfo = signature_et.getText().toString()
					+ getResources().getString(R.string.invite_invite_des1)
					+ date_tv.getString()
					+ getResources().getString(R.string.invite_invite_des2)
					+ cinema_tv.getText().toString()
					+ getResources().getString(R.string.invite_invite_des3)
					+ movieInfo.getMovieName()
					+ getResources().getString(R.string.invite_invite_des4);
			if (contactInvitees.length() > 0) {
				for (int i = 0; i < contactInvitees.length(); i++) {
					// One SMS is sent per contact to its phoneNumber. An entry without that key
					// throws, which stops the remaining sends and skips the tracking.
					FunctionUtil.sendSms(contactInvitees.getJSONObject(i)
							.getString("phoneNumber"), inviteInfo);
				}
				track("邀请_短信邀请");
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 发送邀请信息
	 */
	private void sendInviterInfo() {
		// The trimmed signature is sent as the inviter and also replaces nickName for later
		// events.
		nickName = signature_et.getText().toString().trim();
		String theme = theme_et.getText().toString().trim();
		// Aborts before any request when getNullValue leaves the theme empty.
		if (TextUtils.isEmpty(FunctionUtil.getNullValue(theme).toString())) {
			toastMsg("主题内容为空或输入了非法内容");
			return;
		}

		ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
		params.add(new ParameterVO("userId", userId));
		params.add(new ParameterVO("inviter", nickName));
		params.add(new ParameterVO("inviteDate", date_tv.getString().toString()));
		params.add(new ParameterVO("movieId", movieInfo.getMovieId()));
		// The cinema is optional, and its address is sent as baseAddress followed directly by
		// detailAddress.
		if (cinemaInfo != null) {
			params.add(new ParameterVO("cinemaId", cinemaInfo.optLong(
					"cinemaId", 0)));
			params.add(new ParameterVO("address", cinemaInfo
					.optString("baseAddress")
					+ cinemaInfo.optString("detailAddress")));
		}
		// Sends the untrimmed theme text; the trimmed copy is used only for the emptiness check.
		params.add(new ParameterVO("theme", theme_et.getText().toString()));
		params.add(new ParameterVO("longitude", CommonManager.getInstance()
				.getLongitude(this)));
		params.add(new ParameterVO("latitude", CommonManager.getInstance()
				.getLatitude(this)));
		JSONObject json = null;
		try {
			json = new JSONObject();
			// All four invitee arrays travel together as one JSON string under the invitees
			// parameter.
			json.put("contactInvitees", contactInvitees);
			json.put("tengxunInvitees", tengxunInvitees);
			json.put("doubanInvitees", doubanInvitees);
			json.put("evlafenInvitees", evlafenInvitees);
		} catch (JSONException e) {
		}
		params.add(new ParameterVO("invitees", json.toString()));
		GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
				"http://203.0.113.10:8080/MovieApi/user/saveUserInvite.action",
				params);
		// Caching is disabled so that every send reaches the server.
		request.setCacheEnable(false);
		final ProgressDialog progressDialog = FunctionUtil
				.getSubmitDataDialog(context);
		// The progress dialog stays up until one of the two callbacks cancels it.
		progressDialog.show();
		request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
			@Override
			public void loadSuccess(JSONObject result) {
				progressDialog.cancel();
				toastMsg(getResources().getString(
						R.string.invite_sending_success));
				sendSms();
				// 邀请信息发送成功后，更改用户属性
				JSONObject obj = UserManager.getPropertyCount(InviteActivity.this);
				if (obj != null) {
					// 邀请次数加1
					int optInt = obj.optInt("inviteCount");
					try {
						obj.put("inviteCount", ++optInt);
					} catch (JSONException e) {
					}
				}
				UserManager.saveProperty(InviteActivity.this, obj); // 更改用户属性数据
				// Marks the Me menu item and opens MeActivity on its invite tab, with canBeBack so
				// the user can return.
				setMenuDefaultStyle(SELECT_ME);// 更改图标样式
				Intent i = new Intent(context, MeActivity.class);
				i.putExtra("canBeBack", true);
				i.putExtra("whichLabel", "invite");
				startActivity(i);
				track("邀请_平台邀请");
			}

			@Override
			public void loadFailure(String failureMsg) {
				// On failure only the message is shown, and all form state is kept so the user can
				// send again.
				toastMsg(failureMsg);
				progressDialog.cancel();
			}
		});
	}

	/**
	 * 检验是否可以提交
	 * 
	 * @return
	 */
	private String validate() {
		// Returns the first message that applies, checking movie, then invitees (by the label
		// text), then date, then signature; an empty string means the form may be sent.
		String tips = "";
		final Resources resources = getResources();
		if (movieInfo == null || "{}".equals(movieInfo)) {
			tips = resources.getString(R.string.invite_empty_movie);
		} else if (TextUtils.isEmpty(dear_tv.getText().toString().trim())) {
			tips = resources.getString(R.string.invite_empty_invitees);
		} else if (TextUtils.isEmpty(date_tv.getString().toString().trim())) {
			tips = resources.getString(R.string.invite_empty_time);
		} else if (TextUtils.isEmpty(signature_et.getText().toString().trim())) {
			tips = resources.getString(R.string.invite_empty_signature);
		}
		return tips;
	}

}
