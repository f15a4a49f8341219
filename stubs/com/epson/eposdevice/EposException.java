// Stand-in for com.epson.eposdevice.EposException (Epson ePOS-Device SDK): an error with its status code.
package com.epson.eposdevice;

public class EposException extends Exception {

    private final int mErrorStatus;

    /** Codes: 4 connect, 5 illegal call. */
    public EposException(int errorStatus) {
        super("EposException " + errorStatus);
        mErrorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
