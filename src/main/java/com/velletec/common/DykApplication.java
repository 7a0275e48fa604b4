/*
 * Sets up app-wide state when the process starts. onCreate stores this object as the static
 * singleton and creates the shared HTTP client. It then reads the screen metrics to size a grid,
 * configures the location client, and starts the map SDK and crash reporting. The public static
 * fields are app-wide flags read by other code; for example, isDemo picks the base URL in
 * DykHttpService. On terminate, the stored login flag is cleared and the process is killed.
 */
package com.velletec.common;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.velletec.common.http.DykHttpService;
import com.pgyersdk.crash.PgyCrashManager;

public class DykApplication extends Application {
	public static final String SHAREDPREFERENCES_NAME = "dyk_preferences";
	public static final boolean isDebug = false;

	public static final String PACKAGE_NAME = "com.velletec.ui";
	public static final double TITLE_HEIGHT = 25;
	public static final double HEADER_HEIGHT = 44;

	public static final boolean isNewMenu = true;

	/**
	 * Read once, when the class loads.
	 */
	public static final int sysVersion = Build.VERSION.SDK_INT;

	public static double progressRate = 0d;
	public static float zoom = 16;
	public static boolean needUpdate = false;
	public static boolean isUpdateAvaliable = true;
	public static String newVersion = "1.0.0";
	public static String appVersion = "1.0.0";
	public static String buildNumber = "140828";
	public static boolean isBuildNumberAvaliable = false;
	/**
	 * isDemo is read on every DykHttpService.generateUrl call, so changing it switches the base
	 * URL for later requests.
	 */
	public static boolean isAutoServer = false;
	public static boolean isDemo = false;
	public static boolean needLogin = true;
	private int width;
	private int height;
	private float density;
	private float xdpi;
	private float ydpi;
	private int appSizeUp;
	private int appSizeDown;
	private int divideHeight;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getXdpi() {
		return xdpi;
	}

	public void setXdpi(float xdpi) {
		this.xdpi = xdpi;
	}

	public float getYdpi() {
		return ydpi;
	}

	public void setYdpi(float ydpi) {
		this.ydpi = ydpi;
	}

	public int getAppSizeUp() {
		return appSizeUp;
	}

	public void setAppSizeUp(int appSizeUp) {
		this.appSizeUp = appSizeUp;
	}

	public int getAppSizeDown() {
		return appSizeDown;
	}

	public void setAppSizeDown(int appSizeDown) {
		this.appSizeDown = appSizeDown;
	}

	public int getDivideHeight() {
		return divideHeight;
	}

	public void setDivideHeight(int divideHeight) {
		this.divideHeight = divideHeight;
	}

	/**
	 * Stays null until onCreate reaches the assignment below.
	 */
	private static DykApplication instance;

	public static DykApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The client has to exist before initLocation runs, because initLocation calls
		// setLocOption on it.
		mLocationClient = new LocationClient((getApplicationContext()));
		// Set before the rest of startup, so getInstance() returns this object for any code that
		// runs afterwards.
		instance = this;
		// Must run before any DykHttpService method that uses the shared async client
		// (RequestParams get/post, stop, addHeader); until then that client is null.
		DykHttpService.initService();

		initParams();
		initLocation();

		SDKInitializer.initialize(getApplicationContext());
		PgyCrashManager.register(instance);
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// Locations are reported in the bd09ll coordinate type, so code that uses them must expect
		// that system.
		option.setCoorType("bd09ll");
		// 5 * 60 * 1000 = 300000 ms, which is five minutes.
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * density – 显示器的逻辑密度。
	 * 
	 * scaledDensity – density 与 font scaling factor 的乘积
	 * 
	 * xdpi – 显示器的 X 维 的精确物理密度。
	 * 
	 * ydpi – 显示器的 Y 维 的精确物理密度。
	 */
	private void initParams() {
		DisplayMetrics dm = new DisplayMetrics();
		// The assignment makes dm the resources' own metrics: widthPixels and heightPixels are in
		// pixels, and density is pixels per dp.
		dm = this.getApplicationContext().getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		xdpi = dm.xdpi;
		ydpi = dm.ydpi;
		// Heights here are in dp. Example: 1920 px at density 3 is 640 dp, so rowNumber = (640 -
		// 179) / 95 = 4.85, truncated to 4, and appSizeUp = 12. With a dp height under 274,
		// rowNumber is 0 and the division below keeps the whole leftover.
		int rowNumber = (int) (((height / density) - 179) / 95);
		// Three items per row; appSizeDown stays fixed at 3 whatever the screen height.
		appSizeUp = rowNumber * 3;
		appSizeDown = 3;
		// Continuing the 640 dp example: 640 - 179 - 4 * 95 = 81 dp of leftover space.
		divideHeight = (int) ((height / density) - 179 - rowNumber * 95);
		// The leftover is shared between rows, with integer division: 81 / 4 = 20 dp. Math.max
		// keeps this from dividing by zero when there are no rows.
		divideHeight = divideHeight / Math.max(rowNumber, 1);
		// Converted back to pixels and truncated: 20 dp * 3 = 60 px.
		divideHeight = (int) (divideHeight * density);
	}

	/**
	 * Created in onCreate and configured by initLocation; other code reaches it through
	 * getInstance().
	 */
	public LocationClient mLocationClient;

	@Override
	public void onTerminate() {
		super.onTerminate();
		// commit() writes synchronously, so the flag is stored before the process is killed on the
		// next line.
		getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit().putBoolean("islogin", false).commit();
		// Ends the whole process, so nothing written after this call would be reached.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
