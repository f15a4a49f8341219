// Stand-in for zj.com.customize.sdk.Other (printer vendor SDK helpers): joins byte arrays and draws an icon beside a text.
package zj.com.customize.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Other {

    public static byte[] byteArraysToBytes(byte[][] data) {
        int largo = 0;
        for (byte[] parte : data)
            largo += parte.length;
        byte[] bytes = new byte[largo];
        int posicion = 0;
        for (byte[] parte : data) {
            System.arraycopy(parte, 0, bytes, posicion, parte.length);
            posicion += parte.length;
        }
        return bytes;
    }

    /**
     * A white strip as wide as the paper (384 dots for 58 mm, 576 for 80 mm) and height dots high,
     * with the icon (when there is one) at the left and the text beside it.
     */
    public static Bitmap createAppIconText(Bitmap icon, String text, float size, boolean is58mm, int height) {
        Bitmap tira = Bitmap.createBitmap(is58mm ? 384 : 576, height, Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(tira);
        lienzo.drawColor(Color.WHITE);
        float x = 0;
        if (icon != null) {
            lienzo.drawBitmap(icon, 0, (height - icon.getHeight()) / 2f, null);
            x = icon.getWidth() + 8;
        }
        Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
        pincel.setColor(Color.BLACK);
        pincel.setTextSize(size);
        lienzo.drawText(text, x, (height + size) / 2f, pincel);
        return tira;
    }
}
