/*
 * Checks that JrttLogUtil passes game events to AppLog only after setOff(true), and checks their
 * form and order.
 */
package com.android.splus.sdk.apiinterface.jrttlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ss.android.common.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JrttLogUtilTest {

	@Test
	public void reportsGameEventsOnlyOnceSwitchedOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JrttLogUtil log = JrttLogUtil.getInstance();
		log.setOff(false);
		// The report list is cleared first, as it may hold entries from other tests.
		AppLog.getReports().clear();
		log.setLogin("u0");
		assertTrue(AppLog.getReports().isEmpty());

		log.setOff(true);
		log.initAppLog(activity, "channel", "game", "42", true);
		log.onResume(activity);
		log.setLogin("u1");
		log.setRegister();
		log.setUpdateLevel("5");
		log.setPurchase("gem", "gems", "g1", "qq", "6.0");
		log.onPause(activity);
		// Each event becomes one line, in call order. The purchase of "6.0" shows as 6, and the
		// report uses 11wanPay and RMB, not the qq argument.
		assertEquals(Arrays.asList("init game channel 42", "resume", "user u1", "register 11wam_account true",
				"level 5", "purchase gem g1 11wanPay RMB 6", "pause"), AppLog.getReports());
	}
}
