// Local stand-in for the address object returned by BDLocation.getAddress() (not the original library).
package com.baidu.location;

public class Address {
    public String address = "";
}
