/*
 * An enum listing four modes: recent, search, browse and close.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

public class Display {
    public static enum Mode {
        RECENT,
        SEARCH,
        BROWSE,
        CLOSE
    }
}
