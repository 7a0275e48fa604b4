/*
 * Robolectric tests of manual uploads, each pairing a typed VIN and a location fix with a camera
 * photo sent to the endpoint of its menu position. manual opens the position, sets the fix,
 * uploads, supplies an 800 by 600 photo and waits for 上传成功, after which the VIN and latitude
 * fields must be blank. Backend records are checked by kind, user, coordinates and file name. The
 * last test shows that each refusal leaves no record at all.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/** Manual uploads with a photo: a typed VIN, a fix and a camera photo, to the position's endpoint. */
public class ManualUploadJobTest extends UploadJobBase {
	private static final String VIN = "LJDKBB35DY0200004";

	/** Types the VIN, taps 上传, takes the photo and waits for the backend's answer; the form is cleared. */
	private View manual(ActivityController<SlidingActivity> main, int position, String title) throws Exception {
		View form = open(main.get(), position, title);
		setFix();
		upload(form, VIN);
		takePicture(main.get(), 800, 600);
		waitForText(form.findViewById(R.id.shougong_result), "上传成功");
		assertEquals("", text(form, R.id.vin_edit) + text(form, R.id.lat_tv));
		return form;
	}

	@Test
	public void dealerManualUploadsReachEachEndpointAndTheStocktakeShowsInItsQuery() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		manual(main, 8, "手工盘点");
		Map<String, Object> rec = backend.records().get(0);
		// Besides VIN, user and fix, the stocktake record carries a batch value.
		assertEquals(Arrays.asList(VIN, DEALER, FIX_LAT, FIX_LON, "2024-06-01"),
				Arrays.asList(rec.get("vin"), rec.get("user"), rec.get("lat"), rec.get("lon"), rec.get("batch")));
		// The file name must end in SMALL_IMAGE_, an eight-digit group, an underscore, a six-digit
		// group and .jpg.
		assertTrue(String.valueOf(rec.get("file")).matches(".*SMALL_IMAGE_\\d{8}_\\d{6}\\.jpg"));
		View query = open(main.get(), 11, "盘点查询");
		// The stocktake then appears in the 盘点查询 list at position 11.
		waitFor(() -> listed(query).contains(VIN));

		manual(main, 3, "手工接车");
		manual(main, 6, "库存手工扫描");
		manual(main, 10, "手工分配");
		// Positions 20, 27 and 29 share the title 手工取消 but are recorded as three different kinds.
		manual(main, 20, "手工取消");
		manual(main, 27, "手工取消");
		manual(main, 29, "手工取消");
		// One kind is recorded per upload, in call order.
		assertEquals(Arrays.asList("uploadSgpd", "sgjcUploadZcxl", "uploadCskcsg", "uploadSgck", "jcqxShougong", "fpqxShougong",
				"xsqxShougong"), recorded("kind"));
	}

	@Test
	public void carrierManualRegistrationCarriesItsCompany() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(CARRIER, CARRIER_PWD);
		manual(main, 14, "手工登记");
		assertEquals(Arrays.asList("uploadSgsm"), recorded("kind"));
		assertEquals(CARRIER_CODE, backend.records().get(0).get("ysgsdm"));
	}

	@Test
	public void aBadVinNoFixOrAnOversizedPhotoUploadsNothing() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		View form = open(main.get(), 6, "库存手工扫描");
		// This VIN differs from VIN by one character and is refused with a toast.
		upload(form, "LJDKBB35DY1200004");
		assertEquals("您输入的VIN不合法，请重新输入", latestToast());
		upload(form, VIN);
		// With a valid VIN but no fix yet, the tap starts no activity for a result.
		assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

		setFix();
		refusesALargePhoto(main.get(), form);
		refusesALargePhoto(main.get(), open(main.get(), 3, "手工接车"));
		assertTrue(backend.records().isEmpty());
	}

	/** A lower-case VIN passes the rule; the photo taken is over 2 MB and is refused. */
	private static void refusesALargePhoto(SlidingActivity main, View form) throws Exception {
		upload(form, VIN.toLowerCase());
		takePicture(main, 2048, 1536);
		// Idling the main looper lets the refusal reach the result line without a polling wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("图片大小不超过2M，请降低像素拍照上传", text(form, R.id.shougong_result));
	}
}
