package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This is a model class of Meeting data.
 */
public class MeetItem implements Parcelable {

    /**
     * These codes are public and not final, so any caller can reassign them; the sender and
     * isEnded must agree on the same values for the check to work.
     */
    public static int  UNKNOWN         = 0;                   /**<  Activity result code returned when event cannot be identified */
    public static int  END         = 1;                       /**<  Activity result code related to End button */
    public static int  LEAVE       = 2;                       /**<  Activity result code related to Leave button */
    public static int  ENDED       = 3;                       /**<  Activity result code is that the conference has ended.*/
    public static int  ACTIVE      = 4;                       /**<  Activity result code is that the conference is active.*/
    /**
     * ACTION and STATUS are the extra keys that isEnded reads from the result Intent.
     */
    public static String ACTION      = "Action";              /**<  Activity result code return to the calling activity with this key. */
    public static String STATUS      = "Status";              /**<  Activity result code return to the calling activity with this key. */

    private String meetId;
    private String meetiCalUid;
    private String meetName;
    private String meetLocationName;
    /**
     * The lists start empty rather than null, but their setters store whatever reference they are
     * given, including null, and the getters return the live list rather than a copy.
     */
    private ArrayList<String> meetLocationUriList = new ArrayList<>();
    private ArrayList<String> meetLocationsList = new ArrayList<>();
    private String meetLocationId;
    private String meetStartDate;
    private String meetEndDate;
    private String meetUpdatedDate;
    /**
     * Flags are boxed Booleans so their setters accept null, but writeToParcel unboxes them and
     * will throw on a null.
     */
    private Boolean isAttachments = false;
    private Boolean isSelected = false;
    private Boolean isEnabled = true;
    private Boolean isInProgress = false;
    private Boolean isCancelled = false;
    private ArrayList<UserItem> attendeeList = new ArrayList<>();
    private String meetDescription;
    private String meetDescriptionBody;
    private Boolean isConference = false;
    private Boolean isAllDay = false;
    private Boolean isPrivate = false;
    private UserItem organizer;
    /**
     * webConfURL starts as an empty string, not null, but setWebConfURL and a parcel read can
     * still set it to null.
     */
    private String webConfURL = "";

    /**
     * returns the MeetingId
     * @return String meetId
     */
    public String getMeetId() {
        return meetId;
    }

    /**
     * set the MeetingId
     * @param meetId  String meetId
     */
    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    /**
     * returns the Meeting iCalUid
     * @return String meetiCalUid
     */
    public String getMeetiCalUid() {
        return meetiCalUid;
    }

    /**
     * set the Meeting iCalUid
     * @param meetiCalUid Meeting iCalUid
     */
    public void setMeetiCalUid(String meetiCalUid) {
        this.meetiCalUid = meetiCalUid;
    }

    /**
     * returns the MeetingName
     * @return String meetName
     */
    public String getMeetName() {
        return meetName;
    }

    /**
     * set the MeetingName
     * @param meetName  Meet_Name
     */
    public void setMeetName(String meetName) {
        this.meetName = meetName;
    }

    /**
     * returns the MeetingLocationName
     * @return String meetLocationName
     */
    public String getMeetLocationName() {
        return meetLocationName;
    }

    /**
     * set the MeetingLocationName
     * @param meetLocationName  Meet_LocationName
     */
    public void setMeetLocationName(String meetLocationName) {
        this.meetLocationName = meetLocationName;
    }


    /**
     * returns the LocationsList
     * @return ArrayList meetLocationsList
     */
    public ArrayList<String> getMeetLocationsList() {
        return meetLocationsList;
    }

    /**
     * set the LocationsList
     * @param meetLocationsList  Meet_LocationsList
     */
    public void setMeetLocationsList(ArrayList<String> meetLocationsList) {
        this.meetLocationsList = meetLocationsList;
    }

    /**
     * returns the meetLocationId
     * @return String meetLocationId
     */
    public String getMeetLocationId() {
        return meetLocationId;
    }

    /**
     * set the meetLocationId
     * @param meetLocationId Meet_LocationId
     */
    public void setMeetLocationId(String meetLocationId) {
        this.meetLocationId = meetLocationId;
    }

    /**
     * returns the meetLocationUriList
     * @return ArrayList meetLocationUriList
     */
    public ArrayList<String> getMeetLocationUriList() {
        return meetLocationUriList;
    }

    /**
     * set the meetLocationUriList
     * @param meetLocationUriList ArrayList
     */
    public void setMeetLocationUriList(ArrayList<String> meetLocationUriList) {
        this.meetLocationUriList = meetLocationUriList;
    }

    /**
     * returns the MeetingStartTime
     * @return String meetStartDate
     */
    public String getMeetStartDate() {
        return meetStartDate;
    }

    /**
     * set the MeetingStartTime
     * @param meetStartDate  Meet_StartDate
     */
    public void setMeetStartDate(String meetStartDate) {
        this.meetStartDate = meetStartDate;
    }

