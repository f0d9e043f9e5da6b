/*
 * Holds a doctor's ID, name, shop rating, distance, position and icon URL, and passes it between
 * components as a Parcelable. Only the ID, name and icon URL are written to a Parcel. A copy
 * rebuilt from one therefore has null rating, distance and position.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 客服医生详情
 **/
public class DoctorInfo implements Parcelable {
	private String strID;
	private String strName;
	private String strShopRate;
	private String strDistance;
	private String strPosition;
	private String strIconUrl;

	public DoctorInfo(String _strID, String _strName, String _strShopRate,
			String _strDistance, String _strPosition, String _strIconUrl) {
		super();
		strID = _strID;
		strName = _strName;
		strShopRate = _strShopRate;
		strDistance = _strDistance;
		strPosition = _strPosition;
		strIconUrl = _strIconUrl;
	}

	public String getPosition() {
		return strPosition;
	}

	public String getShopRate() {
		return strShopRate;
	}

	public String getID() {
		return strID;
	}

	public String getName() {
		return strName;
	}

	public String getDistance() {
		return strDistance;
	}

	public void setName(String _otherName) {
		strName = _otherName;
	}

	public String getIconUrl() {
		return strIconUrl;
	}

	public void setIconUrl(String _otherUrl) {
		strIconUrl = _otherUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the Parcel constructor's read order: ID, name, icon URL.
		dest.writeString(strID);
		dest.writeString(strName);
		dest.writeString(strIconUrl);
	}

	public static final Parcelable.Creator<DoctorInfo> CREATOR = new Parcelable.Creator<DoctorInfo>() {

		@Override
		public DoctorInfo createFromParcel(Parcel source) {
			return new DoctorInfo(source);
		}

		@Override
		public DoctorInfo[] newArray(int size) {
			return new DoctorInfo[size];
		}
	};

	/**
	 * strShopRate, strDistance and strPosition stay null because the parcel does not carry them.
	 */
	private DoctorInfo(Parcel source) {
		strID = source.readString();
		strName = source.readString();
		strIconUrl = source.readString();
	}
}
