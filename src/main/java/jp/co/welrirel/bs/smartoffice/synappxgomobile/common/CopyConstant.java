/*
 * String keys naming a copy action and its settings. Some values differ from the constant names,
 * for example TWO_SIDED_COPY is "duplexmode" and PAPER_SELECT is "inputtray".
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

public class CopyConstant {
    public static final String COPY_ACTION = "copy";
    public static final String SETTINGS = "settings";
    public static final String TWO_SIDED_COPY = "duplexmode";
    public static final String DUPLEX_BINDING_CHANGE = "duplexbindingchange";
    public static final String COPY_RATIO = "copyratio";
    public static final String COLOR_MODE = "colormode";
    public static final String COPIES = "copies";
    public static final String STAPLE = "staple";
    public static final String PAPER_SELECT = "inputtray";
}
