package com.velletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velletec.common.http.DykURL;
import com.velletec.ui.LoginActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

import backend.Backend;

/**
 * Common ground of the job tests: a fresh backend replacement on 127.0.0.1 for each test, with the
 * base URL pointed at it, and the device stand-ins (SD card, media scanner, NFC tag, location fix,
 * camera).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	// Seed accounts and tags of stubs/backend/seed.json.
	protected static final String DEALER = "jxs001", DEALER_PWD = "123456";
	protected static final String CARRIER = "wl001", CARRIER_PWD = "345678", CARRIER_CODE = "YSGS001";
	protected static final String PUBLIC = "gg001", PUBLIC_PWD = "456789";
	protected static final String TAG_UID = "04A1B2C3D4E5F6", TAG_VIN = "LJDKAA24CX0100001";

	protected Backend backend;
	protected Context app;
	private HttpServer answers;
	/** What the server of answerWith was sent: method, URI and body of each request. */
	protected final List<String> asked = new CopyOnWriteArrayList<>();
	private final AtomicInteger answered = new AtomicInteger();

	/**
	 * The media provider: Android hands a file:// EXTRA_OUTPUT of a camera intent to its scanner
	 * (apps targeting below R) and puts the Uri it answers in its place; this one answers with the
	 * file's own Uri, so the camera writes where the app asked.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void startBackend() {
		backend = Backend.start(0);
		DykURL.kBaseURL = backend.baseUrl();
		DykURL.NET_STATE = 0;
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	@After
	public void stopBackend() {
		backend.stop();
		stopAnswers();
	}

	private void stopAnswers() {
		if (answers != null) {
			answers.stop(0);
		}
	}

	/**
	 * Points the base URL at a server on 127.0.0.1 that answers every request with this HTTP status
	 * and body, once the returned latch is counted down (see letGo, which points it back at the
	 * backend).
	 */
	protected CountDownLatch answerWith(int status, String body) throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		stopAnswers();
		answers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answers.createContext("/", ex -> {
			asked.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				go.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
			answered.incrementAndGet();
		});
		answers.start();
		DykURL.kBaseURL = "http://127.0.0.1:" + answers.getAddress().getPort() + "/rfidnew";
		return go;
	}

	/**
	 * Lets the held answers go, runs the main looper until the app has handled them, and points the
	 * base URL back at the backend.
	 */
	protected void letGo(CountDownLatch go) throws InterruptedException {
		go.countDown();
		waitFor(() -> answered.get() > 0 && answered.get() == asked.size());
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		DykURL.kBaseURL = backend.baseUrl();
	}

	/**
	 * Sends the backend replacement what a screen sends, as multipart/form-data: text parts from
	 * the key/value pairs, the key "file" as a small file part. Returns the answer.
	 */
	protected String send(String path, String... kv) throws Exception {
		String b = "xYzBoundary";
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(kv[i])
					.append(kv[i].equals("file") ? "\"; filename=\"a.jpg" : "").append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
		}
		body.append("--").append(b).append("--\r\n");
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/rest/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Runs the main looper until the condition holds; the backend's answers arrive on it. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForText(TextView view, String part) {
		waitFor(() -> view.getText().toString().contains(part));
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the account on the login screen and taps 登录; returns the screen. */
	protected LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_edittext, user);
		type(login, R.id.login_password_edittext, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in and waits for the screen the login opens. */
	protected Intent loginAndWait(String user, String password) {
		LoginActivity login = login(user, password);
		ShadowActivity shadow = shadowOf(login);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/** Logs in and starts the main screen the way the login does. */
	protected ActivityController<SlidingActivity> mainScreen(String user, String password) {
		Intent next = loginAndWait(user, password);
		assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<SlidingActivity> controller = Robolectric.buildActivity(SlidingActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The fragment now shown in the main screen's content frame. */
	protected static View content(SlidingActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	/** Chooses a menu item as MenuFragment does and returns the screen it opened. */
	protected static View open(SlidingActivity activity, int position, String title) {
		activity.selectItem(position, title);
		return content(activity);
	}

	/** The location fix that the location stand-in hands on. */
	protected void setFix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * The intent Android delivers when a MifareUltralight tag is held to the phone. A non-null vin
	 * is written in plain ASCII on pages 4 to 8; a null one leaves the tag blank.
	 */
	protected static Intent tagIntent(String uidHex, String vin) {
		byte[] uid = new byte[uidHex.length() / 2];
		for (int i = 0; i < uid.length; i++) {
			uid[i] = (byte) Integer.parseInt(uidHex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] memory = new byte[64];
		if (vin != null) {
			byte[] ascii = vin.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(ascii, 0, memory, 16, ascii.length);
		}
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "transceive":
						byte[] cmd = (byte[]) args[1];
						if (cmd.length == 2 && cmd[0] == 0x30) {
							byte[] page = new byte[16];
							System.arraycopy(memory, (cmd[1] & 0xFF) * 4, page, 0, 16);
							return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, page);
						}
						return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
					case "isTagUpToDate":
					case "isPresent":
						return true;
					default:
						Class<?> type = method.getReturnType();
						return type == int.class ? 0 : type == boolean.class ? false : null;
					}
				});
		Bundle nfcA = new Bundle();
		nfcA.putShort("sak", (short) 0);
		nfcA.putByteArray("atqa", new byte[] { 0x44, 0 });
		Bundle ultralight = new Bundle();
		ultralight.putBoolean("isulc", false);
		Tag tag = new Tag(uid, new int[] { 1, 9 }, new Bundle[] { nfcA, ultralight }, 1, 0L, service);
		tag.setConnectedTechnology(9);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, uid)
				.putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	/**
	 * The camera: answers the next ACTION_IMAGE_CAPTURE with a JPEG of a busy scene of the given size
	 * (with an EXIF orientation, as cameras write it; 2048x1536 is over 2 MB) in the EXTRA_OUTPUT
	 * file. Returns that file.
	 */
	protected static File takePicture(Activity activity, int width, int height) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no camera started", request);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File out = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		int[] pixels = new int[width * height];
		Random random = new Random(8);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		}
		try (FileOutputStream stream = new FileOutputStream(out)) {
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		ExifInterface exif = new ExifInterface(out.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		return out;
	}
}
