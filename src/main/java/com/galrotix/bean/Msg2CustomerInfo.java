/*
 * Holds one message sent to customers, together with the receivers added through addReceive, kept
 * in the order added.
 */
package com.galrotix.bean;

import java.util.ArrayList;
import java.util.List;

public class Msg2CustomerInfo {
	private String msgId = "";
	private String msgTitle = "";
	private String msgContentType = "";
	private String msgContent = "";
	private String sendTime = "";
	
	private List<MsgReceiverInfo> mListReceive = new ArrayList<>();
	public Msg2CustomerInfo(String _msgId, String _msgTitle, String _msgContentType, String _msgContent, String _sendTime)
	{
		msgId = _msgId;
		msgTitle = _msgTitle;
		msgContentType = _msgContentType;
		msgContent = _msgContent;
		sendTime = _sendTime;
	}
	
	public void addReceive(MsgReceiverInfo recvInfo)
	{
		mListReceive.add(recvInfo);
	}
	
	/**
	 * Joins receiver names with a full-width comma, so A, B, C gives "A，B，C". At least one
	 * receiver must be added first, since the last element is read without a size check.
	 */
	public String getRecvCustomer()
	{
		String strRet = "";
		for(int i = 0; i < mListReceive.size()-1; i++)
		{
			strRet += mListReceive.get(i).getName() + "，";
		}
		strRet += mListReceive.get(mListReceive.size()-1).getName();
		return strRet;
	}
	
	public String getTitle()
	{
		return msgTitle;
	}
	
	public String getContent()
	{
		return msgContent;
	}
	
	public String getSendTime()
	{
		return sendTime;
	}
}
