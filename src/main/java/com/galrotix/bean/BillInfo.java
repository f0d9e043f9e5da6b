/*
 * Holds one bill's id, image URL and time; only the image URL can be changed after construction.
 */
package com.galrotix.bean;

public class BillInfo {
    public BillInfo() {

    }

    /**
     * Arguments are taken in the order id, then image URL, then time.
     */
    public BillInfo(String id, String url, String time) {
        strImgUrl = url;
        strTime = time;
        this.id = id;
    }

    private String id = "";
    private String strImgUrl = "";
    private String strTime = "";

    public void setImgUrl(String str) {
        strImgUrl = str;
    }

    public String getImgUrl() {
        return this.strImgUrl;
    }

    public String getTime() {
        return this.strTime;
    }
}
