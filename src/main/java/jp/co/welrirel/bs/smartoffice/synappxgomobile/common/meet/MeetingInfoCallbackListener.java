package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

/**
 * This interface is used for displays the information of last time and next time of meeting item.
 */
public interface MeetingInfoCallbackListener {
    /**
     * Called on meeting information view update control.
     * @param timeStatus time status of current meeting
     * @param nextMeetingEnable boolean value for enabling Next meeting status
     * @param lastMeetingEnable boolean value for enabling Last meeting status
     */
    void onViewUpdated(int timeStatus, boolean nextMeetingEnable, boolean lastMeetingEnable);
}
