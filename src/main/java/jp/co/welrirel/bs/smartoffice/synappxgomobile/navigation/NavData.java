package jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Persisted navigation data: the start destination, the free version flag and the wizard state.
 */
public class NavData {
    /**
     * All navigation values share this one private preferences file, so clearData wipes every one
     * of them.
     */
    private static final String WIZARD_NAVIGAION_KEY = "WizardNavigationKey";
    private static final String START_DESTINATION = "StartDestination";
    private static final String SET_AS_FREE_VERSION = "SetAsFreeVersion";
    private static final String WIZARD_DATA = "WizardData";

    /**
     * Gets the last set start destination Id. Returns 0 if an id has not yet been set.
     * @param context
     * @return start destination id
     */
    public static int getStartDestinationId(Context context) {
        // A stored id of 0 means unset, which callers treat as "use the graph's own start
        // destination".
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);
        return storage.getInt(START_DESTINATION, 0);
    }

    /**
     * Sets and stores the value of the provided start destination id.
     * @param context
     * @param startDestinationId
     */
    public static void setStartDestinationId(Context context, int startDestinationId) {
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);

        SharedPreferences.Editor editor = storage.edit();
        editor.putInt(START_DESTINATION, startDestinationId);
        // apply() writes asynchronously; the in-memory value is visible immediately but may not be
        // on disk yet.
        editor.apply();
    }

    /**
     * Checks if the "free version" trigger has been set. Default is false.
     * @param context
     * @return true if set as free version
     */
    public static boolean isFreeVersion(Context context) {
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);
        return storage.getBoolean(SET_AS_FREE_VERSION, false);
    }

    /**
     * Sets the value of the flag for enabling free version.
     * @param context
     * @param enable
     */
    public static void setAsFreeVersion(Context context, boolean enable)
    {
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.putBoolean(SET_AS_FREE_VERSION, enable);
        editor.apply();
    }

    /**
     * Gets the last set wizard data
     * @param context
     * @return <c>NavWizardData</c>
     */
    public static NavWizardData getWizardData(Context context)
    {
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);
        Gson gson = new Gson();

        // With nothing stored, the empty string makes Gson return null, which callers read as "no
        // wizard data yet".
        return gson.fromJson(storage.getString(WIZARD_DATA, ""), NavWizardData.class);

    }

    public static void setWizardData(Context context, NavWizardData data)
    {
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(WIZARD_DATA, json);
        // commit() writes synchronously, unlike the start destination and free version flag, which
        // use apply().
        editor.commit();
    }

    public static void clearData(Context context)
    {
        SharedPreferences storage = context.getSharedPreferences(WIZARD_NAVIGAION_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        editor.clear();
        // Removes start destination, free version flag and wizard data together.
        editor.commit();
    }
}
