/*
 * Lets the user enter a 17-character VIN, take a camera photo into a cache file on external
 * storage, and upload the VIN, the stored username and that photo to one of two URLs picked by
 * position. The VIN watcher attaches the upload button's listener only at 17 characters, and a
 * click runs takePhoto, which creates the target file, keeps its path in filenewpath and launches
 * the camera. onActivityResult reads that same path, has showPhotos rotate, re-save and display
 * the image, then posts it. The shared responseHandler shows resultInfo and clears the form.
 */
package com.velletec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velletec.common.DykApplication;
import com.velletec.common.http.DykHttpService;
import com.velletec.common.http.DykJsonHttpResponseHandler;
import com.velletec.common.http.DykURL;
import com.velletec.entity.ImageItem;
import com.velletec.ui.R;
import com.velletec.ui.SlidingActivity;
import com.velletec.util.ABViewUtil;
import com.velletec.util.DykUtil;
import com.velletec.view.FlexibleScrollView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 退库
 */

public class TuikuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set only by the constructor; title goes to the header, and position is matched against
	 * MenuFragment.TUIKU_DYK and TUIKU_JXS to choose the upload URL, which stays empty if neither
	 * matches.
	 */
	String title = "";
	int position = 1;
	private TextView titleTv;
	DykApplication mApplication;
	private FlexibleScrollView scrollView;
	private ImageView showImg;
	private TextView tuiku_result;
	private Button upload;
	private EditText vin_edit;
	public static final int CHOOSE_PICTURE = 1108;// 图库
	public static final int TAKE_PHOTOS = 1107;// 拍照

	private File imageFile = null;
	private DykJsonHttpResponseHandler responseHandler;

	private String image_dir;
	/**
	 * Path of the file the camera is asked to write; it stays null until the first takePhoto, so
	 * onActivityResult ignores results that arrive before any photo was started.
	 */
	private String filenewpath = null;

	private SharedPreferences sf;
	private String username;

	public TuikuFragment(String title, int position) {
		this.title = title;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_tuiku, container,
				false);
		titleTv = (TextView) rootView.findViewById(R.id.title);
		titleTv.setText(title);

		mApplication = DykApplication.getInstance();
		scrollView = (FlexibleScrollView) rootView
				.findViewById(R.id.scrollView);
		tuiku_result = (TextView) rootView.findViewById(R.id.tuiku_result);

		// Minimum height is the application's height minus 69 density-scaled units, e.g. height
		// 1280 at density 2 gives 1280 - 138 = 1142.
		scrollView.setMinimumHeight((int) (mApplication.getHeight() - mApplication
				.getDensity() * ((44 + 25))));

		vin_edit = (EditText) rootView.findViewById(R.id.vin_edit);
		upload = (Button) rootView.findViewById(R.id.upload);
		ABViewUtil.setBackgroundDrawable(upload, getResources().getDrawable(
				R.color.gray));
		upload.setOnClickListener(null);

		sf = getActivity().getSharedPreferences("dyk_preferences",
				Context.MODE_PRIVATE);
		username = sf.getString("username", "");
		vin_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入满 17 位 VIN 后才允许上传，并截断多余字符
				if (s.length() >= 17) {
					ABViewUtil.setBackgroundDrawable(upload, getResources()
							.getDrawable(R.drawable.common_btn_blue));
					upload.setOnClickListener(TuikuFragment.this);
					// Deleting fires afterTextChanged again, now at exactly 17, where delete(17,
					// 17) removes nothing and the recursion stops; e.g. pasting 20 characters
					// drops the last 3.
					s.delete(17, s.length());
				} else {
					ABViewUtil.setBackgroundDrawable(upload, getResources()
							.getDrawable(R.color.gray));
					upload.setOnClickListener(null);
				}

			}
		});

		showImg = (ImageView) rootView.findViewById(R.id.showImg);
		showImg.setOnClickListener(this);

		initResponseHandler();

		return rootView;

	}

	@Override
	public void onClick(View v) {
		if (v == upload) {
			takePhoto();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outcome is judged from the file rather than from resultCode.
		if (requestCode == TAKE_PHOTOS && filenewpath != null) {
			File file = new File(filenewpath);
			// takePhoto creates the file empty beforehand, so a length of zero means the camera
			// wrote nothing, as after a cancel, and the empty file is removed without uploading.
			if (file.length() == 0) {
				file.delete();
			} else {
				Log.i("xgx", file.length() + "");
				Log.i("xgx", filenewpath + "---图片地址");
				// showPhotos runs before the file is attached below, and it passes the rotated
				// bitmap to DykUtil.writeToFile with this same path.
				showPhotos(showImg, filenewpath);
				try {
					((SlidingActivity) getActivity()).showProgressDialog();
					JSONObject jsonObject = new JSONObject();
					String url = "";
					if (position == MenuFragment.TUIKU_DYK) {
						url = DykURL.kTuikudyk;
					} else if (position == MenuFragment.TUIKU_JXS) {
						url = DykURL.kTuikujxs;
					}
					// The VIN is read at result time; username is the "username" preference read
					// in onCreateView, empty if none is stored.
					jsonObject.put("vin", vin_edit.getText().toString());
					jsonObject.put("jxsdm", username);
					DykHttpService.stop(getActivity(), true);
					RequestParams params = new RequestParams();
					params.put("params", jsonObject.toString());
					params.put("file", file);
					DykHttpService.post(url, params, responseHandler);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Builds the one handler used by the upload; its callbacks touch views only while isExist()
	 * holds, and a non-null reply or a failure hides the progress dialog opened in
	 * onActivityResult.
	 */
	private void initResponseHandler() {
		responseHandler = new DykJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);

				if (isExist()) {
					((SlidingActivity) TuikuFragment.this.getActivity()).hideProgressDialog();
					if (response != null) {
						if (response.optString("result", "")
								.equals("000")) {
							tuiku_result.setVisibility(View.VISIBLE);
							tuiku_result.setText(response.optString("resultInfo", ""));
						} else {
							tuiku_result.setText(response.optString("resultInfo", ""));
						}
						cleanView();
					}
				}
			}

			private void cleanView() {
				ABViewUtil.setBackgroundDrawable(upload, TuikuFragment.this.getResources()
						.getDrawable(R.color.gray));
				upload.setClickable(false);
				// Clearing the text fires the VIN watcher, which also grays the button and
				// detaches its listener.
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
				tuiku_result.setText("上传信息失败");
				((SlidingActivity) TuikuFragment.this.getActivity()).hideProgressDialog();
			}
		};
	}

	// 拍照
	public void takePhoto() {
		image_dir = Environment.getExternalStorageDirectory()
				+ "/Dyk/Cache/Com/jieche";
		if (DykUtil.existSDCard()) {
			if (!DykUtil.hasEnoughSDFreeSize()) {
				DykUtil.showToast(getString(R.string.warn_sd_size_low));
				return;
			} else {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File image_dir_file = new File(image_dir);
				if (!image_dir_file.exists()) {
					image_dir_file.mkdirs();
				}
				// Stored in the field because onActivityResult rebuilds the File from this path
				// when the camera returns.
				filenewpath = image_dir + "/" + getPhotoFileName();
				imageFile = new File(filenewpath);
				if (!imageFile.exists()) {
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));
				Log.i("xgx", filenewpath + "开始地址");
				startActivityForResult(intent, TAKE_PHOTOS);
			}
		} else {
			DykUtil.showToast(getString(R.string.warn_sd_disable));
			return;
		}

	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMAGE'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 照片显示
	@SuppressLint("SimpleDateFormat")
	private void showPhotos(ImageView v, String path) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientation = exif
				.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
		int degress = 0;
		// The EXIF orientation becomes a clockwise rotation; values other than the three
		// rotations, such as mirrored ones, count as no rotation.
		switch (orientation) {
		case android.media.ExifInterface.ORIENTATION_NORMAL:
			degress = 0;
			break;
		case android.media.ExifInterface.ORIENTATION_ROTATE_180:
			degress = 180;
			break;
		case android.media.ExifInterface.ORIENTATION_ROTATE_90:
			degress = 90;
			break;
		case android.media.ExifInterface.ORIENTATION_ROTATE_270:
			degress = 270;
			break;
		default:
			degress = 0;
			break;
		}
		// 按文件大小决定解码时的缩放倍数
		long size = new File(path).length();
		// Thresholds use decimal thousands: up to 50,000 bytes gives 1, up to 500,000 gives 2, up
		// to 1,000,000 gives 4, larger gives 8; e.g. a 700,000-byte photo gives 4.
		int times = 1;
		if (size <= 50 * 1000) {
			times = 1;
		} else if (size <= 500 * 1000 && size > 50 * 1000) {
			times = 2;
		} else if (size <= 1000 * 1000 && size > 500 * 1000) {
			times = 4;
		} else {
			times = 8;
		}
		Bitmap theThumbnail = DykUtil.decodeBigPic(path, times);

		int theThumbnailWidth = theThumbnail.getWidth();
		int theThumbnailHeight = theThumbnail.getHeight();
		Matrix matrix = new Matrix();
		// Rotation uses filtering, and for 90 or 270 degrees the new bitmap's width and height are
		// swapped relative to theThumbnail.
		matrix.postRotate(degress);
		Bitmap newBmp = Bitmap.createBitmap(theThumbnail, 0, 0,
				theThumbnailWidth, theThumbnailHeight, matrix, true);

		DykUtil.writeToFile(newBmp, path);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(date);
		// The view gets item.getSource() rather than newBmp; the item is built from a
		// DykUtil.toRoundCorner copy with argument 40, and its time string is not shown here.
		ImageItem item = new ImageItem(time, DykUtil.toRoundCorner(newBmp, 40),
				path);
		if (item.getSource() != null) {
			v.setImageBitmap(item.getSource());
		}
	}
}
