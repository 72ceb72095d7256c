/*
 * Holds one session's id, an error flag, and an error message and code, all set by the
 * constructor. sessionId and error cannot change afterwards, while errorStr and errorCode are
 * public fields that callers can reassign.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * Result of a remote operation for a session
 */
public class RemoteOpItem {
    private String sessionId;
    private boolean error;
    public String errorStr;
    public String errorCode;

    public String getSessionId() {
        return sessionId;
    }

    public boolean getError() {
        return error;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public RemoteOpItem(String sessionId, boolean error, String errorStr, String errorCode){
        this.sessionId = sessionId;
        this.error = error;
        this.errorStr = errorStr;
        this.errorCode = errorCode;
    }
}
