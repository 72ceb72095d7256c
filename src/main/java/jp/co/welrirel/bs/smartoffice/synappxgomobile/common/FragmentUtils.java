/*
 * Static helpers that move between screens and route NFC tap results to whichever screen is
 * showing. The goToFragment overloads each build one FragmentManager transaction that replaces a
 * container's content, with optional arguments, a tag and a back-stack entry. goToDocFragment and
 * navigateToDestination pick a NavManager action from ProfileData values such as role, card setup,
 * MFP configuration and free version. getCurrentFragment finds the visible fragment, first in the
 * homefragment container and then as the first child of the nav host. isMFPFragment and
 * isDisplayFragment cast that fragment by its simple class name and call its nfcSuccess, while a
 * static map keeps Bundles by tag across fragment instances.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.fragment.NavHostFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CopyFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PrintFromCloudFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanDestinationSettingsFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanPrintReleaseMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SharingFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.AdhocMeetingFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetingListFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;

public class FragmentUtils {
    /**
     * Saved Bundles keyed by tag; being static, entries outlive the fragments that saved them and
     * last as long as the process.
     */
    private static Map<String, Bundle> map = new HashMap<>();

    /**
     * Adds the fragment on top of whatever the container already holds, tagged with its fully
     * qualified class name and with no back-stack entry; commitAllowingStateLoss lets this run
     * after the activity has saved its state, at the cost that the change can be lost if the
     * activity is later restored.
     */
    public static void addFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment) {
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(containerId, fragment, fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment) {
        goToFragment(appCompatActivity, containerId, fragment, null);
    }

    /**
     * Replaces the container's content and tags the fragment with its class name, so
     * findFragmentByTag with that name finds it; a null bundle leaves any arguments the fragment
     * already has in place.
     */
    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment, Bundle bundle) {
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        transaction.replace(containerId, fragment, fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as the overload above, but the fragment is tagged with the caller's name instead of its
     * class name.
     */
    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment, Bundle bundle, String name) {
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        transaction.replace(containerId, fragment, name);
        transaction.commitAllowingStateLoss();
    }

    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment, boolean needToAddBackStack) {
        goToFragment(appCompatActivity, containerId, fragment, null,needToAddBackStack);
    }

    /**
     * When needToAddBackStack is true the replace is recorded under the fragment's class name, so
     * a back press or popBackStack with that name undoes it; when false the previous content
     * cannot be brought back from the back stack.
     */
    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment, Bundle bundle, boolean needToAddBackStack) {

        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        String fragmentName = fragment.getClass().getName();
        if (needToAddBackStack) transaction.addToBackStack(fragmentName);

        transaction.replace(containerId, fragment, fragmentName);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Here the tag and the back-stack entry name differ: the fragment is found by the given name,
     * but popBackStack by name must use its class name.
     */
    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment, Bundle bundle, String name, boolean needToAddBackStack) {
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        String fragmentName = fragment.getClass().getName();
        if (needToAddBackStack) transaction.addToBackStack(fragmentName);

        transaction.replace(containerId, fragment, name);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Like the overload above, and when isScanHomeScanEmail is true it first empties the
     * homefragment container through clearBackStack.
     */
    public static void goToFragment(AppCompatActivity appCompatActivity, int containerId, Fragment fragment,
                                    Bundle bundle, String name, boolean needToAddBackStack,
                                    boolean isScanHomeScanEmail) {
        FragmentManager supportFragmentManager = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        String fragmentName = fragment.getClass().getName();
        if (needToAddBackStack) transaction.addToBackStack(fragmentName);
        // clearBackStack commits its removals and queues its pops before this transaction is
        // committed, so they are queued ahead of the replace below.
        if (isScanHomeScanEmail) clearBackStack(appCompatActivity, fragmentName);
        transaction.replace(containerId, fragment, name);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing for a null activity; only the fragment in the homefragment container is looked
     * up, whatever fragmentName holds.
     */
    private static void clearBackStack(AppCompatActivity appCompatActivity, String fragmentName) {
        if (appCompatActivity != null) {
            FragmentManager fm = appCompatActivity.getSupportFragmentManager();
            // The bound is read again from the manager's fragment list on each pass, so with 3
            // fragments listed and the list unchanged, i runs from 0 to 4, five passes; each pass
            // that still finds a fragment in homefragment queues its removal and one back-stack
            // pop.
            for (int i = 0; i <= fm.getFragments().size() + 1; i++) {
                Fragment fragment = fm.findFragmentById(R.id.homefragment);
                if (fragment != null) {                         //Null checks here
                    fm.beginTransaction().remove(fragment).commit();
                    fm.popBackStack();
                }
            }
        }
    }

    /**
     * currentDest is a navigation destination id; any value other than homefragment pops the back
     * stack of the nav controller found from getCurrentFragment once, before the action is chosen.
     */
    public static void goToDocFragment(AppCompatActivity appCompatActivity, ProfileData profileData, int currentDest){
        if (currentDest != R.id.homefragment)
             NavHostFragment.findNavController(getCurrentFragment(appCompatActivity)).popBackStack();
        // Traced: not configured and not free writes the email and opens the free graph; free,
        // configured or not, writes the email and navigates nowhere from here; configured and not
        // free goes to the scan-print-release screen.
        if (!profileData.getIsMfpConfigured() || profileData.isFreeVersion()) {
            writeEmail(appCompatActivity, profileData);
            if(!profileData.isFreeVersion())
                NavManager.getInstance().navigateToView(R.id.action_homeFragment_to_free_nav_graph);
        } else
            NavManager.getInstance().navigateToView(R.id.action_homeFragment_to_scanPrintReleaseMainFragment);
    }

    /**
     * Same choice as the overload above, without the pop, using the actions that start from the
     * unlock success screen.
     */
    public static void goToDocFragment(AppCompatActivity appCompatActivity, ProfileData profileData){
        if (!profileData.getIsMfpConfigured() || profileData.isFreeVersion()) {
            writeEmail(appCompatActivity, profileData);
            if(!profileData.isFreeVersion())
                NavManager.getInstance().navigateToView(R.id.action_unlockDeviceSuccessFragment_to_free_nav_graph);
        } else
            NavManager.getInstance().navigateToView(R.id.action_unlockDeviceSuccessFragment_to_scanPrintReleaseMainFragment);
    }

    /**
     * Keeps one Bundle per tag, so a second save under the same tag replaces the first; the Bundle
     * is stored by reference, so later changes to it show in what restoreState returns.
     */
    public static void saveState(String tagName, Bundle outState) {
        if (map.containsKey(tagName)) {
            map.remove(tagName);
        }
        map.put(tagName, outState);
    }

    /**
     * Returns null when nothing was saved under tagName.
     */
    public static Bundle restoreState(String tagName) {
        return map.get(tagName);
    }

    /**
     * Compares against simple class names, case-sensitively; any name not listed, including an
     * empty one, gives false, and a null name throws NullPointerException from the String switch.
     */
    public static Boolean isNFCReadAllowed(String fragmentName) {
        switch (fragmentName) {
            case "ScanEmailListFragment":
            case "GoLiteScanFragment":
            case "AdminTagSetupFragment":
            case "CloudSetupFragment":
            case "DiagnosticsSetupFragment":
            case "IdCardSetupFragment":
            case "MeetShareSetupFragment":
            case "MobileNotificationFragment":
            case "NfcQrCodeSetupFragment":
            case "ScanCloudStorageFragment":
            case "ScanSettingsChangeFragment":
            case "ScanSetupFragment":
            case "SetupSuccessFragment":
            case "SettingsMainFragment":
            case "ShareToDisplaySetupFragment":
            case "GoLiteScanEditFavoriteFragment":
            case "CopySettingsFragment":
            case "PrintFromCloudSettingsChangeFragment":
            case "GoLiteFavoriteItem":
            case "ScanFragment":
            case "ShareFilesFragment":
            case "GoFreeScanPrintReleaseMainFragment":
            case "PrintFragment":
            case "PrintFromCloudSuccessFragment":
            case "ScanMultiEmailListFragment":
            case "ScanMultiListSelectionFragment":
            case "ScanMultiCloudStorageFragment":
            case "CopySetupFragment":
            case "QrCodeReaderConfirmationFragment":
            return true;
        }
        return false;
    }

    /**
     * Returns true when the current fragment's simple name is one of the four MFP screens, after
     * handing that fragment the tag's device item, nfcData and isBackground; any other fragment,
     * or a null one, gives false. An exception thrown inside the try is printed and true is still
     * returned.
     */
    public static Boolean isMFPFragment(Fragment currentFragment, NfcDeviceData nfcDeviceData, NfcData nfcData, Boolean isBackground) {
        try {
            String fragmentName = currentFragment != null ? currentFragment.getClass().getSimpleName() : "";
            DeviceDataItem mfpDeviceDataItem = nfcDeviceData.getDeviceDataItem();
            switch (fragmentName) {
                case "ScanPrintReleaseMainFragment":
                    ((ScanPrintReleaseMainFragment) currentFragment).nfcSuccess(mfpDeviceDataItem, nfcData, isBackground);
                    break;
                case "ScanDestinationSettingsFragment":
                    ((ScanDestinationSettingsFragment) currentFragment).nfcSuccess(mfpDeviceDataItem, nfcData, isBackground);
                    break;
                case "PrintFromCloudFragment":
                    ((PrintFromCloudFragment) currentFragment).nfcSuccess(mfpDeviceDataItem, nfcData, isBackground);
                    break;
                case "CopyFragment":
                    ((CopyFragment) currentFragment).nfcSuccess(mfpDeviceDataItem, nfcData, isBackground);
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true only if the fragment is one of the four meet or share screens and
     * isMeetSharePreference accepts it for this profile; that fragment's nfcSuccess then gets the
     * device item and whether this is a first tap. nfcDeviceData and nfcData are read before the
     * try, so an exception from them reaches the caller, while one inside the try is printed and
     * still gives true.
     */
    public static Boolean isDisplayFragment(Fragment currentFragment, NfcDeviceData nfcDeviceData, NfcData nfcData, ProfileData receivedProfileData) {
        DeviceDataItem displayDeviceDataItem = nfcDeviceData.getDeviceDataItem();
        // A tap reported as background counts as not the first tap, so getBackgroundTap true
        // passes false on.
        Boolean isFirstTap = !nfcData.getBackgroundTap();
        try {
            if (currentFragment != null && isMeetSharePreference(receivedProfileData ,currentFragment)) {
                String fragmentName = currentFragment.getClass().getSimpleName();
                switch (fragmentName) {
                    case "MeetingListFragment":
                        ((MeetingListFragment) currentFragment).nfcSuccess(displayDeviceDataItem, nfcData, isFirstTap);
                        break;
                    case "AdhocMeetingFragment":
                        ((AdhocMeetingFragment) currentFragment).nfcSuccess(displayDeviceDataItem, nfcData, isFirstTap);
                        break;
                    case "SharingFragment":
                        ((SharingFragment) currentFragment).nfcSuccess(displayDeviceDataItem, nfcData, isFirstTap);
                        break;
                    case "ControlFragment":
                        ((ControlFragment) currentFragment).nfcSuccess(displayDeviceDataItem, nfcData, isFirstTap);
                        break;
                    default:
                        return false;
                }
            }else return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Matches the meet-share setting case-insensitively: meeting screens accept MeetPromptMe or
     * AlwaysMeet, sharing and control screens accept MeetPromptMe or AlwaysShare. For example, a
     * setting of alwaysshare with MeetingListFragment showing gives false. Any other fragment, or
     * a null one, gives false without reading profileData.
     */
    public static Boolean isMeetSharePreference(ProfileData profileData , Fragment currentFragment) {
        Boolean isMeetSharePreference = false;
        String fragmentName = currentFragment != null ? currentFragment.getClass().getSimpleName() : "";
        switch (fragmentName) {
            case "MeetingListFragment":
            case "AdhocMeetingFragment":
                if(profileData.getMeetShareSetup().equalsIgnoreCase("MeetPromptMe")||profileData.getMeetShareSetup().equalsIgnoreCase("AlwaysMeet")){
                    isMeetSharePreference = true;
                }
                break;
            case "SharingFragment":
            case "ControlFragment":
                if(profileData.getMeetShareSetup().equalsIgnoreCase("MeetPromptMe")||profileData.getMeetShareSetup().equalsIgnoreCase("AlwaysShare")){
                    isMeetSharePreference = true;
                }
                break;
            default:
                isMeetSharePreference = false;
        }

        return isMeetSharePreference;
    }

    /**
     * Sets the free scan email only when the profile's write-email flag is set; goToDocFragment
     * calls this before it navigates.
     */
    private static void writeEmail(AppCompatActivity appCompatActivity, ProfileData profileData) {
        if(profileData.getWriteEmail()) Utils.setFreeScanEmail(appCompatActivity, profileData);
    }

    /**
     * Looks in the homefragment container first; if that is empty, returns the first child of the
     * nav host's child manager. With no nav host null is returned, and an empty child list makes
     * get(0) throw, which is printed and also leaves null.
     */
    public static Fragment getCurrentFragment(AppCompatActivity appCompatActivity){
        Fragment currentFragment = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.homefragment);
        if(currentFragment == null){
            try {
                Fragment navHostFragment = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (navHostFragment == null) {
                    return null;
                }
                FragmentManager currentFragmentManager = navHostFragment.getChildFragmentManager();
                List<Fragment> currentFragmentLists = currentFragmentManager.getFragments();
                currentFragment = currentFragmentLists.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentFragment;
    }

    /**
     * Reads ProfileData from the app's private shared preferences on every call. A destination
     * string not in the switch does nothing, and a null one throws NullPointerException; navBundle
     * is passed on only by the two admin tag associate steps.
     */
    public static void navigateToDestination(String destination, Bundle navBundle, Context context) {
        ProfileData profileData = ProfileData.getInstance(context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE));
        // The destination names the screen being left; each case moves on to the following screen
        switch (destination) {
            case "Main_settings":
                goToMainSettingsFragment(profileData, context);
                break;
            case "SettingsMainFragment_admin_setup":
                settingsMainFragmentToAdminTagSetupFragment(profileData, context);
                break;
            case "AdminTagSetupFragment":
                goToAdminTagAssociateFragment(profileData, navBundle, context);
                break;
            case "AdminTagSetupSuccessFragment":
                goToAdminTagSetupFragment(profileData, context);
                break;
            case "AdminTagAssociateFragment":
                goToAdminTagSetupSuccessFragment(profileData, navBundle, context);
                break;
            case "SettingsMainFragment_notifications":
                goToMobileNotificationFragment(profileData, context);
                break;
            case "SettingsMainFragment_diagnostics":
                goToDiagnosticsSetupFragment(profileData, context);
                break;
        }
    }

    /**
     * Role rule shared by the three admin tag steps: any role other than BA whose card is not set
     * up becomes USER WITHOUT SETUP, and otherwise the role is kept. The BA test ignores case but
     * the switch does not, so a stored role of ba with no card setup keeps ba and falls to the
     * default action.
     */
    private static void goToAdminTagAssociateFragment(ProfileData profileData, Bundle navBundle, Context context) {
        String role = profileData.getRole();
        if(!profileData.getRole().equalsIgnoreCase("BA") && !profileData.getIsCardSetup()) {
            role = "USER WITHOUT SETUP";
        }
        switch (role) {
            case "BA":
                NavManager.getInstance().navigateToView(R.id.action_adminTagSetupFragment_to_adminTagAssociateFragment_ba, navBundle);
                break;
            case "USER WITHOUT SETUP":
                NavManager.getInstance().navigateToView(R.id.action_adminTagSetupFragment_to_adminTagAssociateFragment_setup, navBundle);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.action_adminTagSetupFragment_to_adminTagAssociateFragment, navBundle);
        }
    }

    /**
     * Chooses the associate-to-success action with the same role rule as
     * goToAdminTagAssociateFragment, passing navBundle through.
     */
    private static void goToAdminTagSetupSuccessFragment(ProfileData profileData, Bundle navBundle, Context context) {
        String role = profileData.getRole();
        if(!profileData.getRole().equalsIgnoreCase("BA") && !profileData.getIsCardSetup()) {
            role = "USER WITHOUT SETUP";
        }
        switch (role) {
            case "BA":
                NavManager.getInstance().navigateToView(R.id.action_adminTagAssociateFragment_to_adminTagSetupSuccessFragment_ba, navBundle);
                break;
            case "USER WITHOUT SETUP":
                NavManager.getInstance().navigateToView(R.id.action_adminTagAssociateFragment_to_adminTagSetupSuccessFragment_setup, navBundle);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.action_adminTagAssociateFragment_to_adminTagSetupSuccessFragment, navBundle);
        }
    }

    /**
     * Chooses the action from the success screen back to tag setup with the same role rule,
     * without arguments.
     */
    private static void goToAdminTagSetupFragment(ProfileData profileData, Context context) {
        String role = profileData.getRole();
        if(!profileData.getRole().equalsIgnoreCase("BA") && !profileData.getIsCardSetup()) {
            role = "USER WITHOUT SETUP";
        }
        switch (role) {
            case "BA":
                NavManager.getInstance().navigateToView(R.id.action_AdminTagSetupSuccessFragment_to_adminTagSetupFragment_ba);
                break;
            case "USER WITHOUT SETUP":
                NavManager.getInstance().navigateToView(R.id.action_AdminTagSetupSuccessFragment_to_adminTagSetupFragment_setup);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.action_AdminTagSetupSuccessFragment_to_adminTagSetupFragment);

        }
    }

    /**
     * Only a role of exactly BA gets the BA action, with a bundle naming SettingsMainFragment as
     * the tag and carrying the role; any other role goes straight to the adminTagSetupFragment
     * destination with no arguments.
     */
    private static void settingsMainFragmentToAdminTagSetupFragment(ProfileData profileData, Context context) {
        String role = profileData.getRole();
        switch (role) {
            case "BA":
                Bundle navBundle = new Bundle();
                navBundle.putString("tag", "SettingsMainFragment");
                navBundle.putString("role", profileData.getRole());
                NavManager.getInstance().navigateToView(R.id.ba_action_settingsMainFragment_to_adminTagSetupFragment, navBundle);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.adminTagSetupFragment);
                break;
        }
    }

    /**
     * A role of exactly BA picks the BA action and any other role, in any case, picks the default
     * one; a null role throws from the String switch.
     */
    private static void goToMobileNotificationFragment(ProfileData profileData, Context context) {
        String role = profileData.getRole();
        switch (role) {
            case "BA":
                NavManager.getInstance().navigateToView(R.id.ba_action_settingsMainFragment_to_mobileNotificationFragment);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_mobileNotificationFragment);
                break;

        }
    }

    private static void goToDiagnosticsSetupFragment(ProfileData profileData, Context context) {
        String role = profileData.getRole();
        switch (role) {
            case "BA":
                NavManager.getInstance().navigateToView(R.id.ba_action_settingsMainFragment_to_diagnosticsSetupFragment);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.action_settingsMainFragment_to_diagnosticsSetupFragment);
                break;
        }
    }

    /**
     * The BA route uses the action starting from admin tag setup, while every other role uses the
     * one starting from the home fragment.
     */
    private static void goToMainSettingsFragment(ProfileData profileData, Context context) {
        String role = profileData.getRole();
        switch (role) {
            case "BA":
                NavManager.getInstance().navigateToView(R.id.ba_action_adminTagSetupFragment_to_settingsMainFragment);
                break;
            default:
                NavManager.getInstance().navigateToView(R.id.action_homeFragment_to_settingsMainFragment);
                break;
        }
    }

}
