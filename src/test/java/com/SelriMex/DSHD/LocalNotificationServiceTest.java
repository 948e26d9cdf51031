/*
 * Tests for LocalNotificationService. They check that an entry queued through DSActivity is posted
 * by the service's thread, how Push and Pop decide when an entry fires, and that each start
 * command reloads LocalNotification.txt in place of the held list. The first test runs the real
 * thread and polls for its notification; the others work on the service's methods and list
 * directly.
 */
package com.SelriMex.DSHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {
	@Test
	public void aDueEntryIsPostedAsANotificationThatOpensDSActivity() throws Exception {
		DSActivity activity = Robolectric.buildActivity(DSActivity.class).setup().get();
		activity.NewNotification(1, "Energy", "Full again", 0, 0, 0, 2);
		activity.StartNotification(0);
		ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 0);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls every 100 ms, for at most 10 s, until the entry due 2 s after queuing shows up.
		for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++)
			Thread.sleep(100);
		LocalNotificationService.MyThread thread = service.get().thread;
		Throwable[] killed = new Throwable[1];
		// Records any exception that ends the thread, so the test can tell a clean stop on destroy
		// from a crash.
		thread.setUncaughtExceptionHandler((t, e) -> killed[0] = e);
		service.destroy();
		// Waits up to 5 s; the thread must have ended after destroy, and not by an exception.
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(killed[0]);
		Notification notification = shadowOf(manager).getNotification(1234);
		assertEquals("Energy", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Full again", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals(DSActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anEntryFiresOnceInItsWindowAndOnePastAtLoadNever() {
		LocalNotificationService service = new LocalNotificationService();
		service.Push(900, "due", "x");
		service.Push(500, "past", "y");
		// Pop takes the window's end, then its start. 900 is not returned for 600 to 900, so the
		// end is exclusive. It fires in 900 to 1200, and only once. 500 lies before every window,
		// so it never fires.
		assertNull(service.Pop(900, 600));
		assertEquals("due", service.Pop(1200, 900).title);
		assertNull(service.Pop(1200, 900));
		assertNull(service.Pop(1500, 1200));
	}

	@Test
	public void eachStartReloadsTheFileAndReplacesWhatWasHeld() throws Exception {
		ServiceController<LocalNotificationService> controller = Robolectric.buildService(LocalNotificationService.class).create();
		LocalNotificationService service = controller.get();
		// One day ahead, so neither entry falls due while the test runs.
		long later = System.currentTimeMillis() + 86400000L;
		service.openFileOutput("LocalNotification.txt", Context.MODE_PRIVATE).write((later + ",A,a,\n" + later + ",B,b,\n").getBytes());
		controller.startCommand(0, 0);
		assertEquals(2, service.list.size());
		service.openFileOutput("LocalNotification.txt", Context.MODE_PRIVATE).write((later + ",C,c,\n").getBytes());
		controller.startCommand(0, 0);
		controller.destroy();
		// Only C remains, so the second start replaced the two held entries instead of adding to
		// them.
		assertEquals(1, service.list.size());
		assertEquals("C", service.list.get(0).title);
	}
}
