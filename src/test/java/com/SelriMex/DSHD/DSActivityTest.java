/*
 * Robolectric tests that drive DSActivity through the methods Unity calls, and check what each one
 * leaves behind: the callback logged under the Unity tag, the timestamp at the head of the queue
 * string all, the LocalNotification.txt file and the service started by StartNotification, the
 * restart intent and the vibration length. Each test gets a freshly set-up activity from launch.
 * The notification tests rely on all holding time,title,content lines until StartNotification
 * writes them out and clears it.
 */
package com.SelriMex.DSHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DSActivityTest {
	DSActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(DSActivity.class).setup().get();
	}

	/**
	 * Reads the trigger time in milliseconds from the first field of the queue, so it only sees
	 * the first queued entry.
	 */
	long queuedTime() {
		return Long.parseLong(activity.all.split(",")[0]);
	}

	/**
	 * Returns the whole file StartNotification writes into the app's files directory, decoded with
	 * the platform charset.
	 */
	String file() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "LocalNotification.txt").toPath()));
	}

	@Test
	public void launchAndSetUserInfoLogsTheCallback() {
		activity.SetUserInfo(3, "role42");
		boolean logged = false;
		// Passes if any log line under the Unity tag reports result code 0 and mentions the role
		// id.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			logged |= item.msg.startsWith("resultCode=0 resultMsg=") && item.msg.contains("role42");
		assertTrue(logged);
	}

	@Test
	public void newNotificationQueuesNowPlusTheOffset() {
		long before = System.currentTimeMillis();
		activity.NewNotification(1, "Title", "Content", 1, 2, 0, 30);
		assertTrue(activity.all.endsWith(",Title,Content,\n"));
		long offset = queuedTime() - before;
		// The four numbers read as days, hours, minutes and seconds: 86400000 + 7200000 + 30000 =
		// 93630000 ms after the moment taken before the call, with 1000 ms allowed for the call
		// itself.
		assertTrue(offset >= 93630000L && offset < 93630000L + 1000);
	}

	@Test
	public void newNotificationRepeatQueuesTodaysClockTimePlusDays() {
		activity.NewNotificationRepeat(1, "Title", "Content", 2, 20, 15, 10);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 20);
		today.set(Calendar.MINUTE, 15);
		today.set(Calendar.SECOND, 10);
		// The repeat time is today's 20:15:10 plus 2 days, not now plus an offset. Both sides drop
		// to whole seconds because the Calendar built here keeps the current milliseconds.
		assertEquals(today.getTimeInMillis() / 1000 + 2 * 86400, queuedTime() / 1000);
	}

	@Test
	public void startNotificationWritesTheQueueStartsTheServiceAndDropsTheQueue() throws Exception {
		activity.NewNotification(1, "A", "a", 0, 1, 0, 0);
		String queued = activity.all;
		activity.StartNotification(0);
		assertEquals(queued, file());
		assertEquals(LocalNotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertNull(activity.all);
	}

	@Test
	public void startNotificationWritesOnlyWhatWasQueuedSinceTheLastStart() throws Exception {
		activity.NewNotification(1, "A", "a", 0, 1, 0, 0);
		activity.StartNotification(0);
		activity.NewNotification(2, "B", "b", 0, 2, 0, 0);
		String queued = activity.all;
		activity.StartNotification(0);
		// The file holds only B's entry, so each start overwrites the file rather than appending
		// to it.
		assertEquals(queued, file());
	}

	@Test
	public void commasNewlinesAndEmptyContentSurviveTheFile() {
		activity.NewNotification(1, "Hi, you", "", 0, 1, 0, 0);
		activity.NewNotification(2, "B", "b,\nc", 0, 2, 0, 0);
		activity.StartNotification(0);
		// Only creating the service, with no start command, is enough here for list to hold the
		// file's entries.
		ServiceController<LocalNotificationService> controller = Robolectric.buildService(LocalNotificationService.class).create();
		LocalNotificationService service = controller.get();
		controller.destroy();
		assertEquals(2, service.list.size());
		assertEquals("Hi, you", service.list.get(0).title);
		assertEquals("", service.list.get(0).content);
		// A comma in a title, and a comma plus a newline in content, come back unchanged. The
		// empty content stays empty rather than shifting the fields.
		assertEquals("b,\nc", service.list.get(1).content);
	}

	@Test
	public void restartStartsTheLaunchActivityWithClearTop() {
		activity.Restart(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DSActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void vibrateVibratesForTheGivenMilliseconds() {
		activity.Vibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
