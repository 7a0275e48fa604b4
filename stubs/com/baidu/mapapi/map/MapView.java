// Local stand-in for the map SDK's map view (not the original library): a TextView that shows,
// as text, the position its BaiduMap was last given. Its lifecycle calls have nothing to do.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends TextView {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public BaiduMap getMap() { return map; }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    void showPosition(double latitude, double longitude) {
        setText(String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
    }
}
