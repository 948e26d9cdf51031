package com.SelriMex.DSHD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The start example: Robolectric plays Android and this class plays Unity's scripts, which call
 * DSActivity's public methods by name. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class DSHDExample {
	@Test
	public void run() throws Exception {
		DSActivity activity = Robolectric.buildActivity(DSActivity.class).setup().get();
		activity.SetUserInfo(1, "player1");
		// Due 2 seconds from now, so it fires during the sleep below; the next two are days away.
		activity.NewNotification(1, "Energy", "Your energy is full", 0, 0, 0, 2);
		activity.NewNotification(2, "Event", "The event starts", 3, 0, 0, 0);
		// Offsets 1 day, 20 h, 0 min, 0 s: tomorrow at 20:00:00 by the clock.
		activity.NewNotificationRepeat(3, "Daily", "Your daily reward waits", 1, 20, 0, 0);
		activity.StartNotification(0);
		// The system's part: create the service from the intent that StartNotification started, and start it.
		ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 0);
		// Seven seconds let the service's thread pass the 2-second entry before the service is
		// destroyed.
		Thread.sleep(7000);
		service.destroy();
		for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("Notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		activity.Vibrate(500);
		System.out.println("Vibrated " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
		activity.Restart(0);
		System.out.println("Restart started " + shadowOf(activity).getNextStartedActivity());
	}
}
