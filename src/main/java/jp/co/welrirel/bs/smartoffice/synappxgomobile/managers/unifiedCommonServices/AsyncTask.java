/*
 * Runs work off the calling thread in the style of Android's AsyncTask: execute calls onPreExecute
 * on the caller's thread, then doInBackground on this instance's own worker thread, then, when
 * isPostProcessing is true, onPostExecute with that result on the main thread. Subclasses override
 * the three hooks; the defaults do nothing and return null.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This Class implements asynchronous tasks for call
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncTask<Params, Progress, Result> {
    protected MobileApiCallbacks onFinishCallBackListener;
    protected boolean isPostProcessing = true;
    protected Context context;
    /**
     * One worker thread per instance, so repeated execute calls on the same task run one after
     * another in call order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public AsyncTask() {

    }

    public AsyncTask(Context context){
        this.context = context;
    }

    public AsyncTask(Context context,boolean isPostProcessing) {
        this.context = context;
        this.isPostProcessing = isPostProcessing;
    }

    public void execute(Params... params){
        onPreExecute();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Result resultData = doInBackground(params);
                // When false, the result is dropped and onPostExecute never runs.
                if(isPostProcessing){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(resultData);

                        }
                    });
                }
            }
        });
    }

    protected Result doInBackground(Params... params) {
        return null;
    }

    protected void onPreExecute(){

    }

    protected void onPostExecute(Result result){

    }

    public void registerOnFinishCallBackListener(MobileApiCallbacks listener){
        onFinishCallBackListener = listener;
    }
}
