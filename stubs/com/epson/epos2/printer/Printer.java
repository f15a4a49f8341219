// Stand-in for com.epson.epos2.printer.Printer (Epson ePOS2 SDK): a network printer that accepts every receipt and logs its text.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

/**
 * Builds the receipt's text from the add* calls (alignment, size, image and cut only shape the
 * paper) and, on sendData, writes it to the log under the tag "EpsonEpos2" and reports success
 * (code 0) to the receive listener. The printer never changes state by itself, so the status
 * and connection listeners are never called.
 */
public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;

    public static final int ALIGN_CENTER = 1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int BARCODE_CODE39 = 4;
    public static final int HRI_BELOW = 2;
    public static final int FONT_A = 0;
    public static final int CUT_FEED = 1;

    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int SWITCH_ON = 1;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;

    private final StringBuilder mRecibo = new StringBuilder();
    private ReceiveListener mReceiveListener;
    // Address after "TCP:", null while not connected
    private String mDireccion;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        mReceiveListener = listener;
    }

    public void setStatusChangeEventListener(StatusChangeListener listener) {
    }

    public void setConnectionEventListener(ConnectionListener listener) {
    }

    /** target is "TCP:" and the printer's address. */
    public void connect(String target, int timeout) throws Epos2Exception {
        if (mDireccion != null)
            throw new Epos2Exception(5);
        if (!target.startsWith("TCP:") || target.length() == 4)
            throw new Epos2Exception(1);
        mDireccion = target.substring(4);
    }

    public void disconnect() throws Epos2Exception {
        conectada();
        mDireccion = null;
    }

    public void startMonitor() throws Epos2Exception {
        conectada();
    }

    public void stopMonitor() throws Epos2Exception {
        conectada();
    }

    public void beginTransaction() throws Epos2Exception {
        conectada();
    }

    public void endTransaction() throws Epos2Exception {
        conectada();
    }

    public PrinterStatusInfo getStatus() {
        int conectada = mDireccion != null ? TRUE : FALSE;
        return new PrinterStatusInfo(conectada, conectada);
    }

    public void clearCommandBuffer() {
        mRecibo.setLength(0);
    }

    public void addTextAlign(int align) {
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) {
    }

    public void addFeedLine(int line) {
        for (int i = 0; i < line; i++)
            mRecibo.append('\n');
    }

    public void addText(String data) {
        mRecibo.append(data);
    }

    public void addTextSize(int width, int height) {
    }

    /** With the text printed below the bars, the receipt shows the data. */
    public void addBarcode(String data, int type, int hri, int font, int width, int height) {
        mRecibo.append(data).append('\n');
    }

    public void addCut(int type) {
    }

    public void sendData(int timeout) throws Epos2Exception {
        conectada();
        Log.i("EpsonEpos2", "Recibo impreso en " + mDireccion + ":\n" + mRecibo);
        if (mReceiveListener != null)
            mReceiveListener.onPtrReceive(this, 0, getStatus(), "");
    }

    private void conectada() throws Epos2Exception {
        if (mDireccion == null)
            throw new Epos2Exception(5);
    }
}
