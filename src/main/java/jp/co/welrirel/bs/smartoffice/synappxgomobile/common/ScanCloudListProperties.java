/*
 * Holds one cloud storage destination entry used for scanning. It keeps the destination folder's
 * token, account, id, parent id and path, the storage service id and name, and SharePoint and
 * team-site identifiers, along with a display-order number and a selection flag. An entry is built
 * either empty with the no-argument constructor or fully with the fourteen-argument constructor,
 * and every field is afterwards read and replaced through its getter and setter. One static
 * instance is created when the class loads and returned by getInstance, so every caller of it
 * shares the same object, while the public constructors still make separate entries.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
* クラウド格納先設定情報クラス
*/
public class ScanCloudListProperties {
    private int listNo; //表示順No. (追加順番などに使う)
    /**
     * Boxed Boolean, so it can hold null when given through the full constructor or setSelected;
     * the no-argument constructor starts it at false.
     */
    private Boolean selected; //現在選択中かどうか
    private String scanCloudDestFolderToken; //格納先フォルダのToken
    private String scanCloudDestFolderAccount; //格納先フォルダのアカウント
    private String scanCloudDestFolderId; //格納先フォルダのフォルダid
    private String scanCloudDestParentId; //上位の格納先フォルダのフォルダid
    private String scanCloudDestFolderPath; //格納先フォルダのフォルダ名
    private String scanCloudStorageService; //格納先のクラウドのserviceId
    private String scanSharePointCurrentDocLibraryId; //保存先フォルダのドキュメントライブラリid
    private String scanSharePointCurrentSiteName;   //保存先フォルダのサイト名
    private String scanCloudStorageName; //格納先のクラウド名称
    private String scanTeamSiteName; //保存先フォルダのTeamSite名
    private String scanTeamDocLibId; //保存先フォルダのドキュメントライブラリid
    private String scanTeamSiteRawId; //保存先フォルダのTeamSite名のrawId

    /**
     * Created once during class initialisation and never reassigned. State written through
     * getInstance is therefore seen by every other caller of getInstance.
     */
    private static final ScanCloudListProperties instance = new ScanCloudListProperties(); //インスタンスを生成

    /**
     * Starts selected at false so getSelected returns false rather than null on a fresh entry.
     * listNo is 0 and every string field is null until set.
     */
    public ScanCloudListProperties() {
        selected = false;
    }

    /**
     * コンストラクタ
     */
    public ScanCloudListProperties(
            int listNo,
            Boolean selected,
            String scanCloudDestFolderToken,
            String scanCloudDestFolderAccount,
            String scanCloudDestFolderId,
            String scanCloudDestParentId,
            String scanCloudDestFolderPath,
            String scanCloudStorageService,
            String scanSharePointCurrentDocLibraryId,
            String scanSharePointCurrentSiteName,
            String scanCloudStorageName,
            String scanTeamSiteName,
            String scanTeamDocLibId,
            String scanTeamSiteRawId
    ) {
        // Every argument is stored exactly as given, with no checks, so null strings or a null
        // selected flag are kept as they are.
        this.selected = false; // 選択ON/OFF
        this.listNo = listNo;   //表示順No. (追加順番などに使う)
        this.selected = selected; //現在選択中かどうか
        this.scanCloudDestFolderToken = scanCloudDestFolderToken; //格納先フォルダのToken
        this.scanCloudDestFolderAccount = scanCloudDestFolderAccount; //格納先フォルダのアカウント
        this.scanCloudDestFolderId = scanCloudDestFolderId; //格納先フォルダのフォルダid
        this.scanCloudDestParentId = scanCloudDestParentId;  //上位の格納先フォルダのフォルダid
        this.scanCloudDestFolderPath = scanCloudDestFolderPath; //格納先フォルダのフォルダ名
        this.scanCloudStorageService = scanCloudStorageService; //格納先のクラウドのserviceId
        this.scanSharePointCurrentDocLibraryId = scanSharePointCurrentDocLibraryId; //保存先フォルダのドキュメントライブラリid
        this.scanSharePointCurrentSiteName = scanSharePointCurrentSiteName; //保存先フォルダのサイト名
        this.scanCloudStorageName = scanCloudStorageName; //保存先クラウド名
        this.scanTeamSiteName = scanTeamSiteName; //保存先のTeamSite名
        this.scanTeamDocLibId = scanTeamDocLibId; //保存先のドキュメントライブラリid
        this.scanTeamSiteRawId = scanTeamSiteRawId; //保存先のTeamSite名のrawId
    }

