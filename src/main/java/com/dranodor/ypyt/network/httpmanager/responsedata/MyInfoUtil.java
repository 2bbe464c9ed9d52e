/*
 * Stores the user's profile as JSON under the key "MY_INFO" in a KeyValueDBService and counts how
 * many profile fields are filled in. getInfoCount and getMyInfo share the cached pojo, and
 * getInfoMaxCount gives the total the count is measured against.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import android.content.Context;

import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.utils.Const;

public class MyInfoUtil {

	private KeyValueDBService dbService;

	private MyInfoPOJO pojo = null;

	public MyInfoUtil(Context context) {
		dbService = KeyValueDBService.getInstance(context);
	}

	/**
	 * 获取个人资料完整度
	 * 
	 * @return
	 */
	public int getInfoCount() {
		// Loads once and caches; saveMyInfo drops the cache so the next call loads what it stored.
		if (pojo == null) {
			pojo = getMyInfo();
		}
		// The value is null here when the stored entry is missing or fails to parse, so an empty
		// profile scores 0.
		if (pojo == null) {
			return 0;
		}
		int count = 0;
		MyInfo myinfo = pojo.getMyinfo();
		if (myinfo != null) {
			if (myinfo.getAvatar() != null && !"".equals(myinfo.getAvatar()))
				count++;
			if (myinfo.getName() != null && !"".equals(myinfo.getName()))
				count++;
			// sex and bday count only when non-zero, so 0 means unset. For example, avatar and
			// name set, sex 0 and everything else empty gives 2 of 6.
			if (myinfo.getSex() != 0) {
				count++;
			}
			if (myinfo.getMobile() != null && !"".equals(myinfo.getMobile()))
				count++;
			if (myinfo.getBday() != 0)
				count++;
			if (myinfo.getNickname() != null && !"".equals(myinfo.getNickname()))
				count++;
		}
		return count;
	}

	public int getInfoMaxCount() {
		// Must match the six checks in getInfoCount.
		return 6;
	}

	public MyInfoPOJO getMyInfo() {
		if (pojo != null)
			return pojo;
		// Parse errors are printed and swallowed, and the method returns null; the parsed result
		// is not cached here.
		try {
			String json = dbService.findValue("MY_INFO");
			return Const.GSON.fromJson(json, MyInfoPOJO.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveMyInfo(MyInfoPOJO pojo) {
		String json = Const.GSON.toJson(pojo);
		dbService.put("MY_INFO", json);
		this.pojo = null;
	}
}
