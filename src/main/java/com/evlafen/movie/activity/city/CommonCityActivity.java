/*
 * Shows the full city list passed in as a JSON string extra, lets the user filter it by typing or
 * jump through it with a letter bar, and saves the tapped city before opening the next screen.
 * initPage parses the extra, binds the adapter, builds the letter bar and fills codePositionMap.
 * The letter bar's click and touch handlers read that map to scroll the list. The search watcher
 * swaps the adapter's data between the full array and a filtered copy, and item clicks read from
 * whichever array the adapter holds at that moment.
 */
package com.evlafen.movie.activity.city;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.common.CinemaActivity;
import com.evlafen.movie.activity.common.HomeActivity;
import com.evlafen.movie.adapter.city.CityAdapter;
import com.evlafen.movie.manager.CommonManager;
import com.evlafen.movie.widget.SpellLinearLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonCityActivity extends BaseMenuActivity {

	private ImageButton left_ib;

	private ListView hotCityList_lv;

	private TextView msgTV;

	private EditText search_et;

	private CityAdapter cityAdapter;

	private JSONArray commonCityJarr;

	/**
	 * Maps a firstCode character to the index of the first city with that character. It is filled
	 * once from the unfiltered array, so its positions refer to the full list and not to a search
	 * result.
	 */
	private HashMap<Character, Integer> codePositionMap = new HashMap<Character, Integer>(26);

	/**
	 * HOME and NEAR are compared with the whichHome extra to choose the screen opened after a city
	 * is picked.
	 */
	private String HOME = "home";

	private String NEAR = "near";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_city_list);
		// 初始化界面
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		left_ib = (ImageButton) this.findViewById(R.id.back_ib);
		hotCityList_lv = (ListView) this.findViewById(R.id.hotCityList);
		msgTV = ((TextView) this.findViewById(R.id.msg));
		search_et = ((EditText) this.findViewById(R.id.search_et));
	}

	/**
	 * Holds the whichHome extra. getStringExtra can return null, and HOME.equals(null) is false.
	 */
	private String WHICHHOME = "";

	@Override
	protected void initPage() {
		super.initPage();

		// If the extra cannot be parsed as a JSON array, the exception is dropped and
		// commonCityJarr stays null. initCodePosition then returns early and the search watcher
		// does nothing.
		try {
			commonCityJarr = new JSONArray(getIntent().getStringExtra("commonCityJarr"));
		} catch (JSONException e) {
		}

		WHICHHOME = getIntent().getStringExtra("whichHome");

		// The adapter starts on the full array; the search watcher later replaces its data.
		cityAdapter = new CityAdapter(context, commonCityJarr);
		hotCityList_lv.setAdapter(cityAdapter);

		initAbc();

		initCodePosition();
	}

	@Override
	protected void setEvent() {
		super.setEvent();

		left_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hotCityList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes cityAdapter.getData(), which is the filtered array while a
				// search key is typed, not commonCityJarr.
				CommonManager.getInstance().saveCity(
						context,
						cityAdapter.getData().optJSONObject(position)
								.optString("cityName"));

				// 加载首页
				Intent i = null;
				// "home" opens HomeActivity with the home menu entry selected; the else-if branch
				// opens CinemaActivity with the cinema entry selected.
				if (HOME.equals(WHICHHOME)) {
					i = new Intent(context, HomeActivity.class);
					setMenuDefaultStyle(SELECT_HOME);
				} else if (NEAR.equals(NEAR)) {
					i = new Intent(context, CinemaActivity.class);
					setMenuDefaultStyle(SELECT_CINEMA);
				}
				startActivity(i);
				finish();
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-sensitive substring test on spellcode or cityName; for
				// example the key "an" keeps any city whose spellcode contains "an".
				String searchKey = s.toString();
				if (commonCityJarr != null) {
					JSONArray res = null;
					// The try wraps the whole loop, so an entry without spellcode or cityName ends
					// the scan and res keeps only the matches found before it.
					try {
						res = new JSONArray();
						for (int i = 0; i < commonCityJarr.length(); i++) {
							String spellCode = commonCityJarr.getJSONObject(i)
									.getString("spellcode");
							String cityName = commonCityJarr.getJSONObject(i)
									.getString("cityName");
							if (spellCode.contains(searchKey) || cityName.contains(searchKey)) {
								res.put(commonCityJarr.getJSONObject(i));
							}
						}
					} catch (JSONException e) {
					}
					// An empty key restores the original array object rather than the filtered
					// copy.
					if (TextUtils.isEmpty(searchKey)) {
						cityAdapter.setData(commonCityJarr);
					} else {
						cityAdapter.setData(res);
					}
				}
			}
		});
	}

	/** 初始化 首字母位置 */
	public void initCodePosition() {
		if (commonCityJarr == null || commonCityJarr.length() == 0) {
			return;
		}
		for (int i = 0; i < commonCityJarr.length(); i++) {
			try {
				// Only the first character of firstCode is used; entries without firstCode are
				// skipped by the catch.
				char firstCode = commonCityJarr.getJSONObject(i).getString("firstCode").charAt(0);
				// When several cities share a firstCode, the letter maps to the first of them.
				if (!codePositionMap.containsKey(firstCode)) {
					codePositionMap.put(firstCode, i);
				}
			} catch (JSONException e) {
			}
		}
	}

	private void initAbc() {
		final SpellLinearLayout abc = (SpellLinearLayout) findViewById(R.id.abc);
		TextView tv_template = (TextView) findViewById(R.id.a);
		char A = 'A';
		// Adds 25 letter views after the template view, labelled 'A' + i + 1: i = 0 gives 'B' and
		// i = 24 gives 'Z'.
		for (int i = 0; i < 25; i++) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(tv_template.getLayoutParams());
			textView.setTextSize(14);
			textView.setText(String.valueOf((char) (A + i + 1)));
			abc.addView(textView);
		}
		// Each message posted to this handler hides the letter overlay.
		final Handler handler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {
				msgTV.setVisibility(View.GONE);
				return false;
			}
		});
		abc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (abc.getClickedView() == null) {
					return;
				}
				String firstCode = ((TextView) abc.getClickedView()).getText().toString();
				msgTV.setText(firstCode);
				msgTV.setVisibility(View.VISIBLE);
				// The hide is queued before the map lookup, so the overlay also disappears after
				// 500 ms for a letter that no city starts with.
				handler.sendEmptyMessageDelayed(0, 500);

				// For a letter with no city, the list stays where it is.
				if (!codePositionMap.containsKey(firstCode.charAt(0))) {
					return;
				}
				int position = codePositionMap.get(firstCode.charAt(0));
				hotCityList_lv.setSelection(position);
			}
		});
		abc.setOnTouchListener(new View.OnTouchListener() {
			// Remembers the letter last shown while dragging, so the overlay and scroll change
			// only when the finger crosses onto a different letter, not on every move event.
			View currentView;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (abc.getClickedView() != null && currentView != abc.getClickedView()) {
						currentView = abc.getClickedView();
						String firstCode = ((TextView) currentView).getText().toString();
						msgTV.setText(firstCode);
						msgTV.setVisibility(View.VISIBLE);

						if (!codePositionMap.containsKey(firstCode.charAt(0))) {
							return true;
						}
						int position = codePositionMap.get(firstCode.charAt(0));
						hotCityList_lv.setSelection(position);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Lifting the finger hides the overlay 500 ms later.
					handler.sendEmptyMessageDelayed(0, 500);
				}
				return false;
			}
		});
	}

}
