/*
 * Static wrappers for the account endpoints. Each one builds a parameter map, adds the fields for
 * one action and posts it through ApiClient to the same base URL, using the action name as the
 * path. Each call also names the BaseResult subtype Gson should produce. Results reach the
 * caller's ResponseCallback tagged with the caller's requestCode, and ApiClient adds the shared
 * safeToken, uid and chr fields to every map.
 */
package com.dranodor.ypyt.network.httpmanager;

import android.content.Context;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.ApiClient.ResponseCallback;
import com.dranodor.ypyt.network.httpmanager.responsedata.HtmlBodyListPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.LoginPasswordPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.LoginResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.MyInfoPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.VerifyCodePOJO;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.H5VersionUtils;

import java.util.HashMap;
import java.util.Map;

public class AppApi 
{

	/**
	 * 获取用户个人情况
	 * 
	 * @param callback
	 * @param requestCode
	 * @param cxt
	 */
	public static void getMyInfo(ResponseCallback<MyInfoPOJO> callback, int requestCode, Context cxt)
	{
		// Sends no fields of its own; the request carries only the common token and uid fields
		// that ApiClient adds.
		Map<String, String> params = new HashMap<String, String>();
		ApiClient.getInstance().postRequest(MyInfoPOJO.class, "clt-myinfo",
				"http://203.0.113.10:32086/ypyt-api/api/app/", callback, requestCode, cxt, params);
	}

	/**
	 * 发送邮箱验证码
	 */
	public static void sendEmailVerifyCode(ResponseCallback<BaseResult> callback, int requestCode,
			Context cxt, String email, Map<String, String> params) {
		// A map supplied by the caller is reused and mutated, which lets callers send extra
		// fields; null gets a fresh map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("email", email);
		ApiClient.getInstance().postRequest(BaseResult.class, "emailSend",
				"http://203.0.113.10:32086/ypyt-api/api/app/", callback, requestCode, cxt, params);
	}

	/**
	 * 邮箱注册
	 * 
	 * @param callback
	 * @param requestCode
	 * @param cxt
	 */
	public static void registerByEmail(ResponseCallback<LoginResult> callback, int requestCode, Context cxt,
			String email, String verifyCode, String password, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("email", email);
		// Besides the email data, mobile is always sent as "-1".
		params.put("mobile", "-1");
		params.put("verifyCode", verifyCode);
		params.put("os", Const.OS + "");
		params.put("password", password);
		ApiClient.getInstance().postRequest(LoginResult.class, "emailCheckAndRegister",
				"http://203.0.113.10:32086/ypyt-api/api/app/", callback, requestCode, cxt, params);
	}

	/**
	 * 邮箱登录
	 * 
	 * @param callback
	 * @param requestCode
	 * @param cxt
	 */
	public static void loginByEmail(ResponseCallback<LoginPasswordPOJO> callback, int requestCode, Context cxt,
			String email, String password, String venderId) {
		// A fresh map is built on every call, so unlike the email-code and register calls no extra
		// caller fields can be added.
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("os", Const.OS + "");
		params.put("password", password);
		ApiClient.getInstance().postRequest(LoginPasswordPOJO.class, "loginByEmail",
				"http://203.0.113.10:32086/ypyt-api/api/app/", callback, requestCode, cxt, params);
	}

	/**
	 * 验证邮箱
	 */
	public static void modifyEmail(ResponseCallback<VerifyCodePOJO> callback, int requestCode, String email,
			Context cxt, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("verifyCode", verifyCode);
		// This uid comes from Const.getUid, but ApiClient's getParams later overwrites the uid key
		// with its stored value.
		params.put("uid", Const.getUid(cxt));
		params.put("os", Const.OS + "");
		ApiClient.getInstance().postRequest(VerifyCodePOJO.class, "modifyEmail",
				"http://203.0.113.10:32086/ypyt-api/api/app/", callback, requestCode, cxt, params);
	}

	/**
	 * 更新H5关键根目录下的版本
	 * 
	 */
	public static void updateHtmlVersion(ResponseCallback<HtmlBodyListPOJO> callback, int requestCode,
			Context cxt) {
		Map<String, String> params = new HashMap<String, String>();
		// os is the fixed "4" rather than Const.OS; ApiClient keeps it because it only defaults os
		// when the key is empty.
		params.put("os", "4");
		// getString returns the stored value when the key exists and the bundled version only when
		// it is absent; because Java evaluates arguments first, the default is still computed on
		// every call.
		String version = App
				.getSharedPreferences().getString( // 获取本地H5版本号
						"html5Version",
						H5VersionUtils.getH5Version() // 获取assets中html文件夹下的version
				);
		params.put("htmlversion", version);
		ApiClient.getInstance().postRequest(HtmlBodyListPOJO.class, "updHtmlVersionEng",
				"http://203.0.113.10:32086/ypyt-api/api/app/", callback, requestCode, cxt, params);
	}

}
