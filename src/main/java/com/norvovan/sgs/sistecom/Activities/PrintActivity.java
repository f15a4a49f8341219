/*
 * Prints the Docto passed in the intent on a receipt printer and, for Bluetooth prints, records
 * the print through EndpointsGoogle. Each spinner entry reads "name (address)": a colon in the
 * address routes output as raw command bytes through BluetoothService, while a dot routes it to an
 * Epson ePOS Device and Printer that are connected, created, monitored and deleted through
 * asynchronous listeners. Choosing an entry runs conectar, which first tears down any Epson
 * session; connection and printer callbacks, or a successful Epson send, re-enable btn_imprimir. A
 * GoogleApiClient keeps loc current, and the print click checks document state, name resolution,
 * position accuracy and distance or elapsed time before printing.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.epson.eposdevice.ConnectListener;
import com.epson.eposdevice.CreateDeviceListener;
import com.epson.eposdevice.DeleteDeviceListener;
import com.epson.eposdevice.Device;
import com.epson.eposdevice.EposException;
import com.epson.eposdevice.printer.CoverOkListener;
import com.epson.eposdevice.printer.CoverOpenListener;
import com.epson.eposdevice.printer.OfflineListener;
import com.epson.eposdevice.printer.OnlineListener;
import com.epson.eposdevice.printer.PaperEndListener;
import com.epson.eposdevice.printer.PaperNearEndListener;
import com.epson.eposdevice.printer.PaperOkListener;
import com.epson.eposdevice.printer.PowerOffListener;
import com.epson.eposdevice.printer.Printer;
import com.epson.eposdevice.printer.ReceiveListener;
import com.epson.eposdevice.printer.StatusChangeListener;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.DoctoDetalle;
import com.norvovan.sgs.sistecom.Beans.MacId;
import com.norvovan.sgs.sistecom.MobilePrinter.BluetoothService;
import com.norvovan.sgs.sistecom.MobilePrinter.Command;
import com.norvovan.sgs.sistecom.MobilePrinter.Main_Activity;
import com.norvovan.sgs.sistecom.MobilePrinter.PrintPicture;
import com.norvovan.sgs.sistecom.MobilePrinter.PrinterCommand;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import zj.com.customize.sdk.Other;

/**
 * The activity itself is the GoogleApiClient connection callback, the failure listener and the
 * fused LocationListener. That is why onCreate passes this to the client builder and
 * startLocationUpdates passes this to requestLocationUpdates.
 */
