/*
 * Supplies a Gallery with one stretched image per entry of a JSON array, each sized from two
 * dimension resources and loaded by the shared ImageLoader. Before loading, the "movieImage" field
 * of each entry is rewritten by FunctionUtil and prefixed with a fixed base address.
 */
package com.evlafen.movie.adapter.cinema;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * gallery adapter
 *
 */
public class MovieImageGalleryAdapter extends BaseJsonAdapter {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int imageWidth;
    private int imageHeight;

    public MovieImageGalleryAdapter(Context context, JSONArray data,
                                    ImageLoader imageLoader) {
        super(context, data);
        this.imageLoader = imageLoader;
        this.imageWidth = context.getResources().getDimensionPixelSize(
                R.dimen.cimena_detail_gallery_item_width);
        this.imageHeight = context.getResources().getDimensionPixelSize(
                R.dimen.cimena_detail_gallery_item_height);
        // Display options come from the base adapter and are reused for every image.
        this.options = getMovieLoading5Options();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call; convertView is not reused.
        ImageView imageView = new ImageView(context);

        // FIT_XY stretches the image to exactly the fixed width and height, ignoring its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));

        String imageUrl = data.optJSONObject(position).optString("movieImage");

        // An empty field leaves the view blank and makes no load request.
        if (!TextUtils.isEmpty(imageUrl)) {

            imageUrl = FunctionUtil.turnImageUrlToSUrl(imageUrl);
            imageUrl = "http://www.cinema-app.example/static/" + imageUrl;
            imageLoader.displayImage(imageUrl, imageView, options, context);
        } 

        return imageView;
    }

}
