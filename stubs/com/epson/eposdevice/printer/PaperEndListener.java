// Stand-in for com.epson.eposdevice.printer.PaperEndListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface PaperEndListener {
    void onPtrPaperEnd(String ipAddress, String deviceId);
}
