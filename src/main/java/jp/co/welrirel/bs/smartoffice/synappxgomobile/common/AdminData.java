/*
 * Carries six string fields (space, device, iot, action, activity, name) between Android
 * components through Parcelable, and also supplies a fixed map of room labels to device labels.
 * Values enter through the all-arguments constructor or the setters. writeToParcel writes the six
 * strings in a set order, and CREATOR reads them back in that same order through the setters, so
 * the two lists must stay aligned. getData is static and does not touch any instance.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminData implements Parcelable {
    private String space;
    private String device;
    private String iot;
    private String action;
    private String activity;
    private String name;

    public AdminData() {
    }

    public AdminData(String space, String device, String iot, String action, String activity, String name){
        this.space = space;
        this.device= device;
        this.iot=iot;
        this.action=action;
        this.activity=activity;
        this.name=name;

    }
    /**
     * Rebuilds an instance by reading the strings in the exact order writeToParcel wrote them.
     * Adding or reordering a field means changing both places, or values land in the wrong fields
     * without any error.
     */
    public static final Parcelable.Creator<AdminData> CREATOR = new Parcelable.Creator<AdminData>() {
        public AdminData createFromParcel(Parcel in) {
            AdminData adminData = new AdminData();
            adminData.setSpace(in.readString());
            adminData.setDevice(in.readString());
            adminData.setIot(in.readString());
            adminData.setAction(in.readString());
            adminData.setActivity(in.readString());
            adminData.setName(in.readString());

            return adminData;
        }

        public AdminData[] newArray(int size) {
            return new AdminData[size];
        }
    };


    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getIot() {
        return iot;
    }

    public void setIot(String iot) {
        this.iot = iot;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new map on each call, so a caller may change it without affecting later calls. It
     * has three room keys, each holding two device labels in insertion order. Because it is a
     * HashMap, iteration over the rooms follows no fixed order.
     */
    public static HashMap<String, List<String>> getData() {
        HashMap<String, List<String>> childrenData = new HashMap<>();

        List<String> sunsetRoom = new ArrayList<>();
        sunsetRoom.add("PC-Sun Set Room-1");
        sunsetRoom.add("IWB-Sun Set Room-2");

        List<String> catalinaRoom = new ArrayList<>();
        catalinaRoom.add("IWB-Catalina Room-1");
        catalinaRoom.add("PC-Catalina Room-2");

        List<String> westHallWay = new ArrayList<>();
        westHallWay.add("MFP-Model#1");
        westHallWay.add("MFP-Model#2");

        childrenData.put("SunSet Room", sunsetRoom);
        childrenData.put("Catalina Room", catalinaRoom);
        childrenData.put("West HallWay", westHallWay);

        return childrenData;
    }

    /**
     * The order here (space, device, iot, action, activity, name) is the contract with
     * createFromParcel. Null fields are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.space);
        dest.writeString(this.device);
        dest.writeString(this.iot);
        dest.writeString(this.action);
        dest.writeString(this.activity);
        dest.writeString(this.name);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
