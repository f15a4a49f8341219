/*
 * Prints a document on a Bluetooth printer through BluetoothService or on a network printer
 * through the ePOS2 Printer object, choosing by the address in the selected spinner label: a colon
 * means Bluetooth, a dot means network. Selecting an entry runs conectar, which releases a
 * connected ePOS2 printer and opens the new link; the print button is enabled when mHandler,
 * conectar or an ePOS2 callback reports a usable link. Bluetooth receipts are streamed as command
 * arrays and converted text built from Docto fields; ePOS2 receipts are queued inside a
 * transaction and then sent. The back key is ignored, so exits go through the navigation buttons.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.epson.epos2.printer.StatusChangeListener;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.DoctoDetalle;
import com.norvovan.sgs.sistecom.Beans.MacId;
import com.norvovan.sgs.sistecom.EpsonEpos2.ShowMsg;
import com.norvovan.sgs.sistecom.MobilePrinter.BluetoothService;
import com.norvovan.sgs.sistecom.MobilePrinter.Command;
import com.norvovan.sgs.sistecom.MobilePrinter.Main_Activity;
import com.norvovan.sgs.sistecom.MobilePrinter.PrintPicture;
import com.norvovan.sgs.sistecom.MobilePrinter.PrinterCommand;
import com.norvovan.sgs.sistecom.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import zj.com.customize.sdk.Other;

/**
 * Implements the three ePOS2 listener interfaces so that mPrinter can report status changes,
 * connection events and print results back into this activity. initializeObject registers the
 * first two and connectPrinter registers the third.
 */
public class PrintActivityEpos2 extends AppCompatActivity implements StatusChangeListener, ConnectionListener, ReceiveListener {
    /**
     * Request code for the system prompt that turns Bluetooth on; onActivityResult closes the
     * screen if the prompt is refused.
     */
    private final int REQUEST_ENABLE_BT = 2;
    /**
     * Request code shared by both device pickers; both results are read with DeviceListActivity's
     * extra keys.
     */
    private final int REQUEST_CONNECT_DEVICE = 1;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Bluetooth transport. It is created in onCreate with mHandler, stopped by the navigation
     * buttons, and stopped and set to null in onDestroy.
     */
    private BluetoothService mService = null;

    private String mConnectedDeviceName = null;
    private Context mContext = null;

    private Button btn_buscar_dispositivos_bt;
    private Button btn_buscar_dispositivos_epson;
    private Button btn_conectar;
    private Button btn_imprimir;
    private Button btn_volver_cobrar;
    private Button btn_nueva_factura;
    private Button btn_menu;
    /**
     * The labels here, in the form "name (address)", are the only place the target address is
     * kept: conectar, connectPrinter, mHandler and the print click each reparse the selected
     * label.
     */
    private Spinner listDispositivos;
    /**
     * Document to print, read from the intent extra "docto"; the MacIds of its user seed the
     * device list, and its fields fill the Bluetooth receipt.
     */
    private Docto docto;

    /**
     * Backing list of adapter; adapter.add in onActivityResult appends picked devices after the
     * saved ones.
     */
    private List<String> items;
    private ArrayAdapter<String> adapter;

    /**
     * ePOS2 printer object. It is null until initializeObject succeeds, and finalizeObject sets it
     * back to null after a disconnect.
     */
    private Printer mPrinter = null;

    /**
     * Login name from the "InfoDeUsuario" preferences, printed at the foot of the Bluetooth
     * receipt; it is an empty string when nothing is stored.
     */
    public String usuario;
    public String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        // The service gets mHandler, so its connection state changes arrive as messages on this
        // activity's handler.
        mService = new BluetoothService(this, mHandler);
        mContext = this;
        SharedPreferences prefs =
                getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefs.getString("usuario", "");
        password = prefs.getString("contrasenia", "");

        // The document must be present, because docto.getUsuario() is dereferenced a few lines
        // below.
        docto = (Docto) getIntent().getSerializableExtra("docto");

