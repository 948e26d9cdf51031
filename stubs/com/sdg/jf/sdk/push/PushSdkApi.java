package com.sdg.jf.sdk.push;

import android.content.Context;

import com.sdg.jf.sdk.push.callback.SetUserInfoCallback;

/**
 * Stand-in for the push SDK, whose push server can't be had here: it keeps what initialize was
 * given and answers setUserInfo from its input.
 */
public class PushSdkApi{
	static int appId;
	static String appKey;
	public static void initialize(Context context, int id, String key){
		appId = id;
		appKey = key;
	}
	public static void setUserInfo(Context context, int area, String roleId, String extra, SetUserInfoCallback callback){
		if(appKey==null)
			callback.setUserInfoCallback(1, "not initialized");
		else if(roleId==null||roleId.isEmpty())
			callback.setUserInfoCallback(2, "empty roleId");
		else
			callback.setUserInfoCallback(0, "app "+appId+" area "+area+" role "+roleId+" set");
	}
}
