/*
 * Reuses the library's barcode CaptureActivity unchanged, adding no behavior of its own.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QrOrientationActivity extends CaptureActivity {
}
