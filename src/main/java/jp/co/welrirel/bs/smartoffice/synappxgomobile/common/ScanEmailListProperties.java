/*
 * Holds one group of e-mail destinations for scanning: a list of ScanEmailItem addresses, a group
 * name, a display-order number and a selection flag, each read and written through getters and
 * setters. A static instance created at class load is returned by getInstance and shared by all
 * its callers, while the constructors build separate groups.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;

/**
 * 宛先設定情報クラス
 */
public class ScanEmailListProperties {
	private int listNo; //表示順No. (追加順番などに使う)
	private Boolean selected; // 選択ON/OFF
    private ArrayList<ScanEmailItem> emails; // 選択された送信先Email
    private String emailGrpName; // Email組み合わせ識別名
    private static final ScanEmailListProperties instance = new ScanEmailListProperties();

    /**
     * selected starts at false; emails and emailGrpName stay null until set.
     */
    public ScanEmailListProperties() {
        selected = false;
    }

    public ScanEmailListProperties(
                                   int listNo,
                                   ArrayList<ScanEmailItem> emails,
                                   String emailGrpName,
                                   Boolean select
    ) {
        this.selected = false; // 選択ON/OFF
        this.listNo = listNo;
        this.emails = emails;
        this.emailGrpName = emailGrpName;
        this.selected = select;
    }

    public static ScanEmailListProperties getInstance() {
        return instance;
    }

    public int getListNo() {
        return this.listNo;
    }

    public void setListNo(int listNo){
      this.listNo = listNo;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this object.
     * The constructor and setEmails likewise keep the caller's list rather than a copy.
     */
    public ArrayList<ScanEmailItem> getEmails() {
        return this.emails;
    }

    public void setEmails(ArrayList<ScanEmailItem> emails){
        this.emails = emails;
    }

    public String getEmailGrpName() {
        return this.emailGrpName;
    }

    public void setEmailGrpName(String emailGrpName) {
        this.emailGrpName = emailGrpName;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
