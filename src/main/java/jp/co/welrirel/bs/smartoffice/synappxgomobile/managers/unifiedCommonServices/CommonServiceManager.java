package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class CommonServiceManager {
    private Context context;
    private RequestQueue requestQueue = null;
    @SuppressLint("StaticFieldLeak")
    private static CommonServiceManager serviceManager;

    private CommonServiceManager(Context context) {
        this.context = context;
        // The queue is built at once from the application context, so the held context is used
        // only for that.
        requestQueue = getRequestQueue();
    }

    /**
     * This methods returns singleton instance of CommonServiceManager class
     */
    static public CommonServiceManager getInstance(Context appContext) {
        if (serviceManager == null) {
            // Not synchronized: two threads calling at once on first use could each create a
            // manager.
            serviceManager = new CommonServiceManager(appContext);
        }
        return serviceManager;
    }

    /**
     * This initialises singleton instance of CommonServiceManager class
     */
    static public void initialize(Context context) {
        CommonServiceManager serviceManager = CommonServiceManager.getInstance(context);
        serviceManager.getRequestQueue();
    }

    /**
     * This stops the request queue of the singleton instance and cancels its requests
     */
    static public void terminate(Context context) {
        if (serviceManager != null) {
            RequestQueue requestQueue = serviceManager.getRequestQueue();
            // After stop the queue is dropped, so the next call to getRequestQueue builds a new one.
            requestQueue.stop();
            // Cancels only requests tagged with the application context.
            requestQueue.cancelAll(context.getApplicationContext());
            serviceManager.requestQueue = null;
        }
    }

    /**
     * This method returns requestQueue and initialises requestQueue if it is not already initialised
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
