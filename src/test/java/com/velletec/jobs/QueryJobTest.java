/*
 * Checks the date-range list screens against records posted earlier. upload posts a record
 * straight to the backend with send, pick sets a date through the pop-up, search taps 查询, and row
 * reads one cell through the list's adapter. Most tests upload, open a screen by menu position,
 * narrow the dates, then wait for the row count and the total shown beside the list. LISTS drives
 * two sweeps over the list screens. One answers a search with no rows and checks that the next
 * search lists again. The other destroys the main screen before an answer arrives.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velletec.AppTestBase;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;


/** The date-range queries: each lists the records uploaded before, with their count. */
public class QueryJobTest extends AppTestBase {

	/** Posts the request an upload screen sends (params JSON, plus a file part for manual kinds). */
	private void upload(String path, String userKey, String user, String vin, String rfid) throws Exception {
		// Every posted record gets the same fixed djgpsx/djgpsy location, whatever its kind.
		JSONObject p = new JSONObject().put("vin", vin).put(userKey, user).put("djgpsx", "39.9").put("djgpsy", "116.4");
		// A non-null rfid stands for a scan kind and adds rfid with lb "1". Manual kinds pass null
		// and send only the VIN.
		if (rfid != null) p.put("rfid", rfid).put("lb", "1");
		String answer = send(path, "params", p.toString(), "file", "jpeg");
		// The answer itself is the assertion message, so a failure shows what the backend sent
		// back instead of "000".
		assertTrue(answer, answer.contains("\"000\""));
	}

