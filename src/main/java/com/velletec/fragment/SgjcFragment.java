/*
 * Drives a manual vehicle check-in screen: the user types a VIN, and tapping upload validates it
 * and starts a location fix through the shared LocationClient. A fix with non-zero coordinates
 * fills the latitude and longitude labels and launches the system camera. The camera result is
 * rotated, shown as a thumbnail and size-checked. saveSgjc then posts the VIN, stored username,
 * coordinates and a compressed copy of the photo. The shared responseHandler reports the outcome
 * and resets the form, or on a status-0 failure swaps the base URL once and resubmits.
 */
package com.velletec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.Context;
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

public class SgjcFragment extends Fragment implements View.OnClickListener {

	/**
	 * Application singleton; supplies the screen metrics used for the scroll view height and the
	 * shared LocationClient.
	 */
	DykApplication mApplication;

	private EditText vin_edit;
	private Button upload;
	/**
	 * Last fix written by myListener; both stay 0 until a fix arrives.
	 */
	public double lat, lon;
	private TextView lat_tv, lon_tv;
	private LocationClient mLocationClient;

	// 请求失败时是否已切换过网络线路
	private boolean changeNet = false;

	private String image_dir;
	public static final int TAKE_PHOTOS = 1107;
	public static final int CHOOSE_PICTURE = 1108;
	private ImageView showImg;
	private File imageFile = null;
	private Uri uri;

