/*
 * Records a visit to a subscriber's service and sends it to a remote call. The record holds the
 * stored user credentials, the branch, subscriber and service ids from the intent, two check
 * boxes, a required comment, an optional next-visit date and time, and the device location. A Play
 * services client connects in onStart and disconnects in onStop. Once it is connected, onConnected
 * and each register tap start high-accuracy fused updates, and onLocationChanged keeps the newest
 * fix in loc. The next-visit picker chains a date dialog into a time dialog, and proxVisita stays
 * null unless the user completes both.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.norvovan.sgs.sistecom.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The activity is its own callback for the picker dialogs, the client connection and the fused
 * location updates, so each result arrives in one of the methods below.
 */
public class RegistrarVisitaActivity extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient mGoogleApiClient;
    private LocationManager mLocationManager;
    private GpsStatus.Listener mGpsStatusListener;
    private LocationRequest mLocationRequest;
    /**
     * Both intervals are in milliseconds and go straight into the LocationRequest built by
     * startLocationUpdates.
     */
    private long UPDATE_INTERVAL  = 1000; /* 1 secs */
    private long FASTEST_INTERVAL = 500; /* 0.5 secs */

    private static final String TAG = "location";
    private static final int PLAY_SERVICES_CODE = 90;
    /**
     * Newest fix. It is written by onConnected, onLocationChanged and the register tap, and the
     * GPS status listener clears it; it can be null.
     */
    Location loc;

    private String usuario;
    private String password;
    private long sucursal;
    private long abonado;
    private long servicio;
    private String empresa;
    private boolean cobro;
    private boolean tecnica;
    private String comentario;
    /**
     * Null until onTimeSet runs, and passed to the register call as it is.
     */
    private Date proxVisita;
    private double latitud,longitud;
    private double precision;
    private Button btnProxVisita;

    /**
     * These five hold the initial values for the dialogs; the *Final fields carry the chosen date
     * from onDateSet to onTimeSet.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int yearFinal;
    private int monthFinal;
    private int dayFinal;
    private int hourFinal;
    private int minuteFinal;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_visita);

        /* to connect with location API */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Shared with isLocationEnabled, which reassigns it, and with the GPS status listener
        // code.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only shows the settings alert when both providers are off; the result is ignored and
        // setup continues.
        checkLocation();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btnProxVisita = findViewById(R.id.btnProxVisita);

        // Missing keys give empty strings, which are then sent as credentials.
        SharedPreferences settings = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = settings.getString("usuario", "");
        password = settings.getString("contrasenia", "");

        // The launching intent must carry extras, or getExtras returns null and the next line
        // throws; a missing id key reads as 0.
        Bundle extras = getIntent().getExtras();
        sucursal = extras.getLong("sucursal");
        abonado = extras.getLong("abonado");
        servicio = extras.getLong("servicio");

    }

    public void btnProxVisitaOnClick(View v){
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Passing this as the listener routes the chosen date to onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,year,month,day);

        // The minimum is one second before now, so today stays selectable and earlier days are
        // disabled.
        long today = System.currentTimeMillis() - 1000;
        datePickerDialog.getDatePicker().setMinDate(today);
        datePickerDialog.show();
    }

    public void btnRegistrarOnClick(View v){

        CheckBox cbCobro = findViewById(R.id.chkCobro);
        CheckBox cbTecnica = findViewById(R.id.chkTecnica);
        EditText txtComentario = findViewById(R.id.txtComentario);

        cobro = cbCobro.isChecked();
        tecnica = cbTecnica.isChecked();
        // Trimming makes a whitespace-only comment count as empty.
        comentario = txtComentario.getText().toString().trim();

        if(comentario.equals("")){
            txtComentario.setError("Dé un comentario sobre la visita");
            txtComentario.requestFocus();
        }else{
            // Either fine or coarse permission is enough to go on; with neither, both are
            // requested and nothing is sent, so the user must tap again after granting.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
            // The fused last location is read only while the client is connected; until then loc
            // keeps the last fix received. The fused last location can be null. In that case
            // latitud, longitud and precision keep their previous values, which are 0.0 if no fix
            // was ever read.
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
                loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
            if(loc != null){
                Log.v(TAG,"lat: "+loc.getLatitude()+" lon: "+loc.getLongitude()+" precision: "+loc.getAccuracy());
                latitud = loc.getLatitude();
                longitud = loc.getLongitude();
                precision = loc.getAccuracy();
            }
            String result = "";

            // The call returns a status string; "OK" means success and any other text is shown to
            // the user as the error.
            result = FacturaBuscarActivity.ee.mSetVisita(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado, servicio, cobro, tecnica, comentario, proxVisita, latitud, longitud, precision);

            if (result.equals("OK")) {
                Toast.makeText(this, "Se registró la visita exitosamente." , Toast.LENGTH_LONG).show();
                finish();
            }else {
                Toast.makeText(this, "Ocurrió un error al registar visita: "+result, Toast.LENGTH_LONG).show();
            }

            // Both outcomes end here: the menu comes to the front, with any activities above it
            // closed by CLEAR_TOP, and this screen finishes.
            Intent intentV = new Intent(this, MenuActivity.class);
            intentV.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentV);
            finish();

        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is 0-based as DatePicker gives it, which matches GregorianCalendar; March
        // arrives as 2.
        yearFinal = year;
        monthFinal = monthOfYear;
        dayFinal = dayOfMonth;

        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // The time dialog opens at the current time and follows the device's 12/24-hour setting;
        // its result goes to onTimeSet.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,this,hour,minute, DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hourFinal = hourOfDay;
        minuteFinal = minute;

        // The constructor only sets fields. The time is computed at getTime, after the zone
        // change, so the picked wall-clock time is read as GMT-6: 14:30 becomes 20:30 UTC.
        GregorianCalendar cal = new GregorianCalendar(yearFinal, monthFinal, dayFinal, hourFinal, minuteFinal);
        TimeZone tz = TimeZone.getTimeZone("GMT-6");
        cal.setTimeZone(tz);
        proxVisita = cal.getTime();

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without permission it asks and returns, so updates start only on a later connection or
        // register tap.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        startLocationUpdates();

        loc =  LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // A null last fix triggers a second request, but any fix from it arrives later through
        // onLocationChanged, so loc is still null at the check below.
        if(loc == null){
            startLocationUpdates();
        }
        if (loc == null) {
            Log.i(TAG, "Location not Detected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection Suspended");
        // Reconnects at once; onConnected then runs again and restarts updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is only logged, so a register tap sends whatever coordinates were read before.
        Log.i(TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // The listener is removed and nulled so that startLocationUpdates can register a fresh one
        // after the next connection.
        if (mGpsStatusListener != null) {
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            mGpsStatusListener = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites any earlier fix; the register tap reads it when the client is not connected.
        loc = location;
        Log.i(TAG,"Ubicación actualizada: "+Double.toString(loc.getLatitude())+","+Double.toString(loc.getLongitude())+","+loc.getAccuracy()+"m");
    }
    /**
     * The dialog does not block, so the returned value is the same provider state that decided
     * whether to show it.
     */
    private boolean checkLocation() {
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Activar GPS")
                .setMessage("La configuración de su ubicación está apagada.\nPor favor, habilite esta opción para utilizar esta app.")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Opens the system location settings; the cancel button only dismisses the
                        // dialog.
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    }
                });
        dialog.show();
    }
    private boolean isLocationEnabled() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * High accuracy, with updates every 1 s and no faster than every 0.5 s. This method is called
     * from onConnected and on every register tap while the client is connected.
     */
    protected void startLocationUpdates() {
        // A new request is built on each call, with the same priority and intervals.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // Updates come back to onLocationChanged on this activity.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");

        // One listener while the client is connected (onStop removes it); it needs fine location.
        if (mGpsStatusListener != null || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // When GPS stops, loc is cleared, so the coordinates sent stay at their last
                // stored values until a new fix arrives.
                if (event == GpsStatus.GPS_EVENT_STOPPED) {
                    loc = null;
                }
            }
        };
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }
}
