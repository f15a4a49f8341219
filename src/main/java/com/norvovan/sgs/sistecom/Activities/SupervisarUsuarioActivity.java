/*
 * Lists the users of one branch with their invoice count, total and last settlement, and opens the
 * per-day summary of the tapped user. The branch code arrives as the "sucursal" extra and the
 * login comes from the "InfoDeUsuario" preferences. Both go into one EndpointsGoogle call, whose
 * results become multi-line list rows. The listener reads the user name back out of the row text
 * and forwards it with the same branch code.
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

import com.norvovan.sgs.sistecom.Beans.SupervisarPorUsuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class SupervisarUsuarioActivity extends ListActivity {
    String usuario, password;
    /**
     * This holds the value of the incoming extra, so the listener can hand the same branch on to
     * the summary screen.
     */
    long sucursal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisar_usuario);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Permits every operation on the main thread, so StrictMode does not flag the endpoint
        // call made later in onCreate.
        StrictMode.setThreadPolicy(policy);

        ListView listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(mItemClickListener);

        SharedPreferences sharedPref = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = sharedPref.getString("usuario", "");
        password = sharedPref.getString("contrasenia", "");

        Bundle extras = getIntent().getExtras();
        sucursal = extras.getLong("sucursal");

        EndpointsGoogle endpointsGoogle = new EndpointsGoogle();
        ArrayList <SupervisarPorUsuario> supervisarPorUsuario = endpointsGoogle.mSupervisarPorUsuario(this, this.getResources().getString(R.string.empresa_id), usuario, password, sucursal);
        ArrayList<String> usuarios = new ArrayList<>();

        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Last settlement times are shown down to the second at a fixed UTC-6 offset, regardless
        // of the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-6"));

        for (int i = 0; i < supervisarPorUsuario.size(); i++) {
            // The leading " \n" makes the user name the second newline-separated token, which is
            // the position the listener relies on.
            usuarios.add(" \n" + supervisarPorUsuario.get(i).getUsuario()+"\n"+supervisarPorUsuario.get(i).getNombre() + "\n" + "No. de Facturas: "+supervisarPorUsuario.get(i).getCantidadEmitidos() + "\n" + "Total: "+ supervisarPorUsuario.get(i).getMontoEmitido() + "\n" + "Ultima Liquidación: "+sdf.format(supervisarPorUsuario.get(i).getUltimaLiquidacion()) + "\n ");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getListView().getContext(), android.R.layout.simple_list_item_1, usuarios);
        getListView().setAdapter(adapter);
    }

    // The second line of the selected item holds the user name
    private AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {
        // For text " \n<user>\n<name>..." the tokenizer yields " " first and the user name second,
        // because empty tokens are skipped. That name is trimmed and sent as "user" together with
        // the branch code, and the loop ends after that one launch.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            String line = ((TextView)v).getText().toString();
            StringTokenizer tokenizer = new StringTokenizer(line, "\n", false);
            int i = 1;
            while (tokenizer.hasMoreTokens()) {
                line = tokenizer.nextToken();
                if(i == 2) {
                    Intent intent = new Intent(SupervisarUsuarioActivity.this, SupervisarResumenActivity.class);
                    Bundle b = new Bundle();
                    b.putLong("sucursal",sucursal);
                    b.putString("user",line.trim());
                    intent.putExtra("sucursal",sucursal);
                    intent.putExtra("user",line.trim());
                    startActivity(intent);
                    break;
                }
                i++;
            }
        }
    };
}
