/*
 * Holds the meeting attachment list so a screen can keep it across configuration changes.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;

public class MeetingAttachmentListViewModel extends ViewModel {

    private ArrayList<MeetingAttachmentFileItem> attachmentFileItems = new ArrayList<>();

    public void setList(ArrayList<MeetingAttachmentFileItem> items) {
        // Stores the caller's list by reference, so later edits on either side show up in both.
        attachmentFileItems = items;
    }

    public ArrayList<MeetingAttachmentFileItem> getList() {
        return attachmentFileItems;
    }

}
