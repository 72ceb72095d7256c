package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices;

import java.util.ArrayList;

/**
 * The debug error-injection table, saved as one JSON string by ErrorDebugManager.
 */
public class ErrorDebugInfoList extends ArrayList<ErrorDebugInfo> {
}
