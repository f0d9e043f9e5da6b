/*
 * Describes a product or, when bProduct is false, a news item, with price, spec, counts, shop
 * details and share data, and passes it between components as a Parcelable. Shop data and extra
 * data arrive in groups after construction through setShopInfo and setExtInfo. A Parcel carries
 * id, name, price, spec, href, the three flags, detail URL, point and comment counts and the shop
 * fields. Icon URL, icon list, favourite and share counts, favourable text and the wap and share
 * data are not written, so a rebuilt copy has them null or at their initializers.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

//产品类名
public class ProductInfo implements Parcelable {
	private boolean bProduct = true; 	// 产品/资讯
	private String id;			// id
	private String name;		//	 产品/资讯名称
	private String strPrice;			// 产品价格
	public String strPointNum = ""; 	// 积分量
	private String strFavNum;		// 收藏量
	private String strSpec = ""; 	// 产品规格
	private String strCommentNum = "";	// 点评量
	private String strShareNum; 	// 分享量
	private String strFavorable; 	// 优惠活动
	public boolean bFav; 	// false-未收藏，true-已收藏
	public String strDetailURL = ""; 	// 产品详情地址
	private String iconUrl;		// 产品图标
	private String href = "";// 资讯链接地址
	/**
	 * Filled one URL at a time by addIconUrl.
	 */
	private ArrayList<String> iconUrlList = new ArrayList<>();

    private String strShopName = "";
    private String strShopAddr = "";
    private String strShopDistance = "";
    private String strShopRate = "";
    private boolean bTuijian = false;

    private String wapUrl = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImgUrl = "";
    private String shareUrl = "";

	public String getWapUrl(){ return wapUrl; }

	public String getShareTitle(){ return shareTitle; }

	public String getShareContent(){ return shareContent; }

	public String getShareImgUrl(){ return shareImgUrl; }

	public String getShareUrl(){ return shareUrl; }

	/**
	 * Any collect flag other than "0", even an empty string, marks the item as favourited.
	 */
	public void setExtInfo(String _wapUrl, String _collectFlag, String _shareTitle, String _shareContent, String _shareImgUrl, String _shareUrl){
		wapUrl = _wapUrl;
		if(_collectFlag.equals("0"))
			bFav = false;
		else
			bFav = true;
		shareTitle = _shareTitle;
		shareContent = _shareContent;
		shareImgUrl = _shareImgUrl;
		shareUrl = _shareUrl;

	}

    /**
     * Only "1" sets the recommended flag; other values clear it.
     */
    public  void setShopInfo(String strName, String strAddr, String strDist, String strRate, String strTuijian)
    {
        strShopName = strName;
        strShopAddr = strAddr;
        strShopDistance = strDist;
        strShopRate = strRate;
        if(strTuijian.equals("1"))
            bTuijian = true;
        else
            bTuijian = false;
    }
    public String getShopRate(){
        return strShopRate;
    }

    public String getShopName(){
        return strShopName;
    }

    public String getShopAddr(){
        return strShopAddr;
    }

    public String getShopDistance(){
        return strShopDistance;
    }

	public boolean getBeProduct()
	{
		return bProduct;
	}
	
	public void addIconUrl(String _url)
	{
		iconUrlList.add(_url);
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this object.
	 */
	public ArrayList<String> getIconUrlList()
	{
		return iconUrlList;
	}
	
	public String getHref()
	{
		return href;
	}
	
	public void setHref(String _href)
	{
		href = _href;
	}
	
	public String getShareNum()
	{
		return strShareNum;
	}
	
	public String getFavorable()
	{
		return strFavorable;
	}
	
	public boolean getFav()
	{
		return bFav;
	}
	
	public String getSpec()
	{
		return strSpec;
	}

	/**
	 * In this short form bProduct stays true and spec stays empty, so getName returns the bare
	 * name; favourite, share and favourable values stay null.
	 */
	public ProductInfo(String _id, String _name, String _otherPrice,
			String _otherIconUrl, String _strDetailURL) {
		super();
		id = _id;
		name = _name;
		strPrice = _otherPrice;
		iconUrl = _otherIconUrl;
		strDetailURL = _strDetailURL;
	}
	
	public ProductInfo(boolean _bProduct, String _id, String _name, String _sPrice, String _sFavNum,
			String _sIconUrl, String _sHref, String _sSpec, boolean _bFav, String _sFavorable, String _sShareNum
			, String _strDetailURL, String _strCommentNum) {
		super();
		bProduct = _bProduct;
		id = _id;
		name = _name;
		iconUrl = _sIconUrl;
		strFavNum = _sFavNum;
		strPrice = _sPrice;
		strSpec = _sSpec;
		bFav = _bFav;
		strFavorable = _sFavorable;
		strShareNum = _sShareNum;
		href = _sHref;
		strDetailURL = _strDetailURL;
		strCommentNum = _strCommentNum;
		
	}

	public String getId() {
		return id;
	}

	/**
	 * Adds the spec in parentheses when it is set: name "Tea" with spec "500g" gives "Tea (500g)".
	 */
	public String getName() {
		if(strSpec.equals(""))
			return name;
		else
			return name + " (" + strSpec + ")";
	}

	public void setName(String _otherName) {
		name = _otherName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String _otherIconUrl) {
		iconUrl = _otherIconUrl;
	}

	public String getPrice() {
		return strPrice;
	}
	
	public String getFavNum() {
		return strFavNum;
	}
	
	public String getCommentNum() {
		return strCommentNum;
	}
    public boolean getBeTuijian()
    {
        return bTuijian;
    }

	@Override
	public int describeContents() {	return 0; }

	/**
	 * Booleans travel as "true" or "false" strings and are turned back with Boolean.parseBoolean.
	 * The order of all fifteen values here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(strPrice);
		dest.writeString(strSpec);
		dest.writeString(href);
		dest.writeString(String.valueOf(bFav));
		dest.writeString(String.valueOf(bProduct));
		dest.writeString(strDetailURL);
		dest.writeString(strPointNum);
		dest.writeString(strCommentNum);

        dest.writeString(strShopName);
        dest.writeString(strShopAddr);
        dest.writeString(strShopDistance);
        dest.writeString(strShopRate);
        dest.writeString(String.valueOf(bTuijian));
	}
	
	public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>(){
		public ProductInfo createFromParcel(Parcel source) { //4.反序列化对象
			return new ProductInfo(source);
		}
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};

	/**
	 * Fields not read here keep their initializers: iconUrlList is empty, wapUrl and the share
	 * fields are empty strings, and iconUrl, strFavNum, strShareNum and strFavorable are null.
	 */
	private ProductInfo(Parcel source) {
		id = source.readString();
		name = source.readString();
		strPrice = source.readString();
		strSpec = source.readString();
		href = source.readString();
		bFav = Boolean.parseBoolean(source.readString());
		bProduct = Boolean.parseBoolean(source.readString());
		strDetailURL = source.readString();
		strPointNum = source.readString();
		strCommentNum = source.readString();

        strShopName = source.readString();
        strShopAddr = source.readString();
        strShopDistance = source.readString();
        strShopRate = source.readString();
        bTuijian = Boolean.parseBoolean(source.readString());
	}
}
