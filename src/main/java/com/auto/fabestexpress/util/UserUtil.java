/*
 * Saves and reads login strings in the private preferences file "wl_user.data" through a single
 * shared instance. The key constants name the stored entries.
 */
package com.auto.fabestexpress.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserUtil {
	public static final String USER_NAME = "user_name";
	public static final String IDENTIFIER = "identifier";
	public static final String USER_TYPE = "user_type";
	public static final String LOGIN_PHONE = "login_phone";
	public static final String IS_LOAD = "is_load";//是否下载物流消息


	private SharedPreferences.Editor editor = null;
	private SharedPreferences sp = null;

	/**
	 * Built on the first getUserUtil call and kept afterwards. Contexts passed in later calls are
	 * ignored.
	 */
	private static UserUtil userUtil = null;

	private UserUtil(Context context) {
		sp = context.getSharedPreferences("wl_user.data",
				Context.MODE_PRIVATE);
		// One editor is kept and reused for every write.
		editor = sp.edit();
	}
	public static UserUtil getUserUtil(Context context){
		if(userUtil==null){
			userUtil = new UserUtil(context);
		}
		return userUtil;
	}

	/**
	 * 以键值对形式保存字符串型数据
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void setShareStringData(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored when this method returns.
		editor.commit();
	}


	/**
	 * 以键值对形式读取字符串型数据
	 * @param key
	 *            键
	 * @return 返回空表示没有此数据
	 */
	public String getShareStringData(String key) {
		// A missing key and a stored empty string both come back as "".
		return sp.getString(key, "");
	}
}
