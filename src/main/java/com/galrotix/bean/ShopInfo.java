/*
 * Holds one shop's name, position text, images, rate, counts, phone numbers, favourite flag and
 * map coordinates, and carries them between Android components as a Parcelable. An object is built
 * with one of three public constructors and then filled in through addIconUrl, addPhone,
 * setInfoExt and setLatlng. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order. Coordinates are kept as a Baidu LatLng, which getLatLng creates at (0, 0)
 * when nothing has set it.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;

import java.util.ArrayList;
import java.util.List;

public class ShopInfo implements Parcelable {
	/**
	 * Android uses this to rebuild instances from a Parcel through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ShopInfo> CREATOR
			= new Parcelable.Creator<ShopInfo>() {
		public ShopInfo createFromParcel(Parcel in) {
			return new ShopInfo(in);
		}

		public ShopInfo[] newArray(int size) {
			return new ShopInfo[size];
		}
	};

	public String strID = "";
	private String strName = "";
	private String strCity = "";
	public String strPosition = "";
	public String strShopImg = "";
	/**
	 * addIconUrl keeps this list index-aligned with iconTitleList, so the title at index i belongs
	 * to the URL at index i.
	 */
	private ArrayList<String> strIconUrl = new ArrayList<String>();
	private ArrayList<String> iconTitleList = new ArrayList<String>();
	public boolean bFav = false;
	private LatLng latlng = null;
	private String strDistance = "";
	public String strRate = "0.0";
	private String strCommentCount = "";
	public String strYuyueTime = "";
	public boolean bHasNewMsg = false;
	public String strYuyueID = "";
	private String strCollectCount = "";
	private String imgCount = ""; //风采图片数
	private List<String> strPhoneNoList = new ArrayList<String>();



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in ShopInfo(Parcel). strCity, latlng and strDistance
	 * are not written, so an unparceled copy has "" for those strings and null coordinates until
	 * setLatlng runs.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strID);
		dest.writeString(strName);
		// The flag travels as the string "true" or "false", and Boolean.parseBoolean turns it back
		// into a boolean on reading.
		dest.writeString(String.valueOf(bFav));
		dest.writeString(strPosition);
		dest.writeStringList(strIconUrl);
		dest.writeStringList(iconTitleList);
		dest.writeString(strRate);
		dest.writeString(strShopImg);
		dest.writeString(strYuyueTime);
		dest.writeString(strYuyueID);
		dest.writeString(strCollectCount);
		dest.writeString(imgCount);
		dest.writeString(strCommentCount);
		dest.writeStringList(strPhoneNoList);
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them. Reading into the string
	 * lists works because the field initializers have already created them.
	 */
	private ShopInfo(Parcel in) {
		strID = in.readString();
		strName = in.readString();
		bFav = Boolean.parseBoolean(in.readString());
		strPosition = in.readString();
		in.readStringList(strIconUrl);
		in.readStringList(iconTitleList);
		strRate = in.readString();
		strShopImg = in.readString();
		strYuyueTime = in.readString();
		strYuyueID = in.readString();
		strCollectCount = in.readString();
		imgCount = in.readString();
		strCommentCount = in.readString();
		in.readStringList(strPhoneNoList);
	}

	public ShopInfo(String _strName, String _strPosition) {
		this.strName = _strName;
		this.strPosition = _strPosition;
	}

	public ShopInfo(String strID, String strName, String strShopImg) {
		this.strID = strID;
		this.strName = strName;
		this.strShopImg = strShopImg;
	}

	/**
	 * _strIconUrl is stored as the shop image, not in the icon list. locationX goes in as
	 * longitude and locationY as latitude, because the LatLng constructor takes latitude first.
	 */
	public ShopInfo(String _strID, String _strName, String _strPosition, String _strIconUrl,
					boolean _bFav, String _strPhone, String _strRate, String _strCommentCount,
					String _strDistance, String locationX, String locationY, String _strCollectCount) {
		this.strID = _strID;
		this.strName = _strName;
		this.strPosition = _strPosition;
		this.strCommentCount = _strCommentCount;
		this.strDistance = _strDistance;
		this.strShopImg = _strIconUrl;
		this.strCity = "";
		this.bFav = _bFav;
		this.strCollectCount = _strCollectCount;
		this.strRate = _strRate;

		// When DataConvert.bDebug is true, fixed coordinates replace the ones passed in.
		if(DataConvert.bDebug) {
			locationY = "31.255109";
			locationX = "120.733607";
		}
		this.latlng = new LatLng(Common.parseDouble(locationY), Common.parseDouble(locationX));
	}

	/**
	 * Overwrites the collect and comment counts that the long constructor set.
	 */
	public void setInfoExt(String _imgCount, String _collectCount, String _commentCount) {
		this.imgCount = _imgCount;
		this.strCollectCount = _collectCount;
		this.strCommentCount = _commentCount;
	}

	public String getFengcaiNum() {
		return imgCount;
	}

	public String getCollectCount() {
		return strCollectCount;
	}

	/**
	 * Uses the same debug override and argument order as the long constructor: X is longitude, Y
	 * is latitude.
	 */
	public void setLatlng(String locationX, String locationY) {
		if(latlng != null)
			latlng = null;

		if(DataConvert.bDebug) {
			locationY = "31.255109";
			locationX = "120.733607";
		}
		this.latlng = new LatLng(Common.parseDouble(locationY), Common.parseDouble(locationX));
	}

	public String getCommentCount() {
		return strCommentCount;
	}

	public String getShopRate() {
		return strRate;
	}

	public String getDistance() {
		return strDistance;
	}

	/**
	 * Both lists grow together, so each title stays paired with its URL.
	 */
	public void addIconUrl(String strUrl, String strTitle) {
		strIconUrl.add(strUrl);
		iconTitleList.add(strTitle);
	}

	public ArrayList<String> getTitleList() {
		return iconTitleList;
	}

	/**
	 * Returns the internal list itself, so a caller's changes show up in this object and in what
	 * writeToParcel writes.
	 */
	public ArrayList<String> getIconList() {
		return strIconUrl;
	}

	public List<String> getPhoneNoList() {
		return strPhoneNoList;
	}

	/**
	 * Null or empty numbers are skipped, so this method never adds a blank entry.
	 */
	public void addPhone(String strPhone) {
		if(strPhone == null || strPhone.equals(""))
			return;
		strPhoneNoList.add(strPhone);
	}

	/**
	 * Shops built without coordinates get (0, 0), and that object is kept for later calls.
	 */
	public LatLng getLatLng() {
		if (latlng == null)
			latlng = new LatLng(0, 0);

		return latlng;
	}

	public String getID() {
		return strID;
	}

	public String getName() {
		return strName;
	}

	public String getPosition() {
		return strPosition;
	}


	public void setName(String name) {
		this.strName = name;
	}

	public String getFirstIconUrl() {
		return strShopImg;
	}

	public boolean getBeFav() {
		return bFav;
	}
}
