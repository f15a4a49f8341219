/*
 * Lets the user pick a Bluetooth receipt printer, test it, and register its name and MAC address
 * with a web service for the stored user. onCreate builds a BluetoothService bound to mHandler and
 * reads the saved credentials. onStart asks for Bluetooth to be enabled and wires the buttons. The
 * device picker's result in onActivityResult starts the connection and fills nombre and
 * macAddress. Connection messages reach mHandler, which unlocks the test, print and save buttons
 * only while connected. The print helpers build printer command bytes through PrinterCommand and
 * Command and send them with mService.write, mostly through imprimir(byte[]), which drops data
 * unless connected.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.MobilePrinter.BluetoothService;
import com.norvovan.sgs.sistecom.MobilePrinter.Command;
import com.norvovan.sgs.sistecom.MobilePrinter.Main_Activity;
import com.norvovan.sgs.sistecom.MobilePrinter.PrintPicture;
import com.norvovan.sgs.sistecom.MobilePrinter.PrinterCommand;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import zj.com.customize.sdk.Other;

public class AsociarImpresoraActivity extends AppCompatActivity {

    private Button btn_si ;
    private Button btn_no ;
    private Button btn_conectar ;
    private Button btn_pagina_prueba ;
    private Button btn_imprimir ;
    private EditText edt_contenido ;
    private Button btn_guardar ;
    private RadioButton rad_58mm ;
    private RadioButton rad_80mm ;

    /**
     * Request codes that onActivityResult uses to tell the Bluetooth-enable answer from the
     * device-picker answer.
     */
    private final int REQUEST_ENABLE_BT = 2 ;
    private final int REQUEST_CONNECT_DEVICE = 1 ;
    // 已连接设备的名字
    private String mConnectedDeviceName = null;

    // 本地设备的蓝牙适配器
    private BluetoothAdapter mBluetoothAdapter = null;

    // Member object for the services
    private BluetoothService mService = null;

    /**
     * Name and MAC address of the device chosen in DeviceListActivity; they are set only in
     * onActivityResult and read when saving.
     */
    private String nombre ;
    private String macAddress ;
    /**
     * Credentials read from the "InfoDeUsuario" preferences; they are empty strings when nothing
     * was stored.
     */
    private String usuario ;
    private String password ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asociar_impresora);
        // mHandler is a field initializer, so it is already assigned here and the service can post
        // state messages to it from the start.
        mService = new BluetoothService(this, mHandler);

        // The same preference file is wiped in onActivityResult when the user refuses to enable
        // Bluetooth.
        SharedPreferences prefe = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefe.getString("usuario", "");
        password = prefe.getString("contrasenia","");

        // 获取本地蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 如果设备不支持蓝牙，出错
        if (mBluetoothAdapter == null) {
            // Without an adapter the activity closes at once; the return skips any later setup
            // that would use the null adapter.
            Toast.makeText(this, "El Bluetooth no está activado. Verifique.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The user's answer comes back in the REQUEST_ENABLE_BT branch of onActivityResult.
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }

        try
        {
            // Views are looked up again on every start. Each button gets its own ClickEvent, which
            // tells them apart by object identity.
            btn_si = findViewById(R.id.btn_si) ;
            btn_si.setOnClickListener(new ClickEvent());

            btn_no = findViewById(R.id.btn_no) ;
            btn_no.setOnClickListener(new ClickEvent());

            btn_conectar = findViewById(R.id.btn_conectar) ;
            btn_conectar.setOnClickListener(new ClickEvent());

            btn_pagina_prueba = findViewById(R.id.btn_pagina_prueba) ;
            btn_pagina_prueba.setOnClickListener(new ClickEvent());

            btn_imprimir = findViewById(R.id.btn_imprimir) ;
            btn_imprimir.setOnClickListener(new ClickEvent());

            edt_contenido = findViewById(R.id.edt_contenido) ;

            rad_58mm = findViewById(R.id.rad_58mm) ;
            rad_80mm = findViewById(R.id.rad_80mm) ;

            btn_guardar = findViewById(R.id.btn_guardar);
            btn_guardar.setOnClickListener(new ClickEvent());

            // These are disabled again on every onStart, including when returning from
            // DeviceListActivity, unless the printer is still connected (ESTADO_CONECTADO).
            // onActivityResult runs after onStart, so the save button it enables stays enabled.
            btn_conectar.setEnabled(false) ;
            if (mService.getState() != BluetoothService.ESTADO_CONECTADO) {
                btn_pagina_prueba.setEnabled(false) ;
                btn_imprimir.setEnabled(false) ;
                btn_guardar.setEnabled(false);
            }

        }catch(Exception ex)
        {
            // Any failure while binding views is only logged, so the screen stays open with
            // whatever was bound.
            Log.e("\u00b3\u00f6\u00b4\u00ed\u00d0\u00c5\u00cf\u00a2", ex.getMessage()) ;
        }
    }

    /**
     * Routes every button click by comparing the clicked view to the button fields by reference.
     */
    class ClickEvent implements View.OnClickListener{

        @Override
        public void onClick(View v)
        {
            try
            {
                if(v == btn_si)
                {
                    // Connecting is disabled in onStart and only this button unlocks it.
                    btn_conectar.setEnabled(true);
                }else if(v == btn_no)
                {
                    // Leaves for the menu without saving any printer.
                    startActivity(new Intent(AsociarImpresoraActivity.this, MenuActivity.class));
                    finish();
                }
                else if( v == btn_conectar)
                {
                    startActivityForResult(new Intent(AsociarImpresoraActivity.this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
                }else if(v == btn_pagina_prueba)
                {
                    Toast.makeText(getApplicationContext(), "Imprimiendo",Toast.LENGTH_LONG).show();
                    // The test page is printed only when the strLang resource is "en"; otherwise
                    // the user sees just the toast.
                    if (getString(R.string.strLang).compareTo("en") == 0) {
                        imprimeTicketPrueba();
                    }
                }else if(v == btn_imprimir)
                {
                    String texto = edt_contenido.getText().toString() ;
                    if(texto.length()>0)
                    {
                        // The typed text goes straight to the service as GBK bytes plus a newline.
                        // It skips both the connection check in imprimir(byte[]) and the code-page
                        // mapping in imprimir(String).
                        mService.write((texto + "\n").getBytes("GBK"));
                    }
                }else if( v == btn_guardar )
                {
                    String nombreEmpresa = getResources().getString(R.string.empresa_id);
                    // Sends the company id, stored credentials, trimmed device name and MAC, and
                    // the 58 mm radio state, along with fixed arguments. Only rad_58mm is read
                    // here.
                    Usuario retval=new EndpointsGoogle().mAsociarMacAddress(nombreEmpresa,usuario,password,nombre.trim(),macAddress.trim(),true,false,rad_58mm.isChecked(),10L);
                    if(retval.getResultado())
                    {
                        Toast.makeText(getApplicationContext(), retval.getDescripcion(), Toast.LENGTH_LONG).show();
                        // The connection is stopped before the activity finishes, so the printer
                        // is released on a successful save.
                        mService.stop();
                        finish();
                    }else{
                        // A failed call brings no description.
                        Toast.makeText(getApplicationContext(), retval.getDescripcion() != null ? retval.getDescripcion() : "Error de conexion", Toast.LENGTH_LONG).show();
                    }
                }
            }catch ( Exception ex)
            {
                // String.valueOf keeps the log call working when the exception has no message.
                // Encoding and web-service failures both end up here.
                Log.d("Impresora", String.valueOf(ex.getMessage())) ;
                Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any connection thread; the null reference marks the service as gone.
        if (mService != null)
            mService.stop();
        mService = null;
    }

    /**
     * Created while the activity is constructed on the main thread, so the button changes below
     * run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MENSAJE_ESTADO carries the connection state in arg1. ESTADO_CONECTADO is the same
                // connected state that imprimir(byte[]) requires.
                case BluetoothService.MENSAJE_ESTADO:
                    // Cambio de estado de la conexión
                    switch (msg.arg1) {
                        // Only this state turns on the test, print and save buttons.
                        case BluetoothService.ESTADO_CONECTADO:
                            Toast.makeText(getApplicationContext(), "Conexión exitosa", Toast.LENGTH_SHORT).show();
                            btn_pagina_prueba.setEnabled(true);
                            btn_imprimir.setEnabled(true);
                            btn_guardar.setEnabled(true) ;

                            break;
                        case BluetoothService.ESTADO_CONECTANDO:
                            Log.d("\u00c0\u00b6\u00d1\u00c0\u00b5\u00f7\u00ca\u00d4","\u00d5\u00fd\u00d4\u00da\u00c1\u00ac\u00bd\u00d3.....");
                            break;
                        // Both of these states are only logged and change no buttons.
                        case 1:
                        case BluetoothService.ESTADO_NINGUNO:
                            Log.d("\u00c0\u00b6\u00d1\u00c0\u00b5\u00f7\u00ca\u00d4","\u00b5\u00c8\u00b4\u00fd\u00c1\u00ac\u00bd\u00d3.....");
                            break;
                    }
                    break;
                // On a lost connection the print and save buttons go back to disabled until
                // ESTADO_CONECTADO is reported again.
                case BluetoothService.MENSAJE_CONEXION_PERDIDA:
                    Toast.makeText(getApplicationContext(), "Se perdió la conexión con el dispositivo", Toast.LENGTH_SHORT).show();
                    btn_pagina_prueba.setEnabled(false);
                    btn_imprimir.setEnabled(false);
                    btn_guardar.setEnabled(false);
                    break;
                // A failed attempt leaves the buttons as they were and only informs the user.
                case BluetoothService.MENSAJE_CONEXION_FALLIDA:
                    Toast.makeText(getApplicationContext(), "No se pudo conectar con el dispositivo",  Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // DeviceListActivity returns the chosen device's address and name as extras.
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String name = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_NAME);
                    // A connection is attempted only for a well-formed address. The success or
                    // failure arrives later through mHandler.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        mService.connect(mBluetoothAdapter.getRemoteDevice(address));
                    }
                    // Name and address are stored even when the address failed the format check.
                    nombre = name ;
                    macAddress = address ;
                    if( !address.isEmpty())
                    {
                        // Saving is enabled as soon as an address exists, before the connection is
                        // confirmed.
                        btn_guardar.setEnabled(true);
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Besides this toast, enabling Bluetooth needs no further action.
                    Toast.makeText(this, "Bluetooth conectado exitosamente", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences prefe = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
                    // Refusing Bluetooth logs the user out: the stored credentials are cleared and
                    // the login screen opens.
                    prefe.edit().clear().commit() ;
                    startActivity(new Intent(AsociarImpresoraActivity.this,LoginActivity.class));
                    finish();
                }
        }
    }

    private void imprimeTicketPrueba()
    {
        // Builds the test page in order: init, logo, centered text in each size pair (width,
        // height from 0 to 3), barcodes, then code-page samples. Each imprimir(String) label first
        // switches to code page 2 through stringABytesLatinos. The POS_Set_CodePage sent after
        // each label therefore applies only to the sample bytes that follow it.
        imprimir(PrinterCommand.POS_Set_PrtInit());
        imprimirImagen((R.drawable.facturarcom32));
        alinearCentro();
        imprimir("tienda.example", 0,0);
        paperFeed(0x14);
        imprimir("tienda.example", 0,1);
        imprimir("tienda.example", 0,2);
        imprimir("tienda.example", 0,3);
        imprimir("tienda.example", 1,0);
        imprimir("tienda.example", 2,0);
        imprimir("tienda.example", 3,0);
        imprimir("tienda.example", 1,1);
        imprimir("tienda.example", 2,2);
        imprimir("tienda.example", 3,3);
        // Resets to normal size, because sizes set by earlier lines persist for the barcode
        // captions.
        setTamanio(0,0);
        imprimir("UPC-A");
        // These values pass the length guards: 12 digits for UPC-A, 7 for UPC-E and 13 for EAN-13.
        imprimirUPCA("614141000036");
        imprimir("UPC-E");
        imprimirUPCE("6141939");
        imprimir("EAN-13");
        imprimirEAN13("9501101530003");
        imprimir("EAN-8");
        imprimirEAN8("95050003");
        imprimir("CODE-39");
        imprimirCODE39("TIENDA.EXAMPLE");
        imprimir("ITF");
        imprimirITF("00614141000418");
        imprimir("CODABAR");
        imprimirCODABAR("D12301B");
        imprimir("CODE93");
        imprimirCODE93("TIENDA.EXAMPLE");
        imprimir("CODE128");
        imprimirCODE128("TIENDA.EXAMPLE");
        imprimir("CODIGO QR");
        imprimirCodigoQR("https://tienda.example");
        imprimir("https://tienda.example");

        imprimir("ASCII");
        imprimir(PrinterCommand.POS_Set_CodePage(0x0));
        imprimir(Main_Activity.BYTES_21_7E);
        imprimir("\n");

        imprimir("Caracteres latinos");
        imprimir(PrinterCommand.POS_Set_CodePage(0x2));
        imprimir(Main_Activity.OEM850_BYTES);
        imprimir("\n");

        imprimir("Árabe");
        imprimir(PrinterCommand.POS_Set_CodePage(0x1C));
        imprimir(Main_Activity.OEM864_BYTES);
        imprimir("\n");

        imprimir("Griego");
        imprimir(PrinterCommand.POS_Set_CodePage(0x42));
        imprimir(Main_Activity.OEM869_BYTES);
        imprimir("\n");

        imprimir("Hebreo");
        imprimir(PrinterCommand.POS_Set_CodePage(0x3E));
        imprimir(Main_Activity.OEM862_BYTES);
        imprimir("\n");

        imprimir("Japonés");
        imprimir(PrinterCommand.POS_Set_CodePage(0x1));
        imprimir(Main_Activity.BYTES_80_FF);
        imprimir("\n");

        imprimir("Ruso (Cirílico)");
        imprimir(PrinterCommand.POS_Set_CodePage(0x11));
        imprimir(Main_Activity.OEM866_BYTES);
        imprimir("\n");

        imprimir("Tailandés");
        imprimir(PrinterCommand.POS_Set_CodePage(0xFF));
        imprimir(Main_Activity.OEM874_BYTES);
        imprimir("\n");

        imprimir("Chino (Simplificado)");
        imprimir(PrinterCommand.POS_Set_CodePage(0x0));
        imprimir(PrinterCommand.POS_Print_Text("您已经成功的连接上了我们的便携式蓝牙打印机！\n" +
                "我们公司是一家专业从事研发，生产，销售商用票据打印机和条码扫描设备于一体的高科技企业.", "GBK", 0, 0, 0, 0));
        imprimir("\n");

        // A final feed pushes the printed page past the tear bar.
        paperFeed(0xff);

    }

    private void alinearCentro()
    {
        // Edits the shared static Command.ESC_Align array in place (0x01 centre, 0x00 left, 0x02
        // right). The choice stays in the array for any later user of it.
        Command.ESC_Align[2] = 0x01 ;
        imprimir(Command.ESC_Align);
    }

    private void alinearIzquierda()
    {
        Command.ESC_Align[2] = 0x00 ;
        imprimir(Command.ESC_Align);
    }

    private void alinearDerecha()
    {
        Command.ESC_Align[2] = 0x02 ;
        imprimir(Command.ESC_Align);
    }

    /****************************************************************************************
     ** nWidth[3,2,1,0] -> [四倍宽,三倍宽,双倍宽,正常]
     * *****************************************************************************************/
    private void setTamanio(int nWidth, int nHeight)
    {
        // Both sizes become hex digits and are joined into one byte, width in the high nibble and
        // height in the low. For example, (2, 1) gives "21", which parses to 0x21. Each value must
        // be a single digit, and the pair must stay at or below 0x7F, or parseByte throws.
        String m = Integer.toString(nWidth) ;
        String n = Integer.toString(nHeight) ;

        m = m.trim() ;
        n = n.trim() ;

        Command.GS_ExclamationMark[2] = Byte.parseByte(m + n, 16);
        // Like the alignment helpers, this writes into the shared static command array before
        // sending it.
        imprimir(Command.GS_ExclamationMark);
    }

    /**
     * Sends raw bytes only while the service reports ESTADO_CONECTADO; otherwise the data is
     * dropped with a toast.
     */
    private void imprimir(byte[] data)
    {
        // Check that we're actually connected before trying anything
        if (mService.getState() != BluetoothService.ESTADO_CONECTADO) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        mService.write(data);

    }

    private void imprimir(String contenido)
    {
        // Appends a newline, maps the text to single bytes, and writes it directly.
        // stringABytesLatinos still goes through imprimir(byte[]) for its code-page command, so
        // the toast appears when not connected.
        String mensaje = contenido + "\n" ;
        try
        {
            mService.write(stringABytesLatinos(mensaje));
        }catch ( Exception ex )
        {
            Log.d("Impresora", ex.getMessage()) ;
        }
    }

    private void imprimir(String contenido, int nWidth, int nHeight)
    {
        // The size is sent first and stays in effect for later text until changed again.
        setTamanio(nWidth, nHeight);
        imprimir(contenido);
    }

    private void imprimirCodigoQR(String contenido)
    {
        // The QR payload and fixed parameters go to getBarCommand.
        imprimir(PrinterCommand.getBarCommand(contenido, 0, 3, 6));
    }

    private void imprimirUPCA(String contenido)
    {
        // A string of any other length prints nothing and raises no error.
        if (contenido.length() == 11 || contenido.length() == 12)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 65, 3, 100, 0, 2));
        }
    }

    private void imprimirUPCE(String contenido)
    {
        // Same silent skip as UPC-A, but UPC-E accepts 6 or 7 characters.
        if (contenido.length() == 6 || contenido.length() == 7)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 66, 3, 100, 0, 2));
        }
    }

    private void imprimirEAN13(String contenido)
    {
        // EAN-13 accepts 12 or 13 characters; anything else is skipped.
        if (contenido.length() == 12 || contenido.length() == 13)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 67, 3, 100, 0, 2));
        }
    }

    private void imprimirEAN8(String contenido)
    {
        // From EAN-8 on, the helpers check only for a non-empty string. They differ only in the
        // type value and width passed to getCodeBarCommand.
        if (contenido.length() > 0)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 68, 3, 100, 0, 2));
        }
    }

    private void imprimirCODE39(String contenido)
    {
        if (contenido.length() > 0)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 69, 2, 100, 1, 2));
        }
    }

    private void imprimirITF(String contenido)
    {
        if (contenido.length() > 0)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 70, 3, 100, 1, 2));
        }
    }

    private void imprimirCODABAR(String contenido)
    {
        if (contenido.length() > 0)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 71, 3, 100, 1, 2));
        }
    }

    private void imprimirCODE93(String contenido)
    {
        if (contenido.length() > 0)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 72, 2, 100, 1, 2));
        }
    }

    private void imprimirCODE128(String contenido)
    {
        if (contenido.length() > 0)
        {
            imprimir(PrinterCommand.getCodeBarCommand(contenido, 73, 2, 100, 1, 2));
        }
    }

    private void imprimirTabla()
    {
        // The local name points at the same static array, so setting index 2 here switches
        // Command.ESC_Align to right alignment for everyone.
        byte[] ESC_Align = Command.ESC_Align ;
        ESC_Align[2] = 0x02;
        try
        {
            SimpleDateFormat formato = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
            // The timestamp is followed by six newlines, which push the table out of the printer.
            String fechahora = formato.format(new Date(System.currentTimeMillis()))
                    + "\n\n\n\n\n\n";
            // Joins init, line-spacing command, GBK-encoded box-drawing rows and the alignment
            // command into one byte array, so the table is sent in a single write.
            byte[] cmd = Other.byteArraysToBytes(new byte[][]{
                    Command.ESC_Init,
                    Command.ESC_Three,
                    String.format("┏━━┳━━━┳━━┳━━━━┓\n").getBytes("GBK"),
                    String.format("┃XXXX┃%-6s┃XXXX┃%-8s┃\n", "XXXX", "XXXX").getBytes("GBK"),
                    String.format("┣━━╋━━━╋━━╋━━━━┫\n").getBytes("GBK"),
                    String.format("┃XXXX┃%2d/%-3d┃XXXX┃%-8d┃\n", 1, 222, 555).getBytes("GBK"),
                    String.format("┣━━┻┳━━┻━━┻━━━━┫\n").getBytes("GBK"),
                    String.format("┃XXXXXX┃%-18s┃\n", "【XX】XXXX/XXXXXX").getBytes("GBK"),
                    String.format("┣━━━╋━━┳━━┳━━━━┫\n").getBytes("GBK"),
                    String.format("┃XXXXXX┃%-2s┃XXXX┃%-8s┃\n", "XXXX", "XXXX").getBytes("GBK"),
                    String.format("┗━━━┻━━┻━━┻━━━━┛\n").getBytes("GBK"),
                    ESC_Align,
                    "\n".getBytes("GBK"),
            });
            imprimir(cmd);
            imprimir(fechahora);
        }catch ( UnsupportedEncodingException ex )
        {
            // Only a missing GBK charset is caught here, and nothing is printed in that case.
            ex.printStackTrace();
        }
    }

    private void imprimirImagen(int iResource)
    {
        // A resource that cannot be decoded yields null and prints nothing.
        Bitmap mBitmap =  BitmapFactory.decodeResource(getResources(), iResource);
        if(mBitmap != null)
        {
            // The bitmap is converted to printer raster bytes at a width of 384. Init and a line
            // feed are sent first, so the image starts on a fresh line.
            byte[] mImage = PrintPicture.POS_PrintBMP(mBitmap, 384, 0);
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(mImage);
        }
    }

    private void impresionGrafica()
    {
        // Draws the caption "imagen" onto the asset image, then prints the result the same way as
        // imprimirImagen.
        Bitmap textoBitmap = Other.createAppIconText(getImageFromAssetsFile("facturarcom32.jpg"), "imagen", 25, true, 200) ;
        if(textoBitmap != null)
        {
            byte[] mImage = PrintPicture.POS_PrintBMP(textoBitmap, 384, 0);
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(mImage);
        }
    }

    private Bitmap getImageFromAssetsFile(String fileName) {
        // Returns null when the asset cannot be opened or decoded; the callers check for null.
        Bitmap image = null ;
        AssetManager am = getResources().getAssets() ;
        try
        {
            InputStream is = am.open(fileName) ;
            image = BitmapFactory.decodeStream(is) ;
            is.close() ;
        }catch (IOException ex )
        {
             Log.d("Impresora", ex.getMessage()) ;
        }
        return image ;
    }

    private void paperFeed(int numero)
    {
        // The count is handed unchanged to POS_Set_PrtAndFeedPaper; the test page uses 0x14 and
        // 0xff.
        imprimir(PrinterCommand.POS_Set_PrtAndFeedPaper(numero));
    }

    public byte[] stringABytesLatinos(String str){
        // The code-page-2 command is sent first, even for null or empty input, so the mapped bytes
        // below are read in that page.
        imprimir(PrinterCommand.POS_Set_CodePage(0x2));
        byte[] data=null;
        if(str==null) return data;
        int i=0,len=str.length();
        if(len < 1 ) return new byte[0];

        data = new byte[len];
        String caracter = null;
        int indice;

        for(;i<len;i++){
            caracter = str.substring(i,i+1);
            // Each character found in the lookup string is replaced by the OEM850_BYTES entry at
            // the same index. For example, "ñ" is at index 36 and becomes OEM850_BYTES[36]. A
            // character not found, such as "A", keeps the first byte of its default-charset
            // encoding.
            indice = ("ÇüéâäàåçêëèïîìÄÅÉæÆôöòûùÿÖÜø£Ø×ƒáíóúñÑªº¿®¬½¼¡«»░▒▓│┤ÁÂÀ©╣║╗╝¢¥┐└┴┬├─┼ãÃ╚╔╩╦╠═╬¤ðÐËÈıÍÎÏ┘┌█▄¦Ì▀ÓßÔÒõÕµþÞÚÛÙýÝ¯´±‗¾¶§÷¸°¨·¹³²■ ".indexOf(caracter));
            // Exactly one byte is produced per char, so the output length always equals
            // str.length().
            data[i] = indice<0?caracter.getBytes()[0]:Main_Activity.OEM850_BYTES[indice];
        }
        return data ;
    }
}
