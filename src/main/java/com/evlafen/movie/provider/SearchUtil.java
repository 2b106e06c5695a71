/*
 * In-memory, process-wide index of cinema names. initData rebuilds it from a cinema JSON array,
 * and getMatches returns the names containing a query, with prefix matches first. Both methods are
 * synchronized on the single instance, so a search never sees a half-built list.
 */
package com.evlafen.movie.provider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 影院搜索: an index of the cinemas of the list last shown, searched by cinema name.
 */
public class SearchUtil {

	private static SearchUtil instance;

	private List<Word> words = new ArrayList<Word>();

	private SearchUtil() {
	}

	public static synchronized SearchUtil getInstance() {
		if (instance == null) {
			instance = new SearchUtil();
		}
		return instance;
	}

	/**
	 * Replaces the index with the given cinemas (each a cinema JSON object).
	 */
	public synchronized void initData(JSONArray cinemas) {
		// A fresh list is built each time, so a null or empty array leaves the index empty rather
		// than keeping the old cinemas. A missing cinemaId is stored as 0 by optLong.
		words = new ArrayList<Word>();
		for (int i = 0; cinemas != null && i < cinemas.length(); i++) {
			JSONObject cinema = cinemas.optJSONObject(i);
			words.add(new Word(cinema.optString("cinemaName"), cinema.optLong("cinemaId"), cinema.toString()));
		}
	}

	/**
	 * Cinemas whose name contains query: those starting with it first, each group in list order.
	 */
	public synchronized List<Word> getMatches(String query) {
		List<Word> matches = new ArrayList<Word>();
		List<Word> others = new ArrayList<Word>();
		for (Word w : words) {
			// Matching is case-sensitive. Example: names "Sun Plaza", "Plaza One" and "Old Plaza"
			// with the query "Plaza" give "Plaza One", then "Sun Plaza" and "Old Plaza".
			if (w.word.startsWith(query)) {
				matches.add(w);
			} else if (w.word.contains(query)) {
				others.add(w);
			}
		}
		matches.addAll(others);
		return matches;
	}

	public static class Word {
		public final String word;			// 影院名称
		public final long cinemaId;			// 影院id
		public final String cinemaBaseInfo;	// 影院信息 (JSON)

		public Word(String word, long cinemaId, String cinemaBaseInfo) {
			this.word = word;
			this.cinemaId = cinemaId;
			this.cinemaBaseInfo = cinemaBaseInfo;
		}
	}
}
