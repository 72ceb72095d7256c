package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

import java.util.ArrayList;

/**
 * Callbacks raised by the meeting list. The status values passed here are ints whose meaning is
 * set by the caller.
 */
public interface MeetingListCallbackListener {
    /**
     * Called on Meeting info icon item click control action from MeetingListAdapter to get the state of meeting in Details. status indicates whether the meeting is in active state or not.
     * @param meetingItem MeetItem object from list of MeetItem
     * @param status indicates whether the meeting is in active state or not.
     */
    void onMeetingInfoClick(MeetItem meetingItem, int status);

    void onMeetingControl(MeetItem item, int status);

    /**
     * index is a position within results, the list that was on display when the item was clicked.
     */
    void onItemClick(ArrayList<MeetItem> results, int index);

    void filteredResults(ArrayList<MeetItem> filteredMeetingItems);
}
