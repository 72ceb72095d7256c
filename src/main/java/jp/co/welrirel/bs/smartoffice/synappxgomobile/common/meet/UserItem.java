/*
 * Carries an attendee's name, e-mail and status between screens as a Parcelable, and sorts in
 * collections by e-mail. writeToParcel and the Parcel constructor must write and read the three
 * strings in the same order, because a Parcel holds no field names.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meeting attendee or organizer. Saved with Gson too, so the field names stay as they are.
 * Ordered by e-mail, ignoring case.
 */
public class UserItem implements Parcelable, Comparable<UserItem> {

    private String userName;
    private String userEmail;
    private String userStatus;

    /**
     * Android uses this to rebuild items from a Parcel. It hands each Parcel to the protected
     * Parcel constructor and allocates arrays of the requested size.
     */
    public static final Creator<UserItem> CREATOR = new Creator<UserItem>() {
        @Override
        public UserItem createFromParcel(Parcel in) {
            return new UserItem(in);
        }

        @Override
        public UserItem[] newArray(int size) {
            return new UserItem[size];
        }
    };

    public UserItem() {
    }

    protected UserItem(Parcel in) {
        userName = in.readString();
        userEmail = in.readString();
        userStatus = in.readString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(userEmail);
        dest.writeString(userStatus);
    }

    /**
     * Users without an e-mail sort first.
     */
    @Override
    public int compareTo(UserItem other) {
        // A null e-mail is compared as the empty string, so two null e-mails compare equal.
        // Ignoring case puts "ab" before "Ba", whereas plain compareTo would put "Ba" first
        // because 'B' precedes 'a'.
        String email = userEmail == null ? "" : userEmail;
        String otherEmail = other.userEmail == null ? "" : other.userEmail;
        return email.compareToIgnoreCase(otherEmail);
    }
}
