// Stand-in for a device content provider that Robolectric does not carry (the calendar's events,
// the phone book's contacts): rows kept in memory, one table per URI path, "_id" given on insert,
// rows answered in the sort order asked for.
package stubs.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MemoryProvider extends ContentProvider {

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The table a URI names: its path without a trailing row id. */
	private List<Map<String, Object>> table(Uri uri) {
		String path = uri.getPath();
		if (id(uri) != null)
			path = path.substring(0, path.lastIndexOf('/'));
		List<Map<String, Object>> rows = tables.get(path);
		if (rows == null)
			tables.put(path, rows = new ArrayList<Map<String, Object>>());
		return rows;
	}

	private static String id(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	/** Rows of the URI's table matching its row id and a selection of "column = ?" terms joined by AND. */
	private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String[] terms = selection == null || selection.trim().length() == 0 ? new String[0]
				: selection.split("(?i)\\s+AND\\s+");
		for (Map<String, Object> row : table(uri)) {
			boolean ok = id(uri) == null || id(uri).equals(String.valueOf(row.get("_id")));
			for (int i = 0; ok && i < terms.length; i++) {
				// Only "column = ?" terms are understood, matched as text against args in order; a
				// real provider takes any SQL selection, such as OR or LIKE.
				String column = terms[i].split("=")[0].trim();
				ok = String.valueOf(row.get(column)).equals(args[i]);
			}
			if (ok)
				found.add(row);
		}
		return found;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<Map<String, Object>> rows = select(uri, selection, args);
		if (sortOrder != null && sortOrder.trim().length() > 0) {
			// "column [ASC|DESC]": rows compared by that column's text
			final String[] order = sortOrder.trim().split("\\s+");
			Collections.sort(rows, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					// Values compare as text, so 9 sorts after 10 in ascending order, whereas
					// SQLite compares numbers as numbers.
					int r = String.valueOf(a.get(order[0])).compareToIgnoreCase(String.valueOf(b.get(order[0])));
					return order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -r : r;
				}
			});
		}
		if (projection == null)
			projection = rows.isEmpty() ? new String[] { "_id" } : rows.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// One counter serves every table, so ids run on across tables, unlike a real provider,
		// where each table has its own ids.
		long id = nextId++;
		row.put("_id", id);
		for (String key : values.keySet())
			row.put(key, values.get(key));
		table(uri).add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		List<Map<String, Object>> rows = select(uri, selection, args);
		for (Map<String, Object> row : rows)
			for (String key : values.keySet())
				row.put(key, values.get(key));
		return rows.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<Map<String, Object>> rows = select(uri, selection, args);
		table(uri).removeAll(rows);
		return rows.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
