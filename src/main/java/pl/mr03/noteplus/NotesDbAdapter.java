package pl.mr03.noteplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the single "notes" table, which holds notes, lists and folders alike. The folder column
 * tells them apart: "20" is a note, "21" a list, and any other value a folder row. folderid holds
 * the text id of the containing folder.
 */
public class NotesDbAdapter {

    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_ROWID = "_id";
    public static final String FOLDER = "folder";
    public static final String FOLDERID = "folderid";
    public static final String TIME= "time";
    public static final String NOTIF = "notif";
    public static final String NOTIFO = "notifo";

    private static final String TAG = "NotesDbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_TABLE = "notes";
    
    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE =
        "create table notes (_id integer primary key autoincrement, "
        + "title text, body text, time text not null, folder text not null, folderid text not null, notif text not null, notifo text);";

    private static final String DATABASE_NAME = "data";
    private static final int DATABASE_VERSION = 7;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// The steps are cumulative and run in order. From version 4, all three blocks run, and
        	// the '0' written into folder below is then turned into '20'.
        	if(oldVersion < 5) {
        		// Columns added here are nullable, unlike in DATABASE_CREATE. Each UPDATE fills
        		// the existing rows.
        		db.execSQL("ALTER TABLE notes ADD folder text;");
        		db.execSQL("UPDATE notes SET folder = '0';");
        		db.execSQL("ALTER TABLE notes ADD folderid text;");
        		db.execSQL("UPDATE notes SET folderid = '0';");
        	}
        	
        	if(oldVersion < 6) {
        		db.execSQL("ALTER TABLE notes ADD notif text;");
        		db.execSQL("UPDATE notes SET notif = '0';");
        		db.execSQL("ALTER TABLE notes ADD notifo text;");
        		db.execSQL("UPDATE notes SET notifo = '0';");
        	}
        	
        	if(oldVersion < 7) {
        		// Rows that existed before version 7 all become notes.
        		db.execSQL("UPDATE notes SET folder = '20' WHERE folder = '0';");
        	}
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public NotesDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the notes database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public NotesDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // This runs onCreate or onUpgrade when needed and throws if the database cannot be opened
        // for writing.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Create a new note using the title and body provided. If the note is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     *
     * @param title the title of the note
     * @param body the body of the note
     * @return rowId or -1 if failed
     */
    public long createNote(String title, String body, String folid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_BODY, body);
        // As long as the digit strings have equal length, sorting them as text matches numeric
        // order.
        String data = String.valueOf(System.currentTimeMillis());
        initialValues.put(TIME, data);
        // Marks the row as a note, while createList writes 21. createFolder takes its kind value
        // from the caller.
        initialValues.put(FOLDER, 20);
        initialValues.put(FOLDERID, folid);
        initialValues.put(NOTIF, 0);
        initialValues.put(NOTIFO, 0);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Create a new list using the title and body provided. If the list is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     *
     * @param title the title of the list
     * @param body the body of the list
     * @return rowId or -1 if failed
     */
    public long createList(String title, String body, String folid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_BODY, body);
        String data = String.valueOf(System.currentTimeMillis());
        initialValues.put(TIME, data);
        initialValues.put(FOLDER, 21);
        initialValues.put(FOLDERID, folid);
        initialValues.put(NOTIF, 0);
        initialValues.put(NOTIFO, 0);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Create a new folder using the title and body provided. If the folder is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     *
     * @param title the title of the folder
     * @param body the body of the folder
     * @return rowId or -1 if failed
     */
    public long createFolder(String title, String body, String folder, String folid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_BODY, body);
        String data = String.valueOf(System.currentTimeMillis());
        initialValues.put(TIME, data);
        initialValues.put(FOLDER, folder);
        initialValues.put(FOLDERID, folid);
        initialValues.put(NOTIF, 0);
        initialValues.put(NOTIFO, 0);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the note with the given rowId
     *
     * @param rowId id of note to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteNote(long rowId) {

        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the folder with the given rowId and the entries inside it
     *
     * @param rowId id of folder to delete
     * @return true if any entries inside the folder were deleted, false otherwise
     */
    public boolean deleteFolder(long rowId) {
    	// The first delete removes the folder row. The return value reflects only the second
    	// delete, which removes rows whose folderid is this id.
    	mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null);
        return mDb.delete(DATABASE_TABLE, FOLDERID + "=" + rowId, null) > 0;
    }
    
