/*
 * Lets a signed-in user write a new short review of a movie or a reply to an existing review,
 * posts it with an asynchronous signed HTTP request, and returns RESULT_OK to the caller on
 * success. initPage reads the mode, ids and names from the launching intent. onResume loads the
 * stored user, fills the title, mention prefix and starting text, and turns on the tengxun and
 * sina sync toggles when the matching uid exists. Each toggle keeps its on or off state in its
 * view tag, which is read when the request is built. enterContent is captured in onResume and
 * exitContent is updated on every edit; comparing them decides whether leaving asks to submit
 * first.
 */
package com.evlafen.movie.activity.movie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.ParameterVO;
import com.evlafen.movie.wxapi.WXEntryActivity;
import com.galhttprequest.GalHttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 对于电影发评论类<br/>
 * </p>
 */
public class MovieReviewAddActivity extends BaseActivity {

	/**
	 * 登陆用户
	 */
	private JSONObject userJson = null;

	/**************************************** 电影评论属性 *************************************************/
	/**
	 * 电影名
	 */
	private String movieName = "";
	/**
	 * 电影Id
	 */
	private long movieId;
	/**
	 * 评论Id
	 */
	private long reviewId;
	/**
	 * 腾讯用户Id
	 */
	private String tengxunUid = "";
	/**
	 * 新浪微博用户Id
	 */
	private String weiboUid = "";
	/**
	 * 用户Id
	 */
	private long userId;
	/**
	 * 回复某个用户
	 */
	private String atUsers = "";
	/**
	 * 被回复用户的昵称
	 */
	private String nickName = "";
	/**
	 * 是否是回复评论标志
	 */
	private String ADD_REVIEW = "1";
	/**
	 * Values compared with flag: ADD_REVIEW routes submission to sendShortReview, ADD_REVIEW_BACK
	 * to sendReviewFeedback.
	 */
	private String ADD_REVIEW_BACK = "2";
	private String flag = ADD_REVIEW;

	/**
	 * 是否同步微博
	 */
	private String SYNC_REVIEW_FLAG = "1";

	/**
	 * 添加电影评论，统计进入和退出的时候内容，看内容是否改变，如果改变则即时提示
	 */
	private String enterContent = "";
	/**
	 * Set from the trimmed text on every edit, so it always holds the latest content to compare
	 * against enterContent.
	 */
	private String exitContent = "";

	/**************************************** 控件属性 *************************************************/
	private EditText content_et;
	private ImageView user_avatar_iv;
	/**
	 * 腾讯微博图片，如果有用户腾讯的Id，设置状态为SYNC_REVIEW_FLAG
	 * 
	 */
	private ImageView tengxun_iv;
	/**
	 * Unlike the two sync toggles, this button keeps no tag state; it only starts a share of the
	 * current text.
	 */
	private ImageView weixin_iv;
	/**
	 * 新浪微博图片，如果有用户新浪的Id，设置状态为SYNC_REVIEW_FLAG
	 */
	private ImageView sina_iv;

	/**
	 * count_btn shows how many of the 140 allowed characters remain; alt_tv holds the mention
	 * prefix that is sent as the atUsers parameter.
	 */
	private TextView title_tv, alt_tv, count_btn;
	private ImageButton back_ib, add_review_ib;

	/**************************************** 图片展示 ******************************************************/

