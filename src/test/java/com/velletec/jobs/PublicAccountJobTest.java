/*
 * Runs 服务保底网核实 for the public account. FwbdwActivity is built from the intent that the login
 * started, a fix is set, and each tag read reaches the screen through newIntent. A known tag fills
 * the VIN, UID, latitude and service outlet fields. An unknown tag shows the backend's 未找到 message
 * and leaves the outlet field empty.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velletec.AppTestBase;
import com.velletec.ui.FwbdwActivity;
import com.velletec.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 服务保底网核实: the public account scans a tag and sees the vehicle's service outlet. */
public class PublicAccountJobTest extends AppTestBase {

	@Test
	public void tagAndFixShowTheServiceOutletOrTheBackendsMessage() {
		ActivityController<FwbdwActivity> controller = Robolectric
				.buildActivity(FwbdwActivity.class, loginAndWait(PUBLIC, PUBLIC_PWD)).setup();
		View screen = controller.get().getWindow().getDecorView();
		setFix(39.91234, 116.45678);
		controller.newIntent(tagIntent(TAG_UID, TAG_VIN));
		waitForText((TextView) screen.findViewById(R.id.jxsdm_tv), "北京朝阳服务站");
		assertEquals(TAG_VIN, text(screen, R.id.vin_tv));
		assertEquals(TAG_UID, text(screen, R.id.rfid_tv));
		assertEquals("39.91234", text(screen, R.id.lat_tv));

		controller.newIntent(tagIntent("04FFFFFFFFFFFF", "LJDKAA24CX0199999"));
		// The unknown tag is waited on through saomiao_result, because the outlet field ends up
		// empty rather than filled.
		waitFor(() -> !text(screen, R.id.saomiao_result).isEmpty());
		assertTrue(text(screen, R.id.saomiao_result).contains("未找到"));
		assertEquals("", text(screen, R.id.jxsdm_tv));
	}
}
