/*
 * Shows the tracking detail for one order. onCreate reads the order number from the launching
 * intent, binds the views, builds the shared response handler and then posts the order number with
 * the stored username. On a "000" result, the last entry of the returned list fills the header
 * fields, and every entry becomes a status/time row; any other result has its server message
 * toasted. A status-0 failure flips the static line settings in DykURL and reposts once, and
 * changeNet records that this retry is pending.
 */
package com.velletec.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Ddgz;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class DdgzmxActivity extends BaseActivity implements OnClickListener {
	private ImageView back_img;
	private TextView txt_ddh, txt_vin, txt_cx, txt_ddzt, txt_bch, txt_sjhm, network_line;
	private SharedPreferences preferences;
	private String ddbh;
	private DykJsonHttpResponseHandler responseHandler;
	private LinearLayout layout_ztgl;
	private Button dqwz;
	/**
	 * Set by the first status-0 failure and cleared by any success or by a second failure, so a
	 * run of failures reposts at most once before giving up.
	 */
	private boolean changeNet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddgzmx);
		preferences = this.getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);

		ddbh = getIntent().getStringExtra("ddbh");

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);

		txt_ddh = (TextView) findViewById(R.id.txt_ddh);
		txt_vin = (TextView) findViewById(R.id.txt_vin);
		txt_cx = (TextView) findViewById(R.id.txt_cx);
		txt_ddzt = (TextView) findViewById(R.id.txt_ddzt);
		txt_bch = (TextView) findViewById(R.id.txt_bch);
		txt_sjhm = (TextView) findViewById(R.id.txt_sjhm);
		layout_ztgl = (LinearLayout) findViewById(R.id.layout_ztgl);
		dqwz = (Button) findViewById(R.id.dqwz);
		dqwz.setOnClickListener(this);
		network_line=(TextView) findViewById(R.id.network_line);
		
		// initHandler must run before initddgzmx, because the post passes responseHandler, which
		// would still be null otherwise.
		initHandler();
		initddgzmx();
	}

	private void initddgzmx() {
		RequestParams params = new RequestParams();
		params.put("ddno", ddbh);
		// An empty username is sent when none has been stored yet.
		params.put("username", preferences.getString("username", ""));
		DykHttpService.post(DykURL.ddcxmxZtglUrl, params, responseHandler);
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
									// The header takes the last element as the current state; with
									// entries A, B and C it shows C, while all three still become
									// rows below.
									Ddgz ddgz = ddgzs.get(ddgzs.size() - 1);
									txt_ddh.setText(ddgz.getDdbh());
									txt_vin.setText(ddgz.getVIN());
									txt_cx.setText(ddgz.getCx());
									txt_ddzt.setText(ddgz.getDdzt());
									txt_bch.setText(ddgz.getCph());
									txt_sjhm.setText(ddgz.getTel());
									// The location button is hidden for every other status, so
									// DdwzActivity can only be opened from here while the latest
									// status matches this text.
									if ("车辆在途".equals(ddgz.getDdzt())) {
										dqwz.setVisibility(View.VISIBLE);
									} else {
										dqwz.setVisibility(View.GONE);
									}

									for (Ddgz d : ddgzs) {
										// Rows are appended to layout_ztgl without clearing it
										// first, so each successful response adds another full set
										// of rows.
										View view = LayoutInflater.from(DdgzmxActivity.this).inflate(R.layout.item_dict, null);
										((TextView) view.findViewById(R.id.dict_key)).setText(d.getDdzt());
										((TextView) view.findViewById(R.id.dict_value)).setText(d.getCzsj());
										layout_ztgl.addView(view);
									}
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
				// Status 0 is the only case that switches lines; any other status fails at once
				// and resets the flag.
				if(statusCode==0){
					if(changeNet){
						DykUtil.showToast("请求失败");
						changeNet=false;
					}else{
						changeNet=true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						// NET_STATE toggles between 0 and 1, and kBaseURL changes with it; both
						// are static, so they stay changed for the rest of the process. For
						// example, NET_STATE 0 becomes 1 and the request is reposted, and a second
						// status 0 then toasts failure instead of switching back.
						if(DykURL.NET_STATE==0){
							DykURL.NET_STATE=1;
							DykURL.kBaseURL="http://203.0.113.10/rfidnew";
							network_line.setText("");
						}else{
							DykURL.NET_STATE=0;
							DykURL.kBaseURL="http://203.0.113.20/rfidnew";
							network_line.setText("");
						}
						initddgzmx();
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
		case R.id.dqwz:
			Intent intent = new Intent(DdgzmxActivity.this, DdwzActivity.class);
			// The same order number is handed on so the map screen queries the same order.
			intent.putExtra("ddbh",ddbh);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
