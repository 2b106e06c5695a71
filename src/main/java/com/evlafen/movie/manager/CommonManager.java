/*
 * Keeps app-wide settings and caches in SharedPreferences. "commoninfo" holds the push switch, the
 * home style and the chosen city name; "city" holds the city-list JSON with its save time;
 * "location" holds one JSON object of location fields, which the location getters parse on every
 * call. getLatLngByCityName looks a city up in the cached list from getCityInfo.
 * clearAllPrefrences wipes most of these files but rewrites the location with blank fields,
 * keeping the located city.
 */
package com.evlafen.movie.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evlafen.movie.R;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <Li>类功能：常用信息管理</Li>
 */
public class CommonManager {
	/** 推送服务总开关 -关闭 **/
	public final static int PUSH_SERVICE_STATUS_CLOSE = 0;
	/** 推送服务总开关 -打开 **/
	public final static int PUSH_SERVICE_STATUS_OPEN = 1;

	private static CommonManager commonManager = null;

	private CommonManager() {

	}

	public static CommonManager getInstance() {
		if (commonManager == null) {
			commonManager = new CommonManager();
		}
		return commonManager;
	}

	/**
	 * The cinemaList file name is built from getCity before "commoninfo", which holds the city
	 * name, is cleared. So the file wiped is the one for the currently chosen city, and files for
	 * other cities are left.
	 */
	public void clearAllPrefrences(Context c ) {
		SharedPreferences cinemaList_sp = c.getSharedPreferences(
				"cinemaList" + getCity(c), Context.MODE_PRIVATE);
		SharedPreferences city_sp = c.getSharedPreferences("city",
				Context.MODE_PRIVATE);
		SharedPreferences client_preferences_sp = c.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		SharedPreferences commoninfo_sp = c.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		SharedPreferences movieinfo_sp = c.getSharedPreferences(
				"movieinfo", Context.MODE_PRIVATE);
		SharedPreferences user_sp = c.getSharedPreferences("user_sp",
				Context.MODE_PRIVATE);
		cinemaList_sp.edit().clear().commit();
		city_sp.edit().clear().commit();
		client_preferences_sp.edit().clear().commit();
		commoninfo_sp.edit().clear().commit();
		
		// The location file itself is not cleared. Its address, province, district and coordinates
		// are blanked, while locationCity is read back from the same stored object and kept. When
		// no location is stored or it does not parse, getLocationInfo returns null and this step
		// is skipped.
		JSONObject jsonObject = CommonManager.getInstance().getLocationInfo(c);
		if(jsonObject!=null){
			try {
				jsonObject.put("address", "");
				jsonObject.put("province", "");
				jsonObject.put("locationCity", CommonManager.getInstance().getLocationCity(c));
				jsonObject.put("district", "");
				jsonObject.put("longitude", 0);
				jsonObject.put("latitude", 0);
				CommonManager.getInstance().saveLocationInfo(c, jsonObject);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		movieinfo_sp.edit().clear().commit();
		user_sp.edit().clear().commit();
		
	}
	
	/**
	 * <Li>类功能：保存推送服务状态</Li>
	 */
	public void savePushServiceStatus(Context context, int status) {
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("pushStatus", status);
		editor.commit();
	}

	/**
	 * <Li>类功能：获取推送服务状态</Li>
	 * @return 1：打开 0：关闭
	 */
	public int getPushServiceStatus(Context context) {
		// When nothing has been saved, the switch reads as open (1).
		int pushServiceStatus = PUSH_SERVICE_STATUS_OPEN;
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		pushServiceStatus = sp.getInt("pushStatus", 1);
		return pushServiceStatus;
	}
	
	/**
	 * <Li>类功能：保存首页显示风格</Li>
	 */
	public void saveHomeDisplayStyle(Context context, int style) {
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("style", style);
		editor.commit();
	}

	/**
	 * <Li>类功能：获取首页显示风格</Li>
	 */
	public int getHomeDisplayStyle(Context context) {
		int homeDisplayStyle = 0;
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		homeDisplayStyle = sp.getInt("style", 0);
		return homeDisplayStyle;
	}
	
	/**
	 * <Li>类功能：缓存城市列表</Li>
	 */
	public void saveCityInfo(Context context, String json) {
		// Empty input and a literal "[]" are not cached, so an earlier list is kept.
		if(!TextUtils.isEmpty(json)&&!"[]".equals(json)){
			SharedPreferences cinemaListSP = context.getSharedPreferences("city", Context.MODE_PRIVATE);
			String key = "city";
			String time = "citySaveTime";
			cinemaListSP.edit().putString(key, json).putLong(time, System.currentTimeMillis()).commit();
		}
	}
	
	/**
	 * <Li>类功能：获取城市列表</Li>
	 */
	public String getCityInfo(Context context ){
		SharedPreferences cinemaListSP = context.getSharedPreferences("city", Context.MODE_PRIVATE);
		String key = "city";
		String time = "citySaveTime";
		long saveTime = cinemaListSP.getLong(time, 0);
		// The list counts only on the day it was saved. A missing time reads as 0, which is not
		// today, so an empty cache also gives "".
		if(DateUtils.isToday(saveTime)){
			String cache = cinemaListSP.getString(key, "");
			return cache;	
		}else{
			return "";
		}
	}

	/**
	 * <Li>类功能：缓存定位信息</Li>
	 */
	public void saveLocationInfo(Context context, JSONObject location) {
		SharedPreferences cinemaListSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		String key = "location";
		// The whole object is replaced, so a caller changing one field first reads it with
		// getLocationInfo, as clearAllPrefrences does.
		cinemaListSP.edit().putString(key, location.toString()).commit();
	}
	
	/**
	 * <Li>类功能：获取定位信息</Li>
	 */
	public JSONObject getLocationInfo(Context context ){
		SharedPreferences cinemaListSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		String key = "location";
		String cache = cinemaListSP.getString(key, "");
		JSONObject jsonObject = null;
		try {
			// An unset location is the empty string, which JSONObject rejects. So this returns
			// null both when nothing is stored and when the text is not valid JSON.
			jsonObject = new JSONObject(cache);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * <Li>类功能：获取城市名称</Li>
	 */
	public String getCity(Context context) {
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		String cityNameStr = sp.getString("cityName", "");
		// An unset or empty city name falls back to the default_city string resource.
		if (TextUtils.isEmpty(cityNameStr)) {
			cityNameStr = context.getResources().getString(R.string.default_city);
		}
		return cityNameStr;
		
	}
	
	/**
	 *<Li>类功能：保存城市名称</Li>
	 */
	public void saveCity(Context context,String city){
		SharedPreferences sp = context.getSharedPreferences("commoninfo",
				Context.MODE_PRIVATE);
		sp.edit().putString("cityName", city).commit();
	}
	
	
	/**
	 * <Li>类功能：获取定位城市</Li>
	 */
	public String getLocationCity(Context context) {
		try {
			SharedPreferences locationSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
			String key = "location";
			String location = locationSP.getString(key, "");
			if(!TextUtils.isEmpty(location)){
				JSONObject locationObj = new JSONObject(location);
				// optString gives "" when the field is absent, so a missing field, an unset
				// location and unparseable text all return "".
				return locationObj.optString("locationCity");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}	
	
	/**
	 * <Li>类功能：获取地区</Li>
	 */
	public String getDistrict(Context context) {
		try {
			SharedPreferences locationSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
			String key = "location";
			String location = locationSP.getString(key, "");
			if(!TextUtils.isEmpty(location)){
				JSONObject locationObj = new JSONObject(location);
				return locationObj.optString("district");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * <Li>类功能：获取地址</Li>
	 */
	public String getAddress(Context context) {
		try {
			SharedPreferences locationSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
			String key = "location";
			String location = locationSP.getString(key, "");
			if(!TextUtils.isEmpty(location)){
				JSONObject locationObj = new JSONObject(location);
				return locationObj.optString("address");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * <Li>类功能：获取经度</Li>
	 */
	public double getLongitude(Context context) {
		try {
			SharedPreferences locationSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
			String key = "location";
			String location = locationSP.getString(key, "");
			if(!TextUtils.isEmpty(location)){
				JSONObject locationObj = new JSONObject(location);
				// A missing or non-numeric longitude gives 0.0, the same result as an unset
				// location.
				return locationObj.optDouble("longitude",0.0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * <Li>类功能：获取纬度</Li>
	 */
	public double getLatitude(Context context) {
		try {
			SharedPreferences locationSP = context.getSharedPreferences("location", Context.MODE_PRIVATE);
			String key = "location";
			String location = locationSP.getString(key, "");
			if(!TextUtils.isEmpty(location)){
				JSONObject locationObj = new JSONObject(location);
				return locationObj.optDouble("latitude",0.0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * <Li>类功能：根据城市名称获取城市的经纬度</Li>
	 */
	public JSONObject getLatLngByCityName(Context context ,String cityNameParam ){
		try {
			// getCityInfo returns "" unless the list was saved today, so a stale cache gives null
			// here.
			String cityListStr = CommonManager.getInstance().getCityInfo(context);
			if(!TextUtils.isEmpty(cityListStr)){
				// The cached list is read as an object with an "allCities" array whose entries
				// carry cityName, latitude and longitude.
				JSONObject cityObj = new JSONObject(cityListStr);
				if(!FunctionUtil.judgeJsonObj(cityObj)){
					JSONArray allCities = cityObj.optJSONArray("allCities");
					if(!FunctionUtil.judgeJsonArray(allCities)){
						JSONObject latLngObj = new JSONObject();
						for (int i = 0; i < allCities.length(); i++) {
							JSONObject city = allCities.optJSONObject(i);
							String cityName = city.optString("cityName");
							// Names are matched exactly, and the first match wins.
							if(cityNameParam.equals(cityName)){
								// optDouble without a fallback gives NaN for a missing coordinate,
								// and put rejects NaN with JSONException, so the method then
								// returns null.
								latLngObj.put("latitude", city.optDouble("latitude"));
								latLngObj.put("longitude", city.optDouble("longitude"));
								return latLngObj;
							}
						}
						// no matching city: an empty object is returned
						return latLngObj;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
