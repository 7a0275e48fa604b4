/*
 * Shows an order's reported location on a Baidu map. onCreate reads and displays the order number,
 * builds the response handler and posts the number with the stored username. On a "000" result,
 * the first entry's jd and wd strings are parsed as longitude and latitude and passed to
 * initBaiduMap, which sets the location marker and animates the camera to it. Failures follow the
 * detail screen's pattern: the first status-0 failure flips DykURL's static line and reposts once,
 * and a second one gives up.
 */
package com.velletec.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Ddgz;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class DdwzActivity extends BaseActivity implements OnClickListener {
	private ImageView back_img;
	private TextView txt_ddh, network_line;
	private String ddbh;
	private MapView bmapView;
	private SharedPreferences preferences;
	private DykJsonHttpResponseHandler responseHandler;
	BaiduMap baiduMap;
	/**
	 * True only while one line-switch retry is outstanding; success or a second failure clears it.
	 */
	private boolean changeNet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddwz);
		preferences = this.getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		txt_ddh = (TextView) findViewById(R.id.txt_ddh);
		bmapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = bmapView.getMap();

		ddbh = this.getIntent().getStringExtra("ddbh");
		txt_ddh.setText(ddbh);
		network_line=(TextView) findViewById(R.id.network_line);

		// The handler has to exist before getWz posts, because the post passes responseHandler.
		initHandler();
		getWz();
	}

	private void getWz() {
		RequestParams params = new RequestParams();
		params.put("ddno", ddbh);
		params.put("username", preferences.getString("username", ""));
		DykHttpService.post(DykURL.ddwzZtglUrl, params, responseHandler);
	}

	private void initHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeNet = false;
				if (isExist()) {
					if (response != null) {
						if (response.optString("result", "").equals("000")) {
							try {
								List<Ddgz> ddgzs = JSON.parseArray(response.optString("resultInfo", ""),
										Ddgz.class);
								if (ddgzs != null && ddgzs.size() > 0) {
									// This screen uses the first entry, while the detail screen
									// reads the last one.
									Ddgz ddgz = ddgzs.get(0);
									// Double.parseDouble throws on a null or non-numeric jd or wd,
									// and the catch below turns that into the JSON-error toast
									// rather than a crash.
									initBaiduMap(Double.parseDouble(ddgz.getJd()),
											Double.parseDouble(ddgz.getWd()));
								}
							} catch (Exception e) {
								DykUtil.showToast(R.string.json_exception);
							}
						} else {
							DykUtil.showToast(response.optString("resultInfo", ""));
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// Only a status of 0 triggers the line switch; any other status toasts failure at
				// once.
				if(statusCode==0){
					if(changeNet){
						DykUtil.showToast("请求失败");
						changeNet=false;
					}else{
						changeNet=true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						// This flips the shared static line state, so the change also holds for
						// later requests; a second consecutive status 0 stops retrying instead of
						// flipping back.
						if(DykURL.NET_STATE==0){
							DykURL.NET_STATE=1;
							DykURL.kBaseURL="http://203.0.113.10/rfidnew";
							network_line.setText("");
						}else{
							DykURL.NET_STATE=0;
							DykURL.kBaseURL="http://203.0.113.20/rfidnew";
							network_line.setText("");
						}
						getWz();
					}
				}else{
					DykUtil.showToast("请求失败");
					changeNet=false;
				}
			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each lifecycle step is forwarded so the MapView pauses, resumes and releases together with
	 * the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bmapView.onDestroy();
	}

	/**
	 * jd is used as longitude and wd as latitude, so LatLng, which takes latitude first, is built
	 * as (wd, jd); accuracy 100 and direction 90 are fixed values, not measured ones.
	 */
	private void initBaiduMap(double jd, double wd) {
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 设置当前位置
		MyLocationData locData = new MyLocationData.Builder().accuracy(100)
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(90).latitude(wd).longitude(jd).build();
		// 设置当前位置到百度地图
		float maxZoom = baiduMap.getMaxZoomLevel();
		// The location data is applied between two calls that enable the location layer, and
		// maxZoom is read beforehand for the zoom step below.
		baiduMap.setMyLocationData(locData);
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 缩放地图
		LatLng point = new LatLng(wd, jd);
		// 以比最大级别小5的级别移动到该点
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, maxZoom - 5);
		// For example, a maximum zoom level of 21 gives an animated move to level 16, centred on
		// the parsed point.
		baiduMap.animateMapStatus(u);
		// 设置地图类型为普通地图
		baiduMap.setMapType(1);
	}

}
