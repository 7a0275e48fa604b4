// Local stand-in for the update-check SDK (not the original library): checks nothing, finds no update.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    public static void register(Activity activity) { }
}
