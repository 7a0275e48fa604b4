// Local stand-in for the location SDK's listener interface (not the original library).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
