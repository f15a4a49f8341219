/*
 * Shows sales documents on a Google map, either all documents a user issued on one day or a single
 * document. onCreate reads credentials from preferences and everything else from Intent extras,
 * and always fetches that user's documents for the branch and date from EndpointsGoogle.
 * onMapReady, called once the map fragment is ready, installs a title-plus-snippet info window and
 * adds markers according to tipo. The two buttons switch between normal and satellite map types
 * through vista_mapa and vista_earth, which need the map that onMapReady stores.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norvovan.sgs.sistecom.Beans.SupervisarDoctosPorDiaUsuario;
import com.norvovan.sgs.sistecom.Beans.SupervisarDoctosPorDiaUsuarioDetalle;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GoogleMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    /**
     * Filled from the extras; lat, lon, serie and total are read only in tipo 2, while user and
     * fecha appear in the snippets of both modes.
     */
    String usuario, password, user, lat, lon, fecha, serie, total;
    long no, sucursal;

    SupervisarDoctosPorDiaUsuario lista;

    Button btn_mapa, btn_earth;

    /**
     * 1 shows the day's documents from lista, 2 shows the single document described by the extras;
     * any other value adds no markers and leaves the camera where it is.
     */
    int tipo = 0;

    boolean supervisor, tecnico, cobrador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Overwritten by the "tipo" extra below, and getInt returns 0 when that key is absent.
        tipo = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        /**
         * Extraendo los extras del intent
         */
        Bundle bundle = getIntent().getExtras();
        usuario = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE).getString("usuario", "");
        password = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE).getString("contrasenia", "");
        // getExtras is not null-checked, so this activity must be started with extras.
        user = bundle.getString("user");
        fecha = bundle.getString("fecha");
        tipo = bundle.getInt("tipo");
        no = bundle.getLong("no");
        serie = bundle.getString("serie");
        total = bundle.getString("total");
        lat = bundle.getString("lat");
        lon = bundle.getString("lon");
        supervisor = bundle.getBoolean("supervisor");
        tecnico = bundle.getBoolean("tecnico");
        cobrador = bundle.getBoolean("cobrador");
        sucursal = bundle.getLong("sucursal");

        // fecha must follow dd/MM/yyyy; it is parsed as the start of that day in GMT-6, and a
        // parse error lands in the catch below.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        TimeZone myTimeZone = TimeZone.getTimeZone("GMT-6");
        df.setTimeZone(myTimeZone);

        EndpointsGoogle endpoints = new EndpointsGoogle();

        // On any failure the exception is only printed and lista stays null; onMapReady then adds
        // no markers.
        try {
            lista = endpoints.mSupervisarDoctosPorDiaUsuario(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, user, df.parse(fecha));
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_mapa = findViewById(R.id.btn_mapa);
        btn_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vista_mapa();
            }
        });
        // The initial labels show "Mapa" in bold, matching the normal map type a GoogleMap starts
        // with.
        final SpannableString sb = new SpannableString("Mapa");
        final StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, 0, sb.length(), 0);
        btn_mapa.setText(sb);

        btn_earth = findViewById(R.id.btn_earth);
        btn_earth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vista_earth();
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, asynchronously. Until then mMap is null, and the button handlers
        // do nothing.
        mapFragment.getMapAsync(this);

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker for each document of the day (tipo 1) or for a single document (tipo 2).
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default frame and makes the map ask getInfoContents for
                // the inner view.
                return null;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {

                // A new layout is built on each call from the marker's title and snippet; the
                // snippet sits in a TextView, so its "\n" separators show as separate lines.
                Context context = getApplicationContext();

                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                // Returning the view containing InfoWindow contents
                return info;

            }
        });

        if (tipo == 1 && lista != null) {

            // Starting camera position; it is used only when the day has no details, otherwise the
            // loop replaces it.
            LatLng posicion = new LatLng(14.634915, -90.5068824);
            posicion = new LatLng(14.634915, -90.5068824);

            // Each detail becomes a marker titled "serie - docto", with the total, user and date
            // on separate snippet lines.
            for (int i = 0; i < lista.getDetalles().size(); i++) {
                SupervisarDoctosPorDiaUsuarioDetalle detalle = lista.getDetalles().get(i);
                posicion = new LatLng(detalle.getLatitud(), detalle.getLongitud());
                mMap.addMarker(new MarkerOptions()
                        .position(posicion)
                        .title(detalle.getSerie() + " - " + detalle.getDocto())
                        .snippet("Q." + detalle.getTotal() + "\n" + user + "\n" + fecha));
            }

            // The camera centres on the last detail's position at zoom 14.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 14));

        } else if (tipo == 2) {

            LatLng posicion = new LatLng(14.634915, -90.5068824);
            posicion = new LatLng(14.634915, -90.5068824);

            // lat and lon must be numeric strings, since parseDouble throws otherwise; serie must
            // also be present for the trim below.
            posicion = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            mMap.addMarker(new MarkerOptions()
                    .position(posicion)
                    .title(serie.trim() + " - " + no)
                    .snippet("Q." + total + "\n" + user + "\n" + fecha));

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 14));

        }

    }


    /**
     * Switches to the normal map, bolds "Mapa" and resets the other button to plain "Satelite".
     */
    public void vista_mapa() {
        if (mMap == null) return;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        final SpannableString sb = new SpannableString("Mapa");
        final StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, 0, sb.length(), 0);
        btn_mapa.setText(sb);
        btn_earth.setText("Satelite");
    }

    /**
     * Mirror of vista_mapa: satellite imagery, "Earth" in bold and "Mapa" plain.
     */
    public void vista_earth() {
        if (mMap == null) return;
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        final SpannableString sb = new SpannableString("Earth");
        final StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, 0, sb.length(), 0);
        btn_earth.setText(sb);
        btn_mapa.setText("Mapa");
    }

}
