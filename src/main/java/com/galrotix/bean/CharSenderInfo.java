/*
 * Holds one chat sender row and lets a list sort it, de-duplicate it and pass it between
 * components. equals and hashCode use only id, so updating content, time or count keeps the same
 * identity in a set. The parcel code writes and reads the six strings in one fixed order.
 */
package com.galrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 给门店发消息的客户：最后一条消息、时间和未读条数。
 * 同一客户(id 相同)视为相等；排序按最后消息时间从新到旧，时间相同按 id。
 */
public class CharSenderInfo implements Parcelable, Comparable<CharSenderInfo> {
	private String id = "";
	private String name = "";
	private String imgUrl = "";
	private String content = "";
	private String time = "";
	/**
	 * The count is kept as text; setCountZero is the only way to change it after construction.
	 */
	private String count = "0";

	public CharSenderInfo(String _id, String _name, String _imgUrl, String _content, String _time, String _count)
	{
		id = _id;
		name = _name;
		imgUrl = _imgUrl;
		content = _content;
		time = _time;
		count = _count;
	}

	private CharSenderInfo(Parcel in)
	{
		// Reads in the same order writeToParcel writes: id, name, imgUrl, content, time, count.
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public String getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String _content)
	{
		content = _content;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String _time)
	{
		time = _time;
	}

	public String getCount()
	{
		return count;
	}

	public void setCountZero()
	{
		count = "0";
	}

	@Override
	public boolean equals(Object o)
	{
		// id is dereferenced here and in hashCode, so it must not be null.
		return o instanceof CharSenderInfo && id.equals(((CharSenderInfo) o).id);
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public int compareTo(CharSenderInfo another)
	{
		// This is a plain string comparison, so it orders correctly only when all times share one
		// fixed-width format. Example: this.time "09:30" and another.time "10:05" give a positive
		// result, so this row sorts after the newer one.
		int ret = another.time.compareTo(time);
		return ret != 0 ? ret : id.compareTo(another.id);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(imgUrl);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(count);
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CharSenderInfo> CREATOR = new Parcelable.Creator<CharSenderInfo>() {

		@Override
		public CharSenderInfo createFromParcel(Parcel source) {
			return new CharSenderInfo(source);
		}

		@Override
		public CharSenderInfo[] newArray(int size) {
			return new CharSenderInfo[size];
		}
	};
}
