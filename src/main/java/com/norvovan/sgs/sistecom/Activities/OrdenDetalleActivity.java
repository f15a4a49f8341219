/*
 * Shows one technical work order, fetched again from the web service with the keys this screen was
 * launched with, together with its comment history, and lets the assigned technician start,
 * suspend, cancel, finish, comment on or photograph it from a navigation drawer. onCreate reads
 * the order keys, loads the order and its comments, fills the header views, enables drawer items
 * by order state and closes the screen for orders that are closed or belong to another user.
 * Location comes from a GoogleApiClient connected in onStart; fused updates land in loc, and
 * onNavigationItemSelected runs an action only when loc has nonzero coordinates and an accuracy of
 * 100 m or better. Each action refreshes loc through actualizarUbicacion and sends the coordinates
 * along with its service call.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvovan.sgs.sistecom.Beans.OrdenComentario;
import com.norvovan.sgs.sistecom.Beans.OrdenTecnica;
import com.norvovan.sgs.sistecom.Beans.Respuesta;
import com.norvovan.sgs.sistecom.Beans.Saldo;
import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.R;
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
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the client connection callbacks and the fused LocationListener so this instance
 * receives its own fixes, and the drawer listener so drawer items route to the order actions.
 */
public class OrdenDetalleActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        NavigationView.OnNavigationItemSelectedListener
{
    //Declaración para recibir la ubicación y colocarla en un objeto location
    private LocationManager mLocationManager;
    /**
     * Created at most once in startLocationUpdates while it is null, then removed and set back to
     * null in onStop; its GPS_EVENT_STOPPED event clears loc.
     */
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Built in onCreate, connected in onStart, reconnected in onConnectionSuspended and
     * disconnected in onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Rebuilt on every startLocationUpdates call with the two intervals below.
     */
    private LocationRequest mLocationRequest;
    private static final String TAG = "location";
    private static final int PLAY_SERVICES_CODE = 90;
    /**
     * Milliseconds: updates are requested every 1000 ms and accepted no faster than every 500 ms.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 500;
    /**
     * Latest fix, written by onConnected, onLocationChanged and actualizarUbicacion and set to
     * null when the GPS stops; the drawer gate and every action read it.
     */
    Location loc;
    //Fin de declaración para recibir ubicación

    boolean vacio = false;
    int tap = 0;
    double tarifa = 0.00;
    /**
     * The order key fields are first filled from the launching intent, then overwritten with the
     * values returned by the service in onCreate.
     */
    long sucursal;
    String sucursalEstablecimiento;
    Long abonado;
    String nombreAbonado;
    Long servicio;
    String direccion, area;
    Long orden;
    String tipoOrden;
    String estado;
    int superPos = 0;
    int cantidad_registros_seleccionados = 0;
    boolean comp_multiple = false;
    float globalAmmount = 0;
    boolean modificado = false;
    String comentario = "";
    /**
     * Public static, so it is shared by every instance of this screen and reachable from other
     * classes.
     */
    public static Usuario user;
    public static ArrayList<Saldo> lista;
    public static Activity fa;
    /**
     * Rows built by populateList: a header row, then one map per comment, with the keys "First"
     * for the user and "Second" for the comment.
     */
    private ArrayList<HashMap<String, String>> list;
    private int conteo;
    /**
     * Comments returned by mGetOrdenComentarios; onCreate renders them into lv.
     */
    List<OrdenComentario> lista_detalle;
    ListView lv;
    String info;
    String nit_temp;
    String nombre_temp;
    String direccion_temp;
    /**
     * Keeps at least one integer digit and exactly two decimals, e.g. 150 becomes "150.00" and 0.5
     * becomes "0.50".
     */
    DecimalFormat fm = new DecimalFormat("###0.00");
    /**
     * Read from shared preferences in onCreate and sent with every EndpointsGoogle call in this
     * class.
     */
    String usuario, password;
    TextView txt_orden_sucursal, txt_orden_abonado, txt_orden_servicio, txt_orden_orden, txt_orden_tipo;
    TextView txt_telefono, txt_dpi, txt_ult_mes, txt_plan, txt_contador;
    /**
     * Order reference shown by the info action button and replaced through modificarReferencia.
     */
    String referencia = "";

