// Stand-in for com.epson.eposdevice.printer.PaperNearEndListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface PaperNearEndListener {
    void onPtrPaperNearEnd(String ipAddress, String deviceId);
}
