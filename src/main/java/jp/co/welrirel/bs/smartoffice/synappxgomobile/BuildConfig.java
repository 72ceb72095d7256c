package jp.co.welrirel.bs.smartoffice.synappxgomobile;

public final class BuildConfig {
    public static final String APPLICATION_ID = "jp.co.welrirel.bs.smartoffice.synappxgomobile";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "US";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "3.10.10";
}
