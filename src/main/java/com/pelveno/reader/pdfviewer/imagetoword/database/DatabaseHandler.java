/*
 * Stores conversion jobs in one SQLite table whose columns mirror ConversionsModelClass field for
 * field. values() is the single mapping used by both insert and update, and getAllConversions maps
 * the columns back in constructor order. Each public method opens the database, does one operation
 * and closes it again. Ids come from AUTOINCREMENT, so they only grow and a deleted id is not
 * handed out again.
 */
package com.pelveno.reader.pdfviewer.imagetoword.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelveno.reader.pdfviewer.imagetoword.model.ConversionsModelClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the conversion jobs in SQLite, one row a job.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs, which drops the table and every stored
     * job.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "imagetoword.db";
    private static final String TABLE_CONVERSIONS = "conversions";

    private static final String KEY_ID = "id";
    private static final String KEY_FROM_PATH = "from_path";
    private static final String KEY_TO_PATH = "to_path";
    private static final String KEY_STATUS = "status";
    private static final String KEY_TO = "to_format";
    private static final String KEY_URL = "url";
    private static final String KEY_UPLOAD_PROGRESS = "upload_progress";
    private static final String KEY_DOWNLOAD_PROGRESS = "download_progress";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the only constrained column; paths, status, url and progress accept any value,
        // nulls included.
        db.execSQL("CREATE TABLE " + TABLE_CONVERSIONS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FROM_PATH + " TEXT, " + KEY_TO_PATH + " TEXT, " + KEY_STATUS + " TEXT, " + KEY_TO + " INTEGER, "
                + KEY_URL + " TEXT, " + KEY_UPLOAD_PROGRESS + " INTEGER, " + KEY_DOWNLOAD_PROGRESS + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so all jobs are lost on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSIONS);
        onCreate(db);
    }

    /**
     * Leaves the id out, so insert lets SQLite assign it and update never rewrites it. Every other
     * column is written, so an update replaces the whole row with the model's current state.
     */
    private ContentValues values(ConversionsModelClass conversion) {
        ContentValues values = new ContentValues();
        values.put(KEY_FROM_PATH, conversion.getFromPath());
        values.put(KEY_TO_PATH, conversion.getToPath());
        values.put(KEY_STATUS, conversion.getStatus());
        values.put(KEY_TO, conversion.getTo());
        values.put(KEY_URL, conversion.getUrl());
        values.put(KEY_UPLOAD_PROGRESS, conversion.getUploadProgress());
        values.put(KEY_DOWNLOAD_PROGRESS, conversion.getDownloadProgress());
        return values;
    }

    /**
     * Stores a new job and returns its id.
     */
    public long addConversion(ConversionsModelClass conversion) {
        SQLiteDatabase db = getWritableDatabase();
        // insert returns the new row id, or -1 when the row could not be stored.
        long id = db.insert(TABLE_CONVERSIONS, null, values(conversion));
        db.close();
        return id;
    }

    /**
     * All jobs, newest first.
     */
    public List<ConversionsModelClass> getAllConversions() {
        List<ConversionsModelClass> conversions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorting by id descending puts the most recent insert at index 0, which callers reading
        // get(0) rely on.
        Cursor cursor = db.query(TABLE_CONVERSIONS, null, null, null, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            // The constructor arguments follow this order: id, source path, target path, status,
            // target format, url, upload progress, download progress.
            conversions.add(new ConversionsModelClass(
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_FROM_PATH)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_TO_PATH)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TO)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_UPLOAD_PROGRESS)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DOWNLOAD_PROGRESS))));
        }
        cursor.close();
        db.close();
        return conversions;
    }

    public void updateConversion(ConversionsModelClass conversion) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the id only; an id with no row changes nothing and raises no error.
        db.update(TABLE_CONVERSIONS, values(conversion), KEY_ID + " = ?", new String[]{String.valueOf(conversion.getId())});
        db.close();
    }

    public void deleteConversion(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that has no row does nothing.
        db.delete(TABLE_CONVERSIONS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
