/*
 * Holds one contact address: id, name, phone, youbian, quyu, street, address and a default flag.
 * Every field except id is public and can be written directly. The Parcel form is eight strings,
 * with the flag written as its String.valueOf text and read back with Boolean.parseBoolean.
 * writeToParcel and the private constructor must keep the same order.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfo implements Parcelable {
    /**
     * Leaves every string empty and bDefault false.
     */
    public AddressInfo() {

    }

    public AddressInfo(String _id, String _name, String _phone, String _youbian, String _quyu, String _street, String _address, boolean bdefault) {
        id = _id;
        name = _name;
        phone = _phone;
        youbian = _youbian;
        quyu = _quyu;
        street = _street;
        address = _address;
        bDefault = bdefault;
    }

    private AddressInfo(Parcel _in) {
        id = _in.readString();
        name = _in.readString();
        phone = _in.readString();
        youbian = _in.readString();
        quyu = _in.readString();
        street = _in.readString();
        address = _in.readString();
        // parseBoolean gives true only for "true" in any case; any other text, or null, gives
        // false.
        bDefault = Boolean.parseBoolean(_in.readString());
    }

    /**
     * Unlike the other fields, id is private and changed only through setID.
     */
    private String id = "";
    public String name = "";
    public String phone = "";
    public String youbian = "";
    public String quyu = "";
    public String street = "";
    public String address = "";
    public boolean bDefault = false;

    public String getID() {
        return this.id;
    }

    public void setID(String strId) {
        this.id = strId;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getYoubian() {
        return this.youbian;
    }

    public String getQuyu() {
        return this.quyu;
    }

    public String getStreet() {
        return this.street;
    }

    public boolean getIsDefault() {
        return bDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(youbian);
        dest.writeString(quyu);
        dest.writeString(street);
        dest.writeString(address);
        // Writes "true" or "false" so the reading constructor can parse it back.
        dest.writeString(String.valueOf(bDefault));
    }

    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {

        @Override
        public AddressInfo createFromParcel(Parcel source) {
            return new AddressInfo(source);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
