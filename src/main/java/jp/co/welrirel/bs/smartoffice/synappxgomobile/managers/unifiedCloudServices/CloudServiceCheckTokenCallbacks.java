/*
 * Outcome of a token check; CloudTask sends its request after each.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

public interface CloudServiceCheckTokenCallbacks {
    void onValidated();
    void onFailed(Object error);
    void onUpdated(String token);
}
