/*
 * Holds one set of scan settings plus send-to-me and email recipient choices, with plain getters
 * and setters. Each setting is stored as a raw value string taken from one of the value arrays at
 * the end. The matching stringTableBy methods build localized labels of the same length, so a
 * position picked in a label list maps to the value at that position. Every table method builds a
 * new array on each call.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class GoLiteScanItem {

    /**
     * Field initializers call the value arrays, so a new item starts as "Auto" color, "200"
     * resolution (index 1), "PDF", "1-Sided" and "false" for blank page skip (index 1).
     */
    private String   color = colorMode()[0];
    private String   resolution = resolution()[1];
    private String   fileFormat = goLiteFileFormat()[0];
    private String   twoSidedScan = twoSidedScan()[0];
    private String   blankPageSkip = blankPageSkip()[1];

    // Selected Send Method
    private Boolean isScanToMeSelected = true;

    // Selected Email Method
    private String isScanToMeEmail = "";
    /**
     * Starts empty and mutable; getEmailList hands out this same list and setEmailList stores the
     * caller's list as is, so changes through either reference show up here.
     */
    private ArrayList<ScanEmailItem> emailList = new ArrayList<>();

    /**
     * get method
     */
    public String               getColor(){ return color; }

    public String               getResolution(){ return resolution; }

    public String               getFileFormat(){ return fileFormat; }

    public String               getTwoSidedScan(){ return twoSidedScan; }

    public String               getBlankPageSkip(){ return blankPageSkip; }

    /**
     * Returns the boxed field; since setScanToMeSelected accepts null, unboxing the result to a
     * boolean can then throw a NullPointerException.
     */
    public Boolean               getScanToMeSelected(){return isScanToMeSelected;}

    public String               getIsScanToMeEmail() { return isScanToMeEmail; }

    public ArrayList<ScanEmailItem> getEmailList() { return emailList; }

    /**
     * set method
     */
    public void setColor(String color) { this.color = color; }

    public void setResolution(String resolution) { this.resolution = resolution; }

    public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }

    public void setTwoSidedScan(String twoSidedScan) { this.twoSidedScan = twoSidedScan; }

    public void setBlankPageSkip(String blankPageSkip) { this.blankPageSkip = blankPageSkip; }

    public void setScanToMeSelected(Boolean scanToMeSelected) {
        isScanToMeSelected = scanToMeSelected;
    }

    public void setIsScanToMeEmail(String email) {
        this.isScanToMeEmail = email;
    }

    public void setEmailList(ArrayList<ScanEmailItem> emailList) {
        this.emailList = emailList;
    }

    /**
     * Labels in the same order as colorMode, so index 2 gives the monochrome label for
     * "Monochrome"; a Context is needed to resolve the string resources.
     */
    public String[] stringTableByColorMode(Context context) {
        String[] table = {
                context.getString(R.string.print_auto),
                context.getString(R.string.scan_full_color),
                context.getString(R.string.scan_monochrome),
                context.getString(R.string.print_grayscale)
        };
        return table;
    }

    /**
     * Five labels aligned with resolution(), e.g. index 1 pairs with the default "200".
     */
    public String[] stringTableByResolution(Context context) {
        String[] table = {
                context.getString(R.string.scan_resolution_100),
                context.getString(R.string.scan_resolution_200),
                context.getString(R.string.scan_resolution_300),
                context.getString(R.string.scan_resolution_400),
                context.getString(R.string.scan_resolution_600)
        };
        return table;
    }

    /**
     * Same four labels, in the same order, as stringTableByGoLiteFileFormat, each aligned with
     * goLiteFileFormat.
     */
    public String[] stringTableByFileFormat(Context context) {
        String[] table = {
                context.getString(R.string.scan_file_pdf),
                context.getString(R.string.scan_file_searchable_pdf),
                context.getString(R.string.scan_file_encrypt_pdf),
                context.getString(R.string.scan_file_tiff)
        };
        return table;
    }

    public String[] stringTableByGoLiteFileFormat(Context context) {
        String[] table = {
                context.getString(R.string.scan_file_pdf),
                context.getString(R.string.scan_file_searchable_pdf),
                context.getString(R.string.scan_file_encrypt_pdf),
                context.getString(R.string.scan_file_tiff)
        };
        return table;
    }

    /**
     * Three labels aligned with twoSidedScan: one-sided, book, then tablet.
     */
    public String[] stringTableByTwoSidedScan(Context context) {
        String[] table = {
                context.getString(R.string.print_one_sided),
                context.getString(R.string.scan_two_sided_book),
                context.getString(R.string.scan_two_sided_tablet)
        };
        return table;
    }

    /**
     * Index 0 uses the staple-on label and pairs with "true" in blankPageSkip; index 1 uses the
     * staple-off label and pairs with the default "false".
     */
    public String[] stringTableByBlankPageSkip(Context context) {
        String[] table = {
                context.getString(R.string.print_staple_on),
                context.getString(R.string.print_staple_off)
        };
        return table;
    }

    /**
     * Raw values stored in color; they are literal strings, not resource lookups, so they stay the
     * same whatever the device language.
     */
    public String[] colorMode() {
        String[] mode = {
                "Auto",
                "Full Color",
                "Monochrome",
                "Grayscale"
        };
        return mode;
    }

    public String[] resolution() {
        String[] resolution = {
                "100",
                "200",
                "300",
                "400",
                "600"
        };
        return resolution;
    }

    public String[] goLiteFileFormat() {
        String[] goLiteFileFormat = {
                "PDF",
                "Searchable PDF",
                "Encrypt PDF",
                "TIFF"
        };
        return goLiteFileFormat;
    }

    public String[] twoSidedScan() {
        String[] twoSidedScan = {
                "1-Sided",
                "2-Sided (Book)",
                "2-Sided (Tablet)"
        };
        return twoSidedScan;
    }

    /**
     * Flags held as strings rather than booleans, matching the String type of the blankPageSkip
     * field.
     */
    public String[] blankPageSkip() {
        String[] blankPageSkip = {
                "true",
                "false"
        };
        return blankPageSkip;
    }
}
