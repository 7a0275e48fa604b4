/*
 * Checks manual uploads that need a video recorded in ShipinActivity. phone makes the device
 * report NFC, a back camera and a 480p profile. video types a VIN, records through record and
 * waits for the upload, and record drives the recorder screen and passes its result back to the
 * main screen. The During hooks run while the recorder records: one sends the screen to the
 * background, another fires a recorder error. StrictRecorder makes stop() throw outside a
 * recording, so a stop after an error shows as a crash.
 */
package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.velletec.ui.R;
import com.velletec.ui.ShipinActivity;
import com.velletec.ui.SlidingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
		// NFC starts switched on for every test. One test turns it off later to see the upload
		// refused.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Camera 0 gets a single 480p MPEG-4/H.264 profile, so the recorder screen has a profile
		// to configure itself with.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30,
				CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640,
				480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
	}

	/** A recorder whose stop() throws outside a recording, as Android's does. */
	@Implements(MediaRecorder.class)
	public static class StrictRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Throwing here turns a stop() made after an error, or before start, into a test
			// failure.
			if (getState() != STATE_RECORDING) {
				throw new IllegalStateException("stop() in state " + getState());
			}
			super.stop();
		}
	}

	/** What happens to the recorder screen while it records. */
	private interface During {
		void happen(ActivityController<ShipinActivity> recorder, MediaRecorder media) throws Exception;
	}

	/**
	 * ERROR calls the recorder's own error listener with MEDIA_RECORDER_ERROR_UNKNOWN and extra 0,
	 * while recording is under way.
	 */
	private static final During ERROR = (recorder, media) -> shadowOf(media).getErrorListener().onError(media,
			MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);

	private static void record(SlidingActivity main, int button) throws Exception {
		// The empty lambda lets the recording run undisturbed.
		record(main, button, (recorder, media) -> { });
	}

	/**
	 * The recorder screen the upload opened: 开始, a second of video (the recorder writes its file),
	 * 结束, then 确定 or 取消; its result goes back to the main screen. The user takes a second
	 * before each tap of 开始/结束, as the button refuses taps 800 ms apart.
	 */
	private static void record(SlidingActivity main, int button, During during) throws Exception {
		// The upload asked for ShipinActivity for a result, and its intent builds the recorder.
		// The result is later returned under that same intent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<ShipinActivity> controller = Robolectric.buildActivity(ShipinActivity.class, request.intent).setup();
		ShipinActivity recorder = controller.get();
		Thread.sleep(1000);
		recorder.findViewById(R.id.btn_start_end).performClick();
		// mediaRecorder is read by reflection, so its shadow can report the state and the output
		// path.
		MediaRecorder media = ReflectionHelpers.getField(recorder, "mediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(media).getState());
		// The shadow recorder writes no file, so these bytes are written at its output path to
		// leave a file for the upload.
		Files.write(Paths.get(shadowOf(media).getOutputPath()), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		during.happen(controller, media);
		Thread.sleep(1000);
		recorder.findViewById(R.id.btn_start_end).performClick();
		recorder.findViewById(button).performClick();
		assertTrue(recorder.isFinishing());
		// The two screens are built separately, so the recorder's code and intent are handed to
		// the main screen by hand.
		shadowOf(main).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
	}

	private void video(ActivityController<SlidingActivity> main, int position, String title) throws Exception {
		View form = open(main.get(), position, title);
		upload(form, VIN);
		record(main.get(), R.id.btn_ok);
		waitForText(form.findViewById(R.id.shougong_result), "上传成功");
		// After a successful upload the VIN and latitude fields are both cleared.
		assertEquals("", text(form, R.id.vin_edit) + text(form, R.id.lat_tv));
	}

	@Test
	public void videoUploadsReachEachEndpointAndTheAllocationShowsInItsQuery() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		video(main, 36, "手工视频分配");
		Map<String, Object> rec = backend.records().get(0);
		assertEquals(Arrays.asList(VIN, DEALER, FIX_LAT, FIX_LON), Arrays.asList(rec.get("vin"), rec.get("user"), rec.get("lat"), rec.get("lon")));
		// The clip's name is VID_, an 8-digit date, an underscore, a 6-digit time and .mp4.
		assertTrue(String.valueOf(rec.get("file")).matches(".*VID_\\d{8}_\\d{6}\\.mp4"));
		View query = open(main.get(), 12, "分配查询");
		waitFor(() -> listed(query).contains(VIN));

		video(main, 32, "手工视频接车");
		video(main, 37, "手工视频盘点");
		// The kinds follow the upload order: 分配 first, then 接车 and 盘点.
		assertEquals(Arrays.asList("uploadSgspck", "sgjcSpUploadZcxl", "sgpdsp"), recorded("kind"));
	}

	@Test
	public void noNfcOrACancelledRecordingUploadsNothing() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 32, "手工视频接车");
		upload(form, VIN);
		// Cancelling the recording returns to the form without storing anything.
		record(main.get(), R.id.btn_cancel);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
		upload(form, VIN);
		assertEquals("没有NFC功能的手机不能手工视频接车", latestToast());
		// Without NFC the upload shows a toast and never opens the recorder.
		assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.records().isEmpty());
	}

	@Test
	public void aRecordingKeepsItsCameraInTheBackground() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 32, "手工视频接车");
		upload(form, VIN);
		record(main.get(), R.id.btn_ok, (recorder, media) -> {
			SurfaceView view = recorder.get().findViewById(R.id.surfaceView);
			SurfaceHolder holder = view.getHolder();
			// Stopping the screen and destroying its surface, then restarting and recreating it,
			// must leave the recorder's camera unreleased.
			recorder.pause().stop();
			for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceDestroyed(holder);
			}
			recorder.restart().start().resume();
			for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceCreated(holder);
			}
			assertFalse(shadowOf(shadowOf(media).getCamera()).isReleased());
		});
		// The recording survives the trip to the background and still uploads.
		waitForText(form.findViewById(R.id.shougong_result), "上传成功");
	}

	/**
	 * The first recording fails mid-way and is confirmed anyway. The second fails and its screen
	 * is destroyed without 结束. Neither clip may be stored, and under StrictRecorder neither may
	 * call stop() outside a recording.
	 */
	@Test
	@Config(shadows = StrictRecorder.class)
	public void aRecorderErrorNeitherCrashesNorUploadsTheBrokenClip() throws Exception {
		ActivityController<SlidingActivity> main = mainScreen(DEALER, DEALER_PWD);
		setFix();
		View form = open(main.get(), 32, "手工视频接车");
		upload(form, VIN);
		record(main.get(), R.id.btn_ok, ERROR);
		upload(form, VIN);
		ActivityController<ShipinActivity> recorder = Robolectric.buildActivity(ShipinActivity.class,
				shadowOf(main.get()).getNextStartedActivityForResult().intent).setup();
		Thread.sleep(1000);
		recorder.get().findViewById(R.id.btn_start_end).performClick();
		// The error comes straight after 开始, and the screen is then destroyed without the user
		// tapping 结束.
		ERROR.happen(recorder, ReflectionHelpers.getField(recorder.get(), "mediaRecorder"));
		recorder.pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The pause and idle let any late upload run before the check that nothing was stored.
		assertTrue(backend.records().isEmpty());
	}
}
