/*
 * Shows a query screen that posts a user code and a date range to a remote endpoint, then lists
 * the returned JieCheEntity records with a total count. On creation, initMenu loads today's
 * records; after that, searchMethod uses the dates held in the two date fields, each of which
 * opens a date picker popup that dims the window. Both requests share one response handler. On
 * success with result "000" it parses resultInfo into the adapter; on a failure with status 0 it
 * flips the static line state in DykURL and retries once, using the changeNet flag to tell a first
 * failure from a retried one.
 */
package com.velletec.fragment;

import android.content.Context;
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
import android.widget.PopupWindow.OnDismissListener;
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
import com.velletec.util.ReqTimeUtil;
import com.velletec.util.Sys;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class JiecheChaxunFragment extends Fragment implements View.OnClickListener{
    /**
     * Read from the "dyk_preferences" store in onCreateView (empty string if absent) and sent as
     * "jxsdm" in every request.
     */
    private String username;
	
	private TextView network_line;                                      //线路
	private Button searchBtn;                                           //搜索按钮
    private TextView startTimeTv,endTimeTv;                             //开始、结束时间
    private ScrollView mScrollView;
    
    private LinearLayout layout_count_jieche;	    					//接车单总数层
    private TextView count_jieche;                                   	//接车单总数
 
    private JiecheAdapter adapter;                                        
    private TextView emptyView;                                         //搜索结果为空的时候列表显示的提示信息view  
    private ListView result_list;		                                //结果显示view
    private DykJsonHttpResponseHandler responseHandler;
    
    /**
     * Replaced, not reused, on each successful parse; the adapter receives the new list through
     * refreshList.
     */
    private List<JieCheEntity> jcList;
    
    /**
     * Set to true only after a first status-0 failure; it decides whether the next status-0
     * failure retries or gives up. Any success or final failure resets it to false.
     */
    private boolean changeNet = false;		
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_jieche_chaxun, container, false);
		
		startTimeTv = (TextView) rootView.findViewById(R.id.startTimeTv);
		startTimeTv.setText(Sys.getDate(new Date()));
		startTimeTv.setOnClickListener(this);
		endTimeTv = (TextView) rootView.findViewById(R.id.endTimeTv);
		endTimeTv.setText(Sys.getDate(new Date()));
		endTimeTv.setOnClickListener(this);
		
		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// Screen height minus 69 density-scaled units. For example, a height of 1920 at density 3
		// gives 1920 - 207 = 1713.
		mScrollView.setMinimumHeight((int)(DykApplication.getInstance().getHeight()-(DykApplication.getInstance().getDensity()*(44+25))));

		result_list = (ListView)rootView.findViewById(R.id.result_list);
        emptyView = (TextView)rootView.findViewById(R.id.empty_tip_tv);
        result_list.setEmptyView(emptyView);  
        jcList = new ArrayList<JieCheEntity>();
        adapter = new JiecheAdapter(jcList, getActivity());
		result_list.setAdapter(adapter);
		
		// Must be read before initMenu runs below, since that request sends it.
		username = getActivity().getSharedPreferences("dyk_preferences",Context.MODE_PRIVATE).getString(
				"username", "");   			    
		
		searchBtn = (Button) rootView.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		
		layout_count_jieche = (LinearLayout) rootView.findViewById(R.id.layout_count_jieche);
	    count_jieche = (TextView) rootView.findViewById(R.id.count_jieche);	
	    
		
	    network_line = (TextView) rootView.findViewById(R.id.network_line);
		
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}
		

		// The handler has to exist before initMenu posts, because both request methods pass this
		// same field.
		initResponseHandler();
		initMenu();
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Cleared on any success, so a later status-0 failure gets its own retry again.
				changeNet = false;
				// Views and the activity are touched only while isExist() holds.
				if(isExist()){
					((SlidingActivity) JiecheChaxunFragment.this.getActivity()).hideProgressDialog();
					if(response != null){
						if (response.optString("result","").equals("000")) {
							try {
								jcList.clear();	 
								// A missing or empty resultInfo may yield null, which is replaced
								// by an empty list so that refreshList and the size check never
								// see null.
								jcList = JSON.parseArray(response.optString("resultInfo",""), JieCheEntity.class);
								if (jcList == null) {
									jcList = new ArrayList<JieCheEntity>();
								}
								adapter.refreshList(jcList);
								
								// The count row shows the server's "count_jc" field, not
								// jcList.size(), and only when at least one record came back.
								if (jcList == null || jcList.size()<1) {
									layout_count_jieche.setVisibility(View.GONE);								
								} else {
									String count_jc= response.optString("count_jc");
									count_jieche.setText(count_jc);
					    			layout_count_jieche.setVisibility(View.VISIBLE);
								}							
								
							} catch (Exception e) {
								// A parse exception leaves the adapter on the list it last
								// received, hides the count and reports a JSON error.
								adapter.notifyDataSetChanged();
								layout_count_jieche.setVisibility(View.GONE);
								DykUtil.showToast(R.string.json_exception);
							}
						} else {
							// For any result other than "000", resultInfo is shown as the message
							// text instead of being parsed.
							DykUtil.showToast(response.optString("resultInfo", ""));
						}						
					
						
						result_list.setEmptyView(emptyView);  
				        // The list sits inside a ScrollView, so its height is recomputed after
				        // each refresh to fit the new rows.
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
				// A status of 0 means no HTTP response arrived; only this case triggers the line
				// switch, while any other status ends at once.
				if(statusCode == 0){
					if(changeNet){
						DykUtil.showToast("请求失败");
						((SlidingActivity) JiecheChaxunFragment.this.getActivity()).hideProgressDialog();
						changeNet = false;
					}else{
						// switch to the other network line and retry once
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						// DykURL is static, so swapping NET_STATE between 0 and 1 and its base URL
						// affects every later request too, not just this retry.
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						}else{
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}
						// The retry always goes through searchMethod, which reads the date fields.
						// A failed initMenu is therefore retried with the fields' dates, which are
						// still today's unless the user has changed them.
						searchMethod();
					}
				}else{
					DykUtil.showToast("请求失败");
					((SlidingActivity) JiecheChaxunFragment.this.getActivity()).hideProgressDialog();
					changeNet = false;
				}
			}
		};
	}

	/**
	 * Same request as searchMethod, except both "sjq" and "sjz" are today's date rather than the
	 * field values.
	 */
	private void initMenu() {
		    	((SlidingActivity) getActivity()).showProgressDialog();
		    	// Pending requests are stopped first, so a late response from an older query
		    	// cannot overwrite this one through the shared handler.
		    	DykHttpService.stop(getActivity(), true);
		    	JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("jxsdm", username);
					jsonObject.put("sjq", Sys.getDate(new Date()));
					jsonObject.put("sjz", Sys.getDate(new Date()));
					DykHttpService.stop(getActivity(), true);
					RequestParams params = new RequestParams();
					params.put("params", jsonObject.toString());
					DykHttpService.post(DykURL.kJiecheChaxun, params,responseHandler);
				} catch (Exception e) {
				}
	    }
	 
	 
	    /**
	     * Sends the dates currently shown in startTimeTv and endTimeTv, in whatever text form the
	     * picker left them.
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
				DykHttpService.post(DykURL.kJiecheChaxun, params,responseHandler);
			} catch (Exception e) {
			}
	    }
	 

	@Override
	public void onClick(View v) {
		if (v == searchBtn) {
			// Rapid repeat taps are refused with a toast instead of starting overlapping queries.
			if (ReqTimeUtil.isFastDoubleClick()) {
				DykUtil.showToast("查询点击频繁，请稍后再试！");
	            return;
	        }
			searchMethod();
		}
		if (v == startTimeTv) {			
			// The picker gets the field text with its dashes removed and "000000" appended. For
			// example, "2000-01-02" becomes "20000102000000".
			DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(), startTimeTv.getText().toString().replace("-", "")+"000000", startTimeTv);							
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			// The window is dimmed to half opacity while the popup is open; the dismiss listener
			// sets it back to 1.
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			popWindow.showAtLocation(startTimeTv, Gravity.CENTER, 0, 0);
			popWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		if (v == endTimeTv) {			
			// Same flow as the start field, but seeded from and bound to endTimeTv.
			DatePickerPopWindow popWindow = new DatePickerPopWindow(getActivity(), endTimeTv.getText().toString().replace("-", "")+"000000", endTimeTv);							
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = 0.5f;
			getActivity().getWindow().setAttributes(lp);
			popWindow.showAtLocation(endTimeTv, Gravity.CENTER, 0, 0);
			popWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
	}
}
