/*
 * Shows a date-range query screen whose results fill a list and a total-count row. The start and
 * end date texts default to today, and tapping either one opens a date picker popup that writes
 * back into that text. The search button posts the stored username and both dates as one JSON
 * string, and the shared response handler rebuilds the adapter's list. onCreateView builds the
 * handler before initMenu runs the first query, with today as both bounds.
 */
package com.velletec.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.velletec.adapter.XsqxAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.XsqxEntity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class XsqxSearchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Replaced by a fresh parsed list on each successful response rather than filled in place, so
	 * the adapter is handed the new list through refreshList.
	 */
	private List<XsqxEntity> xsqxList;
	private DykJsonHttpResponseHandler responseHandler;
	private ListView result_list;
	private TextView emptyView;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private Button searchBtn;
	private LinearLayout layout_count_xsqx;
	private TextView count_xsqx;
	private XsqxAdapter adapter;
	private String username;
	private ScrollView mScrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_xsqx_chaxun, container, false);
		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		// The picker is later seeded from this text with any '-' removed and "000000" appended, so
		// the text's format determines the picker's start value.
		startTimeTv.setText(Sys.getDate(new Date()));
		startTimeTv.setOnClickListener(this);
		endTimeTv = (TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv.setOnClickListener(this);
		
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// Screen height minus (44 + 25) scaled by density; for example, at density 2 the minimum
		// height is the screen height minus 138 pixels.
		mScrollView.setMinimumHeight((int) (DykApplication.getInstance().getHeight() - DykApplication.getInstance().getDensity() * (44 + 25)));
		
	    result_list = (ListView) rootView.findViewById(R.id.result_list);
	    emptyView = (TextView) rootView.findViewById(R.id.empty_tip_tv);
		// The empty-tip view is shown instead of the list whenever the adapter has no rows.
		result_list.setEmptyView(emptyView);
		xsqxList = new ArrayList<XsqxEntity>();
		adapter = new XsqxAdapter(xsqxList,getActivity());
		result_list.setAdapter(adapter);
		// Falls back to an empty string when no username was saved, and that value is then sent as
		// "jxsdm".
		username = getActivity().getSharedPreferences("dyk_preferences", Activity.MODE_PRIVATE).getString("username", "");
		
		searchBtn = (Button) rootView.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		layout_count_xsqx = (LinearLayout) rootView.findViewById(R.id.layout_count_xsqx);
		count_xsqx = (TextView) rootView.findViewById(R.id.count_xsqx);
		// The handler must exist before initMenu, because initMenu passes responseHandler straight
		// to the post.
		initResponseHandler();
		initMenu();
		
		return rootView;
	}
	
	/**
	 * Runs the first query with today as both bounds, taken from a fresh Date and not from the
	 * text views.
	 */
	private void initMenu() {
		((SlidingActivity)getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", Sys.getDate(new Date()));
			jsonObject.put("sjz", Sys.getDate(new Date()));
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			// The whole query travels as a single form field named "params" that holds the JSON
			// text.
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kXsqxChaxun, params, responseHandler);

		} catch (Exception e) {
		}
	}
	
	private void initResponseHandler() {
		// Both callbacks touch the views and the activity only while isExist() is true, so a late
		// response after the screen is gone does nothing visible.
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (isExist()) {
					((SlidingActivity)getActivity()).hideProgressDialog();
					
					if (response != null) {
						// Only the code "000" is treated as success; any other result shows its
						// resultInfo text as a toast and leaves the list as it was.
						if (response.optString("result", "").equals("000")) {
							try {
								xsqxList.clear();
								xsqxList = JSON.parseArray(response.optString("resultInfo", ""), XsqxEntity.class);
								// Fastjson returns null for empty text, so a missing resultInfo
								// becomes an empty list instead of null reaching the adapter and
								// the size check.
								if (xsqxList == null) {
									xsqxList = new ArrayList<XsqxEntity>();
								}
								adapter.refreshList(xsqxList);
								
								// An empty result hides the count row, so an old total
								// never stays on screen beside an empty list.
								if (xsqxList != null && xsqxList.size() >= 1) {
									// The total is read from the top level of the response and
									// defaults to an empty string if absent.
									String countXsqx = response.optString("count_xsqx");
									count_xsqx.setText(countXsqx);
									layout_count_xsqx.setVisibility(View.VISIBLE);
								} else {
									layout_count_xsqx.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// A parse error leaves the list cleared and hides the count row,
								// so no old total remains on screen.
								adapter.notifyDataSetChanged();
								layout_count_xsqx.setVisibility(View.GONE);
								DykUtil.showToast(R.string.json_exception);
							}
						} else {
							DykUtil.showToast(response.optString("resultInfo", ""));
						}
						result_list.setEmptyView(emptyView);
						// Runs after both the success and error-code branches so the list height
						// matches its new contents.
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
				// A failure keeps the previous list and count on screen and only reports the
				// failure and closes the dialog.
				DykUtil.showToast("请求失败");
				((SlidingActivity)getActivity()).hideProgressDialog();
			}
		};
	}


	/**
	 * Same request as initMenu, except the bounds come from the two date texts, which the picker
	 * may have changed.
	 */
	private void searchMethod() {
		((SlidingActivity)getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", startTimeTv.getText().toString());
			jsonObject.put("sjz", endTimeTv.getText().toString());
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kXsqxChaxun, params, responseHandler);

		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		// These are three separate checks, but a click can match at most one of the three views.
		if (v == searchBtn) {
			searchMethod();
		}
		
		if(v == startTimeTv){
			DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(), startTimeTv.getText().toString().replace("-", "")+"000000", startTimeTv);

			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			// The activity window is dimmed to half opacity while the picker is open; the dismiss
			// listener below restores full opacity.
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
		
		if(v == endTimeTv){
			DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(), endTimeTv.getText().toString().replace("-", "")+"000000", endTimeTv);
			
			WindowManager.LayoutParams lp = getActivity().getWindow()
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
