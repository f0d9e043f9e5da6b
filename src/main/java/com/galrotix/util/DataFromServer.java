/*
 * Wraps a set of server GET endpoints for the app, plus a few builders of local sample data. Each
 * fetch method returns at once after starting its own Thread. That thread fills a HashMap of query
 * parameters, adds the access token where the endpoint needs it, turns map and path into a URL
 * with generateUrl, and fetches the response text with NetHelper.httpStringGet. The raw string
 * then goes to an OnDataFromServerFinishListener together with a request code. Shop, city and user
 * values come from the AppUserInfo singleton at the moment the worker thread runs, not when the
 * method is called. The topic, doctor and category methods do no network work and return lists
 * built in memory.
 */
package com.galrotix.util;

import android.content.Context;
import android.os.Handler;

import com.galrotix.actionbar.CommonViewOpt;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.DoctorInfo;
import com.galrotix.bean.ProductTypeInfo;
import com.galrotix.bean.TopicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * parmsMap, urlMap, addAccessToken and generateUrl are used unqualified but not declared here, so
 * they come from Common4Server's side of the hierarchy. Query keys are never written as literals:
 * each one is looked up in parmsMap by an INDEX constant, so renaming a server parameter means
 * changing that map, not these methods.
 */
public class DataFromServer extends Common4Server {
    /**
     * Request code reported by every method that takes no nReqCode argument. A listener shared by
     * two such calls receives 1 from both, so it cannot tell their results apart by code alone.
     */
    private static final int nReqCodeDefault = 1;
	/**
	 * Sends prodId under the generic id key to the product detail path. The method returns as soon
	 * as the thread is started; the response reaches the listener later.
	 */
	public static void getProductDetail(final Handler handler,final Context c,final String prodId,
			final OnDataFromServerFinishListener listener) {
		// A new Thread is created per call with no pooling or queueing. Two quick calls run two
		// requests at the same time, and their listeners may fire in either order.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/product/common/detail";

				Map<String, String> params = new HashMap<String, String>();
				params.put(parmsMap.get(INDEX.id), prodId);

				// The token goes into the same map as the product id, so generateUrl receives both
				// in one parameter set.
				addAccessToken(params);

				String getUrl = generateUrl(params, uri);
				// The blocking network call runs here on the worker thread, which is why the whole
				// body sits inside run() rather than in the calling method. The handler and
				// context are handed through to NetHelper unchanged.
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				// The listener runs on this worker thread, not on the thread that called
				// getProductDetail. Under Android's threading rules, any view it touches must be
				// updated by posting back to the main thread.
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}

	/**
	 * Same flow as getProductDetail but for a different path. The argument named prodId is sent
	 * under the serviceId key, not the id key.
	 */
	public static void getServiceDetail(final Handler handler,final Context c,final String prodId,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
                String uri = "/service/common/detail";

                Map<String, String> params = new HashMap<String, String>();
                params.put(parmsMap.get(INDEX.serviceId), prodId);

				addAccessToken(params);

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}

    //获取微讯相关信息接口
    public static void getWeixunDetailInfo(final Handler handler,final Context c,final String strWeixunID,final OnDataFromServerFinishListener listener)
    {
        // With a null listener no thread is started and no request is sent. Only this method and
        // getDetailUserInfo make this check; the other fetch methods call the listener without
        // testing it.
        if(listener != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String uri = "/vemessage/common/detail";

                    Map<String, String> params = new HashMap<String, String>();

                    // The token is added before the message id, but HashMap keeps no insertion
                    // order. The order of these put calls therefore has no effect on the order in
                    // which generateUrl sees the entries.
                    addAccessToken(params);

                    params.put(parmsMap.get(INDEX.veMessageId), strWeixunID);

                    String getUrl = generateUrl(params, uri);
                    String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                    listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
                }
            };

