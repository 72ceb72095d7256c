/*
 * Starts a ZXing scan limited to QR codes, free to rotate, with an empty prompt and a custom
 * capture activity. It uses DataReader.QR_CODE as the request code so the calling activity's
 * result handler can recognise the scan.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.QrOrientationActivity;

/**
 * 「QRコード」でのプロフィールデータの入力の処理
 */
public class QrReader {
    /**
     * QRコード読み取りのプロセスを開始する
     *
     * @param activity プロフィールデータの読み取り先となるアクティビティ
     */
    public static void startProcess(Activity activity) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("");
        integrator.setCaptureActivity(QrOrientationActivity.class);
        integrator.setRequestCode(DataReader.QR_CODE);
        integrator.initiateScan();
    }
}
