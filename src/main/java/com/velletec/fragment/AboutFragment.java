/*
 * Builds the about screen by inflating fragment_about and writing the app version, taken from
 * DykApplication.appVersion, into the about_version text.
 */
package com.velletec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velletec.common.DykApplication;
import com.velletec.ui.R;

/**
 * 关于我们：应用名称和版本
 */
public class AboutFragment extends Fragment {

	/**
	 * The fragment manager needs an empty public constructor to recreate the fragment.
	 */
	public AboutFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		TextView versionTv = (TextView) v.findViewById(R.id.about_version);
		versionTv.setText("版本 " + DykApplication.appVersion);
		return v;
	}

}
