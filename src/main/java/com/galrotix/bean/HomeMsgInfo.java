/*
 * Holds one home-screen message (id, title, content, time), set once in the constructor, with no
 * getters.
 */
package com.galrotix.bean;

public class HomeMsgInfo {
	private String msgId = "";
	private String content = "";
	private String title = "";
	private String time = "";

	public HomeMsgInfo(String _msgId, String _content, String _title, String _time)
	{
		msgId = _msgId;
		content = _content;
		title = _title;
		time = _time;
	}
}
