// Local stand-in for the location SDK's fix object (not the original library).
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    final Address address = new Address();

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** Never null; its address is empty when none is known. */
    public Address getAddress() { return address; }
}
