/*
 * Holds one saved scan favorite: its scan settings as strings, a scan-to-me choice with its
 * address, a list of email recipients and a selection flag. getInstance lazily creates a single
 * shared item through the protected no-argument constructor and returns that same object on every
 * later call, so all callers of getInstance share its fields. Items built with the full
 * constructor are separate objects.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class GoLiteFavoriteItem {
    /**
     * The shared item handed out by getInstance; created on the first call and kept for the life
     * of the process.
     */
    private static GoLiteFavoriteItem goLiteFavoriteItem;

    private SharedPreferences sharedPreferences;

    private ArrayList<ScanEmailItem> emailList = new ArrayList<ScanEmailItem>();
    /**
     * Starts false for every item, whereas isScanToMe stays null until set, so unboxing
     * getScanToMe into a boolean before then would throw.
     */
    private Boolean isSelected = false;
    private String favName;
    private String colorMode;
    private String resolution;
    private String fileFormat;
    private String blankPageSkip;
    private String twoSidedScan;
    private Boolean isScanToMe;
    private String scanToMeEmail;

     /**
      * Leaves every setting null, emailList empty and isSelected false.
      */
     protected GoLiteFavoriteItem() {
     }
    public GoLiteFavoriteItem(String favName, String colorMode, String resolution, String fileFormat, String blankPageSkip, String twoSidedScan, Boolean isScanToMe, String scanToMeEmail, ArrayList<ScanEmailItem> emailList){
        this.favName = favName;
        this.colorMode = colorMode;
        this.resolution = resolution;
        this.fileFormat = fileFormat;
        this.blankPageSkip = blankPageSkip;
        this.twoSidedScan = twoSidedScan;
        this.isScanToMe = isScanToMe;
        this.scanToMeEmail = scanToMeEmail;
        // Stores the caller's list itself, not a copy, so later changes to that list show in this
        // item.
        this.emailList =emailList;
    }

    public static GoLiteFavoriteItem getInstance() {
        if (goLiteFavoriteItem == null) {
            goLiteFavoriteItem = new GoLiteFavoriteItem();
        }
        return goLiteFavoriteItem;
    }


    public String getFavName() {
        return favName;
    }

    public void setFavName(String favName) {
        this.favName = favName;
    }

    public String getColorMode() {
        return colorMode;
    }

    public void setColorMode(String colorMode) {
        this.colorMode = colorMode;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getBlankPageSkip() {
        return blankPageSkip;
    }

    public void setBlankPageSkip(String blankPageSkip) {
        this.blankPageSkip = blankPageSkip;
    }

    public String getTwoSidedScan() {
        return twoSidedScan;
    }

    public void setTwoSidedScan(String twoSidedScan) {
        this.twoSidedScan = twoSidedScan;
    }

    public Boolean getScanToMe() {
        return isScanToMe;
    }

    public void setScanToMe(Boolean scanToMe) {
        isScanToMe = scanToMe;
    }

    public String getScanToMeEmail() {
        return scanToMeEmail;
    }

    public void setScanToMeEmail(String scanToMeEmail) {
        this.scanToMeEmail = scanToMeEmail;
    }

    /**
     * Returns the stored list itself; changes made through it change this item.
     */
    public ArrayList<ScanEmailItem> getEmailList() {
        return emailList;
    }

    public void setEmailList(ArrayList<ScanEmailItem> emailList) {
        this.emailList = emailList;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
