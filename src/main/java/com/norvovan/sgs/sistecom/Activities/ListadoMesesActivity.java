/*
 * Loads the months with pending items for a branch, area and sub-area and shows one text row per
 * month; tapping a row opens the pending-services list for that month and year. onCreate reads the
 * stored credentials from shared preferences and the three filter ids from the launching intent,
 * fetches the months through EndpointsGoogle and builds each row as a multi-line string. The click
 * listener gets the month and year back by parsing that same row text, so the row format and the
 * parser must change together, while the filter ids kept in fields are forwarded unchanged.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.Beans.ListadoMeses;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ListadoMesesActivity extends ListActivity {

    String usuario, password;
    List<ListadoMeses> lista_meses = new ArrayList<ListadoMeses>();
    long sucursal, area, areaSub;

    EndpointsGoogle ee = new EndpointsGoogle();

    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);

        SharedPreferences prefs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefs.getString("usuario", "");
        password = prefs.getString("contrasenia", "");

        // Missing extras default to 0; these ids are only passed on, to the endpoint here and to
        // the next screen on click.
        sucursal = getIntent().getLongExtra("sucursal", 0);
        area = getIntent().getLongExtra("area", 0);
        areaSub = getIntent().getLongExtra("areaSub", 0);

        adapter = new ArrayAdapter<String>(this, R.layout.activity_listado);
        ListView lv = findViewById(android.R.id.list);
        lv.setOnItemClickListener(mItemClickListener);

        //Agregamos los meses a un listado y lo mostramos en nuestra activity
        lista_meses = ee.mGetListadoMeses(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, area, areaSub);
        ArrayList<String> meses = new ArrayList<String>();

        // An empty result becomes a single message row whose text has no "Mes" or "Año" label, so
        // tapping it opens nothing.
        if(lista_meses.isEmpty()){
            meses.add("\n\n\nNo se encontraron meses pendientes asociadas al área...\n\n\n");
        } else{
            for (int i = 0; i < lista_meses.size(); i++){
                // Each row reads like " \nMes: 3 - description\nAño: 2020\n ", and the click
                // parser depends on the "Mes: n - " and "Año: n" lines.
                String registro = " " + "\nMes: " + Long.toString(lista_meses.get(i).getMes()) + " - " + lista_meses.get(i).getMesDescripcion() + "\n"
                        + "Año: " + Long.toString(lista_meses.get(i).getAnio()) + "\n ";
                // Counters equal to zero are left out of the row.
                if(lista_meses.get(i).getEfectuados() != 0)
                    registro += "\nEfectuados: " + lista_meses.get(i).getEfectuados();
                if(lista_meses.get(i).getPendientes() != 0)
                    registro += "\nPendientes: " + lista_meses.get(i).getPendientes();
                if(lista_meses.get(i).getTotales() != 0)
                    registro += "\nTotales: " + lista_meses.get(i).getTotales();
                meses.add(registro);
            }
        }

        ArrayAdapter<String> adapterV = new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, meses);
        getListView().setAdapter(adapterV);
    } //END onCreate

    //Al hacer click sobre un mes se abre el listado de servicios pendientes
    //del mes y año seleccionados
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            TextView texto = (TextView) view;
            String texto_total = texto.getText().toString();
            long mes = 0, anio = 0;

            // Splits the row on newlines; for "Mes: 3 - description" the month is the text between
            // the colon and the space before the first dash, " 3" trimmed to 3, and for "Año:
            // 2020" it is everything after the colon.
            StringTokenizer tokens = new StringTokenizer(texto_total, "\n", false);
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if (token.contains("Mes"))
                    mes = Long.parseLong(token.substring(token.indexOf(":") + 1, token.indexOf("-") - 1).trim());
                if (token.contains("Año"))
                    anio = Long.parseLong(token.substring(token.indexOf(":") + 1).trim());
            }

            // Both values stay 0 unless their lines were found, so only real month rows launch the
            // next screen.
            if (anio != 0 && mes != 0) {
                Intent i1 = new Intent(ListadoMesesActivity.this, ListadoServiciosPendientesActivity.class);
                i1.putExtra("sucursal", sucursal);
                i1.putExtra("area", area);
                i1.putExtra("areaSub", areaSub);
                i1.putExtra("anio", anio);
                i1.putExtra("mes", mes);
                startActivity(i1);
            }
        }
    };
}
