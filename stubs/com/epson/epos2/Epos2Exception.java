// Stand-in for com.epson.epos2.Epos2Exception (Epson ePOS2 SDK): an error with its status code.
package com.epson.epos2;

public class Epos2Exception extends Exception {

    public static final int ERR_PROCESSING = 6;

    private final int mErrorStatus;

    /** Codes: 1 parameter, 2 connect, 5 illegal call, 6 processing. */
    public Epos2Exception(int errorStatus) {
        super("Epos2Exception " + errorStatus);
        mErrorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
