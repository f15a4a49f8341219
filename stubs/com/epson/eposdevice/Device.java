// Stand-in for com.epson.eposdevice.Device (Epson ePOS-Device SDK): the connection to a network printer that accepts every receipt.
package com.epson.eposdevice;

import android.content.Context;

import com.epson.eposdevice.printer.Printer;

/**
 * Connecting succeeds at once for any address; createDevice then hands out the printer, whose
 * sendData writes the receipt's text to the log. Listeners are called on the caller's thread.
 */
public class Device {

    // null while not connected
    private String mDireccion;

    public Device(Context context) throws EposException {
    }

    public void connect(String ipAddress, ConnectListener listener) throws EposException {
        if (mDireccion != null)
            throw new EposException(5);
        mDireccion = ipAddress;
        listener.onConnect(ipAddress, 0);
    }

    public boolean isConnected() {
        return mDireccion != null;
    }

    public void createDevice(String deviceId, int deviceType, int crypto, int buffer, CreateDeviceListener listener) throws EposException {
        conectado();
        listener.onCreateDevice(mDireccion, deviceId, deviceType, new Printer(this, mDireccion, deviceId), 0);
    }

    public void deleteDevice(Object deviceObject, DeleteDeviceListener listener) throws EposException {
        conectado();
        listener.onDeleteDevice(mDireccion, ((Printer) deviceObject).getDeviceId(), 0);
    }

    public void disconnect() throws EposException {
        conectado();
        mDireccion = null;
    }

    private void conectado() throws EposException {
        if (mDireccion == null)
            throw new EposException(5);
    }
}
