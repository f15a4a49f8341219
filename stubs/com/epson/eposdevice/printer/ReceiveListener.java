// Stand-in for com.epson.eposdevice.printer.ReceiveListener (Epson ePOS-Device SDK): result of sendData, success 1 and code 0 when printed.
package com.epson.eposdevice.printer;

public interface ReceiveListener {
    void onPtrReceive(String ipAddress, String deviceId, int success, int code, int status, int battery);
}
