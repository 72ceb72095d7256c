package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;

/**
 * This is class information of Cloud Service and its account
 */
public class RepositoryData {

    /**
     * Each instance is serialized whole by Gson in RepositoryDataUtils, so renaming or removing a
     * field changes the stored JSON and old saved values stop mapping onto it.
     */
    private String name;
    private String id;
    private CloudServiceType.Service service;
    private int icon;
    private String token;
    private String tokenExpireAt;
    private String loginToken;
    private String loginTokenExpireAt;
    private String refreshToken;
    /**
     * Starts false, so a freshly created or deserialized repository counts as not logged in until
     * setUserLogin is called.
     */
    private boolean userLogin = false;
    private boolean active;
    private String accountId;
    private String accountEmail;
    private String rootId;
    /**
     * A boxed Boolean; RepositoryDataList.getSelection unboxes it, so setting it to null makes
     * that lookup throw.
     */
    private Boolean isSelected = false;
    /**
     * Starts as an empty string rather than null, so callers may read it without a null check
     * until it is set to null.
     */
    private String loginDate = "";
    /**
     * Starts true, so a repository is configurable unless cleared explicitly.
     */
    private boolean isConfigurable = true;

    public RepositoryData() {
    }

    /**
     * constructor
     *
     * @param name    Repository account name
     * @param id      Repository account id
     * @param service Type of Cloud Service
     * @param icon    Icon resource id
     */
    public RepositoryData(String name, String id, CloudServiceType.Service service, int icon) {
        this.name = name;
        this.id = id;
        this.service = service;
        this.icon = icon;
    }

    /**
     * Status of  Repository token Data
     *
     * @return True if a token is set, else False
     */
    public boolean isInit() {
        // Only null counts as uninitialized; an empty token string still reports as initialized.
        return token != null;
    }

    /**
     * Get Repository account name
     *
     * @return Repository account name
     */
    public String getName() {
        return name;
    }

    /**
     * Get Repository account id
     *
     * @return Repository account id
     */
    public String getId() {
        return id;
    }

    /**
     * Get Type of Cloud Service
     *
     * @return Type of Cloud Service
     */
    public CloudServiceType.Service getService() {
        return service;
    }

    /**
     * Get Icon resource id
     *
     * @return Icon resource id
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Set Icon resource id of the Repository
     *
     * @param icon resource id
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Get Token of Repository
     *
     * @return Repository account Token
     */
    public String getToken() {
        return token;
    }

    /**
     * Get Repository's token expire time
     *
     * @return Repository account token expire time
     */
    public String getTokenExpireAt() {
        return tokenExpireAt;
    }

    /**
     * Get Login Token
     *
     * @return login token
     */
    public String getLoginToken() {
        return loginToken;
    }

    /**
     * Get Login Token expire time
     *
     * @return login token expire time
     */
    public String getLoginTokenExpireAt() {
        return loginTokenExpireAt;
    }

    /**
     * Get Refresh Token
     *
     * @return refresh token
     */
    public String getRefreshToken() {
        return refreshToken;
    }


    /**
     * Set The login status of user
     *
     * @param userLogin true if user logged in repository else false
     */
    public void setUserLogin(boolean userLogin) {
        this.userLogin = userLogin;
    }

    /**
     * Get the login status of user
     *
     * @return true if user is login successful else false.
     */
    public boolean isUserLogin() {
        return this.userLogin;
    }

    /**
     * Set account active status
     *
     * @param active true if active, else false
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * get account Active status
     *
     * @return true if active, else false
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * get account Id
     *
     * @return account Id
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * set account Id
     *
     * @param accountId account id
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    /**
     * get root id
     *
     * @return root id
     */
    public String getRootId() {
        return rootId;
    }

    /**
     * set root id
     *
     * @param rootId root folder id
     */
    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    /**
     * get selected status
     *
     * @return for selection
     */
    public Boolean getSelected() {
        return isSelected;
    }

    /**
     * set selected status
     *
     * @param selected for selection
     */
    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * get Login date time
     *
     * @return for login date time
     */
    public String getLoginDate() {
        return loginDate;
    }

    /**
     * set login date time
     *
     * @param loginDate for login date time
     */
    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    /**
     * whether the repository can be configured
     *
     * @return true if configurable otherwise false
     */
    public boolean isConfigurable() {
        return isConfigurable;
    }

    /**
     * set whether the repository can be configured
     *
     * @param configurable true if configurable otherwise false
     */
    public void setConfigurable(boolean configurable) {
        isConfigurable = configurable;
    }

    /**
     * Set Repository account Token
     *
     * @param token Repository account Token
     */
    public void setToken( String token ) {
        this.token = token;
    }

    /**
     * Set Repository's token expire time
     *
     * @param tokenExpireAt Repository account token expire time
     */
    public void setTokenExpireAt( String tokenExpireAt ) {
        this.tokenExpireAt = tokenExpireAt;
    }

    /**
     * Set Login Token
     *
     * @param loginToken login token
     */
    public void setLoginToken( String loginToken ) {
        this.loginToken = loginToken;
    }

    /**
     * Set Login Token expire time
     *
     * @param loginTokenExpireAt login token expire time
     */
    public void setLoginTokenExpireAt( String loginTokenExpireAt ) {
        this.loginTokenExpireAt = loginTokenExpireAt;
    }

    /**
     * Set Refresh Token
     *
     * @param refreshToken refresh token
     */
    public void setRefreshToken( String refreshToken ) {
        this.refreshToken = refreshToken;
    }

    /**
     * Kept as a plain field, so it is saved and restored with the rest of the list's JSON.
     */
    public String getAccountEmail() {
        return accountEmail;
    }

    public void setAccountEmail( String accountEmail ) {
        this.accountEmail = accountEmail;
    }
}
