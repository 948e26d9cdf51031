/*
 * Schedules local notifications and exposes device helpers (push registration, relaunch,
 * vibration) on the Unity player activity. NewNotification and NewNotificationRepeat turn their
 * arguments into an absolute epoch-millisecond time. They append one record per notification to
 * the in-memory buffer all. StartNotification then writes that buffer to the private file
 * LocalNotification.txt and starts LocalNotificationService, which reads the file back.
 * Notifications therefore have to be added before StartNotification is called, and each call
 * replaces the whole schedule the service holds.
 */
package com.SelriMex.DSHD;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.sdg.jf.sdk.push.PushSdkApi;
import com.sdg.jf.sdk.push.callback.SetUserInfoCallback;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileOutputStream;
import java.util.Date;

public class DSActivity extends UnityPlayerActivity{
	/**
	 * Records have the form time,encodedTitle,encodedContent followed by ",\n", which is exactly
	 * what ReloadNotification splits on.
	 */
	String all = new String();
	Intent intent = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Unity","GPUSH.INIT");
		PushSdkApi.initialize(getApplicationContext(), 0, "YOUR_APP_KEY");
	}
	/**
	 * Registers area and role id with the push SDK; the callback only logs the result, so failures
	 * are not reported back to the caller.
	 */
	public void SetUserInfo(int area,String roleId){
		Log.d("Unity","SetUserInfo"+area+" "+roleId);
		PushSdkApi.setUserInfo(getApplicationContext(), area, roleId, null, new SetUserInfoCallback(){
			@Override
			public void setUserInfoCallback(int resultCode, String resultMsg) {								//回调
				Log.d("Unity","resultCode="+resultCode+" "+"resultMsg="+resultMsg);
			}
		});
	}

	
	public void NewNotification(int id,String title,String content,int time_s_day,int time_s_h,int time_s_m,int time_s_s){
		// Offset in seconds, then milliseconds. Example: 1 day, 2 h, 0 m, 30 s gives (26*60*60)+30
		// = 93630 s, 93630000 ms. The seconds are summed as int, so offsets past about 68 years
		// overflow.
		long time=((time_s_day*24+time_s_h)*60+time_s_m)*60+time_s_s;
		time=time*1000;
		__NewNotification(id,title,content, System.currentTimeMillis()+time);
	}
	/**
	 * Takes today's date with the clock set to hour:min:sec, then adds whole days. Example: called
	 * at 10:00 with day 1 and hour 9, it gives tomorrow 09:00. With day 0 and hour 9 the time is
	 * already past, so it falls before the service's polling window and is never posted.
	 */
	public void NewNotificationRepeat(int id,String title,String content,int day,int hour,int min,int sec){
		Date d = new Date(System.currentTimeMillis());
		d.setHours(hour);
		d.setMinutes(min);
		d.setSeconds(sec);
		Log.d("Unity",d.toString());
		long time=d.getTime()+(day*24*3600)*1000L;
		__NewNotification(id, title,content,time);
	}
	void __NewNotification(int id,String title,String content,long time){
		// the buffer is reset to null once the notifications have been started
		if(all==null) all="";
		// URI-encoding removes commas and newlines from title and content, so they cannot split a
		// record.
		all+=Long.toString(time)+","+Uri.encode(title)+","+Uri.encode(content)+",\n";
	}
	/**
	 * Opening the file in MODE_PRIVATE truncates it before writing. On a second call with nothing
	 * added, all is null: getBytes throws, the catch swallows it, and the service reloads an empty
	 * schedule.
	 */
	public void StartNotification(int _id){
		Log.d("Unity","Start LocalNotifition Service");
		intent.setAction("com.SelriMex.DSHD.LocalNotificationService");
		intent.setClass(this,LocalNotificationService.class);
		String filename="LocalNotification.txt";
		writeFile(filename, all);
		startService(intent);
		all=null;
	}
	public void writeFile(String fileName,String writestr) {
	     try(FileOutputStream fout =openFileOutput(fileName,MODE_PRIVATE)){
	     byte [] bytes = writestr.getBytes();
	       fout.write(bytes);
	     }
		 catch(Exception e){
		      e.printStackTrace();
	     }
	}
	/**
	 * CLEAR_TOP brings the launch activity forward and finishes any activities stacked above it.
	 */
	public void Restart(int _id){
		 String packageName = getBaseContext().getPackageName();
		 Log.d("Unity","Restart "+packageName);
	     Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( packageName );
	     i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	     startActivity(i);
	}

	public void Vibrate(long milliseconds) {
		Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
