/*
 * Loads and shows outbound records for the stored user between two user-chosen dates, both of
 * which default to today. onCreateView builds the list and adapter, creates the shared response
 * handler, reads the username from preferences and posts a first query at once. The search button
 * repeats the same post after checking click frequency and date order. Both posts report to one
 * handler. On result "000" it replaces the rows and shows a count row when there are any. On a
 * status-0 failure it switches DykURL's shared line once and retries, and changeNet records that
 * the single retry was used.
 */
package com.velletec.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.byl.datepicker.DatePickerPopWindow;
import com.velletec.adapter.ChukuAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.ChukuEntity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.velletec.util.ReqTimeUtil;
import com.velletec.util.Sys;
import com.velletec.view.ConstactMenu;
import com.velletec.view.MyPopuWindow;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChukuSearchFragment extends Fragment implements View.OnClickListener {

	private ScrollView mScrollView;
	private ListView result_list;
	/**
	 * The success handler points this field at a newly parsed list and then passes that list to
	 * the adapter, so it need not be the list the adapter was built with.
	 */
	private List<ChukuEntity> mList;
	private ChukuAdapter adapter;

	private TextView emptyView;

	// 出入库菜单
	private MyPopuWindow mMenuChuku;
	// 出库展示菜单
	private ConstactMenu mMenu;
	/**
	 * Read from "dyk_preferences", or empty if it was never stored; it is sent as jxsdm in every
	 * query.
	 */
	private String username;
	private TextView network_line;

	private Button searchBtn;

	private TextView startTimeTv;
	private TextView endTimeTv;
	private TextView count_chuku;
	private LinearLayout layout_count_chuku;// 出库统计数量
	// 切换线路标志
	private boolean changeNet = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_chuku_search,
				container, false);

		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		// onClick parses both texts with the pattern yyyy-MM-dd, so any other format makes the
		// search throw, and the error is only logged.
		startTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv = (TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// Minimum height is the screen height minus 69 density-scaled units, e.g. height 1920 at
		// density 3 gives 1920 - 207 = 1713.
		mScrollView.setMinimumHeight((int) ((DykApplication.getInstance()
				.getHeight() - DykApplication.getInstance().getDensity()
				* (44.0 + 25.0))));

		result_list = (ListView) rootView.findViewById(R.id.result_list);

		emptyView = (TextView) rootView.findViewById(R.id.empty_tip_tv);

		layout_count_chuku = (LinearLayout) rootView
				.findViewById(R.id.layout_count_chuku);
		count_chuku = (TextView) rootView.findViewById(R.id.count_chuku);

		network_line = (TextView) rootView.findViewById(R.id.network_line);
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}

		result_list.setEmptyView(emptyView);

		mList = new ArrayList<ChukuEntity>();
		adapter = new ChukuAdapter(mList, getActivity());
		result_list.setAdapter(adapter);

		// Must run before initMenuChuku, because that post passes responseHandler, which stays
		// null until this call.
		initResponseHandler();

		SharedPreferences sp = getActivity().getSharedPreferences(
				"dyk_preferences", Context.MODE_PRIVATE);
		username = sp.getString("username", "");

		searchBtn = (Button) rootView.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		startTimeTv.setOnClickListener(this);
		endTimeTv.setOnClickListener(this);

		// Sends the first query right away with the default dates, today to today.
		initMenuChuku();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initMenuRuku() {
	}

	/**
	 * Shows the progress dialog, stops pending requests and posts the user and both date texts as
	 * a single JSON string in the "params" field. The failure handler calls this again to retry,
	 * so the retry reads whatever dates are on screen at that moment. On an exception it logs and
	 * hides the dialog.
	 */
	private void initMenuChuku() {
		try {
			((SlidingActivity) getActivity()).showProgressDialog();
			DykHttpService.stop(getActivity(), true);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", startTimeTv.getText().toString());
			jsonObject.put("sjz", endTimeTv.getText().toString());

			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kcheckDateChuku, params, responseHandler);
		} catch (Exception e) {
			Log.i("xgx", e.getMessage());
			((SlidingActivity) getActivity()).hideProgressDialog();
		}
	}

	/**
	 * One handler serves both the initial query and every search, so they share changeNet and the
	 * same list updates.
	 */
	private DykJsonHttpResponseHandler responseHandler;

	/**
	 * action之 查询出库明细
	 */
	private void initResponseHandler() {

		responseHandler = new DykJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// A success ends any switch-and-retry chain, so the next timeout may switch lines
				// again.
				changeNet = false;
				if (isExist()) {
					((SlidingActivity) getActivity()).hideProgressDialog();
					if (response != null) {
						if (response.optString("result", "").equals("000")) {
							try {

								// If parsing then throws, mList still refers to this cleared list
								// when the catch block notifies the adapter.
								mList.clear();

								mList = JSON.parseArray(
										response.optString("resultInfo", ""),
										ChukuEntity.class);
								// Falls back to an empty list when parseArray returns null, so the
								// size check and adapter never receive null.
								if (mList == null) {
									mList = new ArrayList<ChukuEntity>();
								}
								adapter.refreshList(mList);
								// The count row appears only when at least one row came back;
								// count_ck is shown as sent, or as empty text when absent.
								if (mList != null && mList.size() >= 1) {
									String count = response
											.optString("count_ck");//出库统计数量
									count_chuku.setText(count);
									layout_count_chuku.setVisibility(View.VISIBLE);
								} else {
									layout_count_chuku.setVisibility(View.GONE);
								}

							} catch (Exception e) {
								adapter.notifyDataSetChanged();
								layout_count_chuku.setVisibility(View.GONE);
								DykUtil.showToast(R.string.json_exception);
							}
						} else {
							DykUtil.showToast(response.optString("resultInfo",
									""));
						}

						// Runs for any non-null response, whatever its result code, so the list
						// height is recomputed after errors too.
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

				// First timeout: changeNet is false, so the line is flipped and the query retried.
				// Second timeout: changeNet is true, so the error is shown, the dialog hidden and
				// the flag reset. A later search starts the chain again and flips back.
				if (statusCode == 0) {// 为操作超时

					if (changeNet) {// 已经切换过路线,直接给出提示
						DykUtil.showToast("请求失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
						changeNet = false;
					} else {// 未切换过路线,马上切换,并重新请求
						// The retry skips the click-frequency and date-order checks that the
						// search button applies.
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if (DykURL.NET_STATE == 0) {// 当前外部网络正常，切换为内部网络继续访问
							// NET_STATE and kBaseURL are static on DykURL, so the switch applies
							// to every later request in the app, not only this screen.
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
							network_line.setText("");
						} else {// 当前外部网络不正常，切换为外部网络继续访问
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.20/rfidnew";
							network_line.setText("");
						}

						// 直接调用本上面的代码再执行一次,因为URL已经改了,所以改访问内网或者外网地址
						initMenuChuku();
					}
				} else {
					// Only status 0 triggers a line switch; every other failure ends the chain
					// here.
					DykUtil.showToast("请求失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
					changeNet = false;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == searchBtn) {
			// If ReqTimeUtil reports a repeated click, only a toast is shown and nothing is sent.
			if (ReqTimeUtil.isFastDoubleClick()) {
				DykUtil.showToast("查询点击频繁，请稍后再试！");
				return;
			} else {

				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String str1 = startTimeTv.getText().toString();
					String str2 = endTimeTv.getText().toString();
					Date dt1 = sdf.parse(str1);
					Date dt2 = sdf.parse(str2);
					// before is strict, so equal start and end dates pass and a one-day range is
					// allowed.
					if (dt2.before(dt1)) {
						DykUtil.showToast("选择的结束时间小于在开始时间");
						return;
					}

					((SlidingActivity) getActivity()).showProgressDialog();
					// A date parse failure throws before the dialog is shown, so the catch below
					// only logs.
					DykHttpService.stop(getActivity(), true);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("jxsdm", username);
					jsonObject.put("sjq", startTimeTv.getText().toString());
					jsonObject.put("sjz", endTimeTv.getText().toString());

					DykHttpService.stop(getActivity(), true);
					RequestParams params = new RequestParams();
					params.put("params", jsonObject.toString());
					DykHttpService.post(DykURL.kcheckDateChuku, params,
							responseHandler);
				} catch (Exception e) {
					Log.i("xgx", e.getMessage());
				}

			}
		}
		if (v == startTimeTv) {
			// The picker gets the date with its dashes removed plus six zeros, so yyyy-MM-dd
			// becomes yyyyMMdd000000. It also receives the text view.
			final DatePickerPopWindow popWindow = new DatePickerPopWindow(
					getActivity(), startTimeTv.getText().toString()
							.replace("-", "")
							+ "000000", startTimeTv);

			final WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			// The window is dimmed to half opacity while the picker is open, and the dismiss
			// listener restores full opacity.
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			popWindow.showAtLocation(startTimeTv, Gravity.CENTER, 0, 0);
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

		// Mirrors the start-date branch for the end date.
		if (v == endTimeTv) {
			final DatePickerPopWindow popWindow = new DatePickerPopWindow(
					getActivity(), endTimeTv.getText().toString()
							.replace("-", "")
							+ "000000", endTimeTv);
			
			 final WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			popWindow.showAtLocation(endTimeTv, Gravity.CENTER, 0, 0);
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
}
