/*
 * Immutable record of one connected provider: its service, access token and token expiry text, set
 * once in the constructor and read through getters. CloudServices takes lists of these to query
 * several providers at once.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

public class CloudServiceInfo {
    private CloudServiceType.Service service;
    private String token;
    private String tokenExpireAt;

    public CloudServiceType.Service getService() {
        return this.service;
    }

    public String getToken() {
        return this.token;
    }

    public String getTokenExpireAt() {
        return this.tokenExpireAt;
    }

    public CloudServiceInfo(CloudServiceType.Service service, String token, String tokenExpireAt) {
        this.service = service;
        this.token = token;
        this.tokenExpireAt = tokenExpireAt;
    }
}
