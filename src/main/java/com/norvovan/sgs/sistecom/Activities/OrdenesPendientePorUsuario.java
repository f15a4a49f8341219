/*
 * Shows the logged-in user's technical orders as a paged list and opens the detail screen for a
 * tapped order. Credentials come from shared preferences. Each order from EndpointsGoogle is
 * turned into a multi-line text row, and a click parses that text back into fields using fixed
 * labels and offsets. The first page loads in onCreate with an empty cursor. After a touch scroll
 * reaches the end, updateListView fetches the next page 20 seconds later with the saved cursor and
 * appends it. The flags mLoading and mLastPage decide whether another page may be requested.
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

import com.norvovan.sgs.sistecom.Beans.OrdenTecnica;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class OrdenesPendientePorUsuario extends ListActivity {

    DateFormat df        = new SimpleDateFormat("dd/MMM/yyyy");
    DecimalFormat fm     = new DecimalFormat("#,##0.00");
    Calendar cal         = Calendar.getInstance(TimeZone.getTimeZone("GMT-6"));

    int anio    =   0;
    int mes     =   0;
    int dia     =   0;
    private ListView lista;
    private RelativeLayout bottomLayout; //Animacion...

    // Pending page loads; removed when the activity is destroyed.
    Handler handler = new Handler();

    /**
     * Empty for the first request. After each non-empty page it holds the cursor string of the
     * last order received, and the next request sends it.
     */
    String      cursor = "";

    String usuario, password;

    EndpointsGoogle ee = new EndpointsGoogle();
    /**
     * Display rows backing the adapter. New pages are appended to this same list object, so
     * notifyDataSetChanged shows them without building a new adapter.
     */
    ArrayList<String>   ordenes        =    new ArrayList<>();
    ArrayAdapter        <String>        adapter;

    /**
     * Replaced by each fetch; it holds only the most recent page.
     */
    List<OrdenTecnica>  lista_ordenes   =   new ArrayList<>();

    int mVisibleThreshold   =   5;
    int mCurrentPage        =   0;
    int mPreviousTotal      =   0;
    /**
     * Set when a page load is scheduled and cleared when the delayed fetch finishes, so scrolling
     * cannot queue a second load meanwhile.
     */
    boolean mLoading        =   false;
    /**
     * Becomes true once a fetch returns no orders. After that, onScroll never requests another
     * page.
     */
    boolean mLastPage       =   false;
    private boolean moreData = true;
    boolean userScrolled    =   false;

    TextView    txt_dia ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordenes);

        // Missing keys give empty strings, which are then sent to the service as the user and
        // password.
        SharedPreferences sharedpreferences = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario     =   sharedpreferences.getString("usuario","");
        password    =   sharedpreferences.getString("contrasenia","");

        bottomLayout    =   findViewById( R.id.loadItemsLayout_listViewOrdenes );
        lista           =   findViewById( android.R.id.list );

        // The first page is fetched directly in onCreate, before the list is shown, with the
        // cursor still empty.
        lista_ordenes = ee.mGetOrdenesPorUsuario(OrdenesPendientePorUsuario.this, getResources().getString(R.string.empresa_id), usuario, password, cursor);
        if (lista_ordenes.isEmpty()){
            // A placeholder row is shown instead of orders. Tapping it finds no known labels, so
            // the detail screen gets zeros and empty strings.
            ordenes.add("\n\n\nNo se encontraron órdenes...\n\n\n");
            mLastPage = true;
        } else {
            for (int i = 0; i < lista_ordenes.size(); i++) {
                // onItemClick depends on this exact layout. Labels, the parentheses and the line
                // order set the offsets it parses, so any change here must be matched there.
                String detalleOrden = "" +
                        "Sucursal: (" + lista_ordenes.get(i).getSucursal() + ") " + lista_ordenes.get(i).getSucursalEstablecimiento() +
                        "\nAbonado: (" + lista_ordenes.get(i).getAbonado() + ") " + lista_ordenes.get(i).getAbonadoNombre() +
                        "\nServicio: (" + lista_ordenes.get(i).getServicio() + ") " + lista_ordenes.get(i).getDireccion() +
                        "\nTipo: " + lista_ordenes.get(i).getTipoOrdenDescripcion() +
                        "\nOrden: " + lista_ordenes.get(i).getOrden() +
                        "\nEstado: " + lista_ordenes.get(i).getEstadoDescripcion().toUpperCase();
                ordenes.add(detalleOrden);
                // Overwritten on each pass, so it ends as the last order's cursor.
                cursor = lista_ordenes.get(i).getCursorString();
            }
        }
        lista.setOnItemClickListener(mItemClickListener);
        // The adapter wraps the ordenes list itself; later appends to that list reach the screen.
        adapter = new ArrayAdapter< >(getListView().getContext(), android.R.layout.simple_list_item_1, ordenes );
        getListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // onScroll also fires on layout, so paging waits until a real touch scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the user has scrolled to the end of the list
                if (userScrolled && (firstVisibleItem + visibleItemCount) == totalItemCount ) {
                    if (!mLoading && !mLastPage) {
                        // Reset so another real touch scroll is needed before the next page is
                        // requested.
                        userScrolled = false;
                        updateListView();
                    }
                }
            }
        });

    }


    private AdapterView.OnItemClickListener mItemClickListener	= new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Rows use simple_list_item_1, so each row view is a TextView holding the full order
            // text.
            String info = ((TextView) v).getText().toString();

            Long        sucursal = new Long(0),
                        abonado = new Long(0),
                        servicio = new Long(0),
                        orden = new Long(0);
            String      tipoOrden = "",
                        estado = "",
                        sucursalNombre = "",
                        clienteNombre = "",
                        servicioNombre = "";

            // Splits at newlines. Empty tokens from repeated newlines are not returned.
            StringTokenizer tokens= new StringTokenizer(info, "\n", false);
            String valor, encabezado;

            while (tokens.hasMoreTokens())
            {
                valor = tokens.nextToken();
                // The first five characters pick the field. Lines of five characters or fewer are
                // ignored.
                if (valor.length()>5) {
                    encabezado = valor.substring(0, 5);
                    if (encabezado.equals("Sucur")) {
                        // "Sucursal: (" is 11 characters, so for "Sucursal: (12) Centro" the
                        // digits run from index 11 to the ")", giving 12. The name is the trimmed
                        // text after the ")", here "Centro".
                        sucursal = Long.parseLong(valor.substring(11, valor.indexOf(")")).trim());
                        sucursalNombre = valor.substring(valor.indexOf(")") + 1, valor.length()).trim();

                    } else if (encabezado.equals("Abona")) {
                        // "Abonado: (" is 10 characters, so the number starts at index 10.
                        abonado = Long.parseLong(valor.substring(10, valor.indexOf(")")).trim());
                        clienteNombre = valor.substring(valor.indexOf(")") + 1, valor.length()).trim();

                    } else if (encabezado.equals("Servi")) {
                        // "Servicio: (" is 11 characters. The text after ")" is the address that
                        // the row was built from.
                        servicio = Long.parseLong(valor.substring(11, valor.indexOf(")")).trim());
                        servicioNombre = valor.substring(valor.indexOf(")") + 1, valor.length()).trim();

                    } else if (encabezado.equals("Tipo:")) {
                        // Offset 5 skips "Tipo:", and trim removes the space that follows.
                        tipoOrden = valor.substring(5, valor.length()).trim();
                    } else if (encabezado.equals("Orden")) {
                        // Offset 6 skips "Orden:". The rest must parse as a long, or parseLong
                        // throws.
                        orden = Long.parseLong(valor.substring(6, valor.length()).trim());
                    } else if (encabezado.equals("Estad")) {
                        // Offset 7 skips "Estado:". The value is the upper-cased state as built
                        // into the row.
                        estado = valor.substring(7, valor.length()).trim();
                    }
                }
            }
            Intent intent = new Intent(OrdenesPendientePorUsuario.this, OrdenDetalleActivity.class);
            Bundle extras = new Bundle();

            extras.putString("sucursal", Long.toString(sucursal));
            extras.putString("sucursalEstablecimiento", sucursalNombre);
            extras.putString("abonado", Long.toString(abonado));
            extras.putString("nombreAbonado", clienteNombre);
            extras.putString("servicio", Long.toString(servicio));
            extras.putString("direccion", servicioNombre);
            extras.putString("orden", Long.toString(orden));
            extras.putString("tipoOrden", tipoOrden);
            extras.putString("estado", estado);
            extras.putString("info", info);

            // The detail screen receives each parsed field as a string, plus the whole row text
            // under "info".
            intent.putExtra("sucursal", Long.toString(sucursal));
            intent.putExtra("sucursalEstablecimiento", sucursalNombre);
            intent.putExtra("info", info);
            intent.putExtra("abonado", Long.toString(abonado));
            intent.putExtra("nombreAbonado", clienteNombre);
            intent.putExtra("servicio", Long.toString(servicio));
            intent.putExtra("direccion", servicioNombre);
            intent.putExtra("orden", Long.toString(orden));
            intent.putExtra("tipoOrden", tipoOrden);
            intent.putExtra("estado", estado);

            startActivity(intent);
            // Finishing removes this list from the back stack, so leaving the detail screen does
            // not return to it.
            finish();
        }
    };

    /**
     * Schedules the next page load. The flag and the loading footer are set right away, but the
     * fetch itself runs later on the main thread.
     */
    private void updateListView(){

        mLoading = true;
        bottomLayout.setVisibility( View.VISIBLE );

        handler.postDelayed(new Runnable() {

            public void run() {

                mLoading = true;
                // Sends the cursor saved from the previous page, so the service continues after
                // the last order shown.
                lista_ordenes = ee.mGetOrdenesPorUsuario(OrdenesPendientePorUsuario.this, getResources().getString(R.string.empresa_id), usuario, password, cursor);
                if(lista_ordenes.isEmpty()){
                    // An empty page adds the placeholder at the end of the existing rows and stops
                    // further paging.
                    ordenes.add("\n\n\nNo se encontraron órdenes...\n\n\n");
                    mLastPage = true;
                } else {
                    for (int i = 0; i < lista_ordenes.size(); i++) {
                        String detalleOrden = "" +
                                "Sucursal: (" + lista_ordenes.get(i).getSucursal() + ") " + lista_ordenes.get(i).getSucursalEstablecimiento() +
                                "\nAbonado: (" + lista_ordenes.get(i).getAbonado() + ") " + lista_ordenes.get(i).getAbonadoNombre() +
                                "\nServicio: (" + lista_ordenes.get(i).getServicio() + ") " + lista_ordenes.get(i).getDireccion() +
                                "\nTipo: " + lista_ordenes.get(i).getTipoOrdenDescripcion() +
                                "\nOrden: " + lista_ordenes.get(i).getOrden() +
                                "\nEstado: " + lista_ordenes.get(i).getEstadoDescripcion().toUpperCase();
                        ordenes.add(detalleOrden);
                        cursor = lista_ordenes.get(i).getCursorString();
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                adapter.notifyDataSetChanged();

                Toast.makeText(getApplicationContext(), "Listado actualizado.", Toast.LENGTH_SHORT).show();

                // The footer is hidden only after the delayed fetch, so it stays visible for the
                // whole 20-second wait.
                bottomLayout.setVisibility( View.GONE );

                // Clearing the flag lets the next end-of-list scroll schedule another page.
                mLoading = false;
            }
        }, 20000);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed fetch so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
