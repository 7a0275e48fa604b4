/*
 * Exercises 修改密码 at menu position 1 for the dealer and the carrier. change fills the old, new and
 * confirm fields and taps the button. changeAndReturnToLogin expects, after a successful change, a
 * started login screen, a success toast and the main screen finishing. The tests then log in with
 * the new password, check that the old one is refused, and check the messages for each kind of bad
 * input. The last test reads the raw requests in asked to see where the passwords travel.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.velletec.AppTestBase;
import com.velletec.ui.LoginActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

/** 修改密码 (menu position 1) for both kinds of account. */
public class PasswordJobTest extends AppTestBase {

	private static void change(View form, String old, String fresh, String confirm) {
		type(form, R.id.old_pwd, old);
		type(form, R.id.new_pwd, fresh);
		type(form, R.id.comfirm_pwd, confirm);
		form.findViewById(R.id.confimBtn).performClick();
	}

	private void changeAndReturnToLogin(String user, String old, String fresh) {
		SlidingActivity main = mainScreen(user, old).get();
		// The same value goes into the new and the confirm fields, so the form's match check
		// passes.
		change(open(main, 1, "修改密码"), old, fresh, fresh);
		// peek leaves the intent in the queue so that the next line can still take it with
		// getNextStartedActivity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("修改密码成功,请重新登录", latestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void dealerChangesPasswordThenOnlyTheNewOneLogsIn() {
		changeAndReturnToLogin(DEALER, DEALER_PWD, "654321");
		assertEquals(SlidingActivity.class.getName(), loginAndWait(DEALER, "654321").getComponent().getClassName());
		LoginActivity old = login(DEALER, DEALER_PWD);
		// The login button is enabled again once the answer has been handled, and only then does
		// the absence of a started screen show that the old password was refused.
		waitFor(() -> old.findViewById(R.id.login).isEnabled());
		assertNull(shadowOf(old).getNextStartedActivity());
	}

	@Test
	public void transportCompanyChangesItsPassword() {
		changeAndReturnToLogin(CARRIER, CARRIER_PWD, "876543");
		assertEquals(SlidingActivity.class.getName(), loginAndWait(CARRIER, "876543").getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordAndBadNewOnesAreReported() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View form = open(main, 1, "修改密码");
		change(form, "000000", "654321", "654321");
		// A wrong old password is only known to the backend, so this case waits for the toast. The
		// three cases below are asserted straight after the tap, so the form itself rejects them.
		waitFor(() -> "原密码错误".equals(latestToast()));
		change(form, DEALER_PWD, "654321", "654329");
		assertEquals(app.getString(R.string.confirmpassword_invalid), latestToast());
		// "123" as the old password raises old_password_invalid before any request is made. The
		// form checks each case on its own, one tap at a time.
		change(form, "123", "654321", "654321");
		assertEquals(app.getString(R.string.old_password_invalid), latestToast());
		change(form, DEALER_PWD, "654", "654");
		assertEquals(app.getString(R.string.password_invalid), latestToast());
		// None of the four refusals may move the user to the login screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		// After the refusals the original password must still log in.
		assertEquals(SlidingActivity.class.getName(), loginAndWait(DEALER, DEALER_PWD).getComponent().getClassName());
	}

	@Test
	public void bothKindsOfAccountSendThePasswordsInTheBodyNotInTheAddress() throws Exception {
		for (String[] account : new String[][] { { DEALER, DEALER_PWD }, { CARRIER, CARRIER_PWD } }) {
			View form = open(mainScreen(account[0], account[1]).get(), 1, "修改密码");
			// Each account's change gets the canned 002 answer, so neither password really
			// changes. The answer is released only after the tap.
			CountDownLatch go = answerWith(200, "{\"result\":\"002\",\"resultInfo\":\"原密码错误\"}");
			change(form, account[1], "654321", "654321");
			letGo(go);
		}
		assertEquals(2, asked.size());
		for (String request : asked) {
			// A limit of 3 splits a request into method, path and the rest, keeping any spaces
			// after the path inside sent[2].
			String[] sent = request.split(" ", 3);
			assertEquals(request, "POST", sent[0]);
			// matches needs the whole path to equal one of the two endpoints, so a query string
			// carrying the passwords would fail here.
			assertTrue(request, sent[1].matches("/rfidnew/rest/(resetPwd|ysgsResetPwd)"));
			assertTrue(request, sent[2].contains("oldPwd=") && sent[2].contains("newPwd=654321"));
		}
	}
}
