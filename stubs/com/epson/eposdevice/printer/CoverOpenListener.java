// Stand-in for com.epson.eposdevice.printer.CoverOpenListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface CoverOpenListener {
    void onPtrCoverOpen(String ipAddress, String deviceId);
}