    /**
     * returns the MeetingEndTime
     * @return String meetEndDate
     */
    public String getMeetEndDate() {
        return meetEndDate;
    }

    /**
     * set the MeetingEndTime
     * @param meetEndDate  Meet_EndDate
     */
    public void setMeetEndDate(String meetEndDate) {
        this.meetEndDate = meetEndDate;
    }

    /**
     * returns the MeetingUpdatedDate
     * @return String meetUpdatedDate
     */
    public String getMeetUpdatedDate() {
        return meetUpdatedDate;
    }

    /**
     * set the MeetingUpdatedDate
     * @param meetUpdatedDate  Meet_UpdatedDate
     */
    public void setMeetUpdatedDate(String meetUpdatedDate) {
        this.meetUpdatedDate = meetUpdatedDate;
    }

    /**
     * returns Boolean value of attachments
     * @return Boolean isAttachments
     */
    public Boolean getIsAttachments() {
        return isAttachments;
    }

    /**
     * set Boolean value of attachments
     * @param isAttachments  isAttachments
     */
    public void setIsAttachments(Boolean isAttachments) {
        this.isAttachments = isAttachments;
    }

    /**
     * returns Boolean value of meeting selected
     * @return Boolean isSelected
     */
    public Boolean getSelected() {
        return isSelected;
    }

    /**
     * set Boolean value of meeting selected
     * @param isSelected  isSelected
     */
    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * returns Boolean value of meeting enabled
     * @return Boolean isEnabled
     */
    public Boolean getEnabled() {
        return isEnabled;
    }

    /**
     * set Boolean value of meeting enabled
     * @param isEnabled  isEnabled
     */
    public void setEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * returns Boolean value of meeting in progress
     * @return Boolean isInProgress
     */
    public Boolean getInProgress() {
        return isInProgress;
    }

    /**
     * set Boolean value of meeting in progress
     * @param isInProgress  isInProgress
     */
    public void setInProgress(Boolean isInProgress) {
        this.isInProgress = isInProgress;
    }

    /**
     * return the list of attendees as ArrayList of UserItem from the meeting item
     * @return ArrayList of attendeeList
     */
    public ArrayList<UserItem> getAttendeeList() {
        return attendeeList;
    }

    /**
     * set the list of attendees as ArrayList of UserItem for the meeting item
     * @param attendeeList  ArrayList of UserItem
     */
    public void setAttendeeList(ArrayList<UserItem> attendeeList) {
        this.attendeeList = attendeeList;
    }

    /**
     * returns Meeting Description
     * @return String meetDescription
     */
    public String getMeetDescription() {
        return meetDescription;
    }

    /**
     * set Meeting Description
     * @param meetDescription  Meeting Description
     */
    public void setMeetDescription(String meetDescription) {
        this.meetDescription = meetDescription;
    }

    /**
     * returns Meeting Description Body
     * @return String meetDescriptionBody
     */
    public String getMeetDescriptionBody() {
        return meetDescriptionBody;
    }

    /**
     * set Meeting Description Body
     * @param meetDescriptionBody  Meeting Description Body
     */
    public void setMeetDescriptionBody(String meetDescriptionBody) {
        this.meetDescriptionBody = meetDescriptionBody;
    }

    /**
     * returns Boolean value of meeting conference
     * @return Boolean isConference
     */
    public Boolean getConference() {
        return isConference;
    }

    /**
     * set Boolean value of meeting conference
     * @param isConference  isConference
     */
    public void setConference(Boolean isConference) {
        this.isConference = isConference;
    }

    /**
     * returns Boolean value of meeting allday
     * @return Boolean isAllDay
     */
    public Boolean isAllDay() {
        return isAllDay;
    }

