package com.oblelio.fusionsdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号库: table jyid_game holds one row per account (game_pwd is the hex of the password
 * encrypted with JyUtil.encrypt); the SD card keeps a copy as jygamesdk/db/jygame_sdk.db.
 */
public class LwSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * onCreate only runs when this file does not exist yet. The table has no key, so one account
     * may appear in several rows.
     */
    private static final String DB_NAME = "jygame_sdk.db";
    private static final int DB_VERSION = 1;

    public LwSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE jyid_game (account TEXT, game_id INTEGER, last_login_time INTEGER, game_pwd TEXT)");
    }

    /**
     * Empty, so raising DB_VERSION leaves an existing table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
