/*
 * Holds one coupon's data as an Android Parcelable so it can be passed between components. It also
 * gives small derived values: a type label, the taken percentage, the remaining count and the
 * parts of the use time. Identity in equals and hashCode switches on state: for state 1 the take
 * ID decides, otherwise the coupon ID. Writing to and reading from a Parcel walk the same fixed
 * field order, so a new field must go at the same position in both.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

//卡券信息
public class Coupons implements Parcelable  {
	private String id = "";				//卡券ID
	private String verifyCode = "";		//验证码
	private String name = "";				//店名称
	private String shopName = "";		//商户名称
	private String price = "";					//门槛价格
	private String title = "";						//优惠价格
	private String validDateStart = "";		//有效起始时间
	private String validDateEnd = "";		//有效结束时间
	private int state = 0;						//卡券状态:0-未使用;1-已使用;2-已过期
	private String useDate = "";				//使用时间
	private int allCount = 0;  				//总量
	private int takeCount = 0;				//已领取量
	private int limitCount = 0;				//限制用户领取数量
	private boolean bTakeable = true;			//是否可领取
	private boolean isExpire = false;			//是否过期
	private String nickName = "";				//领取人昵称
	private String takeId = "";				//领取ID
	private String strType = "未知";		//类型，0:买减，1:买赠，2:加购，3:礼品，4:提成
	/**
	 * Created with the object and never replaced, so it is not null here; this class only ever
	 * sets its image URL.
	 */
	private BillInfo billInfo = new BillInfo();
	/**
	 * isNeedTicket treats only "1" as true, so by default a receipt is required.
	 */
	private String needTicket = "1"; //是否需要小票
	private String sourceName = ""; //来源
	private String status = "";		//状态
	private String mark = "";//备注
    private List<String> ruleList = new ArrayList<>(); //规则
    private boolean isDuizhang = false; //是否是对账，true对账，false消券
    private String cantTicketNotice = ""; //无小票的提示
    private String commission = "";

	/**
	 * Leaves every field at its initializer: empty strings, zero counts, takeable, not expired and
	 * type "未知".
	 */
	public Coupons() { }

	/**
	 * This constructor and the ones below set only the fields they take; every other field keeps
	 * its initializer, such as needTicket "1".
	 */
	public Coupons(String _id, String _shopName, String _otherPrice,
			String _title, String _startTime, String _endTime,
			int _state) {
		super();
		id = _id;
		shopName = _shopName;
		price = _otherPrice;
		title = _title;
		validDateStart = _startTime;
		validDateEnd = _endTime;
		state = _state;
	}

	public Coupons(String _id, String _verifyCode, String _shopName,
			String _price, String _title, String _validDateStart,
			String _validDateEnd, int _state) {
		super();
		id = _id;
		verifyCode = _verifyCode;
		shopName = _shopName;
		price = _price;
		title = _title;
		validDateStart = _validDateStart;
		validDateEnd = _validDateEnd;
		state = _state;
	}
	
	public Coupons(String _id, String _verifyCode, String _shopName,
			String _price, String _title, String _validDateStart,
			String _validDateEnd, int _state, String _useDate) {
		super();
		id = _id;
		verifyCode = _verifyCode;
		shopName = _shopName;
		price = _price;
		title = _title;
		validDateStart = _validDateStart;
		validDateEnd = _validDateEnd;
		state = _state;
		useDate = _useDate;
	}
	
	/**
	 * The only constructor that sets needTicket, strType, sourceName and mark.
	 */
	public Coupons(String _id, String _code,String _name, String _shopName,
				   String _price, String _title, String _validDateStart,
				   String _validDateEnd, int _state, String _useDate, String _needTicket, String _strType, String _sourceName, String _mark) {
		super();
		id = _id;
        verifyCode = _code;
		name = _name;
		shopName = _shopName;
		price = _price;
		title = _title;
		validDateStart = _validDateStart;
		validDateEnd = _validDateEnd;
		state = _state;
		useDate = _useDate;
		needTicket = _needTicket;
		strType = _strType;
		sourceName = _sourceName;
		mark = _mark;
	}

	public Coupons(String _id, String _code, String _name, String _shopName,
				   String _price, String _title, String _validDateStart,
				   String _validDateEnd, int _state) {
		super();
		id = _id;
        verifyCode = _code;
		name = _name;
		shopName = _shopName;
		price = _price;
		title = _title;
		validDateStart = _validDateStart;
		validDateEnd = _validDateEnd;
		state = _state;
	}

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public boolean isDuizhang() {
        return isDuizhang;
    }

    public void setDuizhang(boolean duizhang) {
        isDuizhang = duizhang;
    }

    public String getCantTicketNotice() {
        return cantTicketNotice;
    }

    public void setCantTicketNotice(String cantTicketNotice) {
        this.cantTicketNotice = cantTicketNotice;
    }

    public boolean isNeedTicket(){
		return needTicket.equals("1");
	}

	/**
	 * Adds one take but never lets takeCount pass allCount: with allCount 10 and takeCount 10 it
	 * stays 10, and with allCount 0 it stays 0.
	 */
	public void addTakeCount(){
		takeCount++;
		if(takeCount > allCount)
			takeCount = allCount;
	}

	public List<String> getRuleList() {
        return ruleList;
    }

	/**
	 * Empty strings are skipped, so ruleList holds only non-empty rules; getRuleList hands out
	 * this same list, so callers change it in place.
	 */
	public void addRule(String _rule){
        if(ruleList != null && !_rule.equals(""))
            ruleList.add(_rule);
    }

	public String getMark() {
		return mark;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setStatus(String _status){ status = _status;}

	public String getStatus(){ return status; }

	/**
	 * Maps the codes "0" to "4" to their labels; any other value, including the default "未知",
	 * gives an empty string.
	 */
	public String getType(){
		return strType.equals("0")?"买减":strType.equals("1")?"买赠":strType.equals("2")?"加购":strType.equals("3")?"礼品":strType.equals("4")?"提成" : "";
	}

	public BillInfo getBillInfo(){ return billInfo; }

	/**
	 * For state 1 the take IDs are compared, otherwise the coupon IDs; only this object's state
	 * picks which, and null or a non-Coupons argument gives false.
	 */
	public boolean equals(Object obj){
		boolean ret = false;
		if(obj != null){
			if(this == obj){
				ret = true;
			}
			else{
				if(obj instanceof Coupons){
					if(this.state == 1)
						ret = ((Coupons)obj).getTakeId().equals(this.takeId);
					else
						ret = ((Coupons)obj).getId().equals(this.id);
				}
			}
		}

		return ret;
	}

	public void setBillInfo(String _imgUrl){ billInfo.setImgUrl(_imgUrl); }

	public void setTakeId(String _takeId){ takeId = _takeId; }

	public String getTakeId(){ return takeId; }

	/**
	 * Hashes the same field that equals compares, so changing state, id or takeId while the object
	 * sits in a hash set or map moves it to another bucket.
	 */
	public int hashCode(){
		return state == 1?takeId.hashCode():id.hashCode();
	}

	public void setTakeData(String _nickName){
		nickName = _nickName;
	}
	
	public String getNickName(){ return nickName; }
	
	/**
	 * Splits useDate on single spaces and returns the first part: "A B" gives "A", and an empty
	 * useDate gives "" because splitting "" yields one empty element.
	 */
	public String getVerifyTime_YEAR(){
		String[] arrTime = useDate.split(" ");
		return arrTime.length > 0?arrTime[0]:"";
	}
	
	/**
	 * Returns the second space-separated part of useDate, or "" when there is none, as with "A".
	 */
	public String getVerifyTime_HOUR(){
		String[] arrTime = useDate.split(" ");
		return arrTime.length > 1?arrTime[1]:"";
	}
	
	public boolean getTakeable(){
		return bTakeable;
	}
	
	public void setTakeable(boolean _bTakeable){
		bTakeable = _bTakeable;
	}
	
	/**
	 * Not clamped: setExtData stores takeCount as given, so a takeCount above allCount yields a
	 * negative count.
	 */
	public int getRemaindCount(){ return allCount - takeCount; }
	
	/**
	 * Only "1" makes the coupon takeable; any other string clears it.
	 */
	public void setExtData(int _allCount, int _takeCount, int _limitCount, String _canTake){
		allCount = _allCount;
		takeCount = _takeCount;
		limitCount = _limitCount;
		if(_canTake.equals("1"))
			bTakeable = true;
		else 
			bTakeable = false;
	}

	public int getLimit(){ return limitCount; }
	
	/**
	 * Gives the whole percent of allCount already taken, truncated: 3 of 8 gives 0.375 and so 37.
	 * An allCount of zero or less returns 0 and avoids dividing by zero.
	 */
	public int getGetedPecent(){
		int nPecent = 0;
		if(allCount > 0){
			float f = (float)takeCount/(float)allCount;
			nPecent = (int)(f*100.0f);
		}		
		return nPecent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String otherPrice) {
		this.price = otherPrice;
	}

	public String getTitle() {
		return title;
	}


	public String getValidDateStart() {
		return validDateStart;
	}

	public void setValidDateStart(String validDateStart) {
		this.validDateStart = validDateStart;
	}

	public String getValidDateEnd() {
		return validDateEnd;
	}

	public void setValidDateEnd(String validDateEnd) {
		this.validDateEnd = validDateEnd;
	}
	
	public boolean isExpired(){
		return isExpire;
	}
	
	/**
	 * Only "1" marks the coupon expired; any other string clears it.
	 */
	public void setExpired(String _isExpire){
		if(_isExpire.equals("1"))
			isExpire = true;
		else 
			isExpire = false;
		
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUseDate() {
		return useDate;
	}

	public void setUseDate(String useDate) {
		this.useDate = useDate;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes every field; the order must match the Parcel constructor exactly. Of billInfo only
	 * the image URL is written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(shopName);
		dest.writeString(price);
		dest.writeString(title);
		dest.writeString(validDateStart);
		dest.writeString(validDateEnd);
		dest.writeInt(state);
		dest.writeString(useDate);
		dest.writeInt(allCount);
		dest.writeInt(takeCount);
		dest.writeString(verifyCode);
		dest.writeString(needTicket);
		dest.writeString(strType);
		dest.writeString(sourceName);
		dest.writeString(mark);
		dest.writeString(status);
		dest.writeString(name);
		dest.writeString(takeId);
		dest.writeString(nickName);
		dest.writeInt(limitCount);
		dest.writeInt(bTakeable ? 1 : 0);
		dest.writeInt(isExpire ? 1 : 0);
		dest.writeStringList(ruleList);
		dest.writeString(billInfo.getImgUrl());
		dest.writeInt(isDuizhang ? 1 : 0);
		dest.writeString(cantTicketNotice);
		dest.writeString(commission);
	}

	/**
	 * Rebuilds instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Coupons> CREATOR = new Parcelable.Creator<Coupons>() {
		public Coupons createFromParcel(Parcel source) { // 4.反序列化对象
			return new Coupons(source);
		}

		public Coupons[] newArray(int size) {
			return new Coupons[size];
		}
	};

	/**
	 * Field initializers run before this body, so ruleList and billInfo already exist when
	 * readStringList appends the rules and the image URL is set.
	 */
	private Coupons(Parcel source){
		id = source.readString();
		shopName = source.readString();
		price = source.readString();
		title = source.readString();
		validDateStart = source.readString();
		validDateEnd = source.readString();
		state = source.readInt();
		useDate = source.readString();
		allCount = source.readInt();
		takeCount = source.readInt();
		verifyCode = source.readString();
		needTicket = source.readString();
		strType = source.readString();
		sourceName = source.readString();
		mark = source.readString();
		status = source.readString();
		name = source.readString();
		takeId = source.readString();
		nickName = source.readString();
		limitCount = source.readInt();
		// Booleans travel as the ints 1 and 0.
		bTakeable = source.readInt() == 1;
		isExpire = source.readInt() == 1;
		source.readStringList(ruleList);
		billInfo.setImgUrl(source.readString());
		isDuizhang = source.readInt() == 1;
		cantTicketNotice = source.readString();
		commission = source.readString();
	}
}
