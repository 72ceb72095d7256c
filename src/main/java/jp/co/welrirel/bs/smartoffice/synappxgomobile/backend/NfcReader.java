/*
 * Reads an NFC tag's cached NDEF message on a background task and passes the result to the finish
 * listener. Each record's payload is decoded as text. A URI record supplies its id query parameter
 * as the NFC id, and a wireless-settings record supplies a MAC address and name from its JSON.
 * Reading stops at the first record of either kind. startProcess only shows the NFC dialog and
 * does not read a tag.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcReader extends AsyncTask<Tag, Void, NfcData> {

    private static AlertDialog dialog;

    public NfcReader(Context c) {
        super(c);
    }

    public static void startProcess(Context c, int requestCode) {
        Utils.showNfcDialog(c, requestCode);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected NfcData doInBackground(Tag... params) {
        // Get an instance of Ndef for the tag.
        NfcData data = new NfcData();

        Ndef ndef = Ndef.get(params[0]);
        // A tag without NDEF support yields null, which onPostExecute skips. A tag with no cached
        // message yields an empty NfcData, which is still reported.
        if (ndef == null) {
            return null;
        }
        if (ndef.getCachedNdefMessage() == null) {
            return data;
        }
        for (NdefRecord record : ndef.getCachedNdefMessage().getRecords()) {
            String mimeType = record.toMimeType();
            String payload = readPayload(record);
            short tnf = record.getTnf();
            byte[] type = record.getType();
            try {
                if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(type, NdefRecord.RTD_URI)) {
                    Uri uri = Uri.parse(payload);
                    String nfcId = uri.getQueryParameter("id");
                    data.setNfcId(nfcId);
                } else if ("application/x-vnd.sharp.mfp-wireless-settings".equalsIgnoreCase(mimeType)) {
                    JSONObject mainobj = new JSONObject(payload);
                    data.setMfpMacAddr(mainobj.getJSONObject("mfp").getString("macaddress"));
                    data.setMfpName(mainobj.getJSONObject("property").getString("name"));
                } else {
                    // Unrecognized records are skipped; any handled record, even one whose JSON
                    // failed, ends the loop at the break below.
                    continue;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log(Logger.Level.Error, this, "NFC DATA  TYPE is " + mimeType);
            }
            break;
        }

        return data;
    }

    @Override
    protected void onPostExecute(NfcData data) {
        if (data != null) {
            onFinishCallBackListener.onSuccessFully(data, context);
        }
    }


    private static String readPayload(NdefRecord record) {
        String tagContent;
        byte ndefPayload[] = record.getPayload();

        // If the first payload byte has its high bit set (octal 0200), the text is decoded as
        // UTF-16, otherwise as UTF-8.
        String textEncoding = ((ndefPayload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
        try {
            tagContent = new String(ndefPayload, 0, ndefPayload.length, textEncoding);
            return tagContent;
        } catch (
                UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;

    }
}
