package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import com.velletec.ui.R;
import com.velletec.ui.ShipinActivity;
import com.velletec.ui.SlidingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/** Manual uploads with a video recorded in ShipinActivity: 手工视频接车, 分配 and 盘点. */
public class VideoUploadJobTest extends UploadJobBase {
	private static final String VIN = "LJDKBB35DY0200005";

	/** An NFC phone with a back camera that records 480p. */
	@Before
	public void phone() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30,
				CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640,
				480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
	}

	/**
	 * The recorder screen the upload opened: 开始, a second of video (the recorder writes its file),
	 * 结束, then 确定 or 取消; its result goes back to the main screen. The user takes a second
	 * before each tap of 开始/结束, as the button refuses taps 800 ms apart.
	 */
	private static void record(SlidingActivity main, int button) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ShipinActivity recorder = Robolectric.buildActivity(ShipinActivity.class, request.intent).setup().get();
		Thread.sleep(1000);
		recorder.findViewById(R.id.btn_start_end).performClick();
		MediaRecorder media = ReflectionHelpers.getField(recorder, "mediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(media).getState());
		Files.write(Paths.get(shadowOf(media).getOutputPath()), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		Thread.sleep(1000);
		recorder.findViewById(R.id.btn_start_end).performClick();
		recorder.findViewById(button).performClick();
		assertTrue(recorder.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
	}

	private void video(ActivityController<SlidingActivity> main, int position, String title) throws Exception {
		View form = open(main.get(), position, title);
		upload(form, VIN);
		record(main.get(), R.id.btn_ok);
		waitForText(form.findViewById(R.id.shougong_result), "上传成功");
		assertEquals("", text(form, R.id.vin_edit) + text(form, R.id.lat_tv));
	}

	@Test
	public void videoUploadsReachEachEndpointAndTheAllocationShowsInItsQuery() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		video(main, 36, "手工视频分配");
		Map<String, Object> rec = backend.records().get(0);
		assertEquals(Arrays.asList(VIN, DEALER, FIX_LAT, FIX_LON), Arrays.asList(rec.get("vin"), rec.get("user"), rec.get("lat"), rec.get("lon")));
		assertTrue(String.valueOf(rec.get("file")).matches(".*VID_\\d{8}_\\d{6}\\.mp4"));
		View query = open(main.get(), 12, "分配查询");
		waitFor(() -> listed(query).contains(VIN));

		video(main, 32, "手工视频接车");
		video(main, 37, "手工视频盘点");
		assertEquals(Arrays.asList("uploadSgspck", "sgjcSpUploadZcxl", "sgpdsp"), recorded("kind"));
	}

	@Test
	public void noNfcOrACancelledRecordingUploadsNothing() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 32, "手工视频接车");
		upload(form, VIN);
		record(main.get(), R.id.btn_cancel);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
		upload(form, VIN);
		assertEquals("没有NFC功能的手机不能手工视频接车", latestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.records().isEmpty());
	}
}
