/*
 * Robolectric tests of logging in with the three account kinds, the input rules checked before
 * sending, failures, and tag reads on the login screen. Dealer and carrier logins go through
 * mainScreen and are checked by the menu's user name, hidden items and relabelled items; the
 * public account opens FwbdwActivity instead. Login state is read back from the dyk_preferences
 * shared preferences, and the raw request is read from asked.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velletec.AppTestBase;
import com.velletec.ui.FwbdwActivity;
import com.velletec.ui.LoginActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

/** Log in with the three kinds of account, the login rules, and the tag look-up on the login screen. */
public class LoginJobTest extends AppTestBase {

	@Test
	public void dealerLoginOpensTheFullMenuWithTheUserName() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View menu = main.getWindow().getDecorView();
		assertEquals(DEALER, text(menu, R.id.user_name));
		// The dealer menu shows stock and about items, and labels the scan item 扫描接车.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.kucun_menu1).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.about).getVisibility());
		assertEquals("扫描接车", text(menu, R.id.saomiao));
	}

	@Test
	public void transportCompanyLoginOpensTheReducedMenu() {
		SlidingActivity main = mainScreen(CARRIER, CARRIER_PWD).get();
		View menu = main.getWindow().getDecorView();
		// The carrier's header shows CARRIER_CODE rather than the login name. Five items are GONE,
		// and three are relabelled for registration.
		assertEquals(CARRIER_CODE, text(menu, R.id.user_name));
		for (int hidden : new int[] { R.id.kucun_menu1, R.id.chuku_menu1, R.id.about, R.id.help, R.id.sgspjc }) {
			assertEquals(View.GONE, menu.findViewById(hidden).getVisibility());
		}
		assertEquals("扫描登记", text(menu, R.id.saomiao));
		assertEquals("手工登记", text(menu, R.id.sougongjieche));
		assertEquals("登记查询", text(menu, R.id.jiechechaxun));
	}

	@Test
	public void publicAccountOpensTheServiceOutletCheck() {
		Intent next = loginAndWait(PUBLIC, PUBLIC_PWD);
		assertEquals(FwbdwActivity.class.getName(), next.getComponent().getClassName());
		// The public login stores GGZH001 under username in dyk_preferences.
		assertEquals("GGZH001", app.getSharedPreferences("dyk_preferences", 0).getString("username", ""));
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void theLoginScreenStartsOnAShortScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.login).isEnabled());
	}

	@Test
	public void wrongPasswordShowsTheBackendsMessage() {
		LoginActivity login = login(DEALER, "wrong-pwd");
		// Waits for the button to be enabled again. The status line must then mention the
		// password, and no next screen is started.
		waitFor(() -> login.findViewById(R.id.login).isEnabled());
		assertTrue(text(login.getWindow().getDecorView(), R.id.login_status).contains("密码"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theLoginSendsThePasswordInTheBodyNotTheAddress() throws Exception {
		CountDownLatch go = answerWith(200, "{\"result\":\"001\",\"resultInfo\":\"x\"}");
		login(DEALER, DEALER_PWD);
		letGo(go);
		// The limit of 3 splits each entry into method, address and body, and keeps any spaces
		// inside the body. The password must appear in the body only.
		String[] request = asked.get(0).split(" ", 3);
		assertEquals("POST", request[0]);
		assertFalse(request[1].contains("pwd"));
		assertTrue(request[2].contains("pwd=" + DEALER_PWD));
	}

	@Test
	public void aFailedLoginLeavesNoSessionForTheMainScreen() throws Exception {
		LoginActivity login = login(DEALER, "wrong-pwd");
		waitFor(() -> login.findViewById(R.id.login).isEnabled());
		// The default of true makes the check fail when islogin is missing, so the value must be
		// stored as false.
		assertFalse(app.getSharedPreferences("dyk_preferences", 0).getBoolean("islogin", true));
		CountDownLatch go = answerWith(500, "{}");
		// The retry with the right password gets a 500. It shows 登录验证失败 and leaves islogin false,
		// and a main screen built directly then finishes at once.
		LoginActivity again = login(DEALER, DEALER_PWD);
		letGo(go);
		assertEquals("登录验证失败", text(again.getWindow().getDecorView(), R.id.login_status));
		assertFalse(app.getSharedPreferences("dyk_preferences", 0).getBoolean("islogin", true));
		assertTrue(Robolectric.buildActivity(SlidingActivity.class).setup().get().isFinishing());
	}

	@Test
	public void badInputIsRefusedBeforeAnythingIsSent() {
		// Each case holds a user name, a password and the expected toast. The cases are an empty
		// name, an empty password, the names jx and jxs-001, and the password 12345.
		String[][] cases = { { "", DEALER_PWD, app.getString(R.string.username_empty) },
				{ DEALER, "", app.getString(R.string.password_empty) },
				{ "jx", DEALER_PWD, app.getString(R.string.username_invalid) },
				{ "jxs-001", DEALER_PWD, app.getString(R.string.username_invalid) },
				{ DEALER, "12345", app.getString(R.string.password_invalid) } };
		for (String[] c : cases) {
			LoginActivity login = login(c[0], c[1]);
			assertEquals(c[2], latestToast());
			// Nothing was sent, so the button stays enabled and the status line stays empty.
			assertTrue(login.findViewById(R.id.login).isEnabled());
			assertEquals("", text(login.getWindow().getDecorView(), R.id.login_status));
		}
	}

	@Test
	public void tagOnTheLoginScreenShowsItsVinOrTheBackendsMessage() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		View screen = controller.get().getWindow().getDecorView();
		// newIntent delivers a tag read to the running login screen. TAG_UID must show TAG_VIN,
		// and the other uid must show a message containing 未.
		controller.newIntent(tagIntent(TAG_UID, null));
		waitForText((android.widget.TextView) screen.findViewById(R.id.login_status), TAG_VIN);
		controller.newIntent(tagIntent("0499999999999999", null));
		waitFor(() -> !text(screen, R.id.login_status).isEmpty());
		assertTrue(text(screen, R.id.login_status).contains("未"));
	}
}
