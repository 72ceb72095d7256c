/*
 * Keeps the user's scan settings as strings and loads and saves them through SharedPreferences
 * under fixed keys. getInstance(SharedPreferences, Context) builds a fresh object whose
 * constructor falls back to entries of the code tables when a key is absent. setScanProperties
 * writes every field back under the same keys. Each code table lines up index by index with a
 * stringTableBy method returning localized labels, so label i and code i describe the same choice.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

/*
 Stores the scan setting properties shared throughout the application.
 */

public class ScanProperties {

    /**
     * All settings are held as strings, including blankPageSkip ("true"/"false") and resolution
     * ("100" to "600").
     */
    private String color;

    private String resolution;
    private String paperSize;
    private String fileFormat;
    private String blankPageSkip;
    private String compression;
    private String compressionRatio;
    private String encryptPdfPwd;
    private String scanDestination;
    private String twoSidedScan;
    /* Flags for multiple email and cloud lists */
    private Boolean isMultiEmailList = false;
    private Boolean isMultiCloudList = false;

    /**
     * Replaced on each call to getInstance(SharedPreferences, Context); it is a separate object
     * from instance, which getInstance() returns.
     */
    private static ScanProperties scanProperties = new ScanProperties();

    public ScanProperties() {
    }

    /* Reads Color, Resolution, Page Size, File Format, Two Sided Scan, Blank Page Skip, Compression, Compression Ratio, Encrypt Pdf Password, Scan Destination from Shared Preferences */
    public ScanProperties(SharedPreferences sharedPreferences, Context context) {
        // Defaults for missing keys, traced through the tables: color "Auto", resolution "200"
        // (index 1), paper "Auto", format "PDF", two-sided "1-Sided", blank page skip "false"
        // (index 1), compression "jpeg", ratio "middle" (index 1).
        this.color = sharedPreferences.getString("color", colorMode()[0]);
        this.resolution = sharedPreferences.getString("resolution", resolution()[1]);
        this.paperSize = sharedPreferences.getString("papersize", pageSize()[0]);
        this.fileFormat = sharedPreferences.getString("fileformat", fileFormat()[0]);
        this.twoSidedScan = sharedPreferences.getString("twosidedscan",twoSidedScan()[0]);
        this.blankPageSkip = sharedPreferences.getString("blankpageskip", blankPageSkip()[1]);
        this.compression = sharedPreferences.getString("compression", compression()[0]);
        this.compressionRatio = sharedPreferences.getString("compressionratio", compressionRatio()[1]);
        this.encryptPdfPwd = sharedPreferences.getString("encryptpdfpwd", "");
        // The default is "Me", the same text as ScanPrintReleaseConst.SCAN_DEST_ME.
        this.scanDestination = sharedPreferences.getString("scandestination", "Me");
        // These keys are read as primitives, so an absent key gives false.
        this.isMultiEmailList = sharedPreferences.getBoolean("scan_is_multi_email_list",false);
        this.isMultiCloudList = sharedPreferences.getBoolean("scan_is_multi_cloud_list",false);
    }

    /**
     * Sets only five fields; blankPageSkip, compression, compressionRatio, encryptPdfPwd and
     * scanDestination stay null until set.
     */
    public ScanProperties(String color, String resolution, String paperSize, String fileFormat, String twoSidedScan) {
        this.color = color;
        this.resolution = resolution;
        this.paperSize = paperSize;
        this.fileFormat = fileFormat;
        this.twoSidedScan = twoSidedScan;
    }

    /** @param sharedPreferences  variable
     @return Scan Properties instance
     */
    public static ScanProperties getInstance(SharedPreferences sharedPreferences , Context context) {
        // Each call builds a new object and replaces scanProperties, so references taken earlier
        // keep the values loaded back then.
        scanProperties = new ScanProperties(sharedPreferences ,context );
        return scanProperties;
    }

