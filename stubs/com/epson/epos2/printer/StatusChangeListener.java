// Stand-in for com.epson.epos2.printer.StatusChangeListener (Epson ePOS2 SDK): 0 online, 1 offline, 2 power off...
package com.epson.epos2.printer;

public interface StatusChangeListener {
    void onPtrStatusChange(Printer printerObj, int eventType);
}
