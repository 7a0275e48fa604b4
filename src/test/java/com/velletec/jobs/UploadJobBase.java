package com.velletec.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velletec.AppTestBase;
import com.velletec.ui.R;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The steps the upload jobs share. */
public abstract class UploadJobBase extends AppTestBase {
	protected static final String FIX_LAT = "39.91234", FIX_LON = "116.40567";

	protected void setFix() {
		setFix(Double.parseDouble(FIX_LAT), Double.parseDouble(FIX_LON));
	}

	/**
	 * Types the VIN and taps 上传; the location fix it asks for is delivered. Starts recorded
	 * before (the login's included) are cleared first.
	 */
	protected static void upload(View form, String vin) {
		while (shadowOf((Activity) form.getContext()).getNextStartedActivityForResult() != null) {
			// not this upload's
		}
		type(form, R.id.vin_edit, vin);
		form.findViewById(R.id.upload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system video recorder: writes a clip where ACTION_VIDEO_CAPTURE asks and returns RESULT_OK. */
	protected static void recordClip(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
		File out = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(out.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}

	/** The VINs a query screen lists, as its rows show them. */
	protected static List<String> listed(View query) {
		ListView list = query.findViewById(R.id.result_list);
		ListAdapter adapter = list.getAdapter();
		List<String> vins = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			vins.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.vinTv)).getText().toString());
		}
		return vins;
	}

	protected List<String> recorded(String key) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> r : backend.records()) {
			out.add(String.valueOf(r.get(key)));
		}
		return out;
	}
}
