/*
 * Holds one print-pool file for a list row: its id, its name and its job time as raw text plus
 * preformatted date and time parts, all fixed at construction. Only the selection flag can change
 * afterwards.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * One file waiting in the print pool, with its job time raw (for sorting) and formatted (for
 * display).
 */
public class PrintFileData {

    private String fileId;
    private String fileName;
    private String modifiedDateTime;
    private String modifiedDate;
    private String modifiedTime;
    /**
     * Each new item starts unselected, and setSelected is the only way to change it.
     */
    private boolean selected = false;

    public PrintFileData(String fileId, String fileName, String modifiedDateTime, String modifiedDate, String modifiedTime) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.modifiedDateTime = modifiedDateTime;
        this.modifiedDate = modifiedDate;
        this.modifiedTime = modifiedTime;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
