package com.norvovan.sgs.sistecom.MobilePrinter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Conexión con una impresora Bluetooth por un socket RFCOMM (perfil de puerto serie). La conexión
 * se abre en un hilo aparte y cada cambio se informa al Handler de la actividad: what 1 con el
 * estado en arg1 (0 sin conexión, 2 conectando, 3 conectado), what 6 conexión perdida y what 7 no
 * se pudo conectar.
 */
public class BluetoothService {

    public static final int MENSAJE_ESTADO = 1;
    public static final int MENSAJE_CONEXION_PERDIDA = 6;
    public static final int MENSAJE_CONEXION_FALLIDA = 7;

    public static final int ESTADO_NINGUNO = 0;
    public static final int ESTADO_CONECTANDO = 2;
    public static final int ESTADO_CONECTADO = 3;

    // Perfil de puerto serie (SPP), el que usan las impresoras Bluetooth
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private int mEstado = ESTADO_NINGUNO;
    private HiloConexion mHilo;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mEstado;
    }

    private synchronized void setEstado(int estado) {
        mEstado = estado;
        mHandler.obtainMessage(MENSAJE_ESTADO, estado, -1).sendToTarget();
    }

    /**
     * Cierra la conexión anterior, si la hay, y conecta con el dispositivo en un hilo aparte.
     */
    public synchronized void connect(BluetoothDevice device) {
        cerrar();
        setEstado(ESTADO_CONECTANDO);
        mHilo = new HiloConexion(device);
        mHilo.start();
    }

    /**
     * Envía los bytes a la impresora. Sin conexión no se envía nada.
     */
    public void write(byte[] datos) {
        HiloConexion hilo;
        synchronized (this) {
            if (mEstado != ESTADO_CONECTADO)
                return;
            hilo = mHilo;
        }
        hilo.escribir(datos);
    }

    /**
     * Cierra la conexión sin avisar al Handler: quien la cierra ya lo sabe, y suele estar saliendo
     * de la pantalla.
     */
    public synchronized void stop() {
        cerrar();
        mEstado = ESTADO_NINGUNO;
    }

    private void cerrar() {
        if (mHilo != null) {
            mHilo.cancelar();
            mHilo = null;
        }
    }

    private synchronized void conectado(HiloConexion hilo) {
        if (hilo == mHilo)
            setEstado(ESTADO_CONECTADO);
    }

    /**
     * Fin de una conexión que no fue cerrada con stop() ni reemplazada por otra: se avisa con el
     * mensaje dado (fallida o perdida) y el servicio queda sin conexión.
     */
    private synchronized void terminada(HiloConexion hilo, int mensaje) {
        if (hilo != mHilo)
            return;
        hilo.cancelar();
        mHilo = null;
        mHandler.obtainMessage(mensaje).sendToTarget();
        setEstado(ESTADO_NINGUNO);
    }

    private class HiloConexion extends Thread {
        private final BluetoothDevice mDispositivo;
        private volatile BluetoothSocket mSocket;
        private volatile OutputStream mSalida;
        private volatile boolean mCancelado;

        HiloConexion(BluetoothDevice dispositivo) {
            mDispositivo = dispositivo;
        }

        @Override
        public void run() {
            InputStream entrada;
            try {
                mSocket = mDispositivo.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                if (mCancelado) {
                    mSocket.close();
                    return;
                }
                entrada = mSocket.getInputStream();
                mSalida = mSocket.getOutputStream();
            } catch (IOException e) {
                terminada(this, MENSAJE_CONEXION_FALLIDA);
                return;
            }
            conectado(this);

            // La impresora casi no responde; se lee solo para saber cuándo se corta la conexión.
            try {
                byte[] buffer = new byte[256];
                while (entrada.read(buffer) >= 0) {
                }
            } catch (IOException e) {
                // conexión cerrada
            }
            terminada(this, MENSAJE_CONEXION_PERDIDA);
        }

        void escribir(byte[] datos) {
            try {
                mSalida.write(datos);
                mSalida.flush();
            } catch (IOException e) {
                terminada(this, MENSAJE_CONEXION_PERDIDA);
            }
        }

        void cancelar() {
            mCancelado = true;
            interrupt();
            try {
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException e) {
                // ya estaba cerrado
            }
        }
    }
}
