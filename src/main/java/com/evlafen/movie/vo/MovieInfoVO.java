/*
 * Plain holder of one movie's details, with no logic. It implements Serializable so it can travel
 * inside an Intent or Bundle.
 */
package com.evlafen.movie.vo;

import java.io.Serializable;

/**
 * The movie picked for an invitation, passed between screens as the "movieInfo" extra.
 */
public class MovieInfoVO implements Serializable {

	/**
	 * Kept at 1. Changing the fields without care can stop a serialized instance from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * movieId is 0 until it is set; the String fields are null.
	 */
	private long movieId;				// 电影id
	private String movieName;			// 电影名
	private String actor;				// 主演
	/**
	 * Scores, duration and date are kept as strings, just as they were stored, with no parsing
	 * here.
	 */
	private String averageScore;		// 平均评分
	/**
	 * The field names differ from MovieVO: direct against director, type against movieType,
	 * pubdate against pubDate. Copying between the two needs each name mapped by hand.
	 */
	private String direct;				// 导演
	private String imageUrl;			// 海报地址
	private String movieDuration;		// 电影时长
	private String movieStatus;			// 电影状态
	private String pubdate;				// 上映日期
	private String type;				// 电影类型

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
	public String getActor() {
		return actor;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	public String getAverageScore() {
		return averageScore;
	}
	public void setAverageScore(String averageScore) {
		this.averageScore = averageScore;
	}
	public String getDirect() {
		return direct;
	}
	public void setDirect(String direct) {
		this.direct = direct;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getMovieDuration() {
		return movieDuration;
	}
	public void setMovieDuration(String movieDuration) {
		this.movieDuration = movieDuration;
	}
	public String getMovieStatus() {
		return movieStatus;
	}
	public void setMovieStatus(String movieStatus) {
		this.movieStatus = movieStatus;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
