/*
 * Holds one chat message: text or image per bTextMessage, incoming or outgoing, with its consult,
 * shop and user ids. It also carries a flag for whether its timestamp should be shown. setDate
 * stores the message time and sets that flag when at least five minutes have passed since a
 * reference time. Both times are parsed by Common.formatTimeToDate.
 */
package com.galrotix.bean;

import com.galrotix.util.Common;

import java.util.Date;

public class ChatMessage{
	private String consultId = "";
	private String shopId = "";
	private String dateStr = "";
	private boolean isComing;
	private int icon;
	private String message;
	private boolean isShowDate;
	private boolean readed;
	private String userId;
	private boolean bTextMessage; //文本消息还是图片信息

	public ChatMessage(String _consultId, String message, boolean isComing, String userId, String _shopId, boolean isShowData, String dateStr, boolean bTextMessage){
		this.consultId = _consultId;
		this.message = message;
		this.isComing = isComing;
		this.userId = userId;
		this.isShowDate = isShowData;
		this.dateStr = dateStr;
		this.bTextMessage = bTextMessage;
		this.shopId = _shopId;
	}

	/**
	 * Sets only the message type; message and userId stay null and the ids stay "".
	 */
	public ChatMessage(boolean bTextMessage){
		this.bTextMessage = bTextMessage;
	}

	public String getconsultId(){
		return consultId;
	}

	public boolean isTextMessage(){
		return bTextMessage;
	}

	public String getDateStr(){
		return dateStr;
	}

	public String getMessage(){
		return message;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public boolean isComing(){
		return isComing;
	}

	public void setComing(boolean isComing){
		this.isComing = isComing;
	}

	public boolean isShowDate(){
		return isShowDate;
	}

	public void setDate(String dateNow, String dateBegin){
		// An empty dateNow leaves both the date and the show flag unchanged; a null dateNow
		// throws.
		if (!dateNow.isEmpty()) {
			dateStr = dateNow;
			isShowDate = isNeedShowDate(Common.formatTimeToDate(dateNow), Common.formatTimeToDate(dateBegin));
		}
	}

	//比较时间，相差不少于五分钟时显示
	private boolean isNeedShowDate(Date dateEnd, Date dateBegin) {
		// With no reference time the date is always shown.
		if (dateBegin == null)
			return true;

		long longStart = dateBegin.getTime(); //获取开始时间
		long longEnd = dateEnd.getTime(); //获取结束时间
		// Integer division truncates the gap. For example, 299 seconds gives 4 minutes and hides
		// the date, while 300 seconds gives 5 and shows it. A time earlier than the reference
		// gives a negative count and hides it.
		long diff = (longEnd - longStart) / 1000; //时间差（秒）
		long min = diff / 60;
		return min >= 5;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShopId(String id) {
		shopId = id;
	}

	public String getShopId() {
		return shopId;
	}
}
