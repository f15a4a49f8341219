// Stand-in for com.epson.eposdevice.printer.PaperOkListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface PaperOkListener {
    void onPtrPaperOk(String ipAddress, String deviceId);
}
