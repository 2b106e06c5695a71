/*
 * Shows a list of movie reviews by joining three parallel structures: each JSON review in data, a
 * per-row Map in items whose "support" value tracks the vote state, and an expanded flag array
 * that decides whether long text is folded. getView reads all three by position, so they must stay
 * the same length and order. Most clicks go to the hosting activity, which must implement
 * View.OnClickListener. The clicked view's tag carries either the row position or the review JSON.
 * updateSupportReject, updateExpandTv, updateData_ and append_ change this state and then call
 * notifyDataSetChanged to redraw.
 */
package com.evlafen.movie.adapter.movie;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.manager.MovieManager;
import com.evlafen.movie.manager.UserManager;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieReviewListAdapter extends BaseJsonAdapter {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Holds the row most recently bound; getView reassigns it on every call before using it.
     */
    private ReviewViewHolder holder = null;
    private ArrayList<Map<String, Object>> items;
    private Activity activity;
    /**
     * Indexed by row position: true shows the full review text, false the 40-character preview.
     */
    private boolean expanded[] = null;

    public MovieReviewListAdapter(Context context, JSONArray data, Activity activity, ImageLoader imageLoader,
                                  ArrayList<Map<String, Object>> items, boolean expanded[]) {
        super(context, data);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.options = getUserOptions();
        this.items = items;
        this.expanded = expanded;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches its views in a holder; a recycled row takes the
        // holder from its tag, so every view below is rebound on each call.
        if (convertView == null) {
            holder = new ReviewViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.movie_review_list_item, null);

            holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.operator_iv = (TextView) convertView.findViewById(R.id.operator_iv);
            holder.nickName_tv = (TextView) convertView.findViewById(R.id.nickName_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.support_tv = (TextView) convertView.findViewById(R.id.support_tv);
            holder.reject_tv = (TextView) convertView.findViewById(R.id.reject_tv);
            holder.feedback_tv = (TextView) convertView.findViewById(R.id.feedback_tv);
            holder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }

        Map<String, Object> item = items.get(position); // 操作对应位置的item
        // Joining with an empty string turns a missing value into "null", which falls to the last
        // branch and shows the normal icon, the same as "0"; only "1" shows the selected icon.
        String sFlag = "" + item.get("support");// 当前的支持状态
        if ("0".equals(sFlag)) {
            setSelectedBg(holder.support_tv, R.drawable.icon_support_normal);
        } else if ("1".equals(sFlag)) {
            setSelectedBg(holder.support_tv, R.drawable.icon_support_selected);
        } else {
            setSelectedBg(holder.support_tv, R.drawable.icon_support_normal);
        }

        JSONObject obj = data.optJSONObject(position);
        String title = obj.optString("title");
        String content = obj.optString("content");
        int support = obj.optInt("support");
        int reject = obj.optInt("reject");

        // whichOpt is written into the review JSON itself: "forward" when the title is empty after
        // specialStringToText, "forwardLink" otherwise. The same object becomes operator_iv's tag,
        // so the activity's click handler can read it there.
        if (TextUtils.isEmpty(FunctionUtil.specialStringToText(title))) {
            try {
                obj.put("whichOpt", "forward");
            } catch (JSONException e) {

            }
        } else {
            try {
                obj.put("whichOpt", "forwardLink");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String allContents = obj.optString("atUsers") + " " + FunctionUtil.specialStringToText(content);

        holder.operator_iv.setOnClickListener((View.OnClickListener) activity);
        holder.operator_iv.setTag(obj);
        holder.nickName_tv.setText(obj.optString("nickName"));
        holder.time_tv.setText(obj.optString("reviewTime"));
        holder.content_tv.setText(allContents);
        holder.support_tv.setText("" + support);
        holder.reject_tv.setText("" + reject);
        // Captured as final for the anonymous listener. A missing or non-positive userId shows the
        // toast instead of opening the user screen.
        final long userId = obj.optLong("userId", 0L);
        holder.avatar_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userId > 0) {
                    UserManager.launchUserIntent(userId, activity);
                } else {
                    Toast.makeText(context, "本人正在修炼，出关咱再联系！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        String avatar = obj.optString("avatar");
        // The avatar path is only checked for emptiness; unlike the other fields, it is not passed
        // through specialStringToText.
        if (!TextUtils.isEmpty(avatar)) {
            imageLoader.displayImage("http://www.filmsite.example/static/" + avatar, holder.avatar_iv, options, context);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_bg);
            holder.avatar_iv.setImageBitmap(bitmap);
        }

        int contentLength = content.length();
        // Text longer than 40 characters is folded unless expanded[position] is true, so expanded
        // needs an entry for every row. For example, a 55-character review with expanded false
        // shows characters 0 to 39 plus the expand tip; with true it shows all 55 plus the
        // collapse tip. The text is HTML-encoded before it goes into the movie_review_content
        // format, while the coloured tip stays raw HTML for Html.fromHtml to render.
        if (contentLength > 40) { // 如果字数大于40 则折叠/展开显示
            String contentText = content;
            String tips = "<font color=\"#1d74c4\">点击缩回</font>";
            if (expanded[position] == false) {
                contentText = content.substring(0, 40);
                tips = "<font color=\"#1d74c4\">...点击展开</font>";
            }
            holder.content_tv.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.movie_review_content), TextUtils.htmlEncode(contentText), tips)));
        } else {
            holder.content_tv.setText(content);
        }
        holder.content_layout.setOnClickListener((View.OnClickListener) activity);
        // The position tags on this layout and on the three buttons below let the shared activity
        // listener tell which row was clicked.
        holder.content_layout.setTag(position);

        // 设置ListView背景色
        if (position % 2 == 0) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.even_item));
        } else {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.odd_item));
        }

        holder.support_tv.setOnClickListener((View.OnClickListener) activity);
        holder.support_tv.setTag(position);

        holder.reject_tv.setOnClickListener((View.OnClickListener) activity);
        holder.reject_tv.setTag(position);

        holder.feedback_tv.setOnClickListener((View.OnClickListener) activity);
        holder.feedback_tv.setTag(position);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return this.data.optJSONObject(position);
    }

    /**
     * Type 0 records a reject and type 1 a support: the chosen count rises by one, and when
     * isChange is true the other count drops by one. For example, support 5 and reject 2 with type
     * 1 and isChange give reject 1 and support 6. The map's "support" becomes "0" or "1", and the
     * vote is saved through MovieManager with the reviewId. Any other type only marks "1" and
     * saves a support without changing counts. JSON put failures propagate to the caller.
     */
    public void updateSupportReject(int position, int type, boolean isChange) throws Exception {
        JSONObject obj = this.data.optJSONObject(position);
        Map<String, Object> map = items.get(position);

        if (type == 0) { // 点击了反对按钮
            int reject = obj.optInt("reject") + 1;
            obj.put("reject", reject);
            if (isChange) {
                int support = obj.optInt("support") - 1;
                obj.put("support", support);
            }
            // 数组相应位置item值存成0
            map.put("support", "0");
            MovieManager.getInstance().saveReviewSupporOrReject(activity, "0", this.data.optJSONObject(position).optLong("reviewId"));
        } else if (1 == type) {
            if (isChange) {
                int reject = obj.optInt("reject") - 1;
                obj.put("reject", reject);
            }
            int support = obj.optInt("support") + 1;
            obj.put("support", support);
            // 数组相应位置item值存成1
            map.put("support", "1");
            MovieManager.getInstance().saveReviewSupporOrReject(activity, "1", this.data.optJSONObject(position).optLong("reviewId"));
        } else {
            map.put("support", "1");
            MovieManager.getInstance().saveReviewSupporOrReject(activity, "1", this.data.optJSONObject(position).optLong("reviewId"));
        }
        // Redraws so the new counts and the icon state appear.
        notifyDataSetChanged();
    }

    /**
     * 设置文本前的图标
     */
    private void setSelectedBg(TextView tv, int id) {
        Resources res = context.getResources();
        Drawable img_selected = res.getDrawable(id);
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its minimum size first; without them the icon would not appear at its natural size.
        img_selected.setBounds(0, 0, img_selected.getMinimumWidth(), img_selected.getMinimumHeight());
        tv.setCompoundDrawables(img_selected, null, null, null);
    }

    /**
     * Replaces the whole flag array instead of flipping one entry, so the caller passes the array
     * with the flag already toggled.
     */
    public void updateExpandTv(int position, boolean[] expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    /**
     * Returns the live expanded array, not a copy, so callers can change flags and pass it back to
     * updateExpandTv.
     */
    public boolean[] getItems() {
        return expanded;
    }

    /**
     * The JSON goes through the base class's updateData, while items and expanded are replaced
     * wholesale; callers must pass lists sized for the new data.
     */
    public void updateData_(JSONArray data, ArrayList<Map<String, Object>> items, boolean[] expanded) {
        super.updateData(data);
        this.items = items;
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    /**
     * After appendData extends the JSON data, the given items and expanded must already cover both
     * the old rows and the appended ones, because getView indexes all three by position.
     */
    public void append_(JSONArray data, ArrayList<Map<String, Object>> items, boolean[] expanded) {
        super.appendData(data);
        this.items = items;
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    private class ReviewViewHolder {
        private ImageView avatar_iv;
        private TextView operator_iv;
        private TextView nickName_tv;
        private TextView time_tv;
        private TextView content_tv;
        private TextView support_tv;
        private TextView reject_tv;
        private TextView feedback_tv;
        private LinearLayout content_layout;
    }
}
