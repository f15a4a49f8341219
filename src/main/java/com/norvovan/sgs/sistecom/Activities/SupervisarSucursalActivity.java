/*
 * Lists each branch returned for the stored login and, on tap, opens the user list for the chosen
 * branch. onCreate reads the "usuario" and "contrasenia" preferences, calls EndpointsGoogle once
 * and renders each branch as a multi-line string. The click listener later scans that same text
 * for the "Código: " line to get the branch code, so the labels written in onCreate and the prefix
 * checked in onItemClick must match exactly.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Beans.SupervisarPorSucursal;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SupervisarSucursalActivity extends ListActivity {
    String usuario, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisar_sucursal);
        // Permits every operation on the main thread, so StrictMode does not flag the endpoint
        // call in this method, whose result is used directly.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ListView listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(mItemClickListener);
        SharedPreferences sharedPref = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = sharedPref.getString("usuario", "");
        password = sharedPref.getString("contrasenia", "");
        EndpointsGoogle endpointsGoogle = new EndpointsGoogle();
        ArrayList <SupervisarPorSucursal> supervisarSucursal = endpointsGoogle.mSupervisarPorSucursal(this, this.getResources().getString(R.string.empresa_id),usuario,password);
        ArrayList<String> rutas = new ArrayList<>();

        for (int i = 0; i < supervisarSucursal.size(); i++) {
            // The "Código: " label is the marker the listener searches for; renaming it here
            // without changing the listener stops navigation from this list.
            rutas.add(" \n" + "Sucursal: "+supervisarSucursal.get(i).getDescripcionSucursal()+
                    "\n" + "Código: "+supervisarSucursal.get(i).getSucursal() +
                    "\n" + "No. Facturas: "+supervisarSucursal.get(i).getCantidadEmitidos() +
                    "\n" + "Total: "+ supervisarSucursal.get(i).getMontoEmitido() +
                    "\n ");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getListView().getContext(), android.R.layout.simple_list_item_1, rutas);
        getListView().setAdapter(adapter);
    }

    // Opens the users of the branch whose code appears in the selected item
    private AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {
        // Only tokens longer than 8 characters are checked, because "Código: " is exactly 8
        // characters and a code must follow it. For "Código: 15" the remainder trims and parses to
        // 15, which is passed as the "sucursal" extra. A code that is not a plain integer makes
        // Long.parseLong throw NumberFormatException. If no line matches, nothing is started.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            String line = ((TextView)v).getText().toString();

            StringTokenizer tokenizer = new StringTokenizer(line, "\n", false);
            while (tokenizer.hasMoreTokens()) {
                line = tokenizer.nextToken();
                if (line.length() > 8) {
                    if(line.substring(0,8).equals("Código: ")){
                        Intent intent = new Intent(SupervisarSucursalActivity.this, SupervisarUsuarioActivity.class);
                        Bundle b = new Bundle();
                        b.putLong("sucursal",Long.parseLong(line.substring(8, line.length()).trim()));
                        intent.putExtra("sucursal",Long.parseLong(line.substring(8, line.length()).trim()));
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This only defers to the default Activity behaviour; no menu is inflated here.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This also just delegates to the default handling, so no item selection is acted on in
        // this class.
        return super.onOptionsItemSelected(item);
    }
}
