/*
 * Binds a JSON array of movie records to list rows. Each row inflates one item layout and caches
 * its child views in a ViewHolder kept as the row's tag. getView reads the record at the row's
 * position, fills the title, director, actor and release-date text, and loads a poster through the
 * shared ImageLoader or shows a local placeholder. It also alternates row colours. getItemId
 * returns the record's movieId, so row ids come from the data, not from positions.
 */
package com.evlafen.movie.adapter.movie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonMovieListAdapter extends BaseJsonAdapter {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Set once by the constructor: true shows the arrow on every row, false hides it on every row.
     */
    private boolean searching = false;

    public CommonMovieListAdapter(Context mContext, ImageLoader imageLoader, JSONArray data, boolean searching) {
        super(mContext, data);
        this.imageLoader = imageLoader;
        this.searching = searching;
        this.options = getMovieLoading3Options();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row inflates and looks up its children; a recycled row reuses the holder from
        // its tag. Every field below must therefore be set again on each call, including arrow
        // visibility and image, or values from another position would remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.system_movie_list_item, null);

            holder.movieImage_iv = (ImageView) convertView.findViewById(R.id.movieImage_iv);
            holder.movieName_tv = (TextView) convertView.findViewById(R.id.movieName_tv);
            holder.director_tv = (TextView) convertView.findViewById(R.id.director_tv);
            holder.actor_tv = (TextView) convertView.findViewById(R.id.actor_tv);
            holder.pubdate_tv = (TextView) convertView.findViewById(R.id.pubdate_tv);
            holder.arrow_iv = (ImageView) convertView.findViewById(R.id.arrow_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // optString gives an empty string for a missing key, so an absent field shows only its
        // label prefix.
        JSONObject jobj = data.optJSONObject(position);
        holder.movieName_tv.setText(jobj.optString("movieName"));
        holder.director_tv.setText("导演:" + jobj.optString("director"));
        holder.actor_tv.setText("主演:" + jobj.optString("actor"));
        holder.pubdate_tv.setText("上映日期:" + jobj.optString("pubDate"));

        if (searching) {
            holder.arrow_iv.setVisibility(View.VISIBLE);
        } else {
            holder.arrow_iv.setVisibility(View.GONE);
        }
        String imageUrl = jobj.optString("imageUrl");
        // The raw URL is first passed through specialStringToText. Only when that result is
        // non-empty is the URL converted by turnImageUrlToSUrl and prefixed with the static host
        // before loading; otherwise the loading3 drawable is decoded and shown.
        boolean flag = !TextUtils.isEmpty(FunctionUtil.specialStringToText(imageUrl));
        if (flag) {
            imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);
            imageUrl = "http://www.filmsite.example/static/" + imageUrl;
            imageLoader.displayImage(imageUrl, holder.movieImage_iv, options, context);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading3);
            holder.movieImage_iv.setImageBitmap(bitmap);
        }
        // 设置ListView背景色
        if (position % 2 == 0) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.even_item));
        } else {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.odd_item));
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // A record without movieId yields 0 through optLong.
        return this.data.optJSONObject(position).optLong("movieId");
    }

    private class ViewHolder {
        private TextView movieName_tv;
        private TextView director_tv;
        private TextView actor_tv;
        private TextView pubdate_tv;
        private ImageView movieImage_iv;
        private ImageView arrow_iv;
    }
}
