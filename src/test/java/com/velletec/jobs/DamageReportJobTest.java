/*
 * Robolectric tests of the dealer's damage-report screens: the add form at menu position 42, the
 * query list at 41, and ZscEditActvity, which a list row starts. Any report a test needs
 * beforehand is created directly on the backend through send in savedReport, so the list shows one
 * row for VIN. openReport checks that row's VIN and status, taps it and builds the edit screen
 * from the started intent, returning once the carrier name has loaded. Photos are added by tapping
 * the upload button and feeding takePicture, and the uploads are counted in the backend's records.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velletec.AppTestBase;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.ui.ZscEditActvity;
import com.velletec.util.Sys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

/** Damage reports: report a vehicle in transit with photos, list reports, edit and submit one. */
public class DamageReportJobTest extends AppTestBase {

	/**
	 * The VIN that every report here is about. The first entry of the add dialog and the single
	 * row of the list are both expected to carry it.
	 */
	private static final String VIN = "LJDKCC46EZ0300008";

	/** A report on VIN saved before (today, two photos), submitted too if asked. */
	private void savedReport(boolean submitted) throws Exception {
		// send takes alternating key and value strings. fsrq is today's date from Sys.getDate, fj
		// joins the two photo paths with a semicolon, and a reply containing "000" counts as
		// success.
		assertTrue(send("zsc/zscsbbc", "username", DEALER, "vin", VIN, "fsrq", Sys.getDate(new Date()), "zsbw", "左前门", "yy", "装车刮擦",
				"bz", "", "xm", "王经理", "tel", "13600136000", "fj", "/upload/zsc/1_a.jpg;/upload/zsc/2_b.jpg").contains("\"000\""));
		// Submission is a second call on the same VIN, made after the save.
		if (submitted) assertTrue(send("zsc/zscsbtj", "username", DEALER, "vin", VIN, "id", "").contains("\"000\""));
	}

	/** Opens 质损车查询, waits for its one row and taps it; returns the report screen it starts. */
	private ZscEditActvity openReport(SlidingActivity main, String status) {
		View root = open(main, 41, "质损车查询");
		ListView list = root.findViewById(R.id.result_list);
		waitFor(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(VIN, text(row, R.id.txt_vin));
		assertEquals(status, text(row, R.id.txt_ddzt));
		// The row tap starts a plain activity, not one for a result, so its intent comes from
		// getNextStartedActivity.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VIN, next.getStringExtra("vin"));
		ZscEditActvity edit = Robolectric.buildActivity(ZscEditActvity.class, next).setup().get();
		// The carrier name 顺达物流有限公司 marks that the report's details have loaded.
		waitForText(edit.findViewById(R.id.txt_wlgs), "顺达物流有限公司");
		return edit;
	}

	@Test
	public void aNewReportForAVehicleInTransitIsSavedWithThreePhotosAndSubmitted() throws Exception {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 42, "质损车新增");
		root.findViewById(R.id.btn_xz).performClick();
		// The vehicle dialog has a list only once the vehicles have arrived, so the test waits for
		// one before choosing the first entry.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(VIN, text(root, R.id.txt_vin));
		waitForText(root.findViewById(R.id.txt_wlgs), "顺达物流有限公司");
		assertEquals("张师傅", text(root, R.id.txt_ysjsyxm));
		// The driver and arrival date fill in from the chosen vehicle, without being typed.
		assertEquals("2024-06-05", text(root, R.id.txt_ysddrq));
		type(root, R.id.edit_zsbw, "左前门");
		type(root, R.id.edit_fsyy, "装车刮擦");
		type(root, R.id.jxs_xm, "王经理");
		type(root, R.id.jxs_sjhm, "13600136000");
		LinearLayout photos = root.findViewById(R.id.layout_fj);
		for (int i = 1; i <= 3; i++) {
			root.findViewById(R.id.btn_scfj).performClick();
			// Each photo is 1200 by 1600. The loop copies i into n because the lambda needs an
			// effectively final value, then waits for that many photo rows.
			takePicture(main, 1200, 1600);
			int n = i;
			waitFor(() -> photos.getChildCount() == n);
		}
		// A fourth tap is refused with a toast. The backend then holds exactly three sctp records
		// for VIN, one per photo taken.
		root.findViewById(R.id.btn_scfj).performClick();
		assertEquals("最多只能上传三张图片", latestToast());
		long uploads = backend.records().stream().filter(r -> "sctp".equals(r.get("kind")) && VIN.equals(r.get("vin"))).count();
		assertEquals(3, uploads);

		root.findViewById(R.id.save).performClick();
		waitForText(root.findViewById(R.id.txt_tip), "保存成功");
		root.findViewById(R.id.tijiao).performClick();
		waitForText(root.findViewById(R.id.txt_tip), "提交成功");
	}

