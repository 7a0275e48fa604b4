/*
 * Lists JcqxEntity records returned by DykURL.kJcqxChauxun for the user name read from
 * "dyk_preferences", bounded by a start and an end date. onCreateView builds the views and the
 * shared response handler, then posts a first query with today's date as both bounds. A search
 * click posts the same query with the text of the two date fields, unless ReqTimeUtil reports a
 * fast repeat click. Every request shows the progress dialog first, and the single responseHandler
 * hides it, fills the adapter from resultInfo and shows count_jcqx when there are rows. Each date
 * field opens a DatePickerPopWindow on tap and dims the window until the popup is dismissed.
 */
package com.velletec.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.velletec.adapter.JcqxAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.JcqxEntity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.velletec.util.ReqTimeUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class JcqxSearchFragment extends Fragment implements View.OnClickListener{
	
	private ListView result_list;
	private TextView emptyView;
	private JcqxAdapter adapter;
	/**
	 * Reassigned to the freshly parsed list on each successful response; the adapter gets the new
	 * list through refreshList.
	 */
	private List<JcqxEntity> jcqxList;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private Button searchBtn;
	private ScrollView mScrollView;
	/**
	 * Empty string when no user name is stored; sent as jxsdm in every request.
	 */
	private String username;
    private TextView count_jcqx ;
    private LinearLayout layout_count_jcqx;
	
	/**
	 * One handler for both initMenu and searchMethod, so both requests update the same list and
	 * count row.
	 */
	private DykJsonHttpResponseHandler responseHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_jcqx_chaxun, container, false);
		
		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		startTimeTv.setText(Sys.getDate(new Date()));
		startTimeTv.setOnClickListener(this);

		endTimeTv =(TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv.setOnClickListener(this);
		 
		// For example, with a height of 1280 px and density 1.5, the minimum is 1280 - 1.5 * 69 =
		// 1176.5, truncated to 1176 px by the int cast.
		mScrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
		// screen height minus 44dp + 25dp
		mScrollView.setMinimumHeight((int)(DykApplication.getInstance().getHeight()-DykApplication.getInstance().getDensity()*(44.0+25.0)));
        
		result_list = (ListView) rootView.findViewById(R.id.result_list);
		emptyView = (TextView)rootView.findViewById(R.id.empty_tip_tv);
		// The tip replaces the list whenever the adapter has no rows, which is the state until the
		// first response loads.
		result_list.setEmptyView(emptyView);
		jcqxList = new ArrayList<JcqxEntity>();
		adapter = new JcqxAdapter(jcqxList,getActivity());
		result_list.setAdapter(adapter);
		
		SharedPreferences sp = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		username = sp.getString("username","");
		 
		searchBtn = (Button) rootView.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
	    
		layout_count_jcqx = (LinearLayout) rootView.findViewById(R.id.layout_count_jcqx);
		count_jcqx = (TextView) rootView.findViewById(R.id.count_jcqx);
		
		// Has to come before initMenu, because initMenu posts with responseHandler right away.
		initResponseHandler();
		
		initMenu();
		
		return rootView;
	}
	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Only when isExist() is true are the dialog and views touched; otherwise the
				// response is ignored.
				if(isExist()){
					((SlidingActivity) JcqxSearchFragment.this.getActivity()).hideProgressDialog();
					if(response != null){
						// Only result "000" is parsed as data; any other code is shown to the user
						// through resultInfo.
						if(response.optString("result","").equals("000")){
							try {
								// Cleared before parsing, so a parse exception leaves this list
								// empty rather than holding the previous rows.
								jcqxList.clear();
								
								jcqxList = JSON.parseArray(response.optString("resultInfo",""), JcqxEntity.class);
								// parseArray may return null, for example for an empty resultInfo;
								// swapping in an empty list keeps refreshList and the size check
								// on a real list.
								if (jcqxList == null) {
									jcqxList = new ArrayList<JcqxEntity>();
								}
								adapter.refreshList(jcqxList);
								
								// An empty list (also from an empty resultInfo) hides the count row.
								if (jcqxList!=null && jcqxList.size()>=1) {
									String countJcqx=response.optString("count_jcqx");
									count_jcqx.setText(countJcqx);
									layout_count_jcqx.setVisibility(View.VISIBLE);
								}else {
									layout_count_jcqx.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// Parse failure path: redraws from what the adapter currently
								// holds, hides the count and shows the JSON error string.
								adapter.notifyDataSetChanged();
								layout_count_jcqx.setVisibility(View.GONE);
								DykUtil.showToast(R.string.json_exception);
							}
							
						}else{
							// Non-success code: the server's resultInfo becomes the toast text.
							DykUtil.showToast(response.optString("resultInfo",""));
						}
						// Reached for both success and error codes, so the list height is reset
						// after every non-null response.
						result_list.setEmptyView(emptyView);
						DykUtil.reSetListViewHeight(result_list);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// Returns before getActivity() is used when isExist() is false, so a late failure
				// touches no views.
				if (!isExist()) {
					return;
				}
				DykUtil.showToast("请求失败");
				((SlidingActivity) JcqxSearchFragment.this.getActivity())
						.hideProgressDialog();
			}
		};
	}
	
	/**
	 * First query sent from onCreateView, with today's date for both sjq and sjz rather than the
	 * field text.
	 */
	private void initMenu(){
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", Sys.getDate(new Date()));
			jsonObject.put("sjz", Sys.getDate(new Date()));
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kJcqxChauxun, params, responseHandler);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Reads sjq and sjz from the date fields, so a date set with the picker is what gets sent.
	 */
	private void searchMethod() {
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", startTimeTv.getText().toString());
			jsonObject.put("sjz", endTimeTv.getText().toString());
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kJcqxChauxun, params, responseHandler);
		} catch (Exception e) {
		}
	}
	@Override
	public void onClick(View v) {
		if(v == searchBtn){
			// A click counted as a fast repeat by ReqTimeUtil shows a toast and sends no request.
			if (ReqTimeUtil.isFastDoubleClick()) {
				DykUtil.showToast("查询点击频繁，请稍后再试！");
				return;
			}
			searchMethod();
		}
		if(v == startTimeTv){
			// Drops the dashes and appends six zeros to build the starting value passed to
			// DatePickerPopWindow.
			String createinitDate = startTimeTv.getText().toString();
			createinitDate = createinitDate.replace("-", "");
			createinitDate = createinitDate + "000000";
			DatePickerPopWindow pop = new DatePickerPopWindow(
					getActivity(), createinitDate, startTimeTv);

			// The window alpha is set to 0.5 while the popup is open, and the dismiss listener
			// sets it back to 1.
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			pop.showAtLocation(startTimeTv, Gravity.CENTER, 0, 0);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity()
							.getWindow().getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		if(v == endTimeTv){
			// Same steps as the start field, using endTimeTv for the starting value and as the
			// anchor.
			String createinitDate = endTimeTv.getText().toString();
			createinitDate = createinitDate.replace("-", "");
			createinitDate = createinitDate + "000000";
			DatePickerPopWindow pop = new DatePickerPopWindow(
					getActivity(), createinitDate, endTimeTv);

			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			pop.showAtLocation(endTimeTv, Gravity.CENTER, 0, 0);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity()
							.getWindow().getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
	}
}
