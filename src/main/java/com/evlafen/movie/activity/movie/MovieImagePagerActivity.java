/*
 * Shows a swipeable gallery of movie images that arrive as a JSON array string in the launching
 * intent, opening at a requested position with a "current of total" counter and a bottom bar.
 * initPage parses the extras and installs ImagePagerAdapter, whose pages load each image through
 * the shared imageLoader. The page-change listener keeps the counter, the bottom bar and
 * curImageView in step with the visible page. The forward button opens a PopDialog whose items
 * share the current image to one of two microblog services or WeChat, set it as the user's home
 * page image, or save it to the album on a background thread that reports back through handler.
 * getImageUrl resolves the current entry's path from the pager position, and onActivityResult
 * resumes a microblog share once authorization returns.
 */
package com.evlafen.movie.activity.movie;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseActivity;
import com.evlafen.movie.activity.user.LoginActivity;
import com.evlafen.movie.activity.user.OAuthWebViewActivity;
import com.evlafen.movie.dialog.PopDialog;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieImagePagerActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * Image entries parsed in initPage. Each entry supplies "imageUrl" or, when that is empty,
     * "avatar", as a relative path that is appended to the static base URL. It stays null when the
     * extra is missing or cannot be parsed.
     */
    private JSONArray array = null;
    private JSONObject userJson = null;
    private long userId = 0;
    /**
     * The two account ids are re-read from the stored user info before each share and are both
     * passed to shareImage whatever the target; the second string argument ("2" or "5") selects
     * the target.
     */
    private String weiboUid = "", tengxunUid = "", movieName = "";
    /**
     * Overwritten from the intent in initPage. "1" hides the bottom bar and uses the poster item
     * layout; "2" makes a page tap toggle the bar. Any other value, including a missing extra,
     * shows the bar, uses the normal layout and makes a tap close the screen.
     */
    private String flag = "2";
    /**
     * Starts as the intent's position; getImageUrl refreshes it from the pager before indexing
     * array.
     */
    private int curPos = 0;
    private ImageView curImageView = null;
    private ImagePagerAdapter adapter = null;
    private DisplayImageOptions options;
    /**
     * Request code for WXEntryActivity; a RESULT_OK return under this code shows the success
     * toast.
     */
    private final int SHARE_IMAGE_TO_WEIXIN = 0x101;
    private ImageButton back_ib, forward_ib;
    private LinearLayout bottom_layout;
    private TextView count_tv;
    private String format = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_image_pager);
        setUpViews();
    }

    protected void onResume() {

        super.onResume();
        // 清除内存
        imageLoader.clearMemoryCache();
    }

    protected void onPause() {
        super.onPause();
        // 清除内存
        imageLoader.clearMemoryCache();
    }

    @Override
    protected void getViewFromPage() {

        super.getViewFromPage();
        back_ib = (ImageButton) this.findViewById(R.id.back_ib);
        count_tv = (TextView) this.findViewById(R.id.count_tv);
        forward_ib = (ImageButton) this.findViewById(R.id.forward_ib);
        bottom_layout = (LinearLayout) this.findViewById(R.id.bottom_layout);
    }

    @Override
    protected void initPage() {
        super.initPage();

        // The extras bundle is read again below only for the starting position.
        Bundle bundle = getIntent().getExtras();
        flag = this.getIntent().getStringExtra("flag");
        movieName = this.getIntent().getStringExtra("movieName");
        String imagesJson = this.getIntent().getStringExtra(
                "com.nostra13.example.universalimageloader.IMAGES");

        // A parse failure is only logged and leaves array null; the emptiness check further down
        // decides whether the pager is filled.
        if (!TextUtils.isEmpty(imagesJson)) {
            try {
                array = new JSONArray(imagesJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set once here from flag. Later, the scroll listener and the page tap only switch between
        // VISIBLE and INVISIBLE, so a GONE bar stays gone.
        if ("1".equals(flag)) {

            bottom_layout.setVisibility(View.GONE);
        } else {

            bottom_layout.setVisibility(View.VISIBLE);
        }

        // Defaults to 0. For example, position 2 in a five-image array shows page index 2 and the
        // counter reads 3 of 5.
        int pagerPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        curPos = pagerPosition;

        // Entries without a URI show the launcher icon; loaded images are cached both in memory
        // and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory()
                .cacheOnDisc().build();
        pager = (ViewPager) findViewById(R.id.pager);
        // When judgeJsonArray reports the array as having no entries, no adapter is set up, and
        // the counter shows 0 of 0.
        if (FunctionUtil.judgeJsonArray(array)) {
            setCountText(0, 0);
            toastMsg("没有相关剧照信息");
        } else {

            adapter = new ImagePagerAdapter(array);

            pager.setAdapter(adapter);
            // The starting page is selected before the counter is written, so both agree on
            // curPos.
            pager.setCurrentItem(pagerPosition);
            setCountText(curPos + 1, array.length());
        }
    }

    /**
     * Fills the count string resource's two integer placeholders with the 1-based index x and the
     * total y, and keeps the result in format.
     */
    private void setCountText(int x, int y) {

        format = String.format(getResources().getString(
                R.string.movie_image_pager_count_tv), x, y);
        count_tv.setText(format);
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // instantiateItem tags each page with its position, so this is the page shown.
                View curView = pager.findViewWithTag(position);
                if (curView != null) {

                    curImageView = (ImageView) curView.findViewById(R.id.image);
                }
                // Positions are 0-based, so the first page reads "1 of n".
                setCountText(position + 1, array.length());
                traceEvent("电影海报、剧照_滑动");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // 停在第一张或最后一张时显示底栏，滑动中隐藏
                if (positionOffset <= 0.0F && positionOffsetPixels <= 0
                        && (position <= 0 || position >= array.length() - 1)) {

                    // The bar is checked against one exact state in each branch. With 5 images,
                    // coming to rest on index 0 or 4 shows an INVISIBLE bar again, while any
                    // scroll offset, or resting on index 1 to 3, hides a VISIBLE one.
                    if (bottom_layout.getVisibility() == View.INVISIBLE)
                        bottom_layout.setVisibility(View.VISIBLE);
                } else if (bottom_layout.getVisibility() == View.VISIBLE) {

                    bottom_layout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        back_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        forward_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Item indexes of the forwad_item array map directly onto the switch cases below.
                PopDialog pop = new PopDialog();
                Dialog dialog = pop.popDialog(context, display,
                        R.array.forwad_item);
                dialog.show();
                pop.setOnDialogItemClickListener(new PopDialog.OnDialogItemClickListener() {

                    @Override
                    public void onItemClick(int position) {

                        String imageUrl = "";
                        switch (position) {
                        // 分享到新浪微博
                        case 0:

                            // User info is re-read on every tap. Without a logged-in user,
                            // LoginActivity opens under request code 100, which onActivityResult
                            // has no case for, so the share runs only when the user taps again.
                            userJson = UserManager.getUserInfo(context);
                            if (userJson == null) {
                                startActivityForResult(new Intent(context,
                                        LoginActivity.class), 100);
                            } else {
                                userId = userJson.optLong("userId");
                                weiboUid = userJson.optString("weiboUid");
                                // An account counts as bound only when the id is non-empty and not
                                // "{}". Otherwise authorization opens with type "sina" and request
                                // code 3, and onActivityResult uses that code to finish the share.
                                if (!TextUtils.isEmpty(weiboUid)
                                        && !"{}".equals(weiboUid)) {

                                    imageUrl = getImageUrl();
                                    try {
                                        // The trace event is built inside its own try so that a
                                        // JSON failure never blocks the share that follows.
                                        JSONObject traceJson = new JSONObject();
                                        traceJson.put("用户Id", userId);
                                        traceJson.put("用户昵称", userJson.optString("nickName"));
                                        traceJson.put("转发途径", "新浪微博");
                                        traceJson.put("电影名称", movieName);
                                        traceJson.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
                                        traceEvent("电影海报、剧照_转发", traceJson);
                                    } catch (JSONException e) {

                                    }
                                    shareImage(imageUrl, "2", userId, weiboUid,
                                            tengxunUid, movieName);
                                } else {
                                    Intent intent = new Intent(context,
                                            OAuthWebViewActivity.class);
                                    intent.putExtra("type", "sina");
                                    intent.putExtra("userId", userId);
                                    startActivityForResult(intent, 3);
                                }
                            }
                            break;
                        // 分享到腾讯微博
                        case 1:

                            userJson = UserManager.getUserInfo(context);
                            if (userJson == null) {
                                startActivityForResult(new Intent(context,
                                        LoginActivity.class), 100);
                            } else {
                                userId = userJson.optLong("userId");
                                tengxunUid = userJson.optString("tengxunUid");
                                // Besides empty and "{}", an id of "0" also counts as unbound
                                // here. An unbound account goes to authorization with type
                                // "qweibo" and request code 4.
                                if (!TextUtils.isEmpty(tengxunUid)
                                        && !"0".equals(tengxunUid)
                                        && !"{}".equals(tengxunUid)) {
                                    imageUrl = getImageUrl();
                                    try {
                                        JSONObject traceJson = new JSONObject();
                                        traceJson.put("用户Id", userId);
                                        traceJson.put("用户昵称", userJson.optString("nickName"));
                                        traceJson.put("电影名称", movieName);
                                        traceJson.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
                                        traceJson.put("转发途径", "腾讯微博");
                                        traceEvent("电影海报、剧照_转发", traceJson);
                                    } catch (Exception e) {

                                    }
                                    shareImage(imageUrl, "5", userId, weiboUid,
                                            tengxunUid, movieName);
                                } else {
                                    Intent intent = new Intent(context,
                                            OAuthWebViewActivity.class);
                                    intent.putExtra("type", "qweibo");
                                    intent.putExtra("userId", userId);
                                    startActivityForResult(intent, 4);
                                }
                            }
                            break;
                        // 分享到微信
                        case 2:

                            // If the WeChat app is not installed, a download prompt is shown and
                            // the handler returns, so no share or trace event happens.
                            if (!FunctionUtil.isInstallApp(
                                    "com.tencent.mm", context)) {

                                FunctionUtil.showDownLoadWeixinDialog(context);
                                return;
                            }
                            // The bytes sent are those of the drawable shown on the current page,
                            // compressed as JPEG at quality 100 and passed to WXEntryActivity
                            // along with the relative path.
                            Drawable drawable = curImageView.getDrawable();
                            Bitmap bmp = FunctionUtil
                                    .drawableToBitmap(drawable);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bitmapByte = baos.toByteArray();
                            imageUrl = getImageUrl();
                            Intent i = new Intent(context,
                                    WXEntryActivity.class);
                            i.putExtra("content", "来自影友汇的电影影片海报");
                            i.putExtra("imageUrl", imageUrl);
                            i.putExtra("type", "image");
                            i.putExtra("bitmap", bitmapByte);
                            startActivityForResult(i, SHARE_IMAGE_TO_WEIXIN);
                            try {
                                JSONObject traceJson = new JSONObject();
                                traceJson.put("电影名称", movieName);
                                traceJson.put("图片路径", "http://www.movieapp.example/static/" + imageUrl);
                                traceJson.put("转发途径", "微信");
                                traceEvent("电影海报、剧照_转发", traceJson);
                            } catch (Exception e) {

                            }
                            break;
                        // 设为个人主页图片
                        case 3:

                            // Requires a logged-in user, like the microblog cases. The current
                            // path is put on the in-memory userJson and stored through UserManager
                            // under the user's id.
                            userJson = UserManager.getUserInfo(context);
                            if (userJson == null) {
                                startActivityForResult(new Intent(context,
                                        LoginActivity.class), 100);
                            } else {
                                userId = userJson.optLong("userId");
                                imageUrl = getImageUrl();
                                try {
                                    userJson.put("imageUrl", imageUrl);
                                } catch (Exception e) {

                                }
                                UserManager.saveUserHomePageImage(context,
                                        userId, imageUrl);
                            }
                            break;
                        // 保存图片到手机
                        case 4:

                            // Bitmap conversion and the album write run off the main thread. Every
                            // outcome, including any exception, is posted to handler as "success"
                            // or "fail".
                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        Drawable drawable = curImageView.getDrawable();
                                        Bitmap bmp = FunctionUtil.drawableToBitmap(drawable);
                                        String back = FunctionUtil.savePhotoToAlbum(
                                                context, bmp);
                                        // Success is recognised only by a non-empty result that
                                        // contains the media-store image URI prefix; any other
                                        // string counts as failure.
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
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        // Image loading is stopped before the activity's own stop handling.
        imageLoader.stop();
        super.onStop();
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can show
     * toasts for the background save.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Only on success is a trace event recorded, carrying the device id, before the toast
            // is shown.
            if ("success".equals(msg.obj)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("设备Id", FunctionUtil.getDeviceId(context));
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

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and so is request code 100 from the login
        // screen.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
            case 3: // 授权新浪微博返回

                // After authorization, the stored user info is reloaded and the current image is
                // shared only if the account is now bound.
                userJson = UserManager.getUserInfo(context);
                weiboUid = userJson.optString("weiboUid");
                userId = userJson.optLong("userId");
                if (!TextUtils.isEmpty(weiboUid) && !"{}".equals(weiboUid)) {
                    try {
                        String imageUrl = getImageUrl();
                        shareImage(imageUrl, "2", userId, weiboUid, tengxunUid,
                                movieName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4: // 授权腾讯微博返回

                // Same resume path as case 3 for the Tencent account, using target "5".
                userJson = UserManager.getUserInfo(context);
                tengxunUid = userJson.optString("tengxunUid");
                userId = userJson.optLong("userId");
                if (!TextUtils.isEmpty(tengxunUid) && !"{}".equals(tengxunUid)) {
                    try {
                        String imageUrl = getImageUrl();
                        shareImage(imageUrl, "5", userId, weiboUid, tengxunUid,
                                movieName);
                    } catch (Exception e) {

                    }
                }
                break;
            case SHARE_IMAGE_TO_WEIXIN:
                toastMsg(getResources().getString(R.string.errcode_success));
                break;
            }
        }
    }
    
    /**
     * Returns the current entry's relative path, or "" when there are no entries. For example, an
     * entry {"imageUrl":"","avatar":"a.jpg"} yields "a.jpg".
     */
    private String getImageUrl(){
        
        String imageUrl = "";
        if (FunctionUtil.judgeJsonArray(array)) {
            imageUrl = "";
        } else {
            // The pager's live position is preferred; curPos from the intent is used only if the
            // pager has not been found yet.
            if (pager != null) {

                curPos = pager.getCurrentItem();
            }
            JSONObject obj = array.optJSONObject(curPos);
            imageUrl = obj.optString("imageUrl");
            if (TextUtils.isEmpty(imageUrl)) {

                imageUrl = obj.optString("avatar");
            }
        }
        return imageUrl;
    }

    /**
     * Builds one page per array entry. Each page is an inflated layout holding the image and a
     * loading spinner, and it is tagged with its position so that onPageSelected can find it.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private JSONArray array;
        private LayoutInflater inflater;
        /**
         * Overwritten for each page built; it is used only within instantiateItem.
         */
        private String imageUrl;

        ImagePagerAdapter(JSONArray array) {
            this.array = array;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object instantiateItem(View view, int position) {

            FrameLayout imageLayout;
            // Poster mode ("1") uses its own item layout; every other flag value uses the standard
            // one.
            if ("1".equals(flag)) {

                imageLayout = (FrameLayout) inflater.inflate(
                        R.layout.movie_image_pager_item_for_haibao, null);
            } else {

                imageLayout = (FrameLayout) inflater.inflate(
                        R.layout.movie_image_pager_item, null);
            }

            final ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);

            JSONObject obj = array.optJSONObject(position);
            // Uses the same imageUrl-then-avatar fallback as getImageUrl.
            imageUrl = obj.optString("imageUrl", "");
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = obj.optString("avatar", "");
            }
            // The spinner shows while loading. A failure clears the memory cache, shows a toast
            // and puts the delete icon in the view, and a finished load fades the image in.
            imageLoader.displayImage("http://www.movieapp.example/static/" + imageUrl, imageView,
                    options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted() {

                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(FailReason failReason) {

                            imageLoader.clearMemoryCache();
                            toastMsg("图片加载失败！");
                            spinner.setVisibility(View.GONE);
                            imageView
                                    .setImageResource(android.R.drawable.ic_delete);
                        }

                        @Override
                        public void onLoadingComplete() {

                            spinner.setVisibility(View.GONE);
                            Animation anim = AnimationUtils
                                    .loadAnimation(
                                            MovieImagePagerActivity.this,
                                            R.anim.fade_in);
                            imageView.setAnimation(anim);
                            anim.start();
                        }

                        @Override
                        public void onLoadingCancelled() {
                        }
                    }, MovieImagePagerActivity.this.context);

            ((ViewPager) view).addView(imageLayout, 0);
            imageLayout.setTag(position);
            // curImageView is the page shown: the current item's page when it is built, then
            // the page onPageSelected finds by its tag. The WeChat and save actions read it.
            if (pager != null && position == pager.getCurrentItem()) {

                curImageView = imageView;
            }

            imageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // In mode "2", a tap toggles the bar between INVISIBLE (value 4) and VISIBLE.
                    // Any other flag closes the screen with the zoom-exit animation.
                    if ("2".equals(flag)) {
                        if (4 == bottom_layout.getVisibility()) {
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else {
                            bottom_layout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.zoom_exit);
                    }
                }
            });
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, so the view and the key object must be
            // identical.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so after recreation the position comes from the intent
            // again.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only traced here; the default handling still closes the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            traceEvent("电影海报、剧照_手机返回");
        }
        return super.onKeyDown(keyCode, event);
    }
}
