/*
 * Holds one advertisement: its id, title, image URL, content URL and style. writeToParcel and the
 * private Parcel constructor must keep the same order of five strings. showTimes is not written to
 * the parcel, so after a round trip it is back to its default of 5.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ADInfo implements Parcelable {
    private String id = "";
    private String title = "";
    private String strImgUrl = "";
    private String strContentUrl = "";
    private String advertStyle = "";
    /**
     * Defaults to 5, and setShowTimes falls back to 5 for any value that is not positive.
     */
    private int showTimes = 5;

    private ADInfo(Parcel _in) {
        id = _in.readString();
        title = _in.readString();
        strImgUrl = _in.readString();
        strContentUrl = _in.readString();
        advertStyle = _in.readString();
    }

    public ADInfo(String _id, String _title, String _strImgUrl, String _strContentUrl, String _advertStyle) {
        id = _id;
        title = _title;
        strImgUrl = _strImgUrl;
        strContentUrl = _strContentUrl;
        advertStyle = _advertStyle;
    }

    public void setShowTimes(int times) {
        // For example setShowTimes(0) or setShowTimes(-3) both store 5, while setShowTimes(2)
        // stores 2.
        this.showTimes = times > 0 ? times : 5;
    }

    public int getShowTimes() {
        return this.showTimes;
    }

    public boolean bPic() {
        // Calls equals on advertStyle, so a null style passed to the public constructor throws
        // here.
        return advertStyle.equals("1");
    }

    public String getImgUrl() {
        return strImgUrl;
    }

    public String getContentUrl() {
        return strContentUrl;
    }

    public String getID() {
        return id;
    }

    public String getTitle() {
        // An empty title is replaced by "广告" and stored, so later calls and writeToParcel also see
        // that text.
        if (title.isEmpty())
            title = "广告";
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in the private Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(strImgUrl);
        dest.writeString(strContentUrl);
        dest.writeString(advertStyle);
    }

    public static final Parcelable.Creator<ADInfo> CREATOR = new Parcelable.Creator<ADInfo>() {

        @Override
        public ADInfo createFromParcel(Parcel source) {
            return new ADInfo(source);
        }

        @Override
        public ADInfo[] newArray(int size) {
            return new ADInfo[size];
        }
    };
}
