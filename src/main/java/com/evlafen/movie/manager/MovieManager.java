/*
 * Caches movie data in the private "movieinfo" SharedPreferences file and opens
 * MovieDetailActivity for a chosen movie. It keeps a per-city movie list JSON with a save time,
 * per-movie detail JSON, and review vote flags. Most methods start from getMovieList for the
 * current city from CommonManager, which gives null once the list is stale. The switch methods
 * look up a movieId in the cached hitMovies and then laterMovies arrays and build the intent
 * extras. setMovieLikeInfo and setMovieLikeCount edit matching entries and write the list back
 * through saveMovieList, which also restamps the save time and clears that city's cinema cache.
 */
package com.evlafen.movie.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.evlafen.movie.activity.movie.MovieDetailActivity;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.util.JSONArrayUtil;
import com.evlafen.movie.vo.MovieVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieManager {

	/**
	 * Lazily created by getInstance on its first call and reused afterwards.
	 */
	private static MovieManager movieManager = null;

	/**
	 * 电影影评顶踩状态，2为未对此影评评价
	 * @param context
	 * @param reviewId
	 * @return
	 */
	public String getReviewSuportOrReject(Context context,long reviewId) {
		// Review flags sit in the same "movieinfo" file as the movie caches, keyed by the bare
		// review id, e.g. review 42 under "42". Cache keys always carry a text prefix, so they
		// don't collide with these.
		SharedPreferences sp = context.getSharedPreferences("movieinfo", Context.MODE_PRIVATE);
		return sp.getString(reviewId+"", "2");
	}
	
	/**
	 * 保存电影影评顶踩
	 * @param context
	 * @param flag
	 * @param reviewId
	 */
	public void saveReviewSupporOrReject(Context context,String flag,long reviewId) {
		SharedPreferences sp = context.getSharedPreferences("movieinfo", Context.MODE_PRIVATE);
		// commit() writes synchronously, so a following getReviewSuportOrReject on this file sees
		// the new flag.
		sp.edit().putString(reviewId+"", flag).commit();
	}
	
	private MovieManager() {
	}

	public static MovieManager getInstance() {
		if (movieManager == null) {
			movieManager = new MovieManager();
		}
		return movieManager;
	}
	/**
	 * 获取随机上映电影的海报
	 * @return
	 */
   public String getRamdonMovie(Context c){
	   String imageCutUrl="";
		   try {
		    	// Needs a fresh list cache for the current city: when getMovieList gives null, the
		    	// parse below fails and the method returns "".
		    	String city=CommonManager.getInstance().getCity(c);
		    	 String moviesJsonString = getInstance().getMovieList(c,city);
		    	 JSONObject moviesJsonObject = new JSONObject(moviesJsonString);
		    	  // Math.random() is in [0,1), so after truncation the index runs from 0 to
		    	  // length-1; e.g. with 5 hit movies, 0.93*5 = 4.65 gives index 4.
		    	  int ramdom=(int) (Math.random()*moviesJsonObject.optJSONArray("hitMovies").length());
		    	  imageCutUrl=FunctionUtil.turnImageUrlToCutUrl(moviesJsonObject.optJSONArray("hitMovies").optJSONObject(ramdom).optString("imageUrl"));
		 } catch (Exception e) {
			e.printStackTrace();
			// A missing or empty hitMovies array or a failed parse ends here, so callers get an
			// empty string rather than an exception.
			imageCutUrl="";
		 }
	 return imageCutUrl;
 }
	
	
	/**
	 * 保存上映电影
	 * @param context
	 * @param cityId
	 * @param jsonString
	 */
	public void saveMovieList(Context context,String cityId,String jsonString){
		// Empty strings and "{}" are not stored, so an empty response never replaces a good cached
		// list.
		if(!TextUtils.isEmpty(jsonString)&&!"{}".equals(jsonString)){
			SharedPreferences sp=context.getSharedPreferences("movieinfo", Context.MODE_PRIVATE);
			// The city id is appended directly, e.g. city "10" gives the keys "movieList110" and
			// "movieList1SaveTime10".
			String movieListSave="movieList1"+cityId;
			String movieListSaveTime="movieList1SaveTime"+cityId;
			sp.edit().putString(movieListSave, jsonString).putLong(movieListSaveTime, System.currentTimeMillis()).commit();//保存电影列表信息
			// Every list save wipes the whole "cinemaList"+cityId file for that city, including
			// saves made by the like-updating methods below.
			SharedPreferences sp0=context.getSharedPreferences("cinemaList"+cityId, Context.MODE_PRIVATE);
			sp0.edit().clear().commit();//清除影院信息
		}
	}
	
	/**
	 * 获取上映电影缓存
	 * @param context
	 * @return
	 */
	public String getMovieList(Context context,String cityId){
			SharedPreferences sp=context.getSharedPreferences("movieinfo", Context.MODE_PRIVATE);
			String movieListSave="movieList1"+cityId;
			String movieListSaveTime="movieList1SaveTime"+cityId;
			// Both the list and its timestamp must exist; either one missing counts as no cache.
			if(sp.contains(movieListSave)&&sp.contains(movieListSaveTime)){
				String string=sp.getString(movieListSave, "");
				if(!TextUtils.isEmpty(string)){
					long saveTime=sp.getLong(movieListSaveTime, 0);
					// The cache is valid only if saved on today's calendar date and under an hour
					// ago. Saved at 10:30, a read at 11:15 (45 min) returns it, and a read at
					// 11:31 returns null. Saved at 23:50, a read at 00:10 returns null because the
					// date changed.
					if(DateUtils.isToday(saveTime)){
						long nTime=System.currentTimeMillis();
						// 60*60*1000 = 3,600,000 ms, one hour.
						if(nTime-saveTime<60*60*1000){
							return string;
						}else{
							return null;
						}
					}else{
						return null;
					}
				}else{
					return null;
				}
			}else
			return null;
	}
	
	/**
	 * 保存电影详情
	 * @param context
	 * @param movieId
	 * @param jsonString
	 */
	public void saveMovieDetail(Context context,long movieId,String jsonString){
		// Same empty and "{}" guard as saveMovieList; detail saves leave cinema data untouched.
		if(!TextUtils.isEmpty(jsonString)&&!"{}".equals(jsonString)){
			SharedPreferences sp=context.getSharedPreferences("movieinfo", Context.MODE_PRIVATE);
			String movieDetailSave="movieDetail"+movieId;
			String movieDetailSaveTime="movieDetailSaveTime"+movieId;
			sp.edit().putString(movieDetailSave, jsonString).putLong(movieDetailSaveTime, System.currentTimeMillis()).commit();//保存电影详情
		}
	}
	
	/**
	 * 获取电影详情
	 * @param context
	 * @param movieId
	 * @return
	 */
	public JSONObject getMovieDetail(Context context,long movieId){
		SharedPreferences sp=context.getSharedPreferences("movieinfo", Context.MODE_PRIVATE);
		String movieDetailSave="movieDetail"+movieId;
		String movieDetailSaveTime="movieDetailSaveTime"+movieId;
		if(sp.contains(movieDetailSave)&&sp.contains(movieDetailSaveTime)){
			String string=sp.getString(movieDetailSave, "");
			if(!TextUtils.isEmpty(string)){
				long saveTime=sp.getLong(movieDetailSaveTime, 0);
				// Details have no one-hour limit: they stay valid for the rest of the calendar day
				// they were saved.
				if(DateUtils.isToday(saveTime)){
					try {
						// Stored text that is not valid JSON falls through to return null.
						return new JSONObject(string);
					} catch (JSONException e) {
					}
				}
			}
		}
		return null;
	}


	/**
	 * 按列表位置跳转到电影详情页
	 * @param position
	 * @param movies
	 * @param context
	 */
	public static void switchToMovieSearchDetail(int position,ArrayList<MovieVO> movies,Context context) {
		Intent intent=new Intent(context, MovieDetailActivity.class);
		intent.putExtra("movieList", movies);
		// position must be a valid index into movies, or get() throws before the activity starts.
		intent.putExtra("movieId", movies.get(position).getMovieId());
		intent.putExtra("position", position);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到电影详情页
	 * @param movieId
	 */
	public static int  switchToMovieSearchDetail(long movieId, Context context){
		try{
			String movieListString=MovieManager.getInstance().getMovieList(context,CommonManager.getInstance().getCity(context));
			// A null or empty string means no fresh list cache for the city, so the movie is
			// reported as unavailable.
			if(TextUtils.isEmpty(movieListString)){
				Toast.makeText(context, "此电影已下架", Toast.LENGTH_SHORT).show();
				return 0;
			}
			JSONObject jsonObject=new JSONObject(movieListString);
			JSONArray hitMovies=jsonObject.optJSONArray("hitMovies");
			JSONArray laterMovies=jsonObject.optJSONArray("laterMovies");
			boolean isExists=false;
			int curPos=0;
			String HIT_MOVIE="1";
			String LATER_MOVIE="2";
			String movieStatus=HIT_MOVIE;
			if(!FunctionUtil.judgeJsonArray(hitMovies)){
				// Hit movies are searched first; the first match stops the loop and records its
				// index and status "1".
				for(int i=0;i<hitMovies.length();i++){
					JSONObject movieobj=hitMovies.optJSONObject(i);
					final long movieObjId=movieobj.optLong("movieId");
					if(movieId==movieObjId){
						isExists=true;
						movieStatus=HIT_MOVIE;
						curPos=i;
						break;
					}
				}
			}
			// The later list is searched only when the hit list had no match. There is no break,
			// so with duplicate ids the last matching index wins.
			if(!isExists&&!FunctionUtil.judgeJsonArray(laterMovies)){
				for(int i=0;i<laterMovies.length();i++){
					JSONObject movieobj=laterMovies.optJSONObject(i);
					final long movieObjId=movieobj.optLong("movieId");
					if(movieId==movieObjId){
						isExists=true;
						curPos=i;
						movieStatus=LATER_MOVIE;
					}
				}
			}
			if(!isExists){
				Toast.makeText(context, "此电影已下架", Toast.LENGTH_SHORT).show();
				return 0;
			}
			Intent intent=new Intent(context, MovieDetailActivity.class);
			intent.putExtra("movieStatus", movieStatus);
			intent.putExtra("movieId", movieId);
			intent.putExtra("position", curPos);
			// "movieList" carries the found movie's array as an ArrayList<MovieVO>, as
			// MovieDetailActivity reads it.
			if(HIT_MOVIE.equals(movieStatus)){
				intent.putExtra("movieList", JSONArrayUtil.swicthMovieArrayToObjects(hitMovies, HIT_MOVIE));
			}else{
				intent.putExtra("movieList", JSONArrayUtil.swicthMovieArrayToObjects(laterMovies, LATER_MOVIE));
			}
			// "position" is the index within whichever cached array matched, and "movieList" is
			// that array converted.
			context.startActivity(intent);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Also returns 1 when a JSONException was caught before startActivity ran.
		return 1;
	}
	/**
	 * Gives false for a null array and skips entries that are not JSON objects.
	 * switchToMovieSearchDetail3 uses it to sort the caller's movies by status.
	 */
	private static boolean containsMovieId(JSONArray movies,long movieId){
		if(movies==null){
			return false;
		}
		for(int i=0;i<movies.length();i++){
			JSONObject movieobj=movies.optJSONObject(i);
			if(movieobj!=null&&movieobj.optLong("movieId")==movieId){
				return true;
			}
		}
		return false;
	}
	/**
	 * 传入一系列电影模型，跳转到电影详情页
	 * @param movieId
	 * @param context
	 * @param arrayList
	 * @param isShowToastTips
	 * @return
	 */
	public static int  switchToMovieSearchDetail3(long movieId, Context context,ArrayList<MovieVO> arrayList,boolean isShowToastTips){
		try{
			String movieListString=MovieManager.getInstance().getMovieList(context,CommonManager.getInstance().getCity(context));
			String tips="该电影已下架！";
			if(TextUtils.isEmpty(movieListString)){
				if(isShowToastTips){
					Toast.makeText(context,tips , Toast.LENGTH_SHORT).show();
				}
				return 0;
			}
			JSONObject jsonObject=new JSONObject(movieListString);
			JSONArray hitMovies=jsonObject.optJSONArray("hitMovies");
			JSONArray laterMovies=jsonObject.optJSONArray("laterMovies");
			boolean isExists=false;
			int curPos=0;
			String HIT_MOVIE="1";
			String LATER_MOVIE="2";
			// Only checks that movieId exists somewhere in the cache; its position here is not
			// used, since curPos is taken from the caller's list.
			if(!FunctionUtil.judgeJsonArray(hitMovies)){
				for(int i=0;i<hitMovies.length();i++){
					JSONObject movieobj=hitMovies.optJSONObject(i);
					final long movieObjId=movieobj.optLong("movieId");
					if(movieId==movieObjId){
						isExists=true;
						break;
					}
				}
			}
			if(!isExists&&!FunctionUtil.judgeJsonArray(laterMovies)){
				for(int i=0;i<laterMovies.length();i++){
					JSONObject movieobj=laterMovies.optJSONObject(i);
					final long movieObjId=movieobj.optLong("movieId");
					if(movieId==movieObjId){
						isExists=true;
					}
				}
			}
			if(!isExists){
				if(isShowToastTips){
					Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
				}
				return 0;
			}
			// Keeps only the caller's movies that appear in the cached arrays and sets movieStatus
			// on the caller's own MovieVO objects. Movies in neither array are dropped, which
			// shifts positions.
			ArrayList<MovieVO> switchArrays=new ArrayList<>();
			for(int i=0;i<arrayList.size();i++){
				
				MovieVO movieVO=arrayList.get(i);
				final long movieVOId=movieVO.getMovieId();
				// Status comes from whether the cached array holds an entry with this movieId.
				// The hit list is checked before the later list.
				if(containsMovieId(hitMovies,movieVOId)){
					movieVO.setMovieStatus(HIT_MOVIE);
					switchArrays.add(movieVO);
				}else if(containsMovieId(laterMovies,movieVOId)){
					movieVO.setMovieStatus(LATER_MOVIE);
					switchArrays.add(movieVO);
				}
			}
			// curPos is an index into the filtered list; e.g. [A(hit), B(absent), C(later)] with
			// movieId C gives [A, C] and curPos 1. With duplicate ids the last match wins.
			for(int i=0;i<switchArrays.size();i++){
				if(movieId==switchArrays.get(i).getMovieId()){
					curPos=i;
				}
			}
			
			Intent intent=new Intent(context, MovieDetailActivity.class);
			intent.putExtra("movieId", movieId);
			intent.putExtra("position", curPos);
			intent.putExtra("movieList", switchArrays);
			context.startActivity(intent);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return 1;
	}
	/**
	 * 跳转到电影详情页
	 * @param movieId
	 */
	public static int  switchToMovieSearchDetail2(long movieId, Context context){
		try{
			// Behaves like switchToMovieSearchDetail(long, Context) but shows no toast when the
			// movie is missing.
			String movieListString=MovieManager.getInstance().getMovieList(context,CommonManager.getInstance().getCity(context));
			if(TextUtils.isEmpty(movieListString)){
				return 0;
			}
			JSONObject jsonObject=new JSONObject(movieListString);
			JSONArray hitMovies=jsonObject.optJSONArray("hitMovies");
			JSONArray laterMovies=jsonObject.optJSONArray("laterMovies");
			boolean isExists=false;
			String HIT_MOVIE="1";
			String LATER_MOVIE="2";
			String movieStatus=HIT_MOVIE;
			if(!FunctionUtil.judgeJsonArray(hitMovies)){
				for(int i=0;i<hitMovies.length();i++){
					JSONObject movieobj=hitMovies.optJSONObject(i);
					final long movieObjId=movieobj.optLong("movieId");
					if(movieId==movieObjId){
						isExists=true;
						movieStatus=HIT_MOVIE;
						break;
					}
				}
			}
			if(!isExists&&!FunctionUtil.judgeJsonArray(laterMovies)){
				for(int i=0;i<laterMovies.length();i++){
					JSONObject movieobj=laterMovies.optJSONObject(i);
					final long movieObjId=movieobj.optLong("movieId");
					if(movieId==movieObjId){
						isExists=true;
						movieStatus=LATER_MOVIE;
					}
				}
			}
			if(!isExists){
				return 0;
			}
			// Builds a one-element list holding only movieId and movieStatus, so the detail page
			// receives just this movie, at position 0.
			JSONArray arrays=new JSONArray();
			JSONObject obj=new JSONObject();
			obj.put("movieId", movieId);
			obj.put("movieStatus", movieStatus);
			arrays.put(obj);
			ArrayList<MovieVO> moviesArray=JSONArrayUtil.swicthMovieArrayToObjects(arrays);
			
			Intent intent=new Intent(context, MovieDetailActivity.class);
			intent.putExtra("movieStatus", movieStatus);
			intent.putExtra("movieId", movieId);
			intent.putExtra("position", 0);
			intent.putExtra("movieList",moviesArray);
			context.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * 设置电影点赞信息
	 * @param movieId
	 * @param like
	 * @param context
	 */
	public static void setMovieLikeInfo(long movieId,String like,Context context){
		String city=CommonManager.getInstance().getCity(context);
		// With no fresh list cache, nothing is changed and the new value is not stored anywhere.
		String sharedMovies= getInstance().getMovieList(context,city);
		if(!TextUtils.isEmpty(sharedMovies)){
			try {
				JSONObject jsonObject=new JSONObject(sharedMovies);
				JSONArray hitMovies=jsonObject.optJSONArray("hitMovies");
				JSONArray laterMovies=jsonObject.optJSONArray("laterMovies");
				if(!FunctionUtil.judgeJsonArray(hitMovies)){
					for(int i=0;i<hitMovies.length();i++){
						JSONObject object=hitMovies.optJSONObject(i);
						long nowMovieId = object.optLong("movieId");
						// Every entry with this id in both arrays gets the new "like" value; there
						// is no early exit.
						if(nowMovieId==movieId){
							object.put("like", like);
						}
					}
				}
				if(!FunctionUtil.judgeJsonArray(laterMovies)){
					for(int i=0;i<laterMovies.length();i++){
						JSONObject object=laterMovies.optJSONObject(i);
						long nowMovieId = object.optLong("movieId");
						if(nowMovieId==movieId){
							object.put("like", like);
						}
					}
				}
				// Writing back restamps the save time, which restarts the one-hour window, and
				// clears the city's cinemaList file.
				getInstance().saveMovieList(context,city,jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置电影想看人数信息
	 * @param movieId
	 * @param like
	 * @param context
	 */
	public static void setMovieLikeCount(long movieId,int like,Context context){
		String city=CommonManager.getInstance().getCity(context);
		// Same flow as setMovieLikeInfo, but stores the int count under "toSeePeople".
		String sharedMovies= getInstance().getMovieList(context,city);
		if(!TextUtils.isEmpty(sharedMovies)){
			try {
				JSONObject jsonObject=new JSONObject(sharedMovies);
				JSONArray hitMovies=jsonObject.optJSONArray("hitMovies");
				JSONArray laterMovies=jsonObject.optJSONArray("laterMovies");
				if(!FunctionUtil.judgeJsonArray(hitMovies)){
					for(int i=0;i<hitMovies.length();i++){
						JSONObject object=hitMovies.optJSONObject(i);
						long nowMovieId = object.optLong("movieId");
						if(nowMovieId==movieId){
							object.put("toSeePeople", like);
						}
					}
				}
				if(!FunctionUtil.judgeJsonArray(laterMovies)){
					for(int i=0;i<laterMovies.length();i++){
						JSONObject object=laterMovies.optJSONObject(i);
						long nowMovieId = object.optLong("movieId");
						if(nowMovieId==movieId){
							object.put("toSeePeople", like);
						}
					}
				}
				// As in setMovieLikeInfo, this save refreshes the timestamp and clears the city's
				// cinema cache.
				getInstance().saveMovieList(context,city,jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
