/*
 * Reads and writes single string values in the app's default SharedPreferences, with one setter
 * and getter pair per key, each opening the preferences anew from the given Context. Setters save
 * with commit, which writes synchronously, so the value is stored when the call returns.
 * Notification flags are kept per user by appending the current AppUserInfo ID to the key, so
 * switching users switches which flags are read; all other keys are shared by every user.
 */
package com.galrotix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrotix.bean.AppUserInfo;

public class PreferenceHelper {

	/**
	 * The key has the form notification_<strKey>_<ID>; for strKey "chat" and ID 42 it is
	 * notification_chat_42. The ID is read at call time, so set and get find the same entry only
	 * under the same user.
	 */
	public static void setNotificationFlag(String strKey, String strName,
			Context contxt) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("notification_" + strKey + "_"
				+ AppUserInfo.getInstance().getID(), strName);
		mEditor.commit();
	}

	/**
	 * Returns strDefault when no flag was stored for this key under the current user's ID.
	 */
	public static String getNotificationFlag(Context contxt, String strKey,
			String strDefault) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		return mPerferences.getString(
				"notification_" + strKey + "_"
						+ AppUserInfo.getInstance().getID(), strDefault);
	}

	public static void setAccountName(String strName, Context contxt) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// commit blocks on the write and returns a success flag, which is not checked here.
		mEditor.putString("accountName", strName);
		mEditor.commit();
	}

	public static String getAccountName(Context contxt, String strDefault) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		return mPerferences.getString("accountName", strDefault);
	}
	
	public static void setIntefaceInfo(String strMobileUUID, Context contxt) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// Stored under the exact key IntefaceInfo, which getIntefaceInfo reads back; any other
		// reader must use the identical string.
		mEditor.putString("IntefaceInfo", strMobileUUID);
		mEditor.commit();
	}

	public static String getIntefaceInfo(Context contxt, String strDefault) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		return mPerferences.getString("IntefaceInfo", strDefault);
	}
	

	
	public static void setCityName(String strCityName, Context contxt) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("cityName", strCityName);
		mEditor.commit();
	}

	public static String getCityName(Context contxt, String strDefault) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		return mPerferences.getString("cityName", strDefault);
	}


	// 城市搜索历史
	public static void setCitySearchHistory(Context contxt, String strCity) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// Holds a single string, so each call replaces the earlier history instead of adding to
		// it.
		mEditor.putString("cityHistory", strCity);
		mEditor.commit();
	}

	public static String getCitySearchHistory(Context contxt, String strDefault) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		return mPerferences.getString("cityHistory", strDefault);
	}

	public static void setEnvSet(String env,Context contxt) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		// Overwrites any saved value; getEnvSet returns strDefault until a value has been
		// committed.
		mEditor.putString("envSet", env);
		mEditor.commit();
	}

	public static String getEnvSet(Context contxt, String strDefault) {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(contxt);
		return mPerferences.getString("envSet", strDefault);
	}
}
