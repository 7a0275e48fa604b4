/*
 * Shows the help-center screen from activity_guide and sets its title; it has no other behavior.
 */
package com.velletec.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 帮助中心
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setTitle("帮助中心");
	}

}
