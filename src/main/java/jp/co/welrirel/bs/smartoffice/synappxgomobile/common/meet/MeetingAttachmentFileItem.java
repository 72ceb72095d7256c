package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

/**
 * A file attached to a meeting: whether it can be shown on the display and whether it is shown
 * there now.
 */
public class MeetingAttachmentFileItem {

    private String fileId;
    private String fileName;
    /**
     * The MIME type.
     */
    private String fileType;
    /**
     * The attachment lists carry no size, so it stays 0.
     */
    private long fileSize = 0;
    /**
     * Both flags start false. The display state comes only from setSharable and setShared.
     */
    private boolean sharable = false;
    private boolean shared = false;

    /**
     * Empty constructor. Each field is filled through its setter, so unset ones stay null or
     * false.
     */
    public MeetingAttachmentFileItem() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean getSharable() {
        return sharable;
    }

    public void setSharable(boolean sharable) {
        this.sharable = sharable;
    }

    public boolean getShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
