/*
 * Supplies square avatar tiles for a list or grid of users, one ImageView per UserVO. Each getView
 * call builds a new view sized by the user_image_size dimension. It loads the avatar from the
 * static host, or falls back to avatar_bg when specialStringToText leaves nothing. Clicks go to
 * the activity, with the UserVO as the tag.
 */
package com.evlafen.movie.adapter.movie;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseListAdapter;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.vo.UserVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserToSeeAdapter extends BaseListAdapter<UserVO> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int imageSize;
    private Activity activity;

    public UserToSeeAdapter(Context context, ArrayList<UserVO> data, ImageLoader imageLoader, Activity activity) {
        super(context, data);
        this.options = getUserOptions();
        this.imageLoader = imageLoader;
        this.activity = activity;
        // Read once here: getDimension returns pixels as a float, truncated to int and used as
        // both width and height of every tile.
        imageSize = (int) context.getResources().getDimension(R.dimen.user_image_size);
    }

    /**
     * Swaps the backing list reference and redraws the view.
     */
    public void setData(ArrayList<UserVO> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setId(1057073);
        imageView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
        imageView.setAdjustViewBounds(true);
        // CENTER_CROP fills the square tile and trims whatever part of a non-square avatar falls
        // outside it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        UserVO user = data.get(position);
        String imageUrl = user.getAvatar();
        if (!TextUtils.isEmpty(FunctionUtil.specialStringToText(imageUrl))) {
            imageLoader.displayImage("http://www.filmsite.example/static/" + imageUrl, imageView, options, context);
        } else {
            imageView.setImageResource(R.drawable.avatar_bg);
        }
        // The activity must implement View.OnClickListener, and the UserVO tag tells its handler
        // which user was tapped.
        imageView.setOnClickListener((View.OnClickListener) activity);
        imageView.setTag(user);
        return imageView;
    }

}