            thread.start();
        }
    }

    /**
     * Builds a query fragment for appending to an existing URL. An empty ID gives "", and an ID of
     * "42" gives "&userId=42". The leading ampersand assumes the URL already has a query part.
     */
    public static String getFormatUserId() {
        return AppUserInfo.getInstance().getID().equals("") ? "" : "&userId=" + AppUserInfo.getInstance().getID();
    }
	/**
	 * Builds sample topics in memory without calling the server. The count decides how many are
	 * made, and the ids start at 50 so they cannot collide with the id ranges of getNewtopics and
	 * getHosttopics.
	 */
	public static List<TopicInfo> getTopics(final int nCount) {
		// Zero means "use the default", giving 30 topics. A negative count makes the loop bound
		// fall below 50, so the loop never runs and an empty list is returned. A count within 50
		// of Integer.MAX_VALUE overflows the bound in the same way.
		int nReqCount = (nCount == 0) ? 30 : nCount;
		List<TopicInfo> mListShowTopic = new ArrayList<TopicInfo>();
		TopicInfo topic = null;
		// With nReqCount 30, i runs from 50 to 79, so the ids are "50" to "79".
		for (int i = 50; i < nReqCount + 50; ++i) {
			// The id decides which fixed date string a topic gets: ids below 60 get the first, ids
			// 60 to 69 the second, and all higher ids the third. With the default count, each band
			// holds 10 topics.
			if (i < 60) {
				topic = new TopicInfo(String.valueOf(i),
						"我的试用效果怎么样：没有伪装，没有瑕疵，不肤浅的白，才是真正自然的白！具有抗氧化功效的突破性美白产品--AUPRES欧珀莱臻白多效系列...",
						"2015-5-5 11:23", "");
			} else if (i < 70) {
				topic = new TopicInfo(String.valueOf(i),
						"我的试用效果怎么样：没有伪装，没有瑕疵，不肤浅的白，才是真正自然的白！具有抗氧化功效的突破性美白产品--AUPRES欧珀莱臻白多效系列...",
						"2015-5-6 11:23", "");
			} else {
				topic = new TopicInfo(String.valueOf(i),
						"我的试用效果怎么样：没有伪装，没有瑕疵，不肤浅的白，才是真正自然的白！具有抗氧化功效的突破性美白产品--AUPRES欧珀莱臻白多效系列...",
						"2015-11-10 11:23", "");
			}

			// The display name is built from the same counter as the id, so topic "57" is shown as
			// user 57.
			topic.setName("用户" + i);
			// Each topic gets the same four placeholder comments, added in order so they appear
			// numbered one to four.
			topic.addComment(false, "用户xx", "", "评论1", "");
			topic.addComment(false, "用户xx", "", "评论2", "");
			topic.addComment(false, "用户xx", "", "评论3", "");
			topic.addComment(false, "用户xx", "", "评论4", "");

			// Only ids divisible by 3 get pictures. In the default range 50 to 79 that is 51, 54,
			// … 78, which is 10 topics; the other 20 have no images.
			if(i%3 == 0) {
				// Four passes that add two URLs each give a picture topic exactly 8 image entries,
				// alternating between the two addresses.
				for (int j = 0; j < 4; ++j) {
					topic.addImage("http://pics.sc.chinaz.com/Files/pic/logo9/201505/d/wulogo10729.jpg");
					topic.addImage("http://cdn.wallxd.com/51da9d2171b5126705.jpg");
				}
			}

			mListShowTopic.add(topic);
		}

		return mListShowTopic;
	}

	/**
	 * Returns 10 sample doctor records with ids "0" to "9". They differ only in id and name
	 * suffix; rating, distance, address and photo are identical.
	 */
	public static List<DoctorInfo> getDoctorInfos() {
		List<DoctorInfo> doctInfos = new ArrayList<DoctorInfo>();
		for (int i = 0; i < 10; ++i)
			doctInfos.add(new DoctorInfo(String.valueOf(i), "示例美容" + i, "3.5", "1.5km",
					"苏州启月街",
					"http://pics.sc.chinaz.com/Files/pic/logo9/201505/d/wulogo10729.jpg"));
		return doctInfos;
	}

	/**
	 * Sample hot topics with ids 16 to 35 inclusive, which is 20 entries. The range starts where
	 * getNewtopics ends, so ids across the two lists stay unique.
	 */
	public static List<TopicInfo> getHosttopics() {
		List<TopicInfo> mListShowTopic = new ArrayList<TopicInfo>();

		TopicInfo topic = null;
		for (int i = 16; i <= 35; ++i) {
			// An empty date string is passed here, unlike getTopics, so these topics carry no time
			// text.
			topic = new TopicInfo(String.valueOf(i),
					"我的试用效果怎么样：没有伪装，没有瑕疵，不肤浅的白，才是真正自然的白！具有抗氧化功效的突破性美白产品--AUPRES欧珀莱臻白多效系列...", "",
					"");
			topic.setName("用户" + i);
			topic.addComment(false, "用户xx", "", "评论1", "");
			topic.addComment(false, "用户xx", "", "评论2", "");
			topic.addComment(false, "用户xx", "", "评论3", "");
			topic.addComment(false, "用户xx", "", "评论4", "");

			// Every hot topic gets 8 images, with no divisibility filter as in getTopics.
			for (int j = 0; j < 4; ++j) {
				topic.addImage("http://pics.sc.chinaz.com/Files/pic/logo9/201505/d/wulogo10729.jpg");
				topic.addImage("http://cdn.wallxd.com/51da9d2171b5126705.jpg");
			}

			mListShowTopic.add(topic);
		}

		return mListShowTopic;
	}

	/**
	 * Sample new topics with ids 1 to 15 inclusive, 15 entries. They are otherwise built like the
	 * hot topics.
	 */
	public static List<TopicInfo> getNewtopics() {
		List<TopicInfo> mListShowTopic = new ArrayList<TopicInfo>();

		TopicInfo topic = null;
		for (int i = 1; i <= 15; ++i) {
			topic = new TopicInfo(String.valueOf(i),
					"我的试用效果怎么样：没有伪装，没有瑕疵，不肤浅的白，才是真正自然的白！具有抗氧化功效的突破性美白产品--AUPRES欧珀莱臻白多效系列...", "",
					"");
			topic.setName("用户" + i);

			topic.addComment(false, "用户xx", "", "评论1", "");
			topic.addComment(false, "用户xx", "", "评论2", "");
			topic.addComment(false, "用户xx", "", "评论3", "");
			topic.addComment(false, "用户xx", "", "评论4", "");

			// Nine passes of two URLs give 18 image entries per topic, more than the 8 used in the
			// other topic lists.
			for (int j = 0; j < 9; ++j) {
				topic.addImage("http://pics.sc.chinaz.com/Files/pic/logo9/201505/d/wulogo10729.jpg");
				topic.addImage("http://cdn.wallxd.com/51da9d2171b5126705.jpg");
			}

			mListShowTopic.add(topic);
		}

		return mListShowTopic;
	}

	/**
	 * Builds one detailed sample topic for whatever id is passed; no lookup is done, so any
	 * string, including one not produced by the list methods, yields a full topic.
	 */
	public static TopicInfo getTopicInfo(final String strTopicID) {
		TopicInfo mTopicInfo = new TopicInfo(
				strTopicID,
				"我的试用效果怎么样：没有伪装，没有瑕疵，不肤浅的白，才是真正自然的白！具有抗氧化功效的突破性美白产品--AUPRES欧珀莱臻白多效系列...",
				"10分钟前", "江苏省 苏州市 示例美容（示例公寓）");

		mTopicInfo.setName("用户"+strTopicID);
		// Adds 20 comments whose author and text carry the numbers 1 to 20 in order.
		for (int i = 1; i <= 20; ++i)
			mTopicInfo.addComment(false, "用户"+i, "", "评论"+i, "");

		// The loop starts at 1 and stops before 3, so it runs twice and adds 4 images in total.
		for (int i = 1; i < 3; ++i) {
			mTopicInfo.addImage("http://pics.sc.chinaz.com/Files/pic/logo9/201505/d/wulogo10729.jpg");
			mTopicInfo.addImage("http://cdn.wallxd.com/51da9d2171b5126705.jpg");
		}

		// Adds 10 entries through addZanImage, all with the same picture URL.
		for (int i = 1; i <= 10; ++i)
			mTopicInfo
					.addZanImage("http://cdnq.duitang.com/uploads/item/201408/28/20140828224832_JdeHi.jpeg");

		return mTopicInfo;
	}

	/**
	 * Returns six sample parent categories, one per entry in parentArray, each with a single child
	 * name. The true flag and 0 are passed unchanged to every ProductTypeInfo.
	 */
	public static ArrayList<ProductTypeInfo> getRrelatedproducts()
	{
		ArrayList<ProductTypeInfo> mProductTypeInfos = new ArrayList<>();

		String[] parentArray = {"面膜", "透明质酸", "清洁护理", "冻干粉", "固态精华", "保健"};
		for(String strParent : parentArray) {
			ProductTypeInfo parent = new ProductTypeInfo(strParent, "", 0, true);

			// A fresh child list is created for each parent, so no two parents are handed the same
			// list object.
			ArrayList<String> child = new ArrayList<>();
			child.add("透明质酸蚕丝面膜");
			parent.setChildProducts(child);

			mProductTypeInfos.add(parent);
		}

		return mProductTypeInfos;
	}

	/**
	 * Same structure as getRrelatedproducts, but with seven parent groups and five child names
	 * each, giving 35 child entries across the result.
	 */
	public static ArrayList<ProductTypeInfo> getRrelatedservice()
	{
		ArrayList<ProductTypeInfo> mProductTypeInfos = new ArrayList<>();

		String[] parentArray = {"补水保湿系列", "深层美白系列", "祛皱抗衰系列", "抗敏感系列", "控油系列", "粉刺控制系列", "修复平滑系列"};
		for(String strParent : parentArray) {
			ProductTypeInfo parent = new ProductTypeInfo(strParent, "", 0, true);

			// The five child names are added in a fixed order, and every parent receives an
			// identical set in its own list.
			ArrayList<String> child = new ArrayList<>();
			child.add("普通保湿套餐");
			child.add("润百颜保湿套餐");
			child.add("3D保湿套餐");
			child.add("3D修复保湿套餐");
			child.add("黄金保湿套餐");
			parent.setChildProducts(child);

			mProductTypeInfos.add(parent);
		}

		return mProductTypeInfos;
	}

	/**
	 * Requests the caller's skin analysis records for one page. The page size is fixed at 10 while
	 * the page number comes from nPage.
	 */
	public static void getMySkin(final Handler handler,final Context c, final int nPage, final OnDataFromServerFinishListener listener)
	{
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/analysis/listRecord";

				Map<String, String> params = new HashMap<String, String>();
				addAccessToken(params);
				// Page size is written as String.valueOf(10), not taken from a parameter, so
				// callers cannot change it without editing this line.
				params.put(parmsMap.get(INDEX.pageSize),String.valueOf(10));
				params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(nPage));

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}

	/**
	 * Sends only the shop id, with no access token, and reports the caller's nReqCode so several
	 * shop requests can share one listener.
	 */
	public static void getShopYouhui(final int nReqCode, final Handler handler,final Context c, final String shopId, final OnDataFromServerFinishListener listener)
	{
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/shop/activity/list";

				Map<String, String> params = new HashMap<String, String>();
				params.put(parmsMap.get(INDEX.shopId),shopId);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}

	/**
	 * The loading dialog is shown on the calling thread before the worker starts, so opt must not
	 * be null and the call belongs on a thread allowed to show UI. Nothing in this method hides
	 * the dialog again.
	 */
	public static void getADList(final CommonViewOpt opt,final int nReqCode, final Handler handler,final Context c, final OnDataFromServerFinishListener listener)
	{
		opt.showLoadingDlg();
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/advert/common/list";

				Map<String, String> params = new HashMap<String, String>();
				// The advert slot is the literal "A1"; other slots cannot be requested through
				// this method.
				params.put(parmsMap.get(INDEX.advertNo),"A1");
				// The city id is read from AppUserInfo inside run(), so a city change made after
				// calling getADList but before the thread runs is already reflected in the
				// request.
				params.put(parmsMap.get(INDEX.cityId),AppUserInfo.getInstance().getCityID());

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}
	
	/**
	 * Unlike getMySkin, both page number and page size come from the caller, and the token
	 * identifies whose coupons are listed.
	 */
	public static void getMyCoupons(final Handler handler,final Context c,final int nPage,final int pageSize,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/coupon/mine/list";

				Map<String, String> params = new HashMap<String, String>();
				addAccessToken(params);
				params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));
				params.put(parmsMap.get(INDEX.pageSize), String.valueOf(pageSize));

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}
	
	/**
	 * Version check with an empty parameter map and no token, so the URL depends only on the path
	 * and whatever generateUrl adds itself.
	 */
	public static void getAppVersion(final Handler handler,final Context c,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/common/sys/checkVersion";

				Map<String, String> params = new HashMap<String, String>();

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}

    /**
     * Shop comments are fetched without an access token. The shop comes from the argument, and
     * pages are fixed at 10 items.
     */
    public static void getCommentShareInShop(final Handler handler,final Context c,final String shopId,final int nPage,
                                             final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/comment/list";

                Map<String, String> params = new HashMap<String, String>();
                params.put(parmsMap.get(INDEX.shopId), shopId);
                params.put(parmsMap.get(INDEX.pageSize), String.valueOf(10));
                params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }
	
	/**
	 * The shop id is not a parameter here: it comes from AppUserInfo when the thread runs, so the
	 * list follows whichever shop the app user is linked to at that moment.
	 */
	public static void getYanquanHistoryList(final int nReqCode,final Handler handler,final Context c,final int nPage,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/coupon/verify/list";

				Map<String, String> params = new HashMap<String, String>();
				addAccessToken(params);
				params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.pageSize), String.valueOf(10));
				params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));

				// Uses the three-argument generateUrl and passes the entry urlMap holds for this
				// exact path. The uri string must match a key in urlMap for that lookup to yield
				// the intended value.
				String getUrl = generateUrl(params, uri,urlMap.get(uri));
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}
	
	/**
	 * Fetches the city station list with an empty parameter map and no token.
	 */
	public static void getCityList(final Handler handler,final Context c,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/common/city/listStation";

				Map<String, String> params = new HashMap<String, String>();

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}
	
	/**
	 * Sends shopId under the generic id key to the shop detail path. getS_ShopInfo uses the shopId
	 * key and a different path.
	 */
	public static void getShopDetail(final Handler handler,final Context c,final String shopId,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/shop/common/detail";

				Map<String, String> params = new HashMap<String, String>();
				addAccessToken(params);
				params.put(parmsMap.get(INDEX.id), shopId);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}

	/**
	 * Lists messages with the target flag "0" and nType sent as kind. getZhuanJiaZiXunList uses
	 * the same path with target "1" and no kind.
	 */
	public static void getZiXunList(final int nType,final Handler handler,final Context c,final int nPage,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/vemessage/common/list";

				Map<String, String> params = new HashMap<String, String>();
				// The target flag is what separates this listing from the one in
				// getZhuanJiaZiXunList on the same endpoint.
				params.put(parmsMap.get(INDEX.target),"0");
				params.put(parmsMap.get(INDEX.kind), String.valueOf(nType));
				params.put(parmsMap.get(INDEX.pageSize), String.valueOf(10));
				params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
			}
		};

		thread.start();
	}
	
	
	/**
	 * Same path as getZiXunList, but target is "1", no kind is sent, and the caller's nReqCode is
	 * reported instead of the default.
	 */
	public static void getZhuanJiaZiXunList(final int nReqCode,final Handler handler,final Context c,final int nPage,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/vemessage/common/list";

				Map<String, String> params = new HashMap<String, String>();
				params.put(parmsMap.get(INDEX.target),"1");
				params.put(parmsMap.get(INDEX.pageSize), String.valueOf(10));
				params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}
	
	/**
	 * Loads a chat between the current shop and the given user. Page index is fixed at "1" and
	 * page size at 99999, so the whole conversation is requested in a single response.
	 */
	public static void getMessageFeedback(final int nReqCode,final String userId,final Handler handler,final Context c,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/message/chat/listChat";

				Map<String, String> params = new HashMap<String, String>();
				addAccessToken(params);
				params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
				params.put(parmsMap.get(INDEX.userId),userId);
				params.put(parmsMap.get(INDEX.pageIndex), "1");
				// 99999 stands in for "no paging". Every item the server returns arrives in one
				// string, which the listener must handle in one go.
				params.put(parmsMap.get(INDEX.pageSize), String.valueOf(99999));

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}
	
	/**
	 * Fetches the logged-in doctor's info using only the access token. A null listener skips both
	 * the dialog and the request.
	 */
	public static void getDetailUserInfo(final CommonViewOpt opt,final int nReqCode,final Handler handler,final Context c,
			final OnDataFromServerFinishListener listener) {
		
		if(listener != null)
		{
			// The dialog is shown only inside the listener check, so a call with a null listener
			// leaves the screen unchanged.
			opt.showLoadingDlg();
			Thread thread = new Thread() {
				@Override
				public void run() {
					String uri = "/doctor/common/info";

					Map<String, String> params = new HashMap<String, String>();
					addAccessToken(params);

					String getUrl = generateUrl(params, uri);
					String strRet = NetHelper.httpStringGet(handler, c, getUrl);
					listener.OnDataFromServerFinish(nReqCode, strRet);
				}
			};

			thread.start();
		}
	}

    /**
     * The location strings are forwarded exactly as given, with no parsing or range check,
     * alongside the caller's page number and size.
     */
    public static void getMyYuyueList(final Handler handler,final Context c,final String locationX,final String locationY,final int pageNo,final int pageSize,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/appointment/mine";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.locationX),locationX);
                params.put(parmsMap.get(INDEX.locationY),locationY);
                // String.valueOf around the key lookup turns a missing parmsMap entry into the
                // literal key "null". The plain form used elsewhere would store a null key
                // instead.
                params.put(String.valueOf(parmsMap.get(INDEX.pageIndex)),String.valueOf(pageNo));
                params.put(String.valueOf(parmsMap.get(INDEX.pageSize)),String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Collected shops of the current user, paged by the caller's page number and size.
     */
    public static void getGuanzhuShop(final Handler handler,final Context c,final int pageNo,final int pageSize,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/collection/mine/shopList";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(String.valueOf(parmsMap.get(INDEX.pageIndex)),String.valueOf(pageNo));
                params.put(String.valueOf(parmsMap.get(INDEX.pageSize)),String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Same pattern as getGuanzhuShop for collected products; only the path differs.
     */
    public static void getGuanzhuProduct(final Handler handler,final Context c,final int pageNo,final int pageSize,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/collection/mine/productList";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(String.valueOf(parmsMap.get(INDEX.pageIndex)),String.valueOf(pageNo));
                params.put(String.valueOf(parmsMap.get(INDEX.pageSize)),String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Same pattern again for collected services; only the path differs.
     */
    public static void getGuanzhuService(final Handler handler,final Context c,final int pageNo,final int pageSize,
                                         final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/collection/mine/serviceList";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(String.valueOf(parmsMap.get(INDEX.pageIndex)),String.valueOf(pageNo));
                params.put(String.valueOf(parmsMap.get(INDEX.pageSize)), String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Collected messages. The plain parmsMap lookup is used for keys here, unlike the three
     * neighbouring collection methods.
     */
    public static void getGuanzhuWeixun(final Handler handler,final Context c,final int pageNo,final int pageSize,
                                        final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/collection/mine/vemessageList";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageNo));
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Message list for the current shop with a fixed page size of 10. The shop id is read from
     * AppUserInfo at send time.
     */
    public static void getMsgList(final Handler handler,final Context c,final int pageNo,
                                 final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/message/msg/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageNo));
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(10));
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * The current user's own shop comments, paged by caller-supplied number and size.
     */
    public static void getMyCommentShop(final Handler handler,final Context c,final int pageNo,final int pageSize,
                                        final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/comment/mine";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(String.valueOf(parmsMap.get(INDEX.pageIndex)),String.valueOf(pageNo));
                params.put(String.valueOf(parmsMap.get(INDEX.pageSize)),String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Lists the customers tied to the token's account, paged by the caller.
     */
    public static void getVip(final Handler handler,final Context c,final int pageNo,final int pageSize,
                              final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/customer/mine";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(String.valueOf(parmsMap.get(INDEX.pageIndex)),String.valueOf(pageNo));
                params.put(String.valueOf(parmsMap.get(INDEX.pageSize)),String.valueOf(pageSize));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    //获取优惠券的历史使用
    public static void getBillHistory(final Handler handler,final Context c,final String couponId, final int pageNo,
                                        final OnDataFromServerFinishListener listener) {
        // Lists award tickets for one coupon in the current shop, 10 per page. Like the other
        // coupon paths, it passes the urlMap entry for its uri to generateUrl.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/coupon/award/ticketList";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.couponId),couponId);
                params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(pageNo));
                params.put(parmsMap.get(INDEX.pageSize), String.valueOf(10));

                String getUrl = generateUrl(params, uri,urlMap.get(uri));
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Shares its path with getCustomerList but adds keyWord and uses pages of 10, so it returns
     * one searched page instead of the full list.
     */
    public static void searchCustomer(final Handler handler,final Context c, final int nPage, final String keyword,
                                      final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/customer/common/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId), AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.keyWord), keyword);
                params.put(parmsMap.get(INDEX.pageSize), String.valueOf(10));
                params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Looks up a customer relation by auth code for the current shop. nReqCode lets the listener
     * tell this result from others it handles.
     */
    public static void getCustomerInfo(final int nReqCode,final Handler handler,final String authCode,final Context c,
                                        final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/customer/relation/auth/info";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.authCode),authCode);

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }
    
    /**
     * Customer detail by id, scoped to the current shop through the shop id from AppUserInfo.
     */
    public static void getCustomerDetailInfo(final int nReqCode,final Handler handler,final String customerId,final Context c,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/customer/common/detail";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.customerId),customerId);

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }

    /**
     * Same path as searchCustomer with no keyword and page size 99999, so the chosen page is
     * expected to hold every customer at once.
     */
    public static void getCustomerList(final int nReqCode,final Handler handler,final Context c, final int nPage,
                                             final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/customer/common/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.pageSize), String.valueOf(99999));
                params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }

    /**
     * Fetches the public key with no token and no parameters. The loading dialog is shown before
     * the thread starts and is not hidden here.
     */
    public static void getPublicKey(final CommonViewOpt opt,final int nReqCode,final Handler handler,final Context c,
                                     final OnDataFromServerFinishListener listener) {
    	
    	opt.showLoadingDlg();
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/common/sys/getPublicKey";

                Map<String, String> params = new HashMap<String, String>();

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }

    /**
     * Shop info for the shop id given by the caller, sent under the shopId key with the token.
     */
    public static void getS_ShopInfo(final Handler handler,final String shopId, final Context c,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/common/info";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),shopId);

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }
    
    //获取商家门头照
    public static void getS_ShopImgs(final Handler handler,final Context c,final OnDataFromServerFinishListener listener) {
    	// Fetches the current shop's image list; the shop id comes from AppUserInfo, not from an
    	// argument.
    	Thread thread = new Thread() {
    		@Override
    		public void run() {
    			String uri = "/shop/common/imgList";
    			
    			Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
    			params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
    			
    			String getUrl = generateUrl(params, uri);
    			String strRet = NetHelper.httpStringGet(handler, c, getUrl);
    			listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
    		}
    	};
    	
    	thread.start();
    }

    /**
     * Count of new appointments for the current shop. The caller's nReqCode is reported so the
     * count can share a listener with other requests.
     */
    public static void getYuyueNewCount(final int nReqCode,final Handler handler,final Context c,
                                     final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/appointment/countNew";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }

    /**
     * Appointment list for the current shop, paged by the caller. SearchS_yuyuelist hits the same
     * path with an added keyword.
     */
    public static void getS_yuyuelist(final Handler handler,final Context c,final int pageNo,final int pageSize,
                                 final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/appointment/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageNo));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Identical to getS_yuyuelist except for the keyWord parameter, so with the same page values
     * the two differ only by that filter.
     */
    public static void SearchS_yuyuelist(final Handler handler,final Context c,final int pageNo,final int pageSize,final String keyWord,
                                      final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/shop/appointment/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageNo));
                params.put(parmsMap.get(INDEX.keyWord),keyWord);

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Convenience overload that reports nReqCodeDefault and otherwise delegates the whole request
     * to the overload below.
     */
    public static void getShopSenderList(final Handler handler,final Context c,final int nPage,
                                           final OnDataFromServerFinishListener listener) {
    	getShopSenderList(nReqCodeDefault,handler,c, nPage, listener);
    }

    /**
     * Lists users who sent chat messages to the current shop, 10 per page.
     */
    public static void getShopSenderList(final int nReqCode,final Handler handler,final Context c, final int nPage,
                                           final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/message/chat/listUserSender";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(10));
                params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(nPage));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }

    /**
     * Checks one coupon verification code for the current shop. The path is looked up in urlMap
     * for the third generateUrl argument.
     */
    public static void getS_yanquanDetail(final Handler handler,final Context c,final String verifyCode,
                                      final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/coupon/verify/info";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.verifyCode),verifyCode);

                String getUrl = generateUrl(params, uri,urlMap.get(uri));
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Product list for the current shop filtered by status. The third generateUrl argument is the
     * literal "v2", not a urlMap lookup, as in getS_shopComment.
     */
    public static void getS_productList(final Handler handler,final Context c, final String status, final int pageSize, final int pageIndex,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/commodity/common/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.status), status);
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageIndex));

                String getUrl = generateUrl(params, uri,"v2");
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Service list with the same parameters as getS_productList, but built with the two-argument
     * generateUrl.
     */
    public static void getS_serverList(final Handler handler,final Context c, final String status, final int pageSize, final int pageIndex,
                                        final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/service/common/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.status), status);
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageIndex));

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Sends raw scanned data with the current shop id to ask the server for its type. The scanData
     * string is forwarded unchanged.
     */
    public static void getScanEWMType(final int nReqCode,final Handler handler,final Context c, final String scanData,
                                       final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/scan/common/getType";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.scanData), scanData);

                String getUrl = generateUrl(params, uri);
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCode, strRet);
            }
        };

        thread.start();
    }

    /**
     * Coupon list for the current shop filtered by the caller's status, using the urlMap entry for
     * this path.
     */
    public static void getS_couponStatus(final Handler handler,final Context c, final String status, final int pageSize,final int pageIndex,
                                      final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/coupon/common/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.status),status);
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageIndex));

                String getUrl = generateUrl(params, uri,urlMap.get(uri));
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Same endpoint as getS_couponStatus, but type is fixed to "4" and status to "1" instead of
     * coming from the caller.
     */
    public static void getTichengCoupons(final Handler handler,final Context c, final int pageSize, final int pageIndex,
                                      final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/coupon/common/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.type),"4");
                params.put(parmsMap.get(INDEX.status),"1");
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex), String.valueOf(pageIndex));

                String getUrl = generateUrl(params, uri,urlMap.get(uri));
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

    /**
     * Comment list for the current shop, built with the literal "v2" as the third generateUrl
     * argument, as in getS_productList.
     */
    public static void getS_shopComment(final Handler handler,final Context c, final int pageSize, final int pageIndex,
                                      final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/commodity/comment/list";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.shopId),AppUserInfo.getInstance().getShopID());
                params.put(parmsMap.get(INDEX.pageSize),String.valueOf(pageSize));
                params.put(parmsMap.get(INDEX.pageIndex),String.valueOf(pageIndex));

                String getUrl = generateUrl(params, uri,"v2");
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }
    
    /**
     * Fetches IM connection info for the logged-in doctor. Like getPublicKey, it shows the loading
     * dialog before the thread starts and leaves hiding it to other code.
     */
    public static void getRongIMToken(final CommonViewOpt opt,final int nReqCode,final Handler handler,final Context c,
                                    final OnDataFromServerFinishListener listener) 
    {
    	opt.showLoadingDlg();
    	Thread thread = new Thread() {
    		@Override
    		public void run() {
    			String uri = "/doctor/common/getImInfo";
    			
    			Map<String, String> params = new HashMap<String, String>();
    			addAccessToken(params);
    			
    			String getUrl = generateUrl(params, uri);
    			String strRet = NetHelper.httpStringGet(handler, c, getUrl);
    			listener.OnDataFromServerFinish(nReqCode, strRet);
    		}
    	};
    	
    	thread.start();
    }
    
    /**
     * Resolves a user's info from their IM id, using the access token and reporting the caller's
     * nReqCode.
     */
    public static void getUserInfoByImId(final int nReqCode,final String userImId,final Handler handler,final Context c,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/doctor/common/getUserInfoByImId";

				Map<String, String> params = new HashMap<String, String>();
				addAccessToken(params);
				params.put(parmsMap.get(INDEX.userImId),userImId);

				String getUrl = generateUrl(params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}
    
    /**
     * Unlike every other fetch method, this one uses the overload of generateUrl that takes the
     * IM_Host constant first, so the request goes to that host. No access token is added.
     */
    public static void getImInfoByImId(final int nReqCode,final String imId,final Handler handler,final Context c,
			final OnDataFromServerFinishListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = "/im/common/getImInfoByImId";

				Map<String, String> params = new HashMap<String, String>();
				
				// The IM id is the only parameter; no shop or user context from AppUserInfo is
				// sent.
				params.put(parmsMap.get(INDEX.imId),imId);

				String getUrl = generateUrl(UmengConstParam.IM_Host,params, uri);
				String strRet = NetHelper.httpStringGet(handler, c, getUrl);
				listener.OnDataFromServerFinish(nReqCode, strRet);
			}
		};

		thread.start();
	}

    /**
     * Coupon detail by id. The path's urlMap entry is passed to generateUrl, as in the other
     * coupon methods.
     */
    public static void getCouponDetail(final String couponId,final Handler handler,final Context c,
                                         final OnDataFromServerFinishListener listener) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String uri = "/coupon/common/detail";

                Map<String, String> params = new HashMap<String, String>();
                addAccessToken(params);
                params.put(parmsMap.get(INDEX.couponId),couponId);

                String getUrl = generateUrl(params, uri,urlMap.get(uri));
                String strRet = NetHelper.httpStringGet(handler, c, getUrl);
                listener.OnDataFromServerFinish(nReqCodeDefault, strRet);
            }
        };

        thread.start();
    }

	/**
	 * Callback for every fetch method above. It runs on the worker thread that made the request,
	 * and strRet is exactly what NetHelper.httpStringGet returned, so parsing it and switching to
	 * the UI thread are the implementer's job.
	 */
	public static interface OnDataFromServerFinishListener {
		public void OnDataFromServerFinish(int nReqCode, String strRet);
	}
}
