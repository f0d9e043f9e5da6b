/*
 * Holds one shop comment (author, avatar, time, text and rating) with an optional reply and a list
 * of image URLs, and passes it between components as a Parcelable. Images are added one at a time
 * through addImage and read back in full or capped at six. The Parcel carries every field except
 * replyFlag. The reply fields go out in content, head image, name, time order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentInfo implements Parcelable {

    private String id = ""; // 商家id
    public String name = ""; // 用户名
    public String strHeadImg = ""; // 头像
    public String pulishTime = ""; // 发布时间
    public String strContent = ""; // 内容
    /**
     * The rating is kept as text and defaults to "0.0".
     */
    public String strRate = "0.0"; // 评价
    /**
     * Not written to a Parcel, so a rebuilt copy has false.
     */
    public boolean replyFlag = false; // 回复标志
    private ArrayList<String> imgUrlList = new ArrayList<>();
    public String strReplayName = ""; // 留言人名称
    public String strReplayHeadImg = ""; // 留言头像
    public String strReplayTime = ""; // 留言时间
    public String strReplayContent = ""; // 留言内容

    /**
     * Leaves every field at its initializer: empty strings, a "0.0" rating, no reply flag and no
     * images.
     */
    public ShopCommentInfo() {
        super();
    }

    /**
     * With this constructor the reply fields stay empty.
     */
    public ShopCommentInfo(String id, String name, String strHeadImg,
                           String pulishTime, String strContent, String strRate) {
        super();
        this.id = id;
        this.name = name;
        this.strHeadImg = strHeadImg;
        this.pulishTime = pulishTime;
        this.strContent = strContent;
        this.strRate = strRate;
    }

    public ShopCommentInfo(String id, String name, String strHeadImg,
                           String pulishTime, String strContent, String strRate,
                           String strReplayName, String strReplayHeadImg, String strReplayTime,
                           String strReplayContent) {
        super();
        this.id = id;
        this.name = name;
        this.strHeadImg = strHeadImg;
        this.pulishTime = pulishTime;
        this.strContent = strContent;
        this.strRate = strRate;

        this.strReplayName = strReplayName;
        this.strReplayHeadImg = strReplayHeadImg;
        this.strReplayTime = strReplayTime;
        this.strReplayContent = strReplayContent;
    }
    /**
     * Caps the result at six entries. With eight images it returns the first six as a subList view
     * backed by imgUrlList; with four it returns imgUrlList itself. Either way, changes show
     * through in both directions.
     */
    public List<String> getTop2ImagUrls()
    {
        if (imgUrlList.size() >= 6)
            return imgUrlList.subList(0, 6);
        else
            return imgUrlList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrHeadImg() {
        return strHeadImg;
    }

    public void setStrHeadImg(String strHeadImg) {
        this.strHeadImg = strHeadImg;
    }

    public String getPulishTime() {
        return pulishTime;
    }

    public void setPulishTime(String pulishTime) {
        this.pulishTime = pulishTime;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    public String getStrRate() {
        return strRate;
    }

    public void setStrRate(String strRate) {
        this.strRate = strRate;
    }

    public boolean getReplyFlag() {
        return replyFlag;
    }

    public void setReplyFlag(boolean replyFlag) {
        this.replyFlag = replyFlag;
    }

    /**
     * Returns the live list, so additions by callers land on this comment.
     */
    public ArrayList<String> getImgUrls() {
        return imgUrlList;
    }

    public void addImage(String _url) {
        imgUrlList.add(_url);
    }

    public String getStrReplayName() {
        return strReplayName;
    }

    public void setStrReplayName(String strReplayName) {
        this.strReplayName = strReplayName;
    }

    public String getStrReplayHeadImg() {
        return strReplayHeadImg;
    }

    public void setStrReplayHeadImg(String strReplayHeadImg) {
        this.strReplayHeadImg = strReplayHeadImg;
    }

    public String getStrReplayTime() {
        return strReplayTime;
    }

    public void setStrReplayTime(String strReplayTime) {
        this.strReplayTime = strReplayTime;
    }

    public String getStrReplayContent() {
        return strReplayContent;
    }

    public void setStrReplayContent(String strReplayContent) {
        this.strReplayContent = strReplayContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reply fields go out content first and name third, unlike their declaration order; the
     * Parcel constructor reads the same sequence, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(strHeadImg);
        dest.writeString(pulishTime);
        dest.writeString(strContent);
        dest.writeString(strRate);

        dest.writeString(strReplayContent);
        dest.writeString(strReplayHeadImg);
        dest.writeString(strReplayName);
        dest.writeString(strReplayTime);
        dest.writeStringList(imgUrlList);
    }

    public static final Parcelable.Creator<ShopCommentInfo> CREATOR = new Parcelable.Creator<ShopCommentInfo>() {
        public ShopCommentInfo createFromParcel(Parcel source) { // 4.反序列化对象
            return new ShopCommentInfo(source);
        }

        public ShopCommentInfo[] newArray(int size) {
            return new ShopCommentInfo[size];
        }
    };

    /**
     * readStringList appends into imgUrlList, which the field initializer has already created
     * empty before this body runs.
     */
    private ShopCommentInfo(Parcel source) {
        id = source.readString();
        name = source.readString();
        strHeadImg = source.readString();
        pulishTime = source.readString();
        strContent = source.readString();
        strRate = source.readString();
        strReplayContent = source.readString();
        strReplayHeadImg = source.readString();
        strReplayName = source.readString();
        strReplayTime = source.readString();
        source.readStringList(imgUrlList);
    }
}
