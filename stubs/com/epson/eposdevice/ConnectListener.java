// Stand-in for com.epson.eposdevice.ConnectListener (Epson ePOS-Device SDK): code 0 connected.
package com.epson.eposdevice;

public interface ConnectListener {
    void onConnect(String ipAddress, int code);
}
