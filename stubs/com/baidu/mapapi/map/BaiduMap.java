// Local stand-in for the map SDK's map controller (not the original library). No map is rendered:
// it keeps what it is given and has its MapView show the latest position as text.
package com.baidu.mapapi.map;

public class BaiduMap {
    private final MapView view;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private int mapType = 1;
    private MapStatusUpdate mapStatus;

    BaiduMap(MapView view) { this.view = view; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (data != null) view.showPosition(data.latitude, data.longitude);
    }

    public MyLocationData getLocationData() { return locationData; }

    public float getMaxZoomLevel() { return 21f; }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
        if (update != null && update.target != null) {
            view.showPosition(update.target.latitude, update.target.longitude);
        }
    }

    public MapStatusUpdate getMapStatus() { return mapStatus; }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }
}
