// Local stand-in for the location SDK's option holder (not the original library); it only keeps values.
package com.baidu.location;

public class LocationClientOption {
    public boolean isNeedAddress;
    public boolean openGps;
    public String coorType;
    public int wifiCacheTimeOut;
    public boolean locationNotify;
    public boolean ignoreKillProcess;

    public void setIsNeedAddress(boolean v) { isNeedAddress = v; }

    public void setOpenGps(boolean v) { openGps = v; }

    public void setCoorType(String v) { coorType = v; }

    public void setWifiCacheTimeOut(int v) { wifiCacheTimeOut = v; }

    public void setLocationNotify(boolean v) { locationNotify = v; }

    public void setIgnoreKillProcess(boolean v) { ignoreKillProcess = v; }
}
