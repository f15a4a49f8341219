// Stand-in for com.epson.eposdevice.CreateDeviceListener (Epson ePOS-Device SDK): code 0 created.
package com.epson.eposdevice;

public interface CreateDeviceListener {
    void onCreateDevice(String ipAddress, String deviceId, int deviceType, Object deviceObject, int code);
}
