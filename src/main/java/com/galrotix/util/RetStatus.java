/*
 * Defines integer status codes used as Handler message what values; NetHelper sends NET_ERROR,
 * NOT_CODE200 and PIC_TOO_LARGE. Negative codes report network or picture states, and positive
 * ones report the outcome of operations. Values are not unique: some pairs share a number, so a
 * receiver switching on what cannot tell the two names apart. A Java switch also cannot list both
 * names of a shared value as cases, because duplicate case labels do not compile.
 */
package com.galrotix.util;

public class RetStatus {

	// 所有status返回状态定义
	public static final int NET_ERROR = -1;// 网络错误
	/**
	 * Shares -1 with NET_ERROR, so a handler gets the same what for a non-2xx response and for an
	 * exception in NetHelper.httpStringGet.
	 */
	public static final int NOT_CODE200 = -1;// http返回码不是200
	public static final int SUCC = 1;// 操作成功
	public static final int FAIL_OLDPWD = 2;// 旧密码输错
	public static final int FAIL_PHONENO_UNEXIST = 3;// 手机号未注册
	public static final int FAIL_VCODE = 4;// 验证码输错
	public static final int FAIL_GETVCODE = 5;// 验证码获取失败
	public static final int FAIL_PWD = 6;// 密码格式错误
	public static final int LOGIN_SUCC = 7; // 登录成功
	public static final int TOKEN_CHECK_SUCC = 8;// token验证成功
	public static final int FAV_SUCC = 9;
	public static final int FAV_FAIL = 10;
	public static final int GETFAV_TOPIC_SUCC = 11;
	public static final int MOD_USERNAME_SUCC = 12;
	public static final int SEARCH_FAIL = 13;
	public static final int RESULT_NOMORE = 14;
	public static final int ADD_CUSTOMER_SUCC = 15;
	public static final int MOD_CUSTOMER_REMARK_SUCC = 16;
	public static final int JUBAO_TOPIC_SUCC = 17;
	public static final int TUIJIAN_SUCC = 18;
	public static final int ADDR_ADD_SUCC = 19;
	public static final int ADDR_MOD_SUCC = 20;
	public static final int ADDR_DEL_SUCC = 21;
	public static final int ADDR_SET_DEFAULT_SUCC = 22;
	public static final int GET_AD_SUCC = 23;
	public static final int GET_TOPIC_SUCC = 24;
	public static final int DLE_CUSTOMER_SUCC = 25;
	public static final int DLE_SKIN_FAIL = 26;
	public static final int PRODUCT_COMMENT_SUCC = 27;
	public static final int SERVICE_COMMENT_SUCC = 28;
	public static final int SHOP_COMMENT_SUCC = 29;
	public static final int GET_YOUHUI_SUCC = 30;
	public static final int GET_DUIHUAN_SUCC = 31;
	public static final int EXCHANGE_SUCC = 32;
	public static final int EXCHANGE_FAIL = 33;
	public static final int DEL_YUYUE_SUCC = 34;
	/**
	 * Equal to DEL_YUYUE_SUCC, so a message with what 34 matches both names.
	 */
	public static final int DEL_DIANPING_SUCC = 34;
	public static final int MOD_PHONE_SUCC = 35;
	/**
	 * Equal to MOD_PHONE_SUCC, so a message with what 35 matches both names.
	 */
	public static final int FEEDBACK_FAIL = 35;
	public static final int SENDTOPIC_FAIL = 36;
	public static final int GET_FEEDBACK_SUCC = 37;
	public static final int BEGIN_SEND_CHART = 38;// 开始发送评论
	public static final int ZAN_FAIL = 39;
	public static final int COMMENT_FAIL = 40;
	public static final int GET_COMMENT_SUCC = 41;
	public static final int GET_COMMENT_FAIL = 42;
	public static final int GET_ZAN_SUCC = 43;
	public static final int GET_ZAN_FAIL = 44;
	public static final int ERROR = 45;
	public static final int GET_SKIN_DETAIL = 46;
	public static final int GET_TUIJIAN_YHQ = 47;
	public static final int TAKE_YHQ_SUCC = 48;
	public static final int GET_MORE_USERINFO_SUCC = 49;
	public static final int GET_MORE_USERINFO_FAIL = 50;
	public static final int TAKE_YHQ_FAIL = 51;
	public static final int GET_MY_COUPONS_SUCC = 52;
	public static final int GET_MY_COUPONS_FAIL = 53;
	public static final int GET_HOME_SKIN = 54;
	public static final int GET_CHECKIN_STATUS = 55;
	public static final int CHECKIN_SUCC = 56;
	public static final int GET_WEATHER_SUCC = 57;
	public static final int LOGOUT_SUCC = 58;
	public static final int LOGOUT_FAIL = 59;
	public static final int CONFIRM_SUCC = 60;
	public static final int CONFIRM_FAIL = 61;
	public static final int GET_PUBLICKEY_SUCC = 62;
	public static final int TOKEN_CHECK_FAIL = 63;
	public static final int GET_EWM_TYPE_SUCC = 64;
	public static final int REPLY_SUCC = 65;
	public static final int REPLY_FAIL = 66;
	public static final int GET_IM_TOKEN_SUCC = 67;
	public static final int REG_DEV_CLICK_SUCC = 68;
	public static final int UPLOAD_BILL_SUCC = 69;
	public static final int RONGIM_ERROR = 70;
	public static final int SHOW_TIP_YUYUE = 71;
	public static final int SHOW_TIP_COMMENT = 72;
	/**
	 * 73 is the highest positive code, so 74 is the next unused number; 36 through 73 each appear
	 * once.
	 */
	public static final int IM_SYNC_USER_INFO = 73;
	
	// for picture.
	public static final int DO_NOTHING = -3;
	/**
	 * Sent by both NetHelper.httpStringPost overloads when the server answers HTTP 413; -4 differs
	 * from -1 and -3, so it is not confused with a network status.
	 */
	public static final int PIC_TOO_LARGE = -4;
}
