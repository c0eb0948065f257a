package com.drataza.smslibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcardManager extends SDSQLiteOpenHelper {
	
	public static String TABLE_ECARD = "tb_ecard";
	public static String EC_COL_ID = "_id";
	public static String EC_COL_TYPE = "type";
	public static String EC_COL_TEXT = "text";
	public static String EC_COL_THNAIL = "thnail";
	public static String EC_COL_PIC = "picture";
	public static String EC_COL_FAVORITE = "favorite";
	
	private Context mContext;
	private SQLiteDatabase mDb;
	
	public EcardManager(Context context, String dbPath) {
		super(context, dbPath, null, 1);
		mContext = context;
		// The database is opened here; each method opens it again when an earlier call closed it.
		mDb = this.getWritableDatabase();
	}
	
	/* getList
	 *     fetch database to create adapter of gridview, supporting pagination.
	 * In: type (smstype), page number (limit offset), number of item, sortBy (sort by a-z or z-a)
	 * Out: List<Map<...>> (null if no items)
	 */
	public List<Map<String, Object>> getList(String type, int page, int number, String sortBy) {
		mDb = this.getWritableDatabase();
		
		Cursor cursor;
		
		/* Pagination */
		if(page == 0) page = 1;
		if(number == 0) number = 4;
		// Page is 1-based. Page 0 means the first page and number 0 means 4 rows. Example: page 3
		// with number 4 gives offset 8, so rows 9 to 12.
		int offset = (page-1)*number;
		
		String sort = null;
		
		/* ORDER BY ... */
		if(sortBy.equals(Setting.SORT_BY_AZ)) {
			// Sorting is by _id, not by text. SORT_BY_AZ gives ascending ids and any other value
			// gives descending. sortBy must not be null.
			sort = "ASC";
		} else {
			// z-a
			sort = "DESC";
		}

		
		// ORDER BY, LIMIT and OFFSET are carried in the selection. The trailing "; --" turns
		// whatever the query builder appends after it into a comment. type stays a bound argument;
		// only number and offset, both ints, are concatenated.
		String selection = EC_COL_TYPE + " = ? ORDER BY " + EC_COL_ID + " " + sort +
				" LIMIT " + number + " OFFSET " + offset + "; --";
		
		try {
			cursor = mDb.query(TABLE_ECARD, null, selection, new String[] { type }, null, null, null);
		} catch (Exception e) {
			// Exeception
			Logs.log(e.toString() + " - EcardManager.getList.badCursor");
			mDb.close();
			return null;
		}
			
		// No rows returns null, not an empty list, so callers have to check for null.
		if(cursor.getCount() == 0) {
			// No items
			Logs.log("Cursor no items. - EcardManager.getList");
			cursor.close();
			mDb.close();
			return null;
		}
		
		List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Indexes 0 to 5 rely on the table's column order, because the query asks for all
			// columns.
			dataMap.put(EC_COL_ID, cursor.getString(0));
			dataMap.put(EC_COL_TYPE, cursor.getString(1));
			dataMap.put(EC_COL_TEXT, cursor.getString(2));
			dataMap.put(EC_COL_THNAIL, cursor.getString(3));
			dataMap.put(EC_COL_PIC, cursor.getString(4));
			dataMap.put(EC_COL_FAVORITE, cursor.getString(5));
			dataList.add(dataMap);
		}
			
		cursor.close();
		// Every read path here closes mDb before returning; the next call opens it again.
		mDb.close();
		
		return dataList;
	}

	
	/* getNewest
	 *     fetch database to create adapter of gridview, supporting pagination.
	 * In: page number (limit offset), number of item
	 * Out: List<Map<...>> (null if no items)
	 */
	public List<Map<String, Object>> getNewest(int page, int number) {
		mDb = this.getWritableDatabase();
		
		Cursor cursor;
		
		/* Pagination */
		if(page == 0) page = 1;
		if(number == 0) number = 4;
		int offset = (page-1)*number;
		
		String sort = "DESC";
		
		/* ORDER BY ... */
		String orderBy = EC_COL_ID + " " + sort + " LIMIT " + number + " OFFSET " + offset + "; --";
		
		try {
			cursor = mDb.query(TABLE_ECARD, null, null, null, null, null, orderBy);
		} catch (Exception e) {
			// Exeception
			Logs.log(e.toString() + " - EcardManager.getNewest.badCursor");
			mDb.close();
			return null;
		}
			
		if(cursor.getCount() == 0) {
			// No items
			Logs.log("Cursor no items. - EcardManager.getNewest");
			cursor.close();
			mDb.close();
			return null;
		}
		
		List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(EC_COL_ID, cursor.getString(0));
			dataMap.put(EC_COL_TYPE, cursor.getString(1));
			dataMap.put(EC_COL_TEXT, cursor.getString(2));
			dataMap.put(EC_COL_THNAIL, cursor.getString(3));
			dataMap.put(EC_COL_PIC, cursor.getString(4));
			dataMap.put(EC_COL_FAVORITE, cursor.getString(5));
			dataList.add(dataMap);
		}
			
		cursor.close();
		mDb.close();
		
		return dataList;
	}
	 
	 
	/* getSingleItem
	 *     fetch database to get one row by ID.
	 * In: _id (query row id)
	 * Out: Map<...> (null if no items)
	 */
	public Map<String, Object> getSingleItem(String _id) {
		mDb = this.getWritableDatabase();
		
		Cursor cursor;
		
		String selection = EC_COL_ID + " = ?";
		
		try {
			cursor = mDb.query(TABLE_ECARD, null, selection, new String[] { _id }, null, null, null);
		} catch (Exception e) {
			// Exeception
			Logs.log(e.toString() + " - EcardManager.SingleItem.badCursor");
			mDb.close();
			return null;
		}
			
		if(cursor.getCount() == 0) {
			// No items
			Logs.log("Cursor no items. - EcardManager.SingleItem");
			cursor.close();
			mDb.close();
			return null;
		}
		
		Map<String, Object> dataMap = null;
		
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			dataMap = new HashMap<String, Object>();
			
			dataMap.put(EC_COL_ID, cursor.getString(0));
			dataMap.put(EC_COL_TYPE, cursor.getString(1));
			dataMap.put(EC_COL_TEXT, cursor.getString(2));
			dataMap.put(EC_COL_THNAIL, cursor.getString(3));
			dataMap.put(EC_COL_PIC, cursor.getString(4));
			dataMap.put(EC_COL_FAVORITE, cursor.getString(5));
		}
			
		cursor.close();
		mDb.close();
		
		return dataMap;
	}
	
	
	/* getFavorite
	 *     fetch database to create adapter of gridview, supporting pagination. Only get favorite item.
	 * In: page number (limit offset), number of item, sortBy (sort by a-z or z-a)
	 * Out: List<Map<...>> (null if no items)
	 */
	public List<Map<String, Object>> getFavorite(int page, int number, String sortBy) {
		mDb = this.getWritableDatabase();
		
		Cursor cursor;
		
		/* Pagination */
		if(page == 0) page = 1;
		if(number == 0) number = 4;
		int offset = (page-1)*number;
		
		String sort = null;
		
		/* ORDER BY ... */
		if(sortBy.equals(Setting.SORT_BY_AZ)) {
			sort = "ASC";
		} else {
			// z-a
			sort = "DESC";
		}

		
		// Favorite rows only. The '1' is written into the SQL, so no arguments are bound.
		String selection = EC_COL_FAVORITE + " = '1' ORDER BY " + EC_COL_ID + " " + sort +
				" LIMIT " + number + " OFFSET " + offset + "; --";
		
		try {
			cursor = mDb.query(TABLE_ECARD, null, selection, null, null, null, null);
		} catch (Exception e) {
			// Exeception
			Logs.log(e.toString() + " - EcardManager.getList.badCursor");
			mDb.close();
			return null;
		}
			
		if(cursor.getCount() == 0) {
			// No items
			Logs.log("Cursor no items. - EcardManager.getList");
			cursor.close();
			mDb.close();
			return null;
		}
		
		List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
		while (cursor.moveToNext()) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(EC_COL_ID, cursor.getString(0));
			dataMap.put(EC_COL_TYPE, cursor.getString(1));
			dataMap.put(EC_COL_TEXT, cursor.getString(2));
			dataMap.put(EC_COL_THNAIL, cursor.getString(3));
			dataMap.put(EC_COL_PIC, cursor.getString(4));
			dataMap.put(EC_COL_FAVORITE, cursor.getString(5));
			dataList.add(dataMap);
		}
			
		cursor.close();
		mDb.close();
		
		return dataList;
	}
	
	
	/* Star
	 *     set or cancel favorite star (star is 1 or 0 in integer format)
	 * In: _id (row id), star (boolean status)
	 * Out: int (number of updated rows)
	 */
	public int Star(String _id, boolean star) {
		mDb = this.getWritableDatabase();
		/* boolean to int: 0 or 1 */
		int i = 1;
		if(!star) {
			i = 0;
		}
		
		int effect = 0;
		
		ContentValues cv = new ContentValues();
        cv.put("favorite", i);
        
        String where = "_id = ?";
        
        try {
			// Returns 0 when the update throws. Like the read methods, this closes mDb.
			effect = mDb.update(TABLE_ECARD, cv, where, new String[] { _id });
			mDb.close();
		} catch (Exception e) {
			Logs.log(e.toString() + " - EcardManager.Star");
			mDb.close();
		}
        
        return effect;
	}
	
	
	/**
	 * No tables are created here, so the schema must already exist in the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/* setVersion
	 *     update version number to table
	 * In: version (version number)
	 * Out: boolean
	 */
	public boolean setVersion(int version) {
		mDb = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(LibraryManager.VS_COL_VERSION, version);
		String where = LibraryManager.VS_COL_TABLE + " = " + "'" + TABLE_ECARD + "'";
        try {
			// Returns true even when no version row matched; i is only logged.
			int i = mDb.update(LibraryManager.TABLE_VERSION, cv, where, null);
			mDb.close();
			Logs.log(where + " " + i);
			return true;
		} catch (Exception e) {
			Logs.log(e.toString() + " - EcardManager.setVersion");
			mDb.close();
			return false;
		}
	}
	
	
	public int getVersion() {
		mDb = this.getWritableDatabase();
		int i = 0;
		Cursor cursor = null;
		
		try {
			String selection = LibraryManager.VS_COL_TABLE + " = " + "'" + TABLE_ECARD + "'";
			cursor = mDb.query(LibraryManager.TABLE_VERSION, null, selection, null, null, null, null);
	        // A missing version row makes getInt throw, which lands in the catch and returns 0.
	        // Column 1 is read as the version.
	        cursor.moveToFirst();
	        i = cursor.getInt(1);
        cursor.close();
        mDb.close();
		} catch (Exception e) {
			Logs.log(e.toString() + " - EcardManager.getVersion");
        	if (cursor != null)
                cursor.close();
        	mDb.close();
		}
		
		return i;
	}


	public boolean newRecord(String type, String text, String pic, String thnail) {
		mDb = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(EcardManager.EC_COL_TYPE, type);
		cv.put(EcardManager.EC_COL_TEXT, text);
		cv.put(EcardManager.EC_COL_PIC, pic);
		cv.put(EcardManager.EC_COL_THNAIL, thnail);
		cv.put(EcardManager.EC_COL_FAVORITE, 0);
        
        try {
			// insert reports failure by returning -1 instead of throwing, so true only means no
			// exception was raised.
			mDb.insert(EcardManager.TABLE_ECARD, null, cv);
			mDb.close();
			return true;
		} catch (Exception e) {
			Logs.log(e.toString() + " - EcardManager.NewRecord");
			mDb.close();
			return false;
		}
        
	}
}
