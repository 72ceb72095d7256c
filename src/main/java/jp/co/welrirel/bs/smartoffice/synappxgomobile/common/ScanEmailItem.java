package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * A scan-to-e-mail address with the icon its list row shows. Saved with Gson, so the field names
 * stay as they are.
 */
public class ScanEmailItem {

    private String email;
    /**
     * A drawable resource id. Resource ids can change between builds, so a saved value may not
     * match a later build.
     */
    private int imgId;

    /**
     * Lets Gson build instances through a constructor when it reads saved items.
     */
    public ScanEmailItem() {
    }

    public ScanEmailItem(String email, int imgId) {
        this.email = email;
        this.imgId = imgId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
