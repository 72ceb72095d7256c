/*
 * Groups remote file items under one device id. The no-argument constructor starts with an empty
 * list. The other constructor and the setter keep the caller's list object itself, which may be
 * null.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileDeviceList {

    private String deviceId;
    private List<RemoteFileItem> remoteFileItems = new ArrayList<RemoteFileItem>();

    public  RemoteFileDeviceList(){
        this.remoteFileItems = new ArrayList<RemoteFileItem>();
    }

    public  RemoteFileDeviceList(String deviceId, List<RemoteFileItem> remoteFileItems){
        this.deviceId = deviceId;
        this.remoteFileItems = remoteFileItems;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<RemoteFileItem> getRemoteFileItems() {
        return remoteFileItems;
    }

    public void setRemoteFileItems(List<RemoteFileItem> remoteFileItems) {
        this.remoteFileItems = remoteFileItems;
    }

}
