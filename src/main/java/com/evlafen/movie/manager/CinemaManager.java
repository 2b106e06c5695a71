/*
 * Caches cinema lists, cinema schedules and nearby-cinema results as JSON strings in
 * SharedPreferences, each stored beside a save timestamp under a matching key. Each getter returns
 * the cached string only while it is fresh and null otherwise; the schedule and nearby getters
 * also blank an expired entry through the matching delete method. The singleton holds no state of
 * its own, so every call works directly on the preference files.
 */
package com.evlafen.movie.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONArray;

/**
 * <Li>类功能：影院信息</Li>
 */
public class CinemaManager {

	private CinemaManager() {
		
	}
	private static CinemaManager cinemaManager = null;
	
	public static CinemaManager getInstance(){
		if (cinemaManager == null) {
			cinemaManager = new CinemaManager();
		}
		return cinemaManager;
	}
	
	/**
	 * <Li>类功能：缓存影院列表</Li>
	 */
	public void saveCinemaList(Context context, String cityName, long movieId , int addDay,JSONArray json) {
		// Saves only when FunctionUtil.judgeJsonArray returns false. The data and its time go in
		// one commit, so a reader finds both or neither.
		if(!FunctionUtil.judgeJsonArray(json)){
			SharedPreferences cinemaListSP = context.getSharedPreferences("cinemaList" + cityName, Context.MODE_PRIVATE);
			// Keys join the ids directly as text; movieId 12 and addDay 1 give "cinemaList121".
			String key = "cinemaList" + movieId+addDay;
			String time = "cinemaListSaveTime" + movieId+addDay;
			cinemaListSP.edit().putString(key, json.toString()).putLong(time, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * <Li>类功能：获取影院列表</Li>
	 */
	public String getCinemaList(Context context, String cityName, long movieId,int addDay) {
		SharedPreferences cinemaListSP = context.getSharedPreferences("cinemaList" + cityName, Context.MODE_PRIVATE);
		String key = "cinemaList" + movieId+addDay;
		String time = "cinemaListSaveTime" + movieId+addDay;
		if(cinemaListSP.contains(key) && cinemaListSP.contains(time)){
			String cinemaList = cinemaListSP.getString(key, "");
			if(!TextUtils.isEmpty(cinemaList)){
				long saveTime = cinemaListSP.getLong(time, 0);
				// An entry must be both from today and under 30 minutes (1,800,000 ms) old. One
				// saved at 23:50 and read at 00:10 is only 20 minutes old, but it is from
				// yesterday, so null is returned.
				if(DateUtils.isToday(saveTime)){
					long now = System.currentTimeMillis();
					if(now - saveTime < 30 * 60 * 1000){
						return cinemaList;
					}
				}
			}
		}
		// Stale list entries are left in place here and are simply ignored.
		return null;
	}
	
	/**
	 * <Li>类功能：缓存排期</Li>
	 */
	public void saveCinemaSchedule(Context context,long cinemaId,int addDay,JSONArray scheduleList) {
		if(!FunctionUtil.judgeJsonArray(scheduleList)){
			SharedPreferences cinemaListSP = context.getSharedPreferences("cinemainfo", Context.MODE_PRIVATE);
			String key = "cinemaDetail" + cinemaId+addDay;
			String time = "cinemaDetailSaveTime" + cinemaId+addDay;
			cinemaListSP.edit().putString(key, scheduleList.toString()).putLong(time, System.currentTimeMillis()).commit();
		}
	}
	
	/**
	 * <Li>类功能：获取缓存排期</Li>
	 */
	public String getCinemaSchedule(Context context, long cinemaId,int addDay) {
		SharedPreferences cinemaListSP = context.getSharedPreferences("cinemainfo", Context.MODE_PRIVATE);
		String key = "cinemaDetail" + cinemaId+addDay;
		String time = "cinemaDetailSaveTime" + cinemaId+addDay;
		if(cinemaListSP.contains(key) && cinemaListSP.contains(time)){
			String cinemaList = cinemaListSP.getString(key, "");
			if(!TextUtils.isEmpty(cinemaList)){
				long saveTime = cinemaListSP.getLong(time, 0);
				long now = System.currentTimeMillis();
				// Schedules use only the 30-minute age, without the same-day check that
				// getCinemaList applies.
				if(now - saveTime < 30 * 60 * 1000){
					return cinemaList;
				}else{
					// Blanking the expired entry means the next call stops at the empty-string
					// check.
					deleteCinemaSchedule(context, cinemaId, addDay);
				}
			}
		}
		return null;
	}
	
	/**
	 * <Li>类功能：缓存附近影院</Li>
	 */
	public void saveNearCinemas(Context context,JSONArray nearCinemas,String locationCity) {
		if(!FunctionUtil.judgeJsonArray(nearCinemas)){
			SharedPreferences cinemaListSP = context.getSharedPreferences("cinemainfo", Context.MODE_PRIVATE);
			String key = "nearCinemas" + locationCity;
			// This time key shares the "cinemaDetailSaveTime" prefix with the schedule timestamps
			// in the same "cinemainfo" file, followed here by the city name instead of ids.
			String time = "cinemaDetailSaveTime" + locationCity;
			cinemaListSP.edit().putString(key, nearCinemas.toString()).putLong(time, System.currentTimeMillis()).commit();
		}
	}
	
	/**
	 * <Li>类功能：获取缓存附近影院</Li>
	 */
	public String getNearCinemas(Context context,String locationCity) {
		SharedPreferences cinemaListSP = context.getSharedPreferences("cinemainfo", Context.MODE_PRIVATE);
		String key = "nearCinemas" + locationCity;
		String time = "cinemaDetailSaveTime" + locationCity;
		if(cinemaListSP.contains(key) && cinemaListSP.contains(time)){
			String cinemaList = cinemaListSP.getString(key, "");
			if(!TextUtils.isEmpty(cinemaList)){
				long saveTime = cinemaListSP.getLong(time, 0);
				long now = System.currentTimeMillis();
				// Nearby results stay valid for 3 hours, which is 10,800,000 ms.
				if(now - saveTime < 3 * 60 * 60 * 1000){
					return cinemaList;
				}else{
					deleteNearCinemas(context,locationCity);
				}
			}
		}
		return null;
	}
	
	/**
	 * <Li>类功能：删除缓存中的附近影院</Li>
	 */
	public void deleteNearCinemas(Context context,String locationCity) {
		SharedPreferences cinemaListSP = context.getSharedPreferences("cinemainfo", Context.MODE_PRIVATE);
		String key = "nearCinemas" + locationCity;
		String time = "cinemaDetailSaveTime" + locationCity;
		// Deleting writes "" and 0 instead of removing the keys. contains still finds them, so it
		// is the isEmpty check in the getters that rejects them.
		cinemaListSP.edit().putString(key,"").putLong(time, 0).commit();
	}
	
	/**
	 *<Li>类功能：删除缓存排期</Li>
	 */
	public void deleteCinemaSchedule(Context context,long cinemaId,int addDay){
		SharedPreferences cinemaListSP = context.getSharedPreferences("cinemainfo", Context.MODE_PRIVATE);
		String key = "cinemaDetail" + cinemaId+addDay;
		String time = "cinemaDetailSaveTime" + cinemaId+addDay;
		cinemaListSP.edit().putString(key, "").putLong(time, 0).commit();
	}
}
