/*
 * Checks scan uploads. scan opens a screen by menu position, hands a tag read to the main screen
 * through newIntent and waits for 上次结果 to appear, by which time the VIN and UID fields must be
 * empty again. The first two tests check the stored record, its query listing and the endpoint
 * each position reaches, read back with recorded("kind"). The others check reads that leave no
 * record: a short UID, no fix, a tag not matching its VIN, and the locate button with nothing
 * scanned. The last test covers a failed upload and answers that arrive after the main screen is
 * destroyed.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Scan uploads: a tag read through SlidingActivity.onNewIntent plus a fix, to the position's endpoint. */
public class ScanUploadJobTest extends UploadJobBase {

	/** Holds the tag to the phone on the open screen and waits for the backend's answer in 上次结果. */
	private View scan(ActivityController<SlidingActivity> main, int position, String title) {
		View form = open(main.get(), position, title);
		main.newIntent(tagIntent(TAG_UID, TAG_VIN));
		waitFor(() -> form.findViewById(R.id.last_layout).getVisibility() == View.VISIBLE);
		// A successful upload clears both fields, so their concatenation must be empty.
		assertEquals("", text(form, R.id.vin_tv) + text(form, R.id.rfid_tv));
		return form;
	}

	@Test
	public void dealerScansReachEachEndpointAndTheReceptionShowsInItsQuery() {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = scan(main, 2, "扫描接车");
		assertEquals("上传成功（扫描接车），VIN：" + TAG_VIN, text(form, R.id.last_tv));
		Map<String, Object> rec = backend.records().get(0);
		// The record keeps the tag UID as rfid and lb "1" next to the fix's latitude and
		// longitude.
		assertEquals(Arrays.asList(TAG_VIN, DEALER, FIX_LAT, FIX_LON, TAG_UID, "1"),
				Arrays.asList(rec.get("vin"), rec.get("user"), rec.get("lat"), rec.get("lon"), rec.get("rfid"), rec.get("lb")));
		View query = open(main.get(), 15, "接车查询");
		waitFor(() -> listed(query).contains(TAG_VIN));

		scan(main, 5, "库存扫描");
		scan(main, 7, "正常盘点");
		scan(main, 9, "正常分配");
		scan(main, 19, "正常取消");
		// Positions 19 and 26 share the title 正常取消 but reach different endpoints: jcqxSaomiao and
		// fpqxNormal.
		scan(main, 26, "正常取消");
		// One kind is recorded per scan, in the order the scans ran.
		assertEquals(Arrays.asList("uploadZcxl", "uploadCskczc", "uploadZcpd", "uploadZcck", "jcqxSaomiao", "fpqxNormal"),
				recorded("kind"));
	}

	@Test
	public void carrierScanRegistersUnderItsCompanyAndShowsInRegistrationQuery() {
		ActivityController<SlidingActivity> main = mainScreen(CARRIER, CARRIER_PWD);
		setFix();
		scan(main, 13, "扫描登记");
		assertEquals(Arrays.asList("uploadYsgs"), recorded("kind"));
		// The carrier's record carries its company code under ysgsdm.
		assertEquals(CARRIER_CODE, backend.records().get(0).get("ysgsdm"));
		View query = open(main.get(), 35, "登记查询");
		waitFor(() -> listed(query).contains(TAG_VIN));
	}

	@Test
	public void scansWithAShortUidNoFixOrAForeignTagUploadNothing() {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		View form = open(main.get(), 2, "扫描接车");
		// This UID has 12 characters, under the 14 the screen demands. It is refused on the spot,
		// so vin_tv stays empty.
		main.newIntent(tagIntent("04A1B2C3D4E5", TAG_VIN));
		assertEquals("扫描rfid小于14位，扫描失败，请重新扫描。", text(form, R.id.saomiao_result));
		assertEquals("", text(form, R.id.vin_tv));

		// The UID is valid but no fix has been set yet, so the read is refused with 当前未定位.
		main.newIntent(tagIntent(TAG_UID, TAG_VIN));
		waitForText(form.findViewById(R.id.saomiao_result), "当前未定位");

		setFix();
		// A 14-character UID passes the length check and a fix is now set. The tag still does not
		// match the VIN, though the VIN is shown.
		main.newIntent(tagIntent("04A1B2C3D4E5F7", TAG_VIN));
		waitForText(form.findViewById(R.id.saomiao_result), "标签与VIN不符");
		assertEquals(TAG_VIN, text(form, R.id.vin_tv));
		assertTrue(backend.records().isEmpty());
	}

	@Test
	public void theLocateButtonWithoutAScannedTagUploadsNothing() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 2, "扫描接车");
		form.findViewById(R.id.saomiao_btn).performClick();
		assertEquals("扫描标签获取vin和RFID", text(form, R.id.saomiao_result));
		// The pause and idle give any delayed upload a chance to run before the check that nothing
		// was stored.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.records().isEmpty());
	}

	@Test
	public void aFailedUploadIsShownAndAnswersAfterTheMainScreenClosedAreQuiet() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 2, "扫描接车");
		CountDownLatch go = answerWith(500, "{}");
		main.newIntent(tagIntent(TAG_UID, TAG_VIN));
		letGo(go);
		assertEquals("上传信息失败", text(form, R.id.saomiao_result));
		assertEquals(View.VISIBLE, form.findViewById(R.id.saomiao_result).getVisibility());

		for (int status : new int[] { 200, 500 }) {
			main = mainScreen(DEALER, DEALER_PWD);
			open(main.get(), 2, "扫描接车");
			go = answerWith(status, "{\"result\":\"000\",\"resultInfo\":\"\"}");
			int before = asked.size();
			main.newIntent(tagIntent(TAG_UID, TAG_VIN));
			// Waiting until the request is recorded means the answer can only be released after
			// destroy.
			waitFor(() -> asked.size() > before);
			main.pause().stop().destroy();
			letGo(go);
		}
	}
}
