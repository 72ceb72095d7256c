/*
 * Callback that receives the Uri built from a trackpad start response.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.trackpadServices;

import android.net.Uri;

public interface TrackpadListener {
    void onStart(Uri uri);
}
