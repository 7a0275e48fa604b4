/*
 * Polls the device's last known location every 10 seconds on a daemon Timer and logs it, using
 * either the GPS provider or the best enabled provider for coarse criteria. startGPS and startNet
 * first undo the previous start, then call their init method, which fetches the LocationManager,
 * stores the chosen provider in currentProvider and registers locationListener for every update.
 * The timer task then calls GPSLocation or NetworkLocation, which read from the shared
 * locationManager and currentProvider. Those fields stay null until an init method has run, so
 * polling depends on init coming first.
 */
package com.velletec.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GPSLocationService {
    /**
     * Simple class name, used as the tag for every log line here.
     */
    private static final String TAG = GPSLocationService.class.getSimpleName();
    //LocationManager
    private LocationManager locationManager;
    //与当前应用关联的Context对象
    Context context;
    //查看卫星状态
    private GpsStatus gpsstatus;
    //当前提供者
    String currentProvider = null;
    //Timer of the polls; the next start cancels it
    private Timer timer;

    /**
     * Only stores the context; nothing touches location services until a start or init method
     * runs.
     */
    public GPSLocationService(Context context) {
        this.context = context;
    }

    /**
     * 检测GPS是否是开启状态
     *
     * @return boolean true:开启  false:关闭
     */
    private boolean isGPSEnable() {
        // LOCATION_PROVIDERS_ALLOWED holds the allowed provider names as one string, so a
        // substring test for the GPS provider name decides the result; a null setting yields
        // false.
        String allowedLocationProviders = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.v("GPS", allowedLocationProviders);
        return allowedLocationProviders != null ? allowedLocationProviders.contains(LocationManager.GPS_PROVIDER) : false;
    }

    private void toggleGPS() {
    }

    /**
     * A new start replaces the polling and the location updates of the last one.
     */
    private void stopLastStart() {
        // timer stays null until the first start that finds a provider; cancelling it stops
        // further polls, and removeUpdates detaches the shared listener from locationManager.
        if (timer != null) {
            timer.cancel();
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 开启GPS定位
     */
    public void startGPS(){
        // Must run before the init call, because init overwrites locationManager and
        // currentProvider and registers locationListener again.
        stopLastStart();
        //初始化定位
        this.GPSLocationInit();
        // Without a GPS provider nothing is started.
        if (currentProvider == null) {
            return;
        }
        //启动定位
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The returned Location is discarded; each poll only logs.
                    GPSLocation();
                } catch (Exception e) {
                    // Catching here matters because an exception escaping a TimerTask ends the
                    // Timer thread and every later poll with it.
                    Log.i(TAG,"" + e);
                }
            }
        };
        // First poll at delay 0, then with a fixed delay of 10 000 ms between polls.
        timer.schedule(task,0,10 *1000);
    }

    /**
     * 开启网络定位
     */
    public void startNet(){
        stopLastStart();
        this.NetworkLocationInit();
        // Without an enabled provider nothing is started.
        if (currentProvider == null) {
            return;
        }
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Anything that escapes NetworkLocation() is dropped silently here; NetworkLocation() logs
                // its own exceptions.
                try {
                    Log.i(TAG,"TimerTask..." );
                    NetworkLocation();
                } catch (Exception e) {
                }
            }
        };
        // Same schedule as startGPS: at once, then every 10 seconds.
        timer.schedule(task,0,10 *1000);
    }

    /**
     * GPS 初始化
     */
    public void GPSLocationInit(){
        // 获取系统的位置服务管理器
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 直接获取一个位置提供器的名称
        LocationProvider gps = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        // getProvider returns null when the device has no GPS provider; currentProvider then
        // signals startGPS to schedule nothing.
        currentProvider = gps != null ? gps.getName() : null;
        if (currentProvider == null) {
            return;
        }
        // The result is unused; with minTime 0 and minDistance 0, the next request delivers every
        // fix to locationListener, which only logs it.
        locationManager.getLastKnownLocation(currentProvider);
        // 每隔0秒获取一次位置，不论位置变化多大
        locationManager.requestLocationUpdates(currentProvider, 0, 0.0f,
                locationListener);
    }

    /**
     * GPS定位 获取当前位置
     */
    public Location GPSLocation(){
        try {
            // Reads the cached latest fix instead of waiting for one. It gives null when no fix
            // exists yet, and it throws without location permission, which lands in the catch
            // below.
            Location location = locationManager.getLastKnownLocation(currentProvider);
            if (location != null) {
                Log.d(TAG, "Latitude: " + location.getLatitude() + ", longitude: "
                        + location.getLongitude());

            } else {
                // Zeros appear only in the log; the returned location is still null.
                Log.d(TAG, "Latitude: 0, longitude: 0");
            }
            return location;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached only when the read above threw.
        return null;
    }

    /**
     * 网络定位初始化
     **/
    void NetworkLocationInit() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Coarse accuracy with high power allowed; no altitude, bearing or speed needed.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); //低精度
        criteria.setAltitudeRequired(false); //无需海拔
        criteria.setBearingRequired(false); //无需方位
        criteria.setCostAllowed(true); //允许付费
        criteria.setPowerRequirement(Criteria.POWER_HIGH); //高耗电
        criteria.setSpeedRequired(false); //无需获取速度
        // With enabledOnly true, only enabled providers are considered, so the result can be any
        // enabled provider, not just the network one, or null if none is enabled.
        currentProvider = locationManager.getBestProvider(criteria, true);
        Log.d(TAG, "currentProvider: " + currentProvider);
        if (currentProvider == null) {
            return;
        }

        // Fetched only to be logged.
        Location currentLocation = locationManager.getLastKnownLocation(currentProvider);
        Log.i(TAG,"currentLocation: " + currentLocation);

        // Zero time and zero distance thresholds deliver every update to locationListener.
        locationManager.requestLocationUpdates(currentProvider, 0, 0.0f,
                locationListener);
    }

    /**
     * 网络定位
     */
    void NetworkLocation(){
        try {
            // Same read as GPSLocation, but nothing is returned; the result is only logged.
            Location location = locationManager.getLastKnownLocation(currentProvider);
            if (location != null) {
                Log.d(TAG, "NetworkLocation Latitude: " + location.getLatitude() + ", Longitude: "
                        + location.getLongitude());
            } else {
                Log.d(TAG, "Latitude: 0, longitude: 0");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return ;
    }

    /**
     * Loops with no exit, polling and reverse-geocoding every 10 seconds, so it blocks whichever
     * thread calls it and needs init to have set locationManager and currentProvider first.
     */
    void NetworkLocationEx() {
        while (true) {
            try {
                Location location = locationManager
                        .getLastKnownLocation(currentProvider);
                if (location != null) {
                    Log.d(TAG, "Latitude: " + location.getLatitude()
                            + ", location: " + location.getLongitude());

                    Geocoder geoCoder = new Geocoder(context);
                    try {
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();

                        // Asks for at most 2 addresses for the coordinates; a network or service
                        // failure raises the IOException handled below.
                        List<Address> list = geoCoder.getFromLocation(
                                lat, lng, 2);
                        for (int i = 0; i < list.size(); i++) {
                            Address address = list.get(i);
                            Log.i(TAG,"Geocoder:" +
                                    address.getCountryName() +
                                    address.getAdminArea() +
                                    address.getFeatureName());
                        }
                    } catch (IOException e) {
                        Log.i(TAG,"Geocoder:" + e.getMessage());
                    }

                } else {
                    Log.d(TAG, "Latitude: 0, longitude: 0");
                }

                try {
                    // 10-second pause per pass, matching the timer period used by startGPS and
                    // startNet.
                    Thread.sleep(10*1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    //卫星状态监听
    private GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // 获取当前状态
            gpsstatus = locationManager.getGpsStatus(null);
            switch (event) {
                // 第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i(TAG, "第一次定位时的事件  GPS_EVENT_FIRST_FIX");
                    break;
                // 卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i(TAG, "发送GPS卫星状态事件 GPS_EVENT_SATELLITE_STATUS");

                    // 创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
                    int count = 0;
                    while (iters.hasNext()) {
                        iters.next();
                        count++;
                    }
                    Log.i(TAG, "Satellite Count:" + count);
                    break;
                //定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "开始定位的事件  GPS_EVENT_STARTED");
                    break;
                //定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(TAG, "GPS_EVENT_STOPPED");
                    break;
            }
        }
    };

    // 位置监听
    private LocationListener locationListener = new LocationListener() {

        // 位置发生改变后调用
        public void onLocationChanged(Location location) {
            // getTime is the fix time in milliseconds since the epoch (UTC).
            Log.i(TAG, "onLocationChanged Latitude = " + location.getLatitude()
                    + ", Longitude = " + location.getLongitude() + ", time = "
                    + location.getTime());
        }

        // provider 被用户关闭后调用
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
        }

        // provider 被用户开启后调用
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled");
        }

        // provider 状态变化时调用
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged");
        }
    };

}
