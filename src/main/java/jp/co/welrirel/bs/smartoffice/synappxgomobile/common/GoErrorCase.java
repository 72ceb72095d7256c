/*
 * Holds an error result as a flag, a message and a code, set through the constructor or the
 * setters; the message and code fields are also public, so they can be written directly.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

public class GoErrorCase {
    private boolean error;
    public String errorStr;
    public String errorCode;

    public boolean getError() {
        return error;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Leaves error false and both strings null.
     */
    public GoErrorCase() { }

    public GoErrorCase(boolean error, String errorStr, String errorCode) {
        this.error = error;
        this.errorStr = errorStr;
        this.errorCode = errorCode;
    }
}
