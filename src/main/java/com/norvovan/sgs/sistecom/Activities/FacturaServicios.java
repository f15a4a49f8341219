/*
 * Lists the services of one subscriber and opens billing for the one tapped. onCreate reads the
 * stored user and password and the sucursal and abonado extras, asks EndpointsGoogle for the
 * services, and turns each into a multi-line text row. The click listener gets the service number
 * back by parsing the tapped row's text, not from the list, and starts FacturaDatosActivity with
 * sucursal, abonado and that number. The row format built in onCreate and the parsing in
 * onItemClick must stay in step.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Beans.Servicios;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FacturaServicios extends ListActivity {

    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with
     * the latest query result.
     */
    public static ArrayList<Servicios> lista_servicios = new ArrayList<Servicios>();
    ArrayAdapter<String> adapter;
    String usuario, password, nombre, nit;
    String MAC;
    long sucursal, abonado;
    boolean supervisor, tecnico, cobrador;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        /**
         * Recuperando nombre de usuario y clave de usuario
         */
        SharedPreferences preferences = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = preferences.getString("usuario", "");
        password = preferences.getString("contrasenia", "");

        /**
         * Extraendo los extras del intent
         */
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the starting Intent must carry extras;
        // getLong returns 0 for a missing key.
        sucursal = bundle.getLong("sucursal");
        abonado = bundle.getLong("abonado");

        adapter = new ArrayAdapter<String>(this, R.layout.activity_servicios);

        ListView lv = findViewById(android.R.id.list);
        lv.setOnItemClickListener(mItemClickListener);


        EndpointsGoogle endpoints = new EndpointsGoogle();
        lista_servicios = endpoints.mConsultaServicios(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, abonado);


        List<String> myStringList = new ArrayList<String>();

        // An empty result still gets one message row, so the list is never blank; tapping that row
        // reaches onItemClick like any other row.
        if (lista_servicios.isEmpty()) {
            myStringList.add("\n\n\nEl cliente no tiene servicios.\n\n\n");
        } else {
            for (int j = 0; j < lista_servicios.size(); j++) {
                // Each row begins with a line holding a single space, so the tokenizer in
                // onItemClick sees " " first; for service 123 the next token is "Servicio: 123".
                myStringList.add(" \nServicio: " + lista_servicios.get(j).getServicio() +
                        "\nÁrea: " + lista_servicios.get(j).getArea() + " - " + lista_servicios.get(j).getAreaDescripcion() +
                        "\nSub-Área: " + lista_servicios.get(j).getAreaSub() + " - " + lista_servicios.get(j).getAreaSubDescripcion() +
                        "\nDirección: " + lista_servicios.get(j).getAreaSubDescripcion() + " " + lista_servicios.get(j).getDireccion() +
                        "\nPlan: " + lista_servicios.get(j).getPlan() + " - " + lista_servicios.get(j).getPlanDescripcion() + " [Q " + Double.toString(lista_servicios.get(j).getPlanCuota()) + "]\n ");
            }
        }

        getListView().setAdapter(new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, myStringList));

    }

    // Al tocar un servicio se abre la facturación con el número de servicio leído del texto
    private AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            TextView texto = (TextView) v;
            String texto_total = texto.getText().toString();
            // Empty tokens are dropped, and the leading " " token fails the length check below, so
            // only labelled lines are examined.
            StringTokenizer st = new StringTokenizer(texto_total, "\n", false);
            // Stays 0 when no line starts with "Servi", as on the empty-result row, and that 0 is
            // then passed on as the service.
            long servicio = 0;
            while (st.hasMoreTokens()) {
                String linea = st.nextToken();
                if (linea.length() > 5) {
                    if (linea.substring(0, 5).equals("Servi")) {
                        // "Servicio: " is ten characters, so substring(10) of "Servicio: 123"
                        // gives "123"; a non-numeric remainder makes parseLong throw.
                        servicio = Long.parseLong(linea.substring(10, (linea.length())).trim());
                        continue;
                    } else if (linea.substring(0, 5).equals("Área:")) {
                        Long.parseLong(linea.substring(6, (linea.indexOf("-") - 1)).trim());
                        continue;
                    } else if (linea.substring(0, 5).equals("Sub-Á")) {
                        linea.substring((linea.indexOf("-", 5) + 1)).trim();
                        continue;
                    } else if (linea.substring(0, 5).equals("Direc")) {
                        linea.substring(11).trim();
                        continue;
                    }
                }
            }

            Intent i = new Intent(FacturaServicios.this, FacturaDatosActivity.class);
            i.putExtra("sucursal", sucursal);
            i.putExtra("abonado", abonado);
            i.putExtra("servicio", servicio);
            startActivity(i);

        }
    };


}
