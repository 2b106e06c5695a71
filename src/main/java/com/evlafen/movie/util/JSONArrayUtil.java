/*
 * Turns server JSON arrays into cinema, movie and user value objects and attaches to each cinema
 * its distance from a reference point. Every field is read with an opt getter, so a missing key
 * gives 0, an empty string or null rather than an exception. A null array gives an empty list,
 * except in getDistanceJsonArray, which returns null. Distances come from
 * GPSUtil.getDistanceByLnglat, always called with longitude before latitude, and formatDistance
 * turns the metres into display text.
 */
package com.evlafen.movie.util;

import com.evlafen.movie.vo.Cinema1VO;
import com.evlafen.movie.vo.MovieVO;
import com.evlafen.movie.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数组转换: server arrays to value objects, with distances from a given point.
 */
public class JSONArrayUtil {

	/**
	 * Adds "distance" (display text) to every cinema, measured from latitude/longitude. Without a
	 * position (0, 0) the text stays empty.
	 */
	public static JSONArray getDistanceJsonArray(JSONArray cinemas, double latitude,
			double longitude) {
		if (cinemas == null) {
			return null;
		}
		// The JSONObjects are changed in place and the same array is returned, so anyone holding
		// the array sees the new "distance" keys.
		for (int i = 0; i < cinemas.length(); i++) {
			JSONObject cinema = cinemas.optJSONObject(i);
			// A cinema lacking coordinates is measured as if it stood at (0, 0); only the caller's
			// own position at (0, 0) blanks the text.
			double distance = GPSUtil.getDistanceByLnglat(longitude, latitude,
					cinema.optDouble("longitude", 0), cinema.optDouble("latitude", 0));
			try {
				cinema.put("distance", formatDistance(distance, latitude, longitude));
			} catch (JSONException e) {
			}
		}
		return cinemas;
	}

	/**
	 * 影院列表: distanceNum is metres to the cinema, districtDistance metres to its district's
	 * centre (cinemas of one district share it, so a district sort keeps them together).
	 */
	public static List<Cinema1VO> swicthArrayToObjects(JSONArray cinemas, double latitude,
			double longitude) {
		List<Cinema1VO> list = new ArrayList<Cinema1VO>();
		if (cinemas == null) {
			return list;
		}
		for (int i = 0; i < cinemas.length(); i++) {
			JSONObject obj = cinemas.optJSONObject(i);
			Cinema1VO cinema = new Cinema1VO();
			cinema.setCinemaId(obj.optLong("cinemaId"));
			cinema.setCinemaName(obj.optString("cinemaName"));
			cinema.setPhone(obj.optString("phone"));
			cinema.setBaseAddress(obj.optString("baseAddress"));
			cinema.setDetailAddress(obj.optString("detailAddress"));
			cinema.setDistrictName(obj.optString("districtName"));
			cinema.setLongitude(obj.optDouble("longitude", 0));
			cinema.setLatitude(obj.optDouble("latitude", 0));
			cinema.setDistrictLongitude(obj.optDouble("districtLongitude", 0));
			cinema.setDistrictLatitude(obj.optDouble("districtLatitude", 0));
			cinema.setMinPrice(obj.optInt("minPrice"));
			cinema.setTongduiquanCount(obj.optInt("tongduiquanCount"));
			cinema.setXuanzuoquanCount(obj.optInt("xuanzuoquanCount"));
			cinema.setYushouquanCount(obj.optInt("yushouquanCount"));
			cinema.setTuangouquanCount(obj.optInt("tuangouquanCount"));
			// The schedule array is passed on as JSON, not converted into objects.
			cinema.setScheduleList(obj.optJSONArray("scheduleList"));
			double distance = GPSUtil.getDistanceByLnglat(longitude, latitude,
					cinema.getLongitude(), cinema.getLatitude());
			// The raw metres are kept beside the text so that sorting by distance uses the number,
			// not the rounded string.
			cinema.setDistanceNum(distance);
			cinema.setDistance(formatDistance(distance, latitude, longitude));
			// Missing district coordinates default to (0, 0), so such cinemas all get the same
			// district distance.
			cinema.setDistrictDistance(GPSUtil.getDistanceByLnglat(longitude, latitude,
					cinema.getDistrictLongitude(), cinema.getDistrictLatitude()));
			list.add(cinema);
		}
		return list;
	}

	// 距离文本: "850m" under a kilometre, else "1.2km"
	private static String formatDistance(double distance, double latitude, double longitude) {
		if (latitude == 0 && longitude == 0) {
			return "";
		}
		// Below 1000 the metres are truncated, not rounded, so 999.9 shows as "999m". From 1000 on
		// the value is divided first, so 1500 reaches GPSUtil as 1.5 before "km" is added.
		if (distance < 1000) {
			return (int) distance + "m";
		}
		return GPSUtil.distanceToJust1Point(distance / 1000) + "km";
	}

	/**
	 * 电影列表, each movie keeping its own movieStatus
	 */
	public static ArrayList<MovieVO> swicthMovieArrayToObjects(JSONArray movies) {
		// Passing null makes the overload below read movieStatus from each item.
		return swicthMovieArrayToObjects(movies, null);
	}

	/**
	 * 电影列表
	 * @param movieStatus "1" 正在热映 / "2" 即将上映, given to every movie (null keeps each item's)
	 */
	public static ArrayList<MovieVO> swicthMovieArrayToObjects(JSONArray movies,
			String movieStatus) {
		ArrayList<MovieVO> list = new ArrayList<MovieVO>();
		if (movies == null) {
			return list;
		}
		for (int i = 0; i < movies.length(); i++) {
			JSONObject obj = movies.optJSONObject(i);
			MovieVO movie = new MovieVO();
			movie.setMovieId(obj.optLong("movieId"));
			movie.setMovieName(obj.optString("movieName"));
			movie.setPubDate(obj.optString("pubDate"));
			movie.setPubDateSort(obj.optInt("pubDateSort"));
			movie.setToSeePeople(obj.optInt("toSeePeople"));
			movie.setReviewPeople(obj.optInt("reviewPeople"));
			movie.setDirector(obj.optString("director"));
			movie.setActor(obj.optString("actor"));
			movie.setMovieType(obj.optString("movieType"));
			movie.setMovieDuration(obj.optString("movieDuration"));
			movie.setMinPrice(obj.optString("minPrice"));
			movie.setAverageScore(obj.optString("averageScore"));
			movie.setTomatoScore(obj.optString("tomatoScore"));
			movie.setImageUrl(obj.optString("imageUrl"));
			movie.setScheduleCount(obj.optInt("scheduleCount"));
			movie.setCinemaCount(obj.optInt("cinemaCount"));
			// A non-null argument overrides the item's own field. For example, "2" labels every
			// movie in the list even if an item carries "1".
			movie.setMovieStatus(movieStatus != null ? movieStatus : obj.optString("movieStatus"));
			list.add(movie);
		}
		return list;
	}

	/**
	 * 想看的用户 (userId, avatar)
	 */
	public static ArrayList<UserVO> switchUsersToArray(JSONArray users) {
		ArrayList<UserVO> list = new ArrayList<UserVO>();
		if (users == null) {
			return list;
		}
		for (int i = 0; i < users.length(); i++) {
			JSONObject obj = users.optJSONObject(i);
			UserVO user = new UserVO();
			user.setUserId(obj.optLong("userId"));
			user.setAvatar(obj.optString("avatar"));
			list.add(user);
		}
		return list;
	}
}