    /** Saves the Scan Properties to the given preferences.
     @param sharedPreferences  variable
     */
    public void setScanProperties(SharedPreferences sharedPreferences){
        // Keys here must match those the preferences constructor reads, or the setting reverts to
        // its default on the next load. A null string field passed to putString removes that key,
        // so the next load falls back to the table default.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("color", color);
        editor.putString("resolution", resolution);
        editor.putString("papersize", paperSize);
        editor.putString("fileformat", fileFormat);
        editor.putString("twosidedscan", twoSidedScan);
        editor.putString("blankpageskip", blankPageSkip);
        editor.putString("compression", compression);
        editor.putString("compressionratio",compressionRatio);
        editor.putString("encryptpdfpwd",encryptPdfPwd);
        editor.putString("scandestination",scanDestination);
        editor.putBoolean("scan_is_multi_email_list",isMultiEmailList);
        editor.putBoolean("scan_is_multi_cloud_list",isMultiCloudList);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new values but a disk failure is not reported.
        editor.apply();
    }

    /**
     * Default-constructed and not loaded from preferences here, so getInstance() gives an object
     * whose strings start null and whose flags start false.
     */
    private static final ScanProperties instance = new ScanProperties();

    public static ScanProperties getInstance() {
        return instance;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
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

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getCompressionRatio() {
        return compressionRatio;
    }

    public void setCompressionRatio(String compressionRatio) {
        this.compressionRatio = compressionRatio;
    }

    public String getEncryptPdfPwd() {
        return encryptPdfPwd;
    }

    public void setEncryptPdfPwd(String encryptPdfPwd) {
        this.encryptPdfPwd = encryptPdfPwd;
    }

    public String getScanDestination() {
        return scanDestination;
    }

    public void setScanDestination(String scanDestination) {
        this.scanDestination = scanDestination;
    }

    public String getTwoSidedScan() {
        return twoSidedScan;
    }

    public void setTwoSidedScan(String twoSidedScan) {
        this.twoSidedScan = twoSidedScan;
    }

    public Boolean getMultiEmailList() {
        return isMultiEmailList;
    }

    public void setMultiEmailList(Boolean multiEmailList) {
        isMultiEmailList = multiEmailList;
    }

    public Boolean getMultiCloudList() {
        return isMultiCloudList;
    }

    public void setMultiCloudList(Boolean multiCloudList) {
        isMultiCloudList = multiCloudList;
    }

    /**
     * Labels line up by index with colorMode(); reordering one array without the other would show
     * one choice while storing another.
     */
    public String[] stringTableByColorMode(Context context) {
        String value[] = new String[4];

        value[0] = context.getString(R.string.print_auto);
        value[1] = context.getString(R.string.scan_full_color);
        value[2] = context.getString(R.string.scan_monochrome);
        value[3] = context.getString(R.string.print_grayscale);

        return value;
    }

    /**
     * Lines up with resolution(): label 1 is the 200 entry, which is the load default.
     */
    public String[] stringTableByResolution(Context context) {
        String value[] = new String[5];

        value[0] = context.getString(R.string.scan_resolution_100);
        value[1] = context.getString(R.string.scan_resolution_200);
        value[2] = context.getString(R.string.scan_resolution_300);
        value[3] = context.getString(R.string.scan_resolution_400);
        value[4] = context.getString(R.string.scan_resolution_600);

        return value;
    }

    public String[] stringTableByPageSize(Context context) {
        String value[] = new String[3];

        value[0] = context.getString(R.string.print_auto);
        value[1] = context.getString(R.string.print_letter);
        value[2] = context.getString(R.string.print_legal);

        return value;
    }

    public String[] stringTableByFileFormat(Context context) {
        String value[] = new String[4];

        value[0] = context.getString(R.string.scan_file_pdf);
        value[1] = context.getString(R.string.scan_file_searchable_pdf);
        value[2] = context.getString(R.string.scan_file_encrypt_pdf);
        value[3] = context.getString(R.string.scan_file_tiff);

        return value;
    }

    public String[] stringTableByTwoSidedScan(Context context) {
        String value[] = new String[3];

        value[0] = context.getString(R.string.print_one_sided);
        value[1] = context.getString(R.string.scan_two_sided_book);
        value[2] = context.getString(R.string.scan_two_sided_tablet);

        return value;
    }

    /**
     * Uses the staple on/off label resources: index 0 (on) pairs with "true" and index 1 (off)
     * with "false" in blankPageSkip().
     */
    public String[] stringTableByBlankPageSkip(Context context) {
        String value[] = new String[2];

        value[0] = context.getString(R.string.print_staple_on);
        value[1] = context.getString(R.string.print_staple_off);

        return value;
    }

    /**
     * The single label pairs with compression(); the monochrome variant below pairs with
     * compressionMonochrome().
     */
    public String[] stringTableByCompression(Context context) {
        String value[] = new String[1];

        value[0] = context.getString(R.string.scan_compression_jpeg);

        return value;
    }

    public String[] stringTableByCompressionMonochrome(Context context) {
        String value[] = new String[3];

        value[0] = context.getString(R.string.scan_compression_none);
        value[1] = context.getString(R.string.scan_compression_mh);
        value[2] = context.getString(R.string.scan_compression_mmr);

        return value;
    }

    public String[] stringTableByCompressionRatio(Context context) {
        String value[] = new String[3];

        value[0] = context.getString(R.string.scan_compression_ratio_high);
        value[1] = context.getString(R.string.scan_compression_ratio_middle);
        value[2] = context.getString(R.string.scan_compression_ratio_low);

        return value;
    }

    /**
     * Returns the same four labels in the same order as stringTableByFileFormat, so it also lines
     * up with fileFormat().
     */
    public String[] stringTableByGoLiteFileFormat(Context context) {
        String value[] = new String[4];

        value[0] = context.getString(R.string.scan_file_pdf);
        value[1] = context.getString(R.string.scan_file_searchable_pdf);
        value[2] = context.getString(R.string.scan_file_encrypt_pdf);
        value[3] = context.getString(R.string.scan_file_tiff);

        return value;
    }

    /**
     * The code tables hold the texts stored in preferences, and the constructor takes its defaults
     * from them by index. Each call builds a new array, so a caller may change it without
     * affecting later calls.
     */
    public String[] colorMode() {
        String[] colorTable = {"Auto", "Full Color", "Monochrome", "Grayscale"};
        return colorTable;
    }

    public String[] resolution() {
        String[] resolutionTable = {"100", "200", "300", "400", "600"};
        return resolutionTable;
    }

    public String[] pageSize() {
        String[] pageSizeTable = {"Auto", "Letter", "Legal"};
        return pageSizeTable;
    }

    public String[] fileFormat() {
        // "encrypt_pdf" is lower case with an underscore, unlike the other entries, and stored
        // values are compared as exact text.
        String[] fileFormatTable = {"PDF", "Searchable PDF", "encrypt_pdf", "TIFF"};
        return fileFormatTable;
    }
    public String[] twoSidedScan() {
        String[] twoSidedTable = {"1-Sided", "2-Sided (Book)", "2-Sided (Tablet)"};
        return twoSidedTable;
    }

    /**
     * These are strings, not booleans; index 1, "false", is the load default.
     */
    public String[] blankPageSkip() {
        String[] blankPageSkipTable = {"true", "false"};
        return blankPageSkipTable;
    }

    public String[] compression() {
        String[] compressionTable = {"jpeg"};
        return compressionTable;
    }

    public String[] compressionMonochrome() {
        String[] compressionMonochromeTable = {"none", "mh", "mmr"};
        return compressionMonochromeTable;
    }

    /**
     * Index 1, "middle", is the load default.
     */
    public String[] compressionRatio() {
        String[] compressionRatioTable = {"high", "middle", "low"};
        return compressionRatioTable;
    }

}