	/**
	 * 用户头像显示属性
	 */
	private DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().showStubImage(R.drawable.avatar_bg)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_review_add);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();

		back_ib = (ImageButton) findViewById(R.id.close_ib);
		title_tv = (TextView) findViewById(R.id.title_tv);
		alt_tv = (TextView) findViewById(R.id.alt_tv);
		add_review_ib = (ImageButton) findViewById(R.id.add_review_ib);

		content_et = (EditText) findViewById(R.id.content_et);
		user_avatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);

		// 腾讯微博
		tengxun_iv = (ImageView) findViewById(R.id.tengxun_iv);

		weixin_iv = (ImageView) findViewById(R.id.weixin_iv);

		/**
		 * 新浪微博
		 * 
		 */
		sina_iv = (ImageView) findViewById(R.id.sina_iv);

		count_btn = (TextView) findViewById(R.id.count_btn);

	}

	@Override
	protected void initPage() {
		super.initPage();
		// getStringExtra returns null when the extra is absent, replacing the ADD_REVIEW default;
		// neither branch of startAddReviewFlow then matches, and onResume takes the reply branch.
		flag = getIntent().getStringExtra("flag");
		atUsers = getIntent().getStringExtra("atUsers");
		movieId = getIntent().getLongExtra("movieId", 0);
		reviewId = getIntent().getLongExtra("reviewId", 0);
		nickName = getIntent().getStringExtra("nickName");
		movieName = getIntent().getStringExtra("movieName");
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		/**
		 * 返回按钮事件
		 */
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so adding or removing only edge spaces counts as
				// unchanged and the activity closes without asking.
				if (enterContent.equals(exitContent)) {
					finish();
					traceEvent("增加电影评论_返回");
				} else {
					showDialogTips();
				}
			}
		});

		/**
		 * 添加评论，改变的字数
		 */
		content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text is stored for the leave check, while the length below counts
				// the untrimmed text.
				exitContent = s.toString().trim();
				int editStart = content_et.getSelectionStart();
				int editEnd = content_et.getSelectionEnd();

				// 输入字符的长度
				int editLength = s.toString().length();
				if (editLength > 140) {
					toastMsg("你输入的字数已经超过了限制！");
					// Removes the characters past 140 just before the cursor at once, so the text
					// ends at 140 however much one input added. The cursor goes back to where the
					// removed characters were.
					int tempSelection = Math.max(editStart - (editLength - 140), 0);
					// Example: pasting 10 characters at position 50 into 136 gives length 146 with
					// the cursor at 60; tempSelection is 60 - 6 = 54, so characters 54 to 60 are
					// deleted and the last 6 pasted characters are dropped.
					s.delete(tempSelection, tempSelection + editLength - 140);
					content_et.setText(s);
					content_et.setSelection(tempSelection);
					count_btn.setText("0");
				} else {
					// Example: 25 characters typed shows "115".
					count_btn.setText(140 - editLength + "");
				}
			}
		});

		/**
		 * 增加评论
		 */
		add_review_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddReviewFlow();
			}
		});

		/**
		 * 按软键盘发送评论
		 */
		content_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// userId is re-read from userJson before sending, and the done key
							// always sends a short review whatever the flag is.
							userId = userJson.optLong("userId");
							sendShortReview();
						}
						// Returning false leaves the editor's default handling of the action in
						// place.
						return false;
					}
				});

		/**
		 * 加载腾讯微博分享
		 */
		tengxun_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no usable tengxun uid, the tap starts authorization under request code 100
				// instead of toggling; onResume turns the toggle on afterwards if a uid has been
				// stored.
				if (TextUtils.isEmpty(FunctionUtil
						.specialStringToText(tengxunUid))) {
					Intent intent = new Intent(context,
							OAuthWebViewActivity.class);
					intent.putExtra("type", "qweibo");
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 100);
				} else {
					// Tag "1" is SYNC_REVIEW_FLAG, meaning sync on; each tap flips between "1" and
					// "0" and swaps the icon to match.
					if ("1".equals(view.getTag())) {
						view.setTag("0");
						tengxun_iv
								.setImageResource(R.drawable.icon_share_tengxun_normal);
					} else {
						view.setTag("1");
						tengxun_iv.setImageResource(R.drawable.icon_share_tengxun);
					}
				}
			}
		});

		/**
		 * 加载新浪微博登录
		 */
		sina_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(FunctionUtil
						.specialStringToText(weiboUid))) {
					Intent intent = new Intent(context,
							OAuthWebViewActivity.class);
					intent.putExtra("type", "sina");
					intent.putExtra("userId", userId);
					startActivityForResult(intent, 100);
				} else {
					if ("1".equals(view.getTag())) {
						view.setTag("0");
						sina_iv.setImageResource(R.drawable.icon_share_sina_normal);
					} else {
						view.setTag("1");
						sina_iv.setImageResource(R.drawable.icon_share_sina);
					}
				}
			}
		});
		
		/**
		 * 分享到微信
		 */
		weixin_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the checked package is not installed, a download prompt is shown and nothing
				// is shared.
				if (!FunctionUtil.isInstallApp("com.tencent.mm", context)) {
					FunctionUtil.showDownLoadWeixinDialog(context);
				} else {
					Intent i = new Intent(
							MovieReviewAddActivity.this.context,
							WXEntryActivity.class);
					// The shared message is a fixed prefix containing the movie name, followed by
					// the trimmed content; empty content is still shared.
					String msg = ("这是我在豆邻影票客户端对电影<<" + movieName
							+ ">>电影的精彩影评，分享给你哦：")
							+ content_et.getText().toString().trim();
					i.putExtra("content", msg);
					i.putExtra("type", "text");
					
					startActivity(i);
				}
				
			}
		});
		
	}

	private void track(String key) {
		try {
			// If any put throws, the exception is swallowed and the event is not sent.
			JSONObject json = new JSONObject();
			json.put("电影Id", movieId);
			json.put("用户Id", userId);
			json.put("用户昵称", userJson.optString("nickName"));
			traceEvent(key, json);
		} catch (JSONException e) {
		}
	}

	/**
	 * 开始评论的流程
	 */
	private void startAddReviewFlow() {
		// The dialog's add button also calls this, so both submit paths share the same mode check.
		if (ADD_REVIEW.equals(flag)) {
			sendShortReview();
		} else if (ADD_REVIEW_BACK.equals(flag)) {
			sendReviewFeedback();
		}
	}

	/**
	 * 发送一句话评论
	 */
	private void sendShortReview() {
		// Only an entirely empty field is rejected; text made only of spaces passes this check and
		// is sent untrimmed.
		if (TextUtils.isEmpty(content_et.getText().toString())) {
			toastMsg("评论不能为空");
		} else {
			final ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("reviewFeedId", reviewId));
			// In add mode alt_tv is empty; in reply mode it holds the "@nickName atUsers" prefix
			// set in onResume.
			params.add(new ParameterVO("atUsers", alt_tv.getText().toString()));

			// 同步腾讯微博
			if (SYNC_REVIEW_FLAG.equals(tengxun_iv.getTag().toString())) {
				params.add(new ParameterVO("tengxunUid", tengxunUid));
				track("增加电影评论_同步到腾讯微博");
			}

			// 同步新浪微博
			if (SYNC_REVIEW_FLAG.equals(sina_iv.getTag().toString())) {
				params.add(new ParameterVO("weiboUid", weiboUid));
				track("增加电影评论_同步到新浪微博");
			}

			params.add(new ParameterVO("content", content_et.getText()
					.toString()));
			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(context);
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(
					context, "http://203.0.113.10:8080/MovieApi/review/saveMovieReview.action", params);
			request.setCacheEnable(false);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					toastMsg(result.optString("message"));
					// On success the locally stored reviewCount is raised by one so counts shown
					// elsewhere update without a refetch; if no counts are stored, this step is
					// skipped.
					JSONObject obj = UserManager
							.getPropertyCount(MovieReviewAddActivity.this);
					if (obj != null) {
						int optInt = obj.optInt("reviewCount");
						try {
							obj.put("reviewCount", optInt + 1);
						} catch (JSONException e) {
						}
						UserManager.saveProperty(MovieReviewAddActivity.this,
								obj);
					}
					track("增加电影评论_增加评论");
					// RESULT_OK with label "review" tells the calling activity that a review was
					// added before this one closes.
					Intent intent = new Intent(context,
							MovieReviewListActivity.class);
					intent.putExtra("label", "review");
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
					toastMsg(failureMsg);
				}
			});
		}
	}

	/**
	 * 回复电影评论
	 */
	private void sendReviewFeedback() {
		final String content = content_et.getText().toString().trim();
		// Unlike sendShortReview, this path trims the content first and also rejects content that
		// FunctionUtil.getNullValue turns into an empty string.
		if (TextUtils.isEmpty(FunctionUtil.getNullValue(content).toString())) {
			toastMsg("评论不能为空或输入了非法内容");
		} else {
			final ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
			params.add(new ParameterVO("reviewFeedId", reviewId));
			params.add(new ParameterVO("userId", userId));
			params.add(new ParameterVO("movieId", movieId));
			params.add(new ParameterVO("atUsers", alt_tv.getText().toString()));
			// Replies send the trimmed content plus the device position, and do not raise the
			// stored reviewCount.
			params.add(new ParameterVO("content", content));
			params.add(new ParameterVO("longitude", CommonManager.getInstance()
					.getLongitude(context)));
			params.add(new ParameterVO("latitude", CommonManager.getInstance()
					.getLatitude(context)));

			// 同步腾讯微博
			if (SYNC_REVIEW_FLAG.equals(tengxun_iv.getTag().toString())) {
				params.add(new ParameterVO("tengxunUid", tengxunUid));
				track("增加电影评论_同步到腾讯微博");
			}

			// 同步新浪微博
			if (SYNC_REVIEW_FLAG.equals(sina_iv.getTag().toString())) {
				params.add(new ParameterVO("weiboUid", weiboUid));
				track("增加电影评论_同步到新浪微博");
			}

			final ProgressDialog progressDialog = FunctionUtil
					.getSubmitDataDialog(context);
			GalHttpRequest request = GalHttpRequest.requestWithURLSign(
					context, "http://203.0.113.10:8080/MovieApi/review/saveMovieReview.action", params);
			request.setCacheEnable(false);
			progressDialog.show();
			request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

				@Override
				public void loadSuccess(JSONObject result) {
					progressDialog.cancel();
					toastMsg(result.optString("message"));
					Intent intent = new Intent(context,
							MovieReviewListActivity.class);
					intent.putExtra("label", "review");
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void loadFailure(String failureMsg) {
					progressDialog.cancel();
					toastMsg(failureMsg);
				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		userJson = UserManager.getUserInfo(this);
		// With no stored user, the title, mention prefix and enterContent are left unset, and only
		// the sync toggles are updated below.
		if (userJson != null) {
			tengxunUid = userJson.optString("tengxunUid");
			weiboUid = userJson.optString("weiboUid");
			userId = userJson.optLong("userId");
			String avatar = userJson.optString("avatar");
			if (!TextUtils.isEmpty(avatar)) {
				imageLoader.displayImage("http://www.movie-site.example/static/" + avatar,
						user_avatar_iv, userOptions, context);
			}
			// flag is compared again here, so a null flag from initPage shows the reply title.
			if (ADD_REVIEW.equals(flag)) {
				title_tv.setText("添加评论");
				alt_tv.setText("");
			} else {
				title_tv.setText("回复评论");
				// Example: nickName "Tom" with atUsers "@Ann" fills both views with "@Tom @Ann";
				// with no nickName only atUsers is used.
				if (TextUtils.isEmpty(nickName)) {
					alt_tv.setText(atUsers);
					content_et.setText(atUsers);
				} else {
					alt_tv.setText("@" + nickName + " " + atUsers);
					content_et.setText("@" + nickName + " " + atUsers);
				}
				// The cursor goes to the end so typing continues after the mention prefix.
				content_et.setSelection(content_et.getText().toString()
						.length());
			}
			// Setting the text above also fires the text watcher, so exitContent equals this value
			// and an untouched reply counts as unchanged.
			enterContent = content_et.getText().toString().trim();
		}
		// These blocks only switch sync on; a toggle the user switched off is switched back on at
		// every resume while its uid exists.
		if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(tengxunUid))) {
			tengxun_iv.setTag(SYNC_REVIEW_FLAG);
			tengxun_iv.setImageResource(R.drawable.icon_share_tengxun);
		}

		if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(weiboUid))) {
			sina_iv.setTag(SYNC_REVIEW_FLAG);
			sina_iv.setImageResource(R.drawable.icon_share_sina);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only authorization returns with code 100; this refreshes userId, and onResume, which
		// runs after this callback, reloads the uids.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				userId = UserManager.getUserInfo(this).optLong("userId");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handles the back key with the same unchanged-content check as the close button, but
			// without the trace event.
			if (enterContent.equals(exitContent)) {
				finish();
			} else {
				showDialogTips();
			}
		}
		return true;
	}

	private void showDialogTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.soft_tips))
				.setMessage("您已经编辑了评论内容，是否要进行添加到服务器？")
				.setPositiveButton("添加", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Starts the same submission as the add button; the activity closes only
						// when the request succeeds, so on failure the text stays for editing.
						startAddReviewFlow();
					}
				})
				.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Discards the edited text and closes without sending.
						finish();
					}
				}).create().show();
	}

}
