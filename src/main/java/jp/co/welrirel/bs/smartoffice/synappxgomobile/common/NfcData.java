/*
 * Carries one NFC tap between Android components as a Parcelable: the tag id, the device MAC
 * address, the device name and a background-tap flag. writeToParcel and CREATOR must stay in step.
 * They use the same order: three strings (id, MAC, name), then the flag as an int, 1 for true and
 * 0 for false.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * NfcData Model class
 */
public class NfcData implements Parcelable {
    private String nfcId;
    private String mfpMacAddr;
    private String mfpName;
    /**
     * Defaults to false, so objects built by either constructor write 0. It must not be set to
     * null before writing, since writeToParcel unboxes it.
     */
    private Boolean isBackgroundTap = false;

    public static final Creator<NfcData> CREATOR = new Creator<NfcData>() {
        @Override
        public NfcData createFromParcel(Parcel in) {
            NfcData nfcData = new NfcData();
            nfcData.setNfcId(in.readString());
            nfcData.setMfpMacAddr(in.readString());
            nfcData.setMfpName(in.readString());
            // Any int other than 1 reads back as false, so only the 1 written for true restores a
            // background tap.
            nfcData.setBackgroundTap(in.readInt() == 1 ? true : false);
            return nfcData;
        }

        @Override
        public NfcData[] newArray(int size) {
            return new NfcData[size];
        }
    };

    public NfcData() {
    }

    /**
     * Leaves the background-tap flag at its false default.
     */
    public NfcData(String nfcId, String mfpMacAddr, String mfpName) {
        this.nfcId = nfcId;
        this.mfpMacAddr = mfpMacAddr;
        this.mfpName = mfpName;
    }

    public String getNfcId() {
        return nfcId;
    }

    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    public String getMfpMacAddr() {
        return mfpMacAddr;
    }

    public void setMfpMacAddr(String mfpMacAddr) {
        this.mfpMacAddr = mfpMacAddr;
    }

    public String getMfpName() {
        return mfpName;
    }

    public void setMfpName(String mfpName) {
        this.mfpName = mfpName;
    }

    public Boolean getBackgroundTap() {
        return isBackgroundTap;
    }

    public void setBackgroundTap(Boolean backgroundTap) {
        this.isBackgroundTap = backgroundTap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nfcId);
        dest.writeString(mfpMacAddr);
        dest.writeString(mfpName);
        dest.writeInt(isBackgroundTap ? 1 : 0);
    }
}
