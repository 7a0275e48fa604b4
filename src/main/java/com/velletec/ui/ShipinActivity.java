/*
 * Records a video from camera 0 into an Rfid folder on external storage and hands the file path
 * back to the calling activity. While nothing is recording, the surface callbacks open and release
 * the camera preview. The start/stop button lends the camera to a MediaRecorder, and stopping
 * takes it back and releases it. start_flag records whether a recording is running and decides
 * what the button, the surface callbacks and onDestroy do. After a stop, OK returns result 0 with
 * the path in the filePath extra, and Cancel returns result 1 without one.
 */
package com.velletec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.velletec.util.ReqTimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShipinActivity extends Activity implements View.OnClickListener {


    private Button btn_cancel;
    private Button btn_start_end;
    private Button btn_ok;
    private Chronometer record_time;
    private Camera camera = null;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    private boolean start_flag = false;
    private SurfaceView surfaceView;
    private String saveVideoPath = "";
    private String currentVideoFilePath;
    private File vecordFile;

    private static final String TAG = "shipinActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipin);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(ShipinActivity.this);
        btn_start_end = (Button) findViewById(R.id.btn_start_end);
        btn_start_end.setOnClickListener(ShipinActivity.this);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(ShipinActivity.this);
        record_time = (Chronometer) findViewById(R.id.record_time);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Matches the 640x480 video size given to the recorder in configMediaRecorder.
        surfaceHolder.setFixedSize(640, 480);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(mSurfaceCallBack);
    }

    @Override
    public void onClick(View v) {
        Intent videoIntent;
        switch (v.getId()) {
            case R.id.btn_cancel:
                initCamera();
                record_time.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                btn_start_end.setVisibility(View.VISIBLE);
                // Result 1 with no data tells the caller that no video is being returned.
                setResult(1);
                finish();
                break;

            case R.id.btn_ok:
                record_time.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
                btn_start_end.setVisibility(View.VISIBLE);

                videoIntent = getIntent();
                // Reuses the launching intent as the result data. OK is only shown after a stop,
                // so the path has been set; if stopRecord deleted a failed file, the path names no
                // file.
                videoIntent.putExtra("filePath", currentVideoFilePath);
                setResult(0, videoIntent);
                finish();
                break;

            case R.id.btn_start_end:
                // A second tap that comes too soon is ignored, so one double tap cannot start and
                // stop at once.
                if (ReqTimeUtil.isFastDoubleClick()) {
                    break;
                }
                if (start_flag) {
                    // The recorder must stop before camera.lock() takes the camera back from it;
                    // only then can the camera be released.
                    stopRecord();
                    camera.lock();
                    releaseCamera();
                    btn_start_end.setText("开始");
                    btn_start_end.setVisibility(View.GONE);
                    record_time.stop();
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_ok.setVisibility(View.VISIBLE);
                } else {
                    // A null path means storage is not mounted (getSDPath has already shown a
                    // toast), so nothing starts and start_flag is unchanged.
                    if (getSDPath(getApplicationContext()) == null) {
                        break;
                    }
                    // Builds a path such as <storage>/Rfid/VID_yyyyMMdd_HHmmss.mp4, set before
                    // startRecord because configMediaRecorder reads it.
                    currentVideoFilePath = getSDPath(getApplicationContext()) + getVideoName();
                    if (startRecord()) {
                        btn_start_end.setText("结束");
                        record_time.setVisibility(View.VISIBLE);
                        record_time.setBase(SystemClock.elapsedRealtime());
                        record_time.start();
                    } else {
                        // A failed start leaves before the toggle below, so start_flag still says
                        // "not recording".
                        break;
                    }
                }
                // Reached only after a successful start or a completed stop, so the flag always
                // matches the recorder state.
                start_flag = !start_flag;
                break;
        }
    }

    private void initCamera() {
        // Any open camera is released first, since it cannot be opened again while this activity
        // still holds it.
        if (camera != null) {
            releaseCamera();
        }
        try {
            // An open failure is swallowed; camera stays null and the toast below reports it.
            camera = Camera.open(0);
        } catch (Exception e) {
        }
        if (camera == null) {
            Toast.makeText(this, "未能获取到相机！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                configCameraParams();
                camera.startPreview();
            } catch (IOException e) {
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    private void configCameraParams() {
        Camera.Parameters params = camera.getParameters();
        // Any orientation other than landscape rotates the preview by 90 degrees.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            params.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
        } else {
            params.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
        }
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        params.setRecordingHint(true);
        if (params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(true);
        }
        camera.setParameters(params);
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clears the callback and stops the preview before release; setting the field to null
            // makes later release calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean startRecord() {
        // Opens the camera again, then unlock() hands it to the MediaRecorder. If prepare or start
        // fails, the recorder is freed and lock() takes the camera back.
        initCamera();
        boolean isRecord = false;
        if (camera == null) {
            return isRecord;
        }
        camera.unlock();
        configMediaRecorder();
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecord = true;
        } catch (IOException e) {
            Log.d(TAG, "Error starting video recording: " + e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
        return isRecord;
    }

    public void stopRecord() {
        // Listeners are cleared first, so no error or info callback runs on a recorder that is
        // being torn down.
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setOnInfoListener(null);
        mediaRecorder.setPreviewDisplay(null);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when the recording failed (e.g. an error reset the recorder); its file is no video.
            new File(currentVideoFilePath).delete();
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
    }

    private void configMediaRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setOnErrorListener(onErrorListener);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // MediaRecorder needs this order: sources, then output format, then encoders and their
        // settings, then the output file, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        // The audio bit rate is 44100 bits per second.
        mediaRecorder.setAudioEncodingBitRate(44100);
        // Profile rates above 2 MiB/s give 2,097,152, and anything else gives 1,048,576; for
        // example, a profile rate of 2,500,000 gives 2,097,152, and 2,000,000 gives 1,048,576.
        if (mProfile.videoBitRate > 2 * 1024 * 1024) {
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        } else {
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        }
        mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        // Writes a fixed 90-degree rotation into the file, whatever the device orientation, so
        // players turn the video upright.
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setVideoSize(640, 480);
        mediaRecorder.setOutputFile(currentVideoFilePath);
    }

    /**
     * Returns the Rfid folder path with a trailing slash and creates the folder when it is absent;
     * when storage is not mounted, it shows a toast and returns null.
     */
    public static String getSDPath(Context context) {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();

            File file = new File(sdDir.toString() + "/Rfid/");
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            Toast.makeText(context, "请查看您的SD卡是否存在！", Toast.LENGTH_SHORT).show();
            return null;
        }
        return sdDir.toString() + "/Rfid/";
    }

    /**
     * The name comes from the current local time to the second, e.g. VID_yyyyMMdd_HHmmss.mp4.
     */
    private String getVideoName() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        Date date = new Date();
        String dateFormat = formatter.format(date);
        return ("VID_" + dateFormat + ".mp4");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only while a recording is running, because surfaceDestroyed does not
        // release the camera in that state.
        if (start_flag) {
            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    // The recording failed (e.g. an error reset the recorder); it is released below.
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;

                if (camera != null) {
                    camera.lock();
                    releaseCamera();
                }
            }
        }
    }

    private SurfaceHolder.Callback mSurfaceCallBack = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            if (holder.getSurface() == null)
            {
                return;
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A recording keeps its camera until it is stopped, at the latest in onDestroy.
            if (!start_flag) {
                releaseCamera();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!start_flag) {
                initCamera();
            }
        }

    };

    private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            try {
                if (mr != null) {
                    // reset() returns the recorder to its idle state, so the later stop() in
                    // stopRecord or onDestroy throws and falls into their catch blocks.
                    mr.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
