/*
 * Keeps the server connection parameters as static state and builds GET request URLs from them.
 * initInterface has to run before any generateUrl call, because buildUrl reads the host, device
 * id, app version and channel at call time. Every overload passes through buildUrl, which appends
 * those three common values to the caller's parameters and URL-encodes each value. The static
 * block maps each INDEX constant to its own name and gives eight coupon paths the version "v2".
 */
package com.galrotix.util;

import com.galrotix.bean.AppUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器接口参数：主机、版本、渠道、设备号，以及拼接请求地址。
 * DataFromServer 和 Data2Server 继承它来使用参数名表 parmsMap 和 generateUrl。
 */
public class Common4Server {

    /** 接口参数名 */
    public enum INDEX {
        accessToken, account, advertNo, authCode, cityId, commentId, content, contentType, couponId,
        customerId, customerIds, doctorId, echoContent, id, imId, keyWord, kind, locationX, locationY,
        newPassword, oldPassword, opinion, pageIndex, pageSize, password, remark, scanData, serviceId,
        shopId, status, takeId, takeIds, target, token, type, userId, userImId, veMessageId, verifyCode
    }

    /** 每个参数在请求中的名字，与枚举名相同 */
    public static Map<INDEX, String> parmsMap = new EnumMap<INDEX, String>(INDEX.class);
    /** 各接口地址的版本号 */
    public static Map<String, String> urlMap = new HashMap<String, String>();

    public static boolean bTestNewInterface = false;

    private static String strHost = "";
    private static String strIMHost = "";
    private static String strAppVer = "";
    private static String strChannel = "";
    private static String strDeviceId = "";
    private static String strImsi = "";
    private static String strNetType = "";
    private static String strCurrentInterfaceInfo = "";

    static {
        for (INDEX index : INDEX.values()) {
            parmsMap.put(index, index.name());
        }
        urlMap.put("/coupon/verify/list", "v2");
        urlMap.put("/coupon/award/ticketList", "v2");
        urlMap.put("/coupon/verify/info", "v2");
        urlMap.put("/coupon/common/list", "v2");
        urlMap.put("/coupon/common/detail", "v2");
        urlMap.put("/coupon/verify/use", "v2");
        urlMap.put("/coupon/verify/ticket", "v2");
        urlMap.put("/coupon/award/ticket", "v2");
    }

    public static void initInterface(String host, String imHost, String appVer, String channel, String deviceId) {
        strHost = host;
        strIMHost = imHost;
        strAppVer = appVer;
        strChannel = channel;
        strDeviceId = deviceId;
    }

    public static String getHost() {
        return strHost;
    }

    public static String getStrIMHost() {
        return strIMHost;
    }

    public static String getAppVersion() {
        return strAppVer;
    }

    public static String getChannel() {
        return strChannel;
    }

    public static String getDeviceId() {
        return strDeviceId;
    }

    /** 接口情报中固定的部分：主机、版本、渠道和设备号，其中之一变了就要重新注册设备 */
    public static String getInterfaceFixString() {
        // Joined with no separator, so the result is compared only as a whole string.
        return strHost + strAppVer + strChannel + strDeviceId;
    }

    public static void setStrCurrentInterfaceInfo(String info) {
        strCurrentInterfaceInfo = info;
    }

    public static String getStrCurrentInterfaceInfo() {
        return strCurrentInterfaceInfo;
    }

    public static void setIMSI_netType(String imsi, String netType) {
        strImsi = imsi;
        strNetType = netType;
    }

    protected static String getImsi() {
        return strImsi;
    }

    protected static String getNetType() {
        return strNetType;
    }

    protected static void addAccessToken(Map<String, String> params) {
        // Reads the token from the AppUserInfo singleton at call time, so it must be called after
        // login data is set.
        params.put(parmsMap.get(INDEX.accessToken), AppUserInfo.getInstance().getAccessToken());
    }

    protected static String generateUrl(Map<String, String> params, String uri) {
        return generateUrl(params, uri, null);
    }

    /** hostKey 为 "IM_Host" 时请求 IM 服务器 */
    protected static String generateUrl(String hostKey, Map<String, String> params, String uri) {
        // Only the IM host key selects strIMHost; any other key, including null, uses strHost, and
        // no version segment is added.
        return buildUrl(UmengConstParam.IM_Host.equals(hostKey) ? strIMHost : strHost, params, uri, null);
    }

    /** version 不为空时加在地址前面，如 host/v2/uri */
    protected static String generateUrl(Map<String, String> params, String uri, String version) {
        return buildUrl(strHost, params, uri, version);
    }

    private static String buildUrl(String host, Map<String, String> params, String uri, String version) {
        // Example: version "v2", uri "/coupon/verify/list" and params {id=5} give host +
        // "/v2/coupon/verify/list?id=5&deviceId=...&appVersion=...&channel=..." in some order; uri
        // must begin with '/' since only the version gets one.
        StringBuilder url = new StringBuilder(host);
        if (version != null && !version.isEmpty()) {
            url.append('/').append(version);
        }
        url.append(uri).append('?');
        // Copied so the caller's map is not changed; the three common parameters overwrite any
        // caller entries with the same names.
        Map<String, String> all = new HashMap<String, String>(params);
        all.put("deviceId", strDeviceId);
        all.put("appVersion", strAppVer);
        all.put("channel", strChannel);
        // HashMap iteration order is not fixed, so parameter order in the URL can vary.
        for (Map.Entry<String, String> entry : all.entrySet()) {
            // Only values are encoded; keys are appended as given.
            url.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
        }
        // all always holds at least the three common keys, so this removes the trailing '&'.
        url.setLength(url.length() - 1);
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string; UTF-8 is always supported by Java, so the
            // catch is not reached in practice.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
