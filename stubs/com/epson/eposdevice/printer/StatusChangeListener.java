// Stand-in for com.epson.eposdevice.printer.StatusChangeListener (Epson ePOS-Device SDK): the printer's status bits.
package com.epson.eposdevice.printer;

public interface StatusChangeListener {
    void onPtrStatusChange(String ipAddress, String deviceId, int status);
}
