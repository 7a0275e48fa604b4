/*
 * Runs a label reprint flow: the user enters a 17-character VIN, tapping upload starts a location
 * request, and the first usable fix triggers video capture into a file whose path is kept in
 * filenewpath. When the recording returns, the VIN, dealer username and coordinates are posted as
 * JSON together with the video file to an endpoint chosen by position. The response handler shows
 * the server message and clears the form. On a status-0 failure it switches DykURL's base URL once
 * and resends. The changeNet flag is shared by the upload, error and response paths so that only
 * one such retry happens per upload.
 */
package com.velletec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.ImageItem;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.ABViewUtil;
import com.velletec.util.DykUtil;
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

/**
 * Acts as the click listener for both the upload button and the thumbnail; the upload button is
 * attached or detached as the listener to enable or disable it.
 */
public class BiaoqianBudaFragment extends Fragment implements OnClickListener {

	DykApplication mApplication;

	private FlexibleScrollView scrollView;
	private SharedPreferences sf;
	private TextView titleTv, lat_tv, lon_tv, shougong_result,network_line;
	private ImageView showImg;
	private EditText vin_edit;

	private Button upload;
	private LocationClient mLocationClient;
	private MyLocationListener myListener;
	
	/**
	 * position defaults to 3 but is overwritten from the arguments bundle in onCreateView, and
	 * saveSgjc compares it with MenuFragment tags to pick the upload endpoint.
	 */
	String title = "";
	int position = 3;

	/**
	 * Set from the capture result intent's data when present.
	 */
	private Uri uri;
	public double lat;
	public double lon;
	private int isAdmin;
	private String username;
	
	private DykJsonHttpResponseHandler responseHandler;
	
	public BiaoqianBudaFragment() {
	}
	
	public BiaoqianBudaFragment(String title, int position) {
		this.title = title;
		this.position = position;
	}

	/**
	 * onCreateView reads title and position from getArguments(), so the fragment must be built
	 * here or otherwise given an arguments bundle.
	 */
	public static final Fragment newInstance(String title, int position) {
		Fragment fragment = new BiaoqianBudaFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frame_bqbd, container, false);
		title = getArguments().getString("title");
		position = getArguments().getInt("position");
		titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText(title);

		mApplication = DykApplication.getInstance();

