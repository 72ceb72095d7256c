/*
 * Holds the cloud print choices for color, two-sided printing and stapling as localized display
 * strings. They are loaded from and saved to SharedPreferences under the keys print_color,
 * two_sided_print and print_staple. getInstance reads the stored values into a new object, the
 * setters change only that object, and setPrintCloudProperties writes all three back. The
 * stringTable methods return the option lists a picker can offer, each starting with the value
 * used as the default when nothing is stored.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class PrintFromCloudProperties {

    private static PrintFromCloudProperties printProperties = new PrintFromCloudProperties();

    private String color;
    private String twoSidedPrint;
    private String staple;
    private final static PrintFromCloudProperties instance = new PrintFromCloudProperties();

    /**
     * Builds a new object from the stored values on every call and replaces the static reference.
     * Changes made to an earlier result are not seen by later callers unless they were saved first
     * with setPrintCloudProperties.
     */
    public static PrintFromCloudProperties getInstance(SharedPreferences sharedPreferences, final Context context) {

            printProperties = new PrintFromCloudProperties(sharedPreferences, context);
            return printProperties;
    }

    public PrintFromCloudProperties() {

    }

    public PrintFromCloudProperties(SharedPreferences sharedPreferences, final Context context) {

        // Missing keys fall back to the print_auto, print_two_sided_long_edge and print_staple_off
        // strings, which are also the first entries of the three option tables below.
        this.color = sharedPreferences.getString("print_color", context.getString(R.string.print_auto));
        this.twoSidedPrint = sharedPreferences.getString("two_sided_print", context.getString(R.string.print_two_sided_long_edge));
        this.staple = sharedPreferences.getString("print_staple", context.getString(R.string.print_staple_off));
    }

    public void setPrintCloudProperties(SharedPreferences sharedPreferences) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("print_color", color);
        editor.putString("two_sided_print", twoSidedPrint);
        editor.putString("print_staple", staple);
        // Save the edits for future access
        editor.apply();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTwoSidedPrint() {
        return twoSidedPrint;
    }

    public void setTwoSidedPrint(String twoSidedPrint) {
        this.twoSidedPrint = twoSidedPrint;
    }

    public String getStaple() {
        return staple;
    }

    public void setStaple(String staple) {
        this.staple = staple;
    }

    public String[] stringTableByColorMode(final Context context) {

        return new String[]{context.getString(R.string.print_auto),
                context.getString(R.string.print_color),
                context.getString(R.string.print_black_and_white)};

    }

    public String[] stringTableByTwoSidedPrint(final Context context) {

        return new String[]{context.getString(R.string.print_two_sided_long_edge),
                context.getString(R.string.print_two_sided_short_edge),
                context.getString(R.string.print_one_sided)};

    }

    public String[] stringTableByStaple(final Context context) {

        return new String[]{context.getString(R.string.print_staple_off),
                context.getString(R.string.print_staple_on)};
    }

}
