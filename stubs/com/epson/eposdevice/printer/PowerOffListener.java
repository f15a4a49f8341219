// Stand-in for com.epson.eposdevice.printer.PowerOffListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface PowerOffListener {
    void onPtrPowerOff(String ipAddress, String deviceId);
}
