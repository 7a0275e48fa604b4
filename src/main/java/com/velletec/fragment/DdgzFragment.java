/*
 * Requests a list of Ddgz records for the stored username as soon as the view is created, and
 * opens DdgzmxActivity with the tapped row's ddbh. initHandler runs before initZtglDdcx, since the
 * post uses the handler. On result "000" the list is replaced with the parsed records; other
 * result codes show resultInfo in a toast. On a status-0 failure it flips the static DykURL line
 * once and repeats the request, and changeNet limits each failure chain to that single retry.
 */
package com.velletec.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velletec.adapter.DdgzAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.Ddgz;
import com.velletec.ui.DdgzmxActivity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DdgzFragment extends Fragment {

	private ScrollView mScrollView;
	private ListView result_list;
	private TextView emptyView;
	private DdgzAdapter ddgzAdapter;
	/**
	 * The item click indexes this field by position. The success handler reassigns it to the
	 * parsed list and passes it to the adapter, which keeps positions aligned with the rows shown.
	 */
	private List<Ddgz> ddgzs;

	private String username;
	private DykJsonHttpResponseHandler responseHandler;
	private TextView network_line;
	// 切换线路标志
	private boolean changeNet = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_ddgz, container, false);

		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// Same sizing as the outbound screen: screen height minus 69 density-scaled units.
		mScrollView.setMinimumHeight((int) ((DykApplication.getInstance()
				.getHeight() - DykApplication.getInstance().getDensity()
				* (44.0 + 25.0))));

		result_list = (ListView) rootView.findViewById(R.id.result_list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_tip_tv);
		result_list.setEmptyView(emptyView);

		ddgzs = new ArrayList<Ddgz>();
		ddgzAdapter = new DdgzAdapter(ddgzs, getActivity());

		result_list.setAdapter(ddgzAdapter);

		network_line = (TextView) rootView.findViewById(R.id.network_line);
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}

		SharedPreferences sp = getActivity().getSharedPreferences(
				"dyk_preferences", Context.MODE_PRIVATE);
		// Missing preference yields an empty username, which is still sent.
		username = sp.getString("username", "");
		initHandler();
		initZtglDdcx();

		((ListView) rootView.findViewById(R.id.result_list))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						String ddbh = ddgzs.get(position).getDdbh();
						Intent intent = new Intent(getActivity(),
								DdgzmxActivity.class);
						intent.putExtra("ddbh", ddbh);
						startActivity(intent);
					}
				});

		return rootView;
	}

	/**
	 * Stops pending requests, shows the dialog and posts the username as a plain form field. The
	 * failure handler calls this again after switching lines, so it always uses the current
	 * kBaseURL.
	 */
	private void initZtglDdcx() {
		DykHttpService.stop(getActivity(), true);
		RequestParams params = new RequestParams();
		params.put("username", username);
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.post(DykURL.ddcxZtglUrl, params, responseHandler);
	}

	private void initHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

				// Resets the flag so that a later timeout may switch lines again.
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
								// Guards against parseArray returning null, so that the adapter
								// and item clicks never see a null list.
								if (ddgzs == null) {
									ddgzs = new ArrayList<Ddgz>();
								}
								ddgzAdapter.refreshList(ddgzs);
							} catch (Exception e) {
								// If parsing throws, ddgzs still refers to the list cleared above,
								// so the adapter is refreshed against empty data.
								ddgzAdapter.notifyDataSetChanged();
								DykUtil.showToast(R.string.json_exception);
							}
						} else {
							DykUtil.showToast(response.optString("resultInfo",
									""));
						}

						// Runs for any non-null response, whether it succeeded or not.
						result_list.setEmptyView(emptyView);

						DykUtil.reSetListViewHeight(result_list);

					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				// First timeout switches lines and retries; a second timeout shows the error and
				// clears changeNet, ending the chain.
				if (statusCode == 0) {// 为操作超时

					if (changeNet) {// 已经切换过路线,直接给出提示
						DykUtil.showToast("请求失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
						changeNet = false;
					} else {// 未切换过路线,马上切换,并重新请求
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if (DykURL.NET_STATE == 0) {// 当前外部网络正常，切换为内部网络继续访问
							// These fields are static, so the new line also applies to the
							// outbound screen and every later request.
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
							network_line.setText("");
						} else {// 当前外部网络不正常，切换为外部网络继续访问
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.20/rfidnew";
							network_line.setText("");
						}

						// 直接调用本上面的代码再执行一次,因为URL已经改了,所以改访问内网或者外网地址
						initZtglDdcx();
					}
				} else {
					// Any non-zero status fails at once without switching lines.
					DykUtil.showToast("请求失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
					changeNet = false;
				}
			}
		};
	}

}
