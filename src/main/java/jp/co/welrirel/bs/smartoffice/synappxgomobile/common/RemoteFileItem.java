/*
 * Describes one remote or shared file and passes it between Android components as a Parcelable. It
 * holds session, device, name, repository, shared and modified times, MIME type, agent version,
 * file id, a read-only value and a selection flag. It extends Document and overrides its
 * modified-date, MIME-type and selected accessors with fields of its own. writeToParcel and
 * CREATOR must keep the same order of eleven values, with the selection flag written as a byte
 * between the MIME type and the agent version.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

public class RemoteFileItem extends Document implements Parcelable {

    private String sessionId;
    private String deviceId;
    private String fileName;
    private String repoName;
    private String sharedTime;
    private String modifiedDate;
    private String mimeType;
    private String agentVersion;
    private String fileId;
    /**
     * Kept as a string rather than a boolean and passed through the parcel unchanged.
     */
    private String isReadOnly;
    /**
     * Starts false, so both constructors yield an unselected item. writeToParcel and
     * ProgressDialogUtils unbox it, so it must not be set to null.
     */
    private Boolean isSelected = false;

    public static final Creator<RemoteFileItem> CREATOR = new Creator<RemoteFileItem>() {
        @Override
        public RemoteFileItem createFromParcel(Parcel in) {
            RemoteFileItem remoteFileItem = new RemoteFileItem();
            remoteFileItem.setSessionId(in.readString());
            remoteFileItem.setDeviceId(in.readString());
            remoteFileItem.setFileName(in.readString());
            remoteFileItem.setRepoName(in.readString());
            remoteFileItem.setSharedTime(in.readString());
            remoteFileItem.setModifiedDate(in.readString());
            remoteFileItem.setMimeType(in.readString());
            // Any non-zero byte reads back as selected, matching the 1 that writeToParcel writes
            // for true.
            remoteFileItem.setSelected(in.readByte() != 0);
            remoteFileItem.setAgentVersion(in.readString());
            remoteFileItem.setFileId(in.readString());
            remoteFileItem.setIsReadOnly(in.readString());
            return remoteFileItem;
        }

        @Override
        public RemoteFileItem[] newArray(int size) {
            return new RemoteFileItem[size];
        }
    };

    public RemoteFileItem() {
    }

    /**
     * Leaves sharedTime null and the item unselected. ProgressDialogUtils treats a null
     * modifiedDate as a local file, so the value passed here decides how the share dialog shows
     * the item.
     */
    public RemoteFileItem(String sessionId, String deviceId, String fileName, String repoName, String modifiedDate, String mimeType, String agentVersion, String fileId, String isReadOnly) {
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.fileName = fileName;
        this.repoName = repoName;
        this.modifiedDate = modifiedDate;
        this.mimeType = mimeType;
        this.agentVersion = agentVersion;
        this.fileId = fileId;
        this.isReadOnly = isReadOnly;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    public String getSharedTime() {
        return sharedTime;
    }

    public void setSharedTime(String sharedTime) {
        this.sharedTime = sharedTime;
    }

    @Override
    public String getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public Boolean getSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(String readOnly) {
        isReadOnly = readOnly;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(deviceId);
        dest.writeString(fileName);
        dest.writeString(repoName);
        dest.writeString(sharedTime);
        dest.writeString(modifiedDate);
        dest.writeString(mimeType);
        // Adding or moving a value here needs the same change in createFromParcel, or every later
        // value is read into the wrong field.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(agentVersion);
        dest.writeString(fileId);
        dest.writeString(isReadOnly);
    }
}
