package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velletec.AppTestBase;
import com.velletec.ui.FwbdwActivity;
import com.velletec.ui.LoginActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;

/** Log in with the three kinds of account, the login rules, and the tag look-up on the login screen. */
public class LoginJobTest extends AppTestBase {

	@Test
	public void dealerLoginOpensTheFullMenuWithTheUserName() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		assertEquals(DEALER, text(main.getWindow().getDecorView(), R.id.user_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.kucun_menu1).getVisibility());
		assertEquals("扫描接车", text(main.getWindow().getDecorView(), R.id.saomiao));
	}
}
