/*
 * Runs a subclass's doInBackground on a private single-thread executor and, when isPostProcessing
 * is true, hands its result to onPostExecute on the main looper. execute calls onPreExecute
 * synchronously on the caller's thread first, so setup finishes before background work begins.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public abstract class BaseAsyncTask<Params, Progress, Result> {

    /**
     * Because each instance owns one worker thread, repeated execute calls on the same instance
     * run one after another in submission order, never in parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    protected Context context;
    /**
     * When false, the doInBackground result is dropped and onPostExecute is never called.
     */
    protected boolean isPostProcessing = true;

    protected MobileApiCallbacks onFinishCallBackListener;

    public BaseAsyncTask() {
    }

    public BaseAsyncTask(Context context) {
        this.context = context;
    }

    public BaseAsyncTask(Context context, boolean isPostProcessing) {
        this.context = context;
        this.isPostProcessing = isPostProcessing;
    }

    /**
     * The default returns null, so a subclass that does not override it delivers null to
     * onPostExecute.
     */
    protected Result doInBackground(Params... params) {
        return null;
    }

    protected void onPostExecute(Result result) {

    }

    protected void onPreExecute() {

    }

    public void execute(final Params... params) {
        onPreExecute();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = BaseAsyncTask.this.doInBackground(params);

                if (isPostProcessing) {
                    // Posting through a main-looper Handler moves onPostExecute off the worker
                    // thread so it can touch UI.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BaseAsyncTask.this.onPostExecute(result);
                        }
                    });
                }
            }
        });
    }

    public void registerOnFinishCallBackListener(MobileApiCallbacks onFinishCallBackListener) {
        this.onFinishCallBackListener = onFinishCallBackListener;
    }
}
