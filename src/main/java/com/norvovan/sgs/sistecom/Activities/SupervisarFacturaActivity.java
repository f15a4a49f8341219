/*
 * Shows one user's documents for a branch and a day, given by the intent extras "user", "fecha"
 * (dd/MM/yyyy) and "sucursal". onCreate fetches them in a blocking call and shows each as
 * multi-line text. Tapping an item reads the series and number back from that text, fetches the
 * full document and opens the print screen with it. The map button opens the map screen for the
 * same user, day and branch with tipo 1.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Beans.Docto;
import com.norvovan.sgs.sistecom.Beans.SupervisarDoctosPorDiaUsuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class SupervisarFacturaActivity extends ListActivity {

    String usuario;
    String password;
    String fecha;
    long sucursal;
    String user;

    /**
     * Scans every line of the tapped text, taking the number from "No.: " and the series from
     * "Serie: "; if a line is absent, the defaults "" and 0 are sent.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            String info = ((TextView) v).getText().toString();

            StringTokenizer tokens = new StringTokenizer(info, "\n",false);
            String serie = "";
            long no = 0;

            while(tokens.hasMoreTokens()){
                String datos = tokens.nextToken();
                if (datos.length() > 5) {
                    if (datos.substring(0, 5).equals("No.: "))
                    {
                        // "No.: 345" gives 345; a non-numeric value throws NumberFormatException.
                        no = Long.parseLong(datos.substring(5, datos.length()).trim());
                    }
                }
                if (datos.length() > 6) {
                    if (datos.substring(0, 7).equals("Serie: "))
                    {
                        // Cutting at 6 keeps the space after the colon, and trim removes it:
                        // "Serie: A" gives "A".
                        serie = datos.substring(6, datos.length()).trim();
                    }
                }
            }
            EndpointsGoogle endpointsApi = new EndpointsGoogle();
            // A blocking network call on the main thread, which the StrictMode policy set in
            // onCreate allows.
            Docto doctoMostrar = endpointsApi.mGetDocto( SupervisarFacturaActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, serie, no) ;

            Intent intentPrint = new Intent(SupervisarFacturaActivity.this, PrintActivity.class);
            // The document goes into the intent as an extra, so Docto must be a Serializable or
            // Parcelable type for this overload to compile.
            intentPrint.putExtra("docto", doctoMostrar);
            startActivity(intentPrint);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisar_factura);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lets the endpoint calls in onCreate and in the click listener run on the main
        // thread.
        StrictMode.setThreadPolicy(policy);

        SharedPreferences settings = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE);
        usuario = settings.getString("usuario", "");
        password = settings.getString("contrasenia", "");

        // Extras are required; sucursal reads as 0 if its key is missing.
        Bundle extras = getIntent().getExtras();
        user = extras.getString("user");
        fecha = extras.getString("fecha");
        sucursal = extras.getLong("sucursal");

        ListView supervisarFactura = findViewById(android.R.id.list);
        supervisarFactura.setOnItemClickListener(mItemClickListener);

        ImageButton buttonMaps = findViewById(R.id.btn_maps);
        buttonMaps.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                maps();
            }
        });

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // The date string is parsed as a GMT-6 day, so the Date sent marks midnight of that day in
        // GMT-6.
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        SupervisarDoctosPorDiaUsuario supervisar = new SupervisarDoctosPorDiaUsuario();
        EndpointsGoogle endpointsApi = new EndpointsGoogle();
        try {
            supervisar = endpointsApi.mSupervisarDoctosPorDiaUsuario(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, user, df.parse(fecha));
        }catch (ParseException pe) {
        }

        List<String> detalle = new ArrayList<String>();

        for (int i=0; i < supervisar.getDetalles().size(); i++) {
            // The "Serie: " and "No.: " prefixes written here are the ones the click listener
            // looks for.
            detalle.add( " \nSerie: "+supervisar.getDetalles().get(i).getSerie() + "\n" +
                    "No.: " + supervisar.getDetalles().get(i).getDocto() + "\n" +
                    "Abonado: " + supervisar.getDetalles().get(i).getNombre() + "\n" +
                    " \nTotal: "+ supervisar.getDetalles().get(i).getTotal() + "\n" +
                    "Estado: " + supervisar.getDetalles().get(i).getEmitidoEstado() +"\n ");
        }

        getListView().setAdapter(new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, detalle));

    }

    /**
     * Sends the user, day and branch with tipo 1. The number goes as an int 0, and the series,
     * total and coordinates as single-space strings.
     */
    public void maps(){

        Intent intent = new Intent(this, GoogleMapsActivity.class);
        Bundle b = new Bundle();
        b.putString("user", user);
        b.putString("fecha", fecha);
        b.putInt("tipo", 1);
        b.putLong("no", 0);
        b.putString("serie", " ");
        b.putString("total", " ");
        b.putString("lat", " ");
        b.putString("lon", " ");
        b.putLong("sucursal", sucursal);

        intent.putExtra("user", user);
        intent.putExtra("fecha", fecha);
        intent.putExtra("tipo", 1);
        intent.putExtra("no", 0);
        intent.putExtra("serie", " ");
        intent.putExtra("total", " ");
        intent.putExtra("lat", " ");
        intent.putExtra("lon", " ");
        intent.putExtra("sucursal", sucursal);

        startActivity(intent);
    }
}
