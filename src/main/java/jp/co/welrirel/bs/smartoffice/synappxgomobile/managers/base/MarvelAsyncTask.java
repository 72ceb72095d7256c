/*
 * Base for background tasks built on the app's own AsyncTask, with a please-wait progress dialog
 * that may be created at construction and is released by checkDismissDiaLogLoading.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.app.Activity;
import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.AsyncTask;

public abstract class MarvelAsyncTask extends AsyncTask<Object, Object, Object> {
    private boolean isShowLoading;
    private ProgressDialogUtils dialog;

    /**
     * Passes false as the second parent argument and decides about the dialog immediately, so the
     * context must be an Activity whenever a dialog is created.
     */
    public MarvelAsyncTask(Context context, boolean isShowLoading) {
        super(context, false);
        this.isShowLoading = isShowLoading;

        this.checkShowDiaLogLoading(isShowLoading);
    }

    private void checkShowDiaLogLoading(boolean isShowLoading) {
        if (!this.isShowLoading) {
            if (this.dialog == null) {
                this.dialog = new ProgressDialogUtils((Activity) this.context);
                this.dialog.showProgressDialog(context.getResources().getString(R.string.msg_please_wait));
            } else {
                this.dialog.showProgressDialog(context.getResources().getString(R.string.msg_please_wait));
            }
        }
    }

    /**
     * Errors while hiding are swallowed so dismissal never throws, and the field is cleared so a
     * later show creates a new dialog.
     */
    protected void checkDismissDiaLogLoading() {
        if (this.dialog != null) {
            try {
                this.dialog.hideProgressDialog();
            } catch (Throwable ignored) {
            }
            this.dialog = null;
        }
    }
}
