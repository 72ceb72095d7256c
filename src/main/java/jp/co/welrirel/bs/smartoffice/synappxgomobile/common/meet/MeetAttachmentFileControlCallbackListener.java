package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

/**
 * This interface is used for attachment file listing action control.
 */
public interface MeetAttachmentFileControlCallbackListener {
    /**
     * Called on control of attachment file display list item click control action from attachedFolderAdapter to get attached filename click event control.
     * @param meetingAttachmentFileItem Meeting attachment file item from list of MeetingAttachmentFileItem
     * @param position index of selected item
     */
    void onAttachmentFileDetail(MeetingAttachmentFileItem meetingAttachmentFileItem, int position);

    /**
     * Called on control of attachment share button item click control action from attachedFolderAdapter to get attached filename click event.
     * @param meetingAttachmentFileItem Meeting attachment file item from list of MeetingAttachmentFileItem
     * @param position index of selected item
     */
    void onAttachmentFileShare(MeetingAttachmentFileItem meetingAttachmentFileItem, int position);

    /**
     * Called on control of attachment  close button item click  control action from attachedFolderAdapter to get attached filename click event
     * @param meetingAttachmentFileItem  Meeting attachment file item
     * @param position index of selected item
     */
    void onAttachmentFileClose(MeetingAttachmentFileItem meetingAttachmentFileItem, int position);

    /**
     * Called on control of attachment remote file share button item click control action from attachedFolderAdapter to get attached filename click event.
     * @param meetingAttachmentFileItem Meeting attachment file item from list of MeetingAttachmentFileItem
     * @param position index of selected item
     */
    void onAttachmentRemoteFileControl(MeetingAttachmentFileItem meetingAttachmentFileItem, int position);
}
