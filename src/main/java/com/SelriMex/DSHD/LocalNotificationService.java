/*
 * Runs a background service that keeps the scheduled notifications in memory and posts them when
 * they fall due. On create and on every start it clears the list and rebuilds it from
 * LocalNotification.txt. A worker thread wakes every three seconds, pops each entry whose time
 * fell since the previous wake, and shows it as a notification that opens DSActivity. The list is
 * shared by the worker thread and the reload path, and both touch it only under lock. onDestroy
 * interrupts the thread, which ends its loop.
 */
package com.SelriMex.DSHD;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class LocalNotificationService extends Service {
	/**
	 * Holds a back-reference that must be set before start; with service null, run does nothing.
	 */
	class MyThread extends Thread{
		public LocalNotificationService service=null;
		@Override
		public void run() {
			if(service!=null){
				service.ThreadMain();
			}
		}
	}
	MyThread thread = null;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Unity","push_service onCreate" );
		{
			ReloadNotification();
		}
		// The guard ensures only one worker thread per service instance, since only onCreate
		// starts it.
		if(thread==null){
			thread = new MyThread();
			thread.service=this;
			thread.start();
			Log.i("Unity","push_service thread.start();");
		}
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("Unity","push_service start" );
		{
			ReloadNotification();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(thread!=null){
			Log.i("Unity","push_service thread.interrupt();");
			// The interrupt makes the pending or next Thread.sleep throw InterruptedException,
			// which exits ThreadMain.
			thread.interrupt();
			thread=null;
		}
		Log.i("Unity","push_service destroy" );
	}
	public void ThreadMain(){
		 try {

			 // Only entries timed at or after service start can be popped; earlier ones stay in
			 // the list and never fire.
			 long lastTime = System.currentTimeMillis();
             while (true) {
                 Thread.sleep( 3 * 1000);// 延迟三秒
                 long currentTime = System.currentTimeMillis();
                 while (true) {
    			     // Polling uses the window [lastTime, currentTime). Example: with lastTime
    			     // 7000 and currentTime 10000, an entry at 8000 fires now, while one at 10000
    			     // waits for the next pass. The inner loop repeats until no due entry is left.
    			     NotificationInfo nInfo = Pop(currentTime, lastTime);
    			     if (nInfo == null)
    			    	 break;
    			     Log.i("Unity","LocalNotification = " + nInfo.content);
    			     NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    			     int notificationIcon=R.drawable.icon;
    			     CharSequence notificationTitle=nInfo.title;
    			     long when =System.currentTimeMillis();
    			     Notification notification = new Notification(notificationIcon, notificationTitle, when);
    			      notification.defaults = Notification.DEFAULT_ALL;
    			     Intent intent = new Intent(getApplicationContext(),DSActivity.class);
    			     PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,intent, 0);
    			     notification.setLatestEventInfo(getApplicationContext(), nInfo.title, nInfo.content, pi);
    			     if(notification!=null){
    			    	 Log.e("Unity","notifacation is ok");
    			    	 // Every notification uses id 1234, so each one replaces the previously
    			    	 // shown notification.
    			    	 mNotificationManager.notify(1234,notification);			//启动通知
    			     }
                 }
                 lastTime=currentTime;
             }

         } catch (InterruptedException e) {
         	e.printStackTrace();
         }
	}
	public List<NotificationInfo> list = new ArrayList<NotificationInfo>();
	/**
	 * Guards list for Pop, Clear and Push, across the worker thread and the service's main thread.
	 */
	public	String lock=new String(); 
	/**
	 * Removes and returns the first due entry in list order, or null when none is due.
	 */
	public NotificationInfo Pop(long currentTime,long lastTime){
		NotificationInfo r = null;
		synchronized(lock){
			for(int i=0;i<list.size();i++){
				NotificationInfo temp = list.get(i);
				if(temp.time<currentTime&&temp.time>=lastTime){
					list.remove(i);
					r=temp;
					break;
				}
			}
		}
		return r;
	}
	public void Clear(){
		synchronized(lock){
			list.clear();
		}
	}
	public  void Push(long time,String title,String content){
		NotificationInfo info = new NotificationInfo();
		info.time = time; info.title = title; info.content = content;
		synchronized(lock){
			list.add(info);
		}
	}
	/**
	 * Returns an empty string when the file is missing or unreadable, so ReloadNotification treats
	 * that as an empty schedule.
	 */
	public String readFile(String fileName) {
	     String res="";
	     try{
	      FileInputStream fin = openFileInput(fileName);
	       int length = fin.available();
	       byte [] buffer = new byte[length];
	       fin.read(buffer);     
	       res = EncodingUtils.getString(buffer, "UTF-8");
	       fin.close();     
	      }catch(Exception e){
	      e.printStackTrace();
	      }
	      return res;
	    }
	void ReloadNotification(){
		Log.d("Unity","Clear Notify");
		// Clearing first makes a reload replace the schedule rather than append to it.
		Clear();
		String filename="LocalNotification.txt";
		Log.d("Unity",filename);
		String notify = readFile(filename);
		if(notify.isEmpty())
			{	
			Log.d("Unity","Notification File Content Empty");
				return ;
			}
		Log.d("Unity",notify);
		String []msg=notify.split(",\n");
		for(int i = 0;i<msg.length;i++){
				// Skips empty pieces, such as those left by consecutive separators.
				if(msg[i].isEmpty()) continue;
				// Expects exactly three fields, title and content URI-encoded. A missing field or a
				// non-numeric time throws and aborts the rest of the reload.
				String[] t = msg[i].split(",",-1);
				long time=Long.parseLong(t[0]);
				Push(time,Uri.decode(t[1]),Uri.decode(t[2]));
		}

	}
}
