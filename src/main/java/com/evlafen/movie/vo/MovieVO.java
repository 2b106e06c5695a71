/*
 * Holds one movie's catalogue data (name, people counts, type, duration, price and score strings,
 * poster link, status, schedule and cinema counts, and an integer release-date key) and orders
 * movies by the mode in the static SORTTYPE. compareTo reads that shared mode on each call:
 * schedule count descending, or release date descending or ascending with movie id as tie-breaker.
 * The date modes compare pubDateSort, not the pubDate string. compareString parses two yyyy-MM-dd
 * strings into a later-or-not result.
 */
package com.evlafen.movie.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MovieVO implements Serializable, Comparable<MovieVO> {
	public static final int SORT_BY_SCHEDULECOUNT = 1;
	public static final int SORT_BY_PUBDATE_DSC = 2;
	public static final int SORT_BY_PUBDATE_ASC = 3;

	private static final long serialVersionUID = -3345584362712658956L;
	private long movieId;              // 电影id
	private String movieName;          // 电影名
	private String pubDate;            // 上映日期
	private int toSeePeople;           // 想看人数
	private int reviewPeople;          // 评论人数
	private String director;           // 导演
	private String actor;              // 主演
	private String movieType;          // 电影类型
	private String movieDuration;      // 电影时长
	private String minPrice;           // 最小价格
	private String averageScore;       // 平均评分
	private String imageUrl;           // 海报地址
	private String movieStatus;		   // 电影状态
	private int scheduleCount;		   // 排期数
	private int cinemaCount;		   // 影院数
	/**
	 * An int of yyyyMMdd digits, so plain subtraction orders dates correctly; getPubDateSort
	 * widens it to long.
	 */
	private int pubDateSort;		   // 上映日期排序用  上映日期20140506，则pubDateSort=20140506
	private String tomatoScore;
	/**
	 * Shared by all instances and read on every compareTo call.
	 */
	public static int SORTTYPE = SORT_BY_SCHEDULECOUNT;	//默认按排期数排序
	
	@Override
	
	public int compareTo(MovieVO another) {
		// Orders by schedule count, largest first. Equal counts return 0.
		if(SORTTYPE == SORT_BY_SCHEDULECOUNT){	//按排期数排序
			if(this.scheduleCount - another.getScheduleCount() < 0){
				return 1;//排期数少的排到后面
			}else if(this.scheduleCount == another.getScheduleCount()){
				return 0;
			}
		}else if(SORTTYPE == SORT_BY_PUBDATE_DSC){ // 按照上映日期的倒序排列
			if(this.pubDateSort - another.getPubDateSort() < 0){   // 当前电影的上映日期早于比较电影的上映日期，则将当前电影放置到比较电影之后
				return 1;
			} else if(this.pubDateSort - another.getPubDateSort() == 0){ // 如果上映日期相等，则根据电影id来区分顺序
				// On the same date the smaller id goes after, so larger ids come first; equal ids
				// fall through to -1, so this mode never returns 0.
				if(this.movieId - another.getMovieId() < 0){
					return 1;                                   // 当前电影的ID小于比较电影的ID，则将当前电影放置到比较电影之后
				}
			}
		}else if(SORTTYPE == SORT_BY_PUBDATE_ASC){ // 按照上映日期的正序排列
			// Ascending by date, but the same-date tie-break matches the descending mode, so
			// larger ids still lead; with both dates 20140506 and ids 7 and 9, movie 7 compared
			// with movie 9 gives 1 and movie 9 is placed first.
			if(this.pubDateSort - another.getPubDateSort() > 0){
				return 1;
			} else if(this.pubDateSort - another.getPubDateSort() == 0){
				if(this.movieId - another.getMovieId() < 0){
					return 1;
				}
			}
		}
		// Reached when this movie ranks first: more schedules, a later date in descending mode, an
		// earlier date in ascending mode, or a larger id on equal dates; also returned for any
		// SORTTYPE outside the three modes. With counts 5 and 3 the first movie gets -1 and leads.
		return -1;
	}
	
	/**
	 * 比较两个String类型的时间
	 * @param curStr
	 * @param comparedStr
	 */
	private int compareString(String curStr, String comparedStr){
		// Equal dates reach the else branch and give -1 just as an earlier date does, and any
		// exception from parsing, such as text not matching the pattern, also gives -1.
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = sdf.parse(curStr);
			Date comparedDate = sdf.parse(comparedStr);
			long curLong = curDate.getTime();
			long comparedLong = comparedDate.getTime();
			if(curLong > comparedLong){
				return 1;
			}else{
				return -1;
			}
		}catch(Exception e){
			return -1;
		}
	}
	

	public long getMovieId() {
		return movieId;
	}

	public void setMovieId(long movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String posterUrl) {
		this.imageUrl = posterUrl;
	}

	public int getToSeePeople() {
		return toSeePeople;
	}

	public void setToSeePeople(int seeCount) {
		this.toSeePeople = seeCount;
	}

	public int getReviewPeople() {
		return reviewPeople;
	}

	public void setReviewPeople(int reviewCount) {
		this.reviewPeople = reviewCount;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getMovieType() {
		return movieType;
	}

	public void setMovieType(String movieType) {
		this.movieType = movieType;
	}

	public String getMovieDuration() {
		return movieDuration;
	}

	public void setMovieDuration(String length) {
		this.movieDuration = length;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(String averageScore) {
		this.averageScore = averageScore;
	}

	public int getScheduleCount() {
		return scheduleCount;
	}

	public void setScheduleCount(int scheduleCount) {
		this.scheduleCount = scheduleCount;
	}

	public int getCinemaCount() {
		return cinemaCount;
	}

	public void setCinemaCount(int cinemaCount) {
		this.cinemaCount = cinemaCount;
	}

	public void setMovieStatus(String movieStatus) {
		this.movieStatus = movieStatus;
	}

	public String getMovieStatus() {
		return movieStatus;
	}

	public String getTomatoScore() {
		return tomatoScore;
	}

	public void setTomatoScore(String tomatoScore) {
		this.tomatoScore = tomatoScore;
	}

	public long getPubDateSort() {
		return pubDateSort;
	}

	public void setPubDateSort(int pubDateSort) {
		this.pubDateSort = pubDateSort;
	}
	
}
