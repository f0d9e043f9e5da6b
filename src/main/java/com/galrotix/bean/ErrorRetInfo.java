/*
 * Wraps an error code and its texts; getDesc prefers extDesc when it is non-empty, and isAuthErr
 * tests for code "AUTH-1002".
 */
package com.galrotix.bean;

public class ErrorRetInfo {
	private String code = "";
	private String desc = "";
	private String extDesc = "";
	public ErrorRetInfo(String _code, String _desc, String _extDesc)
	{
		code = _code;
		desc = _desc;
		extDesc = _extDesc;
	}
	public String getDesc()
	{
		if(extDesc.equals(""))
			return desc;
		else
			return extDesc;
	}

	public boolean isAuthErr()
	{
		return code.equals("AUTH-1002");
	}
}
