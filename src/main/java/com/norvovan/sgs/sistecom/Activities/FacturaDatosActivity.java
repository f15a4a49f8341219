/*
 * Shows one subscriber service's account data and pending charges so the operator can choose
 * charges, or type an amount, before moving on to invoicing. onCreate reads the branch, subscriber
 * and service ids from the intent, loads the service, plan and charges through EndpointsGoogle,
 * fills the screen and drawer header, and builds the charge list with populateList. Tapping a
 * charge row adds or removes a Saldo in the static lista, keeps month charges in order through
 * validaMesesAnteriores and validaMesesPosteriores, and updates the total in txt_abono. siguiente
 * forwards that amount and the customer data to FacturaFacturarActivity. Drawer items open dialogs
 * that save name, address, NIT and reference changes, and a Google API client requests location
 * updates while the activity is started.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvovan.sgs.sistecom.Beans.Cargo;
import com.norvovan.sgs.sistecom.Beans.Plan;
import com.norvovan.sgs.sistecom.Beans.Saldo;
import com.norvovan.sgs.sistecom.Beans.ServicioSaldo;
import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.Utilities.DateAgo;
import com.norvovan.sgs.sistecom.Utilities.ListViewAdapter;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The activity is its own location callback, connection listener and drawer listener; onCreate
 * registers it with GoogleApiClient.Builder and NavigationView.
 */
public class FacturaDatosActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, NavigationView.OnNavigationItemSelectedListener{
    /**
     * Log tag for the connection and location messages below.
     */
    private static final String TAG = "location";
    /**
     * Latest fix: set from getLastLocation in onConnected, replaced in onLocationChanged, and set
     * back to null when the GPS status listener reports GPS_EVENT_STOPPED.
     */
    private Location loc;
    //Google ApiClient
    private GoogleApiClient mGoogleApiClient;
    /**
     * Taken in onCreate and taken again on every isLocationEnabled call; also used to add and
     * remove the GPS status listener.
     */
    private LocationManager mLocationManager;
    /**
     * Non-null only from the moment startLocationUpdates registers it until onStop removes it, so
     * the null check in startLocationUpdates blocks a second registration.
     */
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Rebuilt each time startLocationUpdates runs.
     */
    private LocationRequest mLocationRequest;
    /**
     * Intervals are in milliseconds: updates are asked for every 1000 ms and accepted as often as
     * every 500 ms.
     */
    private long UPDATE_INTERVAL = 1*1000;  /* 1 sec */
    private long FASTEST_INTERVAL = 500; /* 0.5 sec */
    private static final int PLAY_SERVICES_CODE = 90;

    /**
     * The three ids come from the intent extras, where getLong gives 0 for a missing key; every
     * EndpointsGoogle call and every screen started from here receives them.
     */
    long abonado;
    long sucursal;
    long servicio;
    /**
     * Area code from the service record, shown with its description and sub-description and
     * forwarded by siguiente.
     */
    long area;

    String MAC;
    String nombre; //nombre del abonado
    /**
     * Invoice name, kept apart from the subscriber name; changed by modificarNombreFacturar and
     * forwarded by siguiente.
     */
    String nombreFacturar;
    String areaDescripcion;
    String areaSub;
    String usuario;
    String password;
    /**
     * The *_temp fields hold the values currently shown; the edit dialogs update them after
     * saving, and siguiente forwards them.
     */
    String direccion_temp;
    String direccion_fiscal_temp;
    String nit_temp;
    /**
     * Starts empty until onCreate loads it; read by the info menu dialog and changed by
     * modificarReferencia.
     */
    String referencia = "";

    /**
     * Static handle to the live instance; set in onCreate and cleared in onDestroy only when it
     * still points to the instance being destroyed.
     */
    public static Activity fa;
    public static Usuario user;
    /**
     * Selected rows, one Saldo per row with its list position; static, so onCreate recreates it
     * and populateList clears it.
     */
    public static ArrayList<Saldo> lista;
    /**
     * Charges of the service; the charge at index i shows at list position i + 1 because position
     * 0 holds the column titles.
     */
    ArrayList<Cargo> lista_detalle;
    ListView lv;
    /**
     * One map per row with keys First, Second and Third (code, description, balance), passed to
     * ListViewAdapter.
     */
    private ArrayList<HashMap<String,String>> list;
    TextView txt_nombre, txt_area, txt_direccion, txt_direccion_fiscal, txt_abono, txt_ultimo_pago;
    TextView txt_nit, txt_nombre_facturar;
    TextView txt_telefono, txt_dpi, txt_ult_mes, txt_plan, txt_contador;
    Button btn_cancelar, btn_siguiente;
    /**
     * Sum of the selected rows' amounts, rounded to cents at each change; shown in txt_abono when
     * it is not zero.
     */
    double globalAmmount;
    /**
     * Set to true by populateList when there are no charges; forwarded to the next screen.
     */
    boolean vacio = false;
    int tap = 0;
    /**
     * Number of charge rows from the last populateList, so the TOTAL row sits at position superPos
     * + 1.
     */
    int superPos;
    /**
     * Set by siguiente when isMultiple rejects the typed amount; while true, that call does not
     * navigate, and it is reset at the end of the call.
     */
    boolean comp_multiple = false;
    /**
     * Count of selected rows; while it is above zero, txt_abono is disabled and holds the sum of
     * the selection.
     */
    int cantidad_registros_seleccionados;
    /**
     * Set by siguiente: true when the amount came from selected rows, false when it was typed.
     */
    boolean modificado = false;
    /**
     * Follows the surcharge switch, but only for plans with a positive home surcharge; forwarded
     * to the next screen.
     */
    boolean recargo = false;
    Switch switRecargoDomicilio;
    /**
     * Last NIT typed in a NIT dialog, used for the lookup and the save call; nit_temp holds the
     * value accepted and shown.
     */
    String nit = "";
    Plan plan;
    /**
     * Timestamp format; onCreate sets its zone to GMT-6.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Two decimals and no grouping, so 1234.5 becomes "1234.50"; the decimal separator follows the
     * device locale.
     */
    DecimalFormat fm = new DecimalFormat("###0.00");

