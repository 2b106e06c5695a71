/*
 * Builds a city picker as one expandable list beside a 28-row index and a name autocomplete box.
 * The list's groups are, in order, a located-city group, a hot-city group and one group for each
 * first letter found in the city data; the index rows are locate, hot and A–Z. City data comes
 * from CommonManager's cached string. When that string is empty and the network is up, it comes
 * from an HTTP request whose "data" object is cached. initCityList then rebuilds groups, childs
 * and codePositionMap, binds the adapter and starts a task. That task polls the application's
 * isLocating flag every 500 ms, writes the located city into the first child and rebinds the list.
 * Each choice reaches the registered listener through handlerCityItemClick.
 */
package com.evlafen.movie.activity.load;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.GlobalApplication;
import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseFragment;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.util.NetworkHelper;
import com.evlafen.movie.vo.ParameterVO;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class CityListFragment2 extends BaseFragment
{

    private ScrollListView allCity_lv;
    private ListView spellIndex_lv;
    private AutoCompleteTextView cityName_atv;
    private TextView spell_msg_tv;
    private String[] spellcodeArray;
    /**
     * Maps a first letter to its group index in groups, so values start at 2, after the located
     * and hot groups. It is cleared and rebuilt on every initCityList.
     */
    private HashMap<Character, Integer> codePositionMap = new HashMap<Character, Integer>(26);

    private OnCityItemClickListener onCityItemClickListener;

    private JSONArray hotCities;
    private JSONArray allCities;
    /**
     * groups and childs are parallel lists: groups.get(i) holds its header under key "g", and
     * childs.get(i) holds that group's rows under key "c". After initCityList, index 0 is always
     * the located-city group, which onPostExecute and the child click handler depend on.
     */
    private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    /**
     * Kept in a field so index taps can move the current-row flag through update.
     */
    private SpellIndexAdapter spellAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pageView = inflater.inflate(R.layout.system_city_list_fragment2, container, false);
        setUpViews();
        return pageView;
    }

    @Override
    protected void setUpViews()
    {
        // activity must be set first, because every later step uses it for adapters, CommonManager
        // and toasts.
        activity = getActivity();
        getViewFromPage();
        initPage();
        setEvent();
    }

    @Override
    protected void getViewFromPage()
    {
        cityName_atv = (AutoCompleteTextView)pageView.findViewById(R.id.cityName_atv);
        allCity_lv = (ScrollListView)pageView.findViewById(R.id.all_city_lv);
        spellIndex_lv = (ListView)pageView.findViewById(R.id.spellIndex_lv);
        spell_msg_tv = (TextView)pageView.findViewById(R.id.spell_msg_tv);
    }

    @Override
    protected void initPage()
    {
        // The location task is not started here but from initCityList, because it writes into
        // childs.get(0), which only exists after the groups are built.
        initSpellIndex();
        getCityInfo();
    }

    private void getCityInfo()
    {
        // A non-empty cached string is parsed directly. A JSONException is dropped, and then
        // nothing is bound and the location task is never started.
        String cityinfo = CommonManager.getInstance().getCityInfo(activity);
        if (!TextUtils.isEmpty(cityinfo))
        {
            try
            {
                JSONObject data = new JSONObject(cityinfo);
                hotCities = data.optJSONArray("hotCities");
                allCities = data.optJSONArray("allCities");
                initCityList();
            } catch (JSONException e)
            {
            }
        } else
        {
            // With no network nothing is bound and no message is shown, so the list stays empty
            // and the location task does not run.
            if (NetworkHelper.isNetworkAvailable(activity))
            {
                ArrayList<ParameterVO> params = new ArrayList<ParameterVO>();
                GalHttpRequest request = GalHttpRequest.requestWithURLSign(activity, "http://203.0.113.10:8080/MovieApi/common/getCityList.action", params);

                request.setCacheEnable(false);
                request.startAsynRequest(new GalHttpRequest.GalHttpLoadCallBack()
                {

                    @Override
                    public void loadSuccess(JSONObject result)
                    {
                        try
                        {
                            JSONObject data = result.getJSONObject("data");
                            // Caches the "data" object so later calls take the cached branch. A
                            // missing array makes getJSONArray throw, which skips initCityList.
                            CommonManager.getInstance().saveCityInfo(activity, data.toString());

                            hotCities = data.getJSONArray("hotCities");
                            allCities = data.getJSONArray("allCities");
                            initCityList();
                        } catch (JSONException e)
                        {
                        }
                    }

                    @Override
                    public void loadFailure(String failureMsg)
                    {
                        // On failure the list is still built from the current arrays, which here
                        // are null. That yields only the located-city group, and the location task
                        // still starts.
                        initCityList();
                    }
                });
            }
        }
    }

    private void initSpellIndex()
    {
        // 定位/热门
        // A....Z
        boolean[] isCurrentItems = new boolean[28];
        // One flag per index row: 28 rows are locate, hot and 26 letters. Row 1 (hot) starts as
        // the current row.
        for (int i = 0; i < isCurrentItems.length; i++)
        {
            if (1 == i)
            {
                isCurrentItems[i] = true;
            } else
            {
                isCurrentItems[i] = false;
            }
        }

        spellAdapter = new SpellIndexAdapter(activity, isCurrentItems);
        spellIndex_lv.setAdapter(spellAdapter);
        spellIndex_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows 0 and 1 jump to the groups at indexes 0 and 1, which initCityList always
                // creates in that order when cities exist.
                if (0 == position)
                {
                    setAllCityGroupSelected(0);
                } else if (1 == position)
                {
                    setAllCityGroupSelected(1);
                } else
                {
                    // Letter rows are shifted by the two leading rows: row 2 gives 65 ('A') and
                    // row 27 gives 'Z', matching SpellIndexAdapter.
                    final char code = (char)(position + 65 - 2);

                    spell_msg_tv.setText(code + "");
                    spell_msg_tv.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            spell_msg_tv.setVisibility(View.GONE);
                        }
                    }, 500);

                    // A letter with no group shows a toast and returns before update, so the
                    // current row stays where it was.
                    if (codePositionMap.containsKey(code))
                    {
                        int cityPosition = codePositionMap.get(code);
                        allCity_lv.setSelectedGroup(cityPosition);
                    } else
                    {
                        toastMsg("没有字母" + code + "开头的城市！");
                        return;
                    }
                }
                spellAdapter.update(position);
            }
        });
    }

    private void setAllCityGroupSelected(int pos)
    {
        // Any exception from the jump is caught and ignored, leaving the list where it was.
        try
        {
            allCity_lv.setSelectedGroup(pos);
        } catch (Exception e)
        {
        }
    }

    private void initCityList()
    {
        // Everything is cleared first, so a rebuild starts from empty lists. Group 0 then gets one
        // placeholder child, which GetLocationTask later overwrites.
        groups.clear();
        childs.clear();
        codePositionMap.clear();
        // 定位城市
        Map<String, String> locGroup = new HashMap<String, String>();
        locGroup.put("g", "定位城市");
        groups.add(locGroup);
        List<Map<String, String>> locChild = new ArrayList<Map<String, String>>();
        Map<String, String> locchilddata = new HashMap<String, String>();
        locchilddata.put("c", "定位中...");
        locChild.add(locchilddata);
        childs.add(locChild);

        // The hot and letter groups are added only when allCities has entries. With a null or
        // empty allCities, hot cities are not shown even if hotCities has data.
        if (null != allCities && 0 < allCities.length())
        {
            spellcodeArray = new String[allCities.length()];

            // 热门城市
            Map<String, String> hotGroup = new HashMap<String, String>();
            hotGroup.put("g", "热门城市");
            groups.add(hotGroup);
            List<Map<String, String>> hotChild = new ArrayList<Map<String, String>>();
            // A null hotCities gives an empty hot group, which still holds index 1.
            for (int i = 0; hotCities != null && i < hotCities.length(); i++)
            {
                Map<String, String> childdata = new HashMap<String, String>();
                childdata.put("c", hotCities.optJSONObject(i).optString("cityName"));
                hotChild.add(childdata);
            }
            childs.add(hotChild);

            // A-Z
            for (int i = 0; i < allCities.length(); i++)
            {
                JSONObject city = allCities.optJSONObject(i);
                // charAt(0) needs a non-empty firstCode on every city. Letter groups are appended
                // in order of first appearance, not alphabetically: first codes B, A, B give
                // groups [located, hot, B, A], with B→2 and A→3.
                char firstCode = city.optString("firstCode").charAt(0);
                if (!codePositionMap.containsKey(firstCode))
                {
                    Map<String, String> group = new HashMap<String, String>();
                    group.put("g", firstCode + "");
                    groups.add(group);
                    codePositionMap.put(firstCode, groups.size() - 1);
                }

                spellcodeArray[i] = city.optString("cityName");
            }
            // Groups 0 and 1 already have children, so they are skipped. This keeps childs in the
            // same order as groups. Each letter group then receives, in allCities order, every
            // city whose firstCode starts with that letter, found by scanning the whole array once
            // per group.
            for (int i = 0; i < groups.size(); i++)
            {
                if (0 == i || 1 == i)
                {
                    continue;
                }
                Map<String, String> group = groups.get(i);
                String groupCode = group.get("g");
                List<Map<String, String>> child = new ArrayList<Map<String, String>>();
                for (int j = 0; j < allCities.length(); j++)
                {
                    JSONObject cityItem = allCities.optJSONObject(j);
                    String cityNameText = cityItem.optString("cityName");
                    String cityFirstCode = cityItem.optString("firstCode").charAt(0) + "";
                    if (cityFirstCode.equals(groupCode))
                    {
                        Map<String, String> childdata = new HashMap<String, String>();
                        childdata.put("c", cityNameText);
                        child.add(childdata);
                    }
                }
                childs.add(child);
            }

            // Autocomplete gets data only in this branch; otherwise it keeps whatever adapter it
            // had.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.system_city_dropdown_item, spellcodeArray);
            cityName_atv.setAdapter(adapter);// 设置数据适配器
        }

        // The list is bound and the location task started even when only the located-city group
        // exists.
        setScrollListAdapter();
        new GetLocationTask().execute();
    }

    private void setScrollListAdapter()
    {
        try
        {
            // Sets the header view before the adapter is attached, then expands every group so all
            // cities show as one scrolling list. Each call builds a fresh adapter from groups and
            // childs; GetLocationTask calls it again after changing the text of child 0.
            allCity_lv.setHeaderView(activity.getLayoutInflater().inflate(R.layout.system_city_group_header, allCity_lv, false));
            ScrollListAdapter adapter = new ScrollListAdapter(activity, allCity_lv, groups, R.layout.system_city_group, new String[]{"g"},
                    new int[]{R.id.groupto}, childs, R.layout.system_city_child, new String[]{"c"}, new int[]{R.id.childto});
            allCity_lv.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++)
            {
                allCity_lv.expandGroup(i);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * 设置事件响应
     */
    @Override
    protected void setEvent()
    {
        cityName_atv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the name from the dropdown row, which must be a TextView for this cast to
                // work.
                String cityName = ((TextView)view).getText().toString();
                handlerCityItemClick(cityName);
            }
        });

        allCity_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                String cityName;
                // Any child outside group 0 passes. A group-0 child passes only once CommonManager
                // has a non-empty location city, so the placeholder text is never sent. Returning
                // true marks the click as handled.
                if (0 != groupPosition
                        || (0 == groupPosition && !TextUtils.isEmpty(CommonManager.getInstance().getLocationCity(activity))))
                {
                    // groupPosition and childPosition index childs directly, which is the same
                    // data the adapter was built from.
                    cityName = (String)childs.get(groupPosition).get(childPosition).get("c");
                    handlerCityItemClick(cityName);
                    return true;
                } else
                {
                    toastMsg("没有定位到当前城市");
                    return false;
                }
            }
        });
    }

    private void handlerCityItemClick(String cityName)
    {
        if (null != onCityItemClickListener)
        {
            onCityItemClickListener.onCityItemClick(cityName);
        }
    }

    public void setOnCityItemClickListener(OnCityItemClickListener onCityItemClickListener)
    {
        this.onCityItemClickListener = onCityItemClickListener;
    }

    private class SpellIndexAdapter extends BaseAdapter
    {
        private char baseChar = 'A';

        /**
         * The same array that initSpellIndex created, so update writes into it directly.
         */
        private boolean[] isCurrentItems;

        public SpellIndexAdapter(Context context, boolean[] isCurrentItems)
        {
            this.isCurrentItems = isCurrentItems;
        }

        @Override
        public int getCount()
        {
            return 28;
        }

        @Override
        public Object getItem(int position)
        {
            // Uses the same row mapping as getView: row 0 is locate, row 1 is hot, and rows 2–27
            // are 'A' + position − 2.
            return (0 == position) ? "定位" : ((1 == position) ? "热门" : ((char)(baseChar + position - 2) + ""));
        }

        @Override
        public long getItemId(int posiiton)
        {
            return posiiton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView textView = null;

            if (null == convertView)
            {
                textView = new TextView(activity);
                // Reuses convertView when one is passed; new views get white, centered text on a
                // transparent background.
                textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
            } else
            {
                textView = (TextView)convertView;
            }

            if (0 == position)
            {
                textView.setText("定位");
            } else if (1 == position)
            {
                textView.setText("热门");
            } else
            {
                textView.setText((char)(baseChar + position - 2) + "");
            }

            if (isCurrentItems[position])
            {
                textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else
            {
                textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            return textView;
        }

        /**
         * Marks exactly one row as current, then calls notifyDataSetChanged so the index redraws.
         */
        public void update(int position)
        {
            for (int i = 0; i < isCurrentItems.length; i++)
            {
                if (i == position)
                {
                    isCurrentItems[i] = true;
                } else
                {
                    isCurrentItems[i] = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    private class GetLocationTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            // Polls the application-wide isLocating flag every 500 ms on the background thread.
            while (((GlobalApplication)activity.getApplication()).isLocating)
            {
                SystemClock.sleep(500);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Needs at least one group and a live activity. It writes the located city, or the
            // placeholder when none is stored, into group 0's only child, then rebuilds the
            // adapter so the new text appears.
            if (null != childs && 0 < childs.size() && null != activity)
            {
                String locationCity = CommonManager.getInstance().getLocationCity(activity);
                if (TextUtils.isEmpty(locationCity))
                {
                    locationCity = "定位中...";
                }
                childs.get(0).get(0).put("c", locationCity);
                setScrollListAdapter();
            }

        }
    }

    /**
     * Implemented by the host to receive the chosen city name.
     */
    public interface OnCityItemClickListener
    {
        public void onCityItemClick(String cityName);
    }
}
