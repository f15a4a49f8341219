package com.norvovan.sgs.sistecom.MobilePrinter;

/**
 * Comandos ESC/POS fijos. ESC_Align y GS_ExclamationMark llevan su parámetro en el byte 2, que
 * quien los usa escribe antes de enviarlos.
 */
public class Command {

    // ESC @: reinicia la impresora
    public static byte[] ESC_Init = {0x1B, 0x40};

    // Avance de una línea
    public static byte[] LF = {0x0A};

    // ESC a n: alineación (0 izquierda, 1 centro, 2 derecha)
    public static byte[] ESC_Align = {0x1B, 0x61, 0x00};

    // GS ! n: tamaño del texto, ancho en el nibble alto y alto en el bajo
    public static byte[] GS_ExclamationMark = {0x1D, 0x21, 0x00};

    // ESC 3 n: interlineado de n puntos; con 0 las líneas de un cuadro quedan unidas
    public static byte[] ESC_Three = {0x1B, 0x33, 0x00};
}