    public Cursor ileFolderow(String folid) {
    	Cursor cile = mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID,
    			FOLDER, FOLDERID }, FOLDERID + " like ? AND " + FOLDER + " not like 20 AND " + FOLDER + " not like 21", new String[] {folid}, null, null, null);
    	return cile;
    }
    
    public int ileFolderowInt(String folid) {
    	Cursor cile = mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID,
    			FOLDER, FOLDERID }, FOLDERID + " like ? AND " + FOLDER + " not like 20 AND " + FOLDER + " not like 21", new String[] {folid}, null, null, null);
    	int iile = cile.getCount();
    	cile.close();
    	return iile;
    }
    
    public Cursor allNotif() {
    	Cursor allN = mDb.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, KEY_TITLE, NOTIF, NOTIFO }, NOTIF + " not like 0", null, null, null, null);
    	return allN;
    }

    /**
     * Return a Cursor over the folders inside the given folder, except the
     * folder with the given rowId
     *
     * @return Cursor over the matching folders
     */
    public Cursor fetchFolders(long rowId, String folid) {
    	// Same folder filter as ileFolderow, but it also leaves out the row rowId itself.
    	String select = FOLDERID + " like ? AND " + FOLDER + " not like 20 AND " + FOLDER + " not like 21 AND " + KEY_ROWID + " not like '" + rowId + "'";
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITLE, KEY_BODY,
        		TIME, FOLDER, FOLDERID }, select, new String[] {folid}, null, null, null);
    }
    
    private static String ORDER_BY = KEY_ROWID + " DESC";
	private static String A_Z = "UPPER(" + KEY_TITLE +")";
	private static String Z_A = "UPPER(" + KEY_TITLE +") DESC";
    
    /**
     * sort 0 gives newest id first, 1 oldest id, 2 newest time, 3 oldest time, 4 title A to Z
     * ignoring case, and any other value Z to A. Every order first groups by the first character
     * of folder. Notes "20" and lists "21" both give "2", so they stay mixed.
     */
    public Cursor fetchAllNotes(String search, String folid, boolean fol, int sort) {
    	String select;
    	//Recover notes from database
    	if(search.equals("")) {
    		// With fol true, everything inside folid is returned, folders included. Otherwise only
    		// notes and lists are returned.
    		select = (fol?FOLDERID + " like ?":FOLDERID + " like ? AND (" + FOLDER + " like 20 OR " + FOLDER + " like 21)");
    		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITLE, KEY_BODY,
        		TIME, FOLDER, FOLDERID }, select, new String[] {folid}, null, null, (sort==0?"substr(" + FOLDER + ",1,1) ASC, " + ORDER_BY:sort==1?"substr(" + FOLDER + ",1,1) ASC, " + KEY_ROWID:sort==2?"substr(" + FOLDER + ",1,1) ASC, " + TIME + " DESC":sort==3?"substr(" + FOLDER + ",1,1) ASC, " + TIME:sort==4?"substr(" + FOLDER + ",1,1) ASC, " + A_Z:"substr(" + FOLDER + ",1,1) ASC, " + Z_A));
    	} else { //Search
    		// Search ignores folid and covers notes and lists in every folder. A "%" or "_" typed
    		// in the search acts as a LIKE wildcard.
    		select = "(" + KEY_BODY + " like ? OR " + KEY_TITLE + " like ?) AND (" + FOLDER + " like 20 OR " + FOLDER + " like 21)";
    		String pattern = "%" + search + "%";
    		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITLE, KEY_BODY,
            		TIME, FOLDER, FOLDERID }, select, new String[] {pattern, pattern}, null, null, (sort==0?"substr(" + FOLDER + ",1,1) ASC, " + ORDER_BY:sort==1?"substr(" + FOLDER + ",1,1) ASC, " + KEY_ROWID:sort==2?"substr(" + FOLDER + ",1,1) ASC, " + TIME + " DESC":sort==3?"substr(" + FOLDER + ",1,1) ASC, " + TIME:sort==4?"substr(" + FOLDER + ",1,1) ASC, " + A_Z:"substr(" + FOLDER + ",1,1) ASC, " + Z_A));
    	}
    	
    }
    
    public Cursor fetchAllNotesWidget(String folid, int sort) {
    	// For the widget, notes and folder rows in folid are returned, but lists are not.
    	String select = FOLDERID + " like ? AND " + FOLDER + " not like 21";
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITLE, KEY_BODY,
        		TIME, FOLDER, FOLDERID }, select, new String[] {folid}, null, null, (sort==0?"substr(" + FOLDER + ",1,1) ASC, " + ORDER_BY:sort==1?"substr(" + FOLDER + ",1,1) ASC, " + KEY_ROWID:sort==2?"substr(" + FOLDER + ",1,1) ASC, " + TIME + " DESC":sort==3?"substr(" + FOLDER + ",1,1) ASC, " + TIME:sort==4?"substr(" + FOLDER + ",1,1) ASC, " + A_Z:"substr(" + FOLDER + ",1,1) ASC, " + Z_A));

    }
    
    public Cursor exportAll() {
    	// Every note and list, regardless of folder. Folder rows are left out.
    	String select = FOLDER + " like 20 OR " + FOLDER + " like 21";
		return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TITLE, KEY_BODY,
        		TIME, FOLDER, FOLDERID }, select, null, null, null, null);

    }

    /**
     * Return a Cursor positioned at the note that matches the given rowId
     *
     * @param rowId id of note to retrieve
     * @return Cursor positioned to matching note, if found
     * @throws SQLException if note could not be retrieved
     */
    public Cursor fetchNote(long rowId) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                		KEY_TITLE, KEY_BODY, TIME, FOLDER, FOLDERID
                        }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // If no row matches, the cursor is empty, and reading a column from it throws.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Update the note using the details provided. The note to be updated is
     * specified using the rowId, and it is altered to use the title and body
     * values passed in
     *
     * @param rowId id of note to update
     * @param title value to set note title to
     * @param body value to set note body to
     * @return true if the note was successfully updated, false otherwise
     */
    public boolean updateNote(long rowId, String title, String body) {
        ContentValues args = new ContentValues();
        args.put(KEY_TITLE, title);
        args.put(KEY_BODY, body);
        String data = String.valueOf(System.currentTimeMillis());
        // Editing a note refreshes its time. updateList below keeps the old time.
        args.put(TIME, data);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Update the list using the details provided, keeping its time. The list
     * to be updated is specified using the rowId, and it is altered to use the
     * title and body values passed in
     *
     * @param rowId id of list to update
     * @param title value to set list title to
     * @param body value to set list body to
     * @return true if the list was successfully updated, false otherwise
     */
    public boolean updateList(long rowId, String title, String body) {
        ContentValues args = new ContentValues();
        args.put(KEY_TITLE, title);
        args.put(KEY_BODY, body);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean moveNote(long rowId, String folid) {
        ContentValues args = new ContentValues();
        args.put(FOLDERID, folid);
        
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean updateFolder(long rowId, String title, String folder) {
        ContentValues args = new ContentValues();
        args.put(KEY_TITLE, title);
        String data = String.valueOf(System.currentTimeMillis());
        args.put(TIME, data);
        args.put(FOLDER, folder);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean addNotif(long rowId, String notif, String notifo) {
    	ContentValues args = new ContentValues();
    	args.put(NOTIF, notif);
    	args.put(NOTIFO, notifo);
    	
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public boolean delNotif(long rowId) {
    	ContentValues args = new ContentValues();
    	// Writing 0 takes the row out of allNotif, so it is not re-armed at boot.
    	args.put(NOTIF, 0);
    	args.put(NOTIFO, 0);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public Cursor fetchNotif(long rowId) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                		NOTIF, NOTIFO
                        }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
}
