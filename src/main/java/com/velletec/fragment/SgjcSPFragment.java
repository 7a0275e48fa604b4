/*
 * Runs a manual VIN check-in, stock-count or allocation step that uploads a video or a photo.
 * Typing a 17-character VIN enables the upload button. Tapping it checks for NFC and validates the
 * VIN, then requests a location fix. The location listener fills in the coordinates and starts the
 * video recorder, and the recorder's result sends the VIN, user code, coordinates and file to an
 * endpoint chosen by `position`. A shared response handler shows the server's reply and clears the
 * form. On a failure with status 0 it flips the static network line once and resubmits, using
 * `changeNet` to tell the first attempt from the retry. A separate photo path (`takePhoto`, then
 * `TAKE_PHOTOS`) rotates the picture, shrinks it and posts it.
 */
package com.velletec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.ImageItem;
import com.velletec.ui.R;
import com.velletec.ui.ShipinActivity;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.ABViewUtil;
import com.velletec.util.DykUtil;
import com.velletec.util.PictureUtil;
import com.velletec.util.Sys;
import com.velletec.view.FlexibleScrollView;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SgjcSPFragment extends Fragment implements View.OnClickListener {
	private FlexibleScrollView  scrollView;
	private ImageView showImg;
	private TextView titleTv;
	private TextView lon_tv,lat_tv;
	private Button upload;
	private EditText vin_edit;
	/**
	 * Request codes passed to `startActivityForResult` and matched again in `onActivityResult` to
	 * pick the video or photo branch.
	 */
	public static final int TAKE_PHOTOS = 1107;
	public static final int CHOOSE_PICTURE = 1108;
	public static final int TAKE_VIDEOS = 1109;
	private TextView shougong_result;
	private TextView network_line;
	private SharedPreferences sf;
    private String username;
    private String shipin_dir;//视频录制保存文件夹
	/**
	 * Written by `myListener` on each fix; as primitive doubles they start at 0, which the
	 * listener treats as "no fix".
	 */
	public double lat,lon;
	private String image_dir;//图片文件夹
	private DykJsonHttpResponseHandler responseHandler;
	DykApplication mApplication;
	private LocationClient mLocationClient;
	/**
	 * Called by the shared `LocationClient` after `onClick` starts it. A fix is accepted only when
	 * neither coordinate is 0 or `Double.MIN_VALUE`. Each coordinate is shown rounded half-up to 5
	 * decimals, so 31.2304166 displays as "31.23042". Recording starts only from here, so the
	 * video always follows a usable position.
	 */
	private BDAbstractLocationListener myListener = new BDAbstractLocationListener(){  
        
        public void onReceiveLocation(BDLocation location){  
            lat = location.getLatitude();
    		lon = location.getLongitude();
    		
    			Log.i("dyk",lat+"<---lat_Shougongjieche");
    			Log.i("dyk",lon+"<---lon_Shougongjieche");
    			Log.i("dyk",location.getAddress().address+"<---address_Shougongjieche");
    			if (lat != 0 && lon != 0 && lon!=Double.MIN_VALUE && lat!=Double.MIN_VALUE) {
    				lat_tv.setText(new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
    				lon_tv.setText(new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
    				takeVideo();
    			}
        }  
	}; 
	/**
	 * True only between the first status-0 upload failure and the end of its retry. It is reset on
	 * success, on final failure, on an empty video, on missing coordinates and when `saveSgspjc`
	 * throws.
	 */
	private boolean changeNet = false;
	private File photoFile=null;
	/**
	 * Absolute path of the current video or photo. `onFailure` reads it to resubmit, instance
	 * state preserves it, and `cleanView` clears it after a reply.
	 */
	private String filenewpath=null;
	String title = "";
	int position = 0;
	/**
	 * Stores `title` and `position` in the arguments. `position` is compared with `MenuFragment`
	 * constants to pick the action word in toasts and the upload URL.
	 */
	public static final Fragment newInstance(String title,int position) {
		Fragment fragment = new SgjcSPFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_sgspjc,container, false);
		
		// Relies on the fragment having been built through `newInstance`; otherwise
		// `getArguments()` has no bundle to read.
		title = getArguments().getString("title");
		position = getArguments().getInt("position");
		
		titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText(title);
		
		mApplication = DykApplication.getInstance();
		scrollView = (FlexibleScrollView) view.findViewById(R.id.scrollView);
		shougong_result = (TextView) view.findViewById(R.id.shougong_result);
		
		// Minimum height is the screen height minus 69 dp (44 + 25) converted by density. For
		// example, 1920 px at density 3 gives 1920 − 207 = 1713.
		scrollView.setMinimumHeight((int)(mApplication.getHeight() - mApplication.getDensity()*(44.0+25.0)));
		vin_edit = (EditText)view.findViewById(R.id.vin_edit);
		upload = (Button) view.findViewById(R.id.upload);
		// The button starts gray with no listener, so it cannot trigger anything until the VIN
		// watcher enables it.
		upload.setOnClickListener(null);
		network_line = (TextView) view.findViewById(R.id.network_line);
		// `DykURL.NET_STATE` is a shared static field that `onFailure` also toggles between 0 and
		// 1 when it switches lines.
		if (DykURL.NET_STATE == 0) {
			
			network_line.setText("");
		}else {
			
			network_line.setText("");
		}
		ABViewUtil.setBackgroundDrawable(upload, this.getResources().getDrawable(R.color.gray));
		
		sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
        username = sf.getString("username", "");
        
        vin_edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// At 17 or more characters the button is enabled and the text is cut back to 17.
				// The `delete` call fires this watcher again with exactly 17, which re-enables the
				// button. Pasting 18 characters therefore leaves the first 17; any shorter text
				// disables the button.
				if (s.length()>=17) {
					ABViewUtil.setBackgroundDrawable(upload, SgjcSPFragment.this.getResources().getDrawable(R.drawable.common_btn_blue));
					upload.setOnClickListener(SgjcSPFragment.this);
					s.delete(17, s.length());
				} else 
				{
					ABViewUtil.setBackgroundDrawable(upload, SgjcSPFragment.this.getResources().getDrawable(R.color.gray));
					upload.setOnClickListener(null);
				}
			}
        	
        });
        lat_tv=(TextView)view.findViewById(R.id.lat_tv);
        lon_tv=(TextView)view.findViewById(R.id.lon_tv); 
        showImg = (ImageView)view.findViewById(R.id.showImg);
        showImg.setOnClickListener(this);
        // Restores the VIN, the coordinates and the pending file path, so a result that arrives
        // after the activity is recreated still has its context. `onViewStateRestored` repeats the
        // same restore.
        if(savedInstanceState != null){
        	filenewpath = savedInstanceState.getString("filenewpath");//拍照文件地址
        	String djgpsx = savedInstanceState.getString("djgpsx");
        	String djgpsy = savedInstanceState.getString("djgpsy");
        	String vin = savedInstanceState.getString("vin");
        	vin_edit.setText(vin);
        	lat_tv.setText(djgpsx);
        	lon_tv.setText(djgpsy);
        }
        initResponseHandler();
        // The client belongs to the application object and is shared. The listener is registered
        // here and in `onClick`, and unregistered and stopped in `onStop`.
        mLocationClient = DykApplication.getInstance().mLocationClient;
        mLocationClient.registerLocationListener(myListener);
        return view;
	}
	@Override
	public void onStop(){
		// Stopping the client when the fragment leaves view also ends any location request started
		// by `onClick`.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onStop();
	}
		
	@Override
	public void onClick(View v) {
		if(v==upload){
			// Without the NFC system feature the upload is refused. The toast names the action by
			// `position`: check-in, stock count, or allocation for any other value.
			boolean nfc = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
			if(!nfc){
				String action ;
				if(position == MenuFragment.SGSPJC){
					action = "接车";
				}else if(position == MenuFragment.PANDIAN_SGFP)
				{
					action = "盘点";
				}else
				{
					action = "分配";
				}
				DykUtil.showToast("没有NFC功能的手机不能手工视频"+action);
				return;
			}
			
			String vinstr = vin_edit.getText().toString();
			if (vinstr == null || "".equals(vinstr)) {
				DykUtil.showToast("VIN不能为空");
				return;
			}
			// The uppercased VIN must be "LJD", 7 word characters, a literal 0 and 6 digits, which
			// is 3 + 7 + 1 + 6 = 17 characters. For example "LJD1234567" + "0" + "123456" matches.
			String tmpreg = "^LJD\\w{7}0\\d{6}$";//VIN码规则
			Pattern pattern = Pattern.compile(tmpreg);
			Matcher matcher = pattern.matcher(vinstr.toUpperCase());
			if (!matcher.matches()) {
				DykUtil.showToast("您输入的VIN不合法，请重新输入");
				return;
			}
			// No recording starts here. The next fix that passes `myListener`'s check calls
			// `takeVideo`.
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		
		if (v == showImg) {
			// Plays `uri` as an MP4 through the system viewer, and only when `uri` is non-null.
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/mp4";
				intent.setDataAndType(uri, type);
				startActivity(intent);
			}
		}
	}
	private Uri uri;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {// 回调
		super.onActivityResult(requestCode, resultCode, data);
		// The recorder's result is handled on `RESULT_CANCELED`, with the recorded path in the
		// "filePath" extra. `filenewpath` is cleared first, so a result without data ends the flow
		// without uploading.
		if(requestCode==TAKE_VIDEOS && resultCode==Activity.RESULT_CANCELED){//录制视频 
			filenewpath=null;
			if(data!=null){
				String path = data.getExtras().getString("filePath"); 
				if(path!=null && path.length()>=0) filenewpath=path;
			}
			if(filenewpath!=null && filenewpath.length()>0){
				File file_shipin = new File(filenewpath);
				// A zero-length recording is deleted and the progress dialog hidden; nothing is
				// uploaded.
				if(file_shipin.length()==0){
					file_shipin.delete();
					changeNet=false;
					((SlidingActivity)getActivity()).hideProgressDialog();
				}else{
					// Button state is recomputed from the VIN, because the text may have changed
					// or been restored while the recorder was open.
					String vinstr = vin_edit.getText().toString();
					if ("".equals(vinstr) || vinstr.length()!=17) {
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
						upload.setOnClickListener(null);
					}else {
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.drawable.common_btn_blue));
						upload.setOnClickListener(this);
					}
					// Both coordinate fields must be non-empty before upload. Otherwise the
					// message is shown and the retry flag reset.
					if ("".equals(lat_tv.getText().toString()) || "".equals(lon_tv.getText().toString())) {
						shougong_result.setVisibility(View.VISIBLE);
						shougong_result.setText("经纬度不能为空");
						changeNet=false;
						((SlidingActivity)getActivity()).hideProgressDialog();
					}else{
						shougong_result.setVisibility(View.INVISIBLE);
						((SlidingActivity)getActivity()).showProgressDialog();
						saveSgspjc(file_shipin);
					}
				}
				
			}
			
		}
		else if (requestCode == TAKE_PHOTOS && filenewpath != null){
			// Photo branch: runs only when `takePhoto` set `filenewpath`. An empty capture file is
			// deleted without further action.
			File fileUp = null;
				fileUp =  new File(filenewpath);
				if(fileUp.length()==0){
					fileUp.delete();
				}else{
					String vinstr = vin_edit.getText().toString();
					if ("".equals(vinstr) || vinstr.length()!=17) {
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
						upload.setOnClickListener(null);
					}else {
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.drawable.common_btn_blue));
						upload.setOnClickListener(this);
					}
					// `showPhotos` rewrites the file in place with corrected rotation before the
					// size check. `fileUp.length()` reads the size from disk, so it measures the
					// rewritten image.
					showPhotos(showImg,filenewpath);
					// With missing coordinates the result view is shown but its text is left
					// unchanged.
					if (Sys.isNull(lat_tv.getText().toString()) || Sys.isNull(lon_tv.getText().toString())) {
						shougong_result.setVisibility(View.VISIBLE);
					} else {
						// 2*1024*1024 = 2,097,152 bytes. A larger rotated photo is rejected before
						// any request is built.
						if (fileUp.length() > 2*1024*1024) {
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText("图片大小不超过2M，请降低像素拍照上传");
						} else {
							try {
								shougong_result.setVisibility(View.INVISIBLE);
								((SlidingActivity)getActivity()).showProgressDialog();
						        JSONObject jsonObject = new JSONObject();
						        jsonObject.put("vin", vin_edit.getText().toString());
				        		jsonObject.put("jxsdm", username);
					        	jsonObject.put("djgpsx", lat_tv.getText().toString());
				        	    jsonObject.put("djgpsy", lon_tv.getText().toString());
				        	    DykHttpService.stop(getActivity(), true);
					            RequestParams params = new RequestParams();
					            params.put("params", jsonObject.toString());// 将JsonObject作为一个名为params的参数发送过去
					            
					            // Writes a reduced copy as JPEG at quality 80 into `image_dir`
					            // named "SMALL_" plus the original name. Any failure hides the
					            // dialog, shows an error and returns before posting.
					            String smallFile = "";
					            try {
					            	File f = new File(filenewpath);  
					            	Bitmap bm = PictureUtil.getSmallBitmap(filenewpath);
									FileOutputStream fos = new FileOutputStream(new File(image_dir,"SMALL_" + f.getName()));  
									bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
									smallFile = "SMALL_" + f.getName();
									
									if(bm!=null && !bm.isRecycled()) bm.recycle();
									fos.close();
								} catch (Exception e) {
									Log.e("ShougongjiecheFragment", "error", e);
									((SlidingActivity)getActivity()).hideProgressDialog();
									shougong_result.setVisibility(View.VISIBLE);
									shougong_result.setText("图片处理异常，上传失败");
									return;
								}
					            
					            // The reduced "SMALL_" copy is uploaded, not the full-size photo.
					            File image = new File(image_dir,smallFile);//压缩后的拍照文件
					            params.put("file", image);// 将File作为一个名为file的参数发送过去
					            
					            // The reply goes to the same handler as the video uploads, so
					            // success clears the form the same way.
					            DykHttpService.post(DykURL.kShougong,params,responseHandler);
							} catch (JSONException e) {
								e.printStackTrace();
								shougong_result.setVisibility(View.VISIBLE);
								shougong_result.setText("服务异常，手工接车失败");
							}catch (FileNotFoundException e) {
				                e.printStackTrace();
				                shougong_result.setVisibility(View.VISIBLE);
				                shougong_result.setText("图片文件未找到，手工接车失败");
				            }
						}
					}
				}
				
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("vin",vin_edit.getText().toString());
		outState.putString("djgpsx",lat_tv.getText().toString());
		outState.putString("djgpsy",lon_tv.getText().toString());
		outState.putString("filenewpath",filenewpath);
	}
	public void onViewStateRestored(Bundle savedInstanceState){
		if(savedInstanceState != null){
			filenewpath = savedInstanceState.getString("filenewpath");
			vin_edit.setText(savedInstanceState.getString("vin"));
			lat_tv.setText(savedInstanceState.getString("djgpsx"));
			lon_tv.setText(savedInstanceState.getString("djgpsy"));
        }
	}
	/**
	 * Builds the JSON with the VIN, the username read from preferences (as "jxsdm") and the
	 * displayed coordinates, and attaches the file. Position `SGSPJC` selects `kShougongSp`,
	 * `PANDIAN_SGFP` selects `kSgpdsp`, and any other value selects `kchukuShipinManual`. It is
	 * called for a fresh recording and again for the line-switch retry. Any exception hides the
	 * dialog and resets `changeNet`.
	 */
	private void saveSgspjc(File file){
		try {
        	JSONObject jsonObject = new JSONObject();
    		jsonObject.put("vin", vin_edit.getText().toString());
    		jsonObject.put("jxsdm", username);
    	    jsonObject.put("djgpsx", lat_tv.getText().toString());
    	    jsonObject.put("djgpsy", lon_tv.getText().toString());
    	    DykHttpService.stop(getActivity(), true);
    	    RequestParams params = new RequestParams();
    	    params.put("params", jsonObject.toString());// 将JsonObject作为一个名为params的参数发送过去
    	    params.put("file", file);
    	    String url = DykURL.kShougongSp;
    		if (position == MenuFragment.SGSPJC) {
    			url = DykURL.kShougongSp;
    		}else if(position == MenuFragment.PANDIAN_SGFP)
    		{
    			url = DykURL.kSgpdsp;
    		}else
    		{
    			url = DykURL.kchukuShipinManual;
    		}
    	    DykHttpService.post(url,params,responseHandler);
	    } catch (Exception e) {
	    	((SlidingActivity)getActivity()).hideProgressDialog();
	    	changeNet=false;
	    }
	}
	
	/**
	 * Creates the handler once per view, passing the fragment to its constructor. View updates are
	 * guarded by `isExist()`.
	 */
	private void initResponseHandler(){
		responseHandler = new DykJsonHttpResponseHandler(this){
			
			@Override
	        public void onSuccess(int statusCode, JSONObject response) {
	            super.onSuccess(statusCode, response);
    			// Cleared before the `isExist()` check, so a success always ends any retry cycle.
    			changeNet=false;
	            if (isExist()) {
					((SlidingActivity)SgjcSPFragment.this.getActivity()).hideProgressDialog();
			         if (response != null) {
						String result = response.optString("result", "");
						// Either result code shows the server's "resultInfo" text, and any
						// non-null reply then clears the form.
						if (result.equals("000")) {
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText(response.optString("resultInfo", ""));
						} else {
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText(response.optString("resultInfo", ""));
						}
						cleanView();
					}
			    }
			}
			// Clearing `vin_edit` fires the VIN watcher with empty text, which also detaches the
			// button's listener. Nulling `filenewpath` stops a later failure from resubmitting the
			// old file.
			private void cleanView(){
				ABViewUtil.setBackgroundDrawable(upload, SgjcSPFragment.this.getResources().getDrawable(R.color.gray));
				upload.setClickable(false);
			    lon_tv.setText("");
			    lat_tv.setText("");
			    vin_edit.setText("");
			    filenewpath=null;
			}
			
			@Override
	        public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
	            super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				if(statusCode==0){
				    if(changeNet){
				    	shougong_result.setVisibility(View.VISIBLE);
						shougong_result.setText("上传信息失败");
						((SlidingActivity)SgjcSPFragment.this.getActivity()).hideProgressDialog();
	    				changeNet=false;
					}else{
						
						changeNet=true;
						// Without a file path there is nothing to resubmit, so the retry is
						// dropped and the user is asked to record again.
						if(filenewpath==null||"".equals(filenewpath)){
							((SlidingActivity)SgjcSPFragment.this.getActivity()).hideProgressDialog();
							changeNet=false;
							DykUtil.showToast("调用视频录制异常，请重新录制视频");
						}else{
							DykUtil.showToast("正在切换网络线路访问，请稍后");
							// 切换到另一条网络线路后重新上传
							if (DykURL.NET_STATE == 0) {
								
								// The line switch rewrites the static `NET_STATE` and `kBaseURL`
								// shared with the rest of the app. It swaps between the two
								// configured hosts on each retry.
								DykURL.NET_STATE = 1;
								DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
								network_line.setText("");
							}else {
								
								DykURL.NET_STATE = 0;
								DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
								network_line.setText("");
							}
							File file = new File(filenewpath);
							saveSgspjc(file);
						}
					}
		    	}else{
		    		shougong_result.setVisibility(View.VISIBLE);
					shougong_result.setText("上传信息失败");
					((SlidingActivity)SgjcSPFragment.this.getActivity()).hideProgressDialog();
    				changeNet=false;
		    	}
	        }
        };
	}
	
	private void takeVideo(){
		// `ShipinActivity` returns to `onActivityResult` with `TAKE_VIDEOS`, where the upload
		// starts.
		Intent intent = new Intent(getActivity(),ShipinActivity.class);
		startActivityForResult(intent, TAKE_VIDEOS);
   }
	public void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		image_dir = Environment.getExternalStorageDirectory() + "/Dyk/Cache/Com/jieche";// 获得图片文件夹存放路径
		// Checks for a card first, then free space; a non-empty string is the warning to show, and
		// no camera is started.
		String errorState = DykUtil.existSDCard() ? (DykUtil.hasEnoughSDFreeSize() ? "" : getString(R.string.warn_sd_size_low))
				: getString(R.string.warn_sd_disable);
		if (!"".equals(errorState)) {
			DykUtil.showToast(errorState);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File image_dirs = new File(image_dir);
			if (!image_dirs.exists()) {
				image_dirs.mkdirs();
			}
			
			// The path is stored before the camera starts, because the camera writes to
			// `EXTRA_OUTPUT` and the result branch finds the file only through `filenewpath`.
			photoFile=new File(image_dir,getPhotoFileName());
			filenewpath = photoFile.getAbsolutePath();
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			Log.i("xgx", filenewpath+"开始地址");
			startActivityForResult(intent, TAKE_PHOTOS);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getShipinFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'SHIPIN'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".mp4";
	}
	@SuppressLint("SimpleDateFormat")
	private void showPhotos(ImageView v, String path) {
		//根据拍照所得的图片还原拍照图片的方向
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int roatation = 0;
		switch(orientation){
		  case ExifInterface.ORIENTATION_ROTATE_90:
			  roatation = 90;
			  break;
		  case ExifInterface.ORIENTATION_ROTATE_180:
			  roatation = 180;
		      break;
		  case ExifInterface.ORIENTATION_ROTATE_270:
			  roatation = 270;
		      break;
		}
		
		long fileSize = new File(path).length();
		
		int scanSize = 0;
		if(fileSize<=50000){
			scanSize = 1;
		}else if(fileSize<=500000&&fileSize>50000){
			scanSize = 2;
		}else if(fileSize<=1000000&&fileSize>500000){
			scanSize = 4;
		}else{
			scanSize = 8;
		}
		Bitmap bm = DykUtil.decodeBigPic(path,scanSize);
		
		//对所得图片进行旋转
		int width = bm.getWidth();  
		int height = bm.getHeight();  
		Matrix matrix = new Matrix();        
		matrix.postRotate(roatation);       
		Bitmap bitmap2 = Bitmap.createBitmap(bm, 0, 0, width,  height, matrix, true);
		DykUtil.writeToFile(bitmap2, path);
		
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String imageTime = dateFormat.format(date);
		ImageItem imageItem = new ImageItem(imageTime, DykUtil.toRoundCorner(bitmap2, 40), path);
		if (imageItem.getSource() != null) {
			v.setImageBitmap(imageItem.getSource());
		}
	}
	
	/**
	 * Creates the folder and file if missing, then writes `bm` as JPEG at quality 100 through a
	 * buffered stream, flushing before closing.
	 */
	public static void saveFile(Bitmap bm, String fileName,String path) throws IOException {
		String subForder = path;
		File foder = new File(subForder);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(subForder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
	
	/**
	 * Shows the file at `filenewpath` in a full-screen popup. A background drawable with outside
	 * touch enabled lets a touch outside close it, and tapping the image dismisses it.
	 */
	private void lookBigPicPopup() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View lookBigPicPopupView = inflater.inflate(R.layout.look_bigpic_layout, null);
		final PopupWindow lookBigPicPopup = new PopupWindow(lookBigPicPopupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		lookBigPicPopup.setBackgroundDrawable(new BitmapDrawable());
		lookBigPicPopup.setOutsideTouchable(true);
		lookBigPicPopup.setTouchable(true);
		lookBigPicPopup.setFocusable(true);
		lookBigPicPopup.setAnimationStyle(R.style.PopupWindowAnimation); // 设置动画
		ImageView img = (ImageView) lookBigPicPopupView.findViewById(R.id.big_image);
		//加载图片
		Uri uri = Uri.fromFile(new File(filenewpath));
		img.setImageURI(uri);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lookBigPicPopup.dismiss();
			}
		});
		lookBigPicPopup.showAtLocation(img, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Receives fixes without using them; the fragment registers `myListener` with the client
	 * instead.
	 */
	public class MyLocationListener implements  BDLocationListener{
		public void onReceiveLocation(BDLocation location){
			
		}
	}
}
