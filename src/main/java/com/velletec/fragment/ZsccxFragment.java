/*
 * Runs a date-range query whose rows open an edit screen for the tapped row's VIN. Username and
 * both dates are sent as plain form fields, and a successful response replaces the adapter's list.
 * When a request fails with status 0, the handler flips the static DykURL.NET_STATE and kBaseURL
 * to the other server line and repeats the query once. changeNet records that one retry is in
 * progress, and because the base URL is static, the switch stays in place for later requests.
 */
package com.velletec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.byl.datepicker.DatePickerPopWindow;
import com.velletec.adapter.ZscAdapter;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Ddgz;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.ui.ZscEditActvity;
import com.velletec.util.DykUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ZsccxFragment extends Fragment implements View.OnClickListener {

	private TextView startTimeTv;
	private TextView endTimeTv;
	private Button search;
	private TextView emptyView;
	private ListView result_list;
	private DykJsonHttpResponseHandler responseHandler;
	private List<Ddgz> ddgzs;
	private ZscAdapter zscAdapter;
	private String username;
	private TextView network_line;
	/**
	 * True only between a first status-0 failure and the outcome of its retry.
	 */
	private boolean changeNet = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_zsc_search,
				container, false);
		// Order matters: initView sets the date texts and username that initZscxx reads, and
		// initHandler must build the handler before the post uses it.
		initView(rootView);
		initHandler();
		initZscxx();
		return rootView;
	}

	private void initHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// A success clears the retry flag, so a later status-0 failure again gets one line
				// switch.
				changeNet = false;
				if (isExist()) {
					((SlidingActivity) getActivity()).hideProgressDialog();
					if (response != null) {
						if (response.optString("result", "").equals("000")) {
							try {
								ddgzs.clear();
								ddgzs = JSON.parseArray(
										response.optString("resultInfo", ""),
										Ddgz.class);
								// Fastjson yields null for empty text; an empty list keeps the
								// adapter and the row click handler working on a non-null list.
								if (ddgzs == null) {
									ddgzs = new ArrayList<Ddgz>();
								}
								zscAdapter.refreshList(ddgzs);
							} catch (Exception e) {
								// A parse error leaves the list cleared and shows a JSON error
								// toast.
								zscAdapter.notifyDataSetChanged();
								DykUtil.showToast(R.string.json_exception);
							}
						} else {
							DykUtil.showToast(response.optString("resultInfo",
									""));
						}
						result_list.setEmptyView(emptyView);
						DykUtil.reSetListViewHeight(result_list);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				((SlidingActivity) getActivity()).hideProgressDialog();
				// Only status 0 triggers a line switch; any real HTTP status reports the failure
				// at once and clears the flag.
				if (statusCode == 0) {
					
					// A second status-0 failure in a row gives up instead of switching back and
					// forth forever.
					if (changeNet == true) {
						DykUtil.showToast("请求失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
						changeNet = false;
					} else {
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						// switch to the other server line and retry once
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
							network_line.setText("");
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.20/rfidnew";
							network_line.setText("");
						}
						// Repeats the same form fields and shows the progress dialog again for the
						// retry.
						initZscxx();
					}
				} else {
					DykUtil.showToast("请求失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
					changeNet = false;
				}

			}
		};
	}

	/**
	 * Posts username, sj1 and sj2 as separate form fields taken from the current text of the two
	 * date views.
	 */
	protected void initZscxx() {
		DykHttpService.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("sj1", startTimeTv.getText().toString());
		params.put("sj2", endTimeTv.getText().toString());
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.post(DykURL.zsccxlUrl, params, responseHandler);
	}

	private void initView(View rootView) {
		search = (Button) rootView.findViewById(R.id.search);
		search.setOnClickListener(this);
		network_line = (TextView) rootView.findViewById(R.id.network_line);
		emptyView = (TextView) rootView.findViewById(R.id.empty_tip_tv);
		result_list = (ListView) rootView.findViewById(R.id.result_list);
		result_list.setEmptyView(emptyView);
		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		startTimeTv.setText(Sys.getDate(new Date()));
		startTimeTv.setOnClickListener(this);
		endTimeTv = (TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv.setOnClickListener(this);
		ddgzs = new ArrayList<Ddgz>();
		zscAdapter = new ZscAdapter(ddgzs, getActivity());
		result_list.setAdapter(zscAdapter);
		network_line = (TextView) rootView.findViewById(R.id.network_line);
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}
		
		username = getActivity().getSharedPreferences("dyk_preferences", Activity.MODE_PRIVATE).getString("username", "");

		result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// ddgzs is the list last passed to the adapter, so position indexes the row that
				// was tapped.
				String vin = ddgzs.get(position).getVIN();
				Intent intent = new Intent(getActivity(),ZscEditActvity.class);
				intent.putExtra("vin", vin);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, so the search button shares this handler with the two date texts.
		switch (v.getId()) {
		/**
		 * 起始时间
		 */
		case R.id.startTimeTv:
			showDate(startTimeTv);
			break;
		/**
		 * 结束时间
		 */
		case R.id.endTimeTv:
			showDate(endTimeTv);
			break;
		case R.id.search:
			initZscxx();
			break;
		}
	}

	/**
	 * Opens the date picker for the given text view, seeded from its text with any '-' removed and
	 * "000000" appended, and the picker writes the chosen date back into that view.
	 */
	private void showDate(TextView view) {
		
		DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(),
				view.getText().toString().replace("-", "")+"000000", view);

		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// The window is dimmed while the popup is open; the dismiss listener set after showing it
		// restores full opacity.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);

		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}
}