    /**
     * Runs in this order: drawer setup, building the location client (connected only in onStart),
     * the provider check, a reset of the working fields, view binding, credentials, launch extras,
     * order and comment loading, and drawer item states. The order lookup and the comment lookup
     * both need the keys read from the intent first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orden_detalle_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);

        //Para recibir la ubicación
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Kept for the GPS status listener; isLocationEnabled fetches the same service again each
        // time it runs.
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Shows the settings dialog only when both the GPS and network providers are off; the
        // return value is ignored, so loading continues either way.
        checkLocation(); //check whether location service is enable or not in your  phone

        // fa holds the most recently created instance until it is destroyed, so other classes
        // can reach it.
        fa = this;
        // Resets every working field, since a static or reused value from an earlier order must
        // not carry over.
        modificado = false;
        tap = 0;
        lista_detalle = new ArrayList<>();
        conteo = 0;
        superPos = 0; //No se ha seleccionado ningún artículo;
        cantidad_registros_seleccionados = 0;
        comp_multiple = false;
        globalAmmount = 0;

        txt_orden_sucursal = findViewById(R.id.txt_orden_sucursal);
        txt_orden_abonado = findViewById(R.id.txt_orden_abonado);
        txt_orden_servicio = findViewById(R.id.txt_orden_servicio);
        txt_orden_orden = findViewById(R.id.txt_orden_orden);
        txt_orden_tipo = findViewById(R.id.txt_orden_tipo);


        txt_telefono = headerView.findViewById(R.id.txt_telefono);
        txt_dpi = headerView.findViewById(R.id.txt_dpi);
        txt_ult_mes = headerView.findViewById(R.id.txt_ult_mes);
        txt_plan = headerView.findViewById(R.id.txt_plan);
        txt_contador = headerView.findViewById(R.id.txt_contador);

        // Missing keys yield empty strings, which are then sent to the service and compared with
        // the order's technician below.
        SharedPreferences preferencesUs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = preferencesUs.getString("usuario", "");
        password = preferencesUs.getString("contrasenia", "");

        // hasExtra tests only that the key exists, so when "sucursal" is present every key is read
        // as text and parsed; parseLong throws NumberFormatException on null or non-numeric text
        // such as "12a".
        if (getIntent().hasExtra("sucursal"))
        {
            sucursal = Long.parseLong(getIntent().getStringExtra("sucursal"));
            sucursalEstablecimiento = getIntent().getStringExtra("sucursalEstablecimiento");
            abonado = Long.parseLong(getIntent().getStringExtra("abonado"));
            nombreAbonado = getIntent().getStringExtra("nombreAbonado");
            servicio = Long.parseLong(getIntent().getStringExtra("servicio"));
            direccion = getIntent().getStringExtra("direccion");
            orden = Long.parseLong(getIntent().getStringExtra("orden"));
            tipoOrden = getIntent().getStringExtra("tipoOrden");
            estado = getIntent().getStringExtra("estado");
        }
        else
        {
            // Launches that carry no "sucursal" extra are read from the extras bundle, where
            // getLong gives 0 for an absent key.
            Bundle parametros = getIntent().getExtras();
            sucursal = parametros.getLong("sucursal");
            sucursalEstablecimiento = parametros.getString("sucursalEstablecimiento");
            abonado = parametros.getLong("abonado");
            nombreAbonado = parametros.getString("nombreAbonado");
            servicio = parametros.getLong("servicio");
            direccion = parametros.getString("direccion");
            orden = parametros.getLong("orden");
            tipoOrden = parametros.getString("tipoOrden");
            estado = parametros.getString("estado");
        }

        // The intent values serve only as the lookup key; every field below is replaced with what
        // the service returns, so the screen shows server data and not the caller's copy.
        EndpointsGoogle datos = new EndpointsGoogle();
        OrdenTecnica orden_tecnica = datos.mGetOrden(OrdenDetalleActivity.this,
                getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio, orden);

        sucursal = orden_tecnica.getSucursal();
        sucursalEstablecimiento = orden_tecnica.getSucursalEstablecimiento();
        abonado = orden_tecnica.getAbonado();
        nombreAbonado = orden_tecnica.getAbonadoNombre();
        servicio = orden_tecnica.getServicio();
        direccion = orden_tecnica.getDireccion();
        orden = orden_tecnica.getOrden();
        tipoOrden = orden_tecnica.getTipoOrdenDescripcion();
        // Upper-cased so the state comparisons below match whatever casing the service uses.
        estado = orden_tecnica.getEstadoDescripcion().toUpperCase();

        // Each drawer header view is set only when the service value is non-empty; otherwise the
        // view keeps its layout text.
        if (!orden_tecnica.getTelefono().isEmpty())
        {
            txt_telefono.setText(orden_tecnica.getTelefono());
        }
        if (!orden_tecnica.getDpi().isEmpty())
        {
            txt_dpi.setText(orden_tecnica.getDpi());
        }
        if (!orden_tecnica.getUltMesPagado().isEmpty())
        {
            txt_ult_mes.setText(orden_tecnica.getUltMesPagado());
        }
        if (!orden_tecnica.getPlanDescripcion().isEmpty())
        {
            // Builds the plan line as currency, formatted quota and description, e.g. currency
            // "USD" with quota 150 gives "[USD 150.00] " followed by the plan description.
            txt_plan.setText("[" + orden_tecnica.getMoneda() + " " +  fm.format(orden_tecnica.getPlanCuota()) + "] " + orden_tecnica.getPlanDescripcion());
        }
        if (!orden_tecnica.getContador().isEmpty())
        {
            txt_contador.setText(orden_tecnica.getContador());
        }

        // Tapping the phone number places the call directly with ACTION_CALL instead of opening
        // the dialer.
        txt_telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, CALL_PHONE must be granted at runtime; when it is missing the
                // tap only requests it with code 101, and because this class has no permission
                // result handler, the user must tap again after granting.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    if (ActivityCompat.checkSelfPermission(OrdenDetalleActivity.this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(OrdenDetalleActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+txt_telefono.getText().toString().trim()));
                        startActivity(intent);
                    }
                }
                else
                {
                    // On API 22 and below, the permission is granted at install, so the call
                    // starts at once.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+txt_telefono.getText().toString().trim()));
                    startActivity(intent);
                }
            }
        });

        // Kept for the info dialog in onOptionsItemSelected and for prefilling the edit dialog.
        referencia = orden_tecnica.getReferencia();

        // Compared below with the logged-in user; the comparison is case-sensitive.
        String tecnico = orden_tecnica.getTecnico();
        Menu nav_Menu = navigationView.getMenu();
        MenuItem menuTrabajar = nav_Menu.findItem(R.id.nav_empezar);
        MenuItem menuSuspender = nav_Menu.findItem(R.id.nav_suspender);
        MenuItem menuFinalizar = nav_Menu.findItem(R.id.nav_finalizar);

        // PENDIENTE leaves only start, comment, photo and cancel enabled; EN PROCESO disables
        // start; SUSPENDIDA relabels start as resume and disables finish. Any other state leaves
        // every item enabled.
        if (estado.equals("PENDIENTE"))
        {
            menuSuspender.setEnabled(false);
            menuFinalizar.setEnabled(false);
        }
        else if (estado.equals("EN PROCESO"))
        {
            menuTrabajar.setEnabled(false);
        }
        else if (estado.equals("SUSPENDIDA"))
        {
            menuTrabajar.setTitle("Reaundar Orden");
            menuFinalizar.setEnabled(false);
        }
        // finish() does not return from onCreate, so for a closed or reassigned order the rest of
        // this method still runs, fetching comments and filling views before the screen closes.
        if (estado.equals("FINALIZADA"))
        {
            Toast.makeText(this, "La orden ya fue finalizada", Toast.LENGTH_LONG).show();
            finish();
        }
        else if (estado.equals("CANCELADA"))
        {
            Toast.makeText(this, "La orden ya fue cancelada", Toast.LENGTH_LONG).show();
            finish();
        }
        else if (!usuario.equals(tecnico))
        {
            // Reached only for orders that are neither finished nor cancelled, so a closed order
            // shows its closing message rather than the reassignment message.
            Toast.makeText(this, "La orden está asignada a otro técnico.", Toast.LENGTH_LONG).show();
            finish();
        }

        // Header lines carry the numeric key in parentheses, e.g. branch 3 named "Centro" reads
        // "Sucursal: (3) Centro".
        txt_orden_sucursal.setText("Sucursal: (" + Long.toString(sucursal).trim() + ") " + sucursalEstablecimiento);
        txt_orden_abonado.setText("Abonado: (" + Long.toString(abonado).trim() + ") " + nombreAbonado);
        txt_orden_servicio.setText("Servicio: (" + Long.toString(servicio) + ") " + direccion);
        txt_orden_orden.setText("No. de Orden: " + Long.toString(orden));
        txt_orden_tipo.setText("Tipo: " + tipoOrden + " / Estado: " + estado);

        this.setTitle("Orden: " + orden);

        // The cleared list is replaced at once by the service result, so the list shown is always
        // the one just fetched.
        lista_detalle.clear();
        lista_detalle = datos.mGetOrdenComentarios(OrdenDetalleActivity.this,
                getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio, orden);

        lv = findViewById(R.id.lv_orden_comentarios);

        // Formats comment times as day/month and 24-hour time without a year, always in the fixed
        // GMT-6 zone whatever zone the device uses.
        DateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        List<String> your_array_list = new ArrayList<String>();
        // An empty result shows one placeholder row so the list never appears blank.
        if (lista_detalle.isEmpty())
        {
            your_array_list.add("No se encontraron comentarios.");
        }
        else
        {
            for (int i=0; i < lista_detalle.size(); i++)
            {
                // Each row reads as user, time in parentheses, then the comment text.
                your_array_list.add(
                        lista_detalle.get(i).getUsuario() + " (" +
                                formatter.format(lista_detalle.get(i).getFecha()) + "): " +
                                lista_detalle.get(i).getComentario()
                );
            }
        }

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, your_array_list);

        lv.setAdapter(arrayAdapter);
        // Lets the list scroll inside a scrolling parent: on press the parent stops intercepting
        // touches, on release it may intercept again.
        lv.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                int action = event.getAction();
                // Only press and release change the parent's interception; every event, moves
                // included, is then passed to the list itself, and returning true marks it
                // consumed.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // Asks the system to rebuild the action bar menu through onCreateOptionsMenu.
        invalidateOptionsMenu();
    }

    /**
     * Builds a header row followed by one row per comment, with the user trimmed and the comment
     * upper-cased and trimmed; vacio is set only when there are no comments.
     */
    private void populateList() {

        list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put("First", "USUARIO");
        temp.put("Second", "COMENTARIO");
        list.add(temp);
        if(lista_detalle.size()== 0){
            vacio = true;
        }
        for (int i =0; i <=lista_detalle.size()-1; i++) {
            temp = new HashMap<String, String>();
            temp.put("First", lista_detalle.get(i).getUsuario().trim());
            temp.put("Second", lista_detalle.get(i).getComentario().toUpperCase().trim());
            list.add(temp);   }
    }

