// Stand-in for com.epson.eposdevice.DeleteDeviceListener (Epson ePOS-Device SDK): code 0 deleted.
package com.epson.eposdevice;

public interface DeleteDeviceListener {
    void onDeleteDevice(String ipAddress, String deviceId, int code);
}
