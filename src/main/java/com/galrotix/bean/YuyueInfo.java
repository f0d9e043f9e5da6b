/*
 * A plain holder for one Yuyue record (id, customer name, image URL, phone, time and an int
 * confirmed value) that can be passed between Android components as a Parcelable. Values come from
 * the six-argument constructor, or from the no-argument constructor followed by setters.
 * writeToParcel and YuyueInfo(Parcel) must handle the six fields in the same order.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Yuyue 预约信息
 */
public class YuyueInfo implements Parcelable {
    public static final Creator<YuyueInfo> CREATOR = new Creator<YuyueInfo>() {
        @Override
        public YuyueInfo createFromParcel(Parcel in) {
            return new YuyueInfo(in);
        }

        @Override
        public YuyueInfo[] newArray(int size) {
            return new YuyueInfo[size];
        }
    };
    private String yuyueId;
    private String customerName;
    private String imgUrl;
    private String phone;
    private String time;
    /**
     * Kept as an int and parcelled with writeInt and readInt, unlike the string fields.
     */
    private int confirmed;


    public YuyueInfo(String yuyueId, String customerName, String imgUrl, String phone, String time, int confirmed) {
        this.yuyueId = yuyueId;
        this.customerName = customerName;
        this.imgUrl = imgUrl;
        this.phone = phone;
        this.time = time;
        this.confirmed = confirmed;
    }

    /**
     * Leaves the strings null and confirmed at 0 until the setters run.
     */
    public YuyueInfo() {

    }


    public String getYuyueId() {
        return yuyueId;
    }

    public void setYuyueId(String yuyueId) {
        this.yuyueId = yuyueId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Reads five strings and then one int, mirroring writeToParcel. Changing one side without the
     * other shifts every later value.
     */
    private YuyueInfo(Parcel in) {
        yuyueId = in.readString();
        customerName = in.readString();
        imgUrl = in.readString();
        phone = in.readString();
        time = in.readString();
        confirmed = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings can pass through, since Parcel.writeString accepts null and readString returns
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yuyueId);
        dest.writeString(customerName);
        dest.writeString(imgUrl);
        dest.writeString(phone);
        dest.writeString(time);
        dest.writeInt(confirmed);
    }
}
