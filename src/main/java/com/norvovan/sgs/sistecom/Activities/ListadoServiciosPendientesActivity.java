/*
 * Shows the services with a pending balance for a branch, area, sub-area, year and month, loading
 * further pages as the user scrolls to the end. onCreate fetches the first page with an empty
 * cursor, formats each service as a multi-line row and keeps the cursor string of the last
 * service; updateListView later sends that cursor after a delay and appends the new rows to the
 * list backing the adapter. The flags mLoading, mLastPage and userScrolled keep the scroll
 * listener from starting a load while one is pending or after an empty page. Tapping a row parses
 * its numbers and opens FacturaDatosActivity.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovan.sgs.sistecom.Beans.ListadoServicioPendiente;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.Utilities.DateAgo;
import com.norvovan.sgs.sistecom.Utilities.SwipeDetector;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ListadoServiciosPendientesActivity extends ListActivity {

    String usuario, password;
    /**
     * Filters taken from the intent; they are sent with every page request, the first one and each
     * later one.
     */
    long sucursal, area, areaSub, anio, mes;
    /**
     * Backing list of the adapter: every page appends here and notifyDataSetChanged redraws from
     * it.
     */
    ArrayList<String> servicios = new ArrayList<String>();
    /**
     * Holds only the latest page returned by the endpoint, not the whole list.
     */
    List<ListadoServicioPendiente> lista_servicios = new ArrayList<ListadoServicioPendiente>();

    //Cursor para realizar la paginación
    String cursor = "";

    EndpointsGoogle ee = new EndpointsGoogle();

    //Formato de la fecha
    DateFormat df = new SimpleDateFormat("dd/MMM/yyyy");

    //Formato numerico
    DecimalFormat fm = new DecimalFormat("#,##0.00");

    /* Adaptador para los resultados */
    ArrayAdapter<String> adapter;

    //Para realizar paginación en la lista y que se actualice al llegar al
    //final de la misma
    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    /**
     * mLoading is true from scheduling a load until its runnable finishes; mLastPage turns true
     * once a request returns no services and is never reset here, so no more pages are requested.
     */
    boolean mLoading = false, mLastPage = false;
    private boolean moreData = true;

    /**
     * Loading indicator shown while a page load is pending and hidden when it ends.
     */
    private RelativeLayout bottomLayout;
    private ListView lista;

    //Carga pendiente de la siguiente página; se cancela al destruir la actividad
    Handler handle = new Handler();

    //Atributo para detectar los scrolls tactiles
    boolean userScrolled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);

        SharedPreferences prefs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefs.getString("usuario", "");
        password = prefs.getString("contrasenia", "");

        sucursal = getIntent().getLongExtra("sucursal", 0);
        area = getIntent().getLongExtra("area", 0);
        areaSub = getIntent().getLongExtra("areaSub", 0);
        // Year and month chosen on the month list; 0 when absent.
        anio = getIntent().getLongExtra("anio", 0);
        mes = getIntent().getLongExtra("mes", 0);

        bottomLayout = findViewById(R.id.loadItemsLayout_listView);
        lista = findViewById(android.R.id.list);

        //Obtenemos la respuesta que nos otorga el EndPoint y la envíamos a traves de una lista, para posteriormente
        //extraer y mostrar cada uno de sus atributos en un Array List
        lista_servicios = ee.mGetListadoServiciosPendientesUsuario(this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, area, areaSub, anio, mes, cursor);
        // With no services the message row is the only row and paging is switched off at once.
        if(lista_servicios.isEmpty()){
            servicios.add("\n\n\nNo se encontraron servicios con saldo pendiente...\n\n\n");
            mLastPage = true;
        } else{
            for (int i = 0; i < lista_servicios.size(); i++){
                // Each row has labelled lines "Sucursal: n - ...", "Área", "Sub-área", "Abonado: n
                // - ...", "Servicio: n - ..." and "Saldo: Q.1,234.50 - ..."; the click handler
                // reads the number before the first dash on three of them, so format and parser
                // must match.
                String registro = " " + "\nSucursal: " + Long.toString(lista_servicios.get(i).getSucursal()) + " - " + lista_servicios.get(i).getSucursalEstablecimiento() + "\n"
                        + "Área: " + Long.toString(lista_servicios.get(i).getArea()) + " - " + lista_servicios.get(i).getAreaDescripcion() + "\n"
                        + "Sub-área: " + Long.toString(lista_servicios.get(i).getAreaSub()) + " - " + lista_servicios.get(i).getAreaSubDescripcion() + "\n"
                        + "Abonado: " + Long.toString(lista_servicios.get(i).getAbonado()) + " - " + lista_servicios.get(i).getNombre() + "\n"
                        + "Servicio: " + Long.toString(lista_servicios.get(i).getServicio()) + " - " + lista_servicios.get(i).getDireccion() + "\n"
                        + "Saldo: Q." + fm.format(lista_servicios.get(i).getSaldo()) + " - " + lista_servicios.get(i).getSaldoDescripcion();
                // The last-payment line is added only when a date exists, giving the relative age
                // from DateAgo and the date as dd/MMM/yyyy.
                if(lista_servicios.get(i).getUltimoPago() != null) {
                    registro += "\nÚltimo pago: " + DateAgo.getAgo(lista_servicios.get(i).getUltimoPago()) + " ("
                            + df.format(lista_servicios.get(i).getUltimoPago()) + ")";
                }
                registro += "\n ";
                servicios.add(registro);
                // Overwritten on each row, so after the loop it holds the last service's cursor,
                // which the next page request continues from.
                this.cursor = lista_servicios.get(i).getCursorString();
            }
        }

        //Crea un nuevo swipe Detector
        swipeDetector = new SwipeDetector();

        // Registra el swipe detector a la vista
        lista.setOnTouchListener(swipeDetector);

        //Opcioneria al hacer click sobre la lista
        lista.setOnItemClickListener(mItemClickListener);

        //Agregamos la lista al adaptador y el adaptador a la vista
        adapter = new ArrayAdapter<String>(getListView().getContext(), android.R.layout.simple_list_item_1, servicios);
        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll arms the loader, so reaching the end without one
                // starts no load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    userScrolled = true;
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //Si el usuario ha hecho scroll y la lista ya llegó al final...
                if(userScrolled && (firstVisibleItem + visibleItemCount == totalItemCount)){
                    if(mLoading == false && mLastPage == false){
                        // Cleared before loading so another touch scroll is needed before the next
                        // page is requested.
                        userScrolled = false;
                        updateListView();
                    }
                }
            }
        });
    } //END onCreate

    SwipeDetector swipeDetector;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            TextView msj = (TextView) v;
            String objSucursalServicio = msj.getText().toString();
            StringTokenizer tokens = new StringTokenizer(objSucursalServicio, "\n", false);
            // The row's own numbers; the branch filter of the list stays as it was opened.
            long sucursal = 0, abonado = 0, servicio = 0;
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                // Only the label lines count: names and addresses may hold the same words.
                if (token.startsWith("Sucursal: ")) {
                    // For "Sucursal: 12 - name" the text between the colon and the space before
                    // the first dash is " 12", trimmed to 12.
                    sucursal = Long.parseLong(token.substring(token.indexOf(":") + 1, token.indexOf("-") - 1).trim());
                }
                if (token.startsWith("Abonado: ")) {
                    abonado = Long.parseLong(token.substring(token.indexOf(":") + 1, token.indexOf("-") - 1).trim());
                }
                if (token.startsWith("Servicio: ")) {
                    servicio = Long.parseLong(token.substring(token.indexOf(":") + 1, token.indexOf("-") - 1).trim());
                }
            }

            // All three numbers must be nonzero, so the empty-result message row opens nothing.
            if (sucursal != 0 && abonado != 0 && servicio != 0) {
                Intent i = new Intent(ListadoServiciosPendientesActivity.this, FacturaDatosActivity.class);
                i.putExtra("sucursal", sucursal);
                i.putExtra("abonado", abonado);
                i.putExtra("servicio", servicio);
                startActivity(i);
            }

        }
    };

    /**
     * Schedules the next page fetch 20000 ms later on this activity's handler and shows the
     * loading layout meanwhile; the runnable uses the cursor saved from the previous page and
     * appends to the same backing list.
     */
    private void updateListView() {
        //Evita que se programe otra carga mientras esta sigue pendiente
        mLoading = true;
        //Mostramos la carga y añadimos un tiempo de espera
        bottomLayout.setVisibility(View.VISIBLE);
        handle.postDelayed(new Runnable() {
            @Override
            public void run(){
                //Enviamos a llamar a nuestro endpoint con el nuevo cursor para traer los siguentes registros que las tablas tienen no mostrados
                mLoading = true;
                lista_servicios = ee.mGetListadoServiciosPendientesUsuario(ListadoServiciosPendientesActivity.this, getResources().getString(R.string.empresa_id), usuario, password, sucursal, area, areaSub, anio, mes, cursor);
                // An empty next page appends the message row below the existing rows and sets
                // mLastPage, ending further loads.
                if(lista_servicios.isEmpty()){
                    servicios.add("\n\n\nNo se encontraron servicios con saldo pendiente...\n\n\n");
                    mLastPage = true;
                } else{
                    for (int i = 0; i < lista_servicios.size(); i++){
                        String registro = " " + "\nSucursal: " + Long.toString(lista_servicios.get(i).getSucursal()) + " - " + lista_servicios.get(i).getSucursalEstablecimiento() + "\n"
                                + "Área: " + Long.toString(lista_servicios.get(i).getArea()) + " - " + lista_servicios.get(i).getAreaDescripcion() + "\n"
                                + "Sub-área: " + Long.toString(lista_servicios.get(i).getAreaSub()) + " - " + lista_servicios.get(i).getAreaSubDescripcion() + "\n"
                                + "Abonado: " + Long.toString(lista_servicios.get(i).getAbonado()) + " - " + lista_servicios.get(i).getNombre() + "\n"
                                + "Servicio: " + Long.toString(lista_servicios.get(i).getServicio()) + " - " + lista_servicios.get(i).getDireccion() + "\n"
                                + "Saldo: Q." + fm.format(lista_servicios.get(i).getSaldo()) + " - " + lista_servicios.get(i).getSaldoDescripcion();
                        if(lista_servicios.get(i).getUltimoPago() != null) {
                            registro += "\nÚltimo pago: " + DateAgo.getAgo(lista_servicios.get(i).getUltimoPago()) + " ("
                                    + df.format(lista_servicios.get(i).getUltimoPago()) + ")";
                        }
                        registro += "\n ";
                        servicios.add(registro);
                        // Advances the cursor so each later load continues after the last service
                        // shown.
                        cursor = lista_servicios.get(i).getCursorString();
                    }
                }

                if(adapter!=null)
                    adapter.notifyDataSetChanged();

                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "Listado actualizado.",
                        Toast.LENGTH_SHORT).show();

                //Removemos la carga
                bottomLayout.setVisibility(View.GONE);
                // Cleared only after the rows are added, letting the scroll listener schedule
                // another page.
                mLoading = false;
            }
        }, 20000);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending page load so its runnable does not run against this destroyed activity's
        // views.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
