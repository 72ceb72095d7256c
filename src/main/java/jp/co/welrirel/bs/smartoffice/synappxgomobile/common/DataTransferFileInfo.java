package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * The file last uploaded from another app, kept in memory only, so that an NFC tap that starts
 * the transfer screen again can share it.
 */
public class DataTransferFileInfo {

    private static DataTransferFileInfo instance;

    private String id;
    private String name;
    private String mimeType;
    private boolean active = false;

    private DataTransferFileInfo() {
    }

    /**
     * Synchronized so two threads asking at once still get one shared instance. The fields
     * themselves are not guarded.
     */
    public static synchronized DataTransferFileInfo getInstance() {
        if (instance == null) {
            instance = new DataTransferFileInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Forgets the file.
     */
    public void clear() {
        // Puts every field back to the state of a new instance, active included.
        id = null;
        name = null;
        mimeType = null;
        active = false;
    }
}
