/*
 * Lists the sub-areas assigned to the logged-in user and opens the month listing for the one
 * tapped. onCreate fetches them from EndpointsGoogle with the stored credentials and shows each as
 * a labelled text row. The click listener reads sucursal, area and sub-area back out of the tapped
 * row's text by their labels and passes them to ListadoMesesActivity. The labels written in
 * onCreate must match the prefixes checked in onItemClick.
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

import com.norvovan.sgs.sistecom.Beans.ListadoAreaSub;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ListadoAreasSubActivity extends ListActivity {

    ArrayAdapter<String> adapter;

    List<ListadoAreaSub> lista_areas_sub = new ArrayList<ListadoAreaSub>();

    String usuario, password;

    EndpointsGoogle ee = new EndpointsGoogle();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);

        /**
         * Recuperando nombre de usuario y clave de usuario
         */
        SharedPreferences preferences = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = preferences.getString("usuario", "");
        password = preferences.getString("contrasenia", "");

        adapter = new ArrayAdapter<String>(this, R.layout.activity_listado);

        ListView lv = findViewById(android.R.id.list);
        lv.setOnItemClickListener(mItemClickListener);

        lista_areas_sub = ee.mGetListadoAreasSub(this, getResources().getString(R.string.empresa_id), usuario, password);

        List<String> myStringList = new ArrayList<String>();

        // With no results a single message row is shown; it carries none of the labels, so tapping
        // it parses nothing and opens nothing.
        if (lista_areas_sub.isEmpty()) {
            myStringList.add("\n\n\nNo se encontraron áreas asociadas al cobrador...\n\n\n");
        } else {
            for (int i = 0; i < lista_areas_sub.size(); i++) {
                // Example row for sucursal 1, area 2, sub-area 7: " \nSucursal: 1\nÁrea:
                // 2\nSub-área: 7\n" followed by the description on its own unlabelled line.
                myStringList.add(" \nSucursal: " + Long.toString(lista_areas_sub.get(i).getSucursal()) +
                        "\nÁrea: " + Long.toString(lista_areas_sub.get(i).getArea()) +
                        "\nSub-área: " + lista_areas_sub.get(i).getAreaSub() +
                        "\n" + lista_areas_sub.get(i).getDescripcion() + "\n ");
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, myStringList);
        getListView().setAdapter(adapter);

    }

    // Al tocar una sub-área se abre el listado de meses con la sucursal, área y sub-área leídas del texto
    private AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            TextView texto = (TextView) v;
            String texto_total = texto.getText().toString();
            StringTokenizer st = new StringTokenizer(texto_total, "\n", false);
            long sucursal = 0;
            long area = 0;
            long area_sub = 0;
            while (st.hasMoreTokens()) {
                String linea = st.nextToken();

                // Only the label lines count: the description line may hold the same words.
                if (linea.startsWith("Sucursal: ")) {
                    // Everything after the first ":" is trimmed and parsed, so "Sucursal: 1" gives
                    // 1; a non-numeric value makes parseLong throw.
                    sucursal = Long.parseLong(linea.substring(linea.indexOf(":") + 1).trim());
                }
                if (linea.startsWith("Área: ")) {
                    area = Long.parseLong(linea.substring(linea.indexOf(":") + 1).trim());
                }
                if (linea.startsWith("Sub-área: ")) {
                    area_sub = Long.parseLong(linea.substring(linea.indexOf(":") + 1).trim());
                }
            }

            // 0 marks a value that was not found, so a row missing any label, or holding a real 0,
            // opens nothing.
            if ((sucursal != 0) && (area != 0) && (area_sub != 0)) {
                Intent i = new Intent(ListadoAreasSubActivity.this, ListadoMesesActivity.class);
                /**
                 * Ingresando plus al activity con la sucursal, area, subarea
                 */
                i.putExtra("sucursal", sucursal);
                // The sub-area travels under the key "areaSub", while the other two keys match
                // their variable names.
                i.putExtra("area", area);
                i.putExtra("areaSub", area_sub);
                startActivity(i);
            }

        }
    };

}