    /**
     * Returns the same shared object on every call and never creates a new one.
     */
    public static ScanCloudListProperties getInstance() {
        return instance;
    }

    public int getListNo() {
        return listNo;
    }

    /**
     * Accepts any int, with no range or duplicate check against other entries.
     */
    public void setListNo(int listNo) {
        this.listNo = listNo;
    }

    public Boolean getSelected() {
        return selected;
    }

    /**
     * Accepts null, which getSelected then returns unchanged.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getScanCloudDestFolderToken() {
        return this.scanCloudDestFolderToken;
    }

    /**
     * This and the other string setters replace the value without validation, so null or empty
     * values are stored as given.
     */
    public void setScanCloudDestFolderToken(String scanCloudDestFolderToken){
        this.scanCloudDestFolderToken = scanCloudDestFolderToken;
    }

    public String getScanCloudDestFolderAccount() {
        return this.scanCloudDestFolderAccount;
    }

    public void setScanCloudDestFolderAccount(String scanCloudDestFolderAccount){
        this.scanCloudDestFolderAccount = scanCloudDestFolderAccount;
    }

    public String getScanCloudDestFolderId() {
        return this.scanCloudDestFolderId;
    }

    public void setScanCloudDestFolderId(String scanCloudDestFolderId){
        this.scanCloudDestFolderId = scanCloudDestFolderId;
    }

    public String getScanCloudDestParentId() {
        return this.scanCloudDestParentId;
    }

    public void setScanCloudDestParentId(String scanCloudDestParentId){
        this.scanCloudDestParentId = scanCloudDestParentId;
    }
    public String getScanCloudDestFolderPath() {
        return this.scanCloudDestFolderPath;
    }

    public void setScanCloudDestFolderPath(String scanCloudDestFolderPath){
        this.scanCloudDestFolderPath = scanCloudDestFolderPath;
    }
    public String getScanCloudStorageService() {
        return this.scanCloudStorageService;
    }

    public void setScanCloudStorageService(String scanCloudStorageService) {
        this.scanCloudStorageService = scanCloudStorageService;
    }

    public String getScanSharePointCurrentDocLibraryId() {
        return this.scanSharePointCurrentDocLibraryId;
    }
    public void setScanSharePointCurrentDocLibraryId(String scanSharePointCurrentDocLibraryId) {
        this.scanSharePointCurrentDocLibraryId = scanSharePointCurrentDocLibraryId;
    }

    public String getScanSharePointCurrentSiteName() {
        return this.scanSharePointCurrentSiteName;
    }

    public void setScanSharePointCurrentSiteName(String scanSharePointCurrentSiteName) {
        this.scanSharePointCurrentSiteName = scanSharePointCurrentSiteName;
    }

    public String getScanCloudStorageName() {
        return this.scanCloudStorageName;
    }
    public void setScanCloudStorageName(String scanCloudStorageName) {
        this.scanCloudStorageName = scanCloudStorageName;
    }

    public String getScanTeamSiteName() {
        return this.scanTeamSiteName;
    }
    public void setScanTeamSiteName(String scanTeamSiteName) {
        this.scanTeamSiteName = scanTeamSiteName;
    }

    public String getScanTeamDocLibId() {
        return this.scanTeamDocLibId;
    }
    public void setScanTeamDocLibId(String scanTeamDocLibId) {
        this.scanTeamDocLibId = scanTeamDocLibId;
    }

    public String getScanTeamSiteRawId() {
        return this.scanTeamSiteRawId;
    }
    public void setScanTeamSiteRawId(String scanTeamSiteRawId) {
        this.scanTeamSiteRawId = scanTeamSiteRawId;
    }
}
