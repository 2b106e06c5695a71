/*
 * Shows show times in a grid three to a row, taken from a JSON array of objects with a "showTime"
 * field, and pads the last row with blank cells. When the colour flag is on, DateUtil compares
 * each time with the current clock time to choose a grey or white text colour. A caller-supplied
 * array of per-cell boolean flags is held alongside the data, and the two update methods replace
 * the data or the flags and then refresh the grid.
 */
package com.evlafen.movie.adapter.cinema;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.adapter.base.BaseJsonAdapter;
import com.evlafen.movie.util.DateUtil;

import java.util.Date;

import org.json.JSONArray;

/**
 * gridview  adapter
 */
public class CinemaScheduleGridAdapter extends BaseJsonAdapter {

    /**
     * Per-cell flags from the caller; update(boolean[], int) clears every entry except the one at
     * the given index.
     */
    private boolean[] isCurrentItems;
    /**
     * When false, every time is drawn white and no clock comparison is made.
     */
    private boolean isChangeTvTextColor;

    public CinemaScheduleGridAdapter(Context context, JSONArray data,
                                     boolean[] isCurrentItems, boolean isChangeTvTextColor) {
        super(context, data);
        this.isCurrentItems = isCurrentItems;
        this.isChangeTvTextColor = isChangeTvTextColor;
    }

    @Override
    public int getCount() {
        // padded up to a full row of three cells
        if (data == null || data.length() == 0) {
            return 0;
        } else {
            // Rounds the count up to a multiple of three, so 7 times give (7/3+1)*3 = 9 cells,
            // with the last two blank.
            if (data.length() % 3 == 0) {
                return data.length();
            } else {
                return (data.length() / 3 + 1) * 3;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cinema_detail_gridview_item, null);
            vh.view = (TextView) convertView.findViewById(R.id.schedule_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Padding positions past the data get empty text.
        if (position < data.length()) {
            String showTime = data.optJSONObject(position).optString("showTime");

            // Cuts the time to five characters only when it is longer, so "19:45:00" becomes
            // "19:45".
            if (!TextUtils.isEmpty(showTime) && showTime.length() > 5) {
                try {
                    showTime = showTime.substring(0, 5);
                } catch (Exception e) {
                }
            }

            String current = DateUtil.dateToTime(new Date());
            boolean isSmall = true;
            if (!isChangeTvTextColor) {
                vh.view.setTextColor(Color.WHITE);
            } else {
                // When DateUtil.compareTwoTimes returns true for the current time and this show
                // time, the text is grey; otherwise it is white.
                isSmall = DateUtil.compareTwoTimes(current, showTime);
                if (isSmall) {
                    vh.view.setTextColor(Color.parseColor("#868b8f"));
                } else {
                    vh.view.setTextColor(Color.WHITE);
                }
            }

            vh.view.setText(TextUtils.isEmpty(showTime) ? "" : showTime);
        } else {
            vh.view.setText("");
        }
        return convertView;
    }

    public boolean[] getItemsBooleans() {
        return isCurrentItems;
    }

    /**
     * The passed array becomes the adapter's own and is changed in place: every entry except index
     * is set to false and the index entry is left as passed; an out-of-range index clears them
     * all.
     */
    public void update(boolean[] isCuurentItems, int index) {
        this.isCurrentItems = isCuurentItems;
        int isCurrentItemsSize = isCurrentItems.length;

        for (int i = 0; i < isCurrentItemsSize; i++) {
            if (i != index) {
                isCurrentItems[i] = false;
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for padding positions past the data, as org.json does for an
        // out-of-range index.
        return data.optJSONObject(position);
    }

    public void update(JSONArray data, boolean[] isCuurentItems,
                       boolean isChangeTvTextColor) {
        // Replaces the data, flags and colour mode together, then redraws.
        this.data = data;
        this.isCurrentItems = isCuurentItems;
        this.isChangeTvTextColor = isChangeTvTextColor;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView view;
    }

}
