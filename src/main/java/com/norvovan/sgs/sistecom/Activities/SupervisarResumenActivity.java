/*
 * Shows a per-day summary for one user at one branch and opens that day's detail when a row is
 * tapped. onCreate reads the stored login from the "InfoDeUsuario" preferences and the "user" and
 * "sucursal" extras. It fetches the summary through EndpointsGoogle and turns each detail into a
 * multi-line string for a simple list. The click listener recovers the date from the tapped row's
 * text, so the row layout built in onCreate and the token position read in onItemClick must stay
 * in step.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Beans.SupervisarPorDiaUsuario;
import com.norvovan.sgs.sistecom.Beans.SupervisarPorDiaUsuarioDetalle;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * These fields are filled in onCreate and read later by the click listener when it forwards the
 * user and branch to the next screen.
 */
public class SupervisarResumenActivity extends ListActivity {
    String usuario, user, password;
    long sucursal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisar_resumen);
        // Permits every operation on the main thread, so StrictMode does not flag the endpoint
        // call below, whose result is used right away.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        SharedPreferences sharedPref = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = sharedPref.getString("usuario", "");
        password = sharedPref.getString("contrasenia", "");

        Bundle extras = getIntent().getExtras();
        user = extras.getString("user");
        sucursal = extras.getLong("sucursal");

        ListView listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(mItemClickListener);
        EndpointsGoogle endpointsGoogle = new EndpointsGoogle();
        SupervisarPorDiaUsuario supervisarPorDiaUsuario = endpointsGoogle.mSupervisarPorDiaUsuario(this, this.getResources().getString(R.string.empresa_id),usuario,password, sucursal, user);
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Dates print at a fixed UTC-6 offset whatever the device time zone, and this dd/MM/yyyy
        // text is what later travels as "fecha".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-6"));
        ArrayList<String> detalles = new ArrayList<>();
        for (int i = 0; i < supervisarPorDiaUsuario.getDetalles().size(); i++) {
            // Each row starts with " \n", so its first token is a lone space and the date is the
            // second; changing this prefix moves what the listener picks up.
            detalles.add(" \n" + sdf.format(supervisarPorDiaUsuario.getDetalles().get(i).getFecha())+"\n"+supervisarPorDiaUsuario.getDetalles().get(i).getDia() + "\n" + "Cantidad: "+ supervisarPorDiaUsuario.getDetalles().get(i).getCantidadEmitidos() + "\n" + "Total: "+ supervisarPorDiaUsuario.getDetalles().get(i).getMontoEmitido() + "\n ");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getListView().getContext(), android.R.layout.simple_list_item_1, detalles);
        getListView().setAdapter(adapter);
    }

    // The second line of the selected item holds the date
    private AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {
        // StringTokenizer drops empty tokens, so for text " \n<date>\n<day>..." token 1 is " " and
        // token 2 is the date. The date is trimmed and sent with the user and branch to the
        // invoice screen, and the loop stops after that one launch.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            String line = ((TextView)v).getText().toString();
            StringTokenizer tokenizer = new StringTokenizer(line, "\n", false);
            int i = 1;
            while (tokenizer.hasMoreTokens()) {
                line = tokenizer.nextToken();
                if(i == 2) {
                    Intent intent = new Intent(SupervisarResumenActivity.this, SupervisarFacturaActivity.class);
                    Bundle b = new Bundle();
                    b.putString("user",user);
                    b.putString("fecha",line.trim());
                    b.putLong("sucursal",sucursal);
                    intent.putExtra("user",user);
                    intent.putExtra("fecha",line.trim());
                    intent.putExtra("sucursal",sucursal);
                    startActivity(intent);
                    break;
                }
                i++;
            }
        }
    };
}
