// Stand-in for com.epson.epos2.printer.PrinterStatusInfo (Epson ePOS2 SDK): the state of a printer that never fails.
package com.epson.epos2.printer;

public class PrinterStatusInfo {

    private final int mConnection;
    private final int mOnline;

    PrinterStatusInfo(int connection, int online) {
        mConnection = connection;
        mOnline = online;
    }

    public int getConnection() {
        return mConnection;
    }

    public int getOnline() {
        return mOnline;
    }

    /** Paper present: neither PAPER_NEAR_END nor PAPER_EMPTY. */
    public int getPaper() {
        return 0;
    }

    /** Battery full (level 6). */
    public int getBatteryLevel() {
        return 6;
    }

    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    /** Panel switch off. */
    public int getPanelSwitch() {
        return 0;
    }

    /** No error. */
    public int getErrorStatus() {
        return 0;
    }

    /** No auto-recover error. */
    public int getAutoRecoverError() {
        return 0;
    }
}
