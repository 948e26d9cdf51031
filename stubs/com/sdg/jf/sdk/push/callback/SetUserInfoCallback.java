package com.sdg.jf.sdk.push.callback;

/**
 * Stand-in for the push SDK's callback: the result of PushSdkApi.setUserInfo.
 */
public interface SetUserInfoCallback{
	void setUserInfoCallback(int resultCode, String resultMsg);
}
