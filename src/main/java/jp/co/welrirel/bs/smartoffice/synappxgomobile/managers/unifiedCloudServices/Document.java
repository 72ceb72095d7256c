/*
 * Holds one cloud repository entry and lets it pass between Android components as a Parcelable.
 * Parsers fill it through the setters. The Parcel constructor and writeToParcel mirror each other
 * field by field, and the parent is written as a nested parcel, so a document carries its whole
 * ancestor chain. Boxed Booleans use writeValue, so null survives. Primitive flags take one byte
 * each, and the service enum travels by name. The setters for shared and ownedByMe turn a null
 * into a fixed default instead of storing it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file or folder of a cloud repository, as the cloud parsers fill it. The field names are the
 * format Gson saves it in (scan destinations), so they stay plain.
 */
public class Document implements Parcelable {

    private String id;
    private String name;
    /**
     * Documents.Type FILE or FOLDER as a string; null until a parser sets it.
     */
    private String type;
    private String mimeType;
    /**
     * ISO date string; null when the repository gave none, and such documents sort last.
     */
    private String modifiedDate;
    /**
     * A primitive, so it reads as 0 until a parser sets a size; it is parcelled with writeLong.
     */
    private long fileSize;
    private String downloadUrl;
    private String webUrl;
    private String driveId;
    private String siteId;
    private String remoteId;
    private String host;
    private String path;
    private String account;
    private String token;
    private String fileShareType;
    /**
     * True unless a parser finds the document read only; folders that never set it accept uploads.
     */
    private Boolean canUploadFiles = true;
    /**
     * A primitive, so setShared folds a null from a parser to false instead of storing it.
     */
    private boolean shared = false;
    /**
     * Only Google Drive reports the owner, so every other document counts as the user's own.
     */
    private boolean ownedByMe = true;
    /**
     * Set for Teams and SharePoint site entries, which are not real folders.
     */
    private boolean virtual = false;
    /**
     * Boxed, so setSelected(null) leaves getSelected returning null; writeValue keeps that null
     * across a parcel.
     */
    private Boolean selected = false;
    /**
     * Parcelling a document also parcels this parent, then its parent, and so on up to an entry
     * with none, so the parcel grows with the folder depth.
     */
    private Document parent;
    /**
     * Parcelled as the constant's name; a null service is written as a null string and read back
     * as null.
     */
    private CloudServiceType.Service service;

    /**
     * Android looks this static field up by name to rebuild documents from a parcel, including
     * each nested parent read in the Parcel constructor.
     */
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            // Only allocates the array; every slot stays null until the framework fills it.
            return new Document[size];
        }
    };

    public Document() {
    }

    /**
     * Used for the synthetic root folder ("root", "Root").
     */
    public Document(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Read order must match writeToParcel.
     */
    protected Document(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        mimeType = in.readString();
        modifiedDate = in.readString();
        fileSize = in.readLong();
        downloadUrl = in.readString();
        webUrl = in.readString();
        driveId = in.readString();
        siteId = in.readString();
        remoteId = in.readString();
        host = in.readString();
        path = in.readString();
        account = in.readString();
        token = in.readString();
        fileShareType = in.readString();
        // readValue gives back the Boolean that writeValue stored, or null if null was written,
        // and the cast keeps that null.
        canUploadFiles = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        shared = in.readByte() != 0;
        ownedByMe = in.readByte() != 0;
        virtual = in.readByte() != 0;
        selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Document's own class loader resolves the nested parent, which is read through CREATOR in
        // the same way.
        parent = in.readParcelable(Document.class.getClassLoader());
        String serviceName = in.readString();
        // valueOf throws IllegalArgumentException when the parcelled name matches no Service
        // constant, so renaming a constant breaks reading older parcels.
        service = serviceName == null ? null : CloudServiceType.Service.valueOf(serviceName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(mimeType);
        dest.writeString(modifiedDate);
        dest.writeLong(fileSize);
        dest.writeString(downloadUrl);
        dest.writeString(webUrl);
        dest.writeString(driveId);
        dest.writeString(siteId);
        dest.writeString(remoteId);
        dest.writeString(host);
        dest.writeString(path);
        dest.writeString(account);
        dest.writeString(token);
        dest.writeString(fileShareType);
        // writeValue records a type tag with the value, so true, false and null all read back
        // intact.
        dest.writeValue(canUploadFiles);
        dest.writeByte((byte) (shared ? 1 : 0));
        dest.writeByte((byte) (ownedByMe ? 1 : 0));
        dest.writeByte((byte) (virtual ? 1 : 0));
        dest.writeValue(selected);
        // The same flags are passed down, so the nested parent is written under the same rules as
        // this document.
        dest.writeParcelable(parent, flags);
        // The name is written rather than the ordinal, so reordering the Service constants does
        // not change which constant is read back.
        dest.writeString(service == null ? null : service.name());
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFileShareType() {
        return fileShareType;
    }

    public void setFileShareType(String fileShareType) {
        this.fileShareType = fileShareType;
    }

    /**
     * Boxed, so this returns null after setCanUploadFiles(null), and a caller that unboxes it has
     * to check for null first.
     */
    public Boolean getCanUploadFiles() {
        return canUploadFiles;
    }

    public void setCanUploadFiles(Boolean canUploadFiles) {
        this.canUploadFiles = canUploadFiles;
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * A null value counts as not shared.
     */
    public void setShared(Boolean shared) {
        // For example, null gives false and Boolean.TRUE gives true.
        this.shared = shared != null && shared;
    }

    public boolean isOwnedByMe() {
        return ownedByMe;
    }

    /**
     * A null value keeps the document the user's own.
     */
    public void setOwnedByMe(Boolean ownedByMe) {
        // For example, null or TRUE gives true, and only FALSE marks the document as owned by
        // someone else.
        this.ownedByMe = ownedByMe == null || ownedByMe;
    }

    public boolean getVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * Null is possible only if a caller passed null to setSelected, since the field starts as
     * false.
     */
    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Document getParent() {
        return parent;
    }

    public void setParent(Document parent) {
        this.parent = parent;
    }

    public CloudServiceType.Service getService() {
        return service;
    }

    public void setService(CloudServiceType.Service service) {
        this.service = service;
    }
}
