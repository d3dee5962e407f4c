/*
 * Wraps the single SQLite table face_user, keyed by serverPersonId, with a name and a feature
 * blob. Reads go through query, which turns each cursor row into a User by column position; writes
 * are single execSQL calls with bound arguments, so names and ids are never spliced into the SQL
 * text. FaceDBHelper creates the table the first time the database file is opened.
 */
package selmelia.classbrand.android.arcface.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import selmelia.classbrand.android.arcface.model.User;

/**
 * 人脸库的用户表。Each method opens the database, does its work and closes it again.
 */
public class DataSource {
    private static final String DATABASE_NAME = "face_users.db";
    private static final int DATABASE_VERSION = 1;

    private FaceDBHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = new FaceDBHelper(context);
    }

    public User getUserByPersonId(String personId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            ArrayList<User> users = query(db, "select serverPersonId,name,feature from face_user where serverPersonId=?", new String[]{personId});
            // serverPersonId is the primary key, so at most one row matches; no match gives null.
            return users.isEmpty() ? null : users.get(0);
        } finally {
            // The finally block closes the database even when the query throws.
            db.close();
        }
    }

    public ArrayList<User> getAllUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            return query(db, "select serverPersonId,name,feature from face_user", null);
        } finally {
            db.close();
        }
    }

    public void clearTable() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("delete from face_user");
        } finally {
            db.close();
        }
    }

    public void deleteByServerPersonIds(String[] serverPersonIds) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Each id runs as its own delete statement; an id with no row deletes nothing, and an
            // empty array leaves the table untouched.
            for (String serverPersonId : serverPersonIds) {
                db.execSQL("delete from face_user where serverPersonId=?", new Object[]{serverPersonId});
            }
        } finally {
            db.close();
        }
    }

    /**
     * A person registered again replaces the old row.
     */
    public void insert(User user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Arguments bind in the order serverPersonId, name, feature, and the feature bytes are
            // stored as the blob.
            db.execSQL("insert or replace into face_user(serverPersonId,name,feature) values(?,?,?)",
                    new Object[]{user.getServerPersonId(), user.getName(), user.getFeature()});
        } finally {
            db.close();
        }
    }

    /**
     * Columns are read by position, so every SQL passed in must select serverPersonId, name,
     * feature in that order. An empty result gives an empty list, never null.
     */
    private ArrayList<User> query(SQLiteDatabase db, String sql, String[] args) {
        ArrayList<User> users = new ArrayList<User>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                users.add(new User(cursor.getString(0), cursor.getString(1), cursor.getBlob(2)));
            }
        } finally {
            // The cursor is closed in finally so an exception while reading rows does not leak it.
            cursor.close();
        }
        return users;
    }

    private static class FaceDBHelper extends SQLiteOpenHelper {
        FaceDBHelper(Context context) {
            // Version 1 with the default cursor factory; raising DATABASE_VERSION makes
            // SQLiteOpenHelper call onUpgrade on the next open.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet; the primary key is what lets
            // insert or replace overwrite a person's row.
            db.execSQL("create table face_user(serverPersonId varchar(64) primary key,name varchar(64),feature blob)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
