/*
 * Describes one device as a set of strings and three Boolean flags and passes it between Android
 * components through Parcelable. Besides name and id, it carries the NFC tag, IoT agent, type,
 * location, network address, workspace details, meeting state, version, service status and licence
 * flags. writeToParcel and CREATOR.createFromParcel form a pair that must list the fields in the
 * same order and with the same types. That order is not the declaration order.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDataItem implements Parcelable {
    private String deviceName;
    private String deviceId;
    /**
     * The Boolean wrappers start as false so that writeToParcel can unbox them. Setting any of the
     * three to null makes writeToParcel throw a NullPointerException.
     */
    private Boolean isNfcConfigured = false;
    private String iotAgentName;
    private String deviceType;
    private String location;
    private String networkAddress;
    private String nfcTagId;
    private String workSpaceName;
    private String workSpaceID;
    private String workspaceEmail;
    private Boolean isLicensedWorkspace = false;
    private Boolean isLicenceInfoAvailable = false;

    public String getMeetingInProgress() {
        return meetingInProgress;
    }

    public void setMeetingInProgress(String meetingInProgress) {
        this.meetingInProgress = meetingInProgress;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * Although declared between the accessors, these fields are written and read like the other
     * strings, right after workSpaceID in the parcel.
     */
    private String meetingInProgress;
    private String meetingId;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private String version;

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    private String serviceStatus;

    /**
     * Used by CREATOR. The three flags start false and every other field is null until set.
     */
    public DeviceDataItem() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Boolean getNfcConfigured() {
        return isNfcConfigured;
    }

    public void setNfcConfigured(Boolean nfcConfigured) {
        isNfcConfigured = nfcConfigured;
    }

    public String getIotAgentName() {
        return iotAgentName;
    }

    public void setIotAgentName(String iotAgentName) {
        this.iotAgentName = iotAgentName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public void setNetworkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public String getNfcTagId() {
        return nfcTagId;
    }

    public void setNfcTagId(String nfcTagId) {
        this.nfcTagId = nfcTagId;
    }

    public String getWorkSpaceName() {
        return workSpaceName;
    }

    public void setWorkSpaceName(String workSpaceName) {
        this.workSpaceName = workSpaceName;
    }

    public String getWorkspaceEmail() { return workspaceEmail; }

    public void setWorkspaceEmail(String workspaceEmail) {
        this.workspaceEmail = workspaceEmail;
    }

    public String getWorkSpaceID() {
        return workSpaceID;
    }

    public void setWorkSpaceID(String workSpaceID) {
        this.workSpaceID = workSpaceID;
    }

    public Boolean getIsLicensedWorkspace() { return isLicensedWorkspace; }

    public void setIsLicensedWorkspace(Boolean isLicensedWorkspace) {
        this.isLicensedWorkspace = isLicensedWorkspace;
    }

    public Boolean getIsLicenceInfoAvailable() {
        return isLicenceInfoAvailable;
    }

    public void setIsLicenceInfoAvailable(Boolean isLicenceInfoAvailable) {
        this.isLicenceInfoAvailable = isLicenceInfoAvailable;
    }

    /**
     * Reads 17 values: the strings go through the setters, and the three flags come from ints
     * where only 1 means true, so any other number becomes false. Each read must follow the write
     * order exactly, or values shift into the wrong fields without any error.
     */
    public static final Parcelable.Creator<DeviceDataItem> CREATOR = new Parcelable.Creator<DeviceDataItem>() {
        public DeviceDataItem createFromParcel(Parcel in) {
            DeviceDataItem deviceItem = new DeviceDataItem();
            deviceItem.setDeviceId(in.readString());
            deviceItem.setDeviceName(in.readString());
            deviceItem.setNfcConfigured(in.readInt() == 1);
            deviceItem.setIotAgentName(in.readString());
            deviceItem.setDeviceType(in.readString());
            deviceItem.setNetworkAddress(in.readString());
            deviceItem.setLocation(in.readString());
            deviceItem.setNfcTagId(in.readString());
            deviceItem.setWorkSpaceName(in.readString());
            deviceItem.setWorkSpaceID(in.readString());
            deviceItem.setMeetingInProgress(in.readString());
            deviceItem.setMeetingId(in.readString());
            deviceItem.setVersion(in.readString());
            deviceItem.setServiceStatus(in.readString());
            deviceItem.setWorkspaceEmail(in.readString());
            deviceItem.setIsLicensedWorkspace(in.readInt() == 1);
            deviceItem.setIsLicenceInfoAvailable(in.readInt() == 1);
            return deviceItem;
        }

        public DeviceDataItem[] newArray(int size) {
            return new DeviceDataItem[size];
        }
    };

    /**
     * Writes id, name, NFC flag, agent, type, network address, location, tag, workspace name,
     * workspace id, meeting-in-progress, meeting id, version, status and email, then the two
     * licence flags. Unlike the field order, id comes before name and network address before
     * location. Each flag is written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeInt((this.isNfcConfigured) ? 1 : 0);
        dest.writeString(this.iotAgentName);
        dest.writeString(this.deviceType);
        dest.writeString(this.networkAddress);
        dest.writeString(this.location);
        dest.writeString(this.nfcTagId);
        dest.writeString(this.workSpaceName);
        dest.writeString(this.workSpaceID);
        dest.writeString(this.meetingInProgress);
        dest.writeString(this.meetingId);
        dest.writeString(this.version);
        dest.writeString(this.serviceStatus);
        dest.writeString(this.workspaceEmail);
        dest.writeInt((this.isLicensedWorkspace) ? 1 : 0);
        dest.writeInt((this.isLicenceInfoAvailable) ? 1 : 0);
    }

    /**
     * Returns 0 because no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
