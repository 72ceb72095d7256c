package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

/**
 * Model class used as data Model containing data related to meeting schedule time.
 */
public class MeetingSchedule {
    /**
     * Plain holder for one calendar slot. The constructor and setters store values without checks,
     * so any interval, including zero or a negative one, is kept as given.
     */
    private boolean isAvailable;
    /**
     * Stored in whatever unit the caller uses; this class does not convert or bound it.
     */
    private int availableInterval;

    /**
     * returns the time availability of a particular meeting
     * @return boolean isAvailable
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * set availability in a calendar time slot.
     * @param available  available
     */
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * Returns available time interval in a time slot for a particular meeting
     * @return int availableInterval
     */
    public int getAvailableInterval() {
        return availableInterval;
    }

    /**
     * set the Available Time Interval.
     * @param availableInterval  availableInterval
     */
    public void setAvailableInterval(int availableInterval) {
        this.availableInterval = availableInterval;
    }

    /**
     * MeetingSchedule Constructor
     * @param available  available
     * @param availableInterval availableInterval
     */
    public MeetingSchedule(boolean available, int availableInterval) {
        isAvailable = available;
        this.availableInterval = availableInterval;
    }
}
