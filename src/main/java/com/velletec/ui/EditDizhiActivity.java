/*
 * Lets a dealer edit one stored address. On creation it posts the address id and category to the
 * detail endpoint, fills the form from the first record returned and keeps that record's status.
 * Save is allowed only while the status is one of two pending values and both text fields are
 * filled. A press then starts the shared location client, and the location callback, not the
 * button, sends the update with coordinates rounded to five decimals. One progress dialog serves
 * every request, and the save reply closes the screen only when its message reports success.
 */
package com.velletec.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.JxsDz;
import com.velletec.entity.Jxsxz;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the back, type-picker and save views registered in onCreate.
 */
public class EditDizhiActivity extends BaseActivity implements View.OnClickListener{

	private ImageView btn_leibie,back_img;
	private TextView title,type_text,ewmc_text,lon_text,lat_text,tip_text;
	private EditText ewmc_edit,xxdz_edit;
	private Button btn_save;
	/**
	 * Written by the location callback and read by saveInfo; both stay 0 until a fix arrives.
	 */
	private double lon,lat;
	/**
	 * Application-wide client, so this activity must remove its own listener again, which the
	 * callback and onStop both do.
	 */
	private LocationClient mLocationClient;
	private DykJsonHttpResponseHandler saveRepHandler;//保存响应
	private DykJsonHttpResponseHandler mxRepHandler;//地址名称
	private DykJsonHttpResponseHandler jxsxzRepHandler;
	private ProgressDialog progressDialog;//进度条
	private SharedPreferences sf;
	/**
	 * username is sent as jxsdm on save; dzId from the intent selects the address to load and is
	 * sent back as id on update.
	 */
	private String username,dzId;
	/**
	 * Passed unchanged to both the detail request and the update request.
	 */
	private String fl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_address);
		dzId=getIntent().getStringExtra("dzId");
		back_img=(ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		
		sf = getSharedPreferences("dyk_preferences",MODE_PRIVATE);
		username=sf.getString("username", "");
		fl=getIntent().getStringExtra("fl");
		type_text=(TextView) findViewById(R.id.type_text);
		ewmc_edit=(EditText) findViewById(R.id.ewmc_edit);
		ewmc_text=(TextView) findViewById(R.id.ewmc_text);
		xxdz_edit=(EditText) findViewById(R.id.xxdz_edit);
		lon_text=(TextView) findViewById(R.id.lon_text);
		lat_text=(TextView) findViewById(R.id.lat_text);
		tip_text=(TextView) findViewById(R.id.tip_text);
		
		btn_leibie=(ImageView) findViewById(R.id.btn_leibie);
		btn_leibie.setOnClickListener(this);
		btn_save=(Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		title=(TextView) findViewById(R.id.title);
		title.setText("地址修改");
		
		mLocationClient=DykApplication.getInstance().mLocationClient;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在请求服务器...");
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		// Cancelling by back key or outside touch passes this activity to DykHttpService.stop.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				DykHttpService.stop(EditDizhiActivity.this, true);
			}
		});
		// Must come before getDzmc, which posts with mxRepHandler; reversing the two calls would
		// hand the request a null handler.
		initHandler();
		
		getDzmc();
	}

	
	/**
	 * Response arrives in mxRepHandler, which hides the dialog shown here.
	 */
	private void getDzmc(){
		showProgressDialog();
		
		RequestParams params=new RequestParams();
		params.put("dzId", dzId);
		params.put("fl", fl);
		DykHttpService.post(DykURL.dzmxUrl, params, mxRepHandler);
	}
	
	/**
	 * Posts with no parameters; the reply is handled by jxsxzRepHandler.
	 */
	private void initFl(){
		RequestParams params=new RequestParams();
	
		DykHttpService.post(DykURL.jxsxzUrl, params, jxsxzRepHandler);
	}
	
	private void initHandler(){
		jxsxzRepHandler=new DykJsonHttpResponseHandler(this){
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				EditDizhiActivity.this.hideProgressDialog();
				if (isExist()) {
					String result=response.optString("result","");
					// This endpoint signals success with "0", while the detail and update replies
					// use "000".
					if ("0".equals(result)) {
						String msg=response.optString("resultInfo","");
						List<Jxsxz> jxsxzs=JSON.parseArray(msg,Jxsxz.class);
						// A null or empty list leaves the current choices in dzlx untouched.
						if (jxsxzs!=null&&jxsxzs.size()>0) {
							dzlx=new String[jxsxzs.size()];
							for (int i=0;i<jxsxzs.size();i++) {
								dzlx[i]=jxsxzs.get(i).getXz();
							}
						}
					}else {
						String msg=response.optString("resultInfo","");
						DykUtil.showToast(msg);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				EditDizhiActivity.this.hideProgressDialog();
				DykUtil.showToast("获取店分类失败");
			}
			
		};
		
		saveRepHandler=new DykJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				EditDizhiActivity.this.hideProgressDialog();
				if (isExist()) {
					String result=response.optString("result","");
					// A "000" result alone does not close the screen: the message is shown, and
					// only the exact text "修改成功" finishes the activity.
					if ("000".equals(result)) {
						String msg=response.optString("resultInfo","");
						tip_text.setText(msg);
						if ("修改成功".equals(msg)) {
							EditDizhiActivity.this.finish();
						}
					}else {
						String msg=response.optString("resultInfo","");
						tip_text.setText(msg);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				EditDizhiActivity.this.hideProgressDialog();
				super.onFailure(statusCode, e, errorResponse);
				DykUtil.showToast("服务异常，保存经销商地址失败");
			}
		};
		mxRepHandler=new DykJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				EditDizhiActivity.this.hideProgressDialog();
				if (isExist()) {
					String result=response.optString("result", "");
					String resultInfo=response.optString("resultInfo", "");
					if ("000".equals(result)) {
						List<JxsDz> jxsDzs=JSON.parseArray(resultInfo,JxsDz.class);
						// Only the first record is used; any further records are ignored.
						if (jxsDzs!=null&&jxsDzs.size()>0) {
							JxsDz jxsDz=jxsDzs.get(0);
							type_text.setText(jxsDz.getXz());
							ewmc_text.setText(jxsDz.getXz()+"名称");
							ewmc_edit.setText(jxsDz.getEwmc());
							xxdz_edit.setText(jxsDz.getDz());
							// The server's stored coordinates stay visible until a save replaces
							// them with a fresh fix.
							lon_text.setText(jxsDz.getDjgpsx());
							lat_text.setText(jxsDz.getDjgpsy());
							// Stored status is what onClick checks before allowing a save.
							shzt=jxsDz.getZt();
						}
					}else {
						DykUtil.showToast(resultInfo);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				EditDizhiActivity.this.hideProgressDialog();
				super.onFailure(statusCode, e, errorResponse);
				DykUtil.showToast("服务异常，获取经销商地址失败");
			}
		};		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_save:
			// shzt is "" until the detail reply arrives, so a press before then falls to the
			// refusal toast.
			if ("已申请".equals(shzt)||"待完善".equals(shzt)) {
				if (TextUtils.isEmpty(ewmc_edit.getText().toString())) {
					DykUtil.showToast("二网地址不能为空");
					return;
				}
				if (TextUtils.isEmpty(xxdz_edit.getText().toString())) {
					DykUtil.showToast("详细地址不能为空");
					return;
				}
			}else {
				DykUtil.showToast("只能修改申请中或者待完善的地址");
				return;
			}
			// Saving is deferred: the request is sent from onReceiveLocation once a location is
			// delivered.
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
			
			break;
		case R.id.btn_leibie:
			showDzlx();
			break;
		default:
			break;
		}
	}
	
	private BDAbstractLocationListener myListener=new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			lat=location.getLatitude();
			lon=location.getLongitude();
			// Logging is guarded so that an exception from reading the address, such as a null
			// result, cannot skip the check below.
			try {
				Log.i("bhmc", lat+"<---lat");
				Log.i("bhmc", lon+"<---lon");
				Log.i("bhmc", location.getAddress().address+"<---address");
			} catch (Exception e) {
				
			}
			// 0 or Double.MIN_VALUE in either coordinate counts as no fix; for example lat 0 with
			// lon 116.4 shows the toast and nothing is saved.
			if (lat==0||lon==0||lon==Double.MIN_VALUE||lat==Double.MIN_VALUE) {
				DykUtil.showToast("Gps未定位");
			}else {
				saveInfo();
			}
			// Runs after every callback, fix or not, so the next save press starts the client
			// afresh.
			mLocationClient.stop();
        	mLocationClient.unRegisterLocationListener(myListener);
		}
	};
	/**
	 * Choices for the type picker. jxsxzRepHandler would replace the whole array, but nothing calls
	 * initFl(), which asks for it.
	 */
	String[] dzlx={"直营店", "4S店", "仓库", "二网"};
	/**
	 * Choosing an item only changes the labels; saveInfo reads the type back from type_text.
	 */
	private void showDzlx(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("选择地址类型");
		builder.setItems(dzlx, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				type_text.setText(dzlx[which]);
				ewmc_text.setText(dzlx[which]+"名称");
			}
		});
		builder.show();
	}
	
	//保存经销商地址
	private void saveInfo(){
		// BigDecimal(double) takes the exact binary value, then HALF_UP to 5 places; e.g.
		// 116.3974629 gives "116.39746".
		BigDecimal b1=new BigDecimal(lon);
		String lonstr=b1.setScale(5, BigDecimal.ROUND_HALF_UP).toString();
		BigDecimal b2=new BigDecimal(lat);
		String latstr=b2.setScale(5, BigDecimal.ROUND_HALF_UP).toString();
		lon_text.setText(lonstr);
		lat_text.setText(latstr);
		// Cleared first so tip_text only ever shows the reply to this save.
		tip_text.setText("");
		String dzlx=type_text.getText().toString();
		String erwmc=ewmc_edit.getText().toString();
		String xxdz=xxdz_edit.getText().toString();
		
		showProgressDialog();
		
		RequestParams params=new RequestParams();
		params.put("jxsdm", username);
		// Values are trimmed here; the emptiness checks in onClick ran on the untrimmed text.
		params.put("xz", dzlx.trim());
		params.put("erwmc",erwmc.trim());
		params.put("dz", xxdz.trim());
		params.put("jd", lonstr);
		params.put("wd", latstr);
		params.put("id", dzId);
		params.put("fl", fl);
		
		DykHttpService.post(DykURL.dzxgUrl, params, saveRepHandler);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		//使用结束停止定位
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is only hidden between requests, so it is dismissed for good here.
		progressDialog.dismiss();
	}
	// 显示progressdialog
	public void showProgressDialog() {
		// Skipped while the activity is finishing, so no dialog is shown over a closing screen.
		if (progressDialog != null && !this.isFinishing()) {
			progressDialog.show();
		}
	}

	// 隐藏progressdialog
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// hide keeps the dialog for reuse by the next request.
			progressDialog.hide();
		}
	}
	
/**
 * Status of the loaded address; save is allowed only for "已申请" or "待完善".
 */
private String shzt="";
	
}
