/*
 * Chooses how profile data is entered (NFC tag, QR code or a chooser prompt) from the entry mode
 * stored in ProfileData, and starts the matching reader. promptForData starts a read, showChooser
 * opens the chooser activity, and getData runs the reader selected by a request code. An optional
 * NfcCallback is kept in a static field between promptForData and getData so an activity can
 * handle NFC its own way. getData discards the callback when it belongs to a different activity
 * and clears it once used.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataReaderActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.NfcQrCodeChooserActivity;

/**
 * 持続的にデータ読み取り先を選択・切り替えるためのインターフェース
 */
public class DataReader {
    /**
     * 読み取り種別
     */
    public enum Type {
        NFC, QR_CODE, PROMPT
    }

    public interface NfcCallback {
        /**
         * 全アクティビティで共通で使用できるように、インターフェースにstartProcess(Context,int)のメソッドを実装しておく
         */
        void startProcess(Context activity, int requestCode);
    }

    private static NfcCallback nfcCallback = null;
    /**
     * These values also serve as activity request codes: showChooser starts the chooser with
     * PROMPT and QrReader starts its scan with QR_CODE, so results can be told apart by code.
     */
    final public static int NFC = 9997;
    final public static int QR_CODE = 9996;
    final public static int PROMPT = 9999;
    final public static int IGNORE = 9998;

    /**
     * 種別を取得する
     *
     * @param profileData プロフィールデータ
     * @return 種別
     */
    public static Type getType(ProfileData profileData) {
        // Matching ignores case, and any value other than nfc or qrcode, including prompt, yields
        // PROMPT.
        Type returnValue = Type.PROMPT;
        String dataEntryMode = profileData.getDataEntryMode();
        if (dataEntryMode.equalsIgnoreCase("nfc"))
            returnValue = Type.NFC;
        else if (dataEntryMode.equalsIgnoreCase("qrcode"))
            returnValue = Type.QR_CODE;
        else if (dataEntryMode.equalsIgnoreCase("prompt"))
            returnValue = Type.PROMPT;

        return returnValue;
    }

    /**
     * 種別を設定する
     *
     * @param value       種別
     * @param profileData プロフィールデータ
     */
    public static void setType(Type value, ProfileData profileData) {
        String dataEntryMode;
        // Type.PROMPT and every other value are stored as "prompt", so getType reads PROMPT back
        // for them.
        if (value == Type.NFC)
            dataEntryMode = "nfc";
        else if (value == Type.QR_CODE)
            dataEntryMode = "qrcode";
        else {
            value = Type.PROMPT;
            dataEntryMode = "prompt";
        }
        profileData.setDataEntryMode(dataEntryMode);
    }

    public static void promptForData(Activity activity, ProfileData profileData, int prompt) {
        Type type = getType(profileData);
        if (type == Type.NFC) {
            // With a non-empty NFC display value the activity's own loadNFCdata runs through
            // getDeviceDataItem instead of opening the NFC dialog.
            if (!profileData.getNfcForDisplay().isEmpty()) {
                getDeviceDataItem(activity);
            } else {
                NfcReader.startProcess(activity, prompt);
            }
        } else if (type == Type.QR_CODE) {
            QrReader.startProcess(activity);
        } else {
            showChooser(activity, prompt);
        }
    }

    /**
     * 読取先を選択から直接選ばれるように
     */
    public static void promptForData(Activity activity, ProfileData profileData, int prompt, NfcCallback callback) {
        // The callback is stored even when null, which clears any earlier one; unlike the
        // three-argument overload, NFC mode here does not look at the NFC display value.
        DataReader.nfcCallback = callback;
        Type type = getType(profileData);
        if (type == Type.NFC) {
            if (DataReader.nfcCallback == null) {
                NfcReader.startProcess(activity, prompt);
            } else {
                DataReader.nfcCallback.startProcess(activity, prompt);
            }
        } else if (type == Type.QR_CODE) {
            QrReader.startProcess(activity);
        } else {
            showChooser(activity, prompt);
        }
    }

    /**
     * 読み取り種別のチューザーを表示する
     */
    public static void showChooser(Activity activity, int requestCode) {
        Class<NfcQrCodeChooserActivity> dataReaderChooserActivityClass = NfcQrCodeChooserActivity.class;
        Intent intent = new Intent(activity, dataReaderChooserActivityClass);
        // The caller's request code travels as the "prompt" extra, while the chooser itself is
        // started with request code PROMPT.
        intent.putExtra("prompt", requestCode);
        activity.startActivityForResult(intent, PROMPT);
    }

    /**
     * 読み取ったデータを設定する
     * nfcCallback がnullの時に nfcForDisplay が空なら Nfcダイアログ出力
     * nfcCallback がnullの時に nfcForDisplay が空ではない なら getDeviceDataItem を呼ぶ
     * nfcCallback は使用後に null に戻す
     *
     * @param activity    プロフィールデータの読み取り先となるアクティビティ
     * @param entryMode   プロフィールデータエントリーモード (NFCか QRCode か Prompt))
     * @param requestCode NFC読み取りに渡すリクエストコード
     * @param data        受け取ったデータ
     */
    public static void getData(Activity activity, int entryMode, int requestCode, ProfileData data) {
        String activityName = activity.getClass().getSimpleName();

        // The callback is kept only if its class name contains the calling activity's simple name;
        // an anonymous class such as MainActivity$1 matches MainActivity, so a callback left by
        // another activity is dropped.
        if (nfcCallback != null) {
            if (!nfcCallback.getClass().getName().contains(activityName))
                nfcCallback = null;
        }

        // Only NFC and QR_CODE start a reader; PROMPT or IGNORE passed here does nothing.
        if (entryMode == NFC) {
            if (nfcCallback == null) {
                if (!data.getNfcForDisplay().isEmpty()) {
                    getDeviceDataItem(activity);
                } else {
                    NfcReader.startProcess(activity, requestCode);
                }
            } else {
                nfcCallback.startProcess(activity, requestCode);
                // Cleared right after use so a later NFC request falls back to the default path.
                nfcCallback = null;
            }
        } else if (entryMode == QR_CODE)
            QrReader.startProcess(activity);
    }

    /**
     * アクティビティ名を判別し、読み取り、取得先選択を行う
     */
    public static void getDeviceDataItem(Activity activity) {
        String activityName = activity.getClass().getSimpleName();

        // Only these three simple class names are handled; for any other activity nothing is
        // loaded.
        switch (activityName) {
            case "MainActivity":
                ((MainActivity) activity).loadNFCdata();
                break;
            case "MeetActivity":
                ((MeetActivity) activity).loadNFCdata();
                break;
            case "ShareActivity":
                ((DataReaderActivity) activity).loadNFCdata();
                break;
        }
    }
}
