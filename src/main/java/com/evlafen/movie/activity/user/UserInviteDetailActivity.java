/*
 * Shows one invite record, passed in through the intent as a JSON string together with a mode tag.
 * initPage reads both extras and sets the title and signature label according to the tag.
 * setDataToview then copies the record's fields into the text views and loads the movie poster.
 * The movie id kept from the record is used later by the poster click to open the movie detail,
 * and a toast appears when that lookup returns 0.
 */
package com.evlafen.movie.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: UserInviteDetailActivity.java
 * @Package com.evlafen.movie.activity.user
 * @Description: 我的邀请和被邀请的详情
 */
public class UserInviteDetailActivity extends BaseMenuActivity {

    private ImageButton left_ib;

    private ImageView movie_image_iv;

    private TextView movie_name_tv;

    private TextView title;

    /**
     * Compared with equals against "1" and "2"; any other value, including a missing extra, leaves
     * the title and label as the layout defines them.
     */
    private String tag; // 1:<tag == "1">我的邀请 2:<tag == "2">被邀请

    private TextView count_tv;

    private TextView date_tv;

    private TextView dear_tv;

    private TextView cinema_tv; // 影院

    private TextView signature_tv;

    private TextView direct_tv;

    private TextView actor_tv;

    private TextView type_tv;

    private TextView pudate_tv;

    private TextView duration_tv;

    private TextView theme_tv;

    private TextView sign_tv;

    /**
     * Built in initPage from the inviteDetail extra and read by setDataToview, so it must be set
     * before setDataToview runs.
     */
    private JSONObject inviteDetail;

    /**
     * Set in setDataToview and read by the poster click handler; optLong gives 0 when the record
     * has no movieId.
     */
    private long movieId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_invite_detail);

        setUpViews();
    }

    @Override
    protected void getViewFromPage() {
        super.getViewFromPage();
        left_ib = (ImageButton) findViewById(R.id.back_ib);
        movie_image_iv = (ImageView) findViewById(R.id.movie_image_iv);
        title = (TextView) findViewById(R.id.title_tv);
        count_tv = (TextView) findViewById(R.id.count_tv);
        direct_tv = (TextView) findViewById(R.id.direct_tv);
        actor_tv = (TextView) findViewById(R.id.actor_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        pudate_tv = (TextView) findViewById(R.id.pudate_tv);
        duration_tv = (TextView) findViewById(R.id.duration_tv);
        theme_tv = (TextView) findViewById(R.id.theme_tv);
        dear_tv = (TextView) findViewById(R.id.dear_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        cinema_tv = (TextView) findViewById(R.id.cinema_tv);
        signature_tv = (TextView) findViewById(R.id.signature_tv);
        sign_tv = (TextView) findViewById(R.id.sign_tv);
        movie_name_tv = (TextView) findViewById(R.id.movie_name_tv);
    }

    @Override
    protected void initPage() {
        super.initPage();
        tag = getIntent().getStringExtra("tag");

        String invite = getIntent().getStringExtra("inviteDetail");
        // A malformed string raises JSONException, which is caught here without any message to the
        // user.
        try {
            inviteDetail = new JSONObject(invite);
        } catch (JSONException e) {
        }

        if ("1".equals(tag)) {
            title.setText(getResources().getString(R.string.user_my_invite));
            sign_tv.setText("签名:");
        } else if ("2".equals(tag)) {
            title.setText(getResources().getString(R.string.user_my_invitee));
            sign_tv.setText("邀请者:");
        }

        // 将数据填充到控件
        setDataToview();
    }

    private void setDataToview() {
        movieId = inviteDetail.optLong("movieId");
        String imageUrl = inviteDetail.optString("imageUrl");
        // The stored image path goes through turnImageUrlToSUrl before the fixed static base is
        // put in front of it.
        imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);

        imageLoader.displayImage("http://www.movies.example/static/" + imageUrl,
                movie_image_iv, context);

        String averageScore = String.format(inviteDetail
                .optString("averageScore"));
        // A one-character score gets a decimal added so scores line up: "8" becomes "8.0", while
        // "7.5" and an empty string pass through unchanged.
        if (!TextUtils.isEmpty(averageScore) && averageScore.length() == 1) {
            averageScore = averageScore + ".0";

        }
        count_tv.setText(averageScore);

        // Each of these lines fills a format string resource with the matching field; optString
        // gives an empty string for a missing key, so the label still shows.
        direct_tv.setText(String.format(
                getResources().getString(R.string.invite_detail_director),
                inviteDetail.optString("director")));

        actor_tv.setText(String.format(
                getResources().getString(R.string.invite_detail_actor),
                inviteDetail.optString("actor")));

        type_tv.setText(String.format(
                getResources().getString(R.string.invite_detail_type),
                inviteDetail.optString("movieType")));

        pudate_tv.setText(String.format(
                getResources().getString(R.string.invite_detail_pubdate),
                inviteDetail.optString("pubDate")));

        duration_tv
                .setText(String.format(
                        getResources().getString(
                                R.string.invite_detail_duration), inviteDetail
                                .optString("movieDuration")));

        theme_tv.setText("主题：" + inviteDetail.optString("theme"));

        // The movie name goes through specialStringToText before display, unlike the plain fields
        // that follow.
        movie_name_tv.setText(FunctionUtil.specialStringToText(inviteDetail
                .optString("movieName")));

        date_tv.setText(inviteDetail.optString("inviteDate"));

        cinema_tv.setText(inviteDetail.optString("cinemaName"));

        signature_tv.setText(inviteDetail.optString("inviter"));

        if ("1".equals(tag)) {
            dear_tv.setText(inviteDetail.optString("invitees"));
        } else {
            dear_tv.setText(inviteDetail.optString("invitees"));
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        left_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is traced before finish so the back tap is recorded while the activity
                // is still active.
                traceEvent("邀请详情_返回");
                finish();
            }
        });

        // 电影图片事件
        movie_image_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                traceEvent("邀请详情_电影图片单击");
                
                // The result decides the message: 0 means the lookup failed, and the user is told
                // the movie is no longer available; any other value shows nothing here.
                int back = MovieManager.switchToMovieSearchDetail2(
                        movieId, context);
                if (back == 0) {
                    toastMsg("此电影已经下架了");
                }
            }
        });
    }
}
