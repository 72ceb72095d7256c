/*
 * Opens the prepackaged SQLite database Marveldb.sqlite through SQLiteAssetHelper, at version 5
 * unless a caller passes its own version; the remote-file and scan-email table classes each build
 * one.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbHelper extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "Marveldb.sqlite";

    public DbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DbHelper(Context context, int version){
        super(context, DATABASE_NAME, null, version);
    }
}
