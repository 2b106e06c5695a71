/*
 * Builds a city picker with a hot-city list, a full city list with an A–Z letter index, a name
 * autocomplete box and a tappable located-city label. City data comes from a string cached by
 * CommonManager. When that string is empty and the network is available, it comes from an HTTP
 * request instead, and the request's "data" object is cached before use. In both paths
 * initCityList binds the two lists, maps letters to rows and fills the autocomplete. A background
 * task waits for the application's isLocating flag to clear, then shows the located city. Every
 * selection path ends in handlerCityItemClick, which passes the city name to the listener
 * registered through setOnCityItemClickListener.
 */
package com.evlafen.movie.activity.load;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseFragment;
import com.evlafen.movie.adapter.city.CityAdapter;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class CityListFragment extends BaseFragment {
    private LinearLayout menu_hotCity_layout;
    private LinearLayout menu_allCity_layout;
    private RelativeLayout allCity_layout;
    private TextView location_city_tv;
    private ListView hotCity_lv;
    private ListView allCity_lv;
    private ListView spellIndex_lv;
    private AutoCompleteTextView cityName_atv;
    private TextView spell_msg_tv;
    private String[] spellcodeArray;
    /**
     * Maps a first-letter code to the row in allCities where that letter first appears.
     * initCityList fills it, and the letter index reads it to jump the full list; the capacity of
     * 26 allows one entry per letter.
     */
    private HashMap<Character, Integer> codePositionMap = new HashMap<Character, Integer>(
            26);

    /**
     * Receives each chosen city name; while it is null, selections are dropped.
     */
    private OnCityItemClickListener onCityItemClickListener;

    /**
     * Raw JSON arrays behind the two lists. The click handlers index them directly by row, so each
     * must be the same array its adapter was built from.
     */
    private JSONArray hotCities;
    private JSONArray allCities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        pageView = inflater.inflate(R.layout.system_city_list_fragment,
                container, false);
        setUpViews();
        return pageView;
    }

    @Override
    protected void setUpViews() {
        // activity must be set first, because the following steps build adapters, read
        // CommonManager and show toasts with it.
        activity = getActivity();
        getViewFromPage();
        initPage();
        setEvent();
    }

    @Override
    protected void getViewFromPage() {
        cityName_atv = (AutoCompleteTextView) pageView
                .findViewById(R.id.cityName_atv);
        location_city_tv = (TextView) pageView
                .findViewById(R.id.location_city_tv);
        menu_hotCity_layout = (LinearLayout) pageView
                .findViewById(R.id.menu_hotCity_layout);
        menu_allCity_layout = (LinearLayout) pageView
                .findViewById(R.id.menu_allCity_layout);
        hotCity_lv = (ListView) pageView.findViewById(R.id.hotCity_lv);
        allCity_lv = (ListView) pageView.findViewById(R.id.allCity_lv);
        allCity_layout = (RelativeLayout) pageView
                .findViewById(R.id.allCity_layout);
        spellIndex_lv = (ListView) pageView.findViewById(R.id.spellIndex_lv);
        spell_msg_tv = (TextView) pageView.findViewById(R.id.spell_msg_tv);
    }

    @Override
    protected void initPage() {
        // The location wait runs on a background thread, so the letter index and city lists are
        // built while it is still waiting.
        new GetLocationTask().execute();
        initSpellIndex();
        getCityInfo();
    }

    private void getCityInfo() {
        // A non-empty cached JSON string is parsed directly. If parsing fails, the exception is
        // dropped and the lists stay unbound.
        String cityinfo = CommonManager.getInstance().getCityInfo(activity);
        if (!TextUtils.isEmpty(cityinfo)) {
            try {
                JSONObject data = new JSONObject(cityinfo);
                hotCities = data.optJSONArray("hotCities");
                allCities = data.optJSONArray("allCities");
                initCityList();
            } catch (JSONException e) {
            }
        } else {
            // With no network a toast is shown and nothing is bound.
            if (!NetworkHelper.isNetworkAvailable(activity)) {
                toastMsg(activity.getString(R.string.error_network));
                return;
            }

            ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
            GalHttpRequest request = GalHttpRequest.requestWithURLSign(
                    activity, "http://203.0.113.10:8080/MovieApi/common/getCityList.action",
                    params);

            // The request library's own cache is turned off; the city data is kept through
            // CommonManager.saveCityInfo instead.
            request.setCacheEnable(false);
            request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack() {

                @Override
                public void loadSuccess(JSONObject result) {
                    try {
                        JSONObject data = result.getJSONObject("data");
                        // Saves the "data" object as a string, so the next getCityInfo call takes
                        // the cached branch. getJSONArray throws if either array is missing,
                        // unlike the optJSONArray calls above, and initCityList is then skipped.
                        CommonManager.getInstance().saveCityInfo(activity,
                                data.toString());

                        hotCities = data.getJSONArray("hotCities");
                        allCities = data.getJSONArray("allCities");
                        initCityList();
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void loadFailure(String failureMsg) {

                }
            });
        }
    }

    private void initSpellIndex() {
        spellIndex_lv.setAdapter(new SpellIndexAdapter());
        spellIndex_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The row becomes a letter by adding 65, the character code of 'A': row 0 gives
                // 'A' and row 2 gives 'C'. This matches SpellIndexAdapter's 'A' + position.
                final char code = (char) (position + 65);

                spell_msg_tv.setText(code + "");
                spell_msg_tv.setVisibility(View.VISIBLE);

                // Shows the tapped letter as an overlay for 500 ms, and each tap posts its own
                // hide.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        spell_msg_tv.setVisibility(View.GONE);
                    }
                }, 500);

                // A letter with no city in the data has no map entry, so a toast is shown instead
                // of scrolling.
                if (codePositionMap.containsKey(code)) {
                    int cityPosition = codePositionMap.get(code);
                    allCity_lv.setSelection(cityPosition);
                } else {
                    toastMsg("没有字母" + code + "开头的城市！");
                }
            }
        });
    }

    private void initCityList() {
        // Both adapters are set before the empty check, so a null or empty allCities still gets an
        // adapter. The letter map and autocomplete are then left unbuilt.
        hotCity_lv.setAdapter(new CityAdapter(activity, hotCities));
        allCity_lv.setAdapter(new CityAdapter(activity, allCities));

        if (null == allCities || 0 == allCities.length()) {
            return;
        }

        spellcodeArray = new String[allCities.length()];
        for (int i = 0; i < allCities.length(); i++) {
            JSONObject city = allCities.optJSONObject(i);
            // charAt(0) needs a non-empty firstCode on every city. Only the first row for each
            // letter is recorded: with codes A, A, B the map holds A→0 and B→2, so a jump lands on
            // the first city with that letter.
            char firstCode = city.optString("firstCode").charAt(0);
            if (!codePositionMap.containsKey(firstCode)) {
                codePositionMap.put(firstCode, i);
            }

            spellcodeArray[i] = city.optString("cityName");
        }

        // Hides the full-list section, so the hot list is the default view until the all-cities
        // menu is tapped.
        allCity_layout.setVisibility(View.GONE);

        // Suggestions are the cityName values in allCities order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.system_city_dropdown_item, spellcodeArray);
        cityName_atv.setAdapter(adapter);// 设置数据适配器
    }

    /**
     * 设置事件响应
     */
    @Override
    protected void setEvent() {
        cityName_atv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Takes the name from the dropdown row view, which must be a TextView for this
                // cast to work.
                String cityName = ((TextView) view).getText().toString();
                handlerCityItemClick(cityName);
            }
        });

        location_city_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag becomes "1" only in GetLocationTask.onPostExecute; before that, tapping
                // the label only shows a toast.
                String tag = (String) location_city_tv.getTag();
                if ("1".equals(tag)) {
                    handlerCityItemClick(location_city_tv.getText().toString());
                } else {
                    toastMsg("还没有定位到城市，稍后再尝试！");
                }
            }
        });

        menu_hotCity_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two menu items swap between the hot list and the full-list section that
                // holds the letter index.
                hotCity_lv.setVisibility(View.VISIBLE);
                allCity_layout.setVisibility(View.GONE);
            }
        });

        menu_allCity_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                allCity_layout.setVisibility(View.VISIBLE);
                hotCity_lv.setVisibility(View.GONE);
            }
        });

        hotCity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // pos indexes straight into hotCities, which works because this ListView has no
                // header rows.
                String cityName = hotCities.optJSONObject(pos).optString(
                        "cityName");
                handlerCityItemClick(cityName);
            }
        });

        allCity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                String cityName = allCities.optJSONObject(pos).optString(
                        "cityName");

                handlerCityItemClick(cityName);
            }
        });
    }

    private void handlerCityItemClick(String cityName) {
        if (null != onCityItemClickListener) {
            onCityItemClickListener.onCityItemClick(cityName);
        }
    }

    public void setOnCityItemClickListener(
            OnCityItemClickListener onCityItemClickListener) {
        this.onCityItemClickListener = onCityItemClickListener;
    }

    private class SpellIndexAdapter extends BaseAdapter {
        /**
         * Letters are produced as baseChar + position, so rows 0 to 25 show A to Z.
         */
        private char baseChar = 'A';

        @Override
        public int getCount() {
            return 26;
        }

        @Override
        public Object getItem(int position) {
            return (char) (baseChar + position) + "";
        }

        @Override
        public long getItemId(int posiiton) {
            return posiiton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is passed; new views get white, centered text.
            TextView textView = null;
            if (null == convertView) {
                textView = new TextView(activity);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
            } else {
                textView = (TextView) convertView;
            }

            textView.setText((char) (baseChar + position) + "");
            return textView;
        }
    }

    private class GetLocationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Loops on the background thread, with no pause, until the application-wide isLocating
            // flag becomes false.
            while (((GlobalApplication) activity.getApplication()).isLocating) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the wait and shows the location city stored by
            // CommonManager. The "1" tag then lets label taps through.
            location_city_tv.setText(CommonManager.getInstance()
                    .getLocationCity(activity));
            location_city_tv.setTag("1");
        }
    }

    public interface OnCityItemClickListener {
        public void onCityItemClick(String cityName);
    }
}
