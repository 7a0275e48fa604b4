/*
 * Robolectric tests of the dealer's address screens, driven from the main screen logged in as
 * DEALER, with menu position 38 for the address query and 39 for adding. Rows are read through
 * list and row, which build a row view from the list's adapter rather than reading a laid-out
 * child, and rows are tapped with click. Edits run in an EditDizhiActivity built from the intent
 * that the row tap started, and the list is checked again after a result is delivered back to the
 * main screen. The values being checked appear only some time after a tap, so most checks poll
 * with waitFor.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velletec.AppTestBase;
import com.velletec.ui.EditDizhiActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

/** The dealer's addresses: list by category, edit one that may be edited, add one. */
public class AddressJobTest extends AppTestBase {

	private static ListView list(View root) {
		return root.findViewById(R.id.result_list);
	}

	/**
	 * Builds a fresh row view for position i, passing null as the convert view, and returns the
	 * text of its child id. This works even before the list has laid out any children, and throws
	 * ClassCastException if id is not a TextView.
	 */
	private static String row(View root, int i, int id) {
		ListView l = list(root);
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
	}

	private static void click(ListView l, int i) {
		// Passes the row view, the position i and i again as the row id, so the listener sees
		// matching position and id.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	@Test
	public void editingASalesAddressSavesItWithTheLocationFix() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 38, "地址查询");
		// The dealer's two addresses are listed before the category is changed.
		waitFor(() -> list(root).getCount() == 2);
		root.findViewById(R.id.btn_leibie).performClick();
		// Picks the second entry of the category dialog, after which row 0 is expected to show the
		// sales address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "北京市海淀区西四环北路2号".equals(row(root, 0, R.id.xxdz_text)));
		click(list(root), 0);
		// The row tap starts the editor for a result, so its intent is taken from the for-result
		// queue. It carries address id 3 and category 销售地点.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EditDizhiActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("3", started.intent.getStringExtra("dzId"));
		assertEquals("销售地点", started.intent.getStringExtra("fl"));

		EditDizhiActivity edit = Robolectric.buildActivity(EditDizhiActivity.class, started.intent).setup().get();
		waitFor(() -> "城西直营店".equals(text(edit.getWindow().getDecorView(), R.id.ewmc_edit)));
		type(edit, R.id.xxdz_edit, "北京市海淀区西四环北路99号");
		edit.findViewById(R.id.btn_save).performClick();
		// The first save has no location fix, so it is refused with the Gps toast and the editor
		// stays open. Only after setFix does the second save finish the editor.
		waitFor(() -> "Gps未定位".equals(latestToast()));
		assertFalse(edit.isFinishing());
		setFix(39.95123, 116.28456);
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(edit::isFinishing);

		// After RESULT_CANCELED is delivered with the same intent, the list is expected to show
		// the edited address.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> "北京市海淀区西四环北路99号".equals(row(root, 0, R.id.xxdz_text)));
		assertEquals("已申请|有效", row(root, 0, R.id.zt_text));
		// Coordinates are shown with longitude first and latitude second: setFix(39.95123,
		// 116.28456) shows as 116.28456|39.95123.
		assertEquals("116.28456|39.95123", row(root, 0, R.id.jwd_text));
	}

	@Test
	public void anAuditedAddressIsNotOpenedForEditing() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 38, "地址查询");
		waitFor(() -> list(root).getCount() == 2);
		// On first load, row 0 is audited. Tapping it only shows a toast and starts no activity.
		assertEquals("已审核|有效", row(root, 0, R.id.zt_text));
		click(list(root), 0);
		assertEquals("已审核的地址不能进行修改", latestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anAddedAddressShowsInTheList() {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View add = open(main, 39, "地址新增");
		// Saving with an empty name is refused at once, before any category is chosen and with no
		// wait.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("名称不能为空", latestToast());
		add.findViewById(R.id.btn_leibie).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Choosing the second category relabels the name field as 4S店名称.
		assertEquals("4S店名称", text(add, R.id.ewmc_text));
		type(add, R.id.ewmc_edit, "城南4S店");
		type(add, R.id.xxdz_edit, "北京市丰台区南三环1号");
		setFix(39.85, 116.38);
		add.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "新增成功".equals(text(add, R.id.tip_text)));
		assertEquals("", text(add, R.id.ewmc_edit));

		View root = open(main, 38, "地址查询");
		// The new address is the third row, after the two existing ones. Coordinates are padded to
		// five decimals, so 39.85 and 116.38 show as 116.38000|39.85000.
		waitFor(() -> list(root).getCount() == 3);
		assertEquals("4S店", row(root, 2, R.id.type_text));
		assertEquals("北京市丰台区南三环1号", row(root, 2, R.id.xxdz_text));
		assertEquals("116.38000|39.85000", row(root, 2, R.id.jwd_text));
	}

	/**
	 * Fills only the name and address fields; it leaves the category unchanged and sets no fix.
	 */
	private static void fill(View add) {
		type(add, R.id.ewmc_edit, "城南直营店");
		type(add, R.id.xxdz_edit, "北京市丰台区南三环1号");
	}

	@Test
	public void saveWorksAgainAfterTheScreenStoppedBeforeTheFixArrived() {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		View add = open(main.get(), 39, "地址新增");
		fill(add);
		add.findViewById(R.id.btn_save).performClick();
		// The first save runs without a fix. The main screen is then cycled through pause, stop,
		// restart and resume, and the later save with a fix must still reach 新增成功.
		main.pause().stop().restart().resume();
		setFix(39.85, 116.38);
		add.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "新增成功".equals(text(add, R.id.tip_text)));
	}

	@Test
	public void closingTheMainScreenBeforeTheSaveIsAnsweredIsQuiet() throws Exception {
		// Runs once with a 200 answer and once with a 500, each on a fresh main screen.
		for (int status : new int[] { 200, 500 }) {
			ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
			View add = open(main.get(), 39, "地址新增");
			fill(add);
			setFix(39.85, 116.38);
			CountDownLatch go = answerWith(status, "{\"result\":\"000\",\"resultInfo\":\"新增成功\"}");
			int before = asked.size();
			add.findViewById(R.id.btn_save).performClick();
			// Waits until the save request has been recorded in asked, so the screen is destroyed
			// after the request is made. The latch is released only after destroy, and the test
			// passes if no exception follows.
			waitFor(() -> asked.size() > before);
			main.pause().stop().destroy();
			letGo(go);
		}
	}
}
