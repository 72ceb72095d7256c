/*
 * Stores named groups of scan destination emails in the scan_multi_emails table, one row per group
 * identified by its No column. A row holds the group name, a selected flag kept as the text "true"
 * or "false", and up to ten addresses in columns Email1 to Email10. insertEmailList fills only as
 * many email columns as the group has, updateEmailList rewrites all ten and blanks the unused
 * ones, and cursorToHistoryModel drops blank or null columns when rebuilding a group. Each data
 * method opens the DbHelper database itself and closes it before returning.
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;

public class ScanDestinationEmailsList {

    /**
     * Number of email columns per row; updateEmailList writes exactly this many.
     */
    static final int EMAIL_MAX_COUNT = 10;
    // database fields
    private SQLiteDatabase db;
    private final DbHelper dbHelper;

    /**
     * Positions within PROJECTION_SCAN_EMAIL, read by cursorToHistoryModel; they must follow the
     * array's order.
     */
    private static final int PROJECTION_LIST_NO = 0;
    private static final int PROJECTION_GRP_NAME = 1;
    private static final int PROJECTION_IS_SELECTED = 2;
    private static final int PROJECTION_EMAIL1 = 3;
    private static final int PROJECTION_EMAIL2 = 4;
    private static final int PROJECTION_EMAIL3 = 5;
    private static final int PROJECTION_EMAIL4 = 6;
    private static final int PROJECTION_EMAIL5 = 7;
    private static final int PROJECTION_EMAIL6 = 8;
    private static final int PROJECTION_EMAIL7 = 9;
    private static final int PROJECTION_EMAIL8 = 10;
    private static final int PROJECTION_EMAIL9 = 11;
    private static final int PROJECTION_EMAIL10 = 12;


    public static final String[] PROJECTION_SCAN_EMAIL = {
            ScanEmailListTable.COLUMN_EMAIL_LIST_NO,
            ScanEmailListTable.COLUMN_EMAIL_GROUP_NAME,
            ScanEmailListTable.COLUMN_IS_SELECTED,
            ScanEmailListTable.COLUMN_EMAIL_1,
            ScanEmailListTable.COLUMN_EMAIL_2,
            ScanEmailListTable.COLUMN_EMAIL_3,
            ScanEmailListTable.COLUMN_EMAIL_4,
            ScanEmailListTable.COLUMN_EMAIL_5,
            ScanEmailListTable.COLUMN_EMAIL_6,
            ScanEmailListTable.COLUMN_EMAIL_7,
            ScanEmailListTable.COLUMN_EMAIL_8,
            ScanEmailListTable.COLUMN_EMAIL_9,
            ScanEmailListTable.COLUMN_EMAIL_10
    };

    public ScanDestinationEmailsList(Context context) {
        dbHelper = new DbHelper(context);
    }

    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * No is not put, so the new row's No comes from the table's own definition. The group may hold
     * at most EMAIL_MAX_COUNT emails, since each one names its own numbered column.
     */
    public void insertEmailList(ScanEmailListProperties scanEmailListProperties, int pos) {

        ArrayList<ScanEmailItem> emails = scanEmailListProperties.getEmails();

        open();
        ContentValues values = new ContentValues();
        values.put(ScanEmailListTable.COLUMN_EMAIL_GROUP_NAME, scanEmailListProperties.getEmailGrpName());
        // Stored as text and read back with Boolean.parseBoolean, so any text other than "true",
        // in any letter case, loads as false.
        values.put(ScanEmailListTable.COLUMN_IS_SELECTED, scanEmailListProperties.getSelected().toString());

        for (int i = 0; i < emails.size(); i++) {

            int emailNum = i+1;
            // The column name is built from the prefix: i = 0 gives "Email1" and i = 9 gives
            // "Email10". A null entry is stored as an empty string, which reading skips.
            values.put(ScanEmailListTable.COLUMN_EMAIL + emailNum, emails.get(i) != null ? emails.get(i).getEmail() : "");

        }
        open();
        try {
            db.insert(ScanEmailListTable.TABLE_NAME, null, values);
        }catch (Exception e){
            e.printStackTrace();
        }

        close();
    }

    /**
     * Writes to the row whose No equals the group's list number; when no row matches, nothing
     * changes.
     */
    public void updateEmailList(ScanEmailListProperties scanEmailListProperties) {

        ArrayList<ScanEmailItem> emails = scanEmailListProperties.getEmails();

        open();
        ContentValues values = new ContentValues();
        values.put(ScanEmailListTable.COLUMN_EMAIL_GROUP_NAME, scanEmailListProperties.getEmailGrpName());
        values.put(ScanEmailListTable.COLUMN_IS_SELECTED, scanEmailListProperties.getSelected().toString());

        // Covers all ten columns so a shorter list clears leftovers: three emails set Email1 to
        // Email3 and store "" in Email4 to Email10.
        for (int i = 0; i < EMAIL_MAX_COUNT; i++) {
            int emailNum = i+1;
            if(emails.size() > i)
            values.put(ScanEmailListTable.COLUMN_EMAIL + emailNum, emails.get(i) != null ? emails.get(i).getEmail() : "");
            else
                values.put(ScanEmailListTable.COLUMN_EMAIL + emailNum, "");

        }
        // The list number is written into the clause directly rather than bound as an argument.
        String where = ScanEmailListTable.COLUMN_EMAIL_LIST_NO + "=" + scanEmailListProperties.getListNo();
        try {
            db.update(ScanEmailListTable.TABLE_NAME, values, where, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        close();
    }

    /**
     * Removes the row whose No equals listNo.
     */
    public void deleteEmailList(int listNo, String mailGrpName){

        open();
        String where = ScanEmailListTable.COLUMN_EMAIL_LIST_NO + "=" + "'" + listNo + "'";
        try {
            db.delete(ScanEmailListTable.TABLE_NAME, where, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        close();

    }


    /**
     * Builds one group per row in the table's natural order; on an exception the groups read so
     * far are returned.
     */
    public ArrayList<ScanEmailListProperties> getAllHistory() {
        open();
        ArrayList<ScanEmailListProperties> scanEmailList = new ArrayList<ScanEmailListProperties>();
        Cursor cursor = null;
        try {
            cursor = db.query(ScanEmailListTable.TABLE_NAME,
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
        }catch (Exception e){
            e.printStackTrace();
        }

        close();
        return scanEmailList;
    }

    /**
     * Reads the current cursor row; email columns that are null or empty are skipped, so the list
     * is compacted. For Email1 "a", Email2 "" and Email3 "b" the group gets [a, b], and a later
     * updateEmailList stores b in Email2.
     */
    private ScanEmailListProperties cursorToHistoryModel(Cursor cursor) {

        ScanEmailListProperties tableModel = new ScanEmailListProperties();
        tableModel.setListNo(cursor.getInt(PROJECTION_LIST_NO));
        tableModel.setEmailGrpName(cursor.getString(PROJECTION_GRP_NAME));
        tableModel.setSelected(Boolean.parseBoolean(cursor.getString(PROJECTION_IS_SELECTED)));

        ArrayList<ScanEmailItem> emailList = new ArrayList<>();

        ScanEmailItem email1 = new ScanEmailItem();
        email1.setEmail(cursor.getString(PROJECTION_EMAIL1));
        // Both null and an empty string count as an empty slot; updateEmailList blanks unused
        // slots with the empty string.
        if( email1.getEmail() != null && !email1.getEmail().isEmpty()) {
            email1.setImgId(R.drawable.icon_list_minus);
            emailList.add(email1);
        }

        // Columns 2 to 10 repeat the same check in turn, keeping their column order in the list.
        ScanEmailItem email2 = new ScanEmailItem();
        email2.setEmail(cursor.getString(PROJECTION_EMAIL2));
        if( email2.getEmail() != null && !email2.getEmail().isEmpty()) {
            email2.setImgId(R.drawable.icon_list_minus);
            emailList.add(email2);
        }

        ScanEmailItem email3 = new ScanEmailItem();
        email3.setEmail(cursor.getString(PROJECTION_EMAIL3));
        if( email3.getEmail() != null && !email3.getEmail().isEmpty()) {
            email3.setImgId(R.drawable.icon_list_minus);
            emailList.add(email3);
        }

        ScanEmailItem email4 = new ScanEmailItem();
        email4.setEmail(cursor.getString(PROJECTION_EMAIL4));
        if( email4.getEmail() != null && !email4.getEmail().isEmpty()) {
            email4.setImgId(R.drawable.icon_list_minus);
            emailList.add(email4);
        }

        ScanEmailItem email5 = new ScanEmailItem();
        email5.setEmail(cursor.getString(PROJECTION_EMAIL5));
        if( email5.getEmail() != null && !email5.getEmail().isEmpty()) {
            email5.setImgId(R.drawable.icon_list_minus);
            emailList.add(email5);
        }

        ScanEmailItem email6 = new ScanEmailItem();
        email6.setEmail(cursor.getString(PROJECTION_EMAIL6));
        if( email6.getEmail() != null && !email6.getEmail().isEmpty()) {
            email6.setImgId(R.drawable.icon_list_minus);
            emailList.add(email6);
        }

        ScanEmailItem email7 = new ScanEmailItem();
        email7.setEmail(cursor.getString(PROJECTION_EMAIL7));
        if( email7.getEmail() != null && !email7.getEmail().isEmpty()) {
            email7.setImgId(R.drawable.icon_list_minus);
            emailList.add(email7);
        }

        ScanEmailItem email8 = new ScanEmailItem();
        email8.setEmail(cursor.getString(PROJECTION_EMAIL8));
        if( email8.getEmail() != null && !email8.getEmail().isEmpty()) {
            email8.setImgId(R.drawable.icon_list_minus);
            emailList.add(email8);
        }

        ScanEmailItem email9 = new ScanEmailItem();
        email9.setEmail(cursor.getString(PROJECTION_EMAIL9));
        if( email9.getEmail() != null && !email9.getEmail().isEmpty()) {
            email9.setImgId(R.drawable.icon_list_minus);
            emailList.add(email9);
        }

        ScanEmailItem email10 = new ScanEmailItem();
        email10.setEmail(cursor.getString(PROJECTION_EMAIL10));
        if( email10.getEmail() != null && !email10.getEmail().isEmpty()) {
            email10.setImgId(R.drawable.icon_list_minus);
            emailList.add(email10);
        }

        tableModel.setEmails(emailList);
        return tableModel;
    }


    /**
     * Clears every group in one statement.
     */
    public void deleteAll() {
        open();
        try {
            db.delete(ScanEmailListTable.TABLE_NAME, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        close();
    }


    /**
     * Column names for scan_multi_emails; COLUMN_EMAIL is the prefix insert and update build
     * numbered names from, so it must stay equal to the stem of COLUMN_EMAIL_1 to COLUMN_EMAIL_10.
     */
    public static abstract class ScanEmailListTable implements BaseColumns {
        public static final String TABLE_NAME = "scan_multi_emails";
        public static final String COLUMN_EMAIL_LIST_NO = "No";
        public static final String COLUMN_IS_SELECTED = "isSelected";
        public static final String COLUMN_EMAIL_GROUP_NAME = "GrpName";
        public static final String COLUMN_EMAIL = "Email";
        public static final String COLUMN_EMAIL_1 = "Email1";
        public static final String COLUMN_EMAIL_2 = "Email2";
        public static final String COLUMN_EMAIL_3 = "Email3";
        public static final String COLUMN_EMAIL_4 = "Email4";
        public static final String COLUMN_EMAIL_5 = "Email5";
        public static final String COLUMN_EMAIL_6 = "Email6";
        public static final String COLUMN_EMAIL_7 = "Email7";
        public static final String COLUMN_EMAIL_8 = "Email8";
        public static final String COLUMN_EMAIL_9 = "Email9";
        public static final String COLUMN_EMAIL_10 = "Email10";

    }
}
