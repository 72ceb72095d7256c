/*
 * Stores a flat list of scan destination email addresses, one per row in the scan_emails table.
 * insertRecord replaces the whole table with a new list, and getAllHistory reads it back as
 * ScanEmailItem objects, each tagged with the minus icon.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;

public class ScanDestinationEmails {

    /**
     * Position of the email column in the projections; it is the only column read.
     */
    private static final int EMAIL = 0;
    // database fields
    private SQLiteDatabase db;
    private final DbHelper dbHelper;

    public static final String[] PROJECTION_SCAN_EMAIL = {
            ScanEmailsTable.COLUMN_SCAN_EMAIL
    };

    public static final String[] PROJECTION = {
            ScanEmailsTable.COLUMN_SCAN_EMAIL
    };


    public ScanDestinationEmails(Context context) {
        dbHelper = new DbHelper(context);
    }

    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * Replaces the stored list: deleteAll empties the table first, so afterwards it holds exactly
     * these emails, duplicates included. deleteAll opens the database again and leaves it open for
     * the inserts, and the close at the end releases it.
     */
    public void insertRecord(ArrayList<ScanEmailItem> emails) {
        open();
        deleteAll();
        for (ScanEmailItem scanEmailItem : emails) {
                ContentValues values = new ContentValues();
            values.put(ScanEmailsTable.COLUMN_SCAN_EMAIL, scanEmailItem.getEmail());

            db.insert(ScanEmailsTable.TABLE_NAME, null, values);
        }

        close();
    }

    private boolean checkExistRecord(String email){

        String selection = ScanEmailsTable.COLUMN_SCAN_EMAIL + " = ?";

        Cursor cursor = db.query(ScanEmailsTable.TABLE_NAME,
                PROJECTION, selection, new String[]{email}, null, null, null);

        if(cursor != null && cursor.getCount() > 0){
            cursor.close();
            return true;
        }
        return false;
    }

    /**
     * Removes every row whose email equals the argument exactly; with no match the table is
     * unchanged.
     */
    public void deleteScanEmail(String email){

        open();
        String where = ScanEmailsTable.COLUMN_SCAN_EMAIL + "=" + "?";
        db.delete(ScanEmailsTable.TABLE_NAME, where, new String[]{email});
        close();

    }

    /**
     * Returns every stored address in the table's natural order, or an empty list when there are
     * none.
     */
    public ArrayList<ScanEmailItem> getAllHistory() {
        open();
        ArrayList<ScanEmailItem> scanEmailList = new ArrayList<ScanEmailItem>();
        Cursor cursor = db.query(ScanEmailsTable.TABLE_NAME,
                PROJECTION_SCAN_EMAIL, null, null, null,
                null, null);

        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                scanEmailList.add(cursorToHistoryModel(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        close();
        return scanEmailList;
    }

    private ScanEmailItem cursorToHistoryModel(Cursor cursor) {
        ScanEmailItem scanEmailItem = new ScanEmailItem();
        scanEmailItem.setEmail(cursor.getString(EMAIL));
        // Every loaded item gets the minus icon resource as its image id.
        scanEmailItem.setImgId(R.drawable.icon_list_minus);
        return scanEmailItem;
    }

    public void deleteAll() {
        open();
        db.delete(ScanEmailsTable.TABLE_NAME, null, null);
    }

    public static abstract class ScanEmailsTable implements BaseColumns {
        public static final String TABLE_NAME = "scan_emails";
        public static final String COLUMN_SCAN_EMAIL = "email";

    }
}
