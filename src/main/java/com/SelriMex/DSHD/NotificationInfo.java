/*
 * Holds one scheduled notification: its epoch-millisecond fire time, title and body.
 */
package com.SelriMex.DSHD;

public class NotificationInfo {
	public long time;
	public String title;
	public String content;
}
