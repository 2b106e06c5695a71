/*
 * Lists a user's invites and received invitations in a pull-to-refresh list, loaded from the
 * server for the userId passed in the intent. getUserInviteList sends the request. On the first
 * success it creates the MyInvitesAdapter; after that it either replaces the adapter's data or
 * appends to it, depending on the refresh flag. pageIndex and totalPage decide whether reaching
 * the last row asks for more, and a paging call that fails rolls pageIndex back. When deleteFlag
 * is set, a long press asks for confirmation, deletes the entry on the server, removes it from the
 * adapter and lowers the cached invite count. A plain tap opens the detail screen for that row.
 */
package com.evlafen.movie.activity.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.user.MyInvitesAdapter;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: UserInviteListActivity.java
 * @Package com.evlafen.movie.activity.user
 * @Description: 我的(被)邀请列表
 */
public class UserInviteListActivity extends BaseMenuActivity {

    private ImageButton back_ib;

    private PullToRefreshListView invite_lv;

    /**
     * The inner ListView of invite_lv; the listeners, background and adapter are set on this view,
     * not on the wrapper.
     */
    private ListView ac_invite_lv;

    /**
     * Part of the shared fans list layout; hidden in initPage because only the list is used here.
     */
    private View fans_layout;

    private TextView tips_tv;

    private TextView title_tv;

    private long userId = 0;

    /**
     * Read from the intent; when false, long presses do nothing and no delete dialog appears.
     */
    private boolean deleteFlag = false;

    /**
     * Passed to getUserInviteList: REFRESH replaces the adapter's data with the response, and
     * REFRESH_NOT appends the response as a further page.
     */
    private boolean REFRESH = true;

    private boolean REFRESH_NOT = false;

    private MyInvitesAdapter myInvitesAdapter = null;

    /**
     * Zero-based index of the last page requested; it is advanced before a paging request and
     * stepped back when that request cannot be made or fails.
     */
    private int pageIndex = 0;

    private int pageSize = 10;

