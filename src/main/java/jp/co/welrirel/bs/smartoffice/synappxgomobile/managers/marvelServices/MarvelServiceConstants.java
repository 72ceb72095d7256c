/*
 * Shared Volley timeout, retry count and backoff settings for both request classes.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

public class MarvelServiceConstants {
    public static final int MAX_RETRIES = 4;
    public static final int TIMEOUT_MS = 5000;
    public static final float BACKOFF_MULT = 1f;
}
