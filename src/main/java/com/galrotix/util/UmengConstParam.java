/*
 * Declares six string key constants, each valued exactly as its own field name, so a value can be
 * read from its name at every use site.
 */
package com.galrotix.util;

/**
 * 常量参数，需要在友盟进行修改此处只是和友盟后台保持对应
 * 
 * 
 */
public class UmengConstParam {
	public final static String webHost = "webHost";

	public final static String WAP_URL_ROOT = "WAP_URL_ROOT";

	public final static String IM_Host = "IM_Host";
	
	// app注册协议
	public static final String url_reg_protocol = "url_reg_protocol";
	
	// 关于页面
	public static final String url_about_wmw = "url_about_wmw";
	
	public static final String share_UA = "share_UA";

}
