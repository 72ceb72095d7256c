/*
 * Base for the recent-document tasks; on top of CloudTask it fixes the Volley retry policy they
 * all share.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

public abstract class GetRecentCloudDocuments extends CloudTask {
    static float BACKOFF_MULTIPLIER = 1.0f;
    static int INITIAL_TIMEOUT_MS = 10000;
    static int MAX_NUM_RETRIES = 1;

    /**
     * Returns the retry policy used for recent-document requests.
     *
     * @return retry policy.
     */
    @Override
    protected RetryPolicy getRetryPolicy() {
        // DefaultRetryPolicy adds the multiplier times the current timeout on each retry. With
        // 10000 ms, one retry and 1.0, the first try waits 10000 ms and the retry waits 20000 ms.
        return new DefaultRetryPolicy(INITIAL_TIMEOUT_MS, MAX_NUM_RETRIES, BACKOFF_MULTIPLIER);
    }

    public GetRecentCloudDocuments(Context context, String token) {
        super(context, token);
    }

}
