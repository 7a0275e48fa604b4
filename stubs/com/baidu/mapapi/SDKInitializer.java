// Local stand-in for the map SDK's initializer (not the original library); there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) { }
}
