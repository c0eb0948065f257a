/*
 * Wraps the SQLite library file holding SMS texts, per-table version entries and quick texts, and
 * returns query results as lists of maps keyed by the SMS_COL_ and QT_COL_ constants. DB_DIR and
 * DB_PATH choose and check where the file lives, and the constructor opens it writable into mDb.
 * Most public methods use mDb for one operation and then close it, so each such call needs a fresh
 * instance. The paged reads put ORDER BY, LIMIT and OFFSET text into the selection or orderBy
 * string, and return null rather than an empty list when nothing matches.
 */
package com.drataza.smslibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryManager extends SDSQLiteOpenHelper {

    /**
     * DB_PATH joins this file name to the directory from DB_DIR.
     */
    public static String DB_NAME = "library.lib";

    public static String SMS_COL_BODY = "body";

    public static String SMS_COL_FAVORITE = "favorite";

    /**
     * The cursor loops read this column at index 0 in both the SMS and quick text tables.
     */
    public static String SMS_COL_ID = "_id";

    public static String SMS_COL_TYPE = "type";

    public static String TABLE_SMS = "tb_sms";

    public static String TABLE_ECARD = "tb_ecard";

    public static String TABLE_QUICKTEXT = "tb_quicktext";

    public static String TABLE_VERSION = "tb_version";

    /**
     * Rows in the version table are keyed by table name in this column; the SMS version lives in
     * the row whose value is TABLE_SMS.
     */
    public static String VS_COL_TABLE = "tb_table";

    public static String VS_COL_VERSION = "version";

    public static String QT_COL_ID = "_id";
    public static String QT_COL_BODY = "body";
    public static String QT_COL_HIGHLIGHT = "highlight";

    private Context mContext;

    /**
     * Opened in the constructor. Most methods close it before returning, so an instance is good
     * for one such call.
     */
    private SQLiteDatabase mDb;

    /**
     * Page size used when a caller passes 0 as pageAmount.
     */
    private int _default_num = 30;

    public static String ASSET_NAME = "dt.jpg";

    public LibraryManager(Context context, String databasePath) {
	super(context, databasePath, null, 1);

	mContext = context;
	mDb = this.getWritableDatabase();
    }

    /**
     * Uses the smslibrary folder on external storage when it is mounted, otherwise the app cache
     * directory, and creates the folder if it is missing. Returns an empty path when the folder
     * cannot be created or is not both readable and writable.
     */
    public static String DB_DIR() {

	String path = "";

	if (Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED))
	    path = Environment.getExternalStorageDirectory().getPath()
		    + "/smslibrary/";
	else
	    path = Library_App.getApplication().getCacheDir() + "/";

	File dir = new File(path);

	// Check directory
	if (dir.exists() == false) {
	    if (dir.mkdirs() == false)
		path = "";
	} else {
	    if (dir.canRead() == false || dir.canWrite() == false)
		path = "";
	}

	return path;
    }

    /**
     * Returns an empty path unless the file already exists and is both readable and writable; it
     * never creates the file.
     */
    public static String DB_PATH() {
	String path = LibraryManager.DB_DIR() + LibraryManager.DB_NAME;
	File file = new File(path);

	if (file.exists() == false)
	    path = "";
	else if (file.canRead() == false || file.canWrite() == false)
	    path = "";

	return path;
    }

    /**
     * Returns one page of SMS rows of the given type, ordered by id: DESC unless sortBy equals
     * SORT_BY_AZ, so sortBy must not be null. Returns null when the query throws or the page is
     * empty.
     */
    public List<Map<String, Object>> getSmsContent(String type, int pageNum,
	    int pageAmount, String sortBy) {

	// default paging, get 30 loc

	if (pageNum == 0)
	    pageNum = 1; // first page

	if (pageAmount == 0)
	    pageAmount = _default_num; // default items amount

	// Example: pageNum 3 with pageAmount 30 gives offset 60, which yields rows 61 to 90. A pageNum
	// of 0 is treated as 1.
	int offset = (pageNum - 1) * pageAmount;

	// sortBy default by ID
	String sort = "DESC";
	if (sortBy.equals(Setting.SORT_BY_AZ))
	    sort = "ASC";

	String selection = SMS_COL_TYPE + " = ?" + " ORDER BY "
		+ SMS_COL_ID + " " + sort + " LIMIT " + pageAmount + " OFFSET "
		+ offset + "; --";

	Cursor cursor;
	try {
	    cursor = mDb.query(TABLE_SMS, null, selection,
		    new String[] { type }, null, null, null);
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.getSmsContent");
	    mDb.close();
	    return null;
	}

	if (cursor.getCount() != 0) {

	    List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();

	    while (cursor.moveToNext()) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put(SMS_COL_ID, cursor.getString(0));
		map.put(SMS_COL_TYPE, cursor.getString(1));
		map.put(SMS_COL_BODY, cursor.getString(2));
		map.put(SMS_COL_FAVORITE, cursor.getString(3));

		// indexes depend on the table's column order

		array.add(map);
	    }

	    cursor.close();
	    mDb.close();
	    return array;

	} else {
	    Logs.log("Cursor no items. - LibraryManager.getSmsContent");
	    cursor.close();
	    mDb.close();
	    return null;
	}
    }

    /**
     * Same paging as getSmsContent but across all types and always newest id first. Here the
     * paging text goes in the orderBy argument instead of the selection.
     */
    public List<Map<String, Object>> getSmsNewest(int pageNum, int pageAmount) {

	// default paging, get 30 loc

	if (pageNum == 0)
	    pageNum = 1; // first page

	if (pageAmount == 0)
	    pageAmount = _default_num; // default items amount

	int offset = (pageNum - 1) * pageAmount;

	// sortBy default by ID
	String sort = "DESC";

	String orderBy = SMS_COL_ID + " " + sort + " LIMIT " + pageAmount
		+ " OFFSET " + offset + "; --";

	Cursor cursor;
	try {
	    cursor = mDb.query(TABLE_SMS, null, null, null, null, null, orderBy);
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.getSmsNewest");
	    mDb.close();
	    return null;
	}

	if (cursor.getCount() != 0) {

	    List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();

	    while (cursor.moveToNext()) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put(SMS_COL_ID, cursor.getString(0));
		map.put(SMS_COL_TYPE, cursor.getString(1));
		map.put(SMS_COL_BODY, cursor.getString(2));
		map.put(SMS_COL_FAVORITE, cursor.getString(3));

		// indexes depend on the table's column order

		array.add(map);
	    }

	    cursor.close();
	    mDb.close();
	    return array;

	} else {
	    Logs.log("Cursor no items. - LibraryManager.getSmsNewest");
	    cursor.close();
	    mDb.close();
	    return null;
	}
    }

    /**
     * Same paging and sort rules as getSmsContent, across all types, limited to rows whose
     * favorite is '1'; rows with a null favorite do not match.
     */
    public List<Map<String, Object>> getSmsFavorite(int pageNum,
	    int pageAmount, String sortBy) {

	// default paging, get 30 loc

	if (pageNum == 0)
	    pageNum = 1; // first page

	if (pageAmount == 0)
	    pageAmount = _default_num; // default items amount

	int offset = (pageNum - 1) * pageAmount;

	// sortBy default by ID
	String sort = "DESC";
	if (sortBy.equals(Setting.SORT_BY_AZ))
	    sort = "ASC";

	String selection = SMS_COL_FAVORITE + " = '1'" + " ORDER BY "
		+ SMS_COL_ID + " " + sort + " LIMIT " + pageAmount + " OFFSET "
		+ offset + "; --";

	Cursor cursor;
	try {
	    cursor = mDb.query(TABLE_SMS, null, selection, null, null, null,
		    null);
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.getSmsContent");
	    mDb.close();
	    return null;
	}

	if (cursor.getCount() != 0) {

	    List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();

	    while (cursor.moveToNext()) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put(SMS_COL_ID, cursor.getString(0));
		map.put(SMS_COL_TYPE, cursor.getString(1));
		map.put(SMS_COL_BODY, cursor.getString(2));
		map.put(SMS_COL_FAVORITE, cursor.getString(3));

		// indexes depend on the table's column order

		array.add(map);
	    }

	    cursor.close();
	    mDb.close();
	    return array;

	} else {
	    Logs.log("Cursor no items. - LibraryManager.getSmsContent");
	    cursor.close();
	    mDb.close();
	    return null;
	}
    }

    /**
     * Finds the neighbouring row of id in the sort order stored in Setting, limited to favorites
     * when isFavorite is set and to one type when type is non-null. A-Z walks ids upward for next
     * and downward for previous; any other order reverses both. Example: in A-Z with isPreviousTo
     * false and id 42, it selects id > 42 ascending with LIMIT 1, which gives the smallest id
     * above 42. Returns null at either end or on error.
     */
    public Map<String, Object> moveSmsToNextItem(String id, String type,
	    boolean isFavorite, boolean isPreviousTo) {
	Map<String, Object> map = null;

	// selection
	String selection = "";
	String operator = "";
	String orderBy = "";
	String columnId = " ORDER BY " + SMS_COL_ID + " LIMIT 1 OFFSET 0 --";

	if (Setting.get_sort_by(mContext).equals(Setting.SORT_BY_AZ)) {
	    // if is from AZ
	    if (isPreviousTo) {
		operator = " < ";
		orderBy = " ORDER BY " + SMS_COL_ID + " DESC LIMIT 1 OFFSET 0 --";
	    } else {
		operator = " > ";
		orderBy = " ORDER BY " + SMS_COL_ID + " ASC LIMIT 1 OFFSET 0 --";
	    }
	} else {
	    // if is from ZA
	    if (isPreviousTo) {
		operator = " > ";
		orderBy = " ORDER BY " + SMS_COL_ID + " ASC LIMIT 1 OFFSET 0 --";
	    } else {
		operator = " < ";
		orderBy = " ORDER BY " + SMS_COL_ID + " DESC LIMIT 1 OFFSET 0 --";
	    }
	}

	if (isFavorite) {
	    selection = SMS_COL_FAVORITE + " = '1'" + " and " + SMS_COL_ID
		    + operator + "?" + orderBy;
	} else {
	    selection = SMS_COL_ID + operator + "?" + orderBy;
	}

	String[] selectionArgs = new String[] { id };

	// The type filter is prepended, so the arguments must follow the placeholder order: type
	// first, then id.
	if (type != null) {
	    selection = SMS_COL_TYPE + " = ? and " + selection;
	    selectionArgs = new String[] { type, id };
	}

	Cursor cursor;
	try {
	    cursor = mDb.query(TABLE_SMS, null, selection, selectionArgs, null,
		    null, null);
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - PlaceManager.moveToNextItem.badCursor");
	    mDb.close();
	    return null;
	}

	if (cursor.getCount() != 0) {

	    // LIMIT 1 allows at most one row, so the loop leaves that row in map.
	    while (cursor.moveToNext()) {
		map = new HashMap<String, Object>();

		map.put(SMS_COL_ID, cursor.getString(0));
		map.put(SMS_COL_TYPE, cursor.getString(1));
		map.put(SMS_COL_BODY, cursor.getString(2));
		map.put(SMS_COL_FAVORITE, cursor.getString(3));
	    }

	    cursor.close();
	    mDb.close();

	    return map;
	} else {
	    Logs.log("Cursor no items. - PlaceManager.moveToNextItem");
	    cursor.close();
	    mDb.close();
	    return null;
	}
    }

    /**
     * Writes 1 or 0 to favorite for the row with this id and returns the number of rows changed,
     * or 0 on error. The adapter treats exactly 1 as success.
     */
    public int starSms(String id, boolean isStar) {
	// FAVORITE param
	int favorite = 0;
	if (isStar)
	    favorite = 1;

	int result = 0;

	ContentValues cv = new ContentValues();
	cv.put(SMS_COL_FAVORITE, favorite);

	// Where
	String where = SMS_COL_ID + " = ?";

	try {
	    result = mDb.update(TABLE_SMS, cv, where,
		    new String[] { String.valueOf(id) });
	    mDb.close();
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.StartId");
	    mDb.close();
	    result = 0;
	}

	return result;
    }

    /**
     * Returns false for a null or empty type or body, and for a body already stored under the same
     * type. Otherwise it inserts the text unstarred.
     */
    public boolean newSmsRecord(String type, String body) {

	boolean success = true;

	if (type == null || body == null || type.length() == 0
		|| body.length() == 0)
	    return false;

	// check existing sms
	Cursor cur;
	try {

	    cur = mDb.query(TABLE_SMS, new String[] { SMS_COL_ID },
		    SMS_COL_TYPE + " = ? AND " + SMS_COL_BODY + " = ?",
		    new String[] { type, body }, null, null, null);

	    // Duplicate found: the database is closed here because this path returns before the insert
	    // below.
	    if (cur.getCount() > 0) {
		cur.close();
		mDb.close();
		Logs.log("SMS already exists. - LibraryManager.newRecord.checkExist");
		return false;
	    }

	    cur.close();
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.NewRecord.checkExist");
	    mDb.close();
	    return false;
	}

	ContentValues cv = new ContentValues();
	cv.put(SMS_COL_TYPE, type);
	cv.put(SMS_COL_BODY, body);
	cv.put(SMS_COL_FAVORITE, 0); // new sms is not starred

	try {
	    mDb.insert(TABLE_SMS, null, cv);
	    mDb.close();

	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.NewRecord");
	    success = false;
	    mDb.close();
	}

	return success;
    }

    /**
     * Sets the version column of the TABLE_SMS row. Returns false only when the update throws; a
     * missing row still gives true.
     */
    public boolean setSmsVersion(int version) {
	boolean success = true;

	ContentValues cv = new ContentValues();
	cv.put(VS_COL_VERSION, version);

	String where = VS_COL_TABLE + " = '" + TABLE_SMS + "'";

	try {
	    mDb.update(TABLE_VERSION, cv, where, null);
	    mDb.close();
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.updateSmsVersion");
	    success = false;
	    mDb.close();
	}

	return success;

    }

    /**
     * Reads column index 1 of the TABLE_SMS version row. With no such row, moveToFirst fails and
     * getInt throws, so the catch returns 0, the same as for any other error.
     */
    public int getSmsVersion() {
	int version = 0;

	Cursor cu = null;

	try {
	    String where = VS_COL_TABLE + " = '" + TABLE_SMS + "'";
	    cu = mDb.query(TABLE_VERSION, null, where, null, null, null, null);

	    cu.moveToFirst();

	    version = cu.getInt(1);

	    cu.close();
	    mDb.close();

	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.getSmsVersion");
	    if (cu != null)
		cu.close();
	    mDb.close();
	    version = 0;
	}

	return version;
    }

    // quick text ///////////////////////////////////////////////////////

    // Get quick texts
    public List<Map<String, Object>> getQuickText(int pageNum, int pageAmount) {

	// default paging, get 30 loc

	if (pageNum == 0)
	    pageNum = 1; // first page

	if (pageAmount == 0)
	    pageAmount = _default_num; // default items amount

	int offset = (pageNum - 1) * pageAmount;

	// The always-true 1=1 lets the ordering and paging text sit in the selection. Rows come back
	// in ascending id order, with paging as in getSmsContent.
	String selection = " 1=1 ORDER BY " + SMS_COL_ID + " LIMIT "
		+ pageAmount + " OFFSET " + offset + "; --";

	Cursor cursor;
	try {
	    cursor = mDb.query(TABLE_QUICKTEXT, null, selection, null, null,
		    null, null);
	} catch (Exception ex) {
	    Logs.log(ex.toString()
		    + " - LibraryManager.getQuickText.getCursor");
	    mDb.close();
	    return null;
	}

	if (cursor.getCount() != 0) {

	    List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();

	    while (cursor.moveToNext()) {
		Map<String, Object> map = new HashMap<String, Object>();

		// Quick text columns are read as 0 id, 1 body, 2 highlight.
		map.put(QT_COL_ID, cursor.getString(0));
		map.put(QT_COL_BODY, cursor.getString(1));
		map.put(QT_COL_HIGHLIGHT, cursor.getString(2));

		// indexes depend on the table's column order

		array.add(map);
	    }

	    cursor.close();
	    mDb.close();
	    return array;

	} else {
	    Logs.log("Cursor no items. - LibraryManager.getQuickText.getCursor");
	    cursor.close();
	    mDb.close();
	    return null;
	}
    }

    // Add record to QuickText
    public boolean addQuickText(String body) {

	boolean success = true;

	ContentValues cv = new ContentValues();
	cv.put(QT_COL_BODY, body);
	// New quick texts start unhighlighted. The body is inserted as given, with no empty or
	// duplicate check.
	cv.put(QT_COL_HIGHLIGHT, "0");

	try {
	    mDb.insert(TABLE_QUICKTEXT, null, cv);
	    mDb.close();
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.addQuickText");
	    success = false;
	    mDb.close();
	}

	return success;
    }

    // Delete one record to QuickText
    public int delQuickText(String id) {

	// Stays 0 when the delete throws; otherwise it holds the count from delete for this id.
	int effectRecord = 0;
	String where = QT_COL_ID + " = ?";

	try {

	    // delete it and check the effected row.
	    effectRecord = mDb.delete(TABLE_QUICKTEXT, where,
		    new String[] { String.valueOf(id) });
	    mDb.close();

	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.delQuickText");
	    mDb.close();
	}

	return effectRecord;
    }

    // Delete all record
    public int delQuickText() {

	// A null where clause removes every quick text row; the result is whatever delete reports, or
	// 0 on error.
	int effectRecord = 0;

	try {

	    // delete it and check the effected row.
	    effectRecord = mDb.delete(TABLE_QUICKTEXT, null, null);
	    mDb.close();

	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.delQuickText_all");
	    mDb.close();
	}

	return effectRecord;
    }

    // Edit the content of quicktext
    public int editQuickText(String _id, String newBody) {

	// Stays 0 when the update throws, and the error is not logged here.
	int effectRecord = 0;

	ContentValues cv = new ContentValues();
	cv.put(QT_COL_BODY, newBody);

	String where = QT_COL_ID + " = ?";

	try {

	    // update it and check the effected row.
	    effectRecord = mDb.update(TABLE_QUICKTEXT, cv, where,
		    new String[] { String.valueOf(_id) });
	    mDb.close();

	} catch (Exception ex) {
	    mDb.close();
	}

	return effectRecord;
    }

    // Highlight the quick text
    public int highlightQuickText(String id, boolean ishighlight) {
	// Stores 1 or 0 in highlight for this id and returns the number of rows changed, or 0 on
	// error.
	int effectRecord = 0;

	int highlight = 0;
	if (ishighlight)
	    highlight = 1;

	String where = QT_COL_ID + " = ?";
	
	ContentValues cv = new ContentValues();
	cv.put(QT_COL_HIGHLIGHT, highlight);
	
	try{
	    effectRecord = mDb.update(TABLE_QUICKTEXT, cv, where,
		    new String[] { String.valueOf(id) });
	    mDb.close();
	} catch (Exception ex){
	    Logs.log(ex.toString() + " - LibraryManager.addQuickText");
	    mDb.close();
	}
	
	return effectRecord;
    }

    //////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    /**
     * Both hooks do nothing, so the tables the queries use must already be in the file at the
     * given path; DB_PATH yields a path only for an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    /**
     * Returns every row of the table with the given columns, or null on error. It leaves mDb open,
     * and the caller owns the cursor and must close it.
     */
    public Cursor query(String tableName, String[] selectField) {

	Cursor cursor;

	try {
	    cursor = mDb.query(tableName, selectField, null, null, null, null,
		    null);
	} catch (Exception ex) {
	    Logs.log(ex.toString() + " - LibraryManager.query");
	    cursor = null;
	}

	return cursor;

    }

    /**
     * Inserts through getWritableDatabase rather than mDb and does not close the database
     * afterwards. The insert result is not returned.
     */
    public void insert(String table, ContentValues values) {
	SQLiteDatabase db = getWritableDatabase();
	db.insert(table, null, values);
    }

    /**
     * Reads through getReadableDatabase and does not close it; a null table name returns null
     * instead of querying. The caller owns the returned cursor.
     */
    public Cursor query(String table, String[] columns, String selection,
	    String[] selectionArgs, String groupBy, String having,
	    String orderBy) {

	if (table == null) {
	    return null;
	}

	SQLiteDatabase db = getReadableDatabase();

	return db.query(table, columns, selection, selectionArgs, groupBy,
		having, orderBy);
    }
}
