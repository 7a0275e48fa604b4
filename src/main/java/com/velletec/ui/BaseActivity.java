package com.velletec.ui;

import android.app.Activity;

/**
 * Common base of the app's plain (non-sliding) screens.
 */
public class BaseActivity extends Activity {

}
