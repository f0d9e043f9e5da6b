/*
 * Holds the signed-in user's profile and session, with one shared instance returned by
 * getInstance. setInstance copies every field from another instance into that shared one instead
 * of replacing it, so code already holding the shared instance sees the new values. Only doctorId
 * and accessToken are kept in the default SharedPreferences: saveUserInfo writes them and
 * initUserInfo reads them back. The other fields live in memory or travel in a Parcel.
 * saveUserInfo with false clears most fields, logs out of RongIM and then saves an empty id and
 * token.
 */
package com.galrotix.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import io.rong.imkit.RongIM;

public class AppUserInfo implements Parcelable {
    /**
     * Created when the class loads and shared by all callers of getInstance and setInstance.
     */
    private static AppUserInfo appUserInfo = new AppUserInfo();

    public AppUserInfo() {

    }

    /**
     * Reads seventeen strings in the same order that writeToParcel writes them, with isLogin
     * carried as text.
     */
    private AppUserInfo(Parcel _in) {
        this.doctorId = _in.readString();
        this.strName = _in.readString();
        this.accessToken = _in.readString();
        this.strImgUrl = _in.readString();
        this.strAccount = _in.readString();
        // Only the text "true", in any case, gives true; anything else, including null, gives
        // false.
        this.isLogin = Boolean.parseBoolean(_in.readString());
        this.mobile = _in.readString();
        this.shopId = _in.readString();
        this.shopImg = _in.readString();
        this.shopName = _in.readString();
        this.cityID = _in.readString();
        this.address = _in.readString();
        this.fixPhone = _in.readString();
        this.linkman = _in.readString();
        this.doctorImToken = _in.readString();
        this.doctorImId = _in.readString();
        this.role = _in.readString();
    }

    public static AppUserInfo getInstance() {
        return appUserInfo;
    }

    /**
     * Copies field by field through infoIn's getters, including the login flag and the IM token
     * and id. A null infoIn throws on the first call.
     */
    public static void setInstance(AppUserInfo infoIn) {
        appUserInfo.doctorId = infoIn.getID();
        appUserInfo.strName = infoIn.getName();
        appUserInfo.accessToken = infoIn.getAccessToken();
        appUserInfo.strImgUrl = infoIn.getImgUrl();
        appUserInfo.strAccount = infoIn.getUserAccount();
        appUserInfo.isLogin = infoIn.isLogin();
        appUserInfo.mobile = infoIn.getMobile();
        appUserInfo.shopId = infoIn.getShopID();
        appUserInfo.shopImg = infoIn.getShopImg();
        appUserInfo.shopName = infoIn.getShopName();
        appUserInfo.cityID = infoIn.getCityID();
        appUserInfo.address = infoIn.getAddress();
        appUserInfo.fixPhone = infoIn.getFixPhone();
        appUserInfo.linkman = infoIn.getLinkman();
        appUserInfo.doctorImToken = infoIn.getIMToken();
        appUserInfo.doctorImId = infoIn.getIMId();
        appUserInfo.role = infoIn.getRole();
    }

    /**
     * Sets the IM token and IM id together; neither is saved to SharedPreferences.
     */
    public void setIMInfo(String strToken, String id) {
        doctorImToken = strToken;
        doctorImId = id;
    }

    public String getIMToken() {
        return this.doctorImToken;
    }

