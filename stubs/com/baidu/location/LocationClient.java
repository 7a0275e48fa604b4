// Local stand-in for the location SDK's client (not the original library). It hands on to
// Android's LocationManager: start()/requestLocation() post, on the main thread, the newest last
// known GPS or network fix (0/0 when there is none) to every registered listener; a request made
// while one is still pending is answered by that one fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private int generation; // bumped by stop(); posts from an older generation deliver nothing
    private boolean pending;

    public LocationClient(Context context) { this.context = context; }

    public void registerLocationListener(BDLocationListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void registerLocationListener(BDAbstractLocationListener l) {
        registerLocationListener((BDLocationListener) l);
    }

    public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }

    public void unRegisterLocationListener(BDAbstractLocationListener l) {
        unRegisterLocationListener((BDLocationListener) l);
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public LocationClientOption getLocOption() { return option; }

    public void start() { post(); }

    public void requestLocation() { post(); }

    public void stop() {
        generation++;
        pending = false;
    }

    private void post() {
        if (pending) return;
        pending = true;
        final int gen = generation;
        handler.post(() -> {
            if (gen != generation) return;
            pending = false;
            BDLocation loc = currentFix();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                if (gen != generation) return;
                if (listeners.contains(l)) l.onReceiveLocation(loc);
            }
        });
    }

    private BDLocation currentFix() {
        Location best = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = null;
                try {
                    l = lm.getLastKnownLocation(p);
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: no fix from it
                }
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        }
        BDLocation loc = new BDLocation();
        if (best != null) {
            loc.latitude = best.getLatitude();
            loc.longitude = best.getLongitude();
        }
        return loc;
    }
}
