/*
 * Checks 退库 to DYK and to the dealer. giveBack opens a return screen, types the VIN through
 * upload, answers the camera request with takePicture and waits for the success message, after
 * which the VIN field must be cleared. Each return is stored with an empty latitude and a photo
 * path, and the DYK return then shows in its query. The last test destroys the main screen before
 * a failed answer arrives.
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

/** 退库: a typed VIN and a photo (no location) to DYK or to the dealer. */
public class StockReturnJobTest extends UploadJobBase {
	private static final String VIN = "LJDKAA24CX0100002";

	private void giveBack(ActivityController<SlidingActivity> main, int position, String title) throws Exception {
		View form = open(main.get(), position, title);
		upload(form, VIN);
		takePicture(main.get(), 800, 600);
		// The success text names the screen's title, so the two returns can be told apart.
		waitForText(form.findViewById(R.id.tuiku_result), "上传成功（" + title + "）");
		assertEquals("", text(form, R.id.vin_edit));
	}

	@Test
	public void returnsToDykAndToTheDealerUploadThePhotoAndTheDykOneShowsInItsQuery() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		giveBack(main, 16, "退库DYK");
		giveBack(main, 17, "退库经销商");
		// One kind is recorded per return, in the order giveBack ran.
		assertEquals(Arrays.asList("uploadTkdyk", "uploadTkjxs"), recorded("kind"));
		Map<String, Object> rec = backend.records().get(0);
		// No fix is set in these tests, and the record's lat is an empty string, not absent.
		assertEquals(Arrays.asList(VIN, DEALER, ""), Arrays.asList(rec.get("vin"), rec.get("user"), rec.get("lat")));
		// The photo's name is digits, then _IMAGE_, an 8-digit date, an underscore, a 6-digit time
		// and .jpg.
		assertTrue(String.valueOf(rec.get("file")).matches(".*/\\d+_IMAGE_\\d{8}_\\d{6}\\.jpg"));
		View query = open(main.get(), 18, "退库查询");
		waitFor(() -> listed(query).contains(VIN));
	}

	@Test
	public void aFailureArrivingAfterTheMainScreenClosedIsQuiet() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		View form = open(main.get(), 16, "退库DYK");
		upload(form, VIN);
		CountDownLatch go = answerWith(500, "{}");
		takePicture(main.get(), 800, 600);
		main.pause().stop().destroy();
		letGo(go);
		// tuiku_result stays empty, so the failure drew nothing on the form of the destroyed
		// screen.
		assertEquals("", text(form, R.id.tuiku_result));
	}
}
