/*
 * Holds one message receiver's two IDs and name, plus up to eight sub-scores.
 */
package com.galrotix.bean;

public class MsgReceiverInfo {
	private String cid = "";
	private String uid = "";
	private String name = "";
	private String[] score = new String[8];
	
	public MsgReceiverInfo(String _cid, String _uid, String _name)
	{
		cid = _cid;
		uid = _uid;
		name = _name;
	}
	
	/**
	 * Silently ignores indexes outside 0 to 7.
	 */
	public void addSubScore(String score_sub, int nSubIndex)
	{
		if(nSubIndex >= 0 && nSubIndex < 8)
		{
			score[nSubIndex] = score_sub;
		}
	}
	
	public String getName()
	{
		return name;
	}
}