		scrollView = (FlexibleScrollView) view.findViewById(R.id.scrollView);
		shougong_result = (TextView) view.findViewById(R.id.shougong_result);
		network_line = (TextView) view.findViewById(R.id.network_line);
		
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}
		
		// Minimum height is screen height minus density times 69; for example, at density 2.0 the
		// view is 138 px shorter than the screen.
		scrollView.setMinimumHeight((int) (mApplication.getHeight() - mApplication
				.getDensity() * (44 + 25)));

		vin_edit = (EditText) view.findViewById(R.id.vin_edit);
		upload = (Button) view.findViewById(R.id.upload);
		ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
		upload.setOnClickListener(null);
		
		// username is later sent as jxsdm in the upload JSON.
		sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		isAdmin = sf.getInt("isAdmin", 0);
		username = sf.getString("username", "");;
		
		vin_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Upload is enabled only once the text reaches 17 characters, and anything past 17 is
			// deleted; that deletion fires this watcher again with exactly 17 characters, which
			// takes the same enabling branch.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>=17){
					ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.drawable.common_btn_blue));
					upload.setOnClickListener(BiaoqianBudaFragment.this);
					s.delete(17, s.length());
				}else{
					ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
					upload.setOnClickListener(null);
				}
				
			}
		});
		
		lat_tv = (TextView) view.findViewById(R.id.lat_tv);
		lon_tv = (TextView) view.findViewById(R.id.lon_tv);
		
		showImg = (ImageView) view.findViewById(R.id.showImg);
		showImg.setOnClickListener(this);

		// The response handler is built before any upload can start, because saveSgjc passes it to
		// every post.
		initResponseHandler();
		// 定位监听器
		myListener = new MyLocationListener();
		// The location client is the shared one held by DykApplication; the listener registered
		// here receives fixes once onClick starts the client.
		mLocationClient = DykApplication.getInstance().mLocationClient;
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		return view;
	}

	/**
	 * Unregisters and stops the shared client whenever the fragment stops, so onClick registers
	 * the listener again before each start.
	 */
	@Override
	public void onStop() {
		mLocationClient.unRegisterLocationListener(myListener);// 注销掉监听
		mLocationClient.stop(); // 停止定位服务
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == upload) {
			String vinstr = vin_edit.getText().toString();
			if (vinstr == null || "".equals(vinstr)) {
				DykUtil.showToast("VIN不能为空");
				return;
			}
			else{
				// Requires LJD, seven word characters, a literal 0 and six digits, which is 17
				// characters in all; "LJD1234567" followed by "0123456" passes, and the input is
				// upper-cased first, so lowercase letters are accepted.
				String tmpreg="^LJD\\w{7}0\\d{6}$";
				Pattern pattern = Pattern.compile(tmpreg);
				Matcher matcher = pattern.matcher(vinstr.toUpperCase());
				if(!matcher.matches()){
					DykUtil.showToast("您输入的VIN不合法，请重新输入");
					return;
				}
			}
			// Location is requested only after the VIN passes; recording and upload continue from
			// MyLocationListener.onReceiveLocation.
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		// The enlarged view opens only when a capture path exists and the file is on disk.
		if(v == showImg) {
			if (Sys.isNotNull(filenewpath)) {
				File file = new File(filenewpath);
				if (file.exists()) {
					lookBigPicPopup();
				}
			}
		}
	}

	public static final int TAKE_PHOTOS = 1107;
	public static final int CHOOSE_PICTURE = 1108;

	/**
	 * Absolute path of the current recording; recordVideo sets it, cleanView clears it, and the
	 * capture result, the retry and the popup all read it.
	 */
	private String filenewpath = null;
	private String image_dir;

	private File imageFile = null;

	/**
	 * Handles the recording result for request code TAKE_PHOTOS; recordVideo has already stored
	 * the target path, so the file is checked directly rather than taken from the intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTOS) {
			if (data != null) {
				uri = data.getData();
			}
			if (filenewpath != null && filenewpath.length() > 0) {
				File file = new File(filenewpath);
				// A zero-length file is deleted and the progress dialog hidden, with no upload.
				if (file.length() == 0) {
					file.delete();
					changeNet = false;
					((SlidingActivity) getActivity()).hideProgressDialog();
				} else {
					String vinstr = vin_edit.getText().toString();
					// The button state is recomputed from the VIN length, requiring exactly 17
					// characters.
					if("".equals(vinstr) || vinstr.length() != 17){
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
						upload.setOnClickListener(null);
						
					}else{
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.drawable.common_btn_blue));
						upload.setOnClickListener(BiaoqianBudaFragment.this);
					}
					
					// Uploads only when both coordinate labels hold text; otherwise an error is
					// shown and the retry flag reset.
					if(!"".equals(lat_tv.getText().toString()) && !"".equals(lon_tv.getText().toString())){
						shougong_result.setVisibility(View.INVISIBLE);
						((SlidingActivity) getActivity()).showProgressDialog();
						saveSgjc(file);
					}
					else{
						shougong_result.setVisibility(View.VISIBLE);
						shougong_result.setText("经纬度不能为空");
						changeNet = false;
						((SlidingActivity) getActivity()).hideProgressDialog();
					}
					
				}
			}
		}
	}

	/**
	 * True while the single alternate-line retry is in progress; every terminal outcome resets it
	 * to false.
	 */
	private boolean changeNet = false;
	
	/**
	 * Builds the JSON fields from the current form, chooses the apply or paste endpoint from
	 * position, and sends a multipart post with the JSON string as params and the video as file.
	 */
	private void saveSgjc(File file) {
		String url = "";
		String errorMsg ="";
		try {
			shougong_result.setVisibility(View.INVISIBLE);
			JSONObject jsonObject = new JSONObject();
			// The endpoint and the label used in error messages both depend on which menu tag
			// opened this fragment.
			if (position == MenuFragment.TAG_APPLY) {
				url = DykURL.kBdbqShougong;
				errorMsg = "标签补打申请";
			} else if (position == MenuFragment.TAG_NIANTIE) {
				url = DykURL.kBdbqNiantie;
				errorMsg = "标签补打黏贴";
			}

			jsonObject.put("vin", vin_edit.getText().toString());
			jsonObject.put("jxsdm", username);
			jsonObject.put("djgpsx", lat_tv.getText().toString());
			jsonObject.put("djgpsy", lon_tv.getText().toString());

			DykHttpService.stop(getActivity(), true);
			// 上传文件
			RequestParams params = new RequestParams();
			// RequestParams.put with a File throws FileNotFoundException when the file is missing,
			// which the second catch reports.
			params.put("params", jsonObject.toString());
			params.put("file", file);
			DykHttpService.post(url, params, responseHandler);
		} catch (JSONException e) {
			((SlidingActivity) getActivity()).hideProgressDialog();
			e.printStackTrace();
			shougong_result.setVisibility(View.VISIBLE);
			shougong_result.setText("服务异常，"+errorMsg+"失败");
			changeNet = false;
		} catch (FileNotFoundException e) {
			((SlidingActivity) getActivity()).hideProgressDialog();
			e.printStackTrace();
			shougong_result.setVisibility(View.VISIBLE);
			shougong_result.setText("视频文件未找到，"+errorMsg+"失败");
			changeNet = false;
		}

	}

	/**
	 * The anonymous handler reaches the fragment's views and changeNet directly, and isExist is
	 * checked before any UI work.
	 */
	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(
				BiaoqianBudaFragment.this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				super.onSuccess(statusCode, response);

				changeNet = false;
				
				if (isExist()) {
					((SlidingActivity) getActivity()).hideProgressDialog();
					if (response != null) {

						String result = response.optString("result", "");
						if (result.equals("000")) {
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText(response.optString("resultInfo", ""));
						} else {
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText(response.optString("resultInfo", ""));
						}
						// The form is cleared on every non-null response, whatever the result
						// code.
						cleanView();
					}
				}

			}

			// Greys the button, stops clicks, empties the coordinates and VIN, and forgets the
			// video path, so the next upload needs a new VIN, fix and recording.
			private void cleanView() {

				ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
				upload.setClickable(false);
				lon_tv.setText("");
				lat_tv.setText("");
				vin_edit.setText("");
				filenewpath = null;
			}

			// Status 0 gets one retry on the other line; any other status, or a second status-0
			// failure, ends the upload with an error message.
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				if (statusCode == 0) {
					if (changeNet) {
						changeNet = false;
						shougong_result.setVisibility(View.VISIBLE);
						shougong_result.setText("上传信息失败");
						((SlidingActivity) getActivity()).hideProgressDialog();
					} else {
						// The flag is set before resending, so if the retry also fails with status
						// 0, the first branch ends the upload.
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						if (DykURL.NET_STATE == 0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.1/rfidnew";
							network_line.setText("");
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.2/rfidnew";
							network_line.setText("");
						}
						// The retry rebuilds the file from filenewpath and reuses the current form
						// values.
						File file = new File(filenewpath);
						saveSgjc(file);
					}

				} else {
					changeNet = false;
					shougong_result.setVisibility(View.VISIBLE);
					shougong_result.setText("上传信息失败");
					((SlidingActivity) getActivity()).hideProgressDialog();
				}
			}

		};
	}

	/**
	 * Name is SHIPIN_ followed by the current date and time as yyyyMMdd_HHmmss, with .mp4
	 * appended.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getShipinFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'SHIPIN'_"
				+ "yyyyMMdd_HHmmss");

		return dateFormat.format(date) + ".mp4";
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMAGE'_"
				+ "yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Reads the EXIF orientation, decodes a downsampled bitmap, rotates it upright, writes it back
	 * to the same path, and shows a round-cornered copy in the given view.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showPhotos(ImageView v, String path) {
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();

		}
		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int matrixNumber;
		// Only the three rotation tags are mapped to degrees; any other orientation, including
		// flips, is treated as 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			matrixNumber = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrixNumber = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrixNumber = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrixNumber = 270;
			break;
		default:
			matrixNumber = 0;
			break;
		}
		Bitmap bitmap1;
		int scanSize = 1;
		File file = new File(path);
		long s = file.length();
		// Sample size grows with file size: up to 50000 bytes gives 1, up to 500000 gives 2, up to
		// 1000000 gives 4, and anything larger gives 8, so a 700000-byte file decodes at 4.
		if (s <= 50000) {
			scanSize = 1;
		} else if (s <= 500000 && s > 50000) {
			scanSize = 2;
		} else if (s <= 1000000 && s > 500000) {
			scanSize = 4;
		} else {
			scanSize = 8;
		}
		bitmap1 = DykUtil.decodeBigPic(path, scanSize);
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(matrixNumber);
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, 0, 0, width, height,
				matrix, true);
		// Overwrites the source file with the rotated bitmap, so later reads of the path already
		// see the upright image.
		DykUtil.writeToFile(bitmap2, path);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String imageTime = dateFormat.format(date);
		ImageItem imageItem = new ImageItem(imageTime, DykUtil.toRoundCorner(
				bitmap2, 40), path);
		if (imageItem.getSource() != null) {
			v.setImageBitmap(imageItem.getSource());
		}
	}

	// 保存文件
	public static void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
		// Creates the folder and file when absent, then writes the bitmap as JPEG at quality 100,
		// replacing any existing content.
		String subForder = path;
		File foder = new File(subForder);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(subForder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();

	}

	// 录制视频
	public void recordVideo() {
		// Recordings go under Dyk/Cache/Com/jieche on external storage.
		image_dir = Environment.getExternalStorageDirectory()
				+ "/Dyk/Cache/Com/jieche";

		// Nothing is launched when storage is missing or low, and filenewpath keeps its previous
		// value in those cases.
		if (!DykUtil.existSDCard()) {
			DykUtil.showToast(getString(R.string.warn_sd_disable));
		} else if (!DykUtil.hasEnoughSDFreeSize()) {
			DykUtil.showToast(getString(R.string.warn_sd_size_low));
		} else {
			File shipinFile = new File(image_dir);

			if (!shipinFile.exists()) {
				shipinFile.mkdirs();
			}
			File shipinFile1 = new File(image_dir, getShipinFileName());
			// The path is stored before launching so onActivityResult can locate the output when
			// the recorder returns.
			filenewpath = shipinFile1.getAbsolutePath();

			Intent takeVideoIntent = new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE);
			takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(shipinFile1));
			// The result arrives under TAKE_PHOTOS, the only request code onActivityResult
			// handles.
			startActivityForResult(takeVideoIntent, TAKE_PHOTOS);
		}
	}

	/**
	 * Opens a full-screen focusable popup showing the file at filenewpath; tapping the image
	 * dismisses it.
	 */
	private void lookBigPicPopup() {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View lookBigPicPopupView = inflater.inflate(
				R.layout.look_bigpic_layout, null);
		final PopupWindow lookBigPicPopup = new PopupWindow(
				lookBigPicPopupView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);

		// A background drawable is set together with outside-touchable so touches outside the
		// content can close the popup.
		lookBigPicPopup.setBackgroundDrawable(new BitmapDrawable());
		lookBigPicPopup.setOutsideTouchable(true);
		lookBigPicPopup.setTouchable(true);
		lookBigPicPopup.setFocusable(true);
		lookBigPicPopup.setAnimationStyle(R.style.PopupWindowAnimation);

		ImageView img = (ImageView) lookBigPicPopupView.findViewById(R.id.big_image);
		// 获取文件的绝对路径
		File captureFile = new File(filenewpath);
		// 加载文件
		Uri uri = Uri.fromFile(captureFile);
		img.setImageURI(uri);

		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lookBigPicPopup.dismiss();
			}
		});
		lookBigPicPopup.showAtLocation(img, Gravity.BOTTOM, 0, 0);
	}

	// ///百度定位接口
	public class MyLocationListener implements BDLocationListener {
		// 位置发生变化后调用
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are kept in the public lat and lon fields before the zero check, so they
			// update even when the labels don't.
			lat = location.getLatitude();
			lon = location.getLongitude();
			Log.i("dyk", lat + "<---lat_Shougongjieche");
			Log.i("dyk", lon + "<---lon_Shougongjieche");
			Log.i("dyk", location.getAddress().address + "<---address_Shougongjieche");
			// A fix with either coordinate exactly 0.0 is ignored and does not start recording.
			if (lat == 0.0 || lon == 0.0)
				return;
			// Rounds half up to five decimals, so 31.2345678 is shown as 31.23457.
			lat_tv.setText(new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
			lon_tv.setText(new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString());

			// Each accepted fix launches a new recording.
			recordVideo();
		}

	}

}