    /**
     * Opens the photo screen with the order key and the current fix; it reads loc directly and is
     * reached only through the drawer gate, which has already checked loc.
     */
    private void tomarFoto()
    {
        Intent intent = new Intent(OrdenDetalleActivity.this, OrdenFotoActivity.class);
        intent.putExtra("sucursal", sucursal);
        intent.putExtra("abonado", abonado);
        intent.putExtra("servicio", servicio);
        intent.putExtra("orden", orden);
        intent.putExtra("latitud", loc.getLatitude());
        intent.putExtra("longitud", loc.getLongitude());
        intent.putExtra("precision", loc.getAccuracy());
        startActivity(intent);
    }

    /**
     * Asks for location permission only when neither fine nor coarse location is granted;
     * otherwise it refreshes loc and asks for a reason before suspending the order with the code
     * "SU".
     */
    public void suspenderOrden()
    {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        else
        {
            // The dialog sends the fix taken here, even if loc changes while it is open.
            actualizarUbicacion();
            // Logs the fix that is about to be sent with the request.
            Log.v("location", "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() +
                    " precision: " + loc.getAccuracy());
            final Location ubicacion = loc;

            AlertDialog.Builder builder = new AlertDialog.Builder(OrdenDetalleActivity.this);
            builder.setTitle("Comentario");
            builder.setMessage("Por favor, ingrese un comentario o explicación de por qué se va a suspender la orden temporalmente");

            final EditText input = new EditText(OrdenDetalleActivity.this);
            builder.setView(input);

            builder.setPositiveButton("SUSPENDER ORDEN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The reason is upper-cased before sending; an empty field is sent as an empty
                    // string.
                    comentario =  input.getText().toString().toUpperCase();
                    EndpointsGoogle datos = new EndpointsGoogle();
                    datos.mSetCancelarSuspenderOrden(OrdenDetalleActivity.this,
                            getResources().getString(R.string.empresa_id), usuario, password, sucursal,
                            abonado, servicio, orden, comentario, "SU", ubicacion.getLatitude(),
                            ubicacion.getLongitude(), ubicacion.getAccuracy());

                    // After the request, the user goes to MenuActivity and this screen finishes,
                    // so Back does not return to the order.
                    Intent intent = new Intent(OrdenDetalleActivity.this, MenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            builder.setNegativeButton("REGRESAR", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Same flow as suspenderOrden, but the prompt asks why the order is being cancelled and the
     * code sent is "CA".
     */
    public void cancelarOrden()
    {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        else
        {
            actualizarUbicacion();
            Log.v("location", "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() +
                    " precision: " + loc.getAccuracy());
            // Final copy captured by the dialog callback, so the coordinates sent are the ones
            // taken when the dialog opened.
            final Location ubicacion = loc;

            AlertDialog.Builder builder = new AlertDialog.Builder(OrdenDetalleActivity.this);
            builder.setTitle("Comentario");
            builder.setMessage("Por favor, ingrese un comentario o explicación de por qué se va a cancelar la orden");

            final EditText input = new EditText(OrdenDetalleActivity.this);
            builder.setView(input);

            builder.setPositiveButton("CANCELAR ORDEN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Upper-cased like the suspension reason before it is sent with the
                    // cancellation.
                    comentario =  input.getText().toString().toUpperCase();
                    EndpointsGoogle datos = new EndpointsGoogle();
                    datos.mSetCancelarSuspenderOrden(OrdenDetalleActivity.this,
                            getResources().getString(R.string.empresa_id), usuario, password, sucursal,
                            abonado, servicio, orden, comentario, "CA", ubicacion.getLatitude(),
                            ubicacion.getLongitude(), ubicacion.getAccuracy());

                    // Same exit as suspension: MenuActivity opens and this screen finishes.
                    Intent intent = new Intent(OrdenDetalleActivity.this, MenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            builder.setNegativeButton("REGRESAR", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Refreshes and logs the fix but does not send it; it only passes the order key to the
     * materials screen. This screen stays open underneath.
     */
    public void finalizarOrden()
    {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        else
        {
            actualizarUbicacion();
            Log.v("location", "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() +
                    " precision: " + loc.getAccuracy());

            // The four key values go under the same names onCreate reads, so the next screen can
            // find the order.
            Intent intent = new Intent(OrdenDetalleActivity.this, OrdenMaterialesActivity.class);
            intent.putExtra("sucursal", sucursal);
            intent.putExtra("abonado", abonado);
            intent.putExtra("servicio", servicio);
            intent.putExtra("orden", orden);
            startActivity(intent);
        }
    }

    /**
     * Prompts for free text and posts it with the captured fix; the text is sent as typed, not
     * upper-cased, and the final argument is an empty string.
     */
    void agregarComentario()
    {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        else
        {
            actualizarUbicacion();
            Log.v("location", "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() +
                    " precision: " + loc.getAccuracy());
            // Final copy of the fix taken before the dialog opens, for use inside the click
            // callback.
            final Location ubicacion = loc;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Ingrese un nuevo comentario");
            final EditText input = new EditText(OrdenDetalleActivity.this);
            builder.setView(input);

            builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The comment list on this screen is built only in onCreate, so a posted
                    // comment appears only after the screen is opened again.
                    EndpointsGoogle datos = new EndpointsGoogle();
                    datos.mSetOrdenComentario(OrdenDetalleActivity.this,
                            getResources().getString(R.string.empresa_id), usuario, password, sucursal,
                            abonado, servicio, orden, ubicacion.getLatitude(), ubicacion.getLongitude(),
                            ubicacion.getAccuracy(), input.getText().toString(), "");
                }
            });

            builder.setNegativeButton("CANCELAR", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Asks for confirmation, then moves the order to the state code "EP" with the captured fix and
     * checks the service's answer.
     */
    void trabajarOrden()
    {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        else
        {
            actualizarUbicacion();
            Log.v("location", "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() +
                    " precision: " + loc.getAccuracy());
            final Location ubicacion = loc;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Trabajar en la Orden");
            builder.setMessage("¿Desea iniciar a trabajar en la orden?");
            builder.setPositiveButton("INICIAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    EndpointsGoogle datos = new EndpointsGoogle();
                    // Unlike suspend and cancel, this call's Respuesta is checked before the
                    // screen is left.
                    Respuesta respuesta = datos.mSetOrdenEstado(OrdenDetalleActivity.this,
                            getResources().getString(R.string.empresa_id), usuario, password,
                            sucursal, abonado, servicio, orden, "EP", ubicacion.getLatitude(),
                            ubicacion.getLongitude(), ubicacion.getAccuracy());
                    // Any code other than 200 shows the server's message; accepting it opens
                    // OrdenesPendientePorUsuario with FLAG_ACTIVITY_CLEAR_TOP, which removes the
                    // activities above that screen if it is already in the task.
                    if (respuesta.getCodigo() != 200)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrdenDetalleActivity.this);
                        builder.setTitle("Error");
                        builder.setMessage(respuesta.getRespuesta());
                        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(OrdenDetalleActivity.this, OrdenesPendientePorUsuario.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                    else
                    {
                        // On 200, the user goes to MenuActivity and this screen finishes.
                        Intent intent = new Intent(OrdenDetalleActivity.this, MenuActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            builder.setNegativeButton("REGRESAR", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    //Para recibir la ubicación
    private void showToast(String mensaje)
    {
        // Long toast with the given text.
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after the client connects in onStart: with a location permission it starts updates and
     * reads the last known fix, which can be null on a device with no recent fix.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        } else {

            startLocationUpdates();
            loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (loc == null) {
                startLocationUpdates();
            }
            // While loc stays null, every drawer item shows the imprecise-location dialog until
            // onLocationChanged delivers a first fix.
            if (loc == null) {
                Log.i(TAG, "Location not Detected");
            }
        }
    }

    /**
     * Tries to reconnect at once; loc keeps its last value meanwhile.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection Suspended");
        mGoogleApiClient.connect();
    }

    /**
     * Only logged, so loc keeps whatever it held and the drawer gate keeps using it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.getErrorCode());

    }

    /**
     * Connecting here leads to onConnected, which starts the location updates.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects the client and removes the GPS status listener, so a later startLocationUpdates
     * can register a fresh one.
     */
    @Override
    protected void onStop() {

        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (mGpsStatusListener != null) {
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            mGpsStatusListener = null;
        }
    }

    /**
     * Clears fa only while it still points to this instance, so a newer instance's reference is
     * left in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fa == this) {
            fa = null;
        }
    }

    /**
     * Every update replaces loc whatever its accuracy; precision is checked only later, in the
     * drawer gate and in actualizarUbicacion.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.loc = location;
        Log.i(TAG, "Ubicación actualizada: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()) + "," + location.getAccuracy() + "m");
    }

    //chequea que los servicios de localización se encuentren activos
    private boolean checkLocation()
    {
        // Shows the settings dialog when both providers are off, then checks the providers a
        // second time for the result.
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }

    /**
     * Configuración opens the system location settings; Cancelar only closes the dialog.
     */
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Activar GPS")
                .setMessage("La configuración de su ubicación está apagada.\nPor favor, habilite esta opción para utilizar esta app.")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialog.show();
    }

    /**
     * True when either the GPS provider or the network provider is on.
     */
    private boolean isLocationEnabled() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each action takes a fresh last known location when the client is connected and it is at
     * least as precise; otherwise the fix checked in onNavigationItemSelected stays in loc.
     */
    private void actualizarUbicacion() {
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
            Location ultima = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // A fresher fix wins only if it is at least as precise: with 20 m held, a new 8 m fix
            // replaces it, while a new 30 m fix is ignored.
            loc = ultima != null && ultima.getAccuracy() <= loc.getAccuracy() ? ultima : loc;
        }
    }

    /**
     * Requests high-accuracy fused updates with this activity as listener; without a location
     * permission it only requests one and returns.
     */
    protected void startLocationUpdates()
    {
        // A new request object is built on every call, and the method runs from onConnected and
        // from each actualizarUbicacion.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");
        // Since GPS_EVENT_STOPPED clears loc, every drawer action is refused after the GPS stops
        // until onLocationChanged delivers a new fix.
        // One listener while the client is connected (onStop removes it); it needs fine location.
        if (mGpsStatusListener != null || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Stops here when a listener is already registered or fine location is not granted, so
            // at most one GPS status listener exists at a time.
            return;
        }
        // Only the stop event is acted on; the start event leaves loc unchanged.
        mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event)
                {
                    case GpsStatus.GPS_EVENT_STARTED:
                        break;
                    // Clearing loc makes the drawer gate treat the position as (0, 0) and refuse
                    // every action.
                    case GpsStatus.GPS_EVENT_STOPPED:
                        // Sin GPS la última ubicación deja de ser válida
                        loc = null;
                        break;
                }
            }
        };
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }

    /**
     * The menu resource supplies btn_info, which is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_factura_datos_button, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The info button opens a dialog showing the current reference; Cambiar closes it and opens
     * modificarReferencia.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.btn_info)
        {
            // Uses the framework AlertDialog rather than the AppCompat one used by the order
            // actions.
            android.app.AlertDialog.Builder info = new android.app.AlertDialog.Builder(this);
            info.setTitle("Referencia")
                    .setMessage(referencia)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton("Cambiar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            modificarReferencia();
                        }
                    });
            info.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gates every drawer item on the current fix. A null loc is treated as all zeros, so it fails
     * the check.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        double latitud, longitud, precision;
        if (loc != null)
        {
            Log.v("location", "lat: " + loc.getLatitude() + " lon: " + loc.getLongitude() +
                    " precision: " + loc.getAccuracy());
            latitud = loc.getLatitude();
            longitud = loc.getLongitude();
            precision = loc.getAccuracy();
        }
        else
        {
            latitud = 0;
            longitud = 0;
            precision = 0;
        }

        // Passes only with nonzero latitude, nonzero longitude and accuracy of 100 m or less: a
        // fix at (1.5, -2.5) with 45 m runs the action, a 120 m fix is refused, a 100 m fix
        // passes, and a fix lying exactly on the equator or prime meridian is also refused.
        if(!(latitud == 0) && !(longitud == 0)
                && !(precision > 100))
        {
            // Aquí determina según botón seleccionado

            int id = item.getItemId();

            if (id == R.id.nav_empezar)
            {
                trabajarOrden();
            }
            else if (id == R.id.nav_comentario)
            {
                agregarComentario();
            }
            else if (id == R.id.nav_foto)
            {
                tomarFoto();
            }
            else if (id == R.id.nav_suspender)
            {
                suspenderOrden();
            }
            else if (id == R.id.nav_finalizar)
            {
                finalizarOrden();
            }
            else if (id == R.id.nav_cancelar)
            {
                cancelarOrden();
            }

            // Any item id that passed the gate closes the drawer and is reported as handled, even
            // if it matches none of the branches above.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        else
        {
            // On a refused fix the drawer stays open and returning false leaves the item
            // unselected, so the user can try again once a better fix arrives.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Ubicación imprecisa")
                    .setMessage("La ubicación debe tener al menos 100 metros de precisión.\nPor favor, espere un momento o verifique la configuración y permisos de la ubicación de su dispositivo.")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return false;
        }
    }

    /**
     * Prefills the current reference, sends the upper-cased text with the service key (no order
     * number) and then stores the same text locally, so the info dialog shows it without another
     * fetch.
     */
    private void modificarReferencia()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Ingrese la referencia");
        final EditText input = new EditText(this);
        input.setText(referencia);
        builder.setView(input);
        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                EndpointsGoogle datos = new EndpointsGoogle();
                datos.msetReferencia(OrdenDetalleActivity.this,
                        getResources().getString(R.string.empresa_id),
                        usuario, password, sucursal, abonado, servicio,
                        input.getText().toString().toUpperCase());
                referencia = input.getText().toString().toUpperCase();
            }
        });

        builder.setNegativeButton("CANCELAR", null);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}
