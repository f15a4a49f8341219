// Stand-in for com.epson.eposdevice.printer.OfflineListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface OfflineListener {
    void onPtrOffline(String ipAddress, String deviceId);
}
