// Stand-in for com.pliablematter.cloudstorage.CloudStorage (uploads to Google Cloud Storage): keeps each uploaded file in a local folder, by empresa and file name.
package com.pliablematter.cloudstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CloudStorage {

    /**
     * Copies file to {@code <carpeta>/<empresa>/<file name>}, where carpeta is the setting
     * "cloudstorage.carpeta" (by default "cloudstorage" in the temporary folder). A file of the same name is
     * replaced.
     */
    public static void uploadFile(String empresa, File file) throws Exception {
        String carpeta = System.getProperty("cloudstorage.carpeta",
                new File(System.getProperty("java.io.tmpdir"), "cloudstorage").getPath());
        File destino = new File(new File(carpeta, empresa), file.getName());
        if (!destino.getParentFile().isDirectory() && !destino.getParentFile().mkdirs()) {
            throw new IOException("No se pudo crear la carpeta " + destino.getParentFile());
        }
        try (InputStream entrada = new FileInputStream(file); OutputStream salida = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = entrada.read(buffer)) > 0; ) {
                salida.write(buffer, 0, n);
            }
        }
    }
}