	@Test
	public void aNewReportNeedsAVehicleFirst() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 42, "质损车新增");
		// Without a chosen vehicle, the photo, save and submit buttons are each refused with their
		// own toast.
		root.findViewById(R.id.btn_scfj).performClick();
		assertEquals("请先选择需要上报车辆VIN", latestToast());
		root.findViewById(R.id.save).performClick();
		assertEquals("请选择需要上报的车辆进行保存", latestToast());
		root.findViewById(R.id.tijiao).performClick();
		assertEquals("请选择需要上报的车辆进行提交", latestToast());
	}

	@Test
	public void aListedReportShowsItsPhotosAndIsSavedWithANewPhotoAndSubmitted() throws Exception {
		savedReport(false);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		// The report saved beforehand is listed as a draft (草稿) with two photos. The second photo
		// row shows 2_b.jpg, taken from the path /upload/zsc/2_b.jpg.
		ZscEditActvity edit = openReport(main, "草稿");
		View screen = edit.getWindow().getDecorView();
		assertEquals("左前门", text(screen, R.id.edit_zsbw));
		assertEquals("13600136000", text(screen, R.id.jxs_sjhm));
		assertEquals(Sys.getDate(new Date()), text(screen, R.id.txt_fsrq));
		LinearLayout photos = edit.findViewById(R.id.layout_fj);
		assertEquals(2, photos.getChildCount());
		assertEquals("2_b.jpg", text(photos.getChildAt(1), R.id.txt_name));
		edit.findViewById(R.id.btn_scfj).performClick();
		// An 800 by 600 photo raises the photo count from 2 to 3.
		takePicture(edit, 800, 600);
		waitFor(() -> photos.getChildCount() == 3);
		type(edit, R.id.edit_bzsm, "右后视镜也有划痕");
		edit.findViewById(R.id.save).performClick();
		waitForText(edit.findViewById(R.id.txt_tip), "保存成功");
		edit.findViewById(R.id.tijiao).performClick();
		waitForText(edit.findViewById(R.id.txt_tip), "提交成功");

		// Reopening from the same main screen shows status 已提交, the saved remark and all three
		// photos.
		ZscEditActvity again = openReport(main, "已提交");
		assertEquals("右后视镜也有划痕", text(again.getWindow().getDecorView(), R.id.edit_bzsm));
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.layout_fj)).getChildCount());
	}

	@Test
	public void aSubmittedReportRefusesAFurtherSave() throws Exception {
		savedReport(true);
		ZscEditActvity edit = openReport(mainScreen(DEALER, DEALER_PWD).get(), "已提交");
		edit.findViewById(R.id.save).performClick();
		// For a submitted report, both save and submit are answered on the tip line rather than by
		// a toast.
		waitForText(edit.findViewById(R.id.txt_tip), "质损信息已提交，不能修改");
		edit.findViewById(R.id.tijiao).performClick();
		waitForText(edit.findViewById(R.id.txt_tip), "质损信息已提交");
	}

	@Test
	public void closingTheMainScreenBeforeTheVehiclesOrTheirFailureArriveIsQuiet() throws Exception {
		// Runs once with a 200 answer carrying an empty list and once with a 500. The screen is
		// destroyed after the tap and before the latch is released.
		for (int status : new int[] { 200, 500 }) {
			ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
			View root = open(main.get(), 42, "质损车新增");
			CountDownLatch go = answerWith(status, "{\"result\":\"000\",\"resultInfo\":\"[]\"}");
			root.findViewById(R.id.btn_xz).performClick();
			main.pause().stop().destroy();
			letGo(go);
		}
	}
}
