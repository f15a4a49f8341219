/*
 * Screen that turns a customer's payment into an issued invoice and hands it to printing. onCreate
 * reads the customer and amount from the intent extras and fills the series spinner. It builds the
 * charge table in list either by spreading the paid amount over the server's open balances or by
 * copying FacturaDatosActivity.lista. Location comes through a GoogleApiClient that connects in
 * onStart and starts updates in onConnected, with each fix stored in loc. The finalize button
 * needs a fix of at most 100 m accuracy and then runs finalizar on a new thread, which reads list
 * and loc, calls mRebajaSaldo and opens PrintActivity with the returned document.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.norvovan.sgs.sistecom.Beans.Cargo;
import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.Saldo;
import com.norvovan.sgs.sistecom.Beans.Serie;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.Utilities.ListViewAdapter;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Receives fused-location callbacks itself, so onLocationChanged is where every periodic fix
 * arrives after startLocationUpdates registers this object.
 */
public class FacturaFacturarActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private final static int PLAY_SERVICES_CODE = 90;
    /**
     * Milliseconds for the LocationRequest: a fix about every second, never faster than every half
     * second.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 500;
    private static final String TAG = "location";
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private LocationManager mLocationManager;
    private GpsStatus.Listener mGpsStatusListener;
    private Button btn_cancelar;
    private Button btn_finalizar;
    private long area;
    private long servicio;
    private long abonado;
    private long sucursal;
    /**
     * Counts taps on any row of the table, not on one row; the twentieth tap opens the edit dialog
     * and resets it to 0.
     */
    private int tap;
    private String abono;
    /**
     * Latest fix. onLocationChanged, onConnected and the finalize button write it, the GPS-stopped
     * listener clears it, and finalizar reads it on the worker thread.
     */
    private Location loc;
    private TextView txt_nombre;
    private TextView txt_area;
    private TextView txt_direccion;
    private TextView txt_nit;
    private TextView txt_gps;
    private String nombre;
    private String direccion;
    private String nombreFacturar;
    private boolean vacio;
    boolean modificado;
    boolean recargo;
    boolean pagaPorMonto;
    private String direccionFiscal;
    private String areaDescripcion;
    private String areaSub;
    private String nit;
    private ListView lv;
    private FacturaDatosActivity fda;
    /**
     * Table rows as maps with keys First (code), Second (description) and Third (amount). Row 0 is
     * the header and the last row is the total; finalizar depends on that layout.
     */
    private ArrayList<HashMap<String, String>> list;
    private List<Cargo> lista_detalle;
    /**
     * After onCreate this points at FacturaDatosActivity.lista itself, so both screens see the
     * same list; only populateSecond reads it.
     */
    private ArrayList<Saldo> lista;
    private String MAC;
    private String size = "";
    private String usuario;
    private String password;
    /**
     * Set on the UI thread when a submission starts and cleared at the end of finalizar, so
     * repeated taps cannot start a second thread meanwhile.
     */
    private boolean procesando = false;
    Spinner listSeries;
    private Docto docto = new Docto();
    /**
     * Overlay shown while a submission is running; hidden again only when finalizar fails.
     */
    RelativeLayout layoutCobro;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Formats the time shown with each fix; onCreate fixes it to GMT-6, so no daylight-saving
     * shift applies.
     */
    DateFormat dfG = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Time zones are set before any formatting, because the formatters are fields used later
        // by the location callback.
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        dfG.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        super.onCreate(savedInstanceState);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated
        size = height + "x" + width;
        setContentView(R.layout.activity_factura_final);

        // Only built here; onStart connects it, and onConnected starts the location updates once
        // the connection is up.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Shows the enable-location dialog when neither the GPS nor the network provider is on;
        // the screen continues either way.
        checkLocation();
        tap = 0;
        lista_detalle = new ArrayList<>();
        lista = new ArrayList<>();
        lista.clear();
        // The list allocated above is dropped; from here on the field shares
        // FacturaDatosActivity's static list.
        lista = FacturaDatosActivity.lista;
        txt_nombre = findViewById(R.id.txt_factura_nombre_final);
        txt_area = findViewById(R.id.txt_factura_area_final);
        txt_direccion = findViewById(R.id.txt_factura_direccion_final);
        txt_nit = findViewById(R.id.txt_nit);
        txt_gps = findViewById(R.id.txt_gps);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("ddMMyyyy");

        // Missing credentials come back as empty strings and are passed on to the server calls as
        // they are.
        SharedPreferences userPreference = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = userPreference.getString("usuario", "");
        password = userPreference.getString("contrasenia", "");

        // getExtras returns null when the intent has no extras, so this screen must be opened with
        // them or the next line throws.
        Bundle bun = getIntent().getExtras();
        sucursal = bun.getLong("sucursal");
        // Kept as text and parsed as a double in populateList and finalizar, so it must hold a
        // plain number.
        abono = bun.getString("abono");
        abonado = bun.getLong("abonado");
        servicio = bun.getLong("servicio");
        nombre = bun.getString("nombre");
        nombreFacturar = bun.getString("nombreFacturar");
        direccion = bun.getString("direccion");
        direccionFiscal = bun.getString("direccionFiscal");
        vacio = bun.getBoolean("vacio");
        area = bun.getLong("area");
        areaDescripcion = bun.getString("areaDescripcion");
        areaSub = bun.getString("areaSub");
        nit = bun.getString("nit");
        modificado = bun.getBoolean("modificado");
        recargo = bun.getBoolean("recargo");
        pagaPorMonto = bun.getBoolean("pagaPorMonto");

        txt_nombre.setText("Nombre: " + nombreFacturar);
        txt_area.setText("Área: (" + area + ") " + areaDescripcion + " - " + areaSub);
        txt_direccion.setText("Dirección: " + direccionFiscal);
        txt_nit.setText("NIT: " + nit);
        txt_gps.setText("Calculando ubicación...");

        List<Serie> series = FacturaBuscarActivity.ee.mGetSeries(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado);

        listSeries = findViewById(R.id.listSeries);
        // Entries read "serie - description"; finalizar takes the serie back as the text before
        // the first space.
        String[] seriesAr = new String[series.size()];
        int cont = 0;
        for(Serie serie : series){
            seriesAr[cont] = serie.getSerie() + " - " + serie.getTipoDoctoDescripcion();
            cont++;
        }
        listSeries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, seriesAr));

        lv = findViewById(R.id.lv_datos_producto_final);
        lv.setOnItemClickListener(mItemClickListener);
        // An edited invoice shows the amounts already chosen in FacturaDatosActivity; otherwise
        // the server's balances are fetched and the paid amount is spread over them.
        if (modificado == true) {
            populateSecond();
        } else {
            lista_detalle = new EndpointsGoogle().mConsultaSaldo(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio);
            populateList(false);
        }

        // Set after one of the builders has run, since list stays null until populateList or
        // populateSecond creates it.
        lv.setAdapter(new ListViewAdapter(FacturaFacturarActivity.this, list));

        btn_cancelar = findViewById(R.id.btn_factura_cancelar);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelar();
            }
        });

        btn_finalizar = findViewById(R.id.btn_factura_finalizar);
        btn_finalizar.setEnabled(true);
        btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeros stand for "no fix" and fail the check below.
                double latitud = 0;
                double longitud = 0;
                double precision = 0;
                if (loc != null) {
                    Log.v(TAG, "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() + " precision: " + loc.getAccuracy());
                    latitud = loc.getLatitude();
                    longitud = loc.getLongitude();
                    precision = loc.getAccuracy();
                }
                // Both coordinates must be nonzero and accuracy at most 100 m: accuracy 80 goes
                // on, 150 shows the dialog below.
                if (latitud != 0 && longitud != 0 && !(precision > 100)) {
                    if(!procesando){
                        procesando = true;

                        // Controls are locked before the thread starts; on success the activity
                        // finishes, and on failure finalizar unlocks them.
                        layoutCobro.setVisibility(View.VISIBLE);
                        btn_finalizar.setEnabled(false);
                        btn_cancelar.setEnabled(false);
                        listSeries.setEnabled(false);

                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(FacturaFacturarActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                            ActivityCompat.requestPermissions(FacturaFacturarActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            return;
                        }
                        // Only a connected client is asked, and the checked fix stays unless the
                        // last known one is at least as precise.
                        if (mGoogleApiClient.isConnected()) {
                            startLocationUpdates();
                            Location ultima = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            loc = ultima != null && ultima.getAccuracy() <= precision ? ultima : loc;
                        }

                        // finalizar runs off the UI thread; it touches views only through
                        // runOnUiThread and starts PrintActivity from the worker thread.
                        Thread thread = new Thread(){
                            public void run(){
                                finalizar();
                            }
                        };
                        thread.start();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FacturaFacturarActivity.this);
                    builder.setTitle("Ubicación imprecisa");
                    builder.setMessage("La ubicación debe tener al menos 100 metros de precisión.\n" +
                            "Por favor, espere un momento o verifique la configuración y permisos de la ubicación de su dispositivo.");

                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });
        layoutCobro = findViewById(R.id.layoutCobro);
        layoutCobro.setVisibility(View.GONE);
    }

    /**
     * Sends the invoice and opens printing. Any exception on the way, including a bad number, a
     * missing spinner selection or a document number of 0, lands in the catch, which restores the
     * controls and shows the message.
     */
    public void finalizar() {
        // The invoice is stamped with the time of submission, not of screen opening.
        Date date = new Date();
        EndpointsGoogle endpointsGoogle = new EndpointsGoogle();
        SimpleDateFormat sdf2 = new SimpleDateFormat("ddMMyyyy");
        SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        try {
            long[] listaDetalle;
            // Paying by amount sends no charge codes at all, so the server gets an empty array.
            if (pagaPorMonto){
                listaDetalle = new long[0];
            } else {
                // size - 2 leaves out the header and total rows. Header, three charges and total
                // give size 5, an array of 3, and rows 1 to 3 read.
                listaDetalle = new long[list.size() - 2];
                int counter = 0;
                for (int cont = 0; cont < list.size() - 2; cont++) {
                    // A row's toString looks like "{Third=25.0, Second=Agua, First=12}". Braces
                    // are stripped, the rest is split on commas and then at the first '='. Only
                    // the "First" pair, the charge code, is kept; a piece without '=' is the rest
                    // of a description that holds a comma.
                    String string = list.get(cont + 1).toString();
                    string = string.replace("{", "");
                    string = string.replace("}", "");

                    StringTokenizer st = new StringTokenizer(string, ",");

                    while (st.hasMoreElements()) {
                        String keyValuePair = st.nextElement().toString().trim();
                        if (keyValuePair.indexOf("=") < 0) continue;
                        String key = keyValuePair.substring(0, keyValuePair.indexOf("="));
                        String value = keyValuePair.substring(keyValuePair.indexOf("=") + 1);

                        if (key.equals("First")) {
                            // An Adelanto row carries code "0", so a 0 lands in the array for it;
                            // a non-numeric code throws NumberFormatException into the catch.
                            listaDetalle[counter] = Long.parseLong(value);
                        }
                    }
                    // Advances once per row, so a row without a First key leaves its slot at 0 and
                    // the order of codes follows the table.
                    counter++;
                }
            }

            // loc is read again here; if the GPS-stopped listener has cleared it since the click,
            // zeros and accuracy 0 are sent.
            double latitud = 0;
            double longitud = 0;
            double precision = 0;
            if (loc != null) {
                Log.v(TAG, "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() + " precision: " + loc.getAccuracy());
                latitud = loc.getLatitude();
                longitud = loc.getLongitude();
                precision = loc.getAccuracy();
            }

            // Spinner items are built as "serie - description", so the serie is the text before
            // the first space. If nothing is selected, this throws, the catch below reports it and
            // no document is issued.
            String serie = listSeries.getSelectedItem().toString().substring(0, listSeries.getSelectedItem().toString().indexOf(" ")).trim();
            // Sends the ids, the submission time, the fix, the paid amount, the charge codes, the
            // surcharge flag and the chosen serie, and gets back the issued document.
            docto = endpointsGoogle.mRebajaSaldo(this,
                    getResources().getString(R.string.empresa_id),
                    usuario,
                    password,
                    sucursal,
                    abonado,
                    servicio,
                    date,
                    latitud,
                    longitud,
                    precision,
                    Double.parseDouble(abono),
                    listaDetalle,
                    recargo,
                    serie);
            // A document number of 0 means nothing was issued; throwing sends it to the same
            // recovery path as any other failure.
            if (docto.getDocto() == 0) throw new Exception("el servidor no emitió el documento");

            Intent printIntent = new Intent(this, PrintActivity.class);
            // putExtra only accepts an object like this if Docto is Serializable or Parcelable.
            printIntent.putExtra("docto", docto);
            startActivity(printIntent);

            // Finished so that Back from printing does not return to an invoice already issued.
            finish();
        } catch (Exception e) {
            Log.d("reque", "Error al facturar: " + e.getMessage());
            // The controls come back so the user can retry or cancel.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutCobro.setVisibility(View.GONE);
                    btn_finalizar.setEnabled(true);
                    btn_cancelar.setEnabled(true);
                    listSeries.setEnabled(true);
                    Toast.makeText(FacturaFacturarActivity.this, "Error al facturar: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Reset after both outcomes; after a success the activity is already finishing.
        procesando = false;
    }


    /**
     * Opens the menu and closes this screen, dropping the table and location state.
     */
    public void cancelar() {
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    /**
     * Spreads the paid amount over the charges in server order. A charge gets its full balance
     * while the remainder exceeds it. The charge where it runs out gets the remainder and stops
     * the loop, and money left after the last charge becomes an Adelanto row with code 0. mod only
     * drops the "Abono de" prefix on a partial payment.
     */
    private void populateList(boolean mod) {
        list = new ArrayList<HashMap<String, String>>();
        // Throws NumberFormatException if the amount text is not a number.
        double d = Double.parseDouble(abono);

        HashMap<String, String> column = new HashMap<String, String>();
        column.put("First", "COD.");
        column.put("Second", "DESCRIPCION");
        column.put("Third", "MONTO");
        list.add(column);
        double ab = d;
        for (int c = 0; c <= lista_detalle.size() - 1; c++) {
            HashMap<String, String> rows = new HashMap<String, String>();
            double sal = lista_detalle.get(c).getSaldo();
            Math.abs(lista_detalle.get(c).getSaldo());
            rows.put("First", Long.toString(lista_detalle.get(c).getCargo()));

            // This local formatter hides the date-format field of the same name.
            DecimalFormat df = new DecimalFormat("0.00");
            // Rounds to two decimals through DecimalFormat, replacing a comma separator in case
            // the locale uses one.
            ab = Double.parseDouble(df.format(ab).replace(",", "."));
            sal = Double.parseDouble(df.format(sal).replace(",", "."));
            // Example with amount 150 and balances 100 and 80: 150 > 100 gives a row of 100 and
            // leaves 50, then 50 < 80 gives "Abono de" with 50 and stops.
            if (ab < sal) {
                if (ab < 0) {

                } else {
                    if (!mod) {
                        rows.put("Second", "Abono de " + lista_detalle.get(c).getDescripcion());
                        rows.put("Third", String.valueOf(ab));
                        list.add(rows);
                    } else {
                        rows.put("Second", lista_detalle.get(c).getDescripcion());
                        rows.put("Third", String.valueOf(ab));
                        list.add(rows);
                    }
                    // Stopping here also skips the Adelanto check below, so a partial payment
                    // never produces an advance row.
                    break;
                }
            } else if (ab == sal) {
                if (ab < 0) {

                } else {
                    if (!mod) {
                        rows.put("Second", lista_detalle.get(c).getDescripcion());
                        rows.put("Third", String.valueOf(ab));
                        list.add(rows);
                    } else {
                        rows.put("Second", lista_detalle.get(c).getDescripcion());
                        rows.put("Third", String.valueOf(ab));
                        list.add(rows);
                    }
                    break;
                }
            } else {
                // A zero or negative balance gets no row and leaves the remainder unchanged, so
                // credits are not offset against the payment.
                if (ab > sal && sal >= 0) {
                    if (!mod) {
                        ab = ab - sal;
                        rows.put("Second", lista_detalle.get(c).getDescripcion());
                        rows.put("Third", String.valueOf(sal));
                        list.add(rows);
                    } else {
                        ab = ab - sal;
                        rows.put("Second", lista_detalle.get(c).getDescripcion());
                        rows.put("Third", String.valueOf(sal));
                        list.add(rows);
                    }
                }
            }

            // Amount 200 with balances 100 and 80: the rows take 100 and 80, the loop reaches the
            // last charge with 20 left, and that becomes Adelanto.
            if (c == lista_detalle.size() - 1 && ab != 0) {
                if (ab < 0) {

                } else {
                    if (!mod) {
                        HashMap<String, String> rows2 = new HashMap<String, String>();
                        rows2.put("First", "0");
                        rows2.put("Second", "Adelanto");
                        rows2.put("Third", String.valueOf(ab));
                        list.add(rows2);
                    } else {
                        HashMap<String, String> rows2 = new HashMap<String, String>();
                        rows2.put("First", "0");
                        rows2.put("Second", "Adelanto");
                        rows2.put("Third", String.valueOf(ab));
                        list.add(rows2);
                    }
                }
            }
        }

        // With no charges at all, the whole amount (still equal to d) becomes the advance; a
        // negative amount adds no row.
        if (lista_detalle.size() == 0 && ab >= 0) {
            if (mod) {
                HashMap<String, String> rows2 = new HashMap<String, String>();
                rows2.put("First", "0");
                rows2.put("Second", "Adelanto");
                rows2.put("Third", String.valueOf(ab));
                list.add(rows2);
            } else {
                HashMap<String, String> rows2 = new HashMap<String, String>();
                rows2.put("First", "0");
                rows2.put("Second", "Adelanto");
                rows2.put("Third", String.valueOf(ab));
                list.add(rows2);
            }
        }

        HashMap<String, String> filaTotal = new HashMap<String, String>();
        filaTotal.put("First", " ");
        filaTotal.put("Second", "TOTAL");
        // The total shows the absolute paid amount, not a sum of the rows above it.
        filaTotal.put("Third", String.valueOf(Math.abs(d)));
        list.add(filaTotal);
    }

    /**
     * Opens a one-field dialog; accepting rebuilds the table through reload and cancelling just
     * closes it.
     */
    public void showCustomAddress(String item) {
        final EditText taskEditText = new EditText(this);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Modifique el campo");
        dialog.setView(taskEditText);
        dialog.setPositiveButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reload();
                    }
                });
        dialog.setNegativeButton("CANCELAR", null);
        AlertDialog alertDialog = dialog.create();

        alertDialog.show();
    }

    /**
     * Rebuilds from lista_detalle with mod set, so partial payments lose their "Abono de" prefix,
     * then sets a fresh adapter so the ListView shows the new list object.
     */
    private void reload() {
        list.clear();
        populateList(true);
        lv.setAdapter(new ListViewAdapter(this, list));
    }

    /**
     * Shows the rows chosen in FacturaDatosActivity with their own amounts. The total is their sum
     * in float, shown as an absolute value, rather than the paid amount.
     */
    private void populateSecond() {
        list = new ArrayList<>();
        float abono = Float.parseFloat(this.abono);

        HashMap<String, String> column = new HashMap<>();
        column.put("First", "COD.");
        column.put("Second", "DESCRIPCIÓN");
        column.put("Third", "MONTO");

        list.add(column);
        float total = 0;
        for (int c = 0; c <= lista.size() - 1; c++) {
            HashMap<String, String> rows = new HashMap<>();
            rows.put("First", Long.toString(lista.get(c).getCodigo()));
            rows.put("Second", lista.get(c).getDescripcion());
            rows.put("Third", String.valueOf(lista.get(c).getMonto()));
            list.add(rows);
            total = (float) (total + lista.get(c).getMonto());
        }
        HashMap<String, String> table = new HashMap<>();
        table.put("First", " ");
        table.put("Second", "TOTAL");
        table.put("Third", String.valueOf(Math.abs(total)));
        list.add(table);
    }

    /**
     * Every twentieth tap takes the Second value of the tapped row and opens the edit dialog with
     * it.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            tap++;
            if (tap == 20) {
                tap = 0;
                String string = parent.getItemAtPosition(position).toString();
                String tempo;
                String val = "";
                for (int cont = 0; cont < string.length(); cont++) {
                    // For "{Third=25.0, Second=Agua, First=12}" the scan finds "Second=", then
                    // appends characters until the next comma, giving "Agua"; a description
                    // containing a comma is cut at it.
                    if (string.substring(cont, cont + 7).equals("Second=")) {
                        tempo = "";
                        cont += 7;
                        while (!tempo.equals(",")) {
                            val += tempo;
                            tempo = string.substring(cont, cont + 1);
                            cont++;
                        }
                        break;
                    }
                }

                showCustomAddress(val);
            }
        }
    };

    /**
     * Runs once the client connects after onStart. With permission it starts updates and seeds loc
     * with the last known fix, which may be null until the first update arrives.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        startLocationUpdates();
        loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (loc == null) {
            // A second call re-requests updates; the GPS status listener is not added twice
            // because startLocationUpdates checks for an existing one.
            startLocationUpdates();
        }
        if (loc == null) {
            Log.i(TAG, "Location not Detected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection Suspended");
        // Reconnects right away; onConnected then registers the updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    @Override
    protected void onStart() {
        // Connects on every start, so coming back from the settings screen triggers onConnected
        // again.
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only if connected, because onStart may still be waiting for the connection.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mGpsStatusListener != null) {
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            // Cleared so the next startLocationUpdates adds a new listener.
            mGpsStatusListener = null;
        }
    }

    /**
     * Each update replaces loc even if it is less accurate than the previous one, and the label
     * shows its coordinates, accuracy and GMT-6 time.
     */
    @Override
    public void onLocationChanged(Location location) {
        loc = location;
        String msg2 = "Ubicación actualizada: " + Double.toString(location.getLatitude())
                + "," + Double.toString(location.getLongitude()) + "\nPrecisión: " + location.getAccuracy() + "m " + dfG.format(new Date());
        Log.i(TAG, msg2);
        txt_gps.setText(msg2);
    }

    /**
     * Checks the providers once more for the return value, after the dialog has been shown or
     * skipped.
     */
    private boolean checkLocation() {
        if (!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }

    private void showAlert() {
        final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle("Activar GPS")
                .setMessage("La configuración de su ubicación está apagada.\n" +
                        "Por favor, habilite esta opción para utilizar esta app.")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Opens the system location settings; onStart reconnects the client when
                        // the user comes back.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialog.show();
    }

    /**
     * Either the GPS or the network provider is enough to count as enabled.
     */
    private boolean isLocationEnabled() {
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks for high-accuracy fixes at the intervals above; without either location permission it
     * only requests them and returns, so no updates arrive until the next connection.
     */
    protected void startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");

        // One listener while the client is connected (onStop removes it); it needs fine location.
        if (mGpsStatusListener != null || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // When the GPS engine stops, the stored fix is dropped and the label reset, so the
                // finalize button waits for a fresh fix.
                if(event == GpsStatus.GPS_EVENT_STOPPED){
                    loc = null;
                    txt_gps.setText("Calculando ubicación...");
                }
            }
        };
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }
}
