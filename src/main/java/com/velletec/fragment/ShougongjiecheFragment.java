/*
 * Lets a user enter a VIN, get a location fix, photograph the vehicle and upload the result to the
 * server endpoint chosen by `position`. A valid VIN starts a location request. A non-zero fix
 * fills the latitude and longitude views and opens the camera, which writes to `filenewpath`.
 * `onActivityResult` rotates and downsamples that photo, checks the coordinates and the file size,
 * and then calls `saveSgjc`. `saveSgjc` posts the VIN, username, coordinates and a smaller JPEG
 * copy of the photo. The response handler shows the server's message and clears the form. When a
 * request gets no response, it switches network lines once and retries, using `changeNet` to track
 * the retry.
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

public class ShougongjiecheFragment extends Fragment implements View.OnClickListener {
	
	DykApplication mApplication;
	private DykJsonHttpResponseHandler responseHandler;
	private TextView titleTv;
	private FlexibleScrollView scrollView;
	private EditText vin_edit;
	private ImageView showImg;
	private Button upload;
	private TextView lon_tv;
	private TextView lat_tv;
	private LocationClient mLocationClient;
	/**
	 * Latitude and longitude from the most recent fix; a fix with either value at exactly zero is
	 * not shown and does not open the camera.
	 */
	public double lat;
	public double lon;
	private SharedPreferences sf;
	private int isAdmin;
	private String username;
	private TextView shougong_result;
	String title="";
	/**
	 * Chooses the endpoint and label in `saveSgjc`; the default of 3 is replaced by the argument
	 * read in `onCreateView`.
	 */
	int position = 3;
	private TextView network_line;
	/**
	 * Set to true while the single retry on the other network line is in flight, so a second
	 * failure with no response is reported instead of retried again.
	 */
	private boolean changeNet = false;
	public static final int TAKE_PHOTOS = 1107;
	public static final int CHOOSE_PICTURE = 1108;

	/**
	 * Set in `takePhoto`, then read by `onActivityResult`, `saveSgjc`, the thumbnail click and
	 * `lookBigPicPopup`; `image_dir` also receives the SMALL_ copy that is uploaded.
	 */
	private File imageFile = null;
	private String filenewpath = null;
	private String image_dir;// 拍照保存地址
	
	public ShougongjiecheFragment(){

	}
	public ShougongjiecheFragment(String title,int position){
		this.title = title;
		this.position=position;
	}
	/**
	 * `onCreateView` reads title and position from these arguments, not from the fields set by the
	 * two-argument constructor.
	 */
	public static final Fragment newInstance(String title,int position) {
		Fragment fragment = new ShougongjiecheFragment();
		Bundle bundle= new Bundle();
		bundle.putString("title", title);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_shougongjieche, container, false);
		title = getArguments().getString("title");
		position = getArguments().getInt("position");
		titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText(title);
		mApplication = DykApplication.getInstance();
		
		scrollView = (FlexibleScrollView) view.findViewById(R.id.scrollView);
		shougong_result = (TextView) view.findViewById(R.id.shougong_result);
		network_line = (TextView) view.findViewById(R.id.network_line);
		if(DykURL.NET_STATE==0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}
		// Screen height minus (44 + 25) density-scaled units; for example, a height of 1280 at
		// density 2 gives 1280 - 138 = 1142.
		scrollView.setMinimumHeight((int)(mApplication.getHeight() - mApplication.getDensity() * (44 + 25)));
		vin_edit = (EditText) view.findViewById(R.id.vin_edit);
		upload = (Button) view.findViewById(R.id.upload);
		// The upload button starts gray with no listener, and only the VIN watcher below enables
		// it.
		ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(
				R.color.gray));
		upload.setOnClickListener(null);
		sf = this.getActivity().getSharedPreferences("dyk_preferences",
				Context.MODE_PRIVATE);
		isAdmin = sf.getInt("isAdmin", 0);
		// Sent as `jxsdm` in every upload, and also as `ysgsdm` for the Q position.
		username = sf.getString("username", "");
		vin_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// At 17 or more characters, enables upload and cuts the text to 17. The delete
				// triggers this method again with length 17, which keeps the button enabled; a
				// pasted 20-character string ends up as its first 17 characters.
				if (s.length() >= 17) {
					isAdded();
					ABViewUtil.setBackgroundDrawable(
							upload,
							getResources().getDrawable(
									R.drawable.common_btn_blue));
					upload.setOnClickListener(ShougongjiecheFragment.this);
					s.delete(17, s.length());
				} else {
					ABViewUtil.setBackgroundDrawable(upload, getResources()
							.getDrawable(R.color.gray));
					upload.setOnClickListener(null);
				}
			}
		});
		lat_tv = (TextView) view.findViewById(R.id.lat_tv);
		lon_tv = (TextView) view.findViewById(R.id.lon_tv);
		showImg = (ImageView) view.findViewById(R.id.showImg);
		showImg.setOnClickListener(this);
		initResponseHandler();
		mLocationClient = DykApplication.getInstance().mLocationClient;
		// Registered here, then unregistered and stopped in `onStop`; `onClick` registers again
		// before starting, so each upload attempt gets a listener.
		mLocationClient.registerLocationListener(myListener);
		return view;
	}

	@Override
	public void onStop() {
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.onStop();
	}
	
	/**
	 * Each fix with non-zero coordinates shows them and launches the camera, so a photo is only
	 * ever taken after a location is known.
	 */
	private BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			lat=location.getLatitude();
			lon=location.getLongitude();
			Log.i("dyk", lat+"<---lat_Shougongjieche");
			Log.i("dyk", lon+"<---lon_Shougongjieche");
			Log.i("dyk", location.getAddress().address+"<---address_Shougongjieche");
			if(lat!=0&&lon!=0){
				// Rounds half-up to 5 decimals; for example, 31.2345678 is shown as 31.23457.
				lat_tv.setText(new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				lon_tv.setText(new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				//拍照
				takePhoto();
			}
		}
	};
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
		}

	}

	@Override
	public void onClick(View v) {
		if (v == upload) {
			String vinstr = vin_edit.getText().toString();
			if (vinstr == null || "".equals(vinstr)) {
				DykUtil.showToast("VIN不能为空");
				return;
			}
			// After upper-casing, requires "LJD", then 7 word characters, a literal 0 and 6
			// digits, which is exactly 17 characters. For example, "ljdabcdefg0123456" passes, but
			// a 1 in the eleventh position fails.
			String tmpreg = "^LJD\\w{7}0\\d{6}$";
			Pattern pattern = Pattern.compile(tmpreg);
			Matcher matcher = pattern.matcher(vinstr.toUpperCase());
			if (!matcher.matches()) {
				DykUtil.showToast("您输入的VIN不合法，请重新输入");
				return;
			}
			// Registration is repeated because `onStop` may have removed the listener; the fix
			// arrives at `myListener`, which then opens the camera.
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		// The full-size popup opens only when a photo path has been set and the file is still on
		// disk.
		if (v == showImg && Sys.isNotNull(filenewpath)) {
			File file = new File(filenewpath);
			if (file.exists()) {
				lookBigPicPopup();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTOS) {
			if (filenewpath != null) {
				File file = new File(filenewpath);
				// A zero-length file means the camera wrote nothing, for example because it was
				// cancelled, so the file is deleted and nothing is uploaded.
				if (file.length()==0) {
					file.delete();
					((SlidingActivity) getActivity()).hideProgressDialog();
				} else {
					Log.i("xgx", file.length()+"");
					Log.i("xgx", filenewpath+"---图片地址");
					// The size is read before `showPhotos` overwrites the file with a rotated,
					// downsampled bitmap, so the 2 MB limit applies to the camera's original
					// output.
					long filesize = file.length();
					showPhotos(showImg,filenewpath);
					// Empty coordinate views mean no fix was shown, so the result view is made
					// visible without starting an upload.
					if (Sys.isNull(lat_tv.getText().toString())||
							Sys.isNull(lon_tv.getText().toString())) {
						shougong_result.setVisibility(View.VISIBLE);
						((SlidingActivity) getActivity()).hideProgressDialog();
					} else {
						// The limit is 2 * 1024 * 1024 = 2,097,152 bytes.
						if (filesize>2*1024*1024){
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText("图片大小不超过2M，请降低像素拍照上传");
							((SlidingActivity) getActivity()).hideProgressDialog();
						}else {
							((SlidingActivity) getActivity()).showProgressDialog();
							saveSgjc();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Chooses the URL and error label by `position`; if no branch matches, `url` stays empty.
	 * Builds the JSON parameters, writes a smaller JPEG copy and posts it. Every failure path
	 * hides the progress dialog and resets `changeNet`.
	 */
	private void saveSgjc() {
		
		String url="",errorMsg="";
		try {
			shougong_result.setVisibility(View.INVISIBLE);
			JSONObject jsonObject = new JSONObject();
			if(position==MenuFragment.SHOUGONG_POSITION){
				url = DykURL.kShougong;
				errorMsg = "手工接车";
			}else if(position==MenuFragment.KUCUN_SHOUGONG_POSITION){
				url=DykURL.kSaomiaoManual;
				errorMsg = "库存手工扫描";
			}else if(position==MenuFragment.PANDIAN_SHOUGONG_POSITION){
				url=DykURL.kPandianManual;
				errorMsg = "手工盘点";
			}else if(position==MenuFragment.CHUKU_SHOUGONG_POSITION){
				url=DykURL.kchukuManual;
				errorMsg = "手工分配";
			}else if(position==MenuFragment.Q_SHOUGONG_POSITION){
				url=DykURL.kQShougong;
				errorMsg = "Q手工扫描";
				// Only the Q position adds this extra field.
				jsonObject.put("ysgsdm", username);
			} else if(position==MenuFragment.JCQX_SAOMIAO_SHOUGONG){
				url=DykURL.kJcqxShougong;
				errorMsg = "接车取消手工";
			} else if(position==MenuFragment.XSQX_SHOUGONG){
				url=DykURL.kXsqxShougong;
				errorMsg = "销售取消手工";
			} else if(position==MenuFragment.FPQX_SHOUGONG){
				url=DykURL.kFpqxShougong;
				errorMsg = "分配取消手工";
			} else if(position==MenuFragment.TAG_APPLY){
				url=DykURL.kBdbqShougong;
				errorMsg = "标签补打申请";
			}

			jsonObject.put("vin", vin_edit.getText().toString());
			jsonObject.put("jxsdm", username);
			jsonObject.put("djgpsx", lat_tv.getText().toString());
			jsonObject.put("djgpsy", lon_tv.getText().toString());
			
			// Stops pending requests for this activity before the new post is sent.
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());

			File file2;
			String smallFile;
			try {
				File f = new File(filenewpath);
				// `PictureUtil` produces a reduced bitmap, which is saved as SMALL_<original name>
				// at JPEG quality 80 in `image_dir`; the upload sends this copy, not the original
				// photo.
				Bitmap bm = PictureUtil.getSmallBitmap(filenewpath);
				FileOutputStream fos = new FileOutputStream(new File(image_dir,"SMALL_"+f.getName()));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				smallFile = "SMALL_"+f.getName();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				fos.close();
			} catch (Exception e) {
				Log.e("ShougongjiecheFragment", "error", e);
				((SlidingActivity) getActivity()).hideProgressDialog();
				shougong_result.setVisibility(View.VISIBLE);
				shougong_result.setText("图片处理异常，"+errorMsg+"失败");
				changeNet = false;
				return;
			}

			// Rebuilds the path of the copy written above, using the same directory and name.
			file2 = new File(image_dir,smallFile);
			params.put("file", file2);

			DykHttpService.post(url, params, responseHandler);
		} catch (JSONException e2) {
			((SlidingActivity) getActivity()).hideProgressDialog();
			e2.printStackTrace();
			shougong_result.setVisibility(View.VISIBLE);
			shougong_result.setText("服务异常，"+errorMsg+"失败");
			changeNet = false;
		} catch (FileNotFoundException e) {
			((SlidingActivity) getActivity()).hideProgressDialog();
			e.printStackTrace();
			shougong_result.setVisibility(View.VISIBLE);
			shougong_result.setText("图片文件未找到，"+errorMsg+"失败");
			changeNet = false;
		}
	}
	
	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeNet = false;
				// Views and the activity are used only while `isExist()` reports true.
				if(isExist()){
					((SlidingActivity) ShougongjiecheFragment.this.getActivity()).hideProgressDialog();
					
					if (response != null) {
						// Whether `result` is "000" or not, the server's `resultInfo` is shown and
						// the form is cleared.
						if (response.optString("result", "").equals("000")) {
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
			// Resets the form after a response: gray button, cleared coordinates, VIN and
			// thumbnail. Clearing the VIN also runs the watcher, which removes the click listener.
			private void cleanView() {
				ABViewUtil.setBackgroundDrawable(upload, ShougongjiecheFragment.this.getResources()
						.getDrawable(R.color.gray));
				upload.setClickable(false);
				lon_tv.setText("");
				lat_tv.setText("");
				vin_edit.setText("");
				showImg.setImageBitmap(null);
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				// Status 0 means no HTTP response. The first time, `changeNet` is false, so the
				// line is switched and `saveSgjc` runs again. If that retry also returns 0,
				// `changeNet` is true, so the failure is shown and the flag is reset.
				if(statusCode==0) {
					if(changeNet) {
						changeNet = false;
						shougong_result.setVisibility(View.VISIBLE);
						shougong_result.setText("上传信息失败");
						((SlidingActivity) ShougongjiecheFragment.this.getActivity()).hideProgressDialog();
					} else {
						changeNet = true;
						DykUtil.showToast("正在切换网络线路访问，请稍后");
						// `NET_STATE` alternates between 0 and 1, and `kBaseURL` is set to the
						// matching host; both are static, so later requests keep using the new
						// line.
						if(DykURL.NET_STATE==0) {
							DykURL.NET_STATE = 1;
							DykURL.kBaseURL = "http://203.0.113.10/rfidnew";
							network_line.setText("");
						} else {
							DykURL.NET_STATE = 0;
							DykURL.kBaseURL = "http://203.0.113.20/rfidnew";
							network_line.setText("");
						}
						saveSgjc();
					}
				} else {
					changeNet = false;
					shougong_result.setVisibility(View.VISIBLE);
					shougong_result.setText("上传信息失败");
					((SlidingActivity) ShougongjiecheFragment.this.getActivity()).hideProgressDialog();
				}
			}
		};
	}
	
/**
 * Does nothing except show a toast if external storage is missing or low on space; otherwise it
 * creates the cache directory if needed.
 */
public void takePhoto() {
		this.image_dir = (Environment.getExternalStorageDirectory()+"/Dyk/Cache/Com/jieche");
		if (!DykUtil.existSDCard()) {
			DykUtil.showToast(getString(R.string.warn_sd_disable));
		} else if (!DykUtil.hasEnoughSDFreeSize()) {
			DykUtil.showToast(getString(R.string.warn_sd_size_low));
		} else {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File  image_dirs = new File(this.image_dir);
			if (image_dirs.exists() == false) {
				image_dirs.mkdirs();
			}
			// The name is IMAGE_ followed by the date and time to the second, plus .jpg, so two
			// shots in the same second would share a name.
			imageFile = new File(image_dir, getPhotoFileName());
			filenewpath = imageFile.getAbsolutePath();
			// With EXTRA_OUTPUT the camera writes the full image to this file, which is why
			// `onActivityResult` reads `filenewpath` rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			Log.i("xgx", filenewpath+"开始地址");
			startActivityForResult(intent, TAKE_PHOTOS);
		}
	}
	
	@SuppressLint("SimpleDateFormat") private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@SuppressLint("SimpleDateFormat") private void showPhotos(ImageView v,String path) {
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Maps the EXIF orientation to 0, 90, 180 or 270 degrees; any other value, such as a
		// mirrored one, leaves the rotation at 0.
		int orientation = exifInterface
				.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int matrixNumber = 0;
		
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
				break;

		}
		/*获取旋转角度*/

		File file = new File(path);
		// Chooses the decode sample size from the file length: up to 50,000 bytes gives 1, up to
		// 500,000 gives 2, up to 1,000,000 gives 4, and anything larger gives 8. For example, an
		// 800,000-byte photo is decoded at 4.
		long length = file.length();
		int scanSize = 1;
		if(length<=50000) {
			scanSize = 1;
		} else if(length<=500000&&length>50000) {
			scanSize = 2;
		} else if(length<=1000000&&length>500000) {
			scanSize = 4;
		} else {
			scanSize = 8;
		}
		/*获取bitmap*/
		
		Bitmap bitmap1 = DykUtil.decodeBigPic(path, scanSize);
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();
		Matrix matrix = new Matrix();
		// Rotates with filtering, then `writeToFile` overwrites the original path, so the file
		// that is later size-checked again and uploaded is this upright, downsampled version.
		matrix.postRotate(matrixNumber);
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, 0, 0, width, height,
				matrix, true);
		DykUtil.writeToFile(bitmap2, path);
		/*旋转图片*/

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String imageTime = dateFormat.format(date);
		// The rounded corners with radius 40 apply only to the bitmap shown in the view; the file
		// on disk keeps square corners.
		ImageItem imageItem = new ImageItem(imageTime, DykUtil.toRoundCorner(bitmap2, 40),path);
		if (imageItem.getSource() != null) {
			v.setImageBitmap(imageItem.getSource());
		}
	}
	
	/**
	 * Creates the folder and file if they are absent, then writes the bitmap as JPEG at quality
	 * 100, replacing any existing contents.
	 */
	public static void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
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
	
	private void lookBigPicPopup() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lookBigPicPopupView = inflater.inflate(
				R.layout.look_bigpic_layout, null);
		// A full-screen, focusable popup that shows the photo from `filenewpath`. The background
		// drawable with outside touch enabled lets a tap outside dismiss it, and tapping the image
		// also closes it.
		final PopupWindow lookBigPicPopup = new PopupWindow(
				lookBigPicPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		lookBigPicPopup.setBackgroundDrawable(new BitmapDrawable());
		lookBigPicPopup.setOutsideTouchable(true);
		lookBigPicPopup.setTouchable(true);
		lookBigPicPopup.setFocusable(true);
		lookBigPicPopup.setAnimationStyle(R.style.PopupWindowAnimation);
		ImageView img = (ImageView) lookBigPicPopupView
				.findViewById(R.id.big_image);
		Uri uri = Uri.fromFile(new File(filenewpath));
		img.setImageURI(uri);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookBigPicPopup.dismiss();
			}
		});
		lookBigPicPopup.showAtLocation(img, Gravity.BOTTOM, 0, 0);
	}
}
