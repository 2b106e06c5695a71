/*
 * Keeps the signed-in user's profile and a JSON object of per-user counters in two private
 * SharedPreferences files, and wraps the server calls that change them. Both stores hold JSON
 * text: an empty string or "{}" is treated as absent, and parse failures are logged and reported
 * as null. The network helpers all follow one pattern: they build ParameterVO lists, send an
 * uncached signed GalHttpRequest, show a progress dialog until the callback fires, and then
 * refresh the cached JSON or open a screen. Error codes "01005" and "01006" from the callbacks
 * select specific toasts, and any other code shows a generic one.
 */
package com.evlafen.movie.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMapActivity;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.common.MeActivity;
import com.evlafen.movie.activity.user.UserHomePageActivity;
import com.evlafen.movie.activity.user.UserInviteDetailActivity;
import com.evlafen.movie.adapter.user.UserWantSeeGridAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    public static void checkUser(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("user_sp", Context.MODE_PRIVATE);
        String userinfo = sp.getString("userinfo", "");
        if (!TextUtils.isEmpty(userinfo)) {
            "{}".equals(userinfo);
        }
    }

    public static void checkUser(final Activity activity, final int requestcode) {
        SharedPreferences sp = activity.getSharedPreferences("user_sp", Context.MODE_PRIVATE);
        String userinfo = sp.getString("userinfo", "");
        if (!TextUtils.isEmpty(userinfo)) {
            "{}".equals(userinfo);
        }
    }

    /**
     * Returns a fresh JSONObject parsed from the cached "userinfo" string. It returns null when
     * nothing is stored, when the value is "{}", or when the text is not valid JSON, so every
     * caller must null-check. Changes made to the returned object are not persisted until the
     * caller passes its text to saveUserInfo.
     */
    public static JSONObject getUserInfo(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_sp", Context.MODE_PRIVATE);
        String userinfo = sp.getString("userinfo", "");
        if (!TextUtils.isEmpty(userinfo) && !"{}".equals(userinfo)) {
            try {
                JSONObject userinfoObj = new JSONObject(userinfo);
                return userinfoObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveUserInfo(final Context context, final String userinfo) {

        SharedPreferences sp = context.getSharedPreferences("user_sp", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a getUserInfo call made right after this one reads the
        // new value.
        sp.edit().putString("userinfo", userinfo).commit();
    }

    public static void deleteUserInfo(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("user_sp", Context.MODE_PRIVATE);
        sp.edit().remove("userinfo").commit();

    }

    /**
     * Stores an empty string rather than removing the key; getPropertyCount treats an empty string
     * as absent and returns null for it.
     */
    public static void deleteProperty(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("commoninfo", Context.MODE_PRIVATE);
        sp.edit().putString("property", "").commit();
    }

    /**
     * Mirrors getUserInfo for the "property" counters object: it returns null when the value is
     * empty, "{}" or unparsable, and otherwise returns a new object parsed from the stored text.
     */
    public static JSONObject getPropertyCount(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("commoninfo", Context.MODE_PRIVATE);
        String property = sp.getString("property", "");
        JSONObject propertyJson = null;
        if (!TextUtils.isEmpty(property) && !"{}".equals(property)) {
            try {
                propertyJson = new JSONObject(property);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return propertyJson;
    }

    public static void saveProperty(final Activity activity, final JSONObject property) {
        // The write is skipped when activity is null or when FunctionUtil.judgeJsonObj returns
        // true for the object.
        if (FunctionUtil.judgeJsonObj(property) || null == activity) {
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("commoninfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("property", property.toString());
        e.commit();
    }

    /**
     * Performs a read-modify-write of one counter. For example, a stored {"wantSeeCount":3} with
     * key "wantSeeCount" and value 5 becomes {"wantSeeCount":5}. When no counters object is
     * cached, no key is added, and the null is passed on to saveProperty, whose judgeJsonObj check
     * decides whether anything is written.
     */
    public static void saveSinglePropertyCount(final String key, final int value, final Activity activity) {
        if (null != activity) {
            JSONObject property = getPropertyCount(activity);
            if (null != property) {
                try {
                    property.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            saveProperty(activity, property);
        }
    }

    /**
     * 设置用户主页图片
     *
     * @param context
     */
    public static void saveUserHomePageImage(final Context context, final long userId, final String imageUrl) {

        // Nothing happens unless both an image URL and a non-zero user id are given.
        if (!TextUtils.isEmpty(imageUrl) && 0 != userId) {
            // Without a connection the method shows a toast and returns before any request is
            // built.
            if (!NetworkHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
            params.add(new ParameterVO("userId", userId));
            params.add(new ParameterVO("imageUrl", imageUrl));
            GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
                    "http://203.0.113.10:8080/MovieApi/user/updateUserHomePageImage.action", params);
            request.setCacheEnable(false);
            request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
                @Override
                public void loadSuccess(final JSONObject result) {
                    Toast.makeText(context, "设置主页成功！", Toast.LENGTH_SHORT).show();
                    // 更新本地用户缓存
                    JSONObject userJson = getUserInfo(context);
                    try {
                        userJson.put("imageUrl", imageUrl);
                    } catch (JSONException e) {

                    }
                    saveUserInfo(context, userJson.toString());
                }

                @Override
                public void loadFailure(final String failureMsg) {
                    Toast.makeText(context, failureMsg, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Loads one invite's details and opens UserInviteDetailActivity with them as a JSON string
     * extra. The extras depend on tag: "1" forwards inviteId as "userInviteId" with tag "1", and
     * any other value forwards it as "inviteeId" with tag "2".
     */
    public static void switchToInviteDetail(final String tag, final long inviteId, final Context context) {
        ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
        params.add(new ParameterVO("tag", tag));
        params.add(new ParameterVO("inviteId", inviteId));
        String url = "http://203.0.113.10:8080/MovieApi/user/getInviteDetail.action";
        GalHttpRequest request = GalHttpRequest.requestWithURLSign(context, url, params);
        request.setCacheEnable(false);
        final ProgressDialog progressDialog = FunctionUtil.getLoadDataDialog(context);
        progressDialog.show();
        request.startAsynRequest2(new GalHttpRequest.GalHttpLoadCallBack1() {
            @Override
            public void loadSuccess(final JSONObject result) {
                // The dialog is cancelled first on both paths, so it never stays on screen after a
                // response.
                progressDialog.cancel();
                JSONObject data = result.optJSONObject("data");
                // When FunctionUtil.judgeJsonObj flags the "data" object, a toast is shown and no
                // screen is opened.
                if (FunctionUtil.judgeJsonObj(data)) {
                    Toast.makeText(context, context.getResources().getString(R.string.empty_msg), Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(context, UserInviteDetailActivity.class);
                    i.putExtra("inviteDetail", data.toString());
                    if ("1".equals(tag)) {
                        i.putExtra("tag", "1");
                        i.putExtra("userInviteId", inviteId);
                    } else {
                        i.putExtra("tag", "2");
                        i.putExtra("inviteeId", inviteId);
                    }
                    context.startActivity(i);
                }
            }

            @Override
            public void loadFailure(final String errorCode, final String failureMsg) {
                progressDialog.cancel();
                if ("01005".equals(errorCode)) {
                    Toast.makeText(context, context.getResources().getString(R.string.movie_detail_movie_deleted),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.system_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 跳转到用户主页
     *
     * @param userId
     */
    public static void launchUserIntent(final long userId, final Activity ac) {
        // When no user is cached, curUserId stays 0 and the comparison below runs against that
        // value.
        JSONObject curUser = UserManager.getUserInfo(ac);
        long curUserId = 0;
        if (null != curUser) {
            curUserId = curUser.optLong("userId");
        }

        Intent i;
        // Opening your own id goes to MeActivity and highlights the "me" menu entry on whichever
        // base activity hosts the call. For example, with a cached userId of 42, a target of 42
        // opens MeActivity with canBeBack, while a target of 7 opens UserHomePageActivity with
        // userId 7.
        if (curUserId == userId) {
            if (ac instanceof BaseMenuActivity) {
                ((BaseMenuActivity) ac).setMenuDefaultStyle(BaseMenuActivity.SELECT_ME);
            }
            if (ac instanceof BaseMapActivity) {
                ((BaseMapActivity) ac).setMenuDefaultStyle(BaseMapActivity.SELECT_ME);
            }
            i = new Intent(ac, MeActivity.class);
            i.putExtra("canBeBack", true);
        } else {
            i = new Intent(ac, UserHomePageActivity.class);
            i.putExtra("userId", userId);
        }
        ac.startActivity(i);
    }

    /**
     * Toggles whether a movie is on the user's want-to-see list. A wantSeeFlag of "0" adds the
     * movie and any other value removes it. The grid count changes at once, before the server
     * answers, and the cached wantSeeCount changes only after the server confirms.
     */
    public static void validateUserMovie(final Activity activity, final long userId, final JSONObject movie,
                                         final long anotherUserId, final String cityName, final View v, final UserWantSeeGridAdapter wantSeeGridAdapter) {
        final long movieId = movie.optLong("movieId");
        final String wantSeeFlag = movie.optString("wantSeeFlag");
        // v must carry its grid position as an Integer tag and must be a TextView, because it is
        // cast to both types here.
        int position = (Integer) v.getTag();
        System.out.println("wantSeeFlag = " + wantSeeFlag);
        String url;
        if ("0".equals(wantSeeFlag)) {
            url = "http://203.0.113.10:8080/MovieApi/user/updateUserLikeMovie.action";
            // The adapter is updated optimistically by +1 or -1 at this position, before the
            // request is even sent.
            wantSeeGridAdapter.updateCount(position, 1, (TextView) v);
        } else {
            url = "http://203.0.113.10:8080/MovieApi/movie/deleteToSeeMovieUser.action";
            wantSeeGridAdapter.updateCount(position, -1, (TextView) v);
        }
        ArrayList<ParameterVO> params_ = new ArrayList<ParameterVO>();
        params_.add(new ParameterVO("userId", userId));
        params_.add(new ParameterVO("movieId", movieId));
        GalHttpRequest request = GalHttpRequest.requestWithURLSign(activity, url, params_);
        request.setCacheEnable(false);
        final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(activity);
        progressDialog.show();
        request.startAsynRequest2(new GalHttpRequest.GalHttpLoadCallBack1() {
            @Override
            public void loadSuccess(final JSONObject result) {
                progressDialog.cancel();
                // v is re-enabled on both the success path and the failure path.
                v.setEnabled(true);
                // 更新property
                JSONObject property = UserManager.getPropertyCount(activity);
                if (null != property) {
                    // The cached counter moves by one in the same direction as the toggle. For
                    // example, a wantSeeCount of 4 with flag "0" is saved as 5. If no counters
                    // object is cached, this step is skipped.
                    int count = property.optInt("wantSeeCount");
                    if ("0".equals(wantSeeFlag)) {
                        count++;
                    } else {
                        count--;
                    }
                    try {
                        property.put("wantSeeCount", count);
                        UserManager.saveProperty(activity, property);
                    } catch (JSONException e) {

                    }
                }

            }

            @Override
            public void loadFailure(final String errorCode, final String failureMsg) {
                progressDialog.cancel();
                // Code "01005" means the movie has been deleted, "01006" selects the
                // collect-failed message, and any other code shows the system error.
                if ("01005".equals(errorCode)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.movie_detail_movie_deleted),
                            Toast.LENGTH_SHORT).show();
                } else if ("01006".equals(errorCode)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.movie_collect_fail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.system_error),
                            Toast.LENGTH_SHORT).show();
                }
                v.setEnabled(true);
            }
        });
    }

    /**
     * Offers to remove a movie from the user's list. The confirm dialog appears only when
     * MovieManager.switchToMovieSearchDetail returns 0 for this movie; any other return value ends
     * the method with no further action.
     */
    public static void deleteOverDateMovie(final long userId, final long movieId, final Activity ac) {
        int flag = MovieManager.switchToMovieSearchDetail(movieId, ac);
        if (flag == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ac);
            builder.setTitle(ac.getResources().getString(R.string.soft_tips)).setMessage("电影已下架，是否要删除?")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The network check runs when the user confirms, not when the dialog
                            // opens. Without a connection the dialog stays open, so the user can
                            // retry.
                            if (!NetworkHelper.isNetworkAvailable(ac)) {
                                Toast.makeText(ac, ac.getResources().getString(R.string.error_network),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                ArrayList<ParameterVO> params_ = new ArrayList<ParameterVO>();
                                params_.add(new ParameterVO("userId", userId));
                                params_.add(new ParameterVO("movieId", movieId));
                                GalHttpRequest request = GalHttpRequest.requestWithURLSign(ac,
                                        "http://203.0.113.10:8080/MovieApi/movie/deleteToSeeMovieUser.action", params_);
                                request.setCacheEnable(false);
                                final ProgressDialog progressDialog = FunctionUtil.getSubmitDataDialog(ac);
                                progressDialog.show();
                                request.startAsynRequest2(new GalHttpRequest.GalHttpLoadCallBack1() {
                                    @Override
                                    public void loadSuccess(final JSONObject result) {
                                        // A successful delete only closes the progress dialog; no
                                        // cached counter or list is changed here.
                                        progressDialog.cancel();
                                    }

                                    @Override
                                    public void loadFailure(final String errorCode, final String failureMsg) {
                                        progressDialog.cancel();
                                        // Only "01005" and "00000" produce a toast; any other
                                        // error code is silently ignored apart from closing the
                                        // progress dialog.
                                        if ("01005".equals(errorCode)) {
                                            Toast.makeText(ac, ac.getResources().getString(R.string.movie_detail_movie_deleted),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if ("00000".equals(errorCode)) {
                                            Toast.makeText(ac, ac.getResources().getString(R.string.system_error),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // The confirm dialog closes as soon as the request starts, without
                                // waiting for the server's answer.
                                dialog.cancel();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Cancelling only closes the dialog and sends no request.
                    dialog.cancel();
                }
            }).create().show();

        }
    }
}