public class PrintActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    private Spinner listDispositivos;
    /**
     * Read from the InfoDeUsuario preferences in onCreate, with an empty string when missing. Both
     * are sent with every Bluetooth print to mRegistrarImpresion.
     */
    public String usuario;
    public String password;
    private Button btn_conectar;
    private Button btn_imprimir;
    private Button btn_buscar_dispositivos_bt;
    private Button btn_buscar_dispositivos_epson;
    private Button btn_nueva_factura;
    private Button btn_volver_cobrar;
    private Button btn_menu;
    private ArrayAdapter<String> adapter;
    private List<String> items;
    private TextView txt_gps;
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "location";
    private final static int PLAY_SERVICES_CODE = 90;
    private LocationManager mLocationManager;
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Latest position. onConnected seeds it from the last known location and each
     * onLocationChanged replaces it. It is set to null when the GPS engine reports it stopped. The
     * print click reads it to decide whether printing is allowed.
     */
    private Location loc;
    /**
     * Milliseconds between fused location updates and the shortest gap accepted. Both are applied
     * to the LocationRequest in startLocationUpdates.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 500;
    private LocationRequest mLocationRequest;
    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, so each must
     * stay distinct.
     */
    private final int REQUEST_CONNECT_DEVICE_BT = 1;
    private final int REQUEST_ENABLE_BT = 2;
    private final int REQUEST_CONNECT_DEVICE_EPSON = 3;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created in onCreate with mHandler, so its connection-state messages land in the handler
     * above. It is stopped before navigating away, and stopped then nulled in onDestroy. The
     * imprimir methods assume it is non-null.
     */
    private BluetoothService mService = null;
    /**
     * Epson session state. initializeObject sets mDevice, and only the mCreatePrinter callback
     * sets mPrinter. mDeletePrinter nulls mPrinter when deletion succeeds, and finalizeObject
     * clears both. createReceiptData and disconnectPrinter do nothing while mPrinter is null.
     */
    private Device mDevice = null;
    private Printer mPrinter = null;
    private Context mContext = null;
    private boolean mConnectFlag = false;
    private Docto docto;
    /**
     * A date-only format for document dates and two millisecond formats, for the creation stamp
     * and the GPS label. onCreate sets all three to GMT-6, so the output does not depend on the
     * phone's zone.
     */
    DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat dfL = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    DateFormat dfG = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    /**
     * Money format with grouping and exactly two decimals; for example 1234.5 becomes "1,234.50".
     * The length of the formatted total sets the amount column width in every receipt layout.
     */
    DecimalFormat fm = new DecimalFormat("#,##0.00");
    DecimalFormat fc = new DecimalFormat("#,##0.##");
    
    // Recibe los mensajes de estado del servicio Bluetooth
    private final Handler mHandler = new Handler()
    {
        // Handler() binds to the looper of the thread that builds the activity, which is the main
        // thread, so this code may touch views directly.
        @Override
        public void handleMessage(Message msg)
        {
            // The selected entry is parsed again on every message, so the current selection
            // decides whether a message is handled at all. Requires the spinner to have a selected
            // item.
            String address = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1);
            address = address.replace(")", "");
            address = address.trim();
            
            // Solo aplica a dispositivos Bluetooth
            if (address.indexOf(":") > 0)
            {
                // msg.what and arg1 are BluetoothService's message and state values.
                // ESTADO_CONECTADO is the only one that enables printing, and imprimir(byte[])
                // checks for the same value.
                switch (msg.what)
                {
                    case BluetoothService.MENSAJE_ESTADO: // cambio de estado de la conexión
                        switch (msg.arg1)
                        {
                            case BluetoothService.ESTADO_CONECTADO:
                                btn_imprimir.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "Conexión con el dispositivo exitosa", Toast.LENGTH_SHORT).show();
                                break;
                            case BluetoothService.ESTADO_CONECTANDO:
                                Toast.makeText(getApplicationContext(), "Conectando...", Toast.LENGTH_SHORT).show();
                                break;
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
                    // A lost or failed link disables printing. Reconnecting takes a new spinner
                    // selection or btn_conectar, and both go through conectar.
                    case BluetoothService.MENSAJE_CONEXION_PERDIDA: // conexión perdida
                        btn_imprimir.setEnabled(false);
                        Toast.makeText(getApplicationContext(), "Se perdió la conexión con el dispositivo", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothService.MENSAJE_CONEXION_FALLIDA: // no se pudo conectar
                        btn_imprimir.setEnabled(false);
                        Toast.makeText(getApplicationContext(), "No se pudo conectar con el dispositivo", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    
    /**
     * Set-up order matters. mService must exist before the spinner listener can call conectar, and
     * docto must be read before the spinner is filled from it. Requires the intent extra "docto"
     * whose user carries a list of MacIds.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        
        mService = new BluetoothService(this, mHandler);
        mContext = this;
    
        // The activity registers itself for connection results. onStart calls connect() and onStop
        // calls disconnect(), so location updates run only while the activity is visible.
        mGoogleApiClient = new GoogleApiClient.Builder( this ).addConnectionCallbacks( this ).addOnConnectionFailedListener( this ).addApi( LocationServices.API ).build();
        mLocationManager = (LocationManager) getSystemService( LOCATION_SERVICE );
        checkLocation(); //check whether location service is enable or not in your  phone
    
        SharedPreferences sPref = getSharedPreferences( "InfoDeUsuario", Context.MODE_PRIVATE );
        usuario = sPref.getString( "usuario", "" );
        password = sPref.getString( "contrasenia", "" );
  
        // docto carries everything that is printed and checked: details, totals, subscriber
        // coordinates, dates and the issued, electronic, contingency and certified flags.
        docto = (Docto)getIntent().getSerializableExtra("docto");
        
        // getDefaultAdapter returns null on hardware without Bluetooth. onStart, conectar and the
        // handler all use this adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
        {
            // Si el dispositivo no soporta bluetooth, terminar el programa
            Toast.makeText(this, "El Bluetooth no está activado. Verifique.", Toast.LENGTH_LONG).show();
            finish();
        }
    
        listDispositivos = findViewById(R.id.listDispositivos);
        items = new ArrayList<>();
    
        // One entry per registered MacId, built as "nombre (mac)" to match the parsing used
        // wherever the selection is read.
        for(MacId id: docto.getUsuario().getMacIds())
        {
            items.add(id.getNombre() + " (" + id.getMacAddress() + ")");
        }
    
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listDispositivos.setAdapter(adapter);
        // Selecting an entry disables printing and reconnects at once; setSelection in
        // onActivityResult relies on this to connect to a newly picked device. Spinner reports its
        // initial selection after layout, once onCreate has returned and btn_imprimir is assigned.
        // So the first saved device is connected without a tap.
        listDispositivos.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        btn_imprimir.setEnabled(false);
                        conectar();
                    }
        
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // With nothing selected there is no address to print to.
                        btn_imprimir.setEnabled(false);
                    }
                }
        );
    
        btn_conectar = findViewById(R.id.btn_conectar);
        // Each button gets its own ClickEvent, but ClickEvent dispatches by comparing the clicked
        // view with these fields. The fields must therefore be assigned before any click arrives.
        btn_conectar.setOnClickListener(new ClickEvent());
        btn_imprimir = findViewById(R.id.btn_imprimir);
        btn_imprimir.setOnClickListener(new ClickEvent());
        // Printing starts disabled. It is enabled when a Bluetooth or Epson connection reports
        // success.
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
        
        txt_gps = findViewById(R.id.txt_gps);
    
        txt_gps.setText("Calculando ubicación...");
    
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        dfL.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        dfG.setTimeZone(TimeZone.getTimeZone("GMT-6"));
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        // Connection results arrive in onConnected, which starts location updates.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.connect();
        }
        
        // onActivityResult finishes the activity when the user refuses to turn Bluetooth on.
        // Assumes mBluetoothAdapter is non-null.
        if (!mBluetoothAdapter.isEnabled())
        {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
        
        try
        {
            if(!mBluetoothAdapter.isEnabled())
            {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
                
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
  
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    
        // The Bluetooth service is stopped before the Epson teardown. disconnectPrinter still
        // touches btn_imprimir, which exists for the whole life of the activity.
        if(mService != null)
            mService.stop();
        
        mService = null;
        
        disconnectPrinter();
    }
    
    /**
     * Both device-pick branches append the returned device in the spinner's "name (address)" form
     * and select it. Selecting it fires onItemSelected and therefore conectar. A refused Bluetooth
     * request closes the activity, and results with other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    
        if(requestCode == REQUEST_CONNECT_DEVICE_BT)
        {
            // Cuando DeviceListActivity devuelve la dirección a la que se conectará
            if (resultCode == Activity.RESULT_OK)
            {
                String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                
                adapter.add(name + " (" + address + ")");
                adapter.notifyDataSetChanged();
    
                // The new entry is the last one. With two entries, adding one makes the count 3
                // and selects index 2.
                listDispositivos.setSelection(adapter.getCount()-1);
            
                btn_imprimir.setEnabled(false);
            }
        }
        else if (requestCode == REQUEST_ENABLE_BT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // El usuario permitió habilitar Bluetooth
                Toast.makeText(this, "Bluetooth conectado exitosamente", Toast.LENGTH_LONG).show();
            }
            else
            {
                // El usuario no permitió habilitar Bluetooth, salir del programa
                finish();
            }
        }
        else if (requestCode == REQUEST_CONNECT_DEVICE_EPSON)
        {
            // Cuando PrinterListActivity devuelve la dirección a la que se conectará
            if (resultCode == Activity.RESULT_OK)
            {
                // The PrinterListActivity result is read with the DeviceListActivity extra keys.
                // That activity has to return the name and IP address under those same keys.
                String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                
                adapter.add(name + " (" + address + ")");
                adapter.notifyDataSetChanged();
    
                listDispositivos.setSelection(adapter.getCount()-1);
    
                btn_imprimir.setEnabled(false);
            }
        }
    }
    
    public void conectar()
    {
        disconnectPrinter();
        
        String address = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1);
        address = address.replace(")", "");
        address = address.trim();

        if(address.indexOf(":") > 0) // Si la MAC Address es Bluetooth
        {
            // Discovery is cancelled because a running scan slows an outgoing Bluetooth
            // connection.
            mBluetoothAdapter.cancelDiscovery();
            
            setResult(Activity.RESULT_OK);
            
            if(BluetoothAdapter.checkBluetoothAddress(address)) // La dirección tiene el formato correcto y las letras están en mayúsculas
            {
                // connect only starts the attempt; the outcome arrives later in mHandler as state
                // messages. A badly formed address skips this step and shows no message.
                mService.connect(mBluetoothAdapter.getRemoteDevice(address));
            }
        }
        else if(address.indexOf(".") > 0) // de lo contrario es la dirección IP de una impresora Epson
        {
            // connectPrinter runs only when a Device object could be built. Its return value is
            // not used here.
            if(initializeObject())
                connectPrinter();
        }
        
    }
    
    /**
     * Shows "Pos: " + pos + "--" + msg with a button that only closes the dialog. ClickEvent calls
     * it with "printing" and the exception message.
     */
    public void alerta(String pos, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Pos: " + pos + "--" + msg);
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Crear y mostrar el diálogo
        builder.create().show();
    }
    
    /**
     * The three alignment helpers patch byte 2 of the shared static Command.ESC_Align array and
     * send it, so the array keeps the last value written. alinearIzquierda writes 0, alinearCentro
     * writes 1 and alinearDerecha writes 2.
     */
    private void alinearCentro()
    {
        Command.ESC_Align[2] = 0x01;
        imprimir(Command.ESC_Align);
    }
    
    private void alinearIzquierda()
    {
        Command.ESC_Align[2] = 0x00;
        imprimir(Command.ESC_Align);
    }
    
    private void alinearDerecha()
    {
        Command.ESC_Align[2] = 0x02;
        imprimir(Command.ESC_Align);
    }
    
    /**
     * Builds the size byte by joining the two decimal digits and reading them as hexadecimal, so
     * width goes in the high nibble and height in the low one. For example, (1, 0) gives 0x10, (0,
     * 1) gives 0x01 and (0, 0) gives 0x00. Width must be 0 to 7 and height 0 to 9: (8, 0) gives
     * "80", which is 128, and Byte.parseByte throws; two-digit arguments throw too.
     */
    private void setTamanio(int tamanioAnchura, int tamanioAltura)
    {
        String cadena = Integer.toString(tamanioAnchura).trim() + Integer.toString(tamanioAltura).trim();
        Command.GS_ExclamationMark[2] = Byte.parseByte(cadena, 16);
        imprimir(Command.GS_ExclamationMark);
    }
    
    
    /*
     * Send data.
     */
    private void imprimir(byte[] data) {
        // Check that we're actually connected before trying anything
        if (mService.getState() != BluetoothService.ESTADO_CONECTADO) {
            // When the link is not connected the bytes are dropped, not queued. Alignment, size,
            // image, init and code page commands all pass through this check.
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }
    
    /**
     * Adds the line break, encodes the text with stringABytesLatinos and writes straight to the
     * service. Exceptions are only logged, so a failed line leaves a gap rather than stopping the
     * receipt.
     */
    private void imprimir(String cadena)
    {
        cadena += "\n";
        try
        {
            mService.write(stringABytesLatinos(cadena));
        }
        catch (Exception e)
        {
            Log.d("Impresora", e.getMessage());
        }
    }
    
    /**
     * Same as imprimir(String) but without a newline, so the next output continues on the same
     * line. The wrapping code uses it to send whole lines of a long description before the amount
     * line.
     */
    private void imprimirSinSalto(String cadena)
    {
        try
        {
            mService.write(stringABytesLatinos(cadena));
        }
        catch (Exception e)
        {
            Log.d("Impresora", e.getMessage());
        }
    }
    
    /**
     * The size stays in effect for every later line until setTamanio is called again. That is why
     * each layout calls setTamanio(0, 0) after its enlarged DETALLE heading.
     */
    private void imprimir(String cadena, int tamanioAnchura, int tamanioAltura)
    {
        setTamanio(tamanioAnchura, tamanioAltura);
        
        imprimir(cadena);
    }
    
    /**
     * A resource that cannot be decoded gives a null bitmap, and nothing is printed. Otherwise the
     * image is converted with a width argument of 384, and the init command and a line feed are
     * sent before the image bytes.
     */
    private void imprimirImagen(int idImagen)
    {
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), idImagen);
        if(mBitmap != null)
        {
            byte[] command = PrintPicture.POS_PrintBMP(mBitmap, 384, 0);
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(command);
        }
    }
    
    private void impresionGrafica()
    {
        Bitmap mBitmap = getImageFromAssetsFile("facturarcom32.jpg");
        mBitmap = Other.createAppIconText(mBitmap, "imagen", 25, true, 200);
        
        if(mBitmap != null)
        {
            byte[] command = PrintPicture.POS_PrintBMP(mBitmap, 384, 0);
            imprimir(Command.ESC_Init);
            imprimir(Command.LF);
            imprimir(command);
        }
    }
    
  
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        InputStream is;
        try
        {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            Log.d("Impresora", e.getMessage());
        }
        
        return image;
    }
    
    private void paperFeed(int lines) {
        imprimir(PrinterCommand.POS_Set_PrtAndFeedPaper(lines));
    }
    
    /**
     * Sends the code page command before converting, through the connection-checked
     * imprimir(byte[]). Each character is then looked up in the table string below. When found,
     * the byte at the same index in Main_Activity.OEM850_BYTES is used; when not, the first byte
     * of the character in the default charset is used, so "A" becomes 0x41. The table and
     * OEM850_BYTES must stay index-aligned. Null input returns null and an empty string returns an
     * empty array, both after the code page command.
     */
    public byte[] stringABytesLatinos(String string)
    {
        imprimir(PrinterCommand.POS_Set_CodePage(0x02));
        
        if (string == null)
        {
            return null;
        }
        else
        {
            int nCount = string.length();
            if (nCount < 1)
                return new byte[0];
            byte[] bytes = new byte[nCount];
            int nIndex;
            for (int i = 0; i < nCount; i++)
            {
                // nIndex first serves as the end index of the one-character substring, then holds
                // the table position.
                nIndex = i + 1;
                String sChar = string.substring(i, nIndex);
                // Caracteres extendidos en el orden de la página de códigos OEM 850
                nIndex = "\u00c7\u00fc\u00e9\u00e2\u00e4\u00e0\u00e5\u00e7\u00ea\u00eb\u00e8\u00ef\u00ee\u00ec\u00c4\u00c5\u00c9\u00e6\u00c6\u00f4\u00f6\u00f2\u00fb\u00f9\u00ff\u00d6\u00dc\u00f8\u00a3\u00d8\u00d7\u0192\u00e1\u00ed\u00f3\u00fa\u00f1\u00d1\u00aa\u00ba\u00bf\u00ae\u00ac\u00bd\u00bc\u00a1\u00ab\u00bb\u2591\u2592\u2593\u2502\u2524\u00c1\u00c2\u00c0\u00a9\u2563\u2551\u2557\u255d\u00a2\u00a5\u2510\u2514\u2534\u252c\u251c\u2500\u253c\u00e3\u00c3\u255a\u2554\u2569\u2566\u2560\u2550\u256c\u00a4\u00f0\u00d0\u00cb\u00c8\u0131\u00cd\u00ce\u00cf\u2518\u250c\u2588\u2584\u00a6\u00cc\u2580\u00d3\u00df\u00d4\u00d2\u00f5\u00d5\u00b5\u00fe\u00de\u00da\u00db\u00d9\u00fd\u00dd\u00af\u00b4\u00b1\u2017\u00be\u00b6\u00a7\u00f7\u00b8\u00b0\u00a8\u00b7\u00b9\u00b3\u00b2\u25a0 "
                        .indexOf(sChar);
                // A character that needs several bytes in the default charset keeps only its first
                // byte.
                if (nIndex < 0)
                    bytes[i] = sChar.getBytes()[0];
                else
                    bytes[i] = Main_Activity.OEM850_BYTES[nIndex];
            }
            return bytes;
        }
    }
    
    /**
     * Builds the ePOS Device for this context. Either failure shows a toast and returns false, so
     * conectar never calls connectPrinter without a Device.
     */
    private boolean initializeObject() {
        try {
            mDevice = new Device(mContext);
        }
        catch (EposException e) {
            Toast.makeText(mContext, "Error al inicializar impresora Epson: " + eposErrorMessage("Printer", e), Toast.LENGTH_LONG).show();
            return false;
        }
        catch(Exception e)
        {
            Toast.makeText(mContext, "Error al inicializar impresora Epson: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        
        return true;
    }
    
    /**
     * Fills the Epson printer's command buffer with the account-statement receipt but sends
     * nothing; printData does the sending. method records the step in progress so the error toast
     * can name it. Returns false when no printer has been created or when any step throws.
     */
    private boolean createReceiptData() {
        String method = "";
        // Decoded before the printer check. addImage uses the bitmap's full width and height.
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.logo_sistecom_mono_500);
        StringBuilder textData = new StringBuilder();
        
        if (mPrinter == null) {
            return false;
        }
        
        try {
            // Clearing first keeps commands from an earlier, failed build out of this receipt.
            mPrinter.clearCommandBuffer();
        }
        catch (Exception e) {
            Toast.makeText(mContext, "Error al imprimir en impresora Epson. En el método: " + method + ". Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        
        
        // Text is gathered in textData and handed to addText one block at a time, each block using
        // the alignment and size set just before it. textData is emptied after every addText so no
        // text is added twice.
        try {
            method = "addTextAlign";
            mPrinter.addTextAlign(1); // centro
            
            method = "addImage";
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    1,
                    0);
            
            method = "addFeedLine";
            mPrinter.addFeedLine(1);
    
            method = "addTextSize";
            mPrinter.addTextSize(2, 2);
            textData.append(docto.getDescripcionEmpresa() + "\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
    
            method = "addTextSize";
            mPrinter.addTextSize(2, 1);
            textData.append("ESTADO DE CUENTA\n");
            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
    
            method = "addTextSize";
            mPrinter.addTextSize(1, 1);
            textData.append("------------ DATOS DEL EMISOR ------------\n");
            textData.append(docto.getEstablecimientoSucursal() + "\n");
            textData.append(docto.getDireccionSucursal() + "\n");
            textData.append("PBX: " + docto.getTelefonoSucursal() + "\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
            
            method = "addTextAlign";
            // Left alignment holds from the subscriber block onward, until the ANULADO block
            // centres again.
            mPrinter.addTextAlign(0); // izquierda
    
            textData.append("------------ DATOS DEL ABONADO -----------\n");
            textData.append("FECHA: " + df.format(docto.getFechaEmision()) + "\n");
            textData.append("ABONADO: " + docto.getCodigoCliente() + " SERVICIO: " + docto.getServicio() + "\n");
            textData.append("NOMBRE: " + docto.getNombre() + "\n");
            textData.append("DIRECCIÓN: " + docto.getDireccion().trim() + ", " + docto.getAreaSubDescripcion() + ", " + docto.getAreaDescripcion() + "\n");
            textData.append("------------ ESTADO DE CUENTA ------------\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
            mPrinter.addTextAlign(0);
            // Amount columns are as wide as the formatted total. With a total of 1234.5,
            // "1,234.50" has length 8, so x is 38 - 8 = 30. The format "%-30s Q. %8s" then gives
            // 30 + 4 + 8 = 42 characters, the width of the separator lines.
            int len = fm.format(docto.getTotal()).length();
            
            // Detail lines are only appended to textData here. They reach the printer with the
            // next addText, either with the ANULADO separator or with the TOTAL block.
            for(DoctoDetalle detalle: docto.getDetalles()) // detalles
            {
                String descripcion = detalle.getDescripcion().trim();
                
                int x = 38 - len;
        
                String fmt = "%-" + Integer.toString(x).trim() + "s";
        
                fmt = fmt + " Q. %" + Integer.toString(len).trim() + "s";
        
                // A description that fits in x characters shares a line with its amount. A longer
                // one of at most 42 characters goes on its own line, and the amount follows on a
                // line with an empty description. Over 42, the largest multiple of 42 characters
                // is appended without a newline, filling whole lines, and the rest goes into the
                // description column. With 50 characters, 50 / 42 = 1, so 42 characters fill one
                // line and the last 8 come before the amount.
                if(descripcion.length() <= x)
                    textData.append(String.format(fmt, detalle.getDescripcion(), fm.format(detalle.getValor())) + "\n");
                else
                {
                    String subDescripcion = detalle.getDescripcion();
                    String valor = "";
                    int cuantos = 42;
                    int residuo;
            
                    if(detalle.getDescripcion().length() > cuantos)
                    {
                        residuo = detalle.getDescripcion().length() / cuantos;
                        residuo = cuantos * residuo;
                
                        textData.append(subDescripcion.substring(0, residuo));
                        valor = subDescripcion.substring(residuo);
                    }
                    else
                        textData.append(subDescripcion + "\n");
            
                    fmt = "%-" + Integer.toString(x).trim() + "s";
            
                    fmt = fmt + " Q. %" + Integer.toString(len).trim() + "s";
            
                    textData.append(String.format(fmt, valor, fm.format(detalle.getValor())) + "\n");
                }
            }
    
            // Documents that are not issued get a separator and a double-size ANULADO line. This
            // addText also flushes the detail lines collected above.
            if(!docto.getEmitido())
            {
                method = "addTextAlign";
                mPrinter.addTextAlign(1);
                textData.append("------------------------------------------\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
    
                method = "addTextSize";
                mPrinter.addTextSize(2, 1);
                textData.append("ANULADO\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }
    
            method = "addTextSize";
            mPrinter.addTextSize(1, 1);
            method = "addTextAlign";
            mPrinter.addTextAlign(0);
            
            // The total label is right-aligned in the description column. With x = 30, "%30s" pads
            // "TOTAL:" with 24 spaces, so the amount sits under the detail amounts.
            int x = 38 - len;
    
            String fmt;
    
            fmt = "%" + Integer.toString(x).trim() + "s";
    
            fmt = fmt + " Q. %" + Integer.toString(len).trim() + "s";
    
            textData.append("------------------------------------------\n");
            textData.append(String.format(fmt, "TOTAL:", fm.format(docto.getTotal())) + "\n");
            textData.append("------------------------------------------\n"); 
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
    
            mPrinter.addTextAlign(1);
            textData.append("GRACIAS POR SU PREFERENCIA\n");
            textData.append("------------------------------------------\n");
            textData.append("LE ANTENDIÓ: " + docto.getUsuarioCrea().toUpperCase() +"\n");
            textData.append(dfL.format(docto.getFechaCrea()) + "\n");
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());
    
            method="addCut";
            // The buffer ends with a cut after the footer, which holds the clerk's name and the
            // creation time.
            mPrinter.addCut(1);
        }
        catch (Exception e) {
            Toast.makeText(mContext, "Error al imprimir en impresora Epson. En el método: " + method + ". Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true only when the receipt was built and sendData did not throw; the click handler
     * re-enables printing only then. The print outcome itself arrives later in
     * mReceivePrinterEvent.
     */
    private boolean printData() {
        
        if (createReceiptData())
        {
            try
            {
                mPrinter.sendData();
            }
            catch (EposException e)
            {
                // Known statuses get a message and others get none. Any send failure then tears
                // down the session, so the user must reconnect by selecting a device.
                if(e.getErrorStatus() == 4)
                    Toast.makeText(mContext, "Fallo en la comunicación con el dispositivo" , Toast.LENGTH_SHORT).show();
                else if(e.getErrorStatus() == 12)
                    Toast.makeText(mContext, "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.", Toast.LENGTH_SHORT).show();
                else if(e.getErrorStatus() == 255)
                    Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
                else if(e.getErrorStatus() == 2)
                    Toast.makeText(mContext, "No se puede ejecutar el proceso" , Toast.LENGTH_SHORT).show();
    
                disconnectPrinter();
                
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Only drops the references. disconnectPrinter has already asked the library to delete the
     * printer and disconnect.
     */
    private void finalizeObject() {
        mDevice = null;
        mPrinter = null;
    }
    
    /**
     * Connects mDevice to the IP in the selected entry, with mConnectDevice as listener. It then
     * waits for the connection and asks the library to create the printer; mPrinter is set later,
     * in mCreatePrinter. Returns false without a Device or when a call throws. Otherwise it
     * returns true, even when the wait ends without a connection.
     */
    private boolean connectPrinter()
    {
        // Same parsing as conectar; here the address is an IP.
        String printerIP = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1);
        printerIP = printerIP.replace(")", "");
        printerIP = printerIP.trim();
        
        if(mDevice == null)
        {
            return false;
        }
        try
        {
            mDevice.connect(printerIP, mConnectDevice);
            // runOnUiThread runs the action at once when called on the UI thread, as it is from
            // conectar. This loop therefore blocks until isConnected is true or i passes 150. That
            // is 151 sleeps of 100 ms, about 15 seconds at most.
            runOnUiThread(new Runnable() {
                public synchronized void run()
                {
                    int i = 0;
                    while (true)
                    {
                        if (mDevice.isConnected())
                            break;
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            Toast.makeText(mContext, "Error en la conexión: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        i++;
                        if (i > 150)
                            break;
                    }
                }
            });
            
            if (mDevice.isConnected())
            {
                try
                {
                    // Creates the printer under the id "local_printer". The result, with the
                    // Printer object, arrives in mCreatePrinter.
                    mDevice.createDevice("local_printer", 0,
                            0, 0, mCreatePrinter);
                }
                catch (EposException e)
                {
                    if(e.getErrorStatus() == 1)
                        Toast.makeText(mContext, "Se envió un parámetro de conexión fuera del rango" ,
                                Toast.LENGTH_SHORT).show();
                    else if(e.getErrorStatus() == 4)
                        Toast.makeText(mContext, "Fallo al comunicarse con el dispositivo" , Toast.LENGTH_SHORT).show();
                    else if(e.getErrorStatus() == 8)
                        Toast.makeText(mContext, "Otro dispositivo está utilizando la impresora" , Toast.LENGTH_SHORT).show();
                    else if(e.getErrorStatus() == 255)
                        Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
                    else if(e.getErrorStatus() == 2)
                        Toast.makeText(mContext, "No se puede ejecutar el proceso" , Toast.LENGTH_SHORT).show();
                    
                    return false;
                }
            }
            
            return true;
        }
        catch (EposException e)
        {
            // Each listed status shows its own message and any other status shows none. All of
            // them return false.
            if(e.getErrorStatus() == 1)
                Toast.makeText(mContext, "Se envió un parámetro de conexión fuera del rango" ,
                        Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 12)
                Toast.makeText(mContext, "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.",
                        Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 5)
                Toast.makeText(mContext, "Se intentó iniciar comunicación con una impresora, la cual, ya tiene establecida comunicación.",
                        Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 255)
                Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 2)
                Toast.makeText(mContext, "No se puede ejecutar el proceso" , Toast.LENGTH_SHORT).show();
            
            return false;
        }
        catch (Exception e) {
            Toast.makeText(mContext, "Error en la conexión: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    
    /**
     * Disables printing first. conectar calls this on every selection, so the button stays off
     * until a new connection succeeds. The rest runs only when both a Device and a Printer exist.
     */
    private void disconnectPrinter() {
        
        btn_imprimir.setEnabled(false);
        
        if (mDevice == null)
        {
            return;
        }
        if (mPrinter == null)
        {
            return;
        }
        
        try
        {
            // Every status callback is removed and monitoring is stopped before deletion. So no
            // late online, cover or paper event re-enables printing for a printer that is closing.
            mPrinter.setReceiveEventCallback(null);
            
            mPrinter.setOnlineEventCallback(null);
            mPrinter.setOfflineEventCallback(null);
            mPrinter.setPowerOffEventCallback(null);
    
            mPrinter.setCoverOkEventCallback(null);
            mPrinter.setCoverOpenEventCallback(null);
    
            mPrinter.setPaperOkEventCallback(null);
            mPrinter.setPaperNearEndEventCallback(null);
            mPrinter.setPaperEndEventCallback(null);
            
            mPrinter.stopMonitor();
        }
        catch (EposException e)
        {
            if(e.getErrorStatus() == 255)
                Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
        }
        
        try
        {
            // deleteDevice is asynchronous. mDeletePrinter sets mPrinter to null on success
            // outside its runOnUiThread block, so the loop below, running inline on the UI thread,
            // can see the change. The wait is again about 15 seconds at most.
            mDevice.deleteDevice(mPrinter, mDeletePrinter);
            
            runOnUiThread(new Runnable() {
                public synchronized void run() {
                    int i = 0;
                    while (true) {
                        if (mPrinter == null)
                            break;
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            Toast.makeText(mContext, "Error en la desconexión: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        i++;
                        if (i > 150)
                            break;
                    }
                }
            });
            
            try
            {
                // The Device is disconnected only after the wait for the printer deletion.
                mDevice.disconnect();
            }
            catch (EposException e)
            {
                if(e.getErrorStatus() == 12)
                    Toast.makeText(mContext, "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.",
                            Toast.LENGTH_SHORT).show();
                else if(e.getErrorStatus() == 5)
                    Toast.makeText(mContext, "Se intentó iniciar comunicación con una impresora, la cual, ya tiene establecida comunicación.",
                            Toast.LENGTH_SHORT).show();
                else if(e.getErrorStatus() == 255)
                    Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
                else if(e.getErrorStatus() == 2)
                    Toast.makeText(mContext, "No se puede ejecutar el proceso" , Toast.LENGTH_SHORT).show();
            }
        }
        catch (EposException e)
        {
            if(e.getErrorStatus() == 1)
                Toast.makeText(mContext, "Se envió un parámetro fuera del rango", Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 4)
                Toast.makeText(mContext, "Fallo en la comunicación con el dispositivo" , Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 255)
                Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
            else if(e.getErrorStatus() == 2)
                Toast.makeText(mContext, "No se puede ejecutar el proceso" , Toast.LENGTH_SHORT).show();
        }
        
        // References are cleared even when deletion or disconnection failed.
        finalizeObject();
    }
    
    
    /**
     * Only reports the connect result; connectPrinter decides what to do by polling isConnected.
     * Code 0 shows success, 3 shows a timeout message and anything else a generic failure.
     */
    private ConnectListener mConnectDevice = new ConnectListener()
    {
        @Override
        public void onConnect(final String deviceId, final int code)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    if(code == 0)
                        Toast.makeText(mContext, "Conexión exitosa con la impresora", Toast.LENGTH_SHORT).show();
                    else if (code == 3)
                        Toast.makeText(mContext, "Error de Timeout con la impresora" , Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mContext, "No se pudo conectar con la impresora" , Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    
    /**
     * Runs on the UI thread and acts only for deviceType 0. On code 0, this is the one place
     * mPrinter gets its object. Every other code shows a message and leaves mPrinter null.
     */
    private CreateDeviceListener mCreatePrinter = new CreateDeviceListener() {
        @Override
        public void onCreateDevice(final String deviceId, final String deviceName,  int deviceType, final Object deviceObject, final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    if (deviceType == 0) // impresora
                    {
                        if (code == 0)
                        {
                            mPrinter = (Printer) deviceObject;
                            mPrinter.setReceiveEventCallback(mReceivePrinterEvent);
                            
                            // Printing is enabled as soon as the printer object exists, before
                            // monitoring starts. A later offline, cover or paper event can turn it
                            // off again.
                            btn_imprimir.setEnabled(true);
                            Toast.makeText(mContext, "Creación del dispositivo exitosa. Listo para imprimir.", Toast.LENGTH_SHORT).show();
                            try {
                                mPrinter.setOnlineEventCallback(mOnlineEvent);
                                mPrinter.setOfflineEventCallback(mOfflineEvent);
                                mPrinter.setPowerOffEventCallback(mPowerOffEvent);
                                
                                mPrinter.setCoverOkEventCallback(mCoverOkEvent);
                                mPrinter.setCoverOpenEventCallback(mCoverOpenEvent);
                                
                                mPrinter.setPaperOkEventCallback(mPaperOkEvent);
                                mPrinter.setPaperNearEndEventCallback(mPaperNearEndEvent);
                                mPrinter.setPaperEndEventCallback(mPaperEndEvent);
                                
                                // Monitoring starts only after every callback is registered. If
                                // any setter throws, monitoring is not started, but printing stays
                                // enabled.
                                mPrinter.setInterval(1000);
                                mPrinter.startMonitor();
                            }
                            catch (EposException e) {
                                if(e.getErrorStatus() == 12)
                                    Toast.makeText(mContext, "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.",
                                            Toast.LENGTH_SHORT).show();
                                else if(e.getErrorStatus() == 255)
                                    Toast.makeText(mContext, "Un error desconocido ha ocurrido" , Toast.LENGTH_SHORT).show();
                                else if(e.getErrorStatus() == 1)
                                    Toast.makeText(mContext, "Parámetro de intervalor de actualización inválido",
                                            Toast.LENGTH_SHORT).show();
                            }
                            
                            
                        }
                        else if (code == 4)
                            Toast.makeText(mContext, "Fallo en la comunicación con el dispositivo" , Toast.LENGTH_SHORT).show();
                        else if (code == 6)
                            Toast.makeText(mContext, "No se encontró el dispositivo" , Toast.LENGTH_SHORT).show();
                        else if (code == 8)
                            Toast.makeText(mContext, "El dispositivo está en uso" , Toast.LENGTH_SHORT).show();
                        else if(code == 9)
                            Toast.makeText(mContext, "Fallo al abrir el dispositivo" , Toast.LENGTH_SHORT).show();
                        else if(code == 7)
                            Toast.makeText(mContext, "El tipo de dispositivo es diferente" , Toast.LENGTH_SHORT).show();
                        else if(code == 255)
                            Toast.makeText(mContext, "Ocurrió un error desconocido" , Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mContext, "Error al crear impresora" , Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
    
    /**
     * Receives the outcome of each sendData and shows three lines: a success word, a text for code
     * and a text for status. For success 1, code 0 and status 2, the toast reads "ÉXITO",
     * "Impresión exitosa" and "Estado: Impresión completada". Any success value other than 1 shows
     * "ERROR".
     */
    private ReceiveListener mReceivePrinterEvent = new ReceiveListener()
    {
        @Override
        public void onPtrReceive(final String ipAddress, final String deviceId, final int success, final int code, final int status, final int battery)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    String texto = "";
                    String textoExito = "";
                    String textoCodigo;
                    
                    if (success == 1)
                        texto = "Éxito";
                    else if (success == 0)
                        texto = "Error";
                    else
                        texto = "Error";
                    
                    textoExito = texto;
                    
                    // Each listed code has its own message, and any other value shows "Código no
                    // identificado".
                    if (code == 0)
                        texto = "Impresión exitosa";
                    else if (code == 27)
                        texto = "Imprimiendo";
                    else if (code == 13)
                        texto = "Ocurrió un error de recuperación automática";
                    else if (code == 29)
                        texto = "Batería baja";
                    else if (code == 14)
                        texto = "La tapadera está abierta";
                    else if (code == 15)
                        texto = "Problemas con la cortadora";
                    else if (code == 16)
                        texto = "Problemas mecánicos";
                    else if (code == 17)
                        texto = "No hay papel";
                    else if (code == 18)
                        texto = "Error inrrecuperable";
                    else if (code == 255)
                        texto = "Error en la sintaxis del documento a imprimir";
                    else if (code == 6)
                        texto = "No se encontró impresora especificada por el identificador del dispositivo";
                    else if (code == 19)
                        texto = "Ocurrió un error con el sistema de impresión";
                    else if (code == 20)
                        texto = "Se detectó un error con el puerto de comunicación";
                    else if (code == 3)
                        texto = "Timeout!";
                    else if (code == 26)
                        texto = "No se encontró el trabajo especificado";
                    else if (code == 28)
                        texto = "La cola de impresión está llena";
                    else
                        texto = "Código no identificado";
                    
                    textoCodigo = texto;
                    
                    // status is matched by exact value. A value not in the list, such as 40, shows
                    // "Estado no identificado (40)".
                    if (status == 1)
                        texto = "La impresora no responde";
                    else if (status == 2)
                        texto = "Impresión completada";
                    else if (status == 4)
                        texto = "Drawer kick connector pin No.3 status = \"H\"";
                    else if (status == 4)
                        texto = "Fuera de línea debido a batería baja";
                    else if (status == 8)
                        texto = "Fuera de línea";
                    else if (status == 32)
                        texto = "Tapadera abierta";
                    else if (status == 64)
                        texto = "Alimentando papel";
                    else if (status == 256)
                        texto = "Esperando la recuperación para pasar a en línea";
                    else if (status == 512)
                        texto = "El botón FEED está siendo oprimido";
                    else if (status == 1024)
                        texto = "Ocurrió un error mecánico";
                    else if (status == 2048)
                        texto = "Ocurrió un error en la cortadora automática";
                    else if (status == 8192)
                        texto = "Ocurrió un error inrrecuperable";
                    else if (status == 16384)
                        texto = "Ocurrió un error de recuperación automática";
                    else if (status == 131072)
                        texto = "El rollo de papel se está acabando";
                    else if (status == 524288)
                        texto = "Ya no hay papel en el rollo";
                    else if (status == 16777216)
                        texto = "El timbre está sonando";
                    else if (status == Integer.MIN_VALUE)
                        texto = "La cola se detuvo";
                    else
                        texto = "Estado no identificado (" + status + ")";
                    
                    Toast.makeText(mContext, textoExito.toUpperCase() + "\n" + textoCodigo + "\nEstado: " + texto,  Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    
    /**
     * mPrinter is cleared on the listener's own thread, before the toast is posted; this is what
     * the wait loop in disconnectPrinter polls for. On any other code mPrinter stays set, and that
     * loop runs to its limit.
     */
    private DeleteDeviceListener mDeletePrinter = new DeleteDeviceListener()
    {
        @Override
        public void onDeleteDevice(final String deviceId, final String deviceName, final int code) {
            if (code == 0) {
                mPrinter = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    if (code == 0)
                        Toast.makeText(mContext, "El dispositivo fue cerrado exitosamente", Toast.LENGTH_SHORT).show();
                    else if (code == 4)
                        Toast.makeText(mContext, "Fallo en la comunicación con el dispositivo" , Toast.LENGTH_SHORT).show();
                    else if (code == 10)
                        Toast.makeText(mContext, "El dispositivo no está abierto" , Toast.LENGTH_SHORT).show();
                    else if (code == 11)
                        Toast.makeText(mContext, "Fallo al cerrar el dispositivo" , Toast.LENGTH_SHORT).show();
                    else if (code == 255)
                        Toast.makeText(mContext, "Ocurrió un error desconocido" , Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    
    private StatusChangeListener mStatusChangeEvent = new StatusChangeListener()
    {
        @Override
        public void onPtrStatusChange(String printerName, final String deviceId, final int printerStatus)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    String texto = "";
                    
                    if (printerStatus == 1)
                        texto = "La impresora no responde";
                    else if (printerStatus == 2)
                        texto = "Impresión completada";
                    else if (printerStatus == 4)
                        texto = "Drawer kick connector pin No.3 status = \"H\"";
                    else if (printerStatus == 4)
                        texto = "Fuera de línea debido a batería baja";
                    else if (printerStatus == 8)
                        texto = "Fuera de línea";
                    else if (printerStatus == 32)
                        texto = "Tapadera abierta";
                    else if (printerStatus == 64)
                        texto = "Alimentando papel";
                    else if (printerStatus == 256)
                        texto = "Esperando la recuperación para pasar a en línea";
                    else if (printerStatus == 512)
                        texto = "El botón FEED está siendo oprimido";
                    else if (printerStatus == 1024)
                        texto = "Ocurrió un error mecánico";
                    else if (printerStatus == 2048)
                        texto = "Ocurrió un error en la cortadora automática";
                    else if (printerStatus == 8192)
                        texto = "Ocurrió un error inrrecuperable";
                    else if (printerStatus == 2048)
                        texto = "Ocurrió un error de recuperación automática";
                    else if (printerStatus == 131072)
                        texto = "El rollo de papel se está acabando";
                    else if (printerStatus == 524288)
                        texto = "Ya no hay papel en el rollo";
                    else if (printerStatus == 16777216)
                        texto = "El timbre está sonando";
                    else if (printerStatus == Integer.MIN_VALUE)
                        texto = "La cola se detuvo";
                    else
                        texto = "Estado no identificado (" + Integer.toString(printerStatus) + ")";
                    
                    Toast.makeText(mContext, "Monitor de Estado:\n" + texto, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    
    /**
     * Monitor callbacks toggle the print button: online enables it and offline, below, disables
     * it.
     */
    private OnlineListener mOnlineEvent = new OnlineListener()
    {
        @Override
        public void onPtrOnline(String printerIP, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    Toast.makeText(mContext, "Impresora en línea. IP: " + printerIP, Toast.LENGTH_SHORT).show();
                    
                    btn_imprimir.setEnabled(true);
                }
            });
        }
    };
    
    private OfflineListener mOfflineEvent = new OfflineListener()
    {
        @Override
        public void onPtrOffline(String printerIP, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Impresora fuera de línea. IP: " + printerIP, Toast.LENGTH_SHORT).show();
                    
                    btn_imprimir.setEnabled(false);
                }
            });
        }
    };
    
    /**
     * Power-off tears down the whole Epson session, so the printer has to be selected again to
     * reconnect.
     */
    private PowerOffListener mPowerOffEvent = new PowerOffListener()
    {
        @Override
        public void onPtrPowerOff(String printerIP, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Impresora apagada. IP: " + printerIP, Toast.LENGTH_LONG).show();
                    
                    disconnectPrinter();
                }
            });
        }
    };
    
    /**
     * Cover closed enables printing, and cover open, below, disables it.
     */
    private CoverOkListener mCoverOkEvent = new CoverOkListener()
    {
        @Override
        public void onPtrCoverOk(String printerName, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Tapadera de la impresora cerrada", Toast.LENGTH_SHORT).show();
                    
                    btn_imprimir.setEnabled(true);
                }
            });
        }
    };
    
    private CoverOpenListener mCoverOpenEvent = new CoverOpenListener()
    {
        @Override
        public void onPtrCoverOpen(String printerName, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Tapadera de la impresora abierta", Toast.LENGTH_SHORT).show();
    
                    btn_imprimir.setEnabled(false);
                }
            });
        }
    };
    
    /**
     * Paper restored and paper nearly out both enable printing; only paper end disables it.
     */
    private PaperOkListener mPaperOkEvent = new PaperOkListener()
    {
        @Override
        public void onPtrPaperOk(String printerName, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Rollo de papel reemplazado correctamente.", Toast.LENGTH_SHORT).show();
                    
                    btn_imprimir.setEnabled(true);
                }
            });
        }
    };
    
    private PaperNearEndListener mPaperNearEndEvent = new PaperNearEndListener()
    {
        @Override
        public void onPtrPaperNearEnd(String printerName, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Ya casi no hay papel en el rollo. Prepare el reemplazo.", Toast.LENGTH_LONG).show();
                    
                    btn_imprimir.setEnabled(true);
                }
            });
        }
    };
    
    private PaperEndListener mPaperEndEvent = new PaperEndListener()
    {
        @Override
        public void onPtrPaperEnd(String printerName, String printerType)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    Toast.makeText(mContext, "Ya no hay papel. Reemplace el rollo.", Toast.LENGTH_LONG).show();
                    
                    btn_imprimir.setEnabled(false);
                }
            });
        }
    };
    
    /**
     * Maps an ePOS error status to a message by method name. "Device" knows only status 12, while
     * "connect" knows 1, 12, 5, 255 and 2. Any other method name or status gives an empty string.
     */
    private String eposErrorMessage(String methodName, EposException e)
    {
        String eposErrMsg = "";
        
        int status = e.getErrorStatus();
        
        if (methodName.equals("Device"))
        {
            if(status == 12)
                eposErrMsg = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
        }
        else
        {
            if (methodName.equals("connect"))
            {
                if(status == 1)
                    eposErrMsg = "Se envió un parámetro de conexión fuera del rango.";
                else if(status == 12)
                    eposErrMsg = "No hay suficiente memoria en el dispositivo. Cierre las aplicaciones que no necesite en este momento.";
                else if(status == 5)
                    eposErrMsg = "Se intentó iniciar comunicación con una impresora, la cual, ya tiene establecida comunicación.";
                else if(status == 255)
                    eposErrMsg = "Un error desconocido ha ocurrido.";
                else if(status == 2)
                    eposErrMsg = "No se puede ejecutar el proceso.";
            }
        }
        
        return eposErrMsg;
    }
    
    /**
     * When neither location permission is granted, asks for both and returns. Nothing here resumes
     * when the answer comes, so updates start on the next client connection, such as after the
     * next onStart. With permission, updates start and loc is seeded from the last known position,
     * so a print can be checked before the first update.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        if (ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, 1 );
            ActivityCompat.requestPermissions( this, new String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION }, 1 );
            return;
        }
        
        startLocationUpdates();
        // getLastLocation can return null when no recent position exists; loc then waits for
        // onLocationChanged.
        loc = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
        
        if(loc == null){
            startLocationUpdates();
        }
        
        if (loc == null){
            Log.i(TAG, "Location not Detected");
        }
        
    }
    
    /**
     * Reconnecting calls onConnected again, which restarts updates.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection Suspended");
        mGoogleApiClient.connect();
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
    }
    
    /**
     * Disconnecting the client ends its fused updates. The GPS status listener is removed and
     * nulled so startLocationUpdates adds a new one after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mGpsStatusListener != null) {
            mLocationManager.removeGpsStatusListener( mGpsStatusListener );
            mGpsStatusListener = null;
        }
    }
    
    /**
     * Each position replaces loc and is shown as latitude, longitude, accuracy in metres and the
     * local time. For example: "Ubicación actualizada: 10.5,-20.25", then "Precisión: 12.0m"
     * followed by the time.
     */
    @Override
    public void onLocationChanged(Location location) {
        
        loc = location;
        
        String msg = "Ubicación actualizada: "
                + Double.toString( location.getLatitude() ) + ","
                + Double.toString( location.getLongitude() )
                + "\nPrecisión: " + location.getAccuracy() + "m " + dfG.format(new Date());
        
        Log.i(TAG, msg);
        
        txt_gps.setText(msg);
    }
    
    /**
     * Shows the settings dialog when neither the GPS nor the network provider is on, and returns
     * the current state. onCreate ignores the result, so the activity keeps running and the print
     * click's accuracy check is what blocks printing.
     */
    private boolean checkLocation() {
        if(!isLocationEnabled())
            showAlert();
        
        return isLocationEnabled();
    }
    
    /**
     * "Configuración" opens the system location settings; "Cancelar" only closes the dialog.
     */
    private void showAlert() {
        final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle("Activar GPS")
                .setMessage("La configuración de su ubicación está apagada.\nPor favor, habilite esta opción para utilizar esta app.")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        
                    }
    
                });
        dialog.show();
    }
    
    /**
     * Refreshes mLocationManager on every call. Returns true when either the GPS or the network
     * provider is enabled.
     */
    private boolean isLocationEnabled() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    
    /**
     * Requests high-accuracy fused updates every UPDATE_INTERVAL ms, no faster than
     * FASTEST_INTERVAL. Returns right after asking for permissions when neither is granted.
     */
    protected void startLocationUpdates() {
        
        // Create the location request
        mLocationRequest = LocationRequest.create().setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY ).setInterval( UPDATE_INTERVAL ).setFastestInterval( FASTEST_INTERVAL );
        // Request location updates
        if (ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions( this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION }, 1 );
            ActivityCompat.requestPermissions( this, new String[]{ android.Manifest.permission.ACCESS_COARSE_LOCATION }, 1 );
            return;
        }
        
        // Updates are delivered to this activity's onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this );
        Log.d("reque", "--->>>>");
        // One listener while the client is connected (onStop removes it); it needs fine location.
        if (mGpsStatusListener != null || ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
        
                switch (event)
                {
                    // When the GPS engine stops, loc is cleared and the label is reset, so an old
                    // position cannot pass the print checks.
                    case GpsStatus.GPS_EVENT_STOPPED:
                        loc = null;
                        txt_gps.setText("Calculando ubicación...");
                        break;
                }
            }
        };
        mLocationManager.addGpsStatusListener( mGpsStatusListener );
    }
    
    /**
     * One click listener for all buttons, with the branch chosen by comparing the clicked view
     * with the button fields. Any exception from a branch ends up in alerta with pos "printing".
     */
    class ClickEvent implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (v == btn_conectar)
                {
                    conectar();
                }
                else if (v == btn_buscar_dispositivos_bt)
                {
                    // Iniciar la actividad para buscar dispositivos Bluetooth a los cuales conectar
                    startActivityForResult(new Intent(PrintActivity.this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE_BT);
                }
                else if (v == btn_buscar_dispositivos_epson)
                {
                    // Iniciar la actividad para buscar impresoras Epson a las cuales conectar
                    startActivityForResult(new Intent(PrintActivity.this, PrinterListActivity.class), REQUEST_CONNECT_DEVICE_EPSON);
                }
                else if (v == btn_volver_cobrar)
                {
                    // Detener el dispositivo Bluetooth
                    mService.stop();
            
                    // Volver a la actividad de datos de la factura
                    Intent serverIntent = new Intent(PrintActivity.this, FacturaDatosActivity.class);
                    // The three navigation buttons stop the Bluetooth service and finish this
                    // activity. Each opens its target with FLAG_ACTIVITY_CLEAR_TOP, which drops
                    // activities above an existing instance of the target. This one also passes
                    // sucursal, abonado and servicio from docto as extras.
                    serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    serverIntent.putExtra("sucursal", docto.getSucursal());
                    serverIntent.putExtra("abonado", docto.getAbonado());
                    serverIntent.putExtra("servicio", docto.getServicio());
                    startActivity(serverIntent);
                    finish();
                }
                else if (v == btn_nueva_factura)
                {
                    // Detener el dispositivo Bluetooth
                    mService.stop();
            
                    // Iniciar la búsqueda de una nueva factura
                    Intent serverIntent = new Intent(PrintActivity.this, FacturaBuscarActivity.class);
                    serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(serverIntent);
                    finish();
                }
                else if (v == btn_menu)
                {
                    // Marks the result as OK before leaving for the menu.
                    setResult(Activity.RESULT_OK);
    
                    // Detener el dispositivo Bluetooth
                    mService.stop();
            
                    // Volver al menú
                    Intent serverIntent = new Intent(PrintActivity.this, MenuActivity.class);
                    serverIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(serverIntent);
                    finish();
                }
                else  if (v == btn_imprimir)
                {
                   // Print checks run in this order: document not issued, no name resolution,
                   // missing or imprecise location, then the perimeter rule. Each failure shows a
                   // dialog and returns before anything is sent.
                   if(!docto.getEmitido())
                   {
                       AlertDialog.Builder dialogo = new AlertDialog.Builder(PrintActivity.this);
                       dialogo.setTitle("Documento Anulado").setMessage("El documento está anulado y no puede imprimirse.")
                               .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialogo, int id) {
                                       dialogo.dismiss();
                                   }
                               })
                       ;
                       dialogo.create().show();

                       return;
                   }

                    // isInternetAvailable resolves a host name, and any failure counts as no
                    // connection.
                    if(!isInternetAvailable())
                    {
                        AlertDialog.Builder dialogo = new AlertDialog.Builder(PrintActivity.this);
                        dialogo.setTitle("No tiene conexión a internet. Verifique.");
                    
                        dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo, int id) {
                                dialogo.dismiss();
                            }
                        });
                    
                        dialogo.create().show();
                        return;
                    }
    
                    // Coordinates stay 0 when loc is null, and a latitude or longitude of exactly
                    // 0 is treated as no position. Accuracy must be 100 m or better: 80 m passes
                    // and 120 m is refused.
                    double latitud = 0d, longitud = 0d, precision_gps = 0d;
    
                    if (loc != null)
                    {
                        Log.v("location","lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() + " precision: " + loc.getAccuracy());
                        latitud = loc.getLatitude();
                        longitud = loc.getLongitude();
                        precision_gps = loc.getAccuracy();
                    }
    
                    if (latitud == 0 || longitud == 0 || precision_gps > 100)
                    {
                        AlertDialog.Builder dialogo = new AlertDialog.Builder(PrintActivity.this);
                        dialogo.setTitle("Ubicación imprecisa").setMessage("La ubicación debe tener al menos 100 metros de precisión.\nPor favor, espere un momento o verifique la configuración y permisos de la ubicación de su dispositivo.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogo, int id) {
                                        dialogo.dismiss();
                                    }
                                });
                        dialogo.show();
                        return;
                    }
    
                    // Perimeter rule: printing is refused when the phone is outside the
                    // subscriber's area and more than timeTolerance has passed since
                    // docto.getFechaTelefono(). It is also refused when that elapsed time is not
                    // positive. time stays 0 when the date is null, so such a document is always
                    // refused here, as is one whose date lies in the future.
                    boolean isWithinRange = false;
                    boolean isTolerance = false;
                    long time = 0;
                    // 1000 * 60 * 3 = 180000 ms, three minutes.
                    long timeTolerance = 1000 * 60 * 3;
        
                    if (latitud != 0 && longitud != 0)
                    {
                        double latitudAbonado = docto.getLatitud();
                        double longitudAbonado = docto.getLongitud();
                        double precision_gpsAbonado = docto.getPrecision();
            
                        // A subscriber with either stored coordinate equal to 0 is never in range.
                        // Such a document can be printed only within the three minutes.
                        if (latitudAbonado != 0 && longitudAbonado != 0)
                        {
                            double distancia = getDistancia(latitud, longitud, latitudAbonado, longitudAbonado);
                
                            // Both accuracy radii are subtracted, and any overlap counts as in
                            // range. For example, 150 m apart with accuracies of 20 m and 30 m
                            // leaves 100 m, which is not in range. The print is then allowed only
                            // if the document's time is at most 180000 ms old: two minutes passes,
                            // five does not.
                            distancia = distancia - (precision_gps + precision_gpsAbonado);
                
                
                            if (distancia < 0)
                                isWithinRange = true;
                        }
            
                    }
        
                    if (docto.getFechaTelefono() != null)
                    {
                        time = (new Date()).getTime() - docto.getFechaTelefono().getTime();
            
                        if (time > timeTolerance)
                            isTolerance = true;
                    }
        
                    if ((!isWithinRange && isTolerance) || time <= 0)
                    {
                        AlertDialog.Builder dialogo = new AlertDialog.Builder(PrintActivity.this);
                        dialogo.setTitle("Impresión fuera de perímetro").setMessage("No es posible imprimir el documento fuera del perímetro de donde fue emitido.")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogo, int id) {
                                        dialogo.dismiss();
                                    }
                                });
                        dialogo.show();
            
                        return;
                    }

                    // Disabled so a second tap cannot send the receipt twice. The Epson branch
                    // re-enables it after a successful send, and the Bluetooth branch leaves it
                    // off.
                    btn_imprimir.setEnabled(false);
            
                    String selectedDeviceAddress;
                    String selectedDeviceDescription;

                    selectedDeviceAddress = listDispositivos.getSelectedItem().toString().substring(listDispositivos.getSelectedItem().toString().lastIndexOf("(") + 1);
                    selectedDeviceAddress = selectedDeviceAddress.replace(")", "");
                    selectedDeviceAddress  = selectedDeviceAddress.trim();

                    // The description is the text before " (", so "Caja (00:11:22:33:44:55)" gives
                    // "Caja". Requires a "(" after at least one character; otherwise the end index
                    // is negative and substring throws.
                    selectedDeviceDescription = listDispositivos.getSelectedItem().toString().substring(0, listDispositivos.getSelectedItem().toString().lastIndexOf("(") - 1);
                    selectedDeviceDescription = selectedDeviceDescription.trim();

                    if(selectedDeviceAddress.indexOf(":") > 0) // Si la MAC es bluetooth
                    {
                        Toast.makeText(getApplicationContext(), "Imprimiendo" , Toast.LENGTH_SHORT).show();

                        String cadena = "";
                        
                        // Bluetooth layouts are sent only when the string resource strLang is
                        // "en". Otherwise nothing is printed, though the print is still registered
                        // below.
                        if(getString(R.string.strLang).compareTo("en") == 0)
                        {
                            // Printer init is sent first, then one of three layouts: electronic
                            // documents without a FEL series, documents with a FEL series, and all
                            // others.
                            imprimir(PrinterCommand.POS_Set_PrtInit());
                            if(docto.getElectronico() && !docto.getFelSerie())
                            {
                                imprimirImagen(R.drawable.logo_sistecom_mono_256);
                        
                                alinearCentro();
                                // The type line uses size byte 0x01, and the following lines
                                // return to 0x00, each size set just before its line.
                                imprimir(docto.getTipoDocto(), 0, 1);
                                imprimir("Serie: " + docto.getCodigoSat() + "-" + docto.getSerie() + "-001", 0, 0);
                                imprimir("No.: " + docto.getDocto(), 0, 0);
                                imprimir("Fecha de Emisión: " + df.format(docto.getFechaEmision()), 0, 0);
                                imprimir(docto.getRazonSocial(), 0, 0);
                                imprimir(docto.getEstablecimientoSucursal(), 0, 0);
                                imprimir(docto.getDireccionSucursal(), 0, 0);
                                imprimir("NIT: " + docto.getNitEmisor(), 0, 0);
                                imprimir("PBX: " + docto.getTelefonoSucursal(), 0, 0);
    
                                alinearIzquierda();
                                imprimir("Nombre: " + docto.getNombre(), 0, 0);
                                imprimir("NIT: " + docto.getNitReceptor(), 0, 0);
                                imprimir("Dirección: " + docto.getDireccion().trim(), 0, 0);
                                imprimir("Abonado: " + docto.getAbonado() + " SERVICIO: " + docto.getServicio(), 0, 0);
    
                                alinearCentro();
                                // DETALLE uses size byte 0x10. setTamanio(0, 0) then returns to
                                // 0x00 so the detail lines print at the base size.
                                imprimir("DETALLE", 1, 0);
    
                                setTamanio(0, 0);
    
                                // Line width here is largoLinea + 4 = 32, matching the 32-dash
                                // separators. With a total of "150.00", len is 6 and x is 22, so
                                // "%-22s Q. %6s" gives 22 + 4 + 6 = 32 characters.
                                int len = fm.format(docto.getTotal()).length();

                                // imprimir detalles
                                int largoLinea = 28;
    
                                alinearIzquierda();
    
                                for(DoctoDetalle detalle: docto.getDetalles())
                                {
                                    String descripcion = detalle.getDescripcion().trim();
                                    int x = largoLinea - len;
        
                                    if(descripcion.length() <= x)
                                        imprimir(String.format("%-"+Integer.toString(x)+"s Q. %"+Integer.toString(len)+"s", detalle.getDescripcion(), fm.format(detalle.getValor())));
                                    else
                                    {
                                        String subDescripcion = detalle.getDescripcion();
                                        String valor = "";
                                        int cuantos = 32;
                                        int residuo;
                            
                                        // Descriptions longer than x are wrapped at 32 characters.
                                        // With x = 22 and a 40-character description, 40 / 32 = 1,
                                        // so the first 32 characters go out without a newline and
                                        // fill one line. The last 8 are then padded to 22 before
                                        // the amount. Descriptions of 23 to 32 characters print
                                        // alone, followed by the amount with a blank description.
                                        if(detalle.getDescripcion().length() > cuantos)
                                        {
                                            residuo = detalle.getDescripcion().length() / cuantos;
                                            residuo = cuantos * residuo;
                            
                                            imprimirSinSalto(subDescripcion.substring(0, residuo));
                                            valor = subDescripcion.substring(residuo);
                                        }
                                        else
                                            imprimir(subDescripcion);
                            
                                        imprimir(String.format("%-"+Integer.toString(x)+"s Q. %"+Integer.toString(len)+"s", valor, fm.format(detalle.getValor())));
                                    }
                                }
    
                                alinearIzquierda();
                                imprimir("--------------------------------");
    
                                // TOTAL: is right-aligned in the description column, so its amount
                                // lines up under the detail amounts.
                                String fmt = "%" + Integer.toString(largoLinea - len).trim() + "s";
        
                                fmt = fmt + " Q. %" + Integer.toString(len).trim() + "s";
        
                                imprimir(String.format(fmt, "TOTAL:", fm.format(docto.getTotal())));
                                imprimir("--------------------------------");
    
                                alinearCentro();
                                imprimir("SUJETO A PAGOS TRIMESTRALES");
    
                                alinearIzquierda();
                                imprimir("CAE:" + docto.getCae());
                                // One long line built from the document's authorization fields;
                                // the printer wraps it.
                                imprimir("AUTORIZADO SEGÚN RESOLUCIÓN SAT " + docto.getResolucion() + " DE FECHA " + df.format(docto.getFechaAutorizacion()) + " SERIE '" + docto.getSerie() + "' DEL " + docto.getDoctoInicial() + " AL " + docto.getDoctoFinal() + ". GFACE: INFILE, S.A. NIT: " + docto.getNitGface());
    
                                imprimir("--------------------------------");
    
                                alinearCentro();
                                imprimir("GRACIAS POR SU PREFERENCIA");
                                imprimir("--------------------------------");
    
                                cadena = "LE ANTENDIÓ: " + docto.getUsuarioCrea().toUpperCase();
    
                                imprimir(cadena);
        
                                cadena = "";
                                // imprimir adds its own newline, so the receipt ends with four
                                // line feeds.
                                cadena += "\n\n\n";

                                imprimir(cadena);
                            }
                            else if(docto.getFelSerie())
                            {
                                imprimirImagen(R.drawable.logo_sistecom_mono_256);
        
                                alinearCentro();
                                // This condition reduces to: in contingency and not certified. In
                                // that case the access number replaces the series and number.
                                if(docto.getContingencia() && (!docto.getContingencia() || !docto.getCertificado()))
                                {
                                    imprimir("Documento en Contingencia", 0, 0);
                                    imprimir("No. de Acceso: " + docto.getNumeroAcceso(), 0, 0);
                                }
                                else
                                {
                                    imprimir("Documento Tributario Electrónico", 0, 0);
                            
                                    imprimir(docto.getTipoDocto(), 0, 1);
                                    imprimir("Serie: " + docto.getSerieFel(), 0, 0);
                                    imprimir("No.: " + docto.getNumeroFel(), 0, 0);
                                }
    
                                imprimir("Fecha de Emisión: " + df.format(docto.getFechaEmision()), 0, 0);
                                imprimir(docto.getRazonSocial(), 0, 0);
                                imprimir(docto.getEstablecimientoSucursal(), 0, 0);
                                imprimir(docto.getDireccionSucursal(), 0, 0);
                                imprimir("NIT: " + docto.getNitEmisor(), 0, 0);
                                imprimir("PBX: " + docto.getTelefonoSucursal(), 0, 0);
        
                                alinearIzquierda();
                                imprimir("Nombre: " + docto.getNombre(), 0, 0);
                                imprimir("NIT: " + docto.getNitReceptor(), 0, 0);
                                imprimir("Dirección: " + docto.getDireccion().trim(), 0, 0);
    
                                alinearCentro();
                                imprimir("DETALLE", 1, 0);
        
                                setTamanio(0, 0);
        
                                int len = fm.format(docto.getTotal()).length();

                                // The currency symbol from docto.getMoneda() replaces "Q.", so a
                                // line is 29 characters plus the symbol's length. A
                                // three-character symbol, for example, gives 32.
                                int largoLinea = 27;
    
                                alinearIzquierda();
                                for(DoctoDetalle detalle: docto.getDetalles())
                                {
                                    String descripcion = detalle.getDescripcion().trim();
                
                                    int x = largoLinea - len;
            
                                    String fmt = "%-" + Integer.toString(x).trim() + "s";
            
                                    fmt = fmt + " " + docto.getMoneda() + " %" + Integer.toString(len).trim() + "s";
            
                                    if(descripcion.length() <= x)
                                        imprimir(String.format(fmt, detalle.getDescripcion(), fm.format(detalle.getValor())));
                                    else
                                    {
                                        String subDescripcion = detalle.getDescripcion();
                                        String valor = "";
                                        int cuantos = 32;
                                        int residuo;
                    
                                        if(detalle.getDescripcion().length() > cuantos)
                                        {
                                            residuo = detalle.getDescripcion().length() / cuantos;
                                            residuo = cuantos * residuo;
                    
                                            imprimirSinSalto(subDescripcion.substring(0, residuo));
                                            valor = subDescripcion.substring(residuo);
                                        }
                                        else
                                            imprimir(subDescripcion);
                    
                                        fmt = "%-" + Integer.toString(x).trim() + "s";
                    
                                        fmt = fmt + " " + docto.getMoneda() + " %" + Integer.toString(len).trim() + "s";
                    
                                        imprimir(String.format(fmt, valor, fm.format(detalle.getValor())));
                                    }
                                }
    
                                alinearIzquierda();
                                imprimir("--------------------------------");
        
                                String fmt = "%" + Integer.toString(largoLinea - len).trim() + "s";
                
                                fmt = fmt + " " + docto.getMoneda() + " %" + Integer.toString(len).trim() + "s";
                
                                imprimir(String.format(fmt, "TOTAL:", fm.format(docto.getTotal())));
                                imprimir("--------------------------------");
    
                                alinearCentro();
                                // The document's own representation text, centred.
                                imprimir(docto.getTextoRepresentacionGrafica());
    
                                alinearIzquierda();
    
                                cadena = "";
                                // Same condition as above. A contingency document that is not
                                // certified prints the contingency notice; any other prints the
                                // UUID after "AUT.:".
                                if(docto.getContingencia() && (!docto.getContingencia() || !docto.getCertificado()))
                                    cadena = cadena + "Emisión en contingencia, obtenga el DTE Certificado en el sitio: www.sat.gob.gt/efactura";
                                else
                                    cadena = cadena + "AUT.:" + docto.getUuidFel();
                        
                                imprimir(cadena);
    
                                // This is the complement of that condition: not in contingency, or
                                // certified. So the certifier text appears exactly when the UUID
                                // line does.
                                if(!docto.getContingencia() || (docto.getContingencia() && (docto.getContingencia() && docto.getCertificado())))
                                    imprimir(docto.getTextoCertificador());
    
                                imprimir("--------------------------------");
    
                                alinearCentro();
                                imprimir("GRACIAS POR SU PREFERENCIA");
                                imprimir("--------------------------------");
    
                                cadena = "LE ANTENDIÓ: " + docto.getUsuarioCrea().toUpperCase();
    
                                imprimir(cadena);
                        
                                alinearIzquierda();
                                imprimir("--------------------------------");
                        
                                // The subscriber and service details close the receipt at size (0,
                                // 0), after the clerk line.
                                imprimir("ABONADO: " + docto.getAbonado() + " - " + docto.getAbonadoNombre(), 0, 0);
        
                                imprimir("SERVICIO: " + docto.getServicio() + " - " + docto.getServicioDireccion() + ", " + docto.getAreaSubDescripcion() + ", " + docto.getAreaDescripcion(), 0, 0);
    
                                cadena = "";
                                cadena += "\n\n\n";

                                imprimir(cadena);
                            }
                            else
                            {
                                // Layout for documents with neither the electronic nor the FEL
                                // flag: type, date, name and address only. It is followed by the
                                // same detail and total block, with width 27, as the FEL layout.
                                alinearCentro();
                                imprimir(docto.getTipoDocto(), 0, 1);
                                imprimir("Fecha: " + df.format(docto.getFechaEmision()), 0, 0);
        
                                alinearIzquierda();
                                imprimir("Nombre: " + docto.getNombre(), 0, 0);
                                imprimir("Dirección: " + docto.getDireccion().trim(), 0, 0);
    
                                alinearCentro();
                                imprimir("DETALLE", 1, 0);
        
                                setTamanio(0, 0);
        
                                int len = fm.format(docto.getTotal()).length();
        
                                alinearIzquierda();
                                for(DoctoDetalle detalle: docto.getDetalles())
                                {
                                    String descripcion = detalle.getDescripcion().trim();
                
                                    int x = 27 - len;
            
                                    String fmt = "%-" + Integer.toString(x).trim() + "s";
            
                                    fmt = fmt + " " + docto.getMoneda() + " %" + Integer.toString(len).trim() + "s";
            
                                    if(descripcion.length() <= x)
                                        imprimir(String.format(fmt, detalle.getDescripcion(), fm.format(detalle.getValor())));
                                    else
                                    {
                                        String subDescripcion = detalle.getDescripcion();
                                        String valor = "";
                                        int cuantos = 32;
                                        int residuo;
                    
                                        if(detalle.getDescripcion().length() > cuantos)
                                        {
                                            residuo = detalle.getDescripcion().length() / cuantos;
                                            residuo = cuantos * residuo;
                    
                                            imprimirSinSalto(subDescripcion.substring(0, residuo));
                                            valor = subDescripcion.substring(residuo);
                                        }
                                        else
                                            imprimir(subDescripcion);
                    
                                        fmt = "%-" + Integer.toString(x).trim() + "s";
                    
                                        fmt = fmt + " " + docto.getMoneda() + " %" + Integer.toString(len).trim() + "s";
                    
                                        imprimir(String.format(fmt, valor, fm.format(detalle.getValor())));
                                    }
                                }
        
                                alinearIzquierda();
                                imprimir("--------------------------------");
        
                                String fmt = "%" + Integer.toString(27 - len).trim() + "s";
                
                                fmt = fmt + " " + docto.getMoneda() + " %" + Integer.toString(len).trim() + "s";
                
                                imprimir(String.format(fmt, "TOTAL:", fm.format(docto.getTotal())));
                                imprimir("--------------------------------");
    
                                alinearCentro();
                                imprimir("GRACIAS POR SU PREFERENCIA");
                                alinearIzquierda();
                                imprimir("--------------------------------");
                                imprimir("ABONADO: " + docto.getAbonado() + " - " + docto.getAbonadoNombre(), 0, 0);
        
                                imprimir("SERVICIO: " + docto.getServicio() + " - " + docto.getServicioDireccion() + ", " + docto.getAreaSubDescripcion() + ", " + docto.getAreaDescripcion(), 0, 0);
    
                                cadena = "";
                                cadena += "\n\n\n";
    
                                imprimir(cadena);
                            }
                        }

                        // Every Bluetooth print is registered with the server. The call sends the
                        // coordinates and accuracy that passed the checks, plus the selected
                        // device's description and address.
                        new EndpointsGoogle().mRegistrarImpresion(docto.getEmpresa(), usuario, password, docto.getSucursal(), docto.getSerie(), docto.getDocto(), true, selectedDeviceDescription, selectedDeviceAddress, true, false, true, docto.getEmitido(), docto.getCertificado(), docto.getContingencia(), latitud, longitud, precision_gps);
                    }
                    else if(selectedDeviceAddress.indexOf(".") > 0) // Si es la dirección IP de una impresora Epson
                    {
                        // The Epson path builds and sends the receipt. Printing is re-enabled only
                        // when printData returns true; a failed send has already torn down the
                        // session.
                        if(printData())
                            btn_imprimir.setEnabled(true);
                    }
                }
            }
            catch(Exception e)
            {
                alerta("printing", e.getMessage());
            }
        }
    }
    
    /**
     * Back does nothing here; the only ways out are the three navigation buttons.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
    
    /**
     * InetAddress.getByName either resolves the name or throws. An InetAddress never equals a
     * String, so any successful lookup returns true and any exception returns false.
     */
    public boolean isInternetAvailable()
    {
        try
        {
            String hostAddress;
            hostAddress = InetAddress.getByName("google.com").equals("")? "":"google.com";
            return !hostAddress.equals("");
        }
        catch(Exception ignored){}

        return false;
    }
    
    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m. For example,
     * points 0.001 degrees of latitude apart on the same meridian give dLat = 1.745e-5 rad, about
     * 111 m.
     */
    private static double getDistancia(double miLat, double miLon, double suLat, double suLon) {
        double R = 6371000; // Radio de la tierra en metros
        double dLat = deg2rad(suLat - miLat);
        double dLon = deg2rad(suLon - miLon);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(deg2rad(miLat)) * Math.cos(deg2rad(suLat)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return R * c; // Distance in m
    }
    
    /**
     * Degrees to radians; 180 gives π.
     */
    private static double deg2rad(double deg) {
        return deg * (Math.PI/180);
    }

}