    public String getIMId() {
        return this.doctorImId;
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    public void setLogin(boolean bLogin) {
        isLogin = bLogin;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFixPhone() {
        return this.fixPhone;
    }

    public void setFixPhone(String fixPhone) {
        this.fixPhone = fixPhone;
    }

    public String getLinkman() {
        return this.linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getCityID() {
        return this.cityID;
    }

    public void setCityID(String _cityID) {
        this.cityID = _cityID;
    }

    public String getShopID() {
        return this.shopId;
    }

    public void setShopID(String _shopId) {
        this.shopId = _shopId;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String _mobile) {
        this.mobile = _mobile;
    }

    public String getUserName() {
        return this.strName;
    }

    public void setUserName(String str) {
        this.strName = str;
    }

    public void setID(String strId) {
        this.doctorId = strId;
    }

    public String getID() {
        return this.doctorId;
    }

    public String getImgUrl() {
        return this.strImgUrl;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Null or empty input is ignored, so this cannot clear the token; saveUserInfo with false is
     * what empties it.
     */
    public void setAccessToken(String str) {
        if (str != null && !str.isEmpty())
            this.accessToken = str;
    }

    public String getName() {
        return this.strName;
    }

    public String getUserAccount() {
        return this.strAccount;
    }

    public void SetUserAccount(String str) {
        strAccount = str;
    }

    public void setImgUrl(String str) {
        strImgUrl = str;
    }

    public String getShopName() {
        return this.shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopImg() {
        return this.shopImg;
    }

    public void setShopImg(String _shopImg) {
        this.shopImg = _shopImg;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Restores only the id and the token, each "" when nothing was saved. isLogin and the other
     * fields stay as they are.
     */
    public void initUserInfo(Context contxt) {
        SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(contxt);
        this.doctorId = mPerferences.getString("strID", "");
        this.accessToken = mPerferences.getString("accessToken", "");
    }

    public void saveUserInfo(Context contxt, boolean bLogin) {
        this.isLogin = bLogin;
        // Clears the profile and shop fields. mobile, cityID and the two IM fields are not cleared
        // here.
        if (!this.isLogin) {
            this.doctorId = "";
            this.strName = "";
            this.strAccount = "";
            this.strImgUrl = "";
            this.accessToken = "";
            this.shopId = "";
            this.shopImg = "";
            this.shopName = "";
            this.address = "";
            this.linkman = "";
            this.fixPhone = "";
            this.role = "";
            // The RongIM instance is checked for null before logout is called on it.
            if (RongIM.getInstance() != null)
                RongIM.getInstance().logout();
        }
        // Runs for both login and logout: on logout it saves the just-emptied id and token, on
        // login the current ones.
        SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(contxt);
        SharedPreferences.Editor mEditor = mPerferences.edit();
        mEditor.putString("strID", this.doctorId);
        mEditor.putString("accessToken", this.accessToken);
        // commit writes to storage before it returns; its boolean result is not checked.
        mEditor.commit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private Parcel constructor; isLogin goes in as "true" or
        // "false".
        dest.writeString(this.doctorId);
        dest.writeString(this.strName);
        dest.writeString(this.accessToken);
        dest.writeString(this.strImgUrl);
        dest.writeString(this.strAccount);
        dest.writeString(String.valueOf(this.isLogin));
        dest.writeString(this.mobile);
        dest.writeString(this.shopId);
        dest.writeString(this.shopImg);
        dest.writeString(this.shopName);
        dest.writeString(this.cityID);
        dest.writeString(this.address);
        dest.writeString(this.fixPhone);
        dest.writeString(this.linkman);
        dest.writeString(this.doctorImToken);
        dest.writeString(this.doctorImId);
        dest.writeString(this.role);
    }

    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {

        @Override
        public AppUserInfo createFromParcel(Parcel source) {
            return new AppUserInfo(source);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };

    /**
     * Every string starts as "", so getters return "" rather than null until a setter stores
     * something else.
     */
    private String doctorId = "";
    private String strName = "";
    private String accessToken = "";
    private String strImgUrl = "";
    private String strAccount = "";
    private boolean isLogin = false;
    private String mobile = "";
    private String shopId = "";
    private String shopImg = "";
    private String shopName = "";
    private String cityID = "";
    private String address = "";
    private String fixPhone = "";
    private String linkman = "";
    private String doctorImToken = "";
    private String doctorImId = "";
    private String role = "";
}
