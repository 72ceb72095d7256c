package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

/**
 * Result of a permissions request for one document; without capabilities it stays writable.
 */
public class Permissions {

    private boolean readOnly = false;

    public Permissions() {
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * A null value counts as writable.
     */
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly != null && readOnly;
    }
}
