package com.norvovan.sgs.sistecom.MobilePrinter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Convierte una imagen en el comando de imagen de trama ESC/POS (GS v 0).
 */
public class PrintPicture {

    /**
     * Escala la imagen al ancho dado (redondeado a bytes enteros) conservando la proporción y la
     * pasa a blanco y negro: cada punto oscuro, y no transparente, se imprime. modo: 0 normal, 1
     * doble ancho, 2 doble alto, 3 ambos.
     */
    public static byte[] POS_PrintBMP(Bitmap imagen, int ancho, int modo) {
        int anchoBytes = (ancho + 7) / 8;
        ancho = anchoBytes * 8;
        int alto = Math.max(1, imagen.getHeight() * ancho / imagen.getWidth());
        Bitmap escalada = Bitmap.createScaledBitmap(imagen, ancho, alto, true);
        int[] pixeles = new int[ancho * alto];
        escalada.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);

        byte[] datos = new byte[8 + anchoBytes * alto];
        datos[0] = 0x1D;
        datos[1] = 0x76;
        datos[2] = 0x30;
        datos[3] = (byte) modo;
        datos[4] = (byte) (anchoBytes & 0xFF);
        datos[5] = (byte) (anchoBytes >> 8);
        datos[6] = (byte) (alto & 0xFF);
        datos[7] = (byte) (alto >> 8);
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                int color = pixeles[y * ancho + x];
                int gris = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                if (Color.alpha(color) >= 128 && gris < 128)
                    datos[8 + y * anchoBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return datos;
    }
}
