/*
 * Adapts the success and failure callbacks of MobileApiCallbacks to the onResponse and onError
 * pair of MarvelApiResponse, and ties an optional progress dialog to the call. Callers subclass it
 * and override onResponse and onError, which are empty here. Each incoming success or failure
 * first hides the dialog, if one was given, and then forwards the result.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public class MarvelApiCallbacks implements MobileApiCallbacks, MarvelApiResponse {

    ProgressDialogUtils progressDialog = null;

    public MarvelApiCallbacks(){
    }

    /**
     * Shows the dialog at once with the standard please-wait text, so it is visible while the call
     * runs; a null dialog leaves the callback without one.
     */
    public MarvelApiCallbacks(Context context, ProgressDialogUtils progressDialog) {

        if (progressDialog != null) {
            String title = context.getString(R.string.msg_please_wait);
            this.progressDialog = progressDialog;
            this.progressDialog.showProgressDialog(title);
        }

    }

    /**
     * Same as the constructor above, but with a title chosen by the caller.
     */
    public MarvelApiCallbacks(Context context, ProgressDialogUtils progressDialog, String title) {

        if (progressDialog != null) {
            this.progressDialog = progressDialog;
            this.progressDialog.showProgressDialog(title);
        }

    }

    /**
     * Stores the dialog without showing it, so only the hide calls on completion apply.
     */
    public MarvelApiCallbacks(ProgressDialogUtils progressDialog) {

        if (progressDialog != null) {
            this.progressDialog = progressDialog;
        }

    }


    /**
     * Hides the dialog before handing the result to onResponse, so subclass code runs with the
     * dialog gone.
     */
    @Override
    public void onSuccessFully(Object object, Context context) {
        if (progressDialog != null) {
            progressDialog.hideProgressDialog();
        }
        onResponse(object, context);
    }

    /**
     * The short failure form carries no response or status, so onError receives null for both.
     */
    @Override
    public void onFailed(Object object, Context context) {
        // Both the normal and the file-share dialog are hidden on failure, whichever one was
        // shown.
        if (progressDialog != null) {
            progressDialog.hideProgressDialog();
            progressDialog.hideFileShareProgressDialog();
        }
        onError(object, null, null, context);
    }

    @Override
    public void onFailed(Object object, String response, String responseStatus, Context context) {
        if (progressDialog != null) {
            progressDialog.hideProgressDialog();
            progressDialog.hideFileShareProgressDialog();
        }
        onError(object, response, responseStatus, context);
    }

    /**
     * Empty by default; subclasses override it to handle the success result.
     */
    @Override
    public void onResponse(Object object, Context context) {

    }

    private void postError(final Object pResult, final String response, final String responseStatus, final Context context){
        // If 500 -> Check server maintenance status.
        if (response != null && response.equals("500")){
            GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, false);
            getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object object, Context context) {
                    Utils.showDialog(context, context.getString(R.string.maintenance_info));
                    onError(pResult, response, responseStatus, context);
                }

                @Override
                public void onFailed(Object object, Context context) {
                    onError(object, response, responseStatus, context);
                }

                @Override
                public void onFailed(Object object, String response, String error, Context context) {
                    onError(object, response, error, context);
                }
            });
            getMaintenanceInfo.setHandleErrors(false);
            getMaintenanceInfo.execute();
        } else {
            onError(pResult, response, responseStatus, context);
        }
    }

    /**
     * Empty by default; on the three-argument failure, response and responseStatus arrive exactly
     * as the sender passed them.
     */
    @Override
    public void onError(Object object, String response, String responseStatus, Context context) {
    }
}
