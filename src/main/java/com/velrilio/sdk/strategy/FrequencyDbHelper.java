/*
 * Creates and owns the SQLite database of frequency records: one table holding a row per record,
 * with channel, placement, month, day, hour and timestamp columns. A schema version change in
 * either direction drops the table and rebuilds it empty, so stored records do not survive it.
 */
package com.velrilio.sdk.strategy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FrequencyDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "wm_frequency.db";

    public FrequencyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // _id is an autoincrement key and the other columns have no constraints, so identical
        // records can be stored side by side.
        String sql = "create table table_frequency (" + "_id integer primary key autoincrement," +
                "channelId integer," +
                "placementId text," +
                "month integer," +
                "day integer," +
                "hour integer," +
                "tameStamp integer)";

        db.execSQL(sql);
    }

    private void resetTable(SQLiteDatabase db) {
        // IF EXISTS keeps the drop from failing when the table is absent; recreating it through
        // onCreate keeps a single schema definition.
        db.execSQL("DROP TABLE IF EXISTS table_frequency");
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FrequencyDbHelper.class.getName(),
                "onUpgrade database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        resetTable(db);
    }

    /**
     * Without this override SQLiteOpenHelper throws on a downgrade; here an older version clears
     * the data instead.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(FrequencyDbHelper.class.getName(),
                "onDowngrade database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        resetTable(db);
    }


}