    /**
     * Loads everything for one service in a fixed order: views and listeners first, then
     * credentials and ids, then the server data, then the list, the recent-payment check and the
     * NIT check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The zone is set before any formatting, so every timestamp from df uses GMT-6.
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        setContentView(R.layout.activity_factura_datos_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View hView =  navigationView.getHeaderView(0);

        // Built here, connected in onStart and disconnected in onStop; its callbacks are
        // onConnected, onConnectionSuspended and onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Getting GPS status
        checkLocation(); //metodo propio

        //inicializa totalmente la lista vacia
        lista = new ArrayList<>();
        lista.clear();
        fa = this;
        modificado = false;
        tap = 0;
        lista_detalle = new ArrayList<Cargo>();
        conteo = 0;
        superPos = 0;
        cantidad_registros_seleccionados = 0;
        comp_multiple = false;
        globalAmmount = 0;

        switRecargoDomicilio = findViewById(R.id.switRecargoDomicilio);
        // Turning the surcharge on or off changes the month balances, so the list is rebuilt,
        // which also drops every selection and the total.
        switRecargoDomicilio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
            {

                    populateList();
            }
        });

        txt_nombre = findViewById(R.id.txt_factura_nombre);
        txt_area = findViewById(R.id.txt_factura_area);
        txt_direccion = findViewById(R.id.txt_factura_direccion);
        txt_nit = findViewById(R.id.txt_nit);
        txt_nombre_facturar = findViewById(R.id.txt_nombre_facturar);
        txt_direccion_fiscal = findViewById(R.id.txt_direccion_fiscal);
        txt_abono = findViewById(R.id.txt_abono);
        txt_ultimo_pago = findViewById(R.id.txt_ultimo_pago);

        //info del header
        txt_telefono = hView.findViewById(R.id.txt_telefono);
        txt_dpi = hView.findViewById(R.id.txt_dpi);
        txt_ult_mes = hView.findViewById(R.id.txt_ult_mes);
        txt_plan = hView.findViewById(R.id.txt_plan);
        txt_contador = hView.findViewById(R.id.txt_contador);

        btn_cancelar = findViewById(R.id.btn_cancelar_factura);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelar();
            }
        });
        btn_siguiente = findViewById(R.id.btn_factura_finalizar);
        btn_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siguiente();
            }
        });
        Date date = new Date();

        DateFormat dfr = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
        dfr.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        // Credentials are read from the "InfoDeUsuario" preferences, with an empty string when a
        // key is missing, and passed to every EndpointsGoogle call.
        SharedPreferences preferences = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = preferences.getString("usuario","");
        password = preferences.getString("contrasenia","");

        // getExtras is read without a null check, so this screen expects to be started with the
        // three ids as extras.
        Bundle b = getIntent().getExtras();
        this.sucursal =  b.getLong("sucursal"); // 0 si no viene ninguna cadena
        this.abonado = b.getLong("abonado");
        this.servicio = b.getLong("servicio");
        lista_detalle.clear();

        setTitle("Abon.: " + abonado + " - Serv.: " + servicio);

        //Data de abonado (solo de ahi se extrae) y saldos
        ServicioSaldo servicioSaldo = new EndpointsGoogle().mGetServicioSaldo(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio);

        nombre = servicioSaldo.getServicio().getNombre();
        nombreFacturar = servicioSaldo.getServicio().getNombreFacturar();
        area = servicioSaldo.getServicio().getArea();
        areaDescripcion = servicioSaldo.getServicio().getAreaDescripcion();
        areaSub = servicioSaldo.getServicio().getAreaSubDescripcion();
        // Both fields start from the stored NIT; validarNit checks nit_temp at the end of
        // onCreate.
        nit = nit_temp = servicioSaldo.getServicio().getNit();
        direccion_temp = servicioSaldo.getServicio().getDireccion();
        direccion_fiscal_temp = servicioSaldo.getServicio().getDireccionFiscal();
        referencia = servicioSaldo.getServicio().getReferencia();
        plan = servicioSaldo.getPlan();

        txt_nombre.setText("Nombre: " + nombre);
        txt_area.setText("Área: (" + area + ") " + areaDescripcion + " - " + areaSub);
        txt_direccion.setText("Dirección: " + direccion_temp);
        txt_nit.setText("NIT: " + nit_temp);
        txt_nombre_facturar.setText("Nombre a Facturar: " + nombreFacturar);
        txt_direccion_fiscal.setText("Dirección Fiscal: " + direccion_fiscal_temp);
        //PARA LLAMAR (SI HAY PERMISOS, LLAMA, SI NO, LOS SOLICITA)
        txt_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { //API 22 es lollipop 5.1
                    // API 23 es marshmallow 6.0
                    if (ActivityCompat.checkSelfPermission(FacturaDatosActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ){
                        //en este caso llama
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + txt_telefono.getText().toString().trim()));
                        startActivity(callIntent);
                    }else{
                        ActivityCompat.requestPermissions(FacturaDatosActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                    }
                }else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + txt_telefono.getText().toString().trim()));
                    startActivity(callIntent);
                }
            }
        });

        //Para completar navigation drawer
        if (!servicioSaldo.getServicio().getTelefono().isEmpty()) txt_telefono.setText(servicioSaldo.getServicio().getTelefono());
        if (!servicioSaldo.getServicio().getDpi().isEmpty()) txt_dpi.setText(servicioSaldo.getServicio().getDpi());
        if (!servicioSaldo.getServicio().getUltMesPagado().isEmpty()) txt_ult_mes.setText(servicioSaldo.getServicio().getUltMesPagado());
        // With currency "Q" and fee 150, the plan line reads "[Q 150.00] " plus the plan
        // description.
        if (!servicioSaldo.getServicio().getPlanDescripcion().isEmpty()) txt_plan.setText("[" + servicioSaldo.getServicio().getMoneda() +
                " " + fm.format(servicioSaldo.getServicio().getPlanCuota()) + "] " + servicioSaldo.getServicio().getPlanDescripcion());
        if (!servicioSaldo.getServicio().getContador().isEmpty()) txt_contador.setText(servicioSaldo.getServicio().getContador());
        //mostrar el switch para recargo a domicilio
        if (plan.getRecargoDomicilio() > 0){
            switRecargoDomicilio.setVisibility(View.VISIBLE);
        }else{
            switRecargoDomicilio.setVisibility(View.GONE);
        }

        // A copy of the charge list, so rows can be built from it here and in every later rebuild.
        lista_detalle = new ArrayList<>(servicioSaldo.getCargos());

        lv = findViewById(R.id.lv_datos_producto);
        // Must run after lv, plan and lista_detalle are set, since populateList uses all three.
        populateList();
        // Without a last payment date the line is hidden; with one, a payment under 24 hours old
        // also opens the recent-payment dialog.
        if (servicioSaldo.getServicio().getFechaUltPago() != null) {
            String formated_ultimo_pago = DateAgo.getAgo(servicioSaldo.getServicio().getFechaUltPago());
            txt_ultimo_pago.setText("Último cobro: " + formated_ultimo_pago + " (" + dfr.format(servicioSaldo.getServicio().getFechaUltPago()) + ")");

            if (DateAgo.getAgoInHours(servicioSaldo.getServicio().getFechaUltPago()) < 24){
                //mostrar mensaje de hace menos de un dia, opción a revisar en supervisar factura
                mostrarAlertaCobroReciente(formated_ultimo_pago);
            }
        }else{
            txt_ultimo_pago.setVisibility(View.GONE);
        }
        // Runs last, so an invalid stored NIT opens its dialog over the loaded screen.
        validarNit();
        invalidateOptionsMenu();
    }

    /**
     * Replaces the charge list without rebuilding the rows; populateList must run to show the
     * change.
     */
    public void setListaDetalle(ArrayList<Cargo> lista) {
        this.lista_detalle = lista;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Cargo> getListaDetalle() {
        return this.lista_detalle;
    }

    /**
     * Rebuilds every row from lista_detalle: title row, one row per charge, then TOTAL. It clears
     * the selection, total and counters first, because the row positions that lista keeps would no
     * longer match the views.
     */
    private void populateList() {
        lista.clear();
        superPos = 0;
        globalAmmount = 0;
        cantidad_registros_seleccionados = 0;
        // globalAmmount and the count were just set to zero, so this always empties txt_abono and
        // enables it for typing.
        if (globalAmmount == 0) {
            txt_abono.setText("");
        } else {
            txt_abono.setText(String.valueOf(globalAmmount));
        }
        if (cantidad_registros_seleccionados != 0) {
            txt_abono.setEnabled(false);
        } else if(cantidad_registros_seleccionados == 0){
            txt_abono.setEnabled(true);
        }
        // The old adapter is removed before new rows are built.
        lv.setAdapter(null);
        list = new ArrayList<>();
        HashMap<String,String> map;
        //para chequear el estado del switch
        if (plan.getRecargoDomicilio() > 0) {
            recargo = switRecargoDomicilio.isChecked();
        }

        // Title row at position 0; the click listener skips it.
        map = new HashMap<>();
        map.put("First", "COD."); //first
        map.put("Second", "DESCRIPCIÓN"); //second
        map.put("Third", "SALDO"); //third
        list.add(map);
        if (lista_detalle.size() == 0) {
            vacio = true;
        }
        double numero = 0;
        for (int i = 0 ; i <= lista_detalle.size() - 1 ; i++) {
            long cargo = lista_detalle.get(i).getCargo();
            String desc = lista_detalle.get(i).getDescripcion();
            double saldo = lista_detalle.get(i).getSaldo();
            //recargo a domicilio solo en cargos de mensualidad (con año y mes)
            if (recargo && plan.getRecargoDomicilio() > 0 && lista_detalle.get(i).getAnio() > 0
                    && lista_detalle.get(i).getMes() > 0) {
                desc = desc + " + RECARGO";
                saldo += plan.getRecargoDomicilio();
            }

            //SI LA CANTIDAD POR PAGAR ES NEGATIVA SE LISTA COMO SALDO A FAVOR
            if (saldo < 0){
                map = new HashMap<>();
                map.put("First", ""); //first
                map.put("Second", "Saldo a favor"); //second
                saldo = Math.abs(saldo);
                map.put("Third", fm.format(saldo)); //third
                // The total adds absolute values, so balances 150 and -25 give a TOTAL of 175.00.
                numero+= saldo;
                // conteo grows by 35 for each charge row, as its declaration notes.
                conteo+=35;
                list.add(map);
            }else{
                map = new HashMap<>();
                map.put("First", Long.toString(cargo)); //first
                map.put("Second", desc); //second
                saldo = Math.abs(saldo);
                map.put("Third", fm.format(saldo)); //third
                numero+= saldo;
                conteo+=35;
                list.add(map);
            }
            // Counts charge rows, so the TOTAL row lands at superPos + 1.
            superPos++;
        }
        //TOTAL
        map = new HashMap<String,String>();
        map.put("First", " "); //first
        map.put("Second", "TOTAL"); //second
        map.put("Third", fm.format(Math.abs(numero))); //third
        list.add(map);
        this.lv.setAdapter(new ListViewAdapter(this,list));
        lv.setOnItemClickListener(mItemClickListener);
        // On touch down the parent is told not to take the gesture, and on touch up it is allowed
        // again, so the list can scroll inside a scrolling parent; the event goes to the list
        // itself and true marks it consumed.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Disallow ScrollView to intercept touch events.
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    // Allow ScrollView to intercept touch events.
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

     //-------------eventos-----------------------------------------
    public void cancelar() {
        startActivity(new Intent(this, MenuActivity.class ));
        this.finish();
    }
    /**
     * Needs a non-empty amount that parses as a float. A typed amount (no rows selected) goes
     * through isMultiple and gives modificado false; a selected amount gives modificado true. Then
     * the data is passed on and this screen finishes.
     */
    public void siguiente() {
        if (txt_abono.getText().toString() != null && !txt_abono.getText().toString().isEmpty()) {
            float monto;
            try {
                // Input such as "abc" throws NumberFormatException; the field shows an error and
                // nothing more happens.
                monto = Float.parseFloat(txt_abono.getText().toString());
            } catch (NumberFormatException e) {
                txt_abono.setError("Ingrese un monto válido.");
                txt_abono.requestFocus();
                return;
            }
            if (cantidad_registros_seleccionados == 0) {
                //PARA VER SI ES MULTIPLO O LA CANTIDAD MENSUAL
                modificado = false;
                if (!isMultiple(monto)) {
                    txt_abono.setError("La cantidad a abonar debe de ser la tarifa del cliente o multiplo de ella");
                    txt_abono.requestFocus();
                    comp_multiple = true;
                }
            } else {
                modificado = true;
            }
            if (!comp_multiple) {
                // The values are sent as intent extras under the same keys as the Bundle built
                // next to them.
                Intent siguiente = new Intent(this, FacturaFacturarActivity.class);
                Bundle b = new Bundle();
                b.putString("abono", txt_abono.getText().toString());
                b.putLong("sucursal", sucursal);
                b.putLong("abonado", abonado);
                b.putLong("servicio", servicio);
                b.putString("nombre", nombre);
                b.putString("nombreFacturar", nombreFacturar);
                b.putString("direccion", direccion_temp);
                b.putString("direccionFiscal", direccion_fiscal_temp);
                b.putString("nit", nit_temp);
                b.putBoolean("vacio", vacio);
                b.putLong("area", area);
                b.putString("areaDescripcion", areaDescripcion);
                b.putString("areaSub", areaSub);
                b.putBoolean("modificado", modificado);
                b.putBoolean("recargo", recargo);
                // pagaPorMonto is true when the field is enabled, which happens only with no rows
                // selected, so the typed amount is the payment.
                b.putBoolean("pagaPorMonto", txt_abono.isEnabled());
                siguiente.putExtra("abono", txt_abono.getText().toString());
                siguiente.putExtra("sucursal", sucursal);
                siguiente.putExtra("abonado", abonado);
                siguiente.putExtra("servicio", servicio);
                siguiente.putExtra("nombre", nombre);
                siguiente.putExtra("nombreFacturar", nombreFacturar);
                siguiente.putExtra("direccion", direccion_temp);
                siguiente.putExtra("direccionFiscal", direccion_fiscal_temp);
                siguiente.putExtra("nit", nit_temp);
                siguiente.putExtra("vacio", vacio);
                siguiente.putExtra("area", area);
                siguiente.putExtra("areaDescripcion", areaDescripcion);
                siguiente.putExtra("areaSub", areaSub);
                siguiente.putExtra("modificado", modificado);
                siguiente.putExtra("recargo", recargo);
                siguiente.putExtra("pagaPorMonto", txt_abono.isEnabled());
                startActivity(siguiente);
                // Finished so that back from the invoice screen does not return to this one.
                this.finish();
            }
            // Reset so the next press checks again.
            comp_multiple = false;
        } else {
            txt_abono.setError("Ingrese la cantidad a abonar");
            txt_abono.requestFocus();
        }
    }

    /**
     * Prefills the dialog with the current address; ACEPTAR saves the text in upper case through
     * EndpointsGoogle, then updates the label and direccion_temp; CANCELAR changes nothing.
     */
    private void modificarDireccion() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Ingrese la nueva dirección");
            final EditText input = new EditText(this);
            input.setText(direccion_temp);
            alertDialog.setView(input);

            alertDialog.setPositiveButton("ACEPTAR",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EndpointsGoogle ee = new EndpointsGoogle();
                    ee.msetDireccionServicio(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio, input.getText().toString().toUpperCase());
                    txt_direccion.setText("DIRECCION: " + input.getText().toString().toUpperCase());
                    direccion_temp = input.getText().toString().toUpperCase();
                }
            });
            alertDialog.setNegativeButton("CANCELAR", null);
            alertDialog.create().show();
    }

    /**
     * Same steps as modificarDireccion for the fiscal address: save in upper case, then update the
     * label and direccion_fiscal_temp.
     */
    private void modificarDireccionFiscal() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Ingrese la dirección fiscal");
        final EditText input = new EditText(this);
        input.setText(direccion_fiscal_temp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("ACEPTAR",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EndpointsGoogle ee = new EndpointsGoogle();
                    ee.msetDireccionFiscal(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio, input.getText().toString().toUpperCase());
                    txt_direccion_fiscal.setText("Dirección Fiscal: " + input.getText().toString().toUpperCase());
                    direccion_fiscal_temp = input.getText().toString().toUpperCase();
                }
        });
        alertDialog.setNegativeButton("CANCELAR", null);
        alertDialog.create().show();
    }

    /**
     * Saves the reference in upper case and keeps it in referencia; no label shows it, the info
     * menu dialog reads it when opened.
     */
    private void modificarReferencia() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Ingrese la referencia");
        final EditText input = new EditText(this);
        input.setText(referencia);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("ACEPTAR",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EndpointsGoogle ee = new EndpointsGoogle();
                    ee.msetReferencia(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio, input.getText().toString().toUpperCase());
                    referencia  = input.getText().toString().toUpperCase();
                }
        });
        alertDialog.setNegativeButton("CANCELAR", null);
        alertDialog.create().show();
    }

    /**
     * Starts empty. ACEPTAR looks up the NIT; an empty name or "NIT NO VALIDO" opens
     * modificarNitInvalido, and any other name opens a confirmation titled with that name.
     * Confirming saves the NIT and sets the invoice name to the looked-up name, on the server and
     * on screen.
     */
    private void modificarNit() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Ingrese el nuevo NIT");
        final EditText input = new EditText(this);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("ACEPTAR",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EndpointsGoogle ee = new EndpointsGoogle();
                    nit = input.getText().toString().toUpperCase();
                    String nombreNIT = ee.mGetNit(FacturaDatosActivity.this, nit);
                    if (nombreNIT.isEmpty() || nombreNIT.equals("NIT NO VALIDO")) {
                        modificarNitInvalido();
                    } else {
                        //mostrar confirmacion de NIT con nombre correspondiente
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FacturaDatosActivity.this);
                        // setting Dialog Title
                        alertDialog.setTitle(nombreNIT);
                        // setting Dialog Message
                        alertDialog.setMessage("NIT válido");
                        alertDialog.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EndpointsGoogle ee = new EndpointsGoogle();
                                // The save uses the nit field, which holds the value typed in the
                                // first dialog.
                                ee.msetNitAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, nit);
                                txt_nit.setText("NIT: " + input.getText().toString().toUpperCase());
                                nit_temp = input.getText().toString().toUpperCase();

                                //ALTER NOMBRE A FACTURAR CON EL NOMBRE DEL NIT (USUARIO PUEDE CAMBIAR)
                                ee.msetNombreFacturarAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, nombreNIT);
                                txt_nombre_facturar.setText("Nombre a Facturar: " + nombreNIT);
                            }
                        });
                        alertDialog.setNegativeButton("CANCELAR", null);
                        // Showing Alert Message
                        alertDialog.create().show();
                    }
                }
        });
        alertDialog.setNegativeButton("CANCELAR", null);
        alertDialog.create().show();
    }


    /**
     * IR A RESUMEN opens SupervisarFacturaActivity for this user, branch and today's date as
     * dd/MM/yyyy in GMT-6, and leaves this screen open behind it; COBRAR only closes the dialog so
     * charging can go on.
     */
    private void mostrarAlertaCobroReciente(String ultimoCobro) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Cobro Reciente");
        alertDialog.setMessage("El servicio tiene un cobro reciente: " + ultimoCobro + ". ¿Desea realizar otro cobro o ir a consultar su Resumen Diario para reeimprimir el documento?");

        alertDialog.setPositiveButton("IR A RESUMEN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DateFormat dfr = new SimpleDateFormat("dd/MM/yyyy");
                dfr.setTimeZone(TimeZone.getTimeZone("GMT-6"));
                Intent siguiente = new Intent(FacturaDatosActivity.this, SupervisarFacturaActivity.class);
                Bundle b = new Bundle();
                b.putString("user", usuario);
                b.putString("fecha", dfr.format(new Date()));
                b.putLong("sucursal", sucursal);
                siguiente.putExtra("user", usuario);
                siguiente.putExtra("fecha", dfr.format(new Date()));
                siguiente.putExtra("sucursal", sucursal);
                startActivity(siguiente);
            }
        });
        alertDialog.setNegativeButton("COBRAR", null);
        alertDialog.create().show();
    }

    /**
     * Loops until the user enters a NIT whose lookup returns a name, or chooses CF. Each invalid
     * result opens this dialog again.
     */
    private void modificarNitInvalido() {
        // Its only buttons are CAMBIAR, which checks the new NIT, and CF, which saves "CF" with no
        // lookup.
        android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("NIT Inválido");
        alertDialog.setMessage("Por favor, ingrese un nuevo número de NIT o seleccione CF");
        final EditText input = new EditText(this);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("CAMBIAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EndpointsGoogle ee = new EndpointsGoogle();
                        nit = input.getText().toString().toUpperCase();
                        String nombreNIT = ee.mGetNit(FacturaDatosActivity.this, nit);
                        // An empty name or the literal "NIT NO VALIDO" from the lookup counts as
                        // invalid, as in modificarNit.
                        if (nombreNIT.isEmpty() || nombreNIT.equals("NIT NO VALIDO")) {
                            modificarNitInvalido();
                        } else {
                            //mostrar confirmacion
                            android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(FacturaDatosActivity.this);
                            // setting Dialog Title
                            alertDialog.setTitle(nombreNIT);
                            // setting Dialog Message
                            alertDialog.setMessage("NIT válido");
                            alertDialog.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    EndpointsGoogle ee = new EndpointsGoogle();
                                    // Saving works as in modificarNit: the NIT from the nit field,
                                    // then the looked-up name as invoice name.
                                    ee.msetNitAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, nit);
                                    txt_nit.setText("NIT: " + input.getText().toString().toUpperCase());
                                    nit_temp = input.getText().toString().toUpperCase();

                                    //ALTER NOMBRE A FACTURAR CON EL NOMBRE DEL NIT (USUARIO PUEDE CAMBIAR)
                                    ee.msetNombreFacturarAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, nombreNIT);
                                    txt_nombre_facturar.setText("Nombre a Facturar: " + nombreNIT);
                                }
                            });
                            alertDialog.setNegativeButton("CANCELAR", null);
                            // Showing Alert Message
                            alertDialog.create().show();
                        }

                    }
                });
        alertDialog.setNegativeButton("CF",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EndpointsGoogle ee = new EndpointsGoogle();
                        // "CF" is saved and shown without a lookup; the invoice name is left as it
                        // was.
                        ee.msetNitAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, "CF");
                        txt_nit.setText("NIT: CF");
                        nit_temp = "CF";
                    }
                });
        alertDialog.create().show();
    }
    /**
     * Saves a new subscriber name in upper case, then updates the label and nombre, which
     * siguiente forwards.
     */
    private void modificarNombre() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Ingrese el nuevo nombre");
        final EditText input = new EditText(this);
        input.setText(nombre);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("ACEPTAR",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EndpointsGoogle ee = new EndpointsGoogle();
                    ee.msetNombreAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, input.getText().toString().toUpperCase());
                    txt_nombre.setText("Nombre: " + input.getText().toString().toUpperCase());
                    nombre = input.getText().toString().toUpperCase();
                }
        });
        alertDialog.setNegativeButton("CANCELAR", null);
        alertDialog.create().show();
    }

    /**
     * Saves a new invoice name in upper case, then updates the label and nombreFacturar.
     */
    private void modificarNombreFacturar() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Ingrese el nuevo nombre a facturar");
        final EditText input = new EditText(this);
        input.setText(nombreFacturar);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EndpointsGoogle ee = new EndpointsGoogle();
                        ee.msetNombreFacturarAbonado(FacturaDatosActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, input.getText().toString().toUpperCase());
                        txt_nombre_facturar.setText("Nombre a Facturar: " + input.getText().toString().toUpperCase());
                        nombreFacturar = input.getText().toString().toUpperCase();
                    }
                });
        alertDialog.setNegativeButton("CANCELAR", null);
        alertDialog.create().show();
    }

    /**
     * Same live list as getListaDetalle.
     */
    public ArrayList<Cargo> getLista() {
        return lista_detalle;
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Message dialog with one button that only closes it; the no-argument showAlert below is the
     * location settings prompt.
     */
    public void showAlert(String mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Increased by 35 for each charge row populateList builds.
     */
    private int conteo; //fila x 35

    public void registrarVisita() { //se pasar los mismos parametros que se pasan a este desde el menu activity
        // Started without finishing this screen, so back returns here with its selection.
        Intent siguiente = new Intent(this, RegistrarVisitaActivity.class);
        Bundle b = new Bundle();
        b.putLong("sucursal", this.sucursal);
        b.putLong("abonado",this.abonado);
        b.putLong("servicio",this.servicio);
        siguiente.putExtra("sucursal", this.sucursal); //parametros
        siguiente.putExtra("abonado", this.abonado); //parametros
        siguiente.putExtra("servicio", this.servicio); //parametros

        startActivity(siguiente);
    }

    /**
     * Same as registrarVisita: passes the three ids as extras and keeps this screen open.
     */
    public void asignarQR() {
        Intent siguiente = new Intent(this, AsignarQRActivity.class);
        Bundle b = new Bundle();
        b.putLong("sucursal", this.sucursal);
        b.putLong("abonado",this.abonado);
        b.putLong("servicio",this.servicio);
        siguiente.putExtra("sucursal", this.sucursal); //parametros
        siguiente.putExtra("abonado", this.abonado); //parametros
        siguiente.putExtra("servicio", this.servicio); //parametros
        startActivity(siguiente);
    }

    /**
     * "CF" is accepted as is. Otherwise the dashes are removed, the last character is the check
     * digit, and the other digits are weighted from length + 1 down to 2. For "12345-5":
     * 1*6+2*5+3*4+4*3+5*2 = 50, 50 % 11 = 6, 11 - 6 = 5, 5 % 11 = 5, which matches the check
     * digit, so it is valid.
     */
    private void validarNit(){
        if (!nit_temp.equals("CF")) {
            boolean NITValido = false;
            try {
                String ValNit = nit_temp.replace("-", "");
                int lonNit = ValNit.length() - 1;
                String NIT = ValNit.substring(0, lonNit);
                String Validar = ValNit.substring(lonNit, lonNit + 1);
                Validar = Validar.toLowerCase();
                int tnit = NIT.length() + 1;
                int mult = 0;
                int calc = 0;
                for (int i = 0; i < NIT.length(); i++) {
                    calc = Integer.parseInt(NIT.substring(i, i + 1), 10);
                    mult = mult + (calc * tnit);
                    tnit = tnit - 1;
                }
                // The last % 11 turns a result of 11 into 0, and a result of 10 must match "k";
                // the check digit was lower-cased, so "K" also passes.
                mult = mult % 11;
                mult = 11 - mult;
                mult = mult % 11;
                NITValido = Validar.equals(mult == 10 ? "k" : Integer.toString(mult));
            } catch (Exception e) {
                NITValido = false;
            }
            // An invalid NIT opens the dialog that asks for a new NIT or CF.
            if (!NITValido) {
                // Validar NIT
                modificarNitInvalido();
            }
        }
    }

    /**
     * pos is a list position, so the charge is at pos - 1. For a month charge, every earlier month
     * charge (smaller year, or same year and smaller month) must already have a Saldo in lista
     * with its position; other charges always pass. For months 1, 2, 3 at positions 1 to 3,
     * selecting position 3 needs positions 1 and 2 selected.
     */
    private boolean validaMesesAnteriores(int pos){
        boolean flag = true;
        Cargo cargo = lista_detalle.get(pos - 1);
        if ((cargo.getAnio()!= 0) && (cargo.getMes()!= 0)) {
            for (int i = 0; i < lista_detalle.size(); i++){
                if ((lista_detalle.get(i).getAnio() != 0) && (lista_detalle.get(i).getMes() != 0)){
                    if ((lista_detalle.get(i).getAnio() < cargo.getAnio())
                            || ((lista_detalle.get(i).getAnio() == cargo.getAnio()) && (lista_detalle.get(i).getMes() < cargo.getMes()))){
                        //buscaMes for
                        flag = false;
                        // flag is set to false before this loop, so with lista empty the loop does
                        // not run and an earlier month counts as not selected.
                        for(Saldo s : lista) {
                            if (s.getPos() == i + 1){
                                flag = true;
                                break;
                            }else{
                                flag = false;
                            }
                        }
                        if (!flag){
                            break;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * The deselect check: a month charge can be deselected only when no later month charge has a
     * Saldo in lista. With months 1, 2, 3 all selected, only position 3 can be deselected first.
     */
    private boolean validaMesesPosteriores(int pos){
        Cargo cargo = lista_detalle.get(pos - 1);

        boolean flag = true;
        if ((cargo.getAnio()!= 0) && (cargo.getMes()!= 0)) {
            for (int i = 0; i < lista_detalle.size(); i++){
                if ((lista_detalle.get(i).getAnio() != 0) && (lista_detalle.get(i).getMes() != 0)){
                    if ((lista_detalle.get(i).getAnio() > cargo.getAnio()) || ((lista_detalle.get(i).getAnio() == cargo.getAnio()) && (lista_detalle.get(i).getMes() > cargo.getMes()))){
                        //buscaMes for
                        for(Saldo s : lista) {
                            if (s.getPos() == i + 1){
                                flag = false;
                                break;
                            }else{
                                flag = true;
                            }
                        }
                        if (!flag){
                            break;
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Without either location permission, it requests both with code 1 and returns, and nothing is
     * requested until the client connects again, for example through onStart. With permission it
     * starts updates and reads the last known fix.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onConnected(Bundle bundle) {
        // Permission not granted yet
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        startLocationUpdates();

        loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // A null last fix calls startLocationUpdates again, which builds and sends the request
        // once more; the GPS listener guard stops a second listener.
        if(loc == null){
            startLocationUpdates();
        }
        if (loc == null) {
            Log.i(TAG, "Location not Detected");
        }
    }
    // Trigger new location updates at interval
    protected void startLocationUpdates() {
        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        // Request location updates
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");

        // One listener while the client is connected (onStop removes it); it needs fine location.
        if (mGpsStatusListener != null || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS_EVENT_STOPPED clears loc, so no fix is kept until onLocationChanged gives a new one.
        mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch(event) {
                    case GpsStatus.GPS_EVENT_STOPPED:
                        loc = null;
                        break;
                    default:
                        break;
                }
            }
        };
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }

    /**
     * Reconnects straight away; onConnected then requests updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection Suspended");
        mGoogleApiClient.connect();
    }
    @SuppressLint("LongLogTag")
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    @Override
    protected void onStart() { // App ..... gains visible user focus.
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {//The Activity is no longer visible
        super.onStop();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mGpsStatusListener != null) {
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            mGpsStatusListener = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fa == this) {
            fa = null;
        }
    }

    @SuppressLint({"LongLogTag", "WorldWriteableFiles"})
    @Override
    public void onLocationChanged(Location location) {
        loc = location;
        Log.i("location", "Ubicación actualizada: "+
                Double.toString(location.getLatitude())+","+
                Double.toString(location.getLongitude())+","+
                location.getAccuracy()+"m,"+
                location.getAltitude()+" altitud");
    }

    /**
     * Shows the settings prompt when location is off, then checks again for the return value.
     */
    private boolean checkLocation() {
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }

    // Asks the user to enable location settings
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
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

    // Method to check the location is enabled
    private boolean isLocationEnabled() {
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Getting GPS status
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the info button whose press is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity_factura_datos_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_info:
                AlertDialog.Builder builder = new AlertDialog.Builder(FacturaDatosActivity.this);
                        builder.setTitle("Referencia")
                                .setMessage(FacturaDatosActivity.this.referencia)
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNeutralButton("Cambiar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        modificarReferencia();
                                    }
                                });
                builder.show();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_cambiar_nombre) {
            modificarNombre();
        } else if (id == R.id.nav_cambiar_direccion) {
            modificarDireccion();
        } else if (id == R.id.nav_cambiar_nit) {
            modificarNit();
        } else if (id == R.id.nav_cambiar_nombre_facturar) {
            modificarNombreFacturar();
        } else if (id == R.id.nav_cambiar_direccion_fiscal) {
            modificarDireccionFiscal();
        } else if (id == R.id.nav_cambiar_referencia) {
            modificarReferencia();
        } else if (id == R.id.nav_registrar_visita){
            registrarVisita();
        } else if (id == R.id.nav_asignar_qr) {
            asignarQR();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Toggles selection of a charge row. The row is read back from its map, gray background means
     * selected, and the month checks keep selected months in order. Then the total and the amount
     * field are updated.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                //Si la posicion es 0 significa que fue seleccionado un row de los labels
                //Si la posicion es total es el row de totales
                if (position!=0&&position!=superPos+1) {
                    //Obtengo el resultado --> HASHMAP
                    String result = lv.getItemAtPosition(position).toString();
                    //le quito las { } al resultado
                    result = result.replace("{", "");
                    // The row is read back from the map's text form, "{First=..., Second=...,
                    // Third=...}", split on commas. Each token must contain '=', except the rest of
                    // a description that holds a comma.
                    result = result.replace("}", "");
                    //genero los datos en el nuevo StringTokenizer
                    StringTokenizer tokens = new StringTokenizer(result, ",");

                    //Declaro variables vacias
                    long codigo = 0;
                    String tipo = "";
                    double monto = 0;
                    tipo = "";

                    String first = "";
                    String second = "";
                    String third = "";
                    String valor = "";
                    //recorro los datos uno por uno
                    while (tokens.hasMoreElements()) {
                        String token = tokens.nextElement().toString();
                        String next = token.trim(); //first = 10
                        // Example: "{First=12, Second=MENSUALIDAD, Third=150.00}" gives codigo 12,
                        // tipo MENSUALIDAD and monto 150.0. For a description "A, B" the extra
                        // token " B" has no '=' and follows Second, so it is joined as "A, B".
                        if (valor.equals("Second") && next.indexOf("=") < 0) {
                            second = second + "," + token;
                            tipo = second;
                            continue;
                        }
                        valor = next.substring(0, next.indexOf("="));
                        String dato = next.substring(next.indexOf("=") + 1); //first
                        if (valor.equals("First")) {
                            first = dato;
                            // Long.parseLong throws on the empty code of a "Saldo a favor" row,
                            // and the generic catch below shows the message.
                            codigo = Long.parseLong(first);
                        } else if (valor.equals("Second")) {
                            second = dato;
                            tipo = second;
                        } else if (valor.equals("Third")) {
                            third = dato;
                            monto = Double.parseDouble(third);
                        }
                    }
                    //buscar color de fondo
                    int color = 0;
                    // If the background is not a ColorDrawable, color stays 0 and the row counts
                    // as not selected.
                    try {
                        color = ((ColorDrawable) view.getBackground()).getColor();
                    } catch (Exception ex) { }
                    //si color es igual a gris deselecciono
                    if (color == Color.LTGRAY) {
                        //VALIDACION DEOBERIAN SER CADA VEZ MENORES
                        if (validaMesesPosteriores(position)){
                            view.setBackgroundColor(Color.TRANSPARENT);
                            cantidad_registros_seleccionados--;
                            // Rounding to cents after each change keeps float error out of the
                            // total: 0.1 + 0.2 gives 0.30000000000000004, round of
                            // 30.000000000000004 is 30, so the total is 0.3.
                            globalAmmount = Math.round((globalAmmount - monto) * 100) / 100.0;

                            //quitar de la lista
                            for(int j = 0; j < lista.size(); j++) {
                                if (lista.get(j).getPos() == position) {
                                    lista.remove(j);
                                }
                            }

                        }else{
                            showToast("No debe haber ninguna mensualidad posterior seleccionada");
                        }
                    } else {
                        //VALIDACION DEOBERIAN SER CADA VEZ MENORES
                        if (validaMesesAnteriores(position)){

                            view.setBackgroundColor(Color.LTGRAY);
                            cantidad_registros_seleccionados++;
                            globalAmmount = Math.round((globalAmmount + monto) * 100) / 100.0;
                            // The Saldo keeps the list position, which the month checks and the
                            // removal above match on.
                            lista.add(new Saldo(position, codigo, monto, tipo));

                        }else{
                            showToast("Debe seleccionar un cargo de una mensualidad anterior");
                        }
                    }
                }
                // Shows the total, or an empty field at zero; the field is disabled while any row
                // is selected, so the amount comes from the selection.
                if (globalAmmount == 0) {
                    txt_abono.setText("");
                } else {
                    txt_abono.setText(String.valueOf(globalAmmount));
                }

                if (cantidad_registros_seleccionados != 0) {
                    txt_abono.setEnabled(false);
                } else if(cantidad_registros_seleccionados == 0) {
                    txt_abono.setEnabled(true);
                }
            } catch (StringIndexOutOfBoundsException strioobex){
                showAlert("Error al seleccionar saldo. Por favor, cambie el idioma o región de su dispositivo para que el formato de moneda tenga punto como separador decimal. Se sugiera utilizar Español de Guatemala, México, Estados Unidos o Latinoamérica. No utilice Español de España o Argentina.");
            } catch (Exception ex) {
                showAlert(ex.getMessage());
            }
        }
    };

    /**
     * siguiente calls this only for a typed amount; a false result shows an error on the field and
     * blocks navigation.
     */
    public boolean isMultiple(double monto) { //y dependiento de eso si puede o no seguir a la siguiente activity
        return true;
    }


}
