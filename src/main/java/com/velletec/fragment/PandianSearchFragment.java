/*
 * Shows a list of inventory results for the user saved in preferences. On view creation it first
 * asks the server for a list of dates. The date handler fills a drop-down menu, shows the first
 * date, and then runs the search, which posts the username and chosen date to one of two endpoints
 * picked by the fragment's position. Both handlers share one flag: on a status-0 failure they
 * switch DykURL to the other base address once and retry, and a second consecutive status-0
 * failure gives up.
 */
package com.velletec.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velletec.adapter.PanDianAdapter;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.PanDianEntity;
import com.velletec.entity.PdSjEntity;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.DykUtil;
import com.velletec.util.ReqTimeUtil;
import com.velletec.view.ConstactMenu;
import com.velletec.view.MyPopuWindow;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PandianSearchFragment extends Fragment implements
		View.OnClickListener {

	private List<PanDianEntity> mList ;
	private ListView result_list;
	private TextView emptyView;
	private PanDianAdapter adapter;
	private TextView currentTimeTv;
	private ConstactMenu mMenu;
	private String username;
	private ScrollView mScrollView;
	private ViewPager mViewPager;
	private LinearLayout layout_count_pandian;
	private TextView count_pandian;
	private TextView network_line;
	private TextView titleTv;
	private Button searchBtn;
	private DykJsonHttpResponseHandler responseHandler;
	private DykJsonHttpResponseHandler timeHandler;
	/**
	 * Set to true after one line switch, and cleared by any success or by the next failure. It is
	 * shared by both handlers, so a status-0 failure in one followed by one in the other counts as
	 * the second attempt.
	 */
	private boolean changeNet = false ;
	String title = "";
	int position = 0;

	/**
	 * The fragment must be created through here, because onCreateView reads "title" and "position"
	 * from the arguments without checking.
	 */
	public static final Fragment newInstance(String title, int position) {
		Fragment f = new PandianSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("position", position);
		f.setArguments(bundle);
		return f;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frame_pandiansearch, container,
				false);
		title = getArguments().getString("title");
        position = getArguments().getInt("position");
        
		mScrollView = (ScrollView)v.findViewById(R.id.scrollView);
		// Minimum height is the screen height minus 69 dp scaled by density, e.g. height 1920 at
		// density 3 gives 1920 - 69*3 = 1713 px.
		mScrollView.setMinimumHeight((int)(DykApplication.getInstance().getHeight() - DykApplication.getInstance().getDensity()*(44.0 + 25.0)));
		
		currentTimeTv = (TextView)v.findViewById(R.id.currentTimeTv);
		result_list = (ListView)v.findViewById(R.id.result_list);
		emptyView = (TextView) v.findViewById(R.id.empty_tip_tv);
		result_list.setEmptyView(emptyView);
		mList = new ArrayList<PanDianEntity>();
		adapter = new PanDianAdapter(mList, getActivity());
		result_list.setAdapter(adapter);
		
		SharedPreferences sp = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		// Defaults to an empty string when nothing is stored; it is sent as "jxsdm" in both
		// requests.
		username = sp.getString("username", "");
	    layout_count_pandian = (LinearLayout)v.findViewById(R.id.layout_count_pandian);
	    count_pandian = (TextView)v.findViewById(R.id.count_pandian);
	    titleTv = (TextView)v.findViewById(R.id.title);
	    titleTv.setText(title);
	    network_line = (TextView) v.findViewById(R.id.network_line);
	    if(DykURL.NET_STATE == 0){
	    	network_line.setText("");
	    }else{
	    	network_line.setText("");
	    }
		// Both handlers must exist before initMenu runs, since it posts with timeHandler.
		initResponseHandler();
		searchBtn = (Button)v.findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		currentTimeTv.setOnClickListener(this);
		// Starts the load chain: the date list arrives first, and its success handler then calls
		// searchMethod.
		initMenu();
		return v;
	}
	
	public void onStart() {
		super.onStart();
	}

	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeNet = false ;
				// Nothing else happens when isExist() reports false, including hiding the progress
				// dialog.
				if(isExist()){
					((SlidingActivity) getActivity()).hideProgressDialog();//关闭加载框
					if (response != null) {
						// "000" is the only result code treated as success; any other code shows
						// resultInfo as the toast text.
						if(response.optString("result", "").equals("000")){
							try {
								mList.clear();
								// parseArray can return null, so it is replaced by an empty list
								// and the adapter never receives null.
								mList = JSON.parseArray(response.optString("resultInfo", ""), PanDianEntity.class);
								if (mList == null) {
									mList = new ArrayList<PanDianEntity>();
								}
								adapter.refreshList(mList);
								// The count row appears only when at least one item came back;
								// optString gives an empty string if "count_pd" is missing.
								if(mList != null && mList.size() >= 1){	
									String countPd = response.optString("count_pd");
									count_pandian.setText(countPd);
									layout_count_pandian.setVisibility(View.VISIBLE);
								}else{
									layout_count_pandian.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// On a parse error the count row is hidden and a JSON error toast
								// is shown instead of new rows.
								adapter.notifyDataSetChanged();
								layout_count_pandian.setVisibility(View.GONE);
								DykUtil.showToast(R.string.json_exception);
							}
						}else{
							DykUtil.showToast(response.optString("resultInfo", ""));
						}
						result_list.setEmptyView(emptyView);
						// The list height is recalculated after every server answer, whether or
						// not it succeeded.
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
				// Status 0 means no HTTP response arrived. The first such failure flips NET_STATE
				// (0 to 1 or 1 to 0) with its base URL and repeats the search. A second one in a
				// row hides the dialog and resets the flag. Any other status fails at once.
				if(statusCode == 0){
					if(changeNet){
		                DykUtil.showToast("请求失败");
		                ((SlidingActivity) getActivity()).hideProgressDialog();
		                changeNet = false ;
					}else{
						changeNet = true ;
		                DykUtil.showToast("正在切换网络线路访问，请稍后");
		                if(DykURL.NET_STATE == 0){
		                	DykURL.NET_STATE = 1;
		                	DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
		                	network_line.setText("");
		                }else{
		                	DykURL.NET_STATE = 0;
		                	DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
		                	network_line.setText("");
		                }
		                searchMethod();
					}
				}else{
					DykUtil.showToast("请求失败");
	                ((SlidingActivity) getActivity()).hideProgressDialog();//关闭加载框
	                changeNet = false ;
				}
				
			}
			
		};
		
		// Handles the date list, whose entries become the choices for the search date.
		timeHandler = new DykJsonHttpResponseHandler(this){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeNet = false ;
				if(isExist()){
					if (response != null) {
						if(response.optString("result", "").equals("000")){
							try {
								List<PdSjEntity> mTimeList = new ArrayList<PdSjEntity>();
								mTimeList = JSON.parseArray(response.optString("resultInfo", ""), PdSjEntity.class);
								// The menu is rebuilt on every successful load. Items are added in
								// server order with their index, and the first entry's url text
								// becomes the shown date.
								mMenu = new ConstactMenu(getActivity());
								if(mTimeList != null && mTimeList.size() > 0){
									for(int i = 0; i < mTimeList.size(); i++){
										mMenu.addItem(mTimeList.get(i).getUrl(),i);
									}
									currentTimeTv.setText(mTimeList.get(0).getUrl());
								}
								mMenu.setOnItemSelectedListener(new MyPopuWindow.OnItemSelectedListener() {
									
									@Override
									public void selected(View view, MyPopuWindow.Item item, int position) {
										// Choosing an item only changes the shown date; the search
										// runs again only when the search button is pressed.
										currentTimeTv.setText(item.toString());
									}
								});
								// Runs even when the date list came back empty, using whatever
								// text currentTimeTv holds.
								searchMethod() ;//查询
							} catch (Exception e) {
								DykUtil.showToast(R.string.json_exception);
							}
						}else{
							DykUtil.showToast(response.optString("resultInfo", ""));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// This handler does not check isExist() before touching views.
				if(statusCode == 0){
					if(changeNet){
		                DykUtil.showToast("请求失败");
		                changeNet = false ;
					}else{
						changeNet = true ;
		                DykUtil.showToast("正在切换网络线路访问，请稍后");
		                if(DykURL.NET_STATE == 0){
		                	DykURL.NET_STATE = 1;
		                	DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
		                	network_line.setText("");
		                }else{
		                	DykURL.NET_STATE = 0;
		                	DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
		                	network_line.setText("");
		                }
		                // After switching lines, the date list is requested again, and its success
		                // runs the search.
		                initMenu();
					}
				}else{
					DykUtil.showToast("请求失败");
	                changeNet = false ;
				}
				
			}
			
		};
	}

	@Override
	public void onClick(View v) {
		if(v == searchBtn){
			// Rapid repeated taps get a toast instead of another request.
			if(ReqTimeUtil.isFastDoubleClick()){
				DykUtil.showToast("查询点击频繁，请稍后再试！");
			}else{
				searchMethod() ;
			}			
		}
		if(v == currentTimeTv){
			// the menu exists only after the time list has been loaded
			if(mMenu == null){
				return;
			}
			if(mMenu.isShowing()){
	    		mMenu.dismiss();
	    	} else {
	    		mMenu.showAsDropDown(currentTimeTv);
			}
		}
	}
	
	private void searchMethod(){
		((SlidingActivity) getActivity()).showProgressDialog();//开启加载框
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			// The date sent is the shown text, which stays at its initial value until the date
			// list has loaded.
			jsonObject.put("dateStr", currentTimeTv.getText().toString());
			
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			String urlStr = null;
			// Only these two positions have an endpoint; any other position leaves urlStr null, so
			// the dialog is closed and a toast shown instead of posting.
			if(position == MenuFragment.PANDIAN_SEARCH_POSITION){
				urlStr = DykURL.kcheckDatePandian ;//盘点结果查询接口
			}else if(position == MenuFragment.WEIPANDIAN_SEARCH){//未盘点接口
				urlStr = DykURL.kcheckWeipandian ;
			}
			if(urlStr == null){//如果盘点url 没有，则界面就有问题。需要查看
				((SlidingActivity) getActivity()).hideProgressDialog();//关闭加载框
				DykUtil.showToast("界面请求异常，联系管理人员");
			}else{
				DykHttpService.post(urlStr, params, responseHandler);	
			}
		} catch (Exception e) {
				// A failure while building the JSON is only logged, and no request is sent.
				e.printStackTrace();
		}
	}
	
	/**
	 * Posts only the username to the date-list endpoint. Unlike searchMethod it opens no progress
	 * dialog, and its result is handled by timeHandler.
	 */
	private void initMenu(){
		DykHttpService.stop(getActivity(), true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("jxsdm", username);
			
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());
			
			// The reply goes to timeHandler, which on success calls searchMethod and on a status-0
			// failure may call this method again after switching lines.
			DykHttpService.post(DykURL.kSearchTimePandian, params, timeHandler);
		} catch (Exception e) {
		}
	}

}
