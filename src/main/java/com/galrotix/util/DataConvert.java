/*
 * Turns JSON text from a server into the app's bean objects. In a few cases it writes fields
 * straight onto the shared AppUserInfo singleton or onto a bean the caller passes in. Every parser
 * reads fields through getJSONString, which turns a missing key or the literal text "null" into an
 * empty string, so the code checks for "" rather than null. Nested arrays arrive as JSON text and
 * are parsed a second time with new JSONArray. Parse failures are printed and swallowed, so
 * callers get an empty list, false, "" or null instead of an exception, and with bDebug set many
 * list parsers fill an empty result with built-in sample entries.
 */
package com.galrotix.util;

import com.galrotix.bean.ADInfo;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.BillInfo;
import com.galrotix.bean.CharSenderInfo;
import com.galrotix.bean.ChatMessage;
import com.galrotix.bean.CloudMessage;
import com.galrotix.bean.Coupons;
import com.galrotix.bean.CustomerInfo;
import com.galrotix.bean.ErrorRetInfo;
import com.galrotix.bean.HomeMsgInfo;
import com.galrotix.bean.Msg2CustomerInfo;
import com.galrotix.bean.MsgReceiverInfo;
import com.galrotix.bean.Product;
import com.galrotix.bean.ProductInfo;
import com.galrotix.bean.ShopCommentInfo;
import com.galrotix.bean.ShopImgInfo;
import com.galrotix.bean.ShopInfo;
import com.galrotix.bean.SkinScoreInfo;
import com.galrotix.bean.TopicInfo;
import com.galrotix.bean.VersionUpdateInfo;
import com.galrotix.bean.YuyueInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataConvert {
	/**
	 * When true, the finally blocks of most list parsers fill an empty result with sample entries,
	 * and getCustomerMap also pads when it parsed fewer than ten customers. The field is static
	 * and public, so one assignment switches this for every parser at once.
	 */
	static public boolean bDebug = false;
	
	/**
	 * Copies each profile key that is present onto the AppUserInfo singleton. A missing key leaves
	 * the stored value as it was, so a partial response updates only its own fields. If strJson is
	 * not valid JSON the constructor throws before any setter runs, so nothing changes.
	 */
	static public void getMoreUserInfo(String strJson) {
		try {
			JSONObject obj = new JSONObject(strJson);
			if (obj.has("roleName")) {
				AppUserInfo.getInstance().setRole(getJSONString(obj, "roleName"));
			}
			if (obj.has("shopName")) {
				AppUserInfo.getInstance().setShopName(getJSONString(obj, "shopName"));
			}
			if (obj.has("shopImg")) {
				AppUserInfo.getInstance().setShopImg(getJSONString(obj, "shopImg"));
			}
			if (obj.has("userName")) {
				AppUserInfo.getInstance().setUserName(getJSONString(obj, "userName"));
			}
			if (obj.has("photo")) {
				AppUserInfo.getInstance().setImgUrl(getJSONString(obj, "photo"));
			}
			if (obj.has("account")) {
				AppUserInfo.getInstance().SetUserAccount(getJSONString(obj, "account"));
			}
			if (obj.has("accessToken")) {
				AppUserInfo.getInstance().setAccessToken(getJSONString(obj, "accessToken"));
			}
			if (obj.has("doctorId")) {
				// doctorId is stored as the user's ID through setID.
				AppUserInfo.getInstance().setID(getJSONString(obj, "doctorId"));
			}
			if (obj.has("mobile")) {
				AppUserInfo.getInstance().setMobile(getJSONString(obj, "mobile"));
			}
			if (obj.has("shopId")) {
				AppUserInfo.getInstance().setShopID(getJSONString(obj, "shopId"));
			}
			if (obj.has("cityId")) {
				AppUserInfo.getInstance().setCityID(getJSONString(obj, "cityId"));
			}
			// The IM token and IM id are set together, but only the token's presence is checked: a
			// token with no doctorImId key stores "" as the id.
			if(obj.has("doctorImToken")){
				AppUserInfo.getInstance().setIMInfo(getJSONString(obj, "doctorImToken"), getJSONString(obj, "doctorImId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取我的消息
	 * @param strJson
	 * @return
	 */
	static public List<CloudMessage> getMyMessage(String strJson) {
		// Maps each entry of the Comments array to a CloudMessage, with a constant "1" as the
		// fifth constructor argument. The author name and avatar are filled only when commentMen
		// exists and otherwise stay "". The diary id is attached afterwards through strTopicID.
		List<CloudMessage> infoList = new ArrayList<CloudMessage>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "Comments");
			// A missing, null or empty Comments field returns the empty list at once. The finally
			// block still runs before the return, so with bDebug on the returned list holds the
			// sample message.
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String content = getJSONString(jsonObject, "content");
				String commentTime = getJSONString(jsonObject, "commentTime");
				String diaryContent = getJSONString(jsonObject, "diaryContent");
				String diaryImg = getJSONString(jsonObject, "diaryImg");
				String diaryId = getJSONString(jsonObject, "diaryId");
				String commentMen = "";
				String commentImgURL = "";
				if (jsonObject.has("commentMen")) {
					commentMen = getJSONString(jsonObject, "commentMen");
					commentImgURL = getJSONString(jsonObject, "commentImgURL");
					String phoneNO = getJSONString(jsonObject, "phoneNO");
				}
				CloudMessage info = new CloudMessage(commentMen, content,
						commentTime, commentImgURL, "1", diaryImg, diaryContent);
				info.strTopicID = diaryId;
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs after a normal finish, after the early return and after a JSONException. It
			// changes the same list object the return hands back, so the caller sees the padding.
			if (infoList.size() == 0 && bDebug ) {
				CloudMessage infoTest = new CloudMessage("小薇", "效果不错效果不错效果不错效果不错效果不错效果不错效果不错效果不错效果不错效果不错效果不错效果不错", "2014-11-21 14:10", "1", "commentImgURL", "", "我的试用效果怎么样我的试用效果怎么样我的试用效果怎么样我的试用效果怎么样我的试用效果怎么样");
				infoList.add(infoTest);
			}
		}

		return infoList;
	}

	/**
	 * 从返回的值里取我的头像Url
	 * @param strJson
	 * @return
	 */
	static public boolean getMyHeadImg(String strJson) {
		// Returns true only when imgURL is non-empty, and only then replaces the stored avatar
		// URL. An empty or missing imgURL leaves the old avatar in place.
		boolean ok = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			String strURL = getJSONString(obj, "imgURL");
			if (!strURL.equals("")) {
				AppUserInfo.getInstance().setImgUrl(strURL);
				ok = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * 获取最热产品的列表
	 * 
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getProductInfo(String strJson) {
		// Each ProdList entry becomes a ProductInfo with true as the first argument. commentCount
		// is passed in two constructor slots, and the two promotional strings are constants rather
		// than server data.
		List<ProductInfo> infoList = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "ProdList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String prodId = getJSONString(jsonObject, "prodId");
				String prodName = getJSONString(jsonObject, "prodName");
				String brand = getJSONString(jsonObject, "brand");
				String standard = getJSONString(jsonObject, "standard");
				String price = getJSONString(jsonObject, "price");
				String shopName = getJSONString(jsonObject, "shopName");
				String prodImgURL = getJSONString(jsonObject, "prodImgURL");
				String collectCount = getJSONString(jsonObject, "collectCount");
				String collectFlag= getJSONString(jsonObject, "collectFlag");
				// Favourite defaults to true here: only an explicit "0" clears it, so a missing
				// collectFlag (read as "") counts as collected. getServiceInfo and
				// getProductInfoForReward use the opposite default.
				boolean bFav = true ;
				if (collectFlag.equals("0"))
					bFav = false ;
				String commentCount = getJSONString(jsonObject, "commentCount");
				ProductInfo info = new ProductInfo(true, prodId, prodName,
						price, collectCount, prodImgURL, "2000积分免费兑换！还不赶紧加入！",
						standard, bFav, "集满2000积分免费兑换！还不赶紧加入！", commentCount,"", commentCount);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; i++) {
					// Ten sample products with ids "2000" to "2009", built only when debug padding
					// applies.
					infoList.add(new ProductInfo(true, "200" + i, "模拟数据产品"
							+ i + "面膜", "199", "200",
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							"2000积分免费兑换！还不赶紧加入！", "5片/盒", false,
							"集满2000积分免费兑换！还不赶紧加入！", "1600","http://www.taobao.com","10"));
				}
			}
		}

		return infoList;
	}

	/**
	 * 从json里取得字符的key为strKey的值
	 * 
	 * @param jsonObject
	 * @param strKey
	 * @return
	 */
	static public String getJSONString(JSONObject jsonObject, String strKey) {
		// Returns "" when the key is missing, when getString throws (the trace is printed), or
		// when the stored text is exactly "null". Several callers pass the result for an
		// array-valued key to new JSONArray, so they rely on getString giving that array's JSON
		// text.
		String strValue = "";
		if (jsonObject.has(strKey)) {
			try {
				strValue = jsonObject.getString(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (strValue.equals("null"))
				strValue = "";
		}
		return strValue;
	}

	/**
	 * 从json里取得Boolean的key为strKey的值
	 * 
	 * @param jsonObject
	 * @param strKey
	 * @return
	 */
	static public boolean getJSONBoolean(JSONObject jsonObject, String strKey) {
		// Returns false when the key is missing or getBoolean fails; the failure is printed, not
		// thrown.
		boolean bValue = false;
		if (jsonObject.has(strKey)) {
			try {
				bValue = jsonObject.getBoolean(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bValue;
	}

	/***
	 * 获取我收藏的产品
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getFavProductInfo(String strJson) {
		// Parses MyCollectProducts and marks every entry as favourite without reading collectFlag.
		// The image comes from prdImgURL and the comment count from critiqueCount, key names that
		// differ from getProductInfo.
		List<ProductInfo> infoList = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "MyCollectProducts");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String prodId = getJSONString(jsonObject, "prodId");
				String prodName = getJSONString(jsonObject, "prodName");
				String price = getJSONString(jsonObject, "price");
				String standard = getJSONString(jsonObject, "standard");
				String shopName = getJSONString(jsonObject, "shopName");
				String prdImgURL = getJSONString(jsonObject, "prdImgURL");
				String collectCount = getJSONString(jsonObject, "collectCount");
				String collectFlag= getJSONString(jsonObject, "collectFlag");
				boolean bFav = true ;
				 
				String commentCount = getJSONString(jsonObject, "critiqueCount");
				ProductInfo info = new ProductInfo(true, prodId, prodName,
						price, collectCount, prdImgURL, "2000积分免费兑换！还不赶紧加入！",
						standard, bFav, "集满2000积分免费兑换！还不赶紧加入！", commentCount,"", commentCount);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; i++) {
					infoList.add(new ProductInfo(true, "200" + i, "模拟数据模拟数据模拟数据模拟数据产品"
							+ i + "面膜", "199", "200",
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							"2000积分免费兑换！还不赶紧加入！", "5片/盒", true,
							"集满2000积分免费兑换！还不赶紧加入！", "1600","http://www.taobao.com","10"));
				}
			}
		}
		return infoList;
	}

	/**
	 * 从返回的json中取得服务的列表
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getServiceInfo(String strJson) {
		// Reads ServiceList into ProductInfo objects with false as the first argument and an empty
		// standard. packName becomes the name and imgURL the image.
		List<ProductInfo> infoList = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "ServiceList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = getJSONString(jsonObject, "id");
				String name = getJSONString(jsonObject, "packName");
				String desc = getJSONString(jsonObject, "packDesc");
				String price = getJSONString(jsonObject, "price");
				String imgAddr = getJSONString(jsonObject, "imgURL");
				String collectCount = getJSONString(jsonObject, "collectCount");
				String collectFlag= getJSONString(jsonObject, "collectFlag");
				String commentCount = getJSONString(jsonObject, "commentCount");
				// Favourite defaults to false here: only collectFlag "1" sets it, so a missing
				// flag means not collected.
				boolean bFav = false ;
				if (collectFlag.equals("1"))
					bFav = true ;
				ProductInfo info = new ProductInfo(false, id, name, price,
						collectCount, imgAddr, "2000积分免费兑换！还不赶紧加入！", "", bFav,
						"集满2000积分免费兑换！还不赶紧加入！", commentCount,"", commentCount);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; i++) {
					infoList.add(new ProductInfo(false, "200" + i, "模拟数据模拟数据模拟数据模拟数据服务"
							+ i + "面膜", "199", "200",
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							"2000积分免费兑换！还不赶紧加入！", "", false, "集满2000积分免费兑换！还不赶紧加入！", "1600","http://www.taobao.com","10"));
				}
			}
		}
		return infoList;
	}

	/**
	 * 从json里取得我收藏的SPA服务
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getFavServiceInfo(String strJson) {
		// Same mapping as getServiceInfo, but it reads MyCollectService and marks every entry as
		// favourite without reading collectFlag.
		List<ProductInfo> infoList = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "MyCollectService");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = getJSONString(jsonObject, "id");
				String name = getJSONString(jsonObject, "packName");
				String desc = getJSONString(jsonObject, "packDesc");
				String price = getJSONString(jsonObject, "price");
				String imgAddr = getJSONString(jsonObject, "imgURL");
				String collectCount = getJSONString(jsonObject, "collectCount");
				String commentCount = getJSONString(jsonObject, "commentCount");
				ProductInfo info = new ProductInfo(false, id, name, price,
						collectCount, imgAddr, "2000积分免费兑换！还不赶紧加入！", "", true,
						"集满2000积分免费兑换！还不赶紧加入！", commentCount,"", commentCount);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; i++) {
					infoList.add(new ProductInfo(false, "200" + i, "模拟数据模拟数据模拟数据模拟数据服务"
							+ i + "面膜", "199", "200",
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							"2000积分免费兑换！还不赶紧加入！", "", true, "集满2000积分免费兑换！还不赶紧加入！", "1600","http://www.taobao.com", String.valueOf(i)));
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 获取商家列表
	 * @param strJson
	 * @return
	 */
	static public List<ShopInfo> getShopInfo(String strJson) {
		// Calls the two-argument overload with an empty key, which that overload replaces with
		// "result".
		return getShopInfo(strJson, "");
	}
	/**
	 * 从json中取得商家信息的列表
	 * @param strJson
	 * @param strKey 默认为result
	 * @return
	 */
	static public List<ShopInfo> getShopInfo(String strJson, String strKey) {
		// Reads a shop array from the field named strKey, or from "result" when strKey is empty.
		// strKey must not be null because isEmpty is called on it. Each entry becomes a ShopInfo,
		// and its new-message flag is set when newCount parses above zero.
		List<ShopInfo> infoList = new ArrayList<ShopInfo>();
		try {
			JSONArray jsonArray = null;
			String arrayKey = "result";
			if(!strKey.isEmpty()){
				arrayKey = strKey;
			}
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, arrayKey);
			if (strArr.equals(""))
				return infoList;
			jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String shopId = getJSONString(jsonObject, "shopId");
				String shopName = getJSONString(jsonObject, "shopName");
				String shopAddr = getJSONString(jsonObject, "shopAddr");
				String shopImgUrl = getJSONString(jsonObject, "shopImgUrl");
				String linkman = getJSONString(jsonObject, "linkman");
				String mobilePhone = getJSONString(jsonObject, "mobilePhone");
				String shopDesc = getJSONString(jsonObject, "shopDesc");
				String collectFlag = getJSONString(jsonObject, "collectFlag");
				// The distance key is spelled distince here, as in getSkinTuijianProductInfo; the
				// alternate-interface branch below reads distance instead.
				String distince = getJSONString(jsonObject, "distince");
				String averScore = getJSONString(jsonObject, "averScore");
				String crtiqueSum = getJSONString(jsonObject, "crtiqueSum");
				String newCount = getJSONString(jsonObject, "newCount");
				String locationX = getJSONString(jsonObject, "locationX");
				String locationY = getJSONString(jsonObject, "locationY");
				String collectCount = getJSONString(jsonObject, "collectCount");
				// When Common4Server.bTestNewInterface is on, three fields are read again from the
				// alternate key names and the "分" suffix is stripped from the score, so "4.5分"
				// becomes "4.5". These values replace the ones read above, so a missing alternate
				// key gives "" even when the old key was present.
				if(Common4Server.bTestNewInterface) //模拟新接口的字段
				{
					shopId = getJSONString(jsonObject, "id");
					distince = getJSONString(jsonObject, "distance");
					crtiqueSum = getJSONString(jsonObject, "commentSum");
					averScore = averScore.replace("分", "");
				}
				
				// As in getProductInfo, only "0" clears the favourite flag, and "" counts as
				// favourite.
				boolean bFav = true;
				if (collectFlag.equals("0"))
					bFav = false;
				ShopInfo info = new ShopInfo(shopId, shopName, shopAddr,
						shopImgUrl, bFav, mobilePhone, averScore, crtiqueSum,
						distince, locationX, locationY, collectCount);
				// With newCount "3" the shop is marked as having new messages. With "0" or "",
				// bHasNewMsg is not touched.
				if(Common.parseInt(newCount) > 0){
					info.bHasNewMsg = true;
				}

				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; i++) {
					ShopInfo info = new ShopInfo(String.valueOf(i),
							"模拟数据模拟数据模拟数据模拟数据模拟数据模拟数据" + i, "模拟数据" + i,
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							false, "1300000", "4.5", "123", "9km", "3.0", "4.0", "1");
					infoList.add(info);
				}
			}
		}

		return infoList;
	}

	/**
	 * 取得美图列表
	 * @param strJson
	 * @param bFav
	 * @return
	 */
	static public List<TopicInfo> getTopicInfoList(String strJson, boolean bFav) {
		// Parses userDiarys into TopicInfo objects together with their image lists. With bFav true
		// every topic is treated as followed without reading collectFlag; otherwise collectFlag
		// decides.
		List<TopicInfo> infoList = new ArrayList<TopicInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "userDiarys");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String diaryId = getJSONString(jsonObject, "diaryId");
				String userId = getJSONString(jsonObject,"userId");
				String userName = getJSONString(jsonObject, "userName");
				String userImgUrl = getJSONString(jsonObject, "userImgURL");
				String content = getJSONString(jsonObject, "content");
				String diaryTime = getJSONString(jsonObject, "diaryTime");
				String pariseCount = getJSONString(jsonObject, "pariseCount");
				String commentCount = getJSONString(jsonObject, "commentCount");
				String readCount = getJSONString(jsonObject, "collectCount");
				String reportFlag = getJSONString(jsonObject, "reportFlag");
				String praiseFlag = getJSONString(jsonObject, "praiseFlag");
				String diaryImgs = getJSONString(jsonObject, "diaryImgs");
				String tag = getJSONString(jsonObject, "tag");
				String shopAddr = getJSONString(jsonObject, "shopAddr");
				String majorFlag = getJSONString(jsonObject, "majorFlag");
				String collectFlag;
				if(!bFav)
				 collectFlag = getJSONString(jsonObject, "collectFlag");
				else
					collectFlag = "1";
				boolean bJin = false;
				if (majorFlag.equals("1"))
					bJin = true;
				TopicInfo info = new TopicInfo(diaryId, userId, userName,
						userImgUrl, content, diaryTime, readCount, pariseCount,
						commentCount, bJin, shopAddr, tag);
				// Each of the three flags is true for any value except "0", so a missing flag ("")
				// turns it on. For example, reportFlag "" sets isJubao to true.
				if (collectFlag.equals("0"))
					info.isGuanZhu = false;
				else
					info.isGuanZhu = true;
				if (reportFlag.equals("0"))
					info.isJubao = false;
				else
					info.isJubao = true;

				if (praiseFlag.equals("0"))
					info.isZan = false;
				else
					info.isZan = true;
				// diaryImgs is an array of objects, each holding an imgURL, and the images are
				// added in server order. Malformed image text throws JSONException, which ends
				// parsing at this entry; topics added earlier stay in the list.
				if (!diaryImgs.equals("")) {
					JSONArray diaryImgsArray = new JSONArray(diaryImgs);
					if (diaryImgsArray != null) {
						for (int j = 0; j < diaryImgsArray.length(); j++) {
							JSONObject jsonObjectImg = diaryImgsArray
									.getJSONObject(j);
							String imgURL = getJSONString(jsonObjectImg,
									"imgURL");
							info.addImage(imgURL);
						}
					}
				}

				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug) {
				for (int i = 0; i < 13; i++) {
					TopicInfo info = new TopicInfo("1", "1", "模拟数据1", "",
							"模拟数据1", "2天前", "1", "2", "3", true, "此时显示发表日记时的地址", "美白,淡斑");
					info.addImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
					info.addImage("http://img4.imgtn.bdimg.com/it/u=101119935,1199865307&fm=21&gp=0.jpg");
					info.addImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
					for(int x = 0 ; x < 5; x++)
					{
						info.addZanImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
						info.addZanImage("http://img4.imgtn.bdimg.com/it/u=101119935,1199865307&fm=21&gp=0.jpg");
						info.addZanImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
						}
					infoList.add(info);
				}
			}
		}

		return infoList;
	}

	/**
	 * Updates an existing TopicInfo with counts, comments and praise avatars. commentCount and
	 * praiseCount must both be non-empty; if either is missing it returns false before changing
	 * info. Comments and praise images go to addComment and addZanImage one at a time, in server
	 * order.
	 */
	static public boolean getTopicAddInfo(TopicInfo info, String strJson) {
		boolean ok = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			String commentCount = getJSONString(obj, "commentCount");
			if (commentCount.equals(""))
				return ok;
			String praiseCount = getJSONString(obj, "praiseCount");
			if (praiseCount.equals(""))
				return ok;
			info.strNumComment = commentCount;
			info.strNumZan = praiseCount;
			String comments = getJSONString(obj, "comments");
			if (!comments.equals("")) {
				JSONArray jsonArray = new JSONArray(comments);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String commentMen = getJSONString(jsonObject, "commentMen");
					String commentImgUrl = getJSONString(jsonObject,
							"commentImgURL");
					String content = getJSONString(jsonObject, "content");
					String commentTime = getJSONString(jsonObject,
							"commentTime");
					info.addComment(false, commentMen, commentImgUrl, content,
							commentTime);
				}
			}
			String praiseImgs = getJSONString(obj, "praiseImgs");
			if (!praiseImgs.equals("")) {
				JSONArray jsonArrayZan = new JSONArray(praiseImgs);
				for (int i = 0; i < jsonArrayZan.length(); i++) {
					JSONObject jsonObject = jsonArrayZan.getJSONObject(i);
					String commentMen = getJSONString(jsonObject, "imgURL");

					info.addZanImage(commentMen);
				}
			}
			// Reached only when every nested array parsed. A JSONException partway through returns
			// false but leaves the counts, and any comments already added, on info.
			ok = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Fills a TopicInfo supplied by the caller from the userDiary object. The base fields go
	 * through setTopicInfo, followed by flags, images, counts, comments and praise avatars, all
	 * from the same nested object. A JSONException returns false and can leave info partly filled.
	 */
	static public boolean getTopicInfo(TopicInfo info, String strJson) {
		boolean ok = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			String UserDiary = getJSONString(obj, "userDiary");
			// 没有日记内容时也视为成功
			if (UserDiary.equals(""))
				return true;
			JSONObject jsonObject = new JSONObject(UserDiary);
			String DiaryId = getJSONString(jsonObject, "diaryId");
			String userId = getJSONString(jsonObject, "userId");
			String UserName = getJSONString(jsonObject, "userName");
			String userImgURL = getJSONString(jsonObject, "userImgURL");
			String content = getJSONString(jsonObject, "content");
			String diaryTime = getJSONString(jsonObject, "diaryTime");
			String praiseCount = getJSONString(jsonObject, "praiseCount");
			String commentCount = getJSONString(jsonObject, "commentCount");
			String collectCount = getJSONString(jsonObject, "collectCount");
			String collectFlag = getJSONString(jsonObject, "collectFlag");
			String reportFlag = getJSONString(jsonObject, "reportFlag");
			String praiseFlag = getJSONString(jsonObject, "praiseFlag");
			String tag = getJSONString(jsonObject, "tag");
			String shopAddr = getJSONString(jsonObject, "shopAddr");
			String majorFlag = getJSONString(jsonObject, "majorFlag");
			String diaryImgs = getJSONString(jsonObject, "diaryImgs");
			boolean bJin = false;
			if (majorFlag.equals("1"))
				bJin = true;
			info.setTopicInfo(DiaryId, userId, UserName, userImgURL, content,
					diaryTime, collectCount, praiseCount, commentCount, bJin,
					shopAddr, tag);
			// diaryDate is set to the diary's own time here, while getTopicTimeLine sets it from
			// the date of the page group.
			info.diaryDate = diaryTime;
			if (collectFlag.equals("0"))
				info.isGuanZhu = false;
			else
				info.isGuanZhu = true;
			if (reportFlag.equals("0"))
				info.isJubao = false;
			else
				info.isJubao = true;

			if (praiseFlag.equals("0"))
				info.isZan = false;
			else
				info.isZan = true;
			if (!diaryImgs.equals("")) {
				JSONArray diaryImgsArray = new JSONArray(diaryImgs);
				if (diaryImgsArray != null) {
					for (int j = 0; j < diaryImgsArray.length(); j++) {
						JSONObject jsonObjectImg = diaryImgsArray
								.getJSONObject(j);
						String imgURL = getJSONString(jsonObjectImg, "imgURL");
						info.addImage(imgURL);
					}
				}
			}
			// Writes the counts already passed to setTopicInfo straight into the fields that
			// getTopicAddInfo also updates.
			info.strNumZan = praiseCount;
			info.strNumComment = commentCount;
			String comments = getJSONString(jsonObject, "comments");
			if (!comments.equals("")) {
				JSONArray jsonArray = new JSONArray(comments);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					String commentMen = getJSONString(jsonObject2, "commentMen");
					String commentImgUrl = getJSONString(jsonObject2,
							"commentImgURL");
					String content2 = getJSONString(jsonObject2, "content");
					String commentTime = getJSONString(jsonObject2,
							"commentTime");
					info.addComment(false, commentMen, commentImgUrl, content2,
							commentTime);
				}
			}
			String praiseImgs = getJSONString(jsonObject, "praiseImgs");
			if (!praiseImgs.equals("")) {
				JSONArray jsonArrayZan = new JSONArray(praiseImgs);
				for (int i = 0; i < jsonArrayZan.length(); i++) {
					JSONObject jsonObject2 = jsonArrayZan.getJSONObject(i);
					String commentMen = getJSONString(jsonObject2, "imgURL");

					info.addZanImage(commentMen);
				}
			}

			ok = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * 获取广告列表
	 * @param strJson
	 * @return
	 */
	static public List<ADInfo> getADList(String strJson) {
		// Expects the top-level JSON to be an array, not an object. Each entry becomes an ADInfo
		// whose display count is advertTime converted by Common.parseInt.
		List<ADInfo> infoList = new ArrayList<ADInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String advertId = getJSONString(jsonObject, "id");
				String AdvertImgURL = getJSONString(jsonObject, "imgUrl");
				String advertName = getJSONString(jsonObject, "advertName");
				String linkURL = getJSONString(jsonObject, "detailUrl");
				String advertStyle = getJSONString(jsonObject, "advertStyle");
				String advertTime = getJSONString(jsonObject, "advertTime");
				ADInfo info = new ADInfo(advertId, advertName, AdvertImgURL,
						linkURL, advertStyle);
				info.setShowTimes(Common.parseInt(advertTime));
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if(bDebug && infoList.size() ==0){
				for (int i = 0; i < 3; i++) {
					ADInfo infoTest = new ADInfo(String.valueOf(i), "我是测试广告", "http://img2.imgtn.bdimg.com/it/u=2325332698,2743040894&fm=21&gp=0.jpg", "http://www.baidu.com", "1");
					infoList.add(infoTest);
				}
			}
		}
		return infoList;
	}

	/**
	 * 商户深度记得用户的美图列表
	 * @param strJson
	 * @param strUserID
	 * @param bFav
	 * @return
	 */
	static public List<TopicInfo> getTopicTimeLine(String strJson,
			String strUserID, boolean bFav) {
		// The response groups diaries by day: each DiaryPageList entry has a diaryDate and a
		// diaryDetail array, and the nested entries are flattened into one list in server order.
		// Every topic gets its group's diaryDate and takes the caller's strUserID as its user id
		// rather than a value from the entry. bFav works as in getTopicInfoList.
		List<TopicInfo> infoList = new ArrayList<TopicInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);

			String strArr = getJSONString(obj, "DiaryPageList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String diaryDate = getJSONString(jsonObject, "diaryDate");

				String diaryDetail = getJSONString(jsonObject, "diaryDetail");
				// A group without diaryDetail adds no topics, but the loop goes on to the next
				// group.
				if (!diaryDetail.equals("")) {
					JSONArray jsonArrayDetail = new JSONArray(diaryDetail);
					for (int iDetail = 0; iDetail < jsonArrayDetail.length(); iDetail++) {
						JSONObject jsonObjectDetail = jsonArrayDetail
								.getJSONObject(iDetail);

						String diaryId = getJSONString(jsonObjectDetail,
								"diaryId");
						String userName = getJSONString(jsonObjectDetail,
								"userName");
						String userImgUrl = getJSONString(jsonObjectDetail,
								"userImgURL");
						String content = getJSONString(jsonObjectDetail,
								"content");
						String diaryTime = getJSONString(jsonObjectDetail,
								"diaryTime");
						String pariseCount = getJSONString(jsonObjectDetail,
								"pariseCount");
						String commentCount = getJSONString(jsonObjectDetail,
								"commentCount");
						String readCount = getJSONString(jsonObjectDetail,
								"collectCount");
						String reportFlag = getJSONString(jsonObjectDetail,
								"reportFlag");
						String praiseFlag = getJSONString(jsonObjectDetail,
								"praiseFlag");
						String diaryImgs = getJSONString(jsonObjectDetail,
								"diaryImgs");
						String tag = getJSONString(jsonObjectDetail, "tag");
						String shopAddr = getJSONString(jsonObjectDetail,
								"shopAddr");
						String majorFlag = getJSONString(jsonObjectDetail,
								"majorFlag");
						String collectFlag ;
						if(!bFav)
							collectFlag = getJSONString(jsonObjectDetail,
								"collectFlag");
						else
							collectFlag = "1";
						boolean bJin = false;
						if (majorFlag.equals("1"))
							bJin = true;
						TopicInfo info = new TopicInfo(diaryId, strUserID,
								userName, userImgUrl, content, diaryTime,
								readCount, pariseCount, commentCount, bJin,
								shopAddr, tag);
						info.diaryDate = diaryDate;
						if (collectFlag.equals("0"))
							info.isGuanZhu = false;
						else
							info.isGuanZhu = true;
						if (reportFlag.equals("0"))
							info.isJubao = false;
						else
							info.isJubao = true;

						if (praiseFlag.equals("0"))
							info.isZan = false;
						else
							info.isZan = true;
						if (!diaryImgs.equals("")) {
							JSONArray diaryImgsArray = new JSONArray(diaryImgs);
							if (diaryImgsArray != null) {
								for (int j = 0; j < diaryImgsArray.length(); j++) {
									JSONObject jsonObjectImg = diaryImgsArray
											.getJSONObject(j);
									String imgURL = getJSONString(
											jsonObjectImg, "imgURL");
									info.addImage(imgURL);
								}
							}
						}
						infoList.add(info);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug) {
				for (int i = 1; i <= 10; i++) {
					TopicInfo info = new TopicInfo(String.valueOf(i),
							String.valueOf(i), "模拟数据" + i, "", "模拟数据" + i,
							"2天前", "1", "2", "3", true, "此时显示发表日记时的地址",
							"美白,淡斑");
					info.diaryDate = "2天前";
					info.addImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
					info.addImage("http://img4.imgtn.bdimg.com/it/u=101119935,1199865307&fm=21&gp=0.jpg");
					info.addImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
					for(int x = 0 ; x < 5; x++)
					{
						info.addZanImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
						info.addZanImage("http://img4.imgtn.bdimg.com/it/u=101119935,1199865307&fm=21&gp=0.jpg");
						info.addZanImage("http://img5.imgtn.bdimg.com/it/u=1814311032,2521470663&fm=21&gp=0.jpg");
						}
					infoList.add(info);
				}
			}
		}

		return infoList;
	}

	/**
	 * 获取评论日期
	 * @param strJson
	 * @return
	 */
	static public String getCommentTime(String strJson) {
		// Returns the time field, or "" when the field is missing or strJson is not valid JSON.
		String strTime = "";
		try {
			JSONObject obj = new JSONObject(strJson);
			strTime = getJSONString(obj, "time");
			if (strTime == null)
				strTime = "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * 获取店铺地址列表
	 * @param strJson
	 * @return
	 */
	static public List<ShopInfo> getShopAddrs(String strJson) {
		// Builds minimal ShopInfo objects that hold only id, name and address. Each one is marked
		// favourite and every other field is empty.
		List<ShopInfo> infoList = new ArrayList<ShopInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "shopList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String shopId = getJSONString(jsonObject, "shopId");
				String shopName = getJSONString(jsonObject, "shopName");
				String shopAddr = getJSONString(jsonObject, "shopAddr");
				ShopInfo info = new ShopInfo(shopId, shopName, shopAddr, "",
						true, "", "", "", "", "", "", "");
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infoList;
	}

	/**
	 * 获取商家详情
	 * @param strJson
	 * @param info
	 * @return
	 */
	static public boolean getShopDetail(String strJson, ShopInfo info) {
		// Writes the detail fields onto an existing ShopInfo. The score loses its "分" suffix, the
		// fixed phone is added before the mobile phone, and favourite is set only for collectFlag
		// "1". Each shopImgs entry passes its URL and name to addIconUrl.
		boolean ok = false;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String id = getJSONString(jsonObject, "id");
			String imgCount = getJSONString(jsonObject, "imgCount");
			String shopAddr = getJSONString(jsonObject, "shopAddr");
			String shopImgURL = getJSONString(jsonObject, "shopImgUrl");
			String linkman = getJSONString(jsonObject, "linkman");
			String averScore = getJSONString(jsonObject, "averScore");
			String collectFlag = getJSONString(jsonObject, "collectFlag");
			String locationX = getJSONString(jsonObject, "locationX");
			String locationY = getJSONString(jsonObject, "locationY");
			String collectCount = getJSONString(jsonObject, "collectCount");
			String commentCount = getJSONString(jsonObject, "commentCount");
			info.strRate = averScore.replace("分", "");
			info.strID = id;
			info.strPosition = shopAddr;
			info.strShopImg = shopImgURL;
			info.setInfoExt(imgCount, collectCount, commentCount);
			String fixedPhone = getJSONString(jsonObject, "fixedPhone");
			// Both phones go to addPhone even when empty, because getJSONString gives "" for a
			// missing number.
			info.addPhone(fixedPhone);
			String mobilePhone = getJSONString(jsonObject, "mobilePhone");
			info.addPhone(mobilePhone);

			String shopName = getJSONString(jsonObject, "shopName");
			info.setName(shopName);
			
			info.setLatlng(locationX, locationY);

			if (collectFlag.equals("1"))
				info.bFav = true;
			else
				info.bFav = false;

			String strArr = getJSONString(jsonObject, "shopImgs");
			if (!strArr.equals("")) {
				JSONArray jsonArrayshopImgs = new JSONArray(strArr);
				for (int i = 0; i < jsonArrayshopImgs.length(); i++) {
					JSONObject jsonObjectshopImgs = jsonArrayshopImgs
							.getJSONObject(i);
					String imgName = getJSONString(jsonObjectshopImgs,
							"imgName");
					String imgURL = getJSONString(jsonObjectshopImgs, "imgURL");
					info.addIconUrl(imgURL, imgName);
				}
			}
			// Returns true only after the image array parsed. A failure there returns false after
			// the earlier fields were already written to info.
			ok = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * 获取产品的详细
	 *@return 
	 */
	static public boolean getProductDetail(String strJson, ProductInfo info) {
		// Passes the detail and share fields to setExtInfo. collectFlag is passed as its raw
		// string, so ProductInfo decides how to read it.
		boolean ok = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			String id = getJSONString(obj, "id");
			String title = getJSONString(obj, "title");
			String wapUrl = getJSONString(obj, "wapUrl");
			String collectFlag = getJSONString(obj, "collectFlag");
			String shareTitle = getJSONString(obj, "shareTitle");
			String shareContent = getJSONString(obj, "shareContent");
			String shareImgUrl = getJSONString(obj, "shareImgUrl");
			String shareUrl = getJSONString(obj, "shareUrl");
			info.setExtInfo(wapUrl, collectFlag, shareTitle, shareContent,
					shareImgUrl, shareUrl);
			ok = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * 获取积分兑换的产品
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getProductInfoForReward(String strJson) {
		// Parses ProdList like getProductInfo, but favourite defaults to false (only "1" sets it)
		// and the points price is kept in strPointNum.
		List<ProductInfo> infoList = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "ProdList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String prodId = getJSONString(jsonObject, "prodId");
				String prodName = getJSONString(jsonObject, "prodName");
				String brand = getJSONString(jsonObject, "brand");
				String price = getJSONString(jsonObject, "price");
				String shopName = getJSONString(jsonObject, "shopName");
				String prodImgURL = getJSONString(jsonObject, "prodImgURL");
				String collectCount = getJSONString(jsonObject, "collectCount");
				String collectFlag= getJSONString(jsonObject, "collectFlag");
				String commentCount = getJSONString(jsonObject, "commentCount");
				String standard = getJSONString(jsonObject, "standard");
				boolean bFav = false ;
				if(collectFlag.equals("1"))
					bFav = true ;
				
				ProductInfo info = new ProductInfo(true, prodId, prodName,
						price, collectCount, prodImgURL, "2000积分免费兑换！还不赶紧加入！",
						standard, bFav, "集满2000积分免费兑换！还不赶紧加入！", commentCount,"", commentCount);
				// The points price is stored as read, and is "" when pointNum is missing.
				info.strPointNum = getJSONString(jsonObject, "pointNum");
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; i++) {
					ProductInfo info = new ProductInfo(true, "200" + i, "模拟数据模拟数据模拟数据模拟数据产品"
							+ i + "面膜", "199", "200",
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							"2000积分免费兑换！还不赶紧加入！", "5片/盒", false,
							"集满2000积分免费兑换！还不赶紧加入！", "1600","http://www.taobao.com",String.valueOf(i));
					info.strPointNum = "100" + i ;
					infoList.add(info);
				}
			}
		}
		return infoList;
	}

	/**
	 * 从json返回的结果里取得错误提示信息
	 * @param strJson
	 * @return
	 */
	static public String getRetMessage(String strJson) {
		// Returns the msg field, or "" when it is missing or strJson cannot be parsed.
		String strMsg = "";
		try {
			JSONObject obj = new JSONObject(strJson);
			strMsg = getJSONString(obj, "msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strMsg;
	}

	/**
	 * 获取版本更新信息
	 * @param strJson
	 * @return
	 */
	static public VersionUpdateInfo getVersionUpdateInfo(String strJson) {
		// Returns null when strJson is not valid JSON; otherwise it returns a VersionUpdateInfo
		// even if every field is missing. A leading "v" triggers replace, which removes every "v"
		// in the string, so "v2.1.0" becomes "2.1.0".
		VersionUpdateInfo info = null;
		try {
			JSONObject obj = new JSONObject(strJson);
			String versionNO = getJSONString(obj, "versionNO");
			if(versionNO.startsWith("v"))
				versionNO = versionNO.replace("v", "");
			String versionURL = getJSONString(obj, "versionURL");
			// isForced must be a JSON boolean, or a string getBoolean accepts; a missing or
			// unreadable value counts as false.
			boolean isForced = getJSONBoolean(obj, "isForced");
			info = new VersionUpdateInfo(versionNO, versionURL, isForced);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info ;
	}

	/**
	 * 获取返回结果里的  addressId
	 * @param strJson
	 * @return
	 */
	static public String getAddressId(String strJson) {
		String strMsg = "";
		try {
			JSONObject obj = new JSONObject(strJson);
			strMsg = getJSONString(obj, "addressId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strMsg;
	}

	/**
	 * 从返回的json中取的返回的defaultFlag
	 * @param strJson
	 * @return
	 */
	static public boolean getAddressDefaultFlag(String strJson) {
		// True only for defaultFlag "1". A value of "0", any other value, a missing key and
		// invalid JSON all give false.
		boolean bRet = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			String defaultFlag = getJSONString(obj, "defaultFlag");
			if (defaultFlag.equals("1"))
				bRet = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/***
	 * 从json中取的预约的id
	 * @param strJson
	 * @return
	 */
	static public String getYuyueId(String strJson) {
		// Returns appointId, or "" when it is missing or strJson cannot be parsed; getAddressId
		// and getTopicInPage work the same way for their own keys.
		String strMsg = "";
		try {
			JSONObject obj = new JSONObject(strJson);
			strMsg = getJSONString(obj, "appointId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strMsg;
	}

	/**
	 * json中取的时间线的page
	 * @param strJson
	 * @return
	 */
	static public String getTopicInPage(String strJson) {
		String strMsg = "";
		try {
			JSONObject obj = new JSONObject(strJson);
			strMsg = getJSONString(obj, "page");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strMsg;
	}

	/**
	 * 操作是否成功
	 * @param strJson
	 * @return
	 */
	static public boolean getSucessFlag(String strJson) {
		// success must be a JSON boolean, or a string getBoolean can read. A missing or unreadable
		// value reads as false, the same result as a reported failure.
		boolean bRet = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			bRet = getJSONBoolean(obj, "success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 获取预约跟进是否有信息
	 * @param strJson
	 * @return
	 */
	static public ArrayList<String> getShopFeedbackMsgFlag(String strJson) {
		// Collects, in server order, the ids of shops in shopList whose newCount is above zero;
		// shops with "0" or no newCount are skipped.
		ArrayList<String> infoList = new ArrayList<String>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String strArr = getJSONString(obj, "shopList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String shopId = getJSONString(jsonObject, "shopId");
				String newCount = getJSONString(jsonObject, "newCount");
				if (Common.parseInt(newCount) > 0) {
					infoList.add(shopId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug ) {
				for (int i = 0; i < 10; ++i) {
					infoList.add(String.valueOf(i));
				}
			}
		}
		return infoList;
	}

	/**
	 * 获取字符串对应的value
	 * @param strJson
	 * @param strKey
	 * @return
	 */
	static public String getJsonStr(String strJson, String strKey) {
		// Single-key lookup used by the error and result helpers below. Returns "" for invalid
		// JSON, a missing key, or the text "null".
		String value = "";
		try {
			JSONObject obj = new JSONObject(strJson);
			value = getJSONString(obj, strKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 返回是否有消息更多
	 * @param strJson
	 * @return
	 */
	static public boolean isShopFeedbackMsgMore(String strJson) {
		// True when totalPages is greater than currentPage after Common.parseInt. For example,
		// totalPages "5" with currentPage "3" gives true, and "3" with "3" gives false.
		boolean bRet = false;
		try {
			JSONObject obj = new JSONObject(strJson);
			String currentPage = getJSONString(obj, "currentPage");
			String totalPages = getJSONString(obj, "totalPages");
			if (Common.parseInt(totalPages) > Common.parseInt(currentPage)) {
				bRet = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * 获取消息列表
	 * @param strJson
	 * @return
	 */
	static public List<ChatMessage> getShopFeedbackMsgList(String strJson) {
		// Expects a top-level array. isComing is always true and the sixth constructor argument
		// always false. A message is text unless msgContentType is exactly "IMG".
		List<ChatMessage> infoList = new ArrayList<ChatMessage>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String consultId = getJSONString(jsonObject, "id");
				String userId = getJSONString(jsonObject, "msgUserId");
				String userName = getJSONString(jsonObject, "msgUserName");
				String shopId = getJSONString(jsonObject, "shopId");
				String type = getJSONString(jsonObject, "type");
				String content = getJSONString(jsonObject, "content");
				String contentType = getJSONString(jsonObject, "msgContentType");
				String createTime = getJSONString(jsonObject, "sendTime");
				boolean _bTextMessage = true;
				if (contentType.equals("IMG"))
					_bTextMessage = false;
				boolean isComing = true;
				ChatMessage msg = new ChatMessage(consultId, content, isComing, userId, shopId, false, createTime, _bTextMessage);
				// Inserting at index 0 reverses the server order, so entries a, b, c come back as
				// c, b, a.
				infoList.add(0, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infoList;
	}

	/**
	 * Returns the text of the error field, which may itself be a JSON object that getErrorDesc
	 * parses.
	 */
	static public String getErrorJson(String strJson) {
		return getJsonStr(strJson, "error");
	}
	
	/**
	 * Parses strJson three times, once for each key; each missing key gives "".
	 */
	static public ErrorRetInfo getErrorRetInfo(String strJson) {
		return new ErrorRetInfo(getJsonStr(strJson, "code"), getJsonStr(strJson, "desc"), getJsonStr(strJson, "extDesc"));
	}

	/**
	 * 获取result里的json串
	 * @param strJson
	 * @return
	 */
	static public String getResultJson(String strJson) {
		// Returns the result field as text, so an object or array under result comes back as JSON
		// text for another parser.
		return getJsonStr(strJson, "result");
	}

	/**
	 * bProduct chooses both the source array (productList or serviceList) and the name key
	 * (productName or serviceName), and is passed on as the first constructor argument. Shop name,
	 * address, distance, score and the recommendation flag are attached through setShopInfo.
	 */
	static public List<ProductInfo> getSkinTuijianProductInfo(String strJson,
			boolean bProduct) {
		List<ProductInfo> infoList = new ArrayList<ProductInfo>();
		try {
			String strArr = "";
			if (bProduct)
				strArr = getJsonStr(strJson, "productList");
			else
				strArr = getJsonStr(strJson, "serviceList");
			if (strArr.equals(""))
				return infoList;
			JSONArray jsonArray = new JSONArray(strArr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String prodId =getJSONString(jsonObject, "id");
				String prodName = getJSONString(jsonObject, "productName");
				if (!bProduct)
					prodName = getJSONString(jsonObject, "serviceName");
				String brand = getJSONString(jsonObject, "brand");
				String standard = getJSONString(jsonObject, "standard");
				String price = getJSONString(jsonObject, "price");
				String shopName = getJSONString(jsonObject, "shopName");
				String shopAddr = getJSONString(jsonObject, "shopAddr");
				String distince = getJSONString(jsonObject, "distince");
				String prodImgURL = getJSONString(jsonObject, "imgUrl");
				String collectCount = getJSONString(jsonObject, "collectCount");
				String isRecommended = getJSONString(jsonObject, "isRecommended");
				String collectFlag = getJSONString(jsonObject, "collectFlag");
				String commentCount = getJSONString(jsonObject, "commentCount");
				String score = getJSONString(jsonObject, "shopScore");
				boolean bFav = true ;
				// Same favourite rule as getProductInfo: only "0" clears it.
				if (collectFlag.equals("0"))
					bFav = false;
				ProductInfo info = new ProductInfo(bProduct, prodId, prodName,
						price, collectCount, prodImgURL, "2000积分免费兑换！还不赶紧加入！",
						standard, bFav, "集满2000积分免费兑换！还不赶紧加入！", commentCount,"",commentCount);
				info.setShopInfo(shopName, shopAddr, distince, score,isRecommended);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug) {
				for (int i = 0; i < 10; i++) {

					infoList.add(new ProductInfo(bProduct, "200" + i, "模拟数据产品"
							+ i + "面膜", "199", "200",
							"http://i2.skinpp.com.cn/2011/12/19/20111219134323_28_w580.jpg",
							"2000积分免费兑换！还不赶紧加入！", "5片/盒", false,
							"集满2000积分免费兑换！还不赶紧加入！", "1600","http://www.taobao.com","10"));
				}
			}
		}
		return infoList;
	}

	/**
	 * 获取关注的商家
	 * @param strJson
	 * @return
	 */
	static public List<ShopInfo> getGuanzhuShop(String strJson){
		// Reads result as an array of followed shops and keeps only id, name and image. A missing
		// or empty result gives an empty list.
		List<ShopInfo> list = new ArrayList<ShopInfo>();
		
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String arr = getJSONString(jsonObject, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray jsonArray = new JSONArray(arr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String shopId = getJSONString(json, "shopId");
				String shopName = getJSONString(json, "shopName");
				String shopImage = getJSONString(json, "shopImgUrl");
				ShopInfo info = new ShopInfo(shopId, shopName, shopImage);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list;
	}
	
	/**
	 * 获取关注的产品
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getGuanzhuProduct(String strJson){
		// Reads followed products from result. productId, productName, imgUrl, price and wapUrl go
		// to the five-argument ProductInfo constructor.
		List<ProductInfo> list = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String arr = getJSONString(obj, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray json = new JSONArray(arr);
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonObject = json.getJSONObject(i);
				String id = getJSONString(jsonObject, "productId");
				String name = getJSONString(jsonObject, "productName");
				String img = getJSONString(jsonObject, "imgUrl");
				String price = getJSONString(jsonObject, "price");
				String detail = getJSONString(jsonObject, "wapUrl");
				ProductInfo info = new ProductInfo(id, name, price, img, detail);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 获取关注的专项服务
	 * @param strJson
	 * @return
	 */
	static public List<ProductInfo> getGuanzhuService(String strJson){
		// Same as getGuanzhuProduct, but with the service key names serviceId, serviceName and
		// imgAddr.
		List<ProductInfo> list = new ArrayList<ProductInfo>();
		try {
			JSONObject obj = new JSONObject(strJson);
			String arr = getJSONString(obj, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray json = new JSONArray(arr);
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonObject = json.getJSONObject(i);
				String id = getJSONString(jsonObject, "serviceId");
				String name = getJSONString(jsonObject, "serviceName");
				String img = getJSONString(jsonObject, "imgAddr");
				String price = getJSONString(jsonObject, "price");
				String detail = getJSONString(jsonObject, "wapUrl");
				ProductInfo info = new ProductInfo(id, name, price, img, detail);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 获取顾客列表
	 * @param strJson
	 * @return
	 */
	static public List<CustomerInfo> getCustomerList(String strJson){
		// Expects a top-level array and reads each field with getString rather than getJSONString,
		// so a missing key throws JSONException. Parsing stops there and the list keeps only the
		// customers before it.
		List<CustomerInfo> list = new ArrayList<CustomerInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String customerId = jsonObject.getString("customerId");
				String userId = jsonObject.getString("userId");
				String nickName = jsonObject.getString("nickName");
				String remark = jsonObject.getString("remark");
				String icon = jsonObject.getString("icon");
				String mobile = jsonObject.getString("mobile");
				String spell = jsonObject.getString("spell");
				// A customer with an empty spell is grouped under "#".
				if(spell.isEmpty()){
					spell = "#";
				}
				CustomerInfo info = new CustomerInfo(customerId, userId, nickName, remark, icon, mobile, spell);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// Debug padding adds thirty sample customers, ten each under the spell groups A, B and
			// C.
			if (bDebug && list.size() == 0) {
				for (int i = 0; i < 10; i++) {
					CustomerInfo info = new CustomerInfo(String.valueOf(i), String.valueOf(i), "用户名A"+i, "",  "", "A13000" + i, "A");
					list.add(info);
				}
				for (int i = 10; i < 20; i++) {
					CustomerInfo info = new CustomerInfo(String.valueOf(i), String.valueOf(i), "用户名B"+i, "", "", "B13000" + i, "B");
					list.add(info);
				}
				for (int i = 20; i < 30; i++) {
					CustomerInfo info = new CustomerInfo(String.valueOf(i), String.valueOf(i), "用户名C"+i, "", "", "C13000" + i, "C");
					list.add(info);
				}
			}
				
		}
		
		
		return list;
	}
	
	/**
	 * Sorts customers into the caller's map of spell-group sets and returns how many were added.
	 * The map must already hold a set for "#", and for "A" when bDebug pads, because get is used
	 * without a null check. Like getCustomerList it reads with getString, so a missing key ends
	 * parsing.
	 */
	static public int getCustomerMap(String strJson, Map<String, Set<CustomerInfo>> mapCustomer){
		int nCount = 0;
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String customerId = jsonObject.getString("customerId");
				String userId = jsonObject.getString("userId");
				String nickName = jsonObject.getString("nickName");
				String remark = jsonObject.getString("remark");
				String icon = jsonObject.getString("icon");
				String mobile = jsonObject.getString("mobile");
				String spell = jsonObject.getString("spell");
				String tagIds = jsonObject.getString("tagIds");
				// A tagIds value of exactly "[]" is replaced by "9" before it reaches addTagIds.
				if(tagIds.equals("[]")){
					tagIds = "9";
				}
				// Any spell without its own set in the map is filed under "#". The replacement
				// happens before the CustomerInfo is built, so the bean also stores "#".
				if(!mapCustomer.containsKey(spell)){
					spell = "#";
				}
				CustomerInfo info = new CustomerInfo(customerId, userId, nickName, remark, icon, mobile, spell);
				info.addTagIds(tagIds);
				mapCustomer.get(spell).add(info);
				
				nCount ++ ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// Pads whenever fewer than ten customers were parsed, not only when none were: with 3
			// parsed the method returns 13.
			if (bDebug && nCount < 10) {
				for (int i = 0; i < 10; i++) {
					CustomerInfo info = new CustomerInfo(String.valueOf(i + 100), String.valueOf(i + 100), "昵称" + i, "", "", "1300" + i, "A");
					info.addTagIds("1");
					mapCustomer.get("A").add(info);
					nCount ++;
				}
			}
		}
		return nCount;
	}
	
	/**
	 * 获取公告消息 or 商家推送消息
	 * @param strJson
	 * @return
	 */
	static public List<HomeMsgInfo> getMsgFromSsytemOrShop(String strJson){
		// Expects a top-level array. Each HomeMsgInfo receives msgId, msgContent and msgShopName,
		// with "" as its last argument.
		List<HomeMsgInfo> list = new ArrayList<HomeMsgInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			if(jsonArray == null)
				return list;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String msgId = getJSONString(jsonObject, "msgId");
				String msgShopId = getJSONString(jsonObject, "msgShopId");
				String msgShopName = getJSONString(jsonObject, "msgShopName");
				String msgTitle = getJSONString(jsonObject, "msgTitle");
				String msgContentType = getJSONString(jsonObject, "msgContentType");
				String msgContent = getJSONString(jsonObject, "msgContent");
				String sendTime = getJSONString(jsonObject, "sendTime");
				
				HomeMsgInfo info = new HomeMsgInfo(msgId, msgContent, msgShopName, "");
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if (bDebug && list.size() == 0) {
				for (int i = 0; i < 10; i++) {
					HomeMsgInfo info = new HomeMsgInfo(String.valueOf(i), "消息内容" + i , "标题" + i, "");
					list.add(info);
				}
			}
		}
		
		
		return list;
	}
	
	/**
	 * 获取商家资料 
	 * @param strJson
	 */
	static public void getS_ShopInfo(String strJson){
		// Reads the result object and stores linkman, address, fixed phone and mobile on
		// AppUserInfo. getJSONObject throws when result is missing or not an object, and then
		// nothing is stored; otherwise all four setters run, with "" for missing fields.
		try {
			JSONObject josn = new JSONObject(strJson);
			JSONObject jsonObject = josn.getJSONObject("result");
			String linkman = getJSONString(jsonObject, "linkman");
			String addr = getJSONString(jsonObject, "shopAddr");
			String fixphone = getJSONString(jsonObject, "fixedPhone");
			String mobilePhone = getJSONString(jsonObject, "mobilePhone");
			AppUserInfo.getInstance().setAddress(addr);
			AppUserInfo.getInstance().setLinkman(linkman);
			AppUserInfo.getInstance().setFixPhone(fixphone);
			AppUserInfo.getInstance().setMobile(mobilePhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取肤质评分
	 * @param strJson
	 * @return
	 */
	static public List<SkinScoreInfo> getSkinScoreList(String strJson){
		// Expects a top-level array of analyses, each with a scoreList array. Each sub-score goes
		// to addSubScore at index tagId minus one, so tagId "3" lands at index 2. The catch takes
		// any Exception, so a bad entry ends parsing and the list keeps the analyses before it.
		List<SkinScoreInfo> list = new ArrayList<SkinScoreInfo>();
		try {
			JSONArray jsonObjectArray = new JSONArray(strJson);
			for (int i = 0; i < jsonObjectArray.length(); i++) {
				String sumScore, scoreList, analysisTime = "";
				JSONObject jsonObject = jsonObjectArray.getJSONObject(i);
				sumScore = getJSONString(jsonObject, "sumScore");
				scoreList = getJSONString(jsonObject, "scoreList");
				analysisTime = getJSONString(jsonObject, "analysisTime");
				
				SkinScoreInfo info = new SkinScoreInfo(sumScore, analysisTime);
				JSONArray jsonArray = new JSONArray(scoreList);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObjectScore = jsonArray.getJSONObject(j);
					String score = getJSONString(jsonObjectScore, "score");
					String tagId = getJSONString(jsonObjectScore, "tagId");
					info.addSubScore(score, Common.parseInt(tagId) - 1);
				}
				list.add(info);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list ;
	}
	
	/**
	 * 顾客群发消息
	 * @param strJson
	 * @return
	 */
	static public List<Msg2CustomerInfo> getMsg2CustomerList(String strJson){
		// Expects a top-level array of sent messages, each with a receivers array of cid, uid and
		// name objects, which are added in order. A missing receivers field makes new
		// JSONArray("") throw; the broad catch ends parsing and the earlier messages are kept.
		List<Msg2CustomerInfo> list = new ArrayList<Msg2CustomerInfo>();
		try {
			JSONArray jsonObjectArray = new JSONArray(strJson);
			for (int i = 0; i < jsonObjectArray.length(); i++) {
				String msgContent, msgContentType, msgId, msgTitle, sendTime = "";
				String receivers = "";
				JSONObject jsonObject = jsonObjectArray.getJSONObject(i);
				msgContent = getJSONString(jsonObject, "msgContent");
				msgContentType = getJSONString(jsonObject, "msgContentType");
				msgId = getJSONString(jsonObject, "msgId");
				msgTitle = getJSONString(jsonObject, "msgTitle");
				sendTime = getJSONString(jsonObject, "sendTime");
				receivers = getJSONString(jsonObject, "receivers");
				
				Msg2CustomerInfo info = new Msg2CustomerInfo(msgId, msgTitle, msgContentType, msgContent, sendTime);
				JSONArray jsonArray = new JSONArray(receivers);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObjectScore = jsonArray.getJSONObject(j);
					String name, cid, uid = "";
					cid = getJSONString(jsonObjectScore, "cid");
					name = getJSONString(jsonObjectScore, "name");
					uid = getJSONString(jsonObjectScore, "uid");
					info.addReceive(new MsgReceiverInfo(cid, uid, name));
				}
				list.add(info);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list ;
	}
	
	/**
	 * 获取商品图片
	 * @param strJson
	 * @return
	 */
	static public List<ShopImgInfo> getS_shopImages(String strJson){
		// Reads the result array into ShopImgInfo objects that hold each image's URL and name.
		List<ShopImgInfo> list = new ArrayList<ShopImgInfo>();
		try {
			JSONObject josn = new JSONObject(strJson);
			String arr = getJSONString(josn, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray jsonArray = new JSONArray(arr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String imgUrl = getJSONString(jsonObject, "imgUrl");
				String imgName = getJSONString(jsonObject, "imgName");
				ShopImgInfo info = new ShopImgInfo(imgUrl, imgName);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		
		return list;
	}
	
	/**
	 * 获取预约列表
	 * @param strJson
	 * @return
	 */
	static public List<YuyueInfo> getS_yuyuelist(String strJson){
		// Reads appointments from result, using the call field as the name.
		List<YuyueInfo> list = new ArrayList<YuyueInfo>();
		try {
			JSONObject json = new JSONObject(strJson);
			String arr = getJSONString(json, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray jsonArray = new JSONArray(arr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = getJSONString(jsonObject, "id");
				String name = getJSONString(jsonObject, "call");
				String icon = getJSONString(jsonObject, "icon");
				String time = getJSONString(jsonObject, "appointmentTime");
				String phone = getJSONString(jsonObject, "appointMobile");
				// status is whatever integer Common.parseInt gives for the status text, which is
				// "" when the key is missing.
				int status = Common.parseInt(getJSONString(jsonObject, "status"));
				YuyueInfo info = new YuyueInfo(id, name, icon, phone, time, status);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list;
	}
	
	
	
	/**
	 * 获取已发放优惠券列表
	 * @param strJson
	 * @return
	 */
	static public List<Coupons> getHistoryCoupons(String strJson){
		// Expects a top-level array of issued coupons. Status text is matched without regard to
		// case: VALID gives 0, USED 1, EXPIRE 2, and any other or missing value keeps 0.
		List<Coupons> infoList = new ArrayList<Coupons>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String takeId = getJSONString(jsonObject, "takeId");
				String couponId = getJSONString(jsonObject, "couponId");
				String name = getJSONString(jsonObject, "couponName");
				String title = getJSONString(jsonObject, "couponTitle");
				String userId = getJSONString(jsonObject, "userId");
				String nickName = getJSONString(jsonObject, "nickName");
				String shopId = getJSONString(jsonObject, "shopId");
				String shopName = getJSONString(jsonObject, "shopName");
				String price = getJSONString(jsonObject, "feeValue");
				String startTime = getJSONString(jsonObject, "startTime");
				String endTime = getJSONString(jsonObject, "endTime");
				String statusString = getJSONString(jsonObject, "status");
				String statusName = getJSONString(jsonObject, "statusName");
				String sendTime = getJSONString(jsonObject, "takeTime");
				String code = getJSONString(jsonObject, "verifyCode");
				String quitTime = getJSONString(jsonObject, "verifyTime");
				String billPath = getJSONString(jsonObject, "ticketPath");
				String needTicket = getJSONString(jsonObject, "needTicket");
				String couponType = getJSONString(jsonObject, "couponType");
				String sourceName = getJSONString(jsonObject, "sourceName");
				String required = getJSONString(jsonObject, "mark");
				String makeRate = getJSONString(jsonObject, "commission");
				int status = 0;
				if (statusString.equalsIgnoreCase("VALID"))
					status = 0;
				if (statusString.equalsIgnoreCase("USED"))
					status = 1;
				if (statusString.equalsIgnoreCase("EXPIRE"))
					status = 2;
				// A coupon with canTicket 0 is marked for reconciliation and keeps the server's
				// notice explaining why. A missing canTicket does not mark it.
				String canTicket = getJSONString(jsonObject, "canTicket");
				String cantTicketNotice = getJSONString(jsonObject, "cantTicketNotice");
				Coupons info = new Coupons(couponId, code, name, shopName, price, title,
						startTime, endTime, status, quitTime, needTicket, couponType, sourceName, required);
				// The ticket path, take id, nickname and commission are set after construction;
				// the nickname goes in through setTakeData.
				info.setBillInfo(billPath);
				info.setTakeId(takeId);
				info.setTakeData(nickName);
				if(canTicket.equals("0")){
					info.setDuizhang(true);
					info.setCantTicketNotice(cantTicketNotice);
				}
				info.setCommission(makeRate);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (bDebug && infoList.size() == 0) {
				for (int i = 0; i < 10; i++) {
					Coupons info = new Coupons(String.valueOf(i), String.valueOf(i), "优惠券" + i,"商家名"+ i, String.valueOf(i), "标题" + i, "2016-05-05", "2016-12-12", 0, "", "1", "加购", "发起方test", "限xxx产品");
					infoList.add(info);
				}
			}
		}
		return infoList;
	}
	
	
	/**
	 * 获取客户聊天列表
	 * @param strJson
	 * @return
	 */
	static public List<CharSenderInfo> getChartSenderList(String strJson){
		// Expects a top-level array. Each CharSenderInfo takes sender id, name, icon, last
		// message, last send time and message count, all as strings.
		List<CharSenderInfo> infoList = new ArrayList<CharSenderInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String senderId =getJSONString(jsonObject, "senderId");
				String senderName = getJSONString(jsonObject, "senderName");
				String senderIcon = getJSONString(jsonObject, "senderIcon");
				String messageCount = getJSONString(jsonObject, "messageCount");
				String lastSendTime = getJSONString(jsonObject, "lastSendTime");
				String lastContent = getJSONString(jsonObject, "lastContent");
				CharSenderInfo info = new CharSenderInfo(senderId, senderName, senderIcon, lastContent, lastSendTime, messageCount);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (bDebug && infoList.size() == 0) {
				for (int i = 0; i < 10; i++) {
					CharSenderInfo info = new CharSenderInfo(String.valueOf(i), "客户名"+ i, "", "消息内容", "2015-10-05", String.valueOf(i + 1));
					infoList.add(info);
				}
			}
		}
		return infoList;
	}
	
	/**
	 * 优惠券详情
	 * @param strJson
	 * @return
	 */
	static public Coupons getS_couponsDetail(String strJson) {
		// Returns null when strJson is invalid or useRules is missing, because getJSONArray throws
		// before the Coupons is built. Status text is mapped as in getHistoryCoupons. couponMark
		// is passed as the last constructor argument, and takeTime goes in the slot that
		// getHistoryCoupons fills with verifyTime.
		Coupons coupons = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String couponId = getJSONString(jsonObject, "couponId");
			String info = getJSONString(jsonObject, "couponMark");
			String title = getJSONString(jsonObject, "couponTitle");
			String type = getJSONString(jsonObject, "couponType");
			String endTime = getJSONString(jsonObject, "endTime");
			String price = getJSONString(jsonObject, "feeValue");
			String needTicket = getJSONString(jsonObject, "needTicket");
			String sourceId = getJSONString(jsonObject, "sourceId");
			String sourceName = getJSONString(jsonObject, "sourceName");
			String sourceType = getJSONString(jsonObject, "sourceType");
			String startTime = getJSONString(jsonObject, "startTime");
			String status = getJSONString(jsonObject, "status");
			String statusName = getJSONString(jsonObject, "statusName");
			String takeId = getJSONString(jsonObject, "takeId");
			String verifyCode = getJSONString(jsonObject, "verifyCode");
			String takeTime = getJSONString(jsonObject, "takeTime");
			JSONArray jsonArray = jsonObject.getJSONArray("useRules");
			String isExpire = getJSONString(jsonObject, "isExpire");

			int _status = 0;
			if (status.equalsIgnoreCase("VALID"))
				_status = 0;
			if (status.equalsIgnoreCase("USED"))
				_status = 1;
			if (status.equalsIgnoreCase("EXPIRE"))
				_status = 2;
			coupons = new Coupons(couponId, verifyCode, "", "", price, title, startTime, endTime, _status, takeTime, needTicket, type, sourceName, info);
			if (!jsonArray.equals("[]")) {
				// Each useRules element is read with getString and added to the coupon in order.
				for (int i = 0; i < jsonArray.length(); i++) {
					coupons.addRule(jsonArray.getString(i));
				}
			}
			coupons.setExpired(isExpire);
			coupons.setTakeId(takeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return coupons;
	}
	
	/**
	 * 获取商品
	 * @param strJson
	 * @return
	 */
	static public List<Product> getS_product(String strJson){
		// Reads result as an array of products. The kind comes from tagName by substring, and the
		// first match wins: "外用" gives 0, "内服" 1, "服务" 2, and anything else -1. A tag that
		// contains both "外用" and "服务" therefore gives 0.
		List<Product> list = new ArrayList<Product>();
		try {
			JSONObject josn = new JSONObject(strJson);
			String arr = getJSONString(josn, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray jsonArray = new JSONArray(arr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = getJSONString(jsonObject, "id");
				String name = getJSONString(jsonObject, "name");
				String img = getJSONString(jsonObject, "imgUrl");
				String price = getJSONString(jsonObject, "price");
				String url = getJSONString(jsonObject, "wapUrl");
				String status = getJSONString(jsonObject, "status");
				String tagName = getJSONString(jsonObject, "tagName");
				int type = -1;
				if (tagName.contains("外用")) {
					type = 0;
				} else if (tagName.contains("内服")) {
					type = 1;
				} else if (tagName.contains("服务")) {
					type = 2;
				} else {
					type = -1;
				}
				
				// A missing status becomes "0". A status that is not numeric makes
				// Integer.parseInt throw NumberFormatException, which the JSONException handler
				// does not catch, so it reaches the caller.
				if(status == null || status.equals(""))
					status = "0";
				Product info = new Product(id, name, img, price, Integer.parseInt(status), type);
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		
		return list;
	}
	
	/**
	 * 优惠券的状态库存
	 * @param strJson
	 * @return
	 */
	static public List<Coupons> getS_couponStatus(String strJson){
		// Expects a top-level array of coupon definitions. The constructor gets status 0 and an
		// empty code, names and time. The real status, expiry, stock counts (all, taken and limit,
		// each through Common.parseInt) and commission are applied afterwards through setters.
		List<Coupons> list = new ArrayList<Coupons>();
		
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String couponId = getJSONString(jsonObject, "id");
				String title = getJSONString(jsonObject, "title");
				String price = getJSONString(jsonObject, "feeValue");
				String startTime = getJSONString(jsonObject, "startTime");
				String endTime = getJSONString(jsonObject, "endTime");
				String status = getJSONString(jsonObject, "status");
				String type = getJSONString(jsonObject, "type");
				String needTicket = getJSONString(jsonObject, "needTicket");
				String sourceName = getJSONString(jsonObject, "sourceName");
				String isExpire = getJSONString(jsonObject, "isExpire");
				String info = getJSONString(jsonObject, "mark");
				String allCount = getJSONString(jsonObject, "allCount");
				String takeCount = getJSONString(jsonObject, "takeCount");
				String limitCount = getJSONString(jsonObject, "limitCount");
				String makeRate = getJSONString(jsonObject, "commission");
				
				Coupons infos = new Coupons(couponId, "", "", "", price, title, startTime, endTime, 0, "", needTicket, type, sourceName, info);
				infos.setStatus(status);
				infos.setExpired(isExpire);
				infos.setExtData(Common.parseInt(allCount), Common.parseInt(takeCount), Common.parseInt(limitCount), "1");
				infos.setCommission(makeRate);
				list.add(infos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list;
	}
	
	/**
	 * 获取门店评论
	 * @param strJson
	 * @return
	 */
	static public List<ShopCommentInfo> getS_shopComment(String strJson){
		// Reads result as an array of shop comments, with the "分" suffix removed from the score.
		// imgList is read a second time as a real array, and the text of each element is added as
		// an image.
		List<ShopCommentInfo> list = new ArrayList<ShopCommentInfo>();
		
		try {
			JSONObject obj = new JSONObject(strJson);
			String arr = getJSONString(obj, "result");
			if(arr.equals("") || arr.equals(null) || arr.equals("null"))
				return list;
			JSONArray jsonArray = new JSONArray(arr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = getJSONString(jsonObject, "id");
				String userName = getJSONString(jsonObject, "commentUserName");
				String userImg = getJSONString(jsonObject, "commentUserIcon");
				String content = getJSONString(jsonObject, "content");
				String time = getJSONString(jsonObject, "commentTime");
				String score = getJSONString(jsonObject, "score").replace("分", "");
				String imgList = getJSONString(jsonObject, "imgList");
				String echoList = getJSONString(jsonObject, "echoList");
				
				ShopCommentInfo info = new ShopCommentInfo(id, userName, userImg, time, content, score);
				if(!imgList.equals("")){
					JSONArray arrImagList = jsonObject.getJSONArray("imgList");
					if(arrImagList != null){
						for (int iArr = 0; iArr < arrImagList.length(); iArr++) {
							String url = arrImagList.get(iArr).toString();
							info.addImage(url);
						}
					}
				}
				info.replyFlag = false;
				// Any non-empty echoList text sets replyFlag. Each echo overwrites the reply
				// content and time, so when there are several echoes only the last one is kept.
				if(!echoList.equals("")){
					info.replyFlag = true;
					JSONArray arrEchoList = jsonObject.getJSONArray("echoList");
					if(arrEchoList != null){
						for (int iArr = 0; iArr < arrEchoList.length(); iArr++) {
							JSONObject jsonObjectEcho = arrEchoList.getJSONObject(iArr);
							info.strReplayContent = getJSONString(jsonObjectEcho, "commentEcho");
							info.strReplayTime = getJSONString(jsonObjectEcho, "echoTime");
						}
					}
				}
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list;
	}
	
	/**
	 * 获取消费记录
	 * @param strJson
	 * @return
	 */
	static public List<BillInfo> getBillHistoryList(String strJson) {
		// Expects a top-level array; each BillInfo takes the trade id, ticket and time.
		List<BillInfo> infoList = new ArrayList<BillInfo>();
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String tradeId = getJSONString(jsonObject, "tradeId");
				String tradeTime = getJSONString(jsonObject, "tradeTime");
				String tradeTicket = getJSONString(jsonObject, "tradeTicket");
				BillInfo info = new BillInfo(tradeId, tradeTicket, tradeTime);
				infoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (infoList.size() == 0 && bDebug) {
				// The debug times pad the index to two digits with %02d, so index 5 becomes "05".
				for (int i = 0; i < 11; i++) {
					BillInfo info = new BillInfo(String.valueOf(i),
							"http://img2.imgtn.bdimg.com/it/u=1298643196,4042788398&fm=21&gp=0.jpg",
							"2015/12/21 09:" + String.format("%02d", i));
					infoList.add(info);
				}
			}
		}
		return infoList;
	}
	
	/**
	 * Parses one coupon whose status is always 0 and whose take data is the nickname. Any
	 * JSONException, including a missing useRules array, returns null.
	 */
	static public Coupons getCouponDetail(String strJson) {
		Coupons coupons = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String couponId = getJSONString(jsonObject, "id");
			String title = getJSONString(jsonObject, "title");
			String userName = getJSONString(jsonObject, "nickName");
			String shopName = getJSONString(jsonObject, "shopName");
			String price = getJSONString(jsonObject, "feeValue");
			String isExpire = getJSONString(jsonObject, "isExpire");
			String startTime = getJSONString(jsonObject, "startTime");
			String endTime = getJSONString(jsonObject, "endTime");
			String verifyCode = getJSONString(jsonObject, "verifyCode");
			String verifyTime = getJSONString(jsonObject, "verifyTime");
			String needTicket = getJSONString(jsonObject, "needTicket");
			String type = getJSONString(jsonObject, "type");
			String sourceName = getJSONString(jsonObject, "sourceName");
			String info = getJSONString(jsonObject, "mark");
			JSONArray jsonArray = jsonObject.getJSONArray("useRules");
			int status = 0;
			coupons = new Coupons(couponId, verifyCode, "", shopName, price, title, startTime, endTime, status, verifyTime, needTicket, type, sourceName, info);
			if (!jsonArray.equals("[]")) {
				for (int i = 0; i < jsonArray.length(); i++) {
					coupons.addRule(jsonArray.getString(i));
				}
			}
			coupons.setExpired(isExpire);
			coupons.setTakeData(userName);
		} catch (JSONException e) {
			e.printStackTrace();
			coupons = null;
		}
		return coupons;
	}
	
	/**
	 * The error field is itself JSON text. extDesc is read from it, and desc only when extDesc is
	 * empty. If error is missing, parsing "" fails inside getJsonStr, both reads give "", and the
	 * result is "".
	 */
	static public String getErrorDesc(String strJson){
		String strError = getJsonStr(strJson, "error");
		String strMsg = getJsonStr(strError, "extDesc");
		if(strMsg.equals(""))
			strMsg = getJsonStr(strError, "desc");
		return strMsg;
	}
}
