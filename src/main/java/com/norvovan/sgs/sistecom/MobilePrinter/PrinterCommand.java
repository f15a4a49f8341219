package com.norvovan.sgs.sistecom.MobilePrinter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Arma los comandos ESC/POS que llevan parámetros.
 */
public class PrinterCommand {

    public static byte[] POS_Set_PrtInit() {
        return Command.ESC_Init;
    }

    /**
     * ESC t n: página de códigos con la que la impresora interpreta los bytes 0x80 a 0xFF.
     */
    public static byte[] POS_Set_CodePage(int pagina) {
        return new byte[]{0x1B, 0x74, (byte) pagina};
    }

    /**
     * ESC J n: imprime lo pendiente y avanza n puntos de papel.
     */
    public static byte[] POS_Set_PrtAndFeedPaper(int puntos) {
        return new byte[]{0x1B, 0x4A, (byte) puntos};
    }

    /**
     * Texto en la codificación dada, precedido de la página de códigos, el tamaño (ancho y alto
     * de 0 a 7 veces) y la fuente (0 A, 1 B). Devuelve null si la codificación no existe.
     */
    public static byte[] POS_Print_Text(String texto, String codificacion, int pagina, int anchoVeces, int altoVeces, int fuente) {
        byte[] datos;
        try {
            datos = texto.getBytes(codificacion);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        salida.write(new byte[]{0x1B, 0x74, (byte) pagina,
                0x1D, 0x21, (byte) ((anchoVeces << 4) | altoVeces),
                0x1B, 0x4D, (byte) fuente}, 0, 9);
        salida.write(datos, 0, datos.length);
        return salida.toByteArray();
    }

    /**
     * Código QR modelo 2 (GS ( k): módulo de tamanioModulo puntos, corrección de errores 0 a 3 (L,
     * M, Q, H). La versión la elige la impresora según el largo del texto; 0 es automática.
     */
    public static byte[] getBarCommand(String texto, int version, int correccion, int tamanioModulo) {
        byte[] datos = texto.getBytes(StandardCharsets.UTF_8);
        int largo = datos.length + 3;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        salida.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        salida.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) tamanioModulo}, 0, 8);
        salida.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + correccion)}, 0, 8);
        salida.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (largo & 0xFF), (byte) (largo >> 8), 0x31, 0x50, 0x30}, 0, 8);
        salida.write(datos, 0, datos.length);
        salida.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        return salida.toByteArray();
    }

    /**
     * Código de barras (GS k m n datos) con m de 65 a 73: UPC-A, UPC-E, EAN-13, EAN-8, CODE39, ITF,
     * CODABAR, CODE93 y CODE128. Antes fija el ancho del módulo (2 a 6), el alto en puntos, la
     * fuente del texto legible (0 A, 1 B) y su posición (0 ninguna, 1 arriba, 2 abajo, 3 ambas).
     */
    public static byte[] getCodeBarCommand(String texto, int tipo, int ancho, int alto, int fuenteTexto, int posicionTexto) {
        // CODE128 necesita elegir el juego de caracteres: {B es el de texto ASCII
        byte[] datos = ((tipo == 73 ? "{B" : "") + texto).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        salida.write(new byte[]{
                0x1D, 0x77, (byte) ancho,
                0x1D, 0x68, (byte) alto,
                0x1D, 0x66, (byte) fuenteTexto,
                0x1D, 0x48, (byte) posicionTexto,
                0x1D, 0x6B, (byte) tipo, (byte) datos.length}, 0, 15);
        salida.write(datos, 0, datos.length);
        return salida.toByteArray();
    }
}
