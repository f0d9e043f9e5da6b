/*
 * Wraps each server request in a static method that starts its own background thread, fills a
 * HashMap of parameters, turns it and the endpoint path into a URL with generateUrl, sends it
 * through NetHelper's httpStringGet or httpStringPost, and hands the raw response string to an
 * OnRunFinishListener. Most methods add the access token through addAccessToken, and many read the
 * shop ID from the AppUserInfo singleton when the thread runs, not when the method is called. Some
 * methods first show a loading dialog through CommonViewOpt on the calling thread. The listener
 * runs on the worker thread, so code in it that touches views has to hand that work to the main
 * thread.
 */
package com.galrotix.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.Pair;

import com.galrotix.actionbar.CommonViewOpt;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.ChatMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data2Server extends Common4Server{
	/**
	 * Request code reported by every method that takes no nReqCode, so a listener shared by
	 * several such calls cannot tell them apart by code alone.
	 */
	private static final int nReqCodeDefault = 1;
	/**
	 * Sends the logged-in account with the old and new password; the account is read from
	 * AppUserInfo inside the thread, so it must already be set before the thread runs.
	 */
	public static void modUserPwd(final Handler handler,
			final Context c,final String strOldPwd,final String strNewPwd, final OnRunFinishListener listener){
		// Each call creates and starts a new thread, so two quick calls run at the same time and
		// their listener callbacks can arrive in either order.
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/merchant/common/updatePwd";
				Map<String, String> params = new HashMap<String, String>();
				// HashMap keeps no insertion order, so whether the token is added before or after
				// the other parameters does not change the map handed to generateUrl.
				addAccessToken(params);
				
				params.put(parmsMap.get(INDEX.account), AppUserInfo.getInstance().getUserAccount());
				// 密码放在 POST 表单里，不进地址
				List<Pair<String, String>> form = new ArrayList<Pair<String, String>>();
				form.add(new Pair<String, String>(parmsMap.get(INDEX.oldPassword), strOldPwd));
				form.add(new Pair<String, String>(parmsMap.get(INDEX.newPassword), strNewPwd));
				
				// Only params go into the URL; the form list is sent separately as the POST body.
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringPost(handler, c, getUrl, form, null, false);
				// Called with whatever NetHelper returned, with no check here, so the listener has
				// to handle an empty or failed response itself.
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Logs in with a phone number and password and sends no access token; opt is dereferenced
	 * without a null check, so it must not be null here.
	 */
	public static void userLogin(CommonViewOpt opt, final int nReqCode,final Handler handler,
			final Context c, final String strPhone, final String pwd, final OnRunFinishListener listener) {
		// Runs on the calling thread before the worker starts; nothing in this method hides the
		// dialog again.
		opt.showLoadingDlg();
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {

				String uri = "/doctor/common/login";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.account), strPhone);
				// 密码放在 POST 表单里，不进地址
				List<Pair<String, String>> form = new ArrayList<Pair<String, String>>();
				form.add(new Pair<String, String>(parmsMap.get(INDEX.password), pwd));
				
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringPost(handler, c, getUrl, form, null, false);
				listener.OnRunFinish(nReqCode, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Logs out the current session with a GET that carries only the access token.
	 */
	public static void userLogout(final Handler handler, final Context c
			, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/doctor/common/logout";
				Map<String, String> params = new HashMap<String, String>();
				
				addAccessToken(params);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Adds a customer found by scanning, sending the scanned auth code, the customer's user ID and
	 * the current shop ID.
	 */
	public static void addCustomer(final Handler handler, final Context c
			, final String authCode, final String strCustomerID, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/customer/relation/auth/add"; // 扫码添加顾客
				Map<String, String> params = new HashMap<String, String>();
				
				addAccessToken(params);
				
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.authCode), authCode);
				params.put(parmsMap.get(INDEX.userId), strCustomerID); // 顾客ID

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Removes the relation between the current shop and the given customer.
	 */
	public static void delCustomer(final Handler handler, final Context c
			, final String customerId, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/customer/relation/delete";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.customerId), customerId);
				addAccessToken(params);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Sends one chat message; text goes in the URL, while an image is uploaded as a file, with the
	 * shop and user IDs taken from the message itself rather than from AppUserInfo.
	 */
	public static void sendChart(final Handler handler, final Context c
			, final ChatMessage chartMsg, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/message/chat/sendChat";
				Map<String, String> params = new HashMap<String, String>();

				addAccessToken(params);
				
				params.put(parmsMap.get(INDEX.shopId), chartMsg.getShopId());
				params.put(parmsMap.get(INDEX.userId), chartMsg.getUserId());
				
				// Text and image messages share the shop, user and token parameters and differ
				// only in contentType and how the content travels.
				if (chartMsg.isTextMessage()) { // 是不是字符串消息
					params.put(parmsMap.get(INDEX.content), chartMsg.getMessage());
					params.put(parmsMap.get(INDEX.contentType), "TEXT");
					
					String getUrl = generateUrl(params, uri);
					String strRet = NetHelper.httpStringGet(handler, c, getUrl);
					listener.OnRunFinish(nReqCodeDefault, strRet);
				} else { // 图片消息，以文件形式上传
					params.put(parmsMap.get(INDEX.contentType), "IMG");
					
					ArrayList<File> listFile = new ArrayList<File>();
					File f = new File(chartMsg.getMessage().replace("file://", ""));
					listFile.add(f);
					
					String getUrl = generateUrl(params, uri);
					// Multipart upload of the single file under the field name "image"; the text
					// content parameter is not sent for images.
					String strRet = NetHelper.httpStringPost(handler, c, getUrl, listFile, "image");
					listener.OnRunFinish(nReqCodeDefault, strRet);
				}
			}
		};
		
		thread.start();
	}

	/**
	 * Registers the device with its IMSI, network type and model name, and sends no access token;
	 * opt must not be null.
	 */
	public static void registerDevice(CommonViewOpt opt,final int nReqCode,final Handler handler,
			final Context c, final OnRunFinishListener listener) {
		opt.showLoadingDlg();
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/device/registerDevice";
				Map<String, String> params = new HashMap<String, String>();
				
				// These keys are literal strings, not looked up in parmsMap like the keys in the
				// other requests.
				params.put("imsi", getImsi());
				params.put("netType", getNetType());
				params.put("model", Build.MODEL);
				
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCode, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Checks the stored token against the server; opt must not be null.
	 */
	public static void checkToken(CommonViewOpt opt,final int nReqCode,final Handler handler,
			final Context c, final OnRunFinishListener listener) {
		opt.showLoadingDlg();
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/auth/token/checkToken";
				Map<String, String> params = new HashMap<String, String>();
				
				// Puts the token and doctor ID in directly instead of calling addAccessToken, so
				// both values come straight from AppUserInfo.
				params.put(parmsMap.get(INDEX.accessToken), AppUserInfo.getInstance().getAccessToken());
				params.put(parmsMap.get(INDEX.doctorId), AppUserInfo.getInstance().getID());
				
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCode, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Saves a remark on the given customer for the current shop.
	 */
	public static void modCustomerRemark(final Handler handler, final Context c
			, final String customerId, final String remark, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/customer/relation/remark";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.customerId), customerId);
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.remark), remark);

				addAccessToken(params);
				
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Sends free-text feedback with the access token.
	 */
	public static void feedBack(final Handler handler, final Context c
			, final String opinion, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/common/sys/feedback";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.opinion), opinion);

				addAccessToken(params);
				
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Sends one message from the current shop to the customers named in customerIds, passed on as
	 * a single string exactly as given.
	 */
	public static void sendMsg(final Handler handler, final Context c
			, final String content, final String customerIds, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/message/msg/add"; 
				Map<String, String> params = new HashMap<String, String>();

				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.content), content);
				params.put(parmsMap.get(INDEX.customerIds), customerIds);
				
				addAccessToken(params);
				
				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Deletes the appointment with the given ID and reports back under the caller's request code.
	 */
	public static void deleteS_yuyue(final int nReqCode, final Handler handler, final Context c
			, final String yuyueId, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/shop/appointment/delete";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.id), yuyueId);
				addAccessToken(params);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCode, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Confirms the appointment with the given ID and reports back under the caller's request code.
	 */
	public static void confirmS_yuyue(final int nReqCode, final Handler handler, final Context c
			, final String yuyueId, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/shop/appointment/confirm";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.id), yuyueId);
				addAccessToken(params);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCode, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Marks the coupon take record as used for the current shop; a null opt skips the loading
	 * dialog.
	 */
	public static void confirmS_useCoupons(CommonViewOpt opt, final Handler handler, final Context c
			, final String takeId, final OnRunFinishListener listener) {
		if (opt != null) {
			opt.showLoadingDlg();
		}
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/coupon/verify/use";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.takeId), takeId);
				addAccessToken(params);

				// This overload also gets the value urlMap holds for this same endpoint path.
				String getUrl = generateUrl(params, uri, urlMap.get(uri));
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Posts a reply to a comment for the current shop; a null opt skips the loading dialog.
	 */
	public static void replyComment(CommonViewOpt opt, final Handler handler, final Context c
			, final String commentId, final String content, final OnRunFinishListener listener) {
		if (opt != null) {
			opt.showLoadingDlg();
		}
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/commodity/comment/echo";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.commentId), commentId);
				params.put(parmsMap.get(INDEX.echoContent), content);
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				addAccessToken(params);

				// Uses the overload with a fixed "v2" string as third argument instead of a urlMap
				// lookup.
				String getUrl = generateUrl(params, uri, "v2");
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Uploads a push token to the IM host and sends no access token or shop ID.
	 */
	public static void uploadPushToken(final Handler handler, final Context c
			, final String token, final OnRunFinishListener listener) {
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				String uri = "/push/common/uploadToken";
				Map<String, String> params = new HashMap<String, String>();
				
				params.put(parmsMap.get(INDEX.token), token);
				
				// The host is passed explicitly here, unlike the other requests.
				String getUrl = generateUrl(UmengConstParam.IM_Host, params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				// The only method that allows a null listener; the others call it without a check.
				if (listener != null) {
					listener.OnRunFinish(nReqCodeDefault, strRet);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Uploads one image file for the coupon take IDs in takeIds, all sent as one string, for the
	 * current shop.
	 */
	public static void uploadBill(CommonViewOpt opt, final Handler handler, final Context c
			, final String takeIds, final String strPathImage, final OnRunFinishListener listener) {
		if (opt != null) {
			opt.showLoadingDlg();
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/coupon/verify/ticket";
				
				Map<String, String> params = new HashMap<String, String>();
				
				addAccessToken(params);

				params.put(parmsMap.get(INDEX.takeIds), takeIds);
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				
				ArrayList<File> listFile = new ArrayList<File>();
				File f = new File(strPathImage);
				listFile.add(f);
				
				String getUrl = generateUrl(params, uri, urlMap.get(uri));
				String strRet = NetHelper.httpStringPost(handler, c, getUrl, listFile, "image");
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Uploads one image file for a single coupon ID for the current shop, the same way as
	 * uploadBill but to a different endpoint.
	 */
	public static void uploadTichengBill(CommonViewOpt opt, final Handler handler, final Context c
			, final String couponId, final String strPathImage, final OnRunFinishListener listener) {
		if (opt != null) {
			opt.showLoadingDlg();
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/coupon/award/ticket";
				
				Map<String, String> params = new HashMap<String, String>();
				
				addAccessToken(params);

				params.put(parmsMap.get(INDEX.couponId), couponId);
				params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
				ArrayList<File> listFile = new ArrayList<File>();
				File f = new File(strPathImage);
				listFile.add(f);
				
				String getUrl = generateUrl(params, uri, urlMap.get(uri));
				String strRet = NetHelper.httpStringPost(handler, c, getUrl, listFile, "image");
				listener.OnRunFinish(nReqCodeDefault, strRet);
			}
		};
		
		thread.start();
	}
	
	
	
	/**
	 * Callback that each request method calls once, from its worker thread, when its request
	 * returns.
	 */
	public interface OnRunFinishListener {
		/**
		 * nRetCode is the request code the method was given, or nReqCodeDefault, and strRet is the
		 * raw response string from NetHelper.
		 */
		void OnRunFinish(int nRetCode, String strRet);
	}
}
