// Stand-in for com.epson.eposdevice.printer.Printer (Epson ePOS-Device SDK): a printer that accepts every receipt and logs its text.
package com.epson.eposdevice.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.epson.eposdevice.Device;
import com.epson.eposdevice.EposException;

/**
 * Builds the receipt's text from the add* calls (alignment, size, image and cut only shape the
 * paper) and, on sendData, writes it to the log under the tag "EpsonEpos" and reports success to
 * the receive listener. The printer never goes offline, opens its cover or runs out of paper, so
 * the status event listeners are never called.
 */
public class Printer {

    private final Device mDevice;
    private final String mDireccion;
    private final String mDeviceId;
    private final StringBuilder mRecibo = new StringBuilder();
    private ReceiveListener mReceiveListener;

    public Printer(Device device, String ipAddress, String deviceId) {
        mDevice = device;
        mDireccion = ipAddress;
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setReceiveEventCallback(ReceiveListener listener) {
        mReceiveListener = listener;
    }

    public void setOnlineEventCallback(OnlineListener listener) {
    }

    public void setOfflineEventCallback(OfflineListener listener) {
    }

    public void setPowerOffEventCallback(PowerOffListener listener) {
    }

    public void setCoverOkEventCallback(CoverOkListener listener) {
    }

    public void setCoverOpenEventCallback(CoverOpenListener listener) {
    }

    public void setPaperOkEventCallback(PaperOkListener listener) {
    }

    public void setPaperNearEndEventCallback(PaperNearEndListener listener) {
    }

    public void setPaperEndEventCallback(PaperEndListener listener) {
    }

    public void setInterval(int interval) throws EposException {
    }

    public void startMonitor() throws EposException {
    }

    public void stopMonitor() throws EposException {
    }

    public void clearCommandBuffer() {
        mRecibo.setLength(0);
    }

    public void addTextAlign(int align) {
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode) {
    }

    public void addFeedLine(int line) {
        for (int i = 0; i < line; i++)
            mRecibo.append('\n');
    }

    public void addTextSize(int width, int height) {
    }

    public void addText(String data) {
        mRecibo.append(data);
    }

    public void addCut(int type) {
    }

    /** Success 1, code 0 (printed) and status 2 (print success); battery 0 (mains powered). */
    public void sendData() throws EposException {
        if (!mDevice.isConnected())
            throw new EposException(4);
        Log.i("EpsonEpos", "Recibo impreso en " + mDireccion + ":\n" + mRecibo);
        if (mReceiveListener != null)
            mReceiveListener.onPtrReceive(mDireccion, mDeviceId, 1, 0, 2, 0);
    }
}
