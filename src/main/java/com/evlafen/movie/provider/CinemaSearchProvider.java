/*
 * Read-only content provider that builds search suggestions on demand. It takes the typed text
 * from the last path segment and asks SearchUtil for matching cinemas. The matches are returned in
 * a MatrixCursor with the columns the search dialog expects. Insert, delete and update change
 * nothing.
 */
package com.evlafen.movie.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 影院搜索建议: answers the search dialog (searchable.xml's suggest authority) with the cinemas of
 * SearchUtil whose name holds the typed text. Picking one sends ACTION_VIEW with the cinema name as
 * data to the searchable screen, whose onNewIntent opens that cinema.
 */
public class CinemaSearchProvider extends ContentProvider {

	private static final String[] COLUMNS = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	@Override
	public boolean onCreate() {
		return true;
	}

	// uri: content://<authority>/search_suggest_query/<typed text>
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// With no text after search_suggest_query the query is "", which every name starts with,
		// so all indexed cinemas are suggested. Example: a last segment of " wan" gives the query
		// "wan".
		String query = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment().trim() : "";
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (SearchUtil.Word w : SearchUtil.getInstance().getMatches(query)) {
			// _ID holds the cinema id, and the name fills both the shown text and the intent data.
			cursor.addRow(new Object[] { w.cinemaId, w.word, w.word });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
