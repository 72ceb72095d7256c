/*
 * Holds one error result: a message resource id (0 when unset), a text message (null when unset)
 * and whether the user must be logged out. The no-argument form, which the default error hooks
 * return, carries none of these.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices;

public class ErrorInfo {
    private int messageId;
    private String message;
    private boolean forceLogout;

    public ErrorInfo() {
        this.messageId = 0;
        this.message = null;
        this.forceLogout = false;
    }

    public ErrorInfo(int messageId, String message, boolean forceLogout) {
        this.messageId = messageId;
        this.message = message;
        this.forceLogout = forceLogout;
    }

    public ErrorInfo(String message, boolean forceLogout) {
        this.messageId = 0;
        this.message = message;
        this.forceLogout = forceLogout;
    }

    /**
     * Message stays null, so getMessage returns null for errors built this way.
     */
    public ErrorInfo(int messageId, boolean forceLogout) {
        this.message = null;
        this.messageId = messageId;
        this.forceLogout = forceLogout;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public boolean getForceLogout() {
        return forceLogout;
    }
}
