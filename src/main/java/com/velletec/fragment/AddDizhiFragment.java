/*
 * Lets a user enter a name and a detailed address, choose an address type, and upload them with
 * the device's current longitude and latitude. Pressing save checks the two text fields, then
 * starts the LocationClient with myListener; the upload in saveInfo runs only from that callback
 * and only when the fix is usable. saveFlag is set when the lookup starts and cleared in the
 * callback and in onStop, so further presses can't start another lookup meanwhile. initHandler
 * must run before any request, because both handlers it builds are passed to DykHttpService.post.
 */
package com.velletec.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Jxsxz;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class AddDizhiFragment extends Fragment implements OnClickListener{
	
	private ImageView btn_leibie;
	private TextView type_text;
	private EditText ewmc_edit;
	private EditText xxdz_edit;
	private TextView lon_text;
	private TextView lat_text;
	private TextView tip_text;
	private TextView ewmc_text;
	private Button btn_save;
	
	private DykJsonHttpResponseHandler saveRepHandler;
	private DykJsonHttpResponseHandler jxsxzRepHandler;
	
	private LocationClient mLocationClient;
	private double lat,lon;
	private SharedPreferences sf;
	private String username;
	
	/**
	 * These are the default address types shown by showDzlx; jxsxzRepHandler replaces the array
	 * with the server's list on a successful reply.
	 */
	String[] dzlx = {"直营店","4S店","仓库","二网"};
	private boolean saveFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_address, container, false);
		sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		// The stored username becomes the jxsdm parameter of the save request, and it is sent as
		// an empty string if none is stored.
		username = sf.getString("username", "");
		type_text = (TextView) view.findViewById(R.id.type_text);
		ewmc_edit = (EditText) view.findViewById(R.id.ewmc_edit);
		xxdz_edit = (EditText) view.findViewById(R.id.xxdz_edit);
		lon_text = (TextView) view.findViewById(R.id.lon_text);
		lat_text = (TextView) view.findViewById(R.id.lat_text);
		tip_text = (TextView) view.findViewById(R.id.tip_text);
		ewmc_text = (TextView) view.findViewById(R.id.ewmc_text);
		btn_leibie = (ImageView) view.findViewById(R.id.btn_leibie);
		btn_leibie.setOnClickListener(this);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		mLocationClient = DykApplication.getInstance().mLocationClient;
		initHandler();
		return view;
	}
	
	/**
	 * Posts empty parameters to jxsxzUrl; the reply goes to jxsxzRepHandler, so initHandler must
	 * already have run.
	 */
	private void initFl(){
		RequestParams params = new RequestParams();
		DykHttpService.post(DykURL.jxsxzUrl, params, jxsxzRepHandler);
	}
	
	private void initHandler(){
		
		jxsxzRepHandler = new DykJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if(isExist()){
					String result = response.optString("result", "");
					// This handler treats result "0" as success, while saveRepHandler expects
					// "000".
					if("0".equals(result)){
						String msg = response.optString("resultInfo", "");
						List<Jxsxz> jxsxzs = JSON.parseArray(msg, Jxsxz.class);
						if(jxsxzs!=null && jxsxzs.size()>0){
							// The array is one slot shorter than the list, and the loop copies
							// every type except 城镇店; for example [直营店, 城镇店, 4S店] gives [直营店, 4S店],
							// and the labels below then show 直营店 and 直营店名称.
							dzlx = new String[jxsxzs.size()-1];
							int num = 0;
							for(int i= 0;i<jxsxzs.size();i++){
								if (!"城镇店".equals(jxsxzs.get(i).getXz())) {
									dzlx[num] = jxsxzs.get(i).getXz();
									num++;
								}
							}
							
							ewmc_text.setText(dzlx[0]+"名称");
							type_text.setText(dzlx[0]);
						}
					}else{
						String msg = response.optString("resultInfo", "");
						DykUtil.showToast(msg);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				DykUtil.showToast("获取店分类失败");
			}
		};
		
		
		saveRepHandler = new DykJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if(isExist()){
					((SlidingActivity)getActivity()).hideProgressDialog();
					String result = response.optString("result", "");
					// Any "000" reply shows resultInfo in tip_text, but the form is cleared only
					// when that text is exactly 新增成功; any other reply just shows its message.
					if("000".equals(result)){
						String msg = response.optString("resultInfo", "");
						tip_text.setText(msg);
						if("新增成功".equals(msg)){
							clearView();
						}
					}else{
						String msg = response.optString("resultInfo", "");
						tip_text.setText(msg);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				if (!isExist()) {
					return;
				}
				((SlidingActivity)getActivity()).hideProgressDialog();
				super.onFailure(statusCode, e, errorResponse);
				DykUtil.showToast("服务异常，保存经销商地址失败");
			}
		};
	}
	
	/**
	 * Also empties type_text and the coordinates, while ewmc_text keeps the label of the last
	 * chosen type.
	 */
	private void clearView(){
		ewmc_edit.setText("");
		xxdz_edit.setText("");
		type_text.setText("");
		lon_text.setText("");
		lat_text.setText("");
	}
	
	private void showDzlx(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("选择地址类型");
		builder.setItems(dzlx, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking entry which sets both labels from dzlx; with the default list, which = 2
				// shows 仓库 and 仓库名称.
				type_text.setText( dzlx[which]);
				ewmc_text.setText(dzlx[which]+"名称");
			}
		});
		
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			if(!saveFlag){
				if(TextUtils.isEmpty(ewmc_edit.getText().toString())){
					// The message reuses the label text, so with type 仓库 an empty name shows
					// 仓库名称不能为空.
					DykUtil.showToast(ewmc_text.getText().toString()+"不能为空");
				}else if(TextUtils.isEmpty(xxdz_edit.getText().toString())){
					DykUtil.showToast("详细地址不能为空");
				}else{
					// Nothing is uploaded here: the flag blocks repeat presses, and the save
					// happens in myListener once a location arrives.
					saveFlag = true;
					mLocationClient.registerLocationListener( myListener );
					mLocationClient.start();
					mLocationClient.requestLocation();
				}
			}
			
			break;
			
		case R.id.btn_leibie:
			showDzlx();
			break;

		default:
			break;
		}
	}
	
	private void saveInfo(){
		
		// Both coordinates are rounded half-up to five decimals before display and upload; for
		// example, a longitude of 116.397128 becomes 116.39713.
		BigDecimal bigLon = new BigDecimal(lon);
		String lonstr = bigLon.setScale(5, BigDecimal.ROUND_HALF_UP).toString();
		BigDecimal bigLat = new BigDecimal(lat);
		String latstr = bigLat.setScale(5, BigDecimal.ROUND_HALF_UP).toString();
		lon_text.setText(lonstr);
		lat_text.setText(latstr);
		tip_text.setText("");
		String dzlx = type_text.getText().toString();
		String erwmc = ewmc_edit.getText().toString();
		String xxdz = xxdz_edit.getText().toString();
		((SlidingActivity)getActivity()).showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("jxsdm", username);        // 经销商代码
		params.put("xz", dzlx.trim());         // 店类型
		params.put("erwmc", erwmc.trim());     // 名称
		params.put("dz", xxdz.trim());         // 详细地址
		params.put("jd", lonstr);         // 经度
		params.put("wd", latstr);         // 纬度
		DykHttpService.post(DykURL.saveUrl, params, saveRepHandler);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			
		}
	}
	/**
	 * 定位回调监听，定位成功后保存地址
	 */
	private BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			lat = location.getLatitude();
			lon = location.getLongitude();
			try {
				Log.i("bhmc",lat+"<---lat");
				Log.i("bhmc",lon+"<---lon");
				Log.i("bhmc",location.getAddress().address+"<---address");
			} catch (Exception e) {
			}
			// The flag is cleared before the check, so after a failed fix the user can press save
			// again.
			saveFlag = false;
			// Zero or Double.MIN_VALUE in either coordinate is treated as no fix, and nothing is
			// sent.
			if(lat != 0 && lon != 0 && lon != Double.MIN_VALUE && lat != Double.MIN_VALUE){
				saveInfo();
			}else{
				DykUtil.showToast("Gps未定位");
			}
			// Stopping and unregistering here makes each lookup one-shot, so a later fix can't
			// trigger a second upload.
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener); 
		}
	};
	
	@Override
	public void onStop() {
		// Leaving the screen drops any pending lookup, so a fix that arrives after onStop triggers
		// no upload; clearing saveFlag lets save work again on return.
		mLocationClient.unRegisterLocationListener(myListener); 
	    mLocationClient.stop();
		saveFlag = false;
		super.onStop();
	}

}
