/*
 * Robolectric tests of the two label-reprint uploads, each made from a typed VIN, a location fix
 * and a recorded clip. reprint opens a menu position, uploads VIN, records a clip and waits for a
 * success line naming the screen's title, after which the VIN and latitude fields must be blank.
 * The second test answers with 500 twice: once with the main screen kept, and once after it has
 * been destroyed.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** 标签补打: a typed VIN, a fix and a video from the system recorder; the menu header is hidden, so selectItem. */
public class LabelReprintJobTest extends UploadJobBase {
	private static final String VIN = "LJDKAA24CX0100002";

	private void reprint(ActivityController<SlidingActivity> main, int position, String title) throws Exception {
		View form = open(main.get(), position, title);
		upload(form, VIN);
		recordClip(main.get());
		waitForText(form.findViewById(R.id.shougong_result), "上传成功（" + title + "）");
		// Concatenating the two fields checks that both are empty in a single assertion.
		assertEquals("", text(form, R.id.vin_edit) + text(form, R.id.lat_tv));
	}

	@Test
	public void applicationAndPastingUploadTheVideo() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		reprint(main, 31, "标签补打申请");
		reprint(main, 34, "标签补打黏贴");
		// Positions 31 and 34 are recorded as bdbqShougong and bdbqNiantie, in call order.
		assertEquals(Arrays.asList("bdbqShougong", "bdbqNiantie"), recorded("kind"));
		Map<String, Object> rec = backend.records().get(0);
		assertEquals(Arrays.asList(VIN, DEALER, FIX_LAT, FIX_LON), Arrays.asList(rec.get("vin"), rec.get("user"), rec.get("lat"), rec.get("lon")));
		// The file name must end in SHIPIN_, an eight-digit group, an underscore, a six-digit
		// group and .mp4.
		assertTrue(String.valueOf(rec.get("file")).matches(".*SHIPIN_\\d{8}_\\d{6}\\.mp4"));
	}

	@Test
	public void aFailedUploadIsShownAndOneAfterTheMainScreenClosedIsQuiet() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 31, "标签补打申请");
		// Both rounds reuse the same form and write the failure text. When the screen was
		// destroyed first, the result line is expected to stay invisible.
		for (boolean close : new boolean[] { false, true }) {
			upload(form, VIN);
			CountDownLatch go = answerWith(500, "{}");
			recordClip(main.get());
			if (close) {
				main.pause().stop().destroy();
			}
			letGo(go);
			assertEquals("上传信息失败", text(form, R.id.shougong_result));
			assertEquals(close ? View.INVISIBLE : View.VISIBLE, form.findViewById(R.id.shougong_result).getVisibility());
		}
	}
}
