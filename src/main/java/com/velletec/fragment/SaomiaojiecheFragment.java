/*
 * Records a vehicle tag scan together with its location and uploads it to a server URL chosen by
 * the menu position. The hosting SlidingActivity delivers each scan to showData, which checks the
 * RFID and VIN, shows a progress dialog and starts a Baidu location request. The location listener
 * writes a five-decimal fix into the coordinate views and calls openHttps. openHttps posts the
 * vin, RFID, coordinates, user and lb flag as one JSON string. The response handler shows the
 * result and clears the scan on success; on a status-0 failure it switches the base URL once and
 * resends, with accessNetFlag and changeNet carrying this state between callbacks.
 */
package com.velletec.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.CardManager;
import com.velletec.util.DykUtil;
import com.velletec.util.Sys;
import com.velletec.view.FlexibleScrollView;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SaomiaojiecheFragment extends Fragment implements View.OnClickListener, SlidingActivity.SlidingInterface {

	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	private DykJsonHttpResponseHandler responseHandler;
	private LocationClient mLocationClient;
	private SharedPreferences sf;
	/**
	 * username comes from the dyk_preferences store. It is sent as jxsmc, and as ysgsdm for one
	 * position, and it prefixes the per-user preference keys.
	 */
	private String username = "", gpslist = "";

	private View saomiao_info_layout;

	private TextView last_list;
	private ImageView imageView;
	private FlexibleScrollView scrollView;
	private TextView saomiao_result,network_line;
	private Button saomiao_btn, upload_btn;
	private LinearLayout location_layout, last_layout;

	/**
	 * Menu position, default 2, replaced in onCreateView from the arguments; openHttps compares it
	 * with MenuFragment constants to pick the upload URL.
	 */
	int position = 2;
	String title = "";
	private TextView titleTv;
	private double lat;
	private double lon;
	
	private int isAdmin;
	private TextView lat_tv;
	private TextView lon_tv;
	private TextView vin_tv;
	private TextView rfid_tv;
	
	/**
	 * Registered only while a fix is awaited. After a usable fix it stops the client and
	 * unregisters itself before starting the upload.
	 */
	private BDAbstractLocationListener myListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			lat = location.getLatitude(); // 纬度
			lon = location.getLongitude(); // 经度

			Log.i("dyk", lat + "<---lat_saomiao");
			Log.i("dyk", lon + "<---lon_saomiao");
			Log.i("dyk", location.getAddress().address + "<---address_saomiao");
			// A coordinate equal to zero or to Double.MIN_VALUE (the smallest positive double)
			// counts as no fix. The dialog is hidden and accessNetFlag is cleared so the next scan
			// is accepted.
			if (lon == 0 || lat == 0 || lon == Double.MIN_VALUE || lat == Double.MIN_VALUE) {
				// 判断经纬度是否为空或0
				((SlidingActivity) getActivity()).hideProgressDialog();
				saomiao_result.setVisibility(View.VISIBLE);
				saomiao_result.setText("当前未定位");
				accessNetFlag = false;
			} else {
				// Rounds half up to five decimals, e.g. 31.2345678 becomes "31.23457". openHttps
				// reads these strings back, not the lat and lon fields.
				lat_tv.setText(new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				lon_tv.setText(new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				mLocationClient.stop();// 停止定位服务
				mLocationClient.unRegisterLocationListener(myListener);// 释放服务
				openHttps();
			}
		}
	};
	/**
	 * accessNetFlag stays true from an accepted scan until the upload finishes or fails, and
	 * showData drops scans while it is set. changeNet marks that the single line-switch retry is
	 * in flight.
	 */
	private boolean accessNetFlag = false, changeNet = false;

	/**
	 * lb is sent with the upload: "2" for an encrypted tag, "1" otherwise, set in showData.
	 */
	private String lb="";
	private boolean isOKGps = false;
	public SaomiaojiecheFragment() {

	}

	public SaomiaojiecheFragment(String title, int position) {
		this.title = title;
		this.position = position;
	}

	/**
	 * Stores title and position in the argument bundle, which onCreateView reads back, so the
	 * values survive fragment recreation, unlike the constructor fields.
	 */
	public static final Fragment newInstance(String title, int position) {

		Fragment f = new SaomiaojiecheFragment();

		Bundle bundle = new Bundle();

		bundle.putString("title", title);

		bundle.putInt("position", position);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frame_saomiaojieche, container, false);

		getResources();

		// Requires arguments such as newInstance sets; values passed to the two-argument
		// constructor are overwritten here.
		title = getArguments().getString("title");

		position = getArguments().getInt("position");

		sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		isAdmin = sf.getInt("isAdmin", 0);
		username = sf.getString("username", "");
		gpslist = sf.getString(username + "_gpslist", "");
		wc = sf.getInt(username + "_wc", 10);
		DykApplication mApplication = DykApplication.getInstance();
		((SlidingActivity) getActivity()).setSlidingInterface(this);
		titleTv = (TextView) rootView.findViewById(R.id.title);
		if(isAdmin == 2 ){
			title = "扫描登记";
		}
		titleTv.setText(title);

		location_layout = (LinearLayout) rootView.findViewById(R.id.location_layout);
		saomiao_info_layout = (View) rootView.findViewById(R.id.saomiao_info_layout);

		scrollView = (FlexibleScrollView) rootView.findViewById(R.id.scrollView);

		// Minimum height is the screen height minus 44 + 25 = 69 dp, e.g. 1920 px at density 3
		// gives 1920 - 207 = 1713 px.
		scrollView.setMinimumHeight(
				(int) (mApplication.getHeight() - mApplication.getDensity() * (44.0 + 25.0)));

		lat_tv = (TextView) rootView.findViewById(R.id.lat_tv);
		lon_tv = (TextView) rootView.findViewById(R.id.lon_tv);
		vin_tv = (TextView) rootView.findViewById(R.id.vin_tv);
		rfid_tv = (TextView) rootView.findViewById(R.id.rfid_tv);
		

		saomiao_btn = (Button) rootView.findViewById(R.id.saomiao_btn);
		upload_btn = (Button) rootView.findViewById(R.id.upload_btn);
		saomiao_result = (TextView) rootView.findViewById(R.id.saomiao_result);

		last_list = (TextView) rootView.findViewById(R.id.last_tv);
		last_layout = (LinearLayout) rootView.findViewById(R.id.last_layout);

		

		imageView = (ImageView) rootView.findViewById(R.id.saomiao_image);

		saomiao_btn.setOnClickListener(this);
		upload_btn.setOnClickListener(this);

		network_line = (TextView) rootView.findViewById(R.id.network_line);
		if(DykURL.NET_STATE==0){
			network_line.setText("");
		}else{
			network_line.setText("");
		}

		initResponseHandler();
		mLocationClient = DykApplication.getInstance().mLocationClient;
		// Restores the scan and coordinates shown before recreation, using the same keys
		// onSaveInstanceState writes.
		if (savedInstanceState != null) {
			String vin = savedInstanceState.getString("vin");
			String djgpsx = savedInstanceState.getString("djgpsx");
			String djgpsy = savedInstanceState.getString("djgpsy");
			String rfid = savedInstanceState.getString("rfid");
			vin_tv.setText(vin);
			lat_tv.setText(djgpsx);
			lon_tv.setText(djgpsy);
			rfid_tv.setText(rfid);	
		}

		return rootView;
	}

	public void cleanView() {
		vin_tv.setText("");
		rfid_tv.setText("");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates so the listener cannot touch views or the activity after the
		// fragment stops.
		mLocationClient.stop();// 停止定位服务
		mLocationClient.unRegisterLocationListener(myListener);// 释放服务
	}

	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Any response ends the request, so both flags are cleared even when the view no
				// longer exists.
				accessNetFlag = false;
				changeNet = false;
				if (isExist()) {
					((SlidingActivity) getActivity()).hideProgressDialog();
					if (response != null) {
						// "000" is the success code: resultInfo is shown as the last upload and
						// the VIN and RFID are cleared, while the coordinates stay displayed.
						if (response.optString("result", "").equals("000")) {
							last_layout.setVisibility(View.VISIBLE);
							last_list.setText(response.optString("resultInfo", ""));
							cleanView();
						} else {
							saomiao_result.setVisibility(View.VISIBLE);
							saomiao_result.setText(response.optString("resultInfo", "上传信息失败"));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				// Status 0 means no HTTP status came back. The first time, changeNet is set, the
				// base URL toggles between the two lines by NET_STATE, and openHttps resends with
				// the coordinates still in the views. A second status-0 failure ends with an
				// error.
				if (statusCode == 0) {
					if(changeNet){
						accessNetFlag = false;
						changeNet = false;
						saomiao_result.setVisibility(View.VISIBLE);
						saomiao_result.setText("上传信息失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
					}else{
						// 切换到另一条网络线路后重试
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if(DykURL.NET_STATE==0){
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
							network_line.setText("");
						}else{
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.20/rfidnew";
							network_line.setText("");
						}
						
						openHttps();
					}
					
				} else {
					// Any failure that carries an HTTP status ends the upload without a retry.
					accessNetFlag = false;
					changeNet = false;
					saomiao_result.setVisibility(View.VISIBLE);
					saomiao_result.setText("上传信息失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
				}
			}

		};
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(getActivity(), pendingIntent, CardManager.FILTERS,
					CardManager.TECHLISTS);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == saomiao_btn) {
			// The button only starts a location request for an already scanned VIN and RFID;
			// unlike startLocating, it shows no progress dialog.
			if (Sys.isNull(vin_tv.getText().toString()) || Sys.isNull(rfid_tv.getText().toString())) {
				saomiao_result.setVisibility(View.VISIBLE);
				saomiao_result.setText("扫描标签获取vin和RFID");
				return;
			}
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}

	/**
	 * The progress dialog shown here is hidden by the location listener when there is no fix, or
	 * later by openHttps or the response handler.
	 */
	private void startLocating() {
		((SlidingActivity) getActivity()).showProgressDialog();
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void showData(String rfid, String vin, boolean isEncrypt) {
		// A scan that arrives while accessNetFlag is set is ignored entirely, so the displayed VIN
		// and RFID stay those being uploaded.
		if (!accessNetFlag) {
			accessNetFlag = true;
			saomiao_result.setText("");
			saomiao_result.setVisibility(View.INVISIBLE);
			rfid_tv.setText(Sys.isCheckNull(rfid));
			vin_tv.setText(Sys.isCheckNull(vin).trim());
			
			// RFIDs shorter than 14 characters are rejected; a 13-character RFID, for example,
			// clears both views and frees the flag for a rescan.
			if (rfid_tv.getText().length() < 14) {
				saomiao_result.setVisibility(View.VISIBLE);
				saomiao_result.setText("扫描rfid小于14位，扫描失败，请重新扫描。");
				cleanView();
				accessNetFlag = false;
			} else {

				if (Sys.isNull(vin_tv.getText().toString()) || Sys.isNull(rfid_tv.getText().toString())) {
					saomiao_result.setVisibility(View.VISIBLE);
					saomiao_result.setText("扫描标签获取vin和RFID");
					accessNetFlag = false;
				} else if ("".equals(vin_tv.getText().toString()) || "".equals(rfid_tv.getText().toString())) {
					saomiao_result.setVisibility(View.VISIBLE);
					saomiao_result.setText("扫描标签获取vin和RFID");
					accessNetFlag = false;
				} else {

					if(isEncrypt){
						lb = "2";
					}else{
						lb = "1";
					}
					
					if(isAdmin==2 ){
						startLocating();
						
					}else{
						startLocating();
					}
				}
			}
		}
	}

	/**
	 * 上传扫描信息
	 */
	public void openHttps() {
		String url="";
		JSONObject jsonObject = new JSONObject();
		// Coordinates are taken from the views' text, so a retry or a restored state reuses the
		// last fix. Empty text ends the attempt with both flags cleared.
		if (!Sys.isNull(lat_tv.getText().toString()) && !Sys.isNull(lon_tv.getText().toString())) {
			try {
				if (position == MenuFragment.KUCUN_NORMOL_POSITION) {// 正常入库
					url = DykURL.kSaomiaoNormal;
				} else if (position == MenuFragment.SAOMIAO_POSITION) {
					url = DykURL.kUploadSaomiao;
				} else if (position ==  MenuFragment.PANDIAN_NORMOL_POSITION) {
					url = DykURL.kPandianNormal;
				}else if (position ==  MenuFragment.CHUKU_NORMOL_POSITION) {
					url = DykURL.kchukuNormal;
				}else if(position ==  MenuFragment.Q_SAOMIAO_POSITION) {
					url = DykURL.kQUploadSaomiao;
					// Only this position sends ysgsdm, holding the username.
					jsonObject.put("ysgsdm", username);
				}else if(position ==  MenuFragment.JCQX_SAOMIAO_NOMAL) {
					url = DykURL.kJcqxSaomiao;
				}else if(position ==  MenuFragment.FPQX_NOMAL){
					url = DykURL.kFpqxNormal;
				}
				jsonObject.put("vin", vin_tv.getText().toString());
				jsonObject.put("jxsmc", username);
				jsonObject.put("djgpsx", lat_tv.getText().toString());
				jsonObject.put("djgpsy", lon_tv.getText().toString());
				jsonObject.put("rfid", rfid_tv.getText());
				jsonObject.put("lb", lb);//1:非加密r 2 加密
				DykHttpService.stop(getActivity(), true);
				RequestParams params = new RequestParams();
				// The whole JSON object is sent as the single form field params.
				params.put("params", jsonObject.toString());
				DykHttpService.post(url, params, responseHandler);
			} catch (JSONException e) {
				// accessNetFlag is freed so a new scan can start.
				accessNetFlag = false;
				e.printStackTrace();
			}
		} else {
			saomiao_result.setVisibility(View.VISIBLE);
			saomiao_result.setText("经纬度获取失败！");
			((SlidingActivity) getActivity()).hideProgressDialog();
			accessNetFlag = false;
			changeNet = false;
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the visible scan and coordinates under the keys onCreateView restores.
		outState.putString("vin", vin_tv.getText().toString());
		outState.putString("djgpsx", lat_tv.getText().toString());
		outState.putString("djgpsy", lon_tv.getText().toString());
		outState.putString("rfid", rfid_tv.getText().toString());
	}
	
	/**
	 * Error radius in meters; onCreateView overwrites it with the value stored under the
	 * username_wc preference key.
	 */
	private int wc = 10;// 默认10M误差
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

		}
	}

}
