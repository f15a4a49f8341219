// Stand-in for com.epson.epos2.printer.ReceiveListener (Epson ePOS2 SDK): result of sendData, code 0 success.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