	/**
	 * Absolute path of the current photo, set by takePhoto and cleared by cleanView;
	 * onActivityResult, saveSgjc and lookBigPicPopup all read it.
	 */
	private String filenewpath = null;
	private String username;
	private TextView shougong_result, network_line;
	private SharedPreferences sf;
	private FlexibleScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_sgjc, container, false);
		mApplication = DykApplication.getInstance();

		scrollView = (FlexibleScrollView) view.findViewById(R.id.scrollView);
		shougong_result = (TextView) view.findViewById(R.id.shougong_result);
		// Subtracts 69 dp converted to pixels from the screen height, e.g. 138 px at density 2.0.
		scrollView.setMinimumHeight((int) (mApplication.getHeight() - mApplication.getDensity() * (44.0 + 25.0)));

		vin_edit = (EditText) view.findViewById(R.id.vin_edit);
		upload = (Button) view.findViewById(R.id.upload);
		// Upload starts inert and gray; the VIN watcher and onActivityResult switch it on only
		// once the field holds 17 characters.
		upload.setOnClickListener(null);

		network_line = (TextView) view.findViewById(R.id.network_line);
		if (DykURL.NET_STATE == 0) {
			network_line.setText("");
		} else {
			network_line.setText("");
		}

		ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));

		sf = getActivity().getSharedPreferences("dyk_preferences", Context.MODE_PRIVATE);
		username = sf.getString("username", "");
		vin_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Input at or beyond 17 characters is cut back to 17. The delete re-enters this
				// watcher with length 17, which keeps the button enabled, so the field never holds
				// more than 17 characters.
				if (s.length() >= 17) {
					ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.drawable.common_btn_blue));
					upload.setOnClickListener(SgjcFragment.this);
					s.delete(17, s.length());
				} else {
					ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
					upload.setOnClickListener(null);
				}
			}
		});

		lat_tv = (TextView) view.findViewById(R.id.lat_tv);
		lon_tv = (TextView) view.findViewById(R.id.lon_tv);

		showImg = (ImageView) view.findViewById(R.id.showImg);
		showImg.setOnClickListener(this);

		initResponseHandler();

		// The client is shared through the application, so this fragment registers its own
		// listener here and removes it in onStop.
		mLocationClient = DykApplication.getInstance().mLocationClient;
		mLocationClient.registerLocationListener(myListener);

		return view;

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
		}
	}

	@Override
	public void onStop() {
		// Stopping the shared client here means each upload tap must register and start it again,
		// which onClick does.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == upload) {
			String vinstr = vin_edit.getText().toString();
			if (vinstr == null || "".equals(vinstr)) {
				DykUtil.showToast("VIN不能为空");
				return;
			} else {
				// Accepts exactly 17 characters: LJD, seven word characters, a literal 0 as the
				// eleventh character, then six digits. The input is upper-cased first, so a
				// lowercase ljd prefix passes.
				String tmpreg = "^LJD\\w{7}0\\d{6}$";
				Pattern pattern = Pattern.compile(tmpreg);
				Matcher matcher = pattern.matcher(vinstr.toUpperCase());
				if (!matcher.matches()) {
					DykUtil.showToast("您输入的VIN不合法，请重新输入");
					return;
				}
			}
			// Order matters: register, start, then request, so the single fix reaches myListener,
			// which continues to the camera.
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
		if (v == showImg) {
			// The enlarged view opens only when a photo path is set and the file is still on disk;
			// after cleanView the path is null and taps do nothing.
			if (Sys.isNotNull(filenewpath)) {
				File file = new File(filenewpath);
				if (file.exists()) {
					lookBigPicPopup();
				}
			}
		}
	}

	private BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			lat = location.getLatitude();
			lon = location.getLongitude();
			Log.i("dyk", lat + "<---lat_Shougongjieche");
			Log.i("dyk", lon + "<---lon_Shougongjieche");
			Log.i("dyk", location.getAddress().address + "<---address_Shougongjieche");
			// A fix with either coordinate exactly 0 is treated as no fix: the labels stay as they
			// were and no photo is taken.
			if (lat != 0 && lon != 0) {
				// Rounds the exact binary value half-up to five decimals, e.g. 31.2304166 is shown
				// as 31.23042. saveSgjc later sends these label strings, not the raw doubles.
				lat_tv.setText(new BigDecimal(lat).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				lon_tv.setText(new BigDecimal(lon).setScale(5, BigDecimal.ROUND_HALF_UP).toString());
				takePhoto();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PHOTOS:
			if (filenewpath != null) {
				File file = new File(filenewpath);
				// An empty file means the camera produced no image; it is deleted and the progress
				// dialog is dismissed.
				if (file.length() == 0) {
					file.delete();
					((SlidingActivity) getActivity()).hideProgressDialog();
				} else {
					String vinstr = vin_edit.getText().toString();
					// Re-evaluates the upload button from the current VIN length, since the field
					// may have changed while the camera was open.
					if ("".equals(vinstr) || vinstr.length() != 17) {
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.color.gray));
						upload.setOnClickListener(null);
					} else {
						ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(R.drawable.common_btn_blue));
						upload.setOnClickListener(this);
					}

					// The size is read before showPhotos rewrites the file, so the 2 MB check
					// applies to the camera's own output.
					long filesize = file.length();
					showPhotos(showImg, filenewpath);

					// Without coordinate text, nothing is sent; the result area is only made
					// visible.
					if (Sys.isNull(lat_tv.getText().toString()) || Sys.isNull(lon_tv.getText().toString())) {
						shougong_result.setVisibility(View.VISIBLE);
						((SlidingActivity) getActivity()).hideProgressDialog();
					} else {

						// 如果图片大小超过2M，提示上传失败
						if (filesize > 2097152) {
							shougong_result.setVisibility(View.VISIBLE);
							shougong_result.setText("图片大小不超过2M，请降低像素拍照上传");
							((SlidingActivity) getActivity()).hideProgressDialog();
						} else {

							shougong_result.setVisibility(View.INVISIBLE);
							((SlidingActivity) getActivity()).showProgressDialog();
							saveSgjc();
						}
					}
				}
			}
		default:
			break;
		}

	}

	/**
	 * Also re-invoked by the failure handler after a line switch, so each call re-reads the form
	 * fields and recompresses the photo from filenewpath.
	 */
	private void saveSgjc() {
		// 提交手工接车信息
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vin", vin_edit.getText().toString());
			// The username comes from dyk_preferences and is an empty string if none was stored.
			jsonObject.put("jxsdm", username);
			jsonObject.put("djgpsx", lat_tv.getText().toString());
			jsonObject.put("djgpsy", lon_tv.getText().toString());
			DykHttpService.stop(getActivity(), true);
			RequestParams params = new RequestParams();
			params.put("params", jsonObject.toString());

			// 压缩图片
			Bitmap bm = null;
			File file2 = null;
			String smallFile = "";
			try {
				// 压缩文件
				File f = new File(filenewpath);
				bm = PictureUtil.getSmallBitmap(filenewpath);
				// 在SD卡上创建一个文件
				FileOutputStream fos = new FileOutputStream(new File(image_dir, "SMALL_" + f.getName()));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				smallFile = "SMALL_" + f.getName();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
				fos.close();
			} catch (Exception e) {
				Log.e("ShougongjiecheFragment", "error", e);
				((SlidingActivity) getActivity()).hideProgressDialog();
				shougong_result.setVisibility(View.VISIBLE);
				shougong_result.setText("图片处理异常，上传失败");
				return;
			}
			// Rebuilt from image_dir plus the SMALL_ name; only this compressed copy is uploaded,
			// under the "file" field.
			file2 = new File(image_dir, smallFile);

			params.put("file", file2);
			DykHttpService.post(DykURL.kShougong, params, responseHandler);

		} catch (JSONException e) {
			((SlidingActivity) getActivity()).hideProgressDialog();
			e.printStackTrace();
			shougong_result.setVisibility(View.VISIBLE);
			shougong_result.setText("服务异常，手工接车失败");
		} catch (FileNotFoundException e) {
			((SlidingActivity) getActivity()).hideProgressDialog();
			e.printStackTrace();
			shougong_result.setVisibility(View.VISIBLE);
			shougong_result.setText("图片文件未找到，手工接车失败");
		}
	}

	// //////////////////////////////////
	// 接车保存
	// //////////////////////////////////
	private DykJsonHttpResponseHandler responseHandler;

	// ///////////////////////////////
	// 初始化手工接车上传的 responseHandler
	// ///////////////////////////////
	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				changeNet = false;
				// Skips all UI work once the fragment is no longer present.
				if (isExist()) {
					((SlidingActivity) SgjcFragment.this.getActivity()).hideProgressDialog();
					if (response != null) {
						String result = response.optString("result", "");
						// The resultInfo text is shown whatever the result code, and the form is
						// reset in both cases.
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

			private void cleanView() {

				ABViewUtil.setBackgroundDrawable(upload, SgjcFragment.this.getResources().getDrawable(R.color.gray));
				upload.setClickable(false);
				lon_tv.setText("");
				lat_tv.setText("");
				// Emptying the VIN fires the text watcher, which grays the button and removes its
				// click listener.
				vin_edit.setText("");
				showImg.setImageBitmap(null);

				filenewpath = null;
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist()) {
					return;
				}
				// Status 0 means no HTTP status was received. The first such failure flips
				// changeNet, toggles DykURL between its two lines and resubmits. A second
				// consecutive one reports failure and clears the flag, so at most one retry
				// happens per submission.
				if (statusCode == 0) {
					if (changeNet) {
						shougong_result.setVisibility(View.VISIBLE);
						shougong_result.setText("上传信息失败");
						((SlidingActivity) SgjcFragment.this.getActivity()).hideProgressDialog();
						changeNet = false;
					} else {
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
						saveSgjc();
					}
				} else {
					shougong_result.setVisibility(View.VISIBLE);
					shougong_result.setText("上传信息失败");
					((SlidingActivity) SgjcFragment.this.getActivity()).hideProgressDialog();
					// An HTTP error status never triggers the line switch and clears any pending
					// retry state.
					changeNet = false;
				}
			}

		};
	}

	// 调用系统相机拍照
	public void takePhoto() {
		// Set on every call, even when the SD checks fail, so saveSgjc always writes into this
		// directory.
		image_dir = Environment.getExternalStorageDirectory() + "/Dyk/Cache/Com/jieche";
		// 如果未插SD卡时
		if (!DykUtil.existSDCard()) {
			DykUtil.showToast(getString(R.string.warn_sd_disable));
		}
		// SD卡中可用空间不足时
		else if (!DykUtil.hasEnoughSDFreeSize()) {
			DykUtil.showToast(getString(R.string.warn_sd_size_low));
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File image_dirs = new File(image_dir);
			// The camera needs the target directory to exist before it can write to the
			// EXTRA_OUTPUT URI.
			if (!image_dirs.exists()) {
				image_dirs.mkdirs();
			}
			imageFile = new File(image_dir, getPhotoFileName());
			filenewpath = imageFile.getAbsolutePath();

			// The camera writes the full image to this file, not into the result Intent;
			// onActivityResult checks the file's length instead.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			Log.i("xgx", filenewpath + "开始地址");
			startActivityForResult(intent, TAKE_PHOTOS);
		}
	}

	// 以当前时间命名照片文件
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Gives names like IMAGE_ followed by yyyyMMdd_HHmmss; two photos taken within the same
		// second get the same name.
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
		// 照片的选择角度
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String orientation = exifInterface != null ? exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
		int matrixNumber = 0;
		// 没有方向信息时按正常方向处理
		switch (orientation != null ? Integer.parseInt(orientation) : ExifInterface.ORIENTATION_NORMAL) {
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
		// 压缩照片
		long fileSize = new File(path).length();
		int scanSize = 1;
		if (fileSize <= 50000L) {
			scanSize = 1;
		} else if (fileSize <= 500000L && fileSize > 50000L) {
			scanSize = 2;
		} else if (fileSize <= 1000000L && fileSize > 500000L) {
			scanSize = 4;
		} else {
			scanSize = 8;
		}
		// 执行压缩照片，并旋转照片
		Bitmap bitmap1 = DykUtil.decodeBigPic(path, scanSize);
		int w = bitmap1.getWidth();
		int h = bitmap1.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(matrixNumber);
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, 0, 0, w, h, matrix, true);
		// Overwrites the original file with the rotated bitmap, so the enlarged view and the later
		// upload both read the upright image.
		DykUtil.writeToFile(bitmap2, path);
		// 以当前时间生成圆角图片项并显示
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String imageTime = dateFormat.format(date);
		// The thumbnail gets rounded corners with radius 40; the capture time is formatted but
		// only passed into the ImageItem.
		ImageItem imageItem = new ImageItem(imageTime, DykUtil.toRoundCorner(bitmap2, 40), path);
		if (imageItem.getSource() != null) {
			v.setImageBitmap(imageItem.getSource());
		}
	}

	// 将需要保存的照片保存到sd中
	public static void saveFile(Bitmap bm, String fileName, String path) throws IOException {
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

	// 放大查看图片
	private void lookBigPicPopup() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View lookBigPicPopupView = inflater.inflate(R.layout.look_bigpic_layout, null);
		// Full-screen and focusable, so it takes input until dismissed.
		final PopupWindow lookBigPicPopup = new PopupWindow(lookBigPicPopupView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// A background drawable is set so the outside-touch setting can take effect.
		lookBigPicPopup.setBackgroundDrawable(new BitmapDrawable());
		lookBigPicPopup.setOutsideTouchable(true);
		lookBigPicPopup.setTouchable(true);
		lookBigPicPopup.setFocusable(true);
		lookBigPicPopup.setAnimationStyle(R.style.PopupWindowAnimation);
		ImageView img = (ImageView) lookBigPicPopupView.findViewById(R.id.big_image);
		Uri uri = Uri.fromFile(new File(filenewpath));
		img.setImageURI(uri);
		// Tapping the enlarged image closes the popup.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookBigPicPopup.dismiss();
			}
		});
		lookBigPicPopup.showAtLocation(img, Gravity.BOTTOM, 0, 0);
	}
}
