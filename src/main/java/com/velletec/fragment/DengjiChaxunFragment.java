/*
 * Shows vehicle-pickup registration records for the logged-in user within a date range picked from
 * two date fields. Creating the view fills both dates with today, builds the response handler and
 * posts a query for today right away. The search button posts again with the shown dates, and both
 * posts share one handler that refills the list. When a request fails with status 0, the handler
 * flips the shared DykURL.NET_STATE and kBaseURL to the other line and re-sends once; the
 * changeNet field stops a second retry.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.byl.datepicker.DatePickerPopWindow;
import com.velletec.adapter.JiecheAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.JieCheEntity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 *  接车登记查询
 */
public class DengjiChaxunFragment extends Fragment implements View.OnClickListener{
	
	private ScrollView mScrollView;
	private Button searchBtn;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private TextView network_line;

	private TextView emptyView;
	private ListView result_list;
	private JiecheAdapter adapter;
	
	private DykJsonHttpResponseHandler responseHandler;
	
	private List<JieCheEntity> jcList;
	/**
	 * Set when a status-0 failure has already caused one switch of line and re-send; cleared by
	 * any success or final failure, so each new search gets one retry.
	 */
	private boolean changeNet=false;
	private String username;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_dengji_chaxun, container, false);
		
		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		// Both dates start as today in Sys.getDate format; this text is later sent as sjq/sjz and
		// seeded into the date picker.
		startTimeTv.setText(Sys.getDate(new Date()));
		startTimeTv.setOnClickListener(this);
		
		endTimeTv = (TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv.setOnClickListener(this);
		
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// Minimum height is screen height minus (44 + 25) times density; for example, height 1920
		// at density 3 gives 1920 - 207 = 1713 pixels.
		mScrollView.setMinimumHeight(
				(int)(DykApplication.getInstance().getHeight() - (DykApplication.getInstance().getDensity()*
						(44.0 + 25.0))));
		
		result_list = (ListView) rootView.findViewById(R.id.result_list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_tip_tv);
		result_list.setEmptyView(emptyView);
		
		jcList = new ArrayList<JieCheEntity>();
		adapter = new JiecheAdapter(jcList, getActivity());
		result_list.setAdapter(adapter);
		
		
		// The username is empty if none was saved; it is sent as jxsdm in every query.
		SharedPreferences sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		username = sf.getString("username", "");
		searchBtn = (Button) rootView.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		network_line = (TextView) rootView.findViewById(R.id.network_line);
		if(DykURL.NET_STATE == 0){
			network_line.setText("");
		}else{
			network_line.setText("");
		}
		// The handler must be built before initMenu, because initMenu passes responseHandler to
		// the post at once.
		initResponseHandler();
		initMenu();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Response handler
	 */
	private void initResponseHandler(){
		responseHandler = new DykJsonHttpResponseHandler(DengjiChaxunFragment.this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// A success clears the retry flag, so a later network failure may again switch
				// lines once.
				changeNet = false;
				if(isExist()){
					((SlidingActivity) getActivity()).hideProgressDialog();
					if(response!=null){
						// Only a result of "000" counts as success; resultInfo then holds the JSON
						// array of records, and for any other result it is shown as the message.
						if(response.optString("result", "").equals("000")){
							try {
								jcList.clear();
								// parseArray can give null, which becomes an empty list so the
								// adapter always gets a list and the empty view shows.
								jcList = JSON.parseArray(response.optString("resultInfo",""),
										JieCheEntity.class);
								if (jcList == null) {
									jcList = new ArrayList<JieCheEntity>();
								}
								adapter.refreshList(jcList);
							} catch (Exception e) {
								adapter.notifyDataSetChanged();
								DykUtil.showToast(R.string.json_exception);
							}
						}else{
							DykUtil.showToast(response.optString("resultInfo", ""));
						}
						result_list.setEmptyView(emptyView);
						DykUtil.reSetListViewHeight(result_list);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, throwable, response);
				if (!isExist()) {
					return;
				}
				// Status 0 is the only case that retries. For example, the first such failure sets
				// changeNet, moves NET_STATE from 0 to 1 with the matching base URL and re-sends;
				// a second status-0 failure shows the toast, hides the dialog and clears the flag.
				if(statusCode == 0){
					if(changeNet){
						DykUtil.showToast("请求失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
						changeNet = false;
					}else{
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if(DykURL.NET_STATE == 0){
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}else{
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						}
						// The retry goes through searchMethod, so it uses the dates now shown,
						// which after the first load are still today's.
						searchMethod();
					}
				}else{
					// Any non-zero status ends at once with no line switch.
					DykUtil.showToast("请求失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
					changeNet = false;
				}
				
			}
		};
	}
	
	//菜单
	private void initMenu(){
		((SlidingActivity) getActivity()).showProgressDialog();
		// The first load always asks for today to today, whatever the date fields show.
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			jsonObject.put("sjq", Sys.getDate(new Date()));
			jsonObject.put("sjz", Sys.getDate(new Date()));
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kDengjiChaxun, params, responseHandler);
		} catch (Exception e) {}
	}
	private void searchMethod(){
		((SlidingActivity) getActivity()).showProgressDialog();
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			// The dates are sent as text, in Sys.getDate form or as the picker wrote them into the
			// field.
			jsonObject.put("sjq", startTimeTv.getText().toString());
			jsonObject.put("sjz", endTimeTv.getText().toString());
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			DykHttpService.post(DykURL.kDengjiChaxun, params, responseHandler);
		} catch (Exception e) {}
	}

	@Override
	public void onClick(View v) {
		// These are three separate checks; each view matches at most one.
		if(v == searchBtn){
			searchMethod();
		}
		if(v==startTimeTv){
			DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(),
					startTimeTv.getText().toString().replace("-", "")+"000000",startTimeTv);
			
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
	        // The window is dimmed to half opacity while the picker is open and set back to 1 when
	        // it is dismissed.
	        lp.alpha = 0.5f;
	        getActivity().getWindow().setAttributes(lp);
			popWindow.showAtLocation(startTimeTv, Gravity.CENTER, 0, 0);
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
		            lp.alpha = 1f;
		            getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		if(v==endTimeTv){
			DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(), 
					endTimeTv.getText().toString().replace("-", "")+"000000",endTimeTv);
			WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
	        lp.alpha = 0.5f;
	        getActivity().getWindow().setAttributes(lp);
			popWindow.showAtLocation(endTimeTv, Gravity.CENTER, 0, 0);
			
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
		            lp.alpha = 1f;
		            getActivity().getWindow().setAttributes(lp);
				}
			});
		}

	}
	
}