        // getDefaultAdapter returns null on a device without Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "El Bluetooth no está activado. Verifique.", Toast.LENGTH_LONG).show();
            finish();
        }

        listDispositivos = findViewById(R.id.listDispositivos);

        items = new ArrayList<String>();
        // Each saved device becomes a label ending in "(address)". The address must stay inside
        // the last parenthesis, because every parser takes the text after the last "(".
        for (MacId macId : docto.getUsuario().getMacIds()) {
            items.add(macId.getNombre() + " (" + macId.getMacAddress() + ")");
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listDispositivos.setAdapter(adapter);

        // Any selection disables printing and starts a fresh connection. A Spinner also reports
        // its initial selection once it is laid out, so the first saved device is connected when
        // the screen opens.
        listDispositivos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                btn_imprimir.setEnabled(false);
                conectar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                btn_imprimir.setEnabled(false);
            }
        });

        btn_conectar = findViewById(R.id.btn_conectar);
        btn_conectar.setOnClickListener(new ClickEvent());

        btn_imprimir = findViewById(R.id.btn_imprimir);
        btn_imprimir.setOnClickListener(new ClickEvent());
        // Printing starts disabled; a confirmed connection enables it.
        btn_imprimir.setEnabled(false);

        btn_buscar_dispositivos_bt = findViewById(R.id.btn_buscar_dispositivos_bt);
        btn_buscar_dispositivos_bt.setOnClickListener(new ClickEvent());

        btn_buscar_dispositivos_epson = findViewById(R.id.btn_buscar_dispositivos_epson);
        btn_buscar_dispositivos_epson.setOnClickListener(new ClickEvent());

        btn_volver_cobrar = findViewById(R.id.btn_volver_cobrar);
        btn_volver_cobrar.setOnClickListener(new ClickEvent());

        btn_nueva_factura = findViewById(R.id.btn_nueva_factura);
        btn_nueva_factura.setOnClickListener(new ClickEvent());

        btn_menu = findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new ClickEvent());
    }

    @Override
    public void onStart() {
        super.onStart();

        // When Bluetooth is off, the system prompt is shown, and its answer returns to
        // onActivityResult under REQUEST_ENABLE_BT. onStart runs on every return to the screen, so
        // the prompt can appear again.
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }

        try {
            if (!mBluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth service is stopped first, then a connected ePOS2 printer is disconnected
        // and its listeners are detached.
        if (mService != null)
            mService.stop();
        mService = null;
        disconnectPrinter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // Both pickers are read with DeviceListActivity's extra keys, so
                    // PrinterListActivity must return its result under the same names.
                    String text = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // The label is built in the same "name (address)" form the parsers expect.
                    // Picking the same device twice adds a second entry.
                    adapter.add(text + " (" + address + ")");
                    adapter.notifyDataSetChanged();
                    // Selecting the new last entry fires the spinner listener, which calls
                    // conectar for it.
                    listDispositivos.setSelection(adapter.getCount() - 1);
                    btn_imprimir.setEnabled(false);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Bluetooth conectado exitosamente", Toast.LENGTH_LONG).show();
                } else {
                    // If the user refuses to turn Bluetooth on, the screen closes.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void conectar() {
        // A connected ePOS2 printer is released first, so switching entries does not leave the old
        // one open. Nothing happens when mPrinter is null or not connected.
        disconnectPrinter();
        // For a label such as "Caja 1 (host)", everything after the last "(" is taken, the ")" is
        // removed and the result is trimmed, leaving "host".
        String mac = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1).replace(")", "").trim();
        // A colon after the first character selects Bluetooth and a dot selects the network
        // printer. An address with neither does nothing, and the button stays disabled.
        if (mac.indexOf(":") > 0) {
            // Discovery is cancelled before connecting.
            mBluetoothAdapter.cancelDiscovery();
            setResult(Activity.RESULT_OK);
            // An address that fails the Bluetooth format check is skipped without a message, and
            // printing stays disabled.
            if (BluetoothAdapter.checkBluetoothAddress(mac)) {
                // The print button is enabled in mHandler, which was handed to BluetoothService in
                // onCreate, when ESTADO_CONECTADO arrives, not here.
                mService.connect(mBluetoothAdapter.getRemoteDevice(mac));
            }
        } else if (mac.indexOf(".") > 0) {
            // The three steps run in order, and each one shows its own error toast and returns
            // false on failure. The empty branches just stop the chain at the first failure.
            if (!initializeObject()) {
            } else if (!connectPrinter()) {
            } else {
                // Status is read after connecting. dispPrinterWarnings only shows toasts, so
                // near-end paper or low battery does not block printing.
                PrinterStatusInfo status = mPrinter.getStatus();

                dispPrinterWarnings(status);

                // A printer that is not connected or not online gets a combined reason from
                // makeErrorMessage, and the new connection is closed again.
                if (!isPrintable(status)) {
                    Toast.makeText(mContext, "Hay comunicación con la impresora, pero no es posible imprimir en este momento: " + makeErrorMessage(status), Toast.LENGTH_LONG).show();

                    try {
                        mPrinter.disconnect();
                    } catch (Epos2Exception e) {
                        Toast.makeText(mContext, "Error en la conexión: " + epos2ErrorMessage("disconnect", e), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Error al desconectar impresora Epson: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    btn_imprimir.setEnabled(true);
                }
            }
        }
    }

    /**
     * Shows a modal dialog reading "Pos: <contexto>--<mensaje>"; the button handler is empty, so
     * pressing it only closes the dialog.
     */
    public void alerta(String contexto, String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Pos: " + contexto + "--" + mensaje);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }

    /**
     * Alinear al centro impresiones
     */
    private void alinearCentro() {
        // ESC_Align is a shared static array whose byte 2 is overwritten in place, so the last
        // alignment set stays in the array for any later sender.
        Command.ESC_Align[2] = 0x01;
        imprimir(Command.ESC_Align);
    }

    /**
     * Alinear a la izquierda impresiones
     */
    private void alinearIzquierda() {
        Command.ESC_Align[2] = 0x00;
        imprimir(Command.ESC_Align);
    }

    /**
     * Alinear a la derecha impresiones
     */
    private void alinearDerecha() {
        Command.ESC_Align[2] = 0x02;
        imprimir(Command.ESC_Align);
    }

    /**
     * Establecer el tamaño de la fuente a imprimir. El ancho y el alto se
     * combinan como dígitos hexadecimales del comando GS !
     *
     * @param width  El ancho de la fuente
     * @param height El alto de la fuente
     */
    private void setTamanio(int width, int height) {
        // Each value is turned into decimal text, and the two are joined and read as one
        // hexadecimal byte. For example, (1, 1) gives "11", which is 0x11, or 17; (0, 0) gives 0.
        String widthAux = Integer.toString(width).trim();
        String heightAux = Integer.toString(height).trim();
        String cadena = widthAux + heightAux;

        // Byte.parseByte accepts hex values only up to 0x7F, so a width of 8 or more, or a number
        // with two or more digits, throws NumberFormatException.
        Command.GS_ExclamationMark[2] = Byte.parseByte(cadena, 16);

        imprimir(Command.GS_ExclamationMark);
    }

    /*** IMPRESIÓN EN BLUETOOTH ***/
    /**
     * Enviar bytes a la impresora
     *
     * @param message Los bytes a enviar
     */
    private void imprimir(byte message[]) {
        // Chequear conexion
        if (mService.getState() != BluetoothService.ESTADO_CONECTADO) {
            // While the service state is not ESTADO_CONECTADO, bytes are dropped, not queued.
            // Only this byte[] overload checks the state.
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Enviar el texto a imprimir
        mService.write(message);
    }

    /**
     * Imprimir un texto
     *
     * @param message El texto a imprimir
     */
    private void imprimir(String message) {
        // A newline is appended, so each call ends a printed line. Size and alignment carry over
        // from earlier commands.
        message += "\n";
        try {
            // stringABytesLatinos also sends the code-page command through imprimir(byte[]) before
            // it returns, so that command comes before each text line.
            mService.write(stringABytesLatinos(message));
        } catch (Exception e) {
            Log.d("Impresora", e.getMessage());
        }
    }

    /**
     * Imprimir un texto sin salto de línea
     *
     * @param message El texto a imprimir
     */
    private void imprimirSinSalto(String message) {
        // Same as imprimir(String) but without the newline. The description wrapping uses it for
        // leading chunks that fill whole 32-column lines.
        try {
            mService.write(stringABytesLatinos(message));
        } catch (Exception e) {
            Log.d("Impresora", e.getMessage());
        }
    }

    /**
     * Imprimir un texto con un tamaño de fuente
     *
     * @param message El texto a imprimir
     */
    private void imprimir(String message, int width, int height) {
        // The size command goes first and stays in effect for later lines until setTamanio is
        // called again.
        setTamanio(width, height);

        imprimir(message);
    }

    /**
     * Imprimir una imagen
     *
     * @param idResource ID del recurso de imagen (drawable)
     */
    private void imprimirImagen(int idResource) {
        // If the resource cannot be decoded, nothing is sent.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), idResource);
        if (bitmap != null) {
            // The bitmap is converted into one command array by PrintPicture; the two numeric
            // arguments are passed as they stand.
            byte[] command = PrintPicture.POS_PrintBMP(bitmap, 384, 0);
            // The init command, a line feed and the image are sent in that order, each through the
            // state-checked overload.
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(command);
        }
    }

    /**
     * Imprimir imagen obtenida desde assets
     */
    private void impresionGrafica() {
        // An asset image gets a text overlay from Other.createAppIconText and is then sent the
        // same way as in imprimirImagen.
        Bitmap bitmap = Other.createAppIconText(getImageFromAssetsFile("facturarcom32.jpg"), "imagen", 25, true, 200);
        if (bitmap != null) {
            byte[] command = PrintPicture.POS_PrintBMP(bitmap, 384, 0);
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(command);
        }
    }

    /**
     * Obtener una imagen desde assets
     *
     * @param nombreArchivo Nombre de archivo de imagen
     * @return Bitmap
     */
    private Bitmap getImageFromAssetsFile(String nombreArchivo) {
        // Returns null when the asset cannot be opened; IOException is only logged, and callers
        // check for null.
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        InputStream is;
        try {
            is = am.open(nombreArchivo);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.d("Impresora", e.getMessage());
        }
        return image;
    }

    /**
     * Alimentar el papel
     *
     * @param lineas El número de líneas a avanzar
     */
    private void paperFeed(int lineas) {
        // Sends the feed command that PrinterCommand builds for the given line count.
        imprimir(PrinterCommand.POS_Set_PrtAndFeedPaper(lineas));
    }

    /**
     * Convertir cadena a bytes de la página de códigos OEM 850 para impresión
     *
     * @param data
     * @return
     */
    public byte[] stringABytesLatinos(String data) {
        // The code-page command is sent on every call, even when data is null or empty. Because it
        // goes through imprimir(byte[]), a call made while disconnected shows the not-connected
        // toast.
        imprimir(PrinterCommand.POS_Set_CodePage(2));

        // Null input returns null and empty input returns an empty array; both cases still send
        // the code-page command.
        if (data == null)
            return null;

        int length = data.length();
        if (length < 1)
            return new byte[0];

        // Each character becomes exactly one byte, so the output length equals data.length().
        byte[] value = new byte[length];
        for (int i = 0; i < length; i++) {
            String ch = data.substring(i, i + 1);

            // The position of the character in this string selects the byte at the same index of
            // Main_Activity.OEM850_BYTES, so the string and that array must stay aligned one to
            // one.
            int indexOf = "ÇüéâäàåçêëèïîìÄÅÉæÆôöòûùÿÖÜø£Ø×ƒáíóúñÑªº¿®¬½¼¡«»░▒▓│┤ÁÂÀ©╣║╗╝¢¥┐└┴┬├─┼ãÃ╚╔╩╦╠═╬¤ðÐËÈıÍÎÏ┘┌█▄¦Ì▀ÓßÔÒõÕµþÞÚÛÙýÝ¯´±‗¾¶§÷¸°¨·¹³²■ ".indexOf(ch);
            if (indexOf < 0) {
                // A character not in the table uses the first byte of its default-charset
                // encoding. For ASCII this is its own code, so 'A' gives 0x41.
                value[i] = ch.getBytes()[0];
            } else {
                value[i] = Main_Activity.OEM850_BYTES[indexOf];
            }
        }
        return value;
    }

    // IMPRESORA
    private boolean initializeObject() {
        // mPrinter is cleared first, so a failed construction leaves it null and connectPrinter
        // then returns false.
        mPrinter = null;

        try {
            // The two integer arguments are passed as they stand, with this activity as the
            // context.
            mPrinter = new Printer(12,
                    0,
                    mContext);
        } catch (Epos2Exception e) {
            Toast.makeText(mContext, "Error al inicializar impresora Epson: " + epos2ErrorMessage("Printer", e), Toast.LENGTH_LONG).show();
            return false;
        } catch (Exception e) {
            Toast.makeText(mContext, "Error al inicializar impresora Epson: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        // The receive and status listeners are attached here; the connection listener is attached
        // in connectPrinter, only after connect and startMonitor succeed.
        mPrinter.setReceiveEventListener(this);

        mPrinter.setStatusChangeEventListener(this);

        return true;
    }

    /**
     * Queues the whole network receipt into mPrinter's command buffer inside a begun transaction.
     * Nothing prints until printData calls sendData; this method returns false on any failure.
     */
    private boolean createReceiptData() {
        final int barcodeWidth = 2;
        final int barcodeHeight = 100;
        // Holds the name of the builder call in progress, so the single catch below can say which
        // step failed.
        String method = "";

        try {
            // The transaction begins before the buffer is built, and printData ends it after
            // sendData.
            mPrinter.beginTransaction();
        } catch (Epos2Exception e) {
            Toast.makeText(mContext, "Error al iniciar transacción: " + epos2ErrorMessage("beginTransaction", e), Toast.LENGTH_LONG).show();
            return false;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", mContext);
            return false;
        }

        // The logo is decoded from the drawable on each call.
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.logo_sistecom);
        StringBuilder textData = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            // The buffer is cleared, so commands left from an earlier failed attempt are not sent
            // with this receipt.
            mPrinter.clearCommandBuffer();

            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            method = "addImage";
            // The whole bitmap is added, from (0,0) with its full width and height, as one-color
            // dithered monochrome.
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    Printer.COLOR_1,
                    Printer.MODE_MONO,
                    Printer.HALFTONE_DITHER,
                    Printer.PARAM_DEFAULT,
                    Printer.COMPRESS_AUTO);

            method = "addFeedLine";
            mPrinter.addFeedLine(1);
            // textData is reused: each block is appended, passed to addText, then emptied with
            // delete(0, length) before the next block.
            textData.append("THE STORE 123 (555) 555 – 5555\n");
            textData.append("STORE DIRECTOR – John Smith\n");
            textData.append("\n");
            textData.append("7/01/07 16:58 6153 05 0191 134\n");
            textData.append("ST# 21 OP# 001 TE# 01 TR# 747\n");
            textData.append("------------------------------\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            textData.append("400 OHEIDA 3PK SPRINGF  9.99 R\n");
            textData.append("410 3 CUP BLK TEAPOT    9.99 R\n");
            textData.append("445 EMERIL GRIDDLE/PAN 17.99 R\n");
            textData.append("438 CANDYMAKER ASSORT   4.99 R\n");
            textData.append("474 TRIPOD              8.99 R\n");
            textData.append("433 BLK LOGO PRNTED ZO  7.99 R\n");
            textData.append("458 AQUA MICROTERRY SC  6.99 R\n");
            textData.append("493 30L BLK FF DRESS   16.99 R\n");
            textData.append("407 LEVITATING DESKTOP  7.99 R\n");
            textData.append("441 **Blue Overprint P  2.99 R\n");
            textData.append("476 REPOSE 4PCPM CHOC   5.49 R\n");
            textData.append("461 WESTGATE BLACK 25  59.99 R\n");
            textData.append("------------------------------\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            textData.append("SUBTOTAL                160.38\n");
            textData.append("TAX                      14.43\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addTextSize";
            // Only the total line is printed at double width and height; the size goes back to (1,
            // 1) before the lines that follow.
            mPrinter.addTextSize(2, 2);
            textData.append("TOTAL    174.81\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addTextSize";
            mPrinter.addTextSize(1, 1);
            method = "addFeedLine";
            mPrinter.addFeedLine(1);

            textData.append("CASH                    200.00\n");
            textData.append("CHANGE                   25.19\n");
            textData.append("------------------------------\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            textData.append("Purchased item total number\n");
            textData.append("Sign Up and Save !\n");
            textData.append("With Preferred Saving Card\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addFeedLine";
            mPrinter.addFeedLine(2);

            method = "addBarcode";
            // The barcode uses the width and height declared at the top, with the readable text
            // printed below it.
            mPrinter.addBarcode("01209457",
                    Printer.BARCODE_CODE39,
                    Printer.HRI_BELOW,
                    Printer.FONT_A,
                    barcodeWidth,
                    barcodeHeight);

            method = "addCut";
            // A cut with feed ends the queued receipt.
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            // One catch covers every builder call, and method names the step reached. For example,
            // a failure in addBarcode reports "addBarcode".
            Toast.makeText(mContext, "Error al imprimir en impresora Epson. En el método: " + method + ". Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Runs three phases in order: build the buffer, send it, end the transaction. It stops with
     * false at the first failure; the caller re-enables printing only on true.
     */
    private boolean printData() {
        if (!createReceiptData()) {
            return false;
        }

        try {
            // sendData hands over the buffer; the print outcome arrives later in onPtrReceive, the
            // receive listener set in initializeObject.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Epos2Exception e) {
            Toast.makeText(mContext, "Error al enviar datos de impresión: " + epos2ErrorMessage("sendData", e), Toast.LENGTH_LONG).show();

            try {
                // After a failed send the connection is closed, so the next attempt must go
                // through conectar again.
                mPrinter.disconnect();
            } catch (Epos2Exception ex) {
                Toast.makeText(mContext, "Error en la desconexión: " + epos2ErrorMessage("disconnect", ex), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(mContext, "Error al desconectar impresora Epson: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            return false;
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", mContext);

            try {
                mPrinter.disconnect();
            } catch (Epos2Exception ex) {
                Toast.makeText(mContext, "Error en la desconexión: " + epos2ErrorMessage("disconnect", ex), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(mContext, "Error al desconectar impresora Epson: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            return false;
        }

        try {
            // The transaction begun in createReceiptData is ended after a successful send.
            mPrinter.endTransaction();
        } catch (Epos2Exception e) {
            Toast.makeText(mContext, "Error al finalizar transacción: " + epos2ErrorMessage("endTransaction", e), Toast.LENGTH_LONG).show();
            return false;
        } catch (Exception e) {
            ShowMsg.showException(e, "endTransaction", mContext);
            return false;
        }

        return true;
    }

    /**
     * Returns true only when a status exists and reports both a connection and online state.
     * Paper, cover and battery are not checked here, so those conditions do not make it false.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    /**
     * Clears any queued commands and detaches all three listeners, so the dropped object no longer
     * calls back into this activity. It then sets mPrinter to null, so initializeObject builds a
     * new one.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);
        mPrinter.setStatusChangeEventListener(null);
        mPrinter.setConnectionEventListener(null);

        mPrinter = null;
    }

    /**
     * Shows warnings that do not block printing: paper near its end and the lowest battery level
     * reported by BATTERY_LEVEL_1. A null status shows nothing.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            Toast.makeText(mContext, "Error Epson: " + getString(R.string.handlingmsg_warn_receipt_near_end), Toast.LENGTH_LONG).show();
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            Toast.makeText(mContext, "Error Epson: " + getString(R.string.handlingmsg_warn_battery_near_end), Toast.LENGTH_LONG).show();
        }
    }

    private boolean connectPrinter() {
        // The address is parsed from the selected label in the same way as in conectar.
        String mac = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1).replace(")", "").trim();

        if (mPrinter == null) {
            return false;
        }

        try {
            // The target is "TCP:" followed by the parsed address.
            mPrinter.connect("TCP:" + mac, Printer.PARAM_DEFAULT);
            try {
                // Monitoring is started, so status changes reach onPtrStatusChange. If it fails,
                // false is returned even though connect succeeded.
                mPrinter.startMonitor();
            } catch (Epos2Exception e) {
                Toast.makeText(mContext, "Error al iniciar monitoreo a la impresora Epson: " + epos2ErrorMessage("startMonitor", e), Toast.LENGTH_LONG).show();
                return false;
            } catch (Exception e) {
                Toast.makeText(mContext, "Error al iniciar monitoreo a la impresora Epson: " + e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }

            // The connection listener is attached only after both connect and startMonitor
            // succeed.
            mPrinter.setConnectionEventListener(this);
        } catch (Epos2Exception e) {
            Toast.makeText(mContext, "Error en la conexión: " + epos2ErrorMessage("connect", e), Toast.LENGTH_LONG).show();
            return false;
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", mContext);
            return false;
        }

        return true;
    }

    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        // Acts only when the status reports an open connection; otherwise mPrinter is left as it
        // is.
        if (mPrinter.getStatus().getConnection() == Printer.TRUE) {
            try {
                // The monitor is stopped before disconnecting. A failure here shows a toast, but
                // the disconnect is still tried.
                mPrinter.stopMonitor();
            } catch (Epos2Exception e) {
                Toast.makeText(mContext, "Error al finalizar monitoreo a la impresora Epson: " + epos2ErrorMessage("stopMonitor", e), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(mContext, "Error al finalizar monitoreo a la impresora Epson: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            try {
                mPrinter.disconnect();
                // The print button is disabled only when the disconnect itself succeeds.
                btn_imprimir.setEnabled(false);
            } catch (Epos2Exception e) {
                Toast.makeText(mContext, "Error en la desconexión: " + epos2ErrorMessage("disconnect", e), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(mContext, "Error al desconectar impresora Epson: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // finalizeObject runs even when the disconnect failed, so the object and its listeners
            // are dropped either way.
            finalizeObject();
        }
    }

    private String makeErrorMessage(PrinterStatusInfo status) {
        // Each matching condition appends its localized text with no separator, and "" comes back
        // when nothing matches. For example, offline with the cover open gives the offline text
        // followed directly by the cover text.
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        // A mechanical error and an autocutter error get the same pair of texts.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recover errors, the sub-code picks the part. Each overheat case appends the
        // general overheat text and then the part, such as head, motor or battery.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    // Traduce el código de estado de la excepción Epos2 según la operación que la produjo
    private String epos2ErrorMessage(String cadena, Epos2Exception e) {
        String mensaje = "";
        int status = e.getErrorStatus();

        // The operation name picks the table to use, and any name not listed falls into the
        // general table at the end. A code missing from the chosen table returns "". For example,
        // ("connect", 7) gives the not-found text, while ("startMonitor", 1) gives "" and the
        // toast shows only its prefix.
        if (cadena.equals("Printer")) {
            switch (status) {
                case 1:
                    mensaje = "Se envió un parámetro inválido.";
                    break;
                case 4:
                    mensaje = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
                    break;
                case 15:
                    mensaje = "Operación no soportada por el modelo del dispositivo.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("connect")) {
            switch (status) {
                case 1:
                    mensaje = "Se envió un parámetro de conexión fuera del rango. Reporte al desarrollador.";
                    break;
                case 2:
                    mensaje = "Fallo al comunicarse con el dispositivo.";
                    break;
                case 3:
                    mensaje = "TIMEOUT. Fallo al comunicarse con el dispositivo dentro del tiempo establecido.";
                    break;
                case 4:
                    mensaje = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
                    break;
                case 5:
                    mensaje = "Se intentó iniciar comunicación con una impresora, a la cual, ya se tiene establecida comunicación.";
                    break;
                case Epos2Exception.ERR_PROCESSING:
                    mensaje = "No se puede ejecutar el proceso.";
                    break;
                case 7:
                    mensaje = "No se encontró el dispositivo en la dirección especificada.";
                    break;
                case 8:
                    mensaje = "El dispositivo está en uso por otro proceso o aplicación.";
                    break;
                case 9:
                    mensaje = "El modelo del dispositivo es inválido o no soporta este tipo de operación. Utilice un dispositivo inteligente.";
                    break;
                case 255:
                    mensaje = "Un error desconocido ha ocurrido. Reporte al desarrollador.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("sendData")) {
            switch (status) {
                case 1:
                    mensaje = "Se envió un parámetro de conexión fuera del rango. Reporte al desarrollador.";
                    break;
                case 4:
                    mensaje = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
                    break;
                case 5:
                    mensaje = "Los comandos de control no han sido enviados por búfer. No se ha iniciado comunicación.";
                    break;
                case Epos2Exception.ERR_PROCESSING:
                    mensaje = "No se puede ejecutar el proceso.";
                    break;
                case 255:
                    mensaje = "Un error desconocido ha ocurrido. Reporte al desarrollador.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("beginTransaction")) {
            switch (status) {
                case 5:
                    mensaje = "La transacción fue invocada mientras no se había establecido comunicación correctamente. Otra transacción ha sido iniciada por esta función.";
                    break;
                case 255:
                    mensaje = "Un error desconocido ha ocurrido. Reporte al desarrollador.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("endTransaction")) {
            switch (status) {
                case 5:
                    mensaje = "La transacción fue invocada mientras no se había establecido comunicación correctamente.";
                    break;
                case 255:
                    mensaje = "Un error desconocido ha ocurrido. Reporte al desarrollador.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("disconnect")) {
            switch (status) {
                case 5:
                    mensaje = "Se ha intentado desconectar del dispositivo cuando no hay ninguna conexión establecida.";
                    break;
                case 4:
                    mensaje = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
                    break;
                case 255:
                    mensaje = "Un error desconocido ha ocurrido.";
                    break;
                case Epos2Exception.ERR_PROCESSING:
                    mensaje = "No se puede ejecutar el proceso.";
                    break;
                case 10:
                    mensaje = "No se pudo desconectar del dispositivo.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("startMonitor")) {
            switch (status) {
                case 5:
                    mensaje = "Se ha intentado iniciar el monitoreo a la impresora sin haber primero establecido una conexión exitosa.";
                    break;
                default:
                    break;
            }
        } else if (cadena.equals("stopMonitor")) {
            switch (status) {
                case 5:
                    mensaje = "Se ha intentado finalizar el monitoreo a la impresora sin haber primero establecido una conexión exitosa.";
                    break;
                default:
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    mensaje = "Se envió un parámetro de conexión fuera del rango. Reporte al desarrollador.";
                    break;
                case 2:
                    mensaje = "Fallo al comunicarse con el dispositivo.";
                    break;
                case 3:
                    mensaje = "TIMEOUT. Fallo al comunicarse con el dispositivo dentro del tiempo establecido.";
                    break;
                case 4:
                    mensaje = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
                    break;
                case 5:
                    mensaje = "La función fue invocada de manera ilegal. Reporte al desarrollador.";
                    break;
                case Epos2Exception.ERR_PROCESSING:
                    mensaje = "No se puede ejecutar el proceso. Reporte al desarrollador.";
                    break;
                case 7:
                    mensaje = "No se encontró el dispositivo en la dirección especificada.";
                    break;
                case 8:
                    mensaje = "El dispositivo está en uso por otro proceso o aplicación.";
                    break;
                case 9:
                    mensaje = "El modelo del dispositivo es inválido o no soporta este tipo de operación. Utilice un dispositivo inteligente.";
                    break;
                case 10:
                    mensaje = "No se pudo desconectar del dispositivo.";
                    break;
                case 11:
                    mensaje = "Ya hay comunicación abierta con el dispositivo.";
                    break;
                case 12:
                    mensaje = "El miembro (ID) especificado ya está en uso.";
                    break;
                case 13:
                    mensaje = "El número de comunicaciones creadas ha excedido el límite.";
                    break;
                case 14:
                    mensaje = "El número de miembros en la conexión ha excedido el límite.";
                    break;
                case 15:
                    mensaje = "Operación no soportada por el modelo del dispositivo.";
                    break;
                case 255:
                    mensaje = "Un error desconocido ha ocurrido. Reporte al desarrollador.";
                    break;
                default:
                    break;
            }
        }

        return mensaje;
    }

    @Override
    public void onConnection(Object object, int eventType) {
        // Views are touched only inside runOnUiThread, because this callback may arrive off the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Only codes 0, 1 and 2 are handled. The code whose toast reports a completed
                // reconnection re-enables printing, the disconnection code disables it, and any
                // other code is ignored.
                if (eventType == 0) {
                    Toast.makeText(mContext, "CONN: Reconectando", Toast.LENGTH_SHORT).show();
                } else if (eventType == 1) {
                    btn_imprimir.setEnabled(true);
                    Toast.makeText(mContext, "CONN: Reconexión completa", Toast.LENGTH_SHORT).show();
                } else if (eventType == 2) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "CONN: Desconexión", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPtrStatusChange(Printer printer, int eventType) {
        // This callback also touches views, so it runs on the UI thread like onConnection.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Printing is enabled only for code 0. Codes 1, 2, 4, 7 and 11 disable it, codes 6
                // and 10 only show a toast, and unlisted codes do nothing.
                if (eventType == 0) {
                    btn_imprimir.setEnabled(true);
                    Toast.makeText(mContext, "STATUS: Impresora en línea", Toast.LENGTH_SHORT).show();
                } else if (eventType == 1) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "STATUS: Impresora fuera de línea", Toast.LENGTH_SHORT).show();
                } else if (eventType == 2) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "STATUS: Impresora apagada", Toast.LENGTH_SHORT).show();
                } else if (eventType == 4) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "STATUS: Tapa abierta", Toast.LENGTH_SHORT).show();
                } else if (eventType == 6) {
                    Toast.makeText(mContext, "STATUS: Casi no hay papel", Toast.LENGTH_SHORT).show();
                } else if (eventType == 7) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "STATUS: No hay papel", Toast.LENGTH_SHORT).show();
                } else if (eventType == 10) {
                    Toast.makeText(mContext, "STATUS: Batería suficiente", Toast.LENGTH_SHORT).show();
                } else if (eventType == 11) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "STATUS: Sin batería", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId) {
        // Print results are also moved onto the UI thread before views are touched.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Codes 0, 13 and 3 only show a toast. Every other listed code also disables
                // printing, and unlisted codes do nothing. After a successful print the button is
                // re-enabled by the click handler, not here.
                if (code == 0) {
                    Toast.makeText(mContext, "PR: Impresión exitosa", Toast.LENGTH_SHORT).show();
                } else if (code == 13) {
                    Toast.makeText(mContext, "PR: Imprimiendo", Toast.LENGTH_SHORT).show();
                } else if (code == 3) {
                    Toast.makeText(mContext, "PR: Error de recuperación automática", Toast.LENGTH_SHORT).show();
                } else if (code == 4) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Se abrió la tapadera de la impresora", Toast.LENGTH_SHORT).show();
                } else if (code == 5) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Error en la cortadora automática", Toast.LENGTH_SHORT).show();
                } else if (code == 6) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Error mecánico", Toast.LENGTH_SHORT).show();
                } else if (code == 7) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Ya no hay papel", Toast.LENGTH_SHORT).show();
                } else if (code == 8) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Ocurrió un error del cual no se puede recuperar", Toast.LENGTH_SHORT).show();
                } else if (code == 255) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Error en la sintaxis del documento", Toast.LENGTH_SHORT).show();
                } else if (code == 2) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: No se encontró la impresora en la dirección especificada", Toast.LENGTH_SHORT).show();
                } else if (code == 10) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: Se detectó un error en el puerto de comunicación", Toast.LENGTH_SHORT).show();
                } else if (code == 1) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: TIMEOUT!", Toast.LENGTH_SHORT).show();
                } else if (code == 12) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: El ID de trabajo de impresión no existe", Toast.LENGTH_SHORT).show();
                } else if (code == 14) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: La cola de impresión está llena", Toast.LENGTH_SHORT).show();
                } else if (code == 15) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: No hay batería suficiente", Toast.LENGTH_SHORT).show();
                } else if (code == 16) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: El número de trabajos de impresión enviados a la impresora ha excedido la cantidad permitida", Toast.LENGTH_SHORT).show();
                } else if (code == 17) {
                    btn_imprimir.setEnabled(false);
                    Toast.makeText(mContext, "PR: El tamaño de los datos enviados a imprimir excede la capacidad de la impresora", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so
     * BluetoothService messages are handled there, where the button and toasts can be used.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The selection is reparsed on each message. If the current entry is not a Bluetooth
            // address, the message is ignored, so messages from an old Bluetooth link do not
            // change the button while a network entry is selected.
            String mac = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1).replace(")", "").trim();
            if (mac.indexOf(":") > 0) {
                switch (msg.what) {

                    case BluetoothService.MENSAJE_ESTADO: // Cambio de estado de la conexión
                        switch (msg.arg1) {
                            // ESTADO_CONECTADO is the connected state, the same value
                            // imprimir(byte[]) requires before it sends.
                            case BluetoothService.ESTADO_CONECTADO:
                                btn_imprimir.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "Conexión con el dispositivo exitosa", Toast.LENGTH_SHORT).show();
                                break;
                            case BluetoothService.ESTADO_CONECTANDO:
                                Toast.makeText(getApplicationContext(), "Conectando...", Toast.LENGTH_SHORT).show();
                                break;
                            // A state with the literal value 1 disables printing and shows the
                            // waiting toast.
                            case 1:
                                btn_imprimir.setEnabled(false);
                                Toast.makeText(getApplicationContext(), "Esperando comunicación con el dispositivo...", Toast.LENGTH_SHORT).show();
                                break;
                            case BluetoothService.ESTADO_NINGUNO:
                                btn_imprimir.setEnabled(false);
                                Toast.makeText(getApplicationContext(), "Sin conexión. Verifique...", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;
                    // A lost or failed Bluetooth link disables printing; the user must reselect
                    // the entry or press the connect button to connect again.
                    case BluetoothService.MENSAJE_CONEXION_PERDIDA: // Conexión perdida
                        btn_imprimir.setEnabled(false);
                        Toast.makeText(getApplicationContext(), "Se perdió la conexión con el dispositivo", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothService.MENSAJE_CONEXION_FALLIDA: // No se pudo conectar
                        btn_imprimir.setEnabled(false);
                        Toast.makeText(getApplicationContext(), "No se pudo conectar con el dispositivo", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    // Listeners (Acciones - Eventos)
    class ClickEvent implements View.OnClickListener {
        /**
         * Each button has its own instance, and the click is dispatched by comparing the view with
         * each button field. Any exception is caught and shown through alerta with the context
         * "printing".
         */
        @Override
        public void onClick(View v) {
            try {
                if (v == btn_conectar) {
                    conectar();
                } else if (v == btn_buscar_dispositivos_bt) {
                    // Both pickers return under REQUEST_CONNECT_DEVICE, and the chosen device is
                    // added to the spinner and selected in onActivityResult.
                    startActivityForResult(new Intent(PrintActivityEpos2.this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
                } else if (v == btn_buscar_dispositivos_epson) {
                    startActivityForResult(new Intent(PrintActivityEpos2.this, PrinterListActivity.class), REQUEST_CONNECT_DEVICE);
                } else if (v == btn_volver_cobrar) {
                    // The Bluetooth service is stopped before leaving. FLAG_ACTIVITY_CLEAR_TOP
                    // brings back an existing instance of the target screen and removes the
                    // screens above it, and finish closes this one.
                    mService.stop();
                    Intent intent = new Intent(PrintActivityEpos2.this, FacturaDatosActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The billing screen is reopened with the sucursal, abonado and servicio of
                    // the printed document.
                    intent.putExtra("sucursal", docto.getSucursal());
                    intent.putExtra("abonado", docto.getAbonado());
                    intent.putExtra("servicio", docto.getServicio());
                    startActivity(intent);
                    finish();
                } else if (v == btn_nueva_factura) {
                    mService.stop();
                    Intent intent = new Intent(PrintActivityEpos2.this, FacturaBuscarActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (v == btn_menu) {
                    // RESULT_OK is set for the caller before the screen closes.
                    PrintActivityEpos2.this.setResult(Activity.RESULT_OK);
                    mService.stop();
                    Intent intent = new Intent(PrintActivityEpos2.this, MenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (v == btn_imprimir) {
                    // The button is disabled at once so a double tap cannot print twice. On the
                    // Bluetooth path it stays disabled until mHandler sees ESTADO_CONECTADO again.
                    // On the Epson path it comes back when printData succeeds or when a status or
                    // connection event enables it.
                    btn_imprimir.setEnabled(false);
                    String mac = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1).replace(")", "").trim();
                    // The Bluetooth receipt is built directly from docto and streamed command by
                    // command.
                    if (mac.indexOf(":") > 0) {
                        Toast.makeText(getApplicationContext(), "Imprimiendo", Toast.LENGTH_SHORT).show();

                        DateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
                        // Dates are formatted in a fixed GMT-6 zone, whatever zone the device
                        // uses.
                        formatoFecha.setTimeZone(TimeZone.getTimeZone("GMT-6"));

                        SimpleDateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SS");
                        formatoFechaHora.setTimeZone(TimeZone.getTimeZone("GMT-6"));

                        // Grouping and two decimals: in a locale using comma grouping, 1234.5
                        // becomes "1,234.50".
                        DecimalFormat formatoDecimal = new DecimalFormat("#,##0.00");

                        // Output is produced only when the strLang resource is "en"; for any other
                        // value the "Imprimiendo" toast appears but nothing is sent.
                        if (getString(R.string.strLang).compareTo("en") == 0) {
                            String textFm;
                            String textTo;

                            // The printer init command comes first, before the logo and any text.
                            imprimir(PrinterCommand.POS_Set_PrtInit());

                            imprimirImagen(R.drawable.logo_sistecom);
                            alinearCentro();
                            // The company name is printed at size (1, 1), or GS ! value 0x11; the
                            // next line sets (0, 0), which stays in effect for the rest of the
                            // receipt.
                            imprimir(docto.getDescripcionEmpresa().toUpperCase(), 1, 1);
                            imprimir("ESTADO DE CUENTA", 0, 0);
                            imprimir("------- DATOS DEL EMISOR -------",0,0);
                            imprimir(docto.getEstablecimientoSucursal());
                            imprimir(docto.getDireccionSucursal());
                            imprimir(docto.getTelefonoSucursal());
                            imprimir("------DATOS DEL COMPRADOR-------");
                            alinearIzquierda();

                            imprimir("FECHA: " + formatoFecha.format(docto.getFechaEmision()));
                            imprimir("CÓDIGO: " + docto.getCodigoCliente());
                            imprimir("NOMBRE: " + docto.getNombre());
                            imprimir("DIRECCION: " + docto.getDireccion().trim() + ", " + docto.getAreaSubDescripcion() + ", " +  docto.getAreaDescripcion());
                            alinearCentro();
                            imprimir("-------DATOS DE LA CUENTA------");

                            // Línea de 32 columnas: descripción + " Q. " + total
                            int anchoTotal = formatoDecimal.format(docto.getTotal()).length();
                            // 28 columns for the label plus the 4 of " Q. " make the 32-column
                            // line, sized to the total. For example, a total of 1234.5 formats as
                            // "1,234.50", 8 wide, leaving 20 columns for descriptions.
                            int anchoColumna1 = 28 - anchoTotal;
                            int anchoLinea = 32;

                            alinearIzquierda();
                            for (DoctoDetalle detalle : docto.getDetalles()) {
                                // A description that fits its column (trimmed length at most
                                // anchoColumna1) is left-padded to it, and the value is
                                // right-aligned to the total's width. A value wider than the total
                                // is not cut, so that line runs past 32 columns.
                                if (detalle.getDescripcion().trim().length() <= anchoColumna1) {
                                    textFm = "%-" + Integer.toString(anchoColumna1) + "s";
                                    textTo = "%" + Integer.toString(anchoTotal) + "s";

                                    textFm = textFm + " Q. " + textTo;
                                    imprimir(String.format(textFm, detalle.getDescripcion(), formatoDecimal.format(detalle.getValor())));
                                } else {
                                    String textoLimpio = detalle.getDescripcion();
                                    String descripcion = "";
                                    // A description longer than 32 characters prints its whole
                                    // 32-column chunks without a newline, and the rest goes next
                                    // to the value. For example, 70 characters gives 70 / 32 = 2,
                                    // so 64 characters fill two lines and the last 6 share the
                                    // value line.
                                    if (detalle.getDescripcion().length() > anchoLinea) {
                                        int cantidadLineas = detalle.getDescripcion().length() / anchoLinea;
                                        imprimirSinSalto(textoLimpio.substring(0, cantidadLineas * anchoLinea));
                                        descripcion = textoLimpio.substring(cantidadLineas * anchoLinea);
                                    } else {
                                        // A description longer than the column but at most 32
                                        // characters gets its own line, and the value then follows
                                        // on a line with an empty label.
                                        imprimir(textoLimpio);
                                    }

                                    textFm = "%-" + Integer.toString(anchoColumna1) + "s";
                                    textTo = "%" + Integer.toString(anchoTotal) + "s";

                                    textFm = textFm + " Q. " + textTo;
                                    imprimir(String.format(textFm, descripcion, formatoDecimal.format(detalle.getValor())));
                                }
                            }

                            alinearIzquierda();
                            imprimir("--------------------------------");
                            // Unlike the detail lines, the label here has no minus flag, so
                            // "TOTAL:" is right-aligned against " Q. " and the total.
                            textFm = "%" + Integer.toString(anchoColumna1) + "s";
                            textTo = "%" + Integer.toString(anchoTotal) + "s";
                            textFm = textFm + " Q. " + textTo;

                            imprimir(String.format(textFm, "TOTAL:", formatoDecimal.format(docto.getTotal())));

                            imprimir("--------------------------------");
                            alinearCentro();
                            imprimir("GRACIAS POR SU PREFERENCIA");
                            imprimir("LE ANTENDIÓ: " + usuario);
                            // Three newlines plus the one appended by imprimir(String) feed four
                            // blank lines after the last text.
                            imprimir("\n\n\n");
                        }
                    } else if (mac.indexOf(".") > 0) {
                        // The network path builds and sends the ePOS2 receipt. On success the
                        // button is enabled again; on failure it stays disabled until a callback
                        // or a new conectar enables it.
                        if (printData()) {
                            btn_imprimir.setEnabled(true);
                        }
                    }
                }
            } catch (Exception e) {
                alerta("printing", e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // No hacer nada...
    }
}
