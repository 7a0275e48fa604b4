/*
 * Covers leaving the main screen. Two BACK presses in a row first show a toast, then kill the
 * process and clear islogin in dyk_preferences. Coming back after more than 30 minutes in the
 * background starts the login screen and finishes the main one. The long stay is faked by setting
 * the private time_out field through reflection instead of waiting.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.KeyEvent;

import com.velletec.AppTestBase;
import com.velletec.ui.LoginActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Date;

/** Double BACK on the main screen exits; 30 minutes in the background sends the user back to login. */
public class SessionJobTest extends AppTestBase {

	@Test
	public void doubleBackExits() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.double_click_to_exit), latestToast());
		// One press alone must only warn, not kill the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The default of true means a missing key fails the check, so the flag has to be written
		// as false.
		assertFalse(app.getSharedPreferences("dyk_preferences", 0).getBoolean("islogin", true));
	}

	@Test
	public void thirtyMinutesInTheBackgroundReturnsToLogin() throws Exception {
		ActivityController<SlidingActivity> controller = mainScreen(DEALER, DEALER_PWD);
		// A short trip to the background and back must not start the login screen.
		controller.pause().stop().restart().start().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.pause().stop();
		Field pausedAt = SlidingActivity.class.getDeclaredField("time_out");
		pausedAt.setAccessible(true);
		// The pause time is moved 31 minutes back, one minute past the limit.
		pausedAt.set(controller.get(), new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
		// restart and start are enough for the check to run; the main screen is never resumed
		// here.
		controller.restart().start();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}
}
