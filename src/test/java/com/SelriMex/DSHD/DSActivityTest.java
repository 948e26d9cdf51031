package com.SelriMex.DSHD;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DSActivityTest {
	@Test
	public void launchAndSetUserInfoLogsTheCallback() {
		DSActivity activity = Robolectric.buildActivity(DSActivity.class).setup().get();
		activity.SetUserInfo(3, "role42");
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			logged |= item.msg.startsWith("resultCode=0 resultMsg=") && item.msg.contains("role42");
		assertTrue(logged);
	}
}
