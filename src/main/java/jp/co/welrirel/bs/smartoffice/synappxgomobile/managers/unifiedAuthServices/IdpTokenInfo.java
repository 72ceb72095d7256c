/*
 * Holds an IdP access token and its expiry string, either of which may be null;
 * GetIdpToken.parseResponse starts with both null and fills whichever fields the reply carries.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices;

public class IdpTokenInfo {
    private String token = null;
    private String tokenExpireAt = null;

    public IdpTokenInfo(String token, String tokenExpireAt) {
        this.token = token;
        this.tokenExpireAt = tokenExpireAt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpireAt() {
        return tokenExpireAt;
    }

    public void setTokenExpireAt(String tokenExpireAt) {
        this.tokenExpireAt = tokenExpireAt;
    }
}