    /**
     * Upper bound for paging: with totalPage 3, pageIndex can rise from 0 to 1 and then 2, but not
     * to 3.
     */
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_fans_list);

        setUpViews();
    }

    @Override
    protected void getViewFromPage() {
        super.getViewFromPage();

        title_tv = (TextView) findViewById(R.id.title_tv);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        tips_tv = (TextView) findViewById(R.id.tips_tv);
        invite_lv = (PullToRefreshListView) findViewById(R.id.fans_lv);
        fans_layout = (View) findViewById(R.id.fans_layout);

    }

    @Override
    protected void initPage() {
        super.initPage();
        title_tv.setText("邀请列表");
        fans_layout.setVisibility(View.GONE);
        // getRefreshableView returns the list inside the pull-to-refresh wrapper, which the
        // styling and item listeners below use.
        ac_invite_lv = invite_lv.getRefreshableView();

        userId = getIntent().getLongExtra("userId", 0);
        deleteFlag = getIntent().getBooleanExtra("deleteFlag", false);

        ac_invite_lv.setBackgroundColor(getResources().getColor(
                R.color.invite_bg));
        ac_invite_lv.setDivider(getResources()
                .getDrawable(R.drawable.divider2));

        // 请求邀请列表数据
        getUserInviteList(REFRESH);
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

        invite_lv
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // For example, with pageIndex 0 and totalPage 1, 0 + 1 < 1 is false, so
                        // nothing is requested; the index only advances when another page remains.
                        if (pageIndex + 1 < totalPage) {
                            pageIndex += 1;
                            getUserInviteList(REFRESH_NOT);
                        }
                    }
                });

        ac_invite_lv
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {

                        // Returning false leaves the long press unconsumed, and no dialog is
                        // built.
                        if (!deleteFlag) {
                            return false;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle(
                                getResources().getString(R.string.soft_tips))
                                .setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.invite_delete_this_invite))
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.app_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();

                                                // One is subtracted from the list position to get
                                                // the adapter index, treating position 0 as the
                                                // header row of the pull-to-refresh list; the same
                                                // index is used when deleting below.
                                                JSONObject inviteDetail = (JSONObject) myInvitesAdapter
                                                        .getItem(position - 1);

                                                String flag = inviteDetail
                                                        .optString("flag");

                                                String url = null;
                                                ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
                                                // Flag "2" marks a received invitation, deleted by
                                                // inviteeId; every other flag is treated as the
                                                // user's own invite and deleted by userInviteId.
                                                // Both requests also send userId.
                                                if ("2".equals(flag)) {
                                                    url = "http://203.0.113.1:8080/MovieApi/user/deleteUserInviteeById.action";

                                                    params.add(new ParameterVO(
                                                            "inviteeId",
                                                            inviteDetail
                                                                    .optLong("inviteeId")));

                                                } else {

                                                    url = "http://203.0.113.1:8080/MovieApi/user/deleteUserInviteById.action";

                                                    params.add(new ParameterVO(
                                                            "userInviteId",
                                                            inviteDetail
                                                                    .optLong("userInviteId")));
                                                }

                                                params.add(new ParameterVO(
                                                        "userId", userId));

                                                GalHttpRequest request = GalHttpRequest
                                                        .requestWithURLSign(
                                                                context, url,
                                                                params);
                                                request.setCacheEnable(false);
                                                final ProgressDialog progressDialog = FunctionUtil
                                                        .getSubmitDataDialog(context);
                                                // The dialog stays up until one of the callbacks
                                                // cancels it, which blocks further taps while the
                                                // delete is pending.
                                                progressDialog.show();
                                                request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

                                                    @Override
                                                    public void loadSuccess(
                                                            JSONObject json) {
                                                        progressDialog.cancel();

                                                        // 刷新数据
                                                        myInvitesAdapter
                                                                .delete(position - 1);

                                                        // 邀请数量减一
                                                        JSONObject propertyObj = UserManager
                                                                .getPropertyCount(UserInviteListActivity.this);
                                                        // The cached count is read, lowered by one but never
                                                        // below zero, and saved: 3 becomes 2, 0 stays 0, and
                                                        // a missing count object saves 0.
                                                        int inviteCount = 0;
                                                        if (propertyObj != null) {
                                                            inviteCount = propertyObj
                                                                    .optInt("inviteCount");
                                                        }
                                                        if (inviteCount > 0) {
                                                            inviteCount -= 1;
                                                        }
                                                        UserManager
                                                                .saveSinglePropertyCount(
                                                                        "inviteCount",
                                                                        inviteCount,
                                                                        UserInviteListActivity.this);
                                                    }

                                                    @Override
                                                    public void loadFailure(
                                                            String failureMsg) {
                                                        progressDialog.cancel();

                                                        // On failure the server's message is shown, and the
                                                        // list and the count are left unchanged.
                                                        toastMsg(failureMsg);

                                                    }
                                                });
                                            }
                                        })
                                .setNegativeButton(
                                        getResources().getString(
                                                R.string.app_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });
                        builder.create().show();

                        // Returning true consumes the long press so no item click follows it.
                        return true;
                    }
                });

        // 条目点击事件
        ac_invite_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parant, View view, int pos,
                    long arg3) {
                // Relies on each row view carrying an InviterViewHolder as its tag, set by
                // MyInvitesAdapter; the holder's flag and inviteId choose what the detail screen
                // shows.
                MyInvitesAdapter.InviterViewHolder currentHolder = (MyInvitesAdapter.InviterViewHolder) view
                        .getTag();

                String tag = currentHolder.currentFlag;

                UserManager.switchToInviteDetail(tag, currentHolder.inviteId,
                        context);
            }
        });

    }

    /**
     * 请求用户的邀请和被邀请列表
     */
    private void getUserInviteList(final boolean refresh) {
        if (!NetworkHelper.isNetworkAvailable(context)) {
            // A paging call has already advanced pageIndex; stepping it back lets the next
            // last-row event ask for the same page again.
            if (!refresh) {
                pageIndex -= 1;
            }
            toastMsg(getResources().getString(R.string.error_network));
            return;
        }

        ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();

        params.add(new ParameterVO("userId", userId));

        String url = "http://203.0.113.1:8080/MovieApi/user/getUserAllInvites.action";

        GalHttpRequest request = GalHttpRequest.requestWithURLSign(context,
                url, params);
        request.setCacheEnable(false);
        final ProgressDialog progressDialog = FunctionUtil
                .getLoadDataDialog(context);

        progressDialog.show();
        // The request runs asynchronously; the adapter and the tips view are touched only inside
        // these callbacks.
        request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {
            @Override
            public void loadSuccess(JSONObject json) {
                // Both callbacks end the pull-to-refresh state first, so the list's spinner stops
                // whatever the outcome.
                refreshComplete();

                progressDialog.cancel();

                JSONObject data = json.optJSONObject("data");
                // When judgeJsonObj returns true for data, the empty tips text is shown and any
                // rows already in the adapter are left as they are.
                if (FunctionUtil.judgeJsonObj(data)) {

                    tips_tv.setVisibility(View.VISIBLE);

                    return;
                }

                JSONArray invites = data.optJSONArray("invites");

                // A missing or zero-length invites array is treated as no data: the tips text
                // appears and the adapter is not changed.
                if (invites == null || invites.length() <= 0
                        || "[]".equals(invites)) {

                    tips_tv.setVisibility(View.VISIBLE);

                    return;
                }

                tips_tv.setVisibility(View.GONE);

                // The adapter is created on the first non-empty response and attached to the list;
                // later responses reuse it.
                if (myInvitesAdapter == null) {

                    myInvitesAdapter = new MyInvitesAdapter(context, invites,
                            imageLoader);

                    ac_invite_lv.setAdapter(myInvitesAdapter);

                } else {

                    if (refresh) {
                        myInvitesAdapter.update(invites);
                    } else {
                        myInvitesAdapter.appendData(invites);
                    }
                }
            }

            @Override
            public void loadFailure(String failureMsg) {
                refreshComplete();
                // Same rollback as the offline case, so a failed page can be requested again.
                if (!refresh) {
                    pageIndex -= 1;
                }
                progressDialog.cancel();
                toastMsg(failureMsg);

            }
        });
    }

    /**
     * Tells the pull-to-refresh wrapper to leave its refreshing state; it is called from both
     * request callbacks.
     */
    private void refreshComplete() {
        invite_lv.onRefreshComplete();

    }
}
