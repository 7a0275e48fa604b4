/*
 * Drives the dealer's order tracking screen. openOrder opens the order list at menu position 40
 * and waits for its two orders. It taps one row and checks that the detail screen it starts
 * receives the row's order number as the "ddbh" extra. It then builds that detail screen from the
 * intent and waits for its three status steps, and step reads one cell of one step. Row 0 is an
 * order in transit whose dqwz button opens the map screen. Row 1 is an arrived order whose dqwz
 * button is hidden.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velletec.AppTestBase;
import com.velletec.ui.DdgzmxActivity;
import com.velletec.ui.DdwzActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Order tracking: the user's orders, an order's status history, the truck's position. */
public class OrderTrackingJobTest extends AppTestBase {

	/** Opens 订单跟踪管理, taps the order in row i and returns the detail screen it starts. */
	private DdgzmxActivity openOrder(int i) {
		SlidingActivity main = mainScreen(DEALER, DEALER_PWD).get();
		View root = open(main, 40, "订单跟踪管理");
		ListView list = root.findViewById(R.id.result_list);
		waitFor(() -> list.getCount() == 2);
		// The row view comes from the adapter with no convertView. That same view is both clicked
		// and later read for its order number, so the two always agree.
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, i);
		// getNextStartedActivity takes the intent off the shadow's queue, so this is the only read
		// that can see it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DdgzmxActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(text(row, R.id.txt_ddh), next.getStringExtra("ddbh"));
		DdgzmxActivity detail = Robolectric.buildActivity(DdgzmxActivity.class, next).setup().get();
		LinearLayout history = detail.findViewById(R.id.layout_ztgl);
		// The history fills in after the screen is set up, so the test waits for all three
		// children; step would index past the end if openOrder returned earlier.
		waitFor(() -> history.getChildCount() == 3);
		return detail;
	}

	private static String step(DdgzmxActivity detail, int i, int id) {
		// i is the child index inside layout_ztgl, counted from 0. id picks the cell: dict_key
		// holds the status name and dict_value its time, so step(detail, 2, R.id.dict_value) is
		// the third step's time.
		return ((TextView) ((LinearLayout) detail.findViewById(R.id.layout_ztgl)).getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void anOrderInTransitShowsItsHistoryAndTheTrucksPositionOnTheMap() {
		DdgzmxActivity detail = openOrder(0);
		assertEquals("DD202406010001", text(detail.getWindow().getDecorView(), R.id.txt_ddh));
		assertEquals("车辆在途", text(detail.getWindow().getDecorView(), R.id.txt_ddzt));
		assertEquals("京A12345", text(detail.getWindow().getDecorView(), R.id.txt_bch));
		assertEquals("已派单", step(detail, 0, R.id.dict_key));
		assertEquals("2024-06-02 09:30:00", step(detail, 2, R.id.dict_value));
		detail.findViewById(R.id.dqwz).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		DdwzActivity map = Robolectric.buildActivity(DdwzActivity.class, next).setup().get();
		assertEquals("DD202406010001", text(map.getWindow().getDecorView(), R.id.txt_ddh));
		// The map view shows the truck's latitude and longitude joined by ", ", and the test waits
		// until that text appears.
		waitForText(map.findViewById(R.id.bmapView), "39.91489, 116.40387");
	}

	@Test
	public void anArrivedOrderOffersNoPosition() {
		DdgzmxActivity detail = openOrder(1);
		assertEquals("已到达", text(detail.getWindow().getDecorView(), R.id.txt_ddzt));
		assertEquals("已到达", step(detail, 2, R.id.dict_key));
		// For an arrived order the position button is GONE, not merely invisible.
		assertEquals(View.GONE, detail.findViewById(R.id.dqwz).getVisibility());
	}
}
