// Stand-in for com.epson.eposdevice.printer.CoverOkListener (Epson ePOS-Device SDK): a printer status event.
package com.epson.eposdevice.printer;

public interface CoverOkListener {
    void onPtrCoverOk(String ipAddress, String deviceId);
}
