// Stand-in for com.epson.epos2.discovery.DeviceInfo (Epson ePOS2 SDK): a printer found by Discovery.
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String mDeviceName;
    private final String mIpAddress;

    DeviceInfo(String deviceName, String ipAddress) {
        mDeviceName = deviceName;
        mIpAddress = ipAddress;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getIpAddress() {
        return mIpAddress;
    }
}
