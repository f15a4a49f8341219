// Stand-in for com.epson.eposdevice.printer.OnlineListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface OnlineListener {
    void onPtrOnline(String ipAddress, String deviceId);
}
