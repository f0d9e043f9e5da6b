/*
 * Models one topic: its author, content, counters, position, tags, image URLs, zan image URLs and
 * comments. It is passed between Android components as a Parcelable. The twelve-argument
 * constructor and setTopicInfo fill the same fields in the same way and then split the tag string
 * into listTag. Images, zan images and comments are added afterwards through the add methods.
 * writeToParcel and TopicInfo(Parcel) must keep one field order, and only some of the fields
 * travel through a Parcel.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrotix.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicInfo implements Parcelable{
	public static final Parcelable.Creator<TopicInfo> CREATOR
			= new Parcelable.Creator<TopicInfo>() {
		public TopicInfo createFromParcel(Parcel in) {
			return new TopicInfo(in);
		}

		public TopicInfo[] newArray(int size) {
			return new TopicInfo[size];
		}
	};
	private String id = "";
	private String name = "";
	private String strHeadImg = "";
	public String pulishTime = "";
	public String strContent = "";
	private String strNumView = "0";
	public String strNumZan = "0";
	public String strNumComment = "0";
	public boolean isGuanZhu = false;
	public boolean isZan = false;
	public boolean isJubao = false;
	public boolean isJin = false;
	public String strPos = "";
	public String strTaocan = "";
	private String strTaocanPrice = "";
	public String strProductID = "";
	public String strServiceID = "";
	public String strCircleName = "";
	public String diaryDate = "";
	public String strUserID = "";
	public String locationX = "";
	public String locationY = "";
	public String strShopID = "";
	public ArrayList<String> listTag = new ArrayList<String>();
	/**
	 * Each comment is a map with the keys writer, commentImgUrl, content and time, as built by
	 * addComment.
	 */
	private List<HashMap<String, Object>> comments = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> imgUrlList = new ArrayList<String>();
	/**
	 * Stays at seven entries or fewer while it is changed only through addZanImage.
	 */
	private ArrayList<String> imgZanList = new ArrayList<String>();

	public void clearimgUrlList() {
		imgUrlList.clear();
	}

	/**
	 * Tags are appended to listTag rather than replacing it, so calling this twice on one object
	 * repeats the tags. _strPos and _tag must be non-null, because equals and replace are called
	 * on them.
	 */
	public void setTopicInfo(String _id, String _strUserID, String _name, String _strHeadImg, String _strContent, String _pulishTime, String _strNumView, String _strNumZan, String _strNumComment, boolean _isJin, String _strPos, String _tag) {
		this.name = _name;
		this.strUserID = _strUserID;
		this.strNumView = _strNumView;
		this.strNumZan = _strNumZan;
		this.strNumComment = _strNumComment;
		this.strHeadImg = _strHeadImg;
		this.strContent = _strContent;
		this.pulishTime = _pulishTime;
		this.id = _id;
		this.isJin = _isJin;
		this.strPos = _strPos;

		// The literal text "null" counts as no position.
		if(this.strPos.equals("null"))
			this.strPos = "";

		// Quotes are stripped before splitting on commas, so "\"a\",\"b\"" yields a and b. An
		// empty tag string splits into one empty piece, which addTag drops.
		String[] tagArr = _tag.replace("\"", "").split(",");
		for (String str : tagArr) {
			addTag(str);
		}
	}

	/**
	 * Reads in the order writeToParcel writes. isZan, isJin, strTaocan, strTaocanPrice,
	 * strProductID, strServiceID, strCircleName, strShopID, locationX, locationY and the comments
	 * are not carried, so they keep their initial values.
	 */
	private TopicInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		isGuanZhu = Boolean.parseBoolean(in.readString());
		isJubao = Boolean.parseBoolean(in.readString());
		strNumComment = in.readString();
		strNumView = in.readString();
		strNumZan = in.readString();
		strHeadImg = in.readString();
		pulishTime = in.readString();
		strContent = in.readString();
		strUserID = in.readString();
		strPos = in.readString();
		in.readStringList(imgUrlList);
		in.readStringList(imgZanList);
		in.readStringList(listTag);
		diaryDate = in.readString();
	}

	/**
	 * Leaves every field at its initializer value: empty strings, "0" counters and empty lists.
	 */
	public TopicInfo(){}

	public TopicInfo(String _id, String _strContent, String _pulishTime, String _strPos) {
		this.strContent = _strContent;
		this.pulishTime = _pulishTime;
		this.id = _id;
		this.strPos = _strPos;
	}

	public TopicInfo(String _id, String _strUserID, String _name, String _strHeadImg, String _strContent, String _pulishTime, String _strNumView, String _strNumZan, String _strNumComment, boolean _isJin, String _strPos, String _tag) {
		this.name = _name;
		this.strUserID = _strUserID;
		this.strNumView = _strNumView;
		this.strNumZan = _strNumZan;
		this.strNumComment = _strNumComment;
		this.strHeadImg = _strHeadImg;
		this.strContent = _strContent;
		this.pulishTime = _pulishTime;
		this.id = _id;
		this.isJin = _isJin;
		this.strPos = _strPos;

		if(this.strPos.equals("null"))
			this.strPos = "";

		
		String[] tagArr = _tag.replace("\"", "").split(",");
		for (String str : tagArr) {
			addTag(str);
		}
	}

	/**
	 * Empty pieces are skipped, so tags added through this method are never blank.
	 */
	public void addTag(String str) {
		if(!str.equals(""))
			listTag.add(str);
	}

	public String getTopicUserID() {
		return strUserID;
	}

	public String getTaocan() {
		return strTaocan;
	}

	public String getTaocanPrice() {
		return strTaocanPrice;
	}

	public String getPos() {
		return strPos;
	}

	public void setID(String strID) {
		id = strID;
	}

	public String getID() {
		return id;
	}

	public String getNumView() {
		return strNumView;
	}

	public String getNumZan() {
		return strNumZan;
	}

	public String getNumComment() {
		return strNumComment;
	}

	public String getName() {
		return name;
	}

	public String getPulishTime() {
		return pulishTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return strHeadImg;
	}

	/**
	 * Returns a subList view of the first two URLs, or of the only URL if there is one, or null
	 * when the list is empty. For example, three URLs give the first two.
	 */
	public List<String> getTop2ImagUrls() {
		return imgUrlList.size() >= 2 ? imgUrlList.subList(0, 2) : (imgUrlList.size() == 1 ? imgUrlList.subList(0, 1) : null);
	}

	public ArrayList<String> getImgUrls() {
		return imgUrlList;
	}

	public List<String> getZanImgs() {
		// Caps the returned view at the first seven entries.
		return (imgZanList.size() > 7) ? imgZanList.subList(0, 7) : imgZanList;
	}
	/**
	 * Looks up strCircleName in Common.circleTypeList with indexOf.
	 */
	public int getCircleIndex() {
		return Common.circleTypeList.indexOf(strCircleName);
	}

	public List<HashMap<String, Object>> getComments() {
		return comments;
	}

	public void clearComments() {
		comments.clear();
	}

	public void clearZanImgs() {
		imgZanList.clear();
	}

	/**
	 * With bTop the comment goes to index 0 and comes first; otherwise it goes to the end.
	 */
	public void addComment(boolean bTop, String strWriter, String commentImgUrl, String strContent, String strTime) {
		HashMap<String, Object> comment = new HashMap<String, Object>();
		comment.put("writer", strWriter);
		comment.put("commentImgUrl", commentImgUrl);
		comment.put("content", strContent);
		comment.put("time", strTime);
		if (bTop)
			comments.add(0, comment);
		else
			comments.add(comment);
	}

	/**
	 * Joins the tags with commas and cuts the trailing comma, so [a, b] gives "a,b" and no tags
	 * give "".
	 */
	public String getFormatTag() {
		String strRet = "";
		for (String str : listTag) {
			strRet += str + ",";
		}
		if (listTag.size() > 0)
			strRet = strRet.substring(0, strRet.length() - 1);
		return strRet;
	}

	public void addImage(String strUrl) {
		imgUrlList.add(strUrl);
	}

	/**
	 * When seven entries are already held, the oldest one at index 0 is dropped first, so adding
	 * an eighth keeps the count at seven.
	 */
	public void addZanImage(String strUrl) {
		if(imgZanList.size() >= 7)
			imgZanList.remove(0);

		imgZanList.add(strUrl);
	}

	/**
	 * Removes the first entry equal to strUrl, and does nothing if there is none.
	 */
	public void delZanImage(String strUrl) {
		imgZanList.remove(strUrl);
	}


	public String getContent() {
		return strContent;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans are written as strings and parsed back with Boolean.parseBoolean. The order must
	 * match TopicInfo(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(String.valueOf(isGuanZhu));
		dest.writeString(String.valueOf(isJubao));
		dest.writeString(strNumComment);
		dest.writeString(strNumView);
		dest.writeString(strNumZan);
		dest.writeString(strHeadImg);
		dest.writeString(pulishTime);
		dest.writeString(strContent);
		dest.writeString(strUserID);
		dest.writeString(strPos);
		dest.writeStringList(imgUrlList);
		dest.writeStringList(imgZanList);
		dest.writeStringList(listTag);
		dest.writeString(diaryDate);
	}
}