	/** Sets a date through the screen's date picker pop-up. */
	private static void pick(View root, int id, int y, int m, int d) {
		root.findViewById(id).performClick();
		// The pop-up's first child is the DatePicker and its second the control that confirms, so
		// the code relies on this child order.
		LinearLayout popup = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) popup.getChildAt(0)).updateDate(y, m - 1, d);
		// updateDate takes a 0-based month, hence m - 1 above: pick(root, id, 2024, 6, 1) sets
		// June 1.
		popup.getChildAt(1).performClick();
	}

	/** Taps 查询 (past the screens' guard against taps closer than 800 ms). */
	private static void search(View root) throws InterruptedException {
		// 850 ms clears the 800 ms guard with a margin, so a search straight after opening or
		// after another search is not dropped.
		Thread.sleep(850);
		root.findViewById(R.id.search).performClick();
	}

	private static ListView list(View root) {
		return root.findViewById(R.id.result_list);
	}

	/** The text of view id in row i of the result list, as the list draws it. */
	private static String row(View root, int i, int id) {
		ListView l = list(root);
		// getView with a null convertView inflates a fresh row on every call, so cells can be read
		// without the list being laid out.
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
	}

	@Test
	public void receptionQueryListsTheUploadedReceptionsWithTheirCount() throws Exception {
		upload("uploadZcxl", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		upload("sgjcUploadZcxl", "jxsdm", DEALER, "LJDKAA24CX0100002", null);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 15, "接车查询");
		pick(root, R.id.startTimeTv, 2024, 1, 1);
		assertEquals("2024-01-01", text(root, R.id.startTimeTv));
		search(root);
		// Both the scanned reception and the manual one are listed, and count_jieche shows the
		// same total of 2.
		waitFor(() -> list(root).getCount() == 2);
		assertEquals("2", text(root, R.id.count_jieche));
		assertEquals(View.VISIBLE, root.findViewById(R.id.layout_count_jieche).getVisibility());
	}

	@Test
	public void registrationQueryListsTheCarriersRegistrations() throws Exception {
		upload("uploadYsgs", "jxsmc", CARRIER_CODE, TAG_VIN, TAG_UID);
		SlidingActivity main = mainScreen(CARRIER, CARRIER_PWD).get();
		View root = open(main, 35, "登记查询");
		pick(root, R.id.startTimeTv, 2024, 6, 1);
		search(root);
		waitFor(() -> list(root).getCount() == 1);
		assertEquals(TAG_VIN, row(root, 0, R.id.vinTv));
		assertEquals("扫描登记", row(root, 0, R.id.status));
	}

	@Test
	public void allocationQueryListsAllocationsWithTheirStockTime() throws Exception {
		upload("uploadZcck", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 12, "分配查询");
		// The screen loads its default range as soon as it opens. The test waits for that load
		// first, so it cannot race the search below.
		waitFor(() -> list(root).getCount() == 1);
		pick(root, R.id.startTimeTv, 2024, 5, 1);
		search(root);
		waitFor(() -> "1".equals(text(root, R.id.count_chuku)));
		// The time cell carries its own 入库时间 label, with a full-width colon and a space before the
		// time.
		assertEquals("入库时间： 2024-05-20 10:00:00", row(root, 0, R.id.timeTv));
		assertEquals("已分配", row(root, 0, R.id.status));
	}

	@Test
	public void allocationQueryRefusesAnEndDateBeforeTheStart() throws Exception {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 12, "分配查询");
		pick(root, R.id.startTimeTv, 2024, 6, 2);
		pick(root, R.id.endTimeTv, 2024, 6, 1);
		search(root);
		// The end-before-start check runs on the tap itself, so the toast is there without
		// waiting.
		assertEquals("选择的结束时间小于在开始时间", latestToast());
	}

	@Test
	public void returnQueryListsByCategoryAndOptionalVin() throws Exception {
		upload("uploadTkdyk", "jxsdm", DEALER, TAG_VIN, null);
		upload("uploadTkjxs", "jxsdm", DEALER, "LJDKAA24CX0100002", null);
		upload("uploadTkjxs", "jxsdm", DEALER, "LJDKBB35DY0200006", null);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 18, "退库查询");
		// On opening, only the 退库DYK record is listed, so the default category is DYK.
		waitFor(() -> list(root).getCount() == 1);
		assertEquals("退库DYK", row(root, 0, R.id.tkfl));
		root.findViewById(R.id.s_tkfl).performClick();
		// Item 1 of the category dialog switches to the dealer returns, and both of the dealer's
		// returns are listed after the search.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		search(root);
		waitFor(() -> "2".equals(text(root, R.id.count_tuiku)));
		// A partial VIN narrows the two dealer returns to the one ending in 0200006.
		type(root, R.id.vin_edit, "0200006");
		search(root);
		waitFor(() -> list(root).getCount() == 1);
		assertEquals("LJDKBB35DY0200006", row(root, 0, R.id.vinTv));
		assertEquals("退库经销商", row(root, 0, R.id.tkfl));
	}

	@Test
	public void receptionCancelQueryListsTheCancellations() throws Exception {
		upload("jcqxSaomiao", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 25, "接车取消查询");
		search(root);
		waitFor(() -> "1".equals(text(root, R.id.count_jcqx)));
		assertEquals("扫描接车取消", row(root, 0, R.id.status));
	}

	@Test
	public void allocationCancelQueryListsTheCancellations() throws Exception {
		upload("fpqxNormal", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		upload("fpqxShougong", "jxsdm", DEALER, "LJDKAA24CX0100002", null);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 28, "取消查询");
		search(root);
		waitFor(() -> "2".equals(text(root, R.id.count_fpqx)));
		assertEquals(2, list(root).getCount());
	}

	@Test
	public void salesCancelQueryListsTheCancellations() throws Exception {
		upload("xsqxShougong", "jxsdm", DEALER, TAG_VIN, null);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 30, "取消查询");
		search(root);
		waitFor(() -> "1".equals(text(root, R.id.count_xsqx)));
		assertEquals(TAG_VIN, row(root, 0, R.id.vinTv));
	}

	@Test
	public void aQueryOverPastDatesShowsNoRowsAndNoCount() throws Exception {
		upload("uploadZcxl", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 15, "接车查询");
		waitFor(() -> list(root).getCount() == 1);
		pick(root, R.id.startTimeTv, 2024, 1, 1);
		pick(root, R.id.endTimeTv, 2024, 1, 31);
		search(root);
		// A January range holds none of today's records, so the list empties, the count row is
		// hidden and the empty tip appears.
		waitFor(() -> list(root).getCount() == 0);
		assertEquals(View.GONE, root.findViewById(R.id.layout_count_jieche).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.empty_tip_tv).getVisibility());
	}

	@Test
	public void stocktakeQueryListsTheNewestBatchAndAnOlderBatchPickedFromTheMenu() throws Exception {
		upload("uploadZcpd", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 11, "盘点查询");
		// The stocktake screen loads its newest batch on opening, and currentTimeTv shows that
		// batch's date.
		waitFor(() -> "1".equals(text(root, R.id.count_pandian)));
		assertEquals("2024-06-01", text(root, R.id.currentTimeTv));
		assertEquals("已盘点", row(root, 0, R.id.status));
		root.findViewById(R.id.currentTimeTv).performClick();
		ListView batches = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The batch menu is clicked by position with no view. Position 1 is the older batch, dated
		// 2024-05-01, and it holds no rows.
		batches.performItemClick(null, 1, 1);
		assertEquals("2024-05-01", text(root, R.id.currentTimeTv));
		search(root);
		waitFor(() -> list(root).getCount() == 0);
		assertEquals(View.GONE, root.findViewById(R.id.layout_count_pandian).getVisibility());
	}

	@Test
	public void missingStocktakeQueryListsTheStockNotCounted() throws Exception {
		upload("uploadZcpd", "jxsmc", DEALER, TAG_VIN, TAG_UID);
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 33, "未盘点查询");
		// Two rows of stock not counted are listed even though one VIN was counted in the
		// stocktake.
		waitFor(() -> "2".equals(text(root, R.id.count_pandian)));
		assertEquals("LJDKAA24CX0100002", row(root, 0, R.id.vinTv));
		assertEquals("未盘点", row(root, 1, R.id.status));
	}

	/** The list screens: menu position, title, and the upload that gives the dealer one row today. */
	private static final Object[][] LISTS = { { 15, "接车查询", "uploadZcxl" }, { 35, "登记查询", "uploadYsgs" }, { 12, "分配查询", "uploadZcck" },
			{ 18, "退库查询", "uploadTkdyk" }, { 25, "接车取消查询", "jcqxSaomiao" }, { 28, "取消查询", "fpqxNormal" },
			{ 30, "取消查询", "xsqxShougong" }, { 11, "盘点查询", "uploadZcpd" }, { 40, "订单跟踪管理", null }, { 41, "质损车查询", null },
			{ 38, "地址查询", null } };

	@Test
	public void aListAnsweredWithNoRowsShowsNoneAndTheNextSearchListsAgain() throws Exception {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		for (Object[] screen : LISTS) {
			String kind = (String) screen[2];
			// A null kind marks the screens that load only on opening. Their empty answer must be
			// queued before open, since no search follows.
			if (kind == null) {
				CountDownLatch go = answerWith(200, "{\"result\":\"000\",\"resultInfo\":\"\"}");
				View root = open(main, (Integer) screen[0], (String) screen[1]);
				letGo(go);
				assertEquals(0, list(root).getCount());
				continue;
			}
			// uploadTkdyk and xsqxShougong are the manual kinds, posted with jxsdm and no rfid.
			// Every other kind uses jxsmc and the tag UID.
			boolean scan = !kind.matches("uploadTkdyk|xsqxShougong");
			upload(kind, scan ? "jxsmc" : "jxsdm", DEALER, TAG_VIN, scan ? TAG_UID : null);
			View root = open(main, (Integer) screen[0], (String) screen[1]);
			waitFor(() -> list(root).getCount() == 1);
			// The empty answer is queued only after the first load has listed the row, so it meets
			// the search. The next search reaches the backend again and must bring the row back.
			CountDownLatch go = answerWith(200, "{\"result\":\"000\",\"resultInfo\":\"\"}");
			search(root);
			letGo(go);
			// kind is the assertion message, so a failure names the screen.
			assertEquals(kind, 0, list(root).getCount());
			search(root);
			waitFor(() -> list(root).getCount() == 1);
		}
	}

	@Test
	public void closingTheMainScreenBeforeAListOrItsFailureArrivesIsQuiet() throws Exception {
		for (Object[] screen : LISTS) {
			// the lists loaded only on opening also hid the progress before checking for their screen
			for (int status : screen[2] == null ? new int[] { 200, 500 } : new int[] { 500 }) {
				// Each attempt builds a fresh main screen, because the previous one is destroyed
				// at the end of the loop.
				ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
				CountDownLatch go = answerWith(status, "{\"result\":\"000\",\"resultInfo\":[]}");
				View root = open(main.get(), (Integer) screen[0], (String) screen[1]);
				if ((Integer) screen[0] == 11) {
					search(root); // the stocktake list is asked for after its batches
				}
				// The main screen is destroyed before the answer is released, so the answer
				// reaches a closed screen. The test passes as long as nothing throws.
				main.pause().stop().destroy();
				letGo(go);
			}
		}
	}
}
