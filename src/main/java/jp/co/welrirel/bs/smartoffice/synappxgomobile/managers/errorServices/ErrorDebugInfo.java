package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices;

/**
 * One row of the debug error-injection table: a task's simple class name and the status code the
 * server is asked to answer with (x-test-mode). An empty status code injects nothing.
 */
public class ErrorDebugInfo {

    private String className;
    /**
     * Starts as empty, not null, so a new entry injects nothing and Gson still writes the field as
     * "".
     */
    private String statusCode = "";

    public ErrorDebugInfo(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
