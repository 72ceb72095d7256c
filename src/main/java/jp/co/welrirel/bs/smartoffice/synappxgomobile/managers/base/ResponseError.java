/*
 * Immutable holder for an API call's outcome. The no-argument constructor means success with a
 * null code and message, while the three-argument one records whatever flag, code and message it
 * is given.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

public class ResponseError {
    private String errorCode;
    private String errorMessage;
    private boolean isError;

    public ResponseError() {
        this.isError = false;
        this.errorCode = null;
        this.errorMessage = null;
    }

    public boolean isError() {
        return isError;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ResponseError(boolean isError, String errorCode, String errorMessage) {
        this.isError = isError;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