    /**
     * set Boolean value of meeting allday
     * @param isAllDay  isAllDay
     */
    public void setAllDay(Boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    /**
     * returns the meeting organizer as UserItem
     * @return UserItem organizer
     */
    public UserItem getOrganizer() {
        return organizer;
    }

    /**
     * set the meeting organizer as UserItem
     * @param organizer  organizer
     */
    public void setOrganizer(UserItem organizer) {
        this.organizer = organizer;
    }

    /**
     * returns Boolean value of meeting cancelled
     * @return Boolean isCancelled
     */
    public Boolean getCancelled() {
        return isCancelled;
    }

    /**
     * set Boolean value of meeting cancelled
     * @param isCancelled  isCancelled
     */
    public void setCancelled(Boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**
     * returns Boolean value of meeting privacy
     * @return Boolean isPrivate
     */
    public Boolean isPrivate() {
        return isPrivate;
    }

    /**
     * set Boolean value of meeting privacy
     * @param isPrivate  isPrivate
     */
    public void setPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * returns the WebConfURL of meeting
     * @return String webConfURL
     */
    public String getWebConfURL() {
        return webConfURL;
    }

    /**
     * set the WebConfURL
     * @param webConfURL web conference URL
     */
    public void setWebConfURL(String webConfURL) {
        this.webConfURL = webConfURL;
    }


    /**
     * describeContents will always return 0 but it is a requirement for Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Method to insert meeting item property values into parcel
     * @param dest Parcel
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // write your object's data to the passed-in Parcel
        dest.writeString(meetId);
        // Fields are written in a fixed order and createFromParcel reads them back in exactly the
        // same order; adding, removing or reordering a write here without the matching read shifts
        // every later value. meetLocationsList and meetUpdatedDate are not written, so they come
        // back empty and null after a round trip.
        dest.writeString(meetiCalUid);
        dest.writeString(meetName);
        dest.writeString(meetLocationName);
        dest.writeString(meetLocationId);
        dest.writeStringList(meetLocationUriList);
        dest.writeString(meetStartDate);
        dest.writeString(meetEndDate);
        // Each Boolean is auto-unboxed here, so a null passed to its setter makes this line throw
        // NullPointerException; it is stored as one int, 1 for true and 0 for false.
        dest.writeInt(isAttachments ? 1 : 0);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isInProgress ? 1 : 0);
        dest.writeInt(isCancelled ? 1 : 0);
        // The organizer may be null; writeParcelable records that and readParcelable then returns
        // null.
        dest.writeParcelable(organizer, flags);
        // The attendee list is written as a typed list and read back with UserItem.CREATOR, so its
        // element type must stay UserItem.
        dest.writeTypedList(attendeeList);
        dest.writeString(meetDescription);
        dest.writeString(meetDescriptionBody);
        dest.writeInt(isConference ? 1 : 0);
        dest.writeInt(isAllDay ? 1 : 0);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeString(webConfURL);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a MeetItem from a Parcel; it must
     * stay public static final.
     */
    public static final Parcelable.Creator<MeetItem> CREATOR = new Parcelable.Creator<MeetItem>() {
        /**
         * createFromParcel used to get the meeting item values from parcel and set them to their properties
         * @param in Parcel
         * @return MeetItem
         */
        @Override
        public MeetItem createFromParcel(Parcel in) {
            // read your object's data from the Parcel here and return an instance
            MeetItem meetItem = new MeetItem();
            meetItem.setMeetId(in.readString());
            meetItem.setMeetiCalUid(in.readString());
            meetItem.setMeetName(in.readString());
            meetItem.setMeetLocationName(in.readString());
            meetItem.setMeetLocationId(in.readString());
            // createStringArrayList pairs with writeStringList above; a list of ["a","b"] comes
            // back as a new ArrayList holding the same two strings.
            meetItem.setMeetLocationUriList(in.createStringArrayList());
            meetItem.setMeetStartDate(in.readString());
            meetItem.setMeetEndDate(in.readString());

            // Only the value 1 reads as true; anything else, including 0, reads as false.
            meetItem.setIsAttachments(in.readInt() == 1);
            meetItem.setSelected(in.readInt() == 1);
            meetItem.setEnabled(in.readInt() == 1);
            meetItem.setInProgress(in.readInt() == 1);
            meetItem.setCancelled(in.readInt() == 1);

            // The UserItem class loader lets the parcel find the concrete class when this runs in
            // another process.
            meetItem.setOrganizer((UserItem) in.readParcelable(UserItem.class.getClassLoader()));
            meetItem.setAttendeeList(in.createTypedArrayList(UserItem.CREATOR));
            meetItem.setMeetDescription(in.readString());
            meetItem.setMeetDescriptionBody(in.readString());
            meetItem.setConference(in.readInt() == 1);
            meetItem.setAllDay(in.readInt() == 1);
            meetItem.setPrivate(in.readInt() == 1);
            meetItem.setWebConfURL(in.readString());
            return meetItem;
        }

        /**
         * Overriding method used to instantiate MeetItemArray
         * @param size ;int
         * @return MeetItem array
         */
        @Override
        public MeetItem[] newArray(int size) {
            return new MeetItem[size];
        }
    };
    /**
     * Function to determine if on return from an Intent, the meeting has ended
     * @param data Intent that is returned to activity for further actions on ending of meeting.
     * @param requestCode int value of request code that is used to start an activity, from which results are being returned. Not used.
     * @param resultCode return Activity result code returned back from activity that has been started. Not used.
     * returns true if meeting ended, false otherwise
     */
    public static boolean isEnded(Intent data, int requestCode, int resultCode) {

        // A null Intent is treated as "not ended" rather than an error.
        if (data != null) {
            // A missing Action extra falls back to UNKNOWN (0), which matches neither END nor
            // LEAVE, so the result is false.
            int action = data.getIntExtra(ACTION, UNKNOWN);
            // Pressing End always counts as ended, whatever the Status extra holds.
            if (action == END) {
                return true;
            } else if (action == LEAVE) {
                if (data.getIntExtra(STATUS, UNKNOWN) == ENDED) {
                    return true;
                }
            }
        }
        return false;
    }
}
