/*
 * Lists per-branch totals for the stored user and opens the branch detail screen when an item is
 * tapped. onCreate fetches the list in a blocking call and shows each entry as multi-line text.
 * The click listener reads the branch code back out of that text, so the "Código: " line written
 * in onCreate and the prefix checked in the listener must stay in step.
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
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Beans.SupervisarPorSucursal;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ResumenFechaActivity extends ListActivity {

    String usuario;
    String password;

    /**
     * Splits the tapped text on newlines and uses the first line that starts with the 8-character
     * "Código: ". The rest is parsed as a long: "Código: 12" sends 12 as "sucursal", along with
     * "user". Non-numeric text throws NumberFormatException.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            String info = ((TextView) v).getText().toString();

            StringTokenizer tokens = new StringTokenizer(info, "\n",false);
            while(tokens.hasMoreTokens()){
                String datos = tokens.nextToken();
                // The length check keeps substring(0, 8) in range and skips the blank padding
                // lines.
                if (datos.length() > 8) {
                    if (datos.substring(0, 8).equals("Código: "))
                    {
                        datos = datos.substring(8, datos.length());

                        Intent i = new Intent(ResumenFechaActivity.this, SupervisarResumenActivity.class);
                        Bundle b = new Bundle();
                        b.putLong("sucursal", Long.parseLong(datos.trim()));
                        b.putString("user", usuario);
                        i.putExtra("sucursal", Long.parseLong(datos.trim()));
                        i.putExtra("user", usuario);
                        startActivity(i);
                        break;
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_fecha);

        // Allowing everything lets the blocking endpoint call below run on the main thread without
        // StrictMode stopping it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ListView listView = findViewById(android.R.id.list);

        listView.setOnItemClickListener(mItemClickListener);

        SharedPreferences settings = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE);
        usuario = settings.getString("usuario", "");
        password = settings.getString("contrasenia", "");

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        EndpointsGoogle endpointsApi = new EndpointsGoogle();
        // Credentials come from the shared preferences above and are empty strings if nothing was
        // stored.
        List<SupervisarPorSucursal> list = endpointsApi.mSupervisarPorSucursalUsuario( this, getResources().getString(R.string.empresa_id), usuario, password);
        List<String> detalle = new ArrayList<>();

        for (int i=0; i < list.size(); i++) {
            // The leading " \n" and trailing "\n " only add padding lines; the listener skips them
            // because they are too short.
            detalle.add( " \nSucursal: "+list.get(i).getDescripcionSucursal() + "\n" +
                    "Código: " + list.get(i).getSucursal() +
                    "\nNo. Facturas: " + list.get(i).getCantidadEmitidos() + "\n" +
                    "Total: "+ list.get(i).getMontoEmitido() + "\n ");
        }

        getListView().setAdapter(new ArrayAdapter<>(getListView().getContext(), android.R.layout.simple_list_item_1, detalle));
    }
}
