/*
 * Reads a MIFARE Ultralight NFC tag delivered through foreground dispatch, gets a VIN from it,
 * takes one location fix and posts VIN, user, coordinates, tag UID and card kind to a server, then
 * shows the reply. A scan moves from onNewIntent to the location client, then to myListener, which
 * calls fwbdwcx, and the reply arrives in responseHandler. The static READ_LOCK keeps scans one at
 * a time: it is set when a tag is accepted and cleared on each abort, on a failed fix and when the
 * request ends. On a status-0 failure the handler switches DykURL's shared line state once and
 * resends.
 */
package com.velletec.ui;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.ResultInfo;
import com.velletec.util.CardManager;
import com.velletec.util.Coverter;
import com.velletec.util.DykUtil;
import com.velletec.view.FlexibleScrollView;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务保底网核实界面
 */
public class FwbdwActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this screen. While it is true, onNewIntent
	 * ignores new tags.
	 */
	private static boolean READ_LOCK = false;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private ProgressDialog progressDialog;
	/**
	 * Set on the first status-0 failure, so a second one in a row gives up instead of switching
	 * lines again.
	 */
	private boolean changeNet = false ; //标识是否已经测过了另一线路的网络状态
	private LocationClient mLocationClient;
	private double lat;
	private double lon;
	/**
	 * Time of the last accepted back press, used for the 3000 ms double-press-to-exit window.
	 */
	private long firstClick;
	private TextView lat_tv; // 纬度
	private TextView lon_tv; // 经度
	private TextView vin_tv; // VIN
	private TextView rfid_tv; // RFID
	private TextView jxsdm_tv; // 保底网点
	private TextView saomiao_result; // 扫描结果
	private SharedPreferences sf;
	private String username;
	/**
	 * Four of these bytes follow the 0x1b command in the NfcA read path.
	 */
	private byte[] pass ={};
	/**
	 * Compared with the first two bytes of the tag's reply to the 0x1b command.
	 */
	private byte[] pack ={'C','Z'};
	private DykJsonHttpResponseHandler responseHandler;
	private FlexibleScrollView scrollView;
	/**
	 * Becomes true only when the NfcA path got a reply starting with pack. It is checked right
	 * after that path.
	 */
	private static boolean VIN_FLAG = false ;
	
	/**
	 * Card kind sent with the request: "1" when Coverter.readTag returned data, "2" after the NfcA
	 * path. It is reset on every scan.
	 */
	private String lb = "";
	/*定位回调类*/
	private BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			lat = location.getLatitude();
			lon = location.getLongitude();
			// Zero or Double.MIN_VALUE in either coordinate counts as no fix. On a good fix each
			// value is rounded to 5 places (31.2304456 becomes "31.23045"). The client is then
			// stopped, so only one fix sends a request. Otherwise the lock is cleared so the next
			// tag can be read.
			if(lon != 0.0 && lat != 0.0 && lon != Double.MIN_VALUE && lat != Double.MIN_VALUE){
				lat_tv.setText(new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				lon_tv.setText(new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				mLocationClient.stop();
				fwbdwcx();
			}else{
				hideProgressDialog();
				saomiao_result.setVisibility(View.VISIBLE);
				saomiao_result.setText("");
				READ_LOCK = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fwbdw);
		DykApplication mApplication = DykApplication.getInstance();
		scrollView = (FlexibleScrollView) findViewById(R.id.scrollView);
		// The minimum height is the screen height minus 69 density-scaled units. For example, 1920
		// - 3*69 gives 1713.
		scrollView.setMinimumHeight((int)(mApplication.getHeight()-mApplication.getDensity()*(44+25)));
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP sends tag intents to this running instance through onNewIntent instead of
		// starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0,new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		sf = getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		username = sf.getString("username", "");

		lat_tv = (TextView) findViewById(R.id.lat_tv);
		lon_tv = (TextView) findViewById(R.id.lon_tv);
		vin_tv = (TextView) findViewById(R.id.vin_tv);
		rfid_tv = (TextView) findViewById(R.id.rfid_tv);
		jxsdm_tv = (TextView) findViewById(R.id.jxsdm_tv);
		saomiao_result=(TextView) findViewById(R.id.saomiao_result);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求服务器...");
		// 设置触摸屏幕时对话框消失
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
	        @Override  
	        public void onCancel(DialogInterface dialog) {
	        	// Cancelling the dialog also stops the pending HTTP requests for this context.
	        	DykHttpService.stop(FwbdwActivity.this,true);
	        }  
	    });  
		
		mLocationClient = DykApplication.getInstance().mLocationClient;
		
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				hideProgressDialog();
				// The lock and line flag are reset before the isExist check, so state is restored
				// even if the screen is gone.
				READ_LOCK = false;
				changeNet = false;
				if (!isExist())
					return;
				// "000" means success. If the first entry's url is "0", its text is a message for
				// the result area. Otherwise the text is the network point shown in jxsdm_tv.
				if(response.optString("result", "").equals("000")){
					String resultInfo = response.optString("resultInfo", "");
					List<ResultInfo> list= JSON.parseArray(resultInfo, ResultInfo.class);
					if(list != null && list.size() > 0){
						String url = list.get(0).getUrl();
						if("0".equals(url)){
							saomiao_result.setVisibility(View.VISIBLE);
							saomiao_result.setText(list.get(0).getText());
						}else{
							jxsdm_tv.setText(list.get(0).getText());
						}
					}
				}else{
					saomiao_result.setVisibility(View.VISIBLE);
					saomiao_result.setText(response
							.optString("resultInfo", "上传信息失败"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// Status 0 means no HTTP response arrived. The first time, NET_STATE is flipped
				// between 0 and 1 with its base URL, and fwbdwcx resends using the same text
				// views. These are static fields of DykURL, so the choice stays for later
				// requests.
				if (statusCode == 0) {
					if (changeNet) {
						changeNet = false;
						saomiao_result.setText("");
				        READ_LOCK = false;
						hideProgressDialog();
					} else {
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.11/rfidnew";
						}
						fwbdwcx();
					}
				}else{
					changeNet = false;
					saomiao_result.setText("");
					READ_LOCK = false;
					hideProgressDialog();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	
	/**
	 * Reads every value from the text views, so it must run after onNewIntent has filled VIN and
	 * RFID and myListener has filled the coordinates.
	 */
	public void fwbdwcx(){
		RequestParams params = new RequestParams();
		params.put("", vin_tv.getText().toString());
		params.put("", username);
		params.put("", lat_tv.getText().toString());
		params.put("", lon_tv.getText().toString());
		params.put("rfid", rfid_tv.getText());
		params.put("", lb);
		DykHttpService.post(DykURL.fwbdwcxUrl, params, responseHandler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is registered only while the screen is started. onStop unregisters it and
		// stops the client.
		mLocationClient.registerLocationListener(myListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	// 使当前Activity的NFC事件在前台分发
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground dispatch is active only between onResume and onPause, which Android requires.
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondClick = System.currentTimeMillis();
			// The first press records its time and shows a toast. A second press within 3000 ms
			// terminates the app. For example, presses at 10000 and 12000 ms differ by 2000, so
			// the app exits.
			if (secondClick - firstClick > 3000) {
				DykUtil.showToast(R.string.double_click_to_exit);
				firstClick = secondClick;
			} else
				DykApplication.getInstance().onTerminate();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The lock is taken at once so tags arriving during this scan are ignored. The fields are
		// then cleared for the new result.
		if (!READ_LOCK) {
			READ_LOCK = true;
			saomiao_result.setText("");
			jxsdm_tv.setText("");
	        rfid_tv.setText("");
			vin_tv.setText("");
			lat_tv.setText("");
			lon_tv.setText("");
			/*NFCID1*/
			byte[] myNFCID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			boolean isEncrypt = false;//默认非加密卡
			// Without an ID extra, a toast is shown and the lock is released.
			if (myNFCID != null) {
				String uid = Coverter.getHexString(myNFCID,myNFCID.length);
				String vin = "";
				/*Tag*/
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				// The tag must list a technology whose name contains "MifareUltralight"; otherwise
				// the scan is aborted.
				String[] techLists = tag.getTechList();
				boolean isMifareUltralightTech = false;
				for (String techName : techLists) {
					if (techName.indexOf("MifareUltralight") >= 0) {
						isMifareUltralightTech = true;
						break;
					}
				}
				if (!isMifareUltralightTech) {
					Toast.makeText(this, "不支持MifareUltralight", Toast.LENGTH_LONG).show();
					READ_LOCK = false;
					return;
				}
				/*读取卡中VIN，读取失败时按加密卡验证后读取*/
				String data = Coverter.readTag(tag);
				// When readTag returns null, the code sends 0x1b plus four pass bytes over NfcA.
				// If the reply begins with pack, two more replies are read as ASCII: all of the
				// first and the first character of the second make the VIN. close runs in finally
				// on every path.
				if(data == null){
					NfcA nfca = NfcA.get(tag);
					try {
						nfca.connect();
						byte[] response = nfca.transceive(new byte[] { 0x1b,pass[0],pass[1],pass[2],pass[3] });
						if(response != null && response.length >= 2){
							byte[] packrec = Arrays.copyOf(response, 2);
							if (Arrays.equals(packrec, pack)) {
								response = nfca.transceive(new byte[] { });
								vin = new String(response, Charset.forName("US-ASCII"));
								response = nfca.transceive(new byte[] { });
								vin += new String(response, Charset.forName("US-ASCII")).substring(0,1);
								isEncrypt = true ;
								VIN_FLAG = true ;
							}else{
								VIN_FLAG = false ;
							}	
						}else{
							VIN_FLAG = false ;
						}
					} catch (Exception e) {
						e.printStackTrace();
						VIN_FLAG = false ;
					} finally {
						try {
							nfca.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Any exception or mismatch leaves VIN_FLAG false, so the scan stops and the
					// lock is released.
					if(!VIN_FLAG){
						Toast.makeText(this, "", Toast.LENGTH_LONG).show();
						READ_LOCK = false;
						return;
					}
				}else{
					vin = data ;
				}
				if(isEncrypt){
					lb = "2";
				}else{
					lb = "1";
				}
				/*VIN为空*/
				if("".equals(vin.trim())){
					Toast.makeText(this, "", Toast.LENGTH_LONG).show();
					READ_LOCK = false;
					return ;
				}
				vin_tv.setText(vin.trim());
				rfid_tv.setText(uid);
				// The scan continues asynchronously in myListener, which fills the coordinates and
				// sends the request.
				showProgressDialog();
				mLocationClient.start();
				mLocationClient.requestLocation();
			} else {
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
				READ_LOCK = false;
			}
		}
	}
	
	public void showProgressDialog() {
		// isFinishing keeps the dialog from showing on a window that is closing.
		if (progressDialog != null && !isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// hide keeps the dialog for reuse; onDestroy dismisses it.
			progressDialog.hide();
		}
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
		}
		
	}

}
