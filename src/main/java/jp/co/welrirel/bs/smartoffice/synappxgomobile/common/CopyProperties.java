/*
 * Holds copy settings (copies, sidedness, binding, color, staple, paper tray, ratio and a
 * card-shot option) and loads or saves them in SharedPreferences. ProfileData decides which
 * preference keys are used: a free version or an unconfigured MFP uses a smaller set of "go_lite_"
 * keys, and otherwise the full set is used. Both the constructor and setCopyProperties make that
 * choice afresh. Each setting has an array of stored codes and a same-length array of display
 * labels, matched by index. Setters change only memory, and nothing is saved until
 * setCopyProperties runs.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class CopyProperties {

    private int copies;
    private String twoSidedCopy;
    private String twoSidedBinding;
    private String colorMode;
    private String staple;
    private String paperSelect;
    private int copyRatio;
    private String cardShot;
    /**
     * Replaced by every call to getInstance(prefs, context), so it holds the most recently loaded
     * object.
     */
    private static CopyProperties copyProperties = new CopyProperties();
    /**
     * Built once by the no-argument constructor and returned by getInstance(). It is not filled
     * from preferences here, so its fields start at the Java defaults of 0 and null.
     */
    private static final CopyProperties instance = new CopyProperties();
    private ProfileData profileData;

    /**
     * Creates and returns a new loaded object on every call instead of reusing one. Earlier
     * objects keep their own values.
     */
    public static CopyProperties getInstance(SharedPreferences sharedPreference, Context context) {
        copyProperties = new CopyProperties(sharedPreference, context);
        return copyProperties;
    }

    public CopyProperties() {

    }

    /**
     * Reads each setting with a default taken from index 0 of its code array; for example,
     * colorMode defaults to "auto" and copies defaults to 1. In the lite branch, twoSidedBinding,
     * copyRatio and cardShot are not read, so they stay null, 0 and null. In the full branch,
     * copyRatio defaults to 100.
     */
    public CopyProperties(SharedPreferences sharedPreference, Context context) {
        profileData = ProfileData.getInstance(sharedPreference);
        if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
            copies = sharedPreference.getInt("go_lite_copies", 1);
            twoSidedCopy = sharedPreference.getString("go_lite_twosidedcopy", twoSidedCopy()[0]);
            colorMode = sharedPreference.getString("go_lite_colormode", colorMode()[0]);
            staple = sharedPreference.getString("go_lite_staple", staple()[0]);
            paperSelect = sharedPreference.getString("go_lite_paperSelect", paperSelect()[0]);
        } else {
            copies = sharedPreference.getInt("copies", 1);
            twoSidedCopy = sharedPreference.getString("twosidedcopy", twoSidedCopy()[0]);
            twoSidedBinding = sharedPreference.getString("twosidedbinding", twoSidedBinding()[0]);
            colorMode = sharedPreference.getString("colormode", colorMode()[0]);
            staple = sharedPreference.getString("staple", staple()[0]);
            paperSelect = sharedPreference.getString("paperSelect", paperSelect()[0]);
            copyRatio = sharedPreference.getInt("copyRatio", 100);
            cardShot = sharedPreference.getString("cardShot", cardShot()[0]);
        }

    }

    /**
     * Writes to the key set chosen by checking ProfileData again now. If the profile changed after
     * loading, the values go under the other set of keys. The lite branch stores only five
     * settings. apply() saves asynchronously and does not report a failure.
     */
    public void setCopyProperties(SharedPreferences sharedPreference) {
        profileData = ProfileData.getInstance(sharedPreference);
        if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putInt("go_lite_copies", copies);
            editor.putString("go_lite_twosidedcopy", twoSidedCopy);
            editor.putString("go_lite_colormode", colorMode);
            editor.putString("go_lite_staple", staple);
            editor.putString("go_lite_paperSelect", paperSelect);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putInt("copies", copies);
            editor.putString("twosidedcopy", twoSidedCopy);
            editor.putString("twosidedbinding", twoSidedBinding);
            editor.putString("colormode", colorMode);
            editor.putString("staple", staple);
            editor.putString("paperSelect", paperSelect);
            editor.putInt("copyRatio", copyRatio);
            editor.putString("cardShot", cardShot);
            editor.apply();
        }
    }

    /**
     * Returns the shared default object, not the one created by the last getInstance(prefs,
     * context) call.
     */
    public static CopyProperties getInstance() {
        return instance;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public String getTwoSidedCopy() {
        return twoSidedCopy;
    }

    public void setTwoSidedCopy(String twoSidedCopy) {
        this.twoSidedCopy = twoSidedCopy;
    }

    public String getTwoSidedBinding() {
        return twoSidedBinding;
    }

    public void setTwoSidedBinding(String twoSidedBinding) {
        this.twoSidedBinding = twoSidedBinding;
    }

    public String getColorMode() {
        return colorMode;
    }

    public void setColorMode(String colorMode) {
        this.colorMode = colorMode;
    }

    public String getStaple() {
        return staple;
    }

    public void setStaple(String staple) {
        this.staple = staple;
    }

    public String getPaperSelect() {
        return paperSelect;
    }

    public void setPaperSelect(String paperSelect) {
        this.paperSelect = paperSelect;
    }

    public int getCopyRatio() {
        return copyRatio;
    }

    public void setCopyRatio(int copyRatio) {
        this.copyRatio = copyRatio;
    }

    public String getCardShot() {
        return cardShot;
    }

    public void setCardShot(String cardShot) {
        this.cardShot = cardShot;
    }

    /**
     * Display labels in the same order as twoSidedCopy(), so index 1 pairs with
     * "simplex_to_duplex". Each call reads the strings from resources again.
     */
    public String[] stringTableByTwoSidedCopy(Context context) {
        return new String[]{context.getString(R.string.one_to_one), context.getString(R.string.one_to_two), context.getString(R.string.two_to_two), context.getString(R.string.two_to_one)};
    }

    public String[] stringTableByTwoSidedBinding(Context context) {
        return new String[]{context.getString(R.string.same_as_original), context.getString(R.string.change_binding)};
    }

    public String[] stringTableByColorMode(Context context) {
        return new String[]{context.getString(R.string.print_auto), context.getString(R.string.print_color), context.getString(R.string.mono)};
    }

    public String[] stringTableByStaple(Context context) {
        return new String[]{context.getString(R.string.print_staple_off), context.getString(R.string.one_staple_left), context.getString(R.string.two_staples), context.getString(R.string.stapleless_staple)};
    }

    /**
     * Eleven labels matching paperSelect() index for index; for example, index 6 pairs with
     * "bypass".
     */
    public String[] stringTableByPaperSelect(Context context) {
        return new String[]{context.getString(R.string.print_auto), context.getString(R.string.tray1), context.getString(R.string.tray2), context.getString(R.string.tray3), context.getString(R.string.tray4), context.getString(R.string.tray5), context.getString(R.string.bypass), context.getString(R.string.lcc), context.getString(R.string.lcc2), context.getString(R.string.lcc3), context.getString(R.string.lcc4)};
    }

    public String[] stringTableByCardShot(Context context) {
        return new String[]{context.getString(R.string.print_staple_off), context.getString(R.string.print_staple_on)};
    }

    /**
     * Stored codes in which index 0 is the default used when no preference exists. Reordering any
     * of these arrays changes both the defaults and the pairing with the labels.
     */
    public String[] twoSidedCopy() {
        return new String[]{"simplex_to_simplex", "simplex_to_duplex", "duplex_to_duplex", "duplex_to_simplex"};
    }

    /**
     * The codes are the text "false" and "true" stored as strings, and "false" is the default.
     */
    public String[] twoSidedBinding() {
        return new String[]{"false", "true"};
    }

    public String[] colorMode() {
        return new String[]{"auto", "fullcolor", "monochrome"};
    }

    public String[] staple() {
        return new String[]{"none", "1staple_back", "2staples", "1staple_back_stapleless"};
    }

    public String[] paperSelect() {
        return new String[]{"auto", "tray1", "tray2", "tray3", "tray4", "tray5", "bypass", "lcc", "lcc2", "lcc3", "lcc4"};
    }

    public String[] cardShot() {
        return new String[]{"", ""};
    }
}
