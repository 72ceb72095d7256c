/*
 * Holds one workspace's id, name, category, email, device items and three flags, and provides two
 * comparators for ordering workspaces. NameComparator orders by name alone. ConfigComparator puts
 * workspaces whose devices are not all configured before those that are, and orders by name within
 * each group.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;
import java.util.Comparator;

public class WorkSpaceItem {

    private String spaceId;
    private String spaceName;
    private String category = "";
    private String spaceEmail;
    /**
     * Starts as an empty list; the getter returns this same list and the setter keeps the caller's
     * list, so changes made through either are shared.
     */
    private ArrayList<DeviceDataItem> deviceDataItem = new ArrayList<>();
    private Boolean isAllDevicesConfigured = false;
    private Boolean isWorkspaceEmpty = false;
    private Boolean isCheckIn = false;

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public ArrayList<DeviceDataItem> getDeviceDataItem() {
        return deviceDataItem;
    }

    public void setDeviceDataItem(ArrayList<DeviceDataItem> deviceDataItem) {
        this.deviceDataItem = deviceDataItem;
    }

    public Boolean getAllDevicesConfigured() {
        return isAllDevicesConfigured;
    }

    public void setWorkspaceInfo(String isWorkspaceEmpty) {
        // Sets the flag only when the text equals "null" ignoring case; any other text leaves it
        // unchanged, so once true it stays true. A null argument throws NullPointerException.
        if(isWorkspaceEmpty.equalsIgnoreCase("null")) {
            this.isWorkspaceEmpty = true;
        }
    }

    public Boolean getWorkspaceInfo() {
        return isWorkspaceEmpty;
    }

    public void setAllDevicesConfigured(Boolean allDevicesConfigured) {
        isAllDevicesConfigured = allDevicesConfigured;
    }

    public Boolean getCheckIn() {
        return isCheckIn;
    }

    public void setCheckIn(Boolean checkIn) {
        isCheckIn = checkIn;
    }

    public String getSpaceEmail() {
        return spaceEmail;
    }

    public void setSpaceEmail(String spaceEmail) {
        this.spaceEmail = spaceEmail;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public static Comparator<WorkSpaceItem> NameComparator = new Comparator<WorkSpaceItem>() {
        @Override
        public int compare(WorkSpaceItem WS1, WorkSpaceItem WS2) {
            String Name1 = WS1.getSpaceName();
            String Name2 = WS2.getSpaceName();
            // Case-sensitive compareTo, so "Zeta" sorts before "alpha"; a null name throws.
            return  Name1.compareTo(Name2);
        }
    };

    public static Comparator<WorkSpaceItem> ConfigComparator = new Comparator<WorkSpaceItem>() {
        @Override
        public int compare(WorkSpaceItem WS1, WorkSpaceItem WS2) {
            // Reads the boxed fields, so a null stored through setAllDevicesConfigured throws on
            // unboxing here.
            boolean Config1 = WS1.isAllDevicesConfigured;
            boolean Config2 = WS2.isAllDevicesConfigured;
            String Name1 = WS1.getSpaceName();
            String Name2 = WS2.getSpaceName();
            // When both flags match, the order is by name; otherwise false sorts before true. For
            // example, a configured "A" and an unconfigured "B" put "B" first.
            if(Config1 == Config2) {
                return  Name1.compareTo(Name2);
            } else {
                if(Config1 && !Config2) {
                    return 1;
                } else if(!Config1 && Config2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    };
}
