package selvevik.marathi.dpstatus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The app's local SQLite store, one file per database name. Every list method takes a category id
 * (0 = all categories) and returns one column in design_id order, so index i is one image in all
 * of them.
 */
public class TestAdapter {

    private final Context mContext;
    private final String mDbName;
    private SQLiteDatabase mDb;

    public TestAdapter(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
    }

    /** Creates the database file and its schema when they are missing. */
    public TestAdapter createDatabase() {
        SQLiteDatabase db = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS images (design_id INTEGER PRIMARY KEY, category_id INTEGER, "
                + "image_url_1 TEXT, local_url TEXT, is_downloaded TEXT, is_latest TEXT, is_saved TEXT, db_date_time TEXT)");
        db.close();
        return this;
    }

    public TestAdapter open() {
        mDb = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
        return this;
    }

    public void close() {
        mDb.close();
    }

    private ArrayList<String> GetColumn(String column, int catId) {
        Cursor cursor = catId == 0
                ? mDb.rawQuery("SELECT " + column + " FROM images ORDER BY design_id", null)
                : mDb.rawQuery("SELECT " + column + " FROM images WHERE category_id = ? ORDER BY design_id",
                        new String[]{String.valueOf(catId)});
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    public ArrayList<String> GetImagesList(int catId) {
        return GetColumn("image_url_1", catId);
    }

    public ArrayList<String> GetIsDownloaded(int catId) {
        return GetColumn("is_downloaded", catId);
    }

    public ArrayList<String> GetIsLatestDownloaded(int catId) {
        return GetColumn("is_latest", catId);
    }

    public ArrayList<String> GetCatArray(int catId) {
        return GetColumn("category_id", catId);
    }

    public ArrayList<String> GetCatIdList(int catId) {
        return GetColumn("category_id", catId);
    }

    public ArrayList<String> IsSavedFlagList(int catId) {
        return GetColumn("is_saved", catId);
    }

    public ArrayList<String> GetLocalUrlList(int catId) {
        return GetColumn("local_url", catId);
    }

    public ArrayList<String> GetServerIdList(int catId) {
        return GetColumn("design_id", catId);
    }

    /** The newest db_date_time of all images, or null when there are none. */
    public String GetImageMaxDate() {
        Cursor cursor = mDb.rawQuery("SELECT MAX(db_date_time) FROM images", null);
        String maxDate = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return maxDate;
    }
}
