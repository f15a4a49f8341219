/*
 * Shows the clients passed in by the previous screen as a tappable list and, after optional
 * confirmations, opens billing for the chosen subscriber. onCreate reads the login credentials
 * from shared preferences and the branch and client list from the intent extras, then renders each
 * client as one multi-line string. The click listener recovers the subscriber number, status and
 * area flag by reparsing the tapped row's text, so its token positions depend on the exact layout
 * built in onCreate. Depending on those flags it shows up to two Yes/No dialogs before
 * getServicios queries the services and starts either the single-service billing screen or the
 * service picker, then finishes this activity.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvovan.sgs.sistecom.Beans.Clientes;
import com.norvovan.sgs.sistecom.Beans.Servicios;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FacturaCliente extends ListActivity {

    /**
     * Replaced in onCreate by the list from the "clientes" extra; both the row builder and the
     * click listener's empty check read it.
     */
    ArrayList<Clientes> lista_clientes = new ArrayList<>(); // lista de los clientes
    /**
     * Filled by cargarClientes; the list view shown on screen gets its own separate adapter at the
     * end of onCreate.
     */
    ArrayAdapter<String> adapter;
    /**
     * Login credentials taken from shared preferences and sent with each service query in
     * getServicios.
     */
    String usuario;
    String password;
    /**
     * Branch from the intent extra; each call to getServicios passes this field rather than a
     * client's own branch.
     */
    long sucursal;
    boolean supervisor;
    boolean cobrador;
    boolean tecnico;
    /**
     * True when the tapped row's status line reads [ACTIVO]; set by the click listener and read
     * again inside the first dialog's Yes callback.
     */
    boolean pasa;
    /**
     * Starts true on each click and turns false when the row's seventh token carries the
     * not-in-your-list marker.
     */
    boolean pasaArea;
    /**
     * Holds the parsed subscriber for the deferred dialog callbacks, because the listener's local
     * abonado is reassigned in its loop and so cannot be captured by an anonymous class.
     */
    long abonadoSeleccionado =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factura_cliente);

        //valores guardados desde el login
        SharedPreferences prefs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        this.usuario = prefs.getString("usuario","");
        this.password = prefs.getString("contrasenia","");
        this.supervisor = prefs.getBoolean("supervisor",false);
        this.cobrador = prefs.getBoolean("cobrador",false);
        this.tecnico = prefs.getBoolean("tecnico",false);
        //obtenemos los valores de la otra actividad
        Bundle extras = getIntent().getExtras();
        // getLong yields 0 when the extra is absent.
        this.sucursal = extras.getLong("sucursal");
        this.lista_clientes = (ArrayList<Clientes>) extras.getSerializable("clientes");
        adapter = new ArrayAdapter<>(this, R.layout.activity_factura_cliente);
        ListView listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(mItemClickListener);

        ArrayList<String> arrayList = new ArrayList<>();

        // The placeholder row has no "Abonado: " line; tapping it does nothing.
        if(lista_clientes.isEmpty()) {
            // The blank lines only pad the single message row vertically.
            arrayList.add("\n\n\nNo se encontraron clientes\n\n\n");
        } else {

            for (int i = 0; i<lista_clientes.size(); i++) {

                // Token order matters to the click listener: with the newline tokenizer, " " is
                // token 0, the subscriber line token 1, name 2, area 3, address 4, status 5 and
                // the optional marker 6; an empty or multi-line name, area or address would shift
                // these, since empty tokens are dropped.
                String texto = " \n" +
                        "Abonado: " + Long.toString(this.lista_clientes.get(i).getAbonado()) +"\n" +
                        this.lista_clientes.get(i).getNombre() + "\n" +
                        this.lista_clientes.get(i).getAreaSub() + "\n" +
                        this.lista_clientes.get(i).getDireccion();

                // Only the code "A" counts as active; every other status is shown as cut off.
                if(lista_clientes.get(i).getEstado().equals("A")) {
                    texto += "\n[ACTIVO]";
                }else {
                    texto += "\n[CORTADO]";
                }

                if(!lista_clientes.get(i).getEsAreaSub()) {
                    texto += "\n[NO PERTENECE A SU LISTADO]";
                }

                // The trailing newline adds no token, as the tokenizer skips empty ones.
                texto += "\n";

                arrayList.add(texto);
            }
        }

        // Creamos un adaptador para cargar el arrayList al listView
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.getListView().getContext(),android.R.layout.simple_list_item_1,arrayList);
        // Hacemos referencia al listView y seteamos el adaptador con el arrayList
        ListView listaClientes = this.getListView();
        // simple_list_item_1 makes each row a TextView, which the click listener relies on when it
        // casts the clicked view.
        listaClientes.setAdapter(arrayAdapter);
    }

    // cargar los clientes al listView
    public void cargarClientes() {

        // Each entry shows branch, subscriber, name, NIT and address on separate lines; an empty
        // list adds one not-found message instead.
        if(!this.lista_clientes.isEmpty()) {
            for (int i = 0; i<lista_clientes.size(); i++) {
                long sucursal = this.lista_clientes.get(i).getSucursal();
                long abonado = this.lista_clientes.get(i).getAbonado();
                String nombre_franquicia = this.lista_clientes.get(i).getNombre();
                String nit = this.lista_clientes.get(i).getNit();
                String direccion = this.lista_clientes.get(i).getDireccion();
                String sucursal_res = "Sucursal: " + sucursal + "\n";
                String abonado_res = "Abonado: " + abonado + "\n";
                String nombre = nombre_franquicia + "\n";
                String nit_res = nit + "\n";
                String direccion_res = direccion;
                adapter.add(sucursal_res +
                            abonado_res +
                            nombre +
                            nit_res +
                            direccion_res);
            }
        } else {
            adapter.add("No se encontró el cliente");
        }
    }

    // Al seleccionar un elemento de la lista
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            // The placeholder row exists only when the list is empty, so this guard keeps the
            // parser from ever reading it.
            if (lista_clientes.isEmpty()) return;
            String res  = ((TextView) v).getText().toString();    // seleccionar el elemento de la lista
            long abonado = 0;
            String estado = "";
            String areaSub = "";
            int i = 0;
            // Both flags are reset per click so a previous selection cannot carry over into this
            // one.
            pasa = false;
            pasaArea = true;
            StringTokenizer st = new StringTokenizer(res, "\n", false);

                while (st.hasMoreTokens()) {
                    String linea = st.nextToken();
                    String test = linea;

                    // The prefix "Abonado: " is nine characters; for "Abonado: 1234" (13
                    // characters) the remainder "1234" is parsed to 1234, and a non-numeric
                    // remainder makes parseLong throw.
                    if(test.length() >9) {
                        String prueba = test.substring(0, 9); // prefijo de la linea del abonado

                        if(prueba.equals("Abonado: ")) {
                            abonado = Long.parseLong(test.substring(9, test.length()));
                        }
                    }

                    // i counts only non-empty tokens, so index 5 is the status line built in
                    // onCreate.
                    if (i == 5) {
                        estado = test.trim();
                    }

                    // Recomputed on every token, but estado only changes at index 5, so the final
                    // value reflects the status line; before that index pasa stays false.
                    if (estado.equals("[ACTIVO]")) {
                        pasa = true;
                    } else {
                        pasa = false;
                    }

                    // Index 6 exists only for rows marked outside the user's list; otherwise
                    // areaSub stays empty and pasaArea keeps true.
                    if(i==6) {
                        areaSub = test.trim();
                    }

                    if(areaSub.contains("NO PERTENECE")) {
                        pasaArea=false;
                    }

                i ++;
            }

            abonadoSeleccionado = abonado;

            // Four cases: outside the list and cut off asks twice, outside only or cut off only
            // asks once, and an active client in the user's own list goes straight to the query.
            if(!pasaArea && !pasa) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                builder.setTitle("Servicio de otro cobrador");
                builder.setMessage("El servicio no pertenece a su listado. ¿Desea continuar?");

                // En caso de que el usuario haga clic en el boton "SI"
                builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss(); // cerrar dialogo
                        // pasa is read when Yes is pressed; in this branch it was false, so the
                        // cut-off confirmation follows and only its Yes queries the services.
                        if(!pasa) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                            builder.setTitle("Abonado Cortado");
                            builder.setMessage("El abonado está CORTADO. ¿Desea continuar?");
                            // En caso de que el usuario haga clic en el boton "SI"
                            builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getServicios(getResources().getString(R.string.empresa_id), sucursal, abonadoSeleccionado);
                                    dialogInterface.dismiss(); // cerrar dialogo
                                }
                            });
                            // En caso de que el usuario haga clic en el boton "NO"
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss(); // cerrar dialogo
                                }
                            });
                            builder.create().show();
                        }
                    }
                });

                // En caso de que el usuario haga clic en el boton "NO"
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Choosing No runs no query; the activity stays open for another
                        // selection.
                        pasa = false;
                        dialogInterface.dismiss(); // cerrar dialogo
                    }
                });
                builder.create().show();

            } else if (!pasaArea && pasa) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                builder.setTitle("Servicio de otro cobrador");
                builder.setMessage("El servicio no pertenece a su listado. ¿Desea continuar?");

                // En caso de que el usuario haga clic en el boton "SI"
                builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss(); // cerrar dialogo
                                // The status here was active, so the single area confirmation is
                                // enough before the query.
                                getServicios(getResources().getString(R.string.empresa_id), sucursal, abonadoSeleccionado);
                    }
                });

                // En caso de que el usuario haga clic en el boton "NO"
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss(); // cerrar dialogo
                    }
                });
                builder.create().show();
            } else if(!pasa) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                builder.setTitle("Abonado Cortado");
                builder.setMessage("El abonado está CORTADO. ¿Desea continuar?");
                // En caso de que el usuario haga clic en el boton "SI"
                builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reached only for the user's own clients, so the cut-off confirmation is
                        // the only question asked.
                        getServicios(getResources().getString(R.string.empresa_id), sucursal, abonadoSeleccionado);
                        dialogInterface.dismiss(); // cerrar dialogo
                    }
                });
                // En caso de que el usuario haga clic en el boton "NO"
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pasa = false;
                        dialogInterface.dismiss(); // cerrar dialogo
                    }
                });
                builder.create().show();
            } else if (pasa) {
                // Uses the local abonado directly because no callback defers this call.
                getServicios(getResources().getString(R.string.empresa_id), sucursal, abonado);
            }
        }
    };

    private void getServicios(String empresa_id, long sucursal, long abonado) {
        EndpointsGoogle endpointGoogle = new EndpointsGoogle();
        // The call returns the service list directly, and its size chooses the next screen.
        ArrayList<Servicios> lista = endpointGoogle.mConsultaServicios(this,empresa_id,usuario,password,sucursal,abonado);

        Bundle bundle = new Bundle();
        if(lista.size()==1) {
            Intent intent = new Intent(this, FacturaDatosActivity.class);
            bundle.putLong("sucursal", lista.get(0).getSucursal());
            bundle.putLong("abonado", lista.get(0).getAbonado());
            bundle.putLong("servicio", lista.get(0).getServicio());
            bundle.putString("nombre", lista.get(0).getNombre());
            bundle.putString("nombreFacturar", lista.get(0).getNombreFacturar());
            bundle.putString("nit", lista.get(0).getNit());
            // The address joins the area description and the upper-cased, trimmed street address,
            // e.g. "Zona 1" and " calle 5 " give "Zona 1 CALLE 5".
            bundle.putString("direccion", lista.get(0).getAreaSubDescripcion() + " " + lista.get(0).getDireccion().toUpperCase().trim());
            bundle.putString("direccionFiscal", lista.get(0).getDireccionFiscal());
            bundle.putString("referencia", lista.get(0).getReferencia());
            bundle.putLong("area", lista.get(0).getArea());
            bundle.putString("areaDescripcion", lista.get(0).getAreaDescripcion());
            bundle.putString("areaSub", lista.get(0).getAreaSubDescripcion());

            // The single service's fields are passed as intent extras under these keys.
            intent.putExtra("sucursal", lista.get(0).getSucursal());
            intent.putExtra("abonado", lista.get(0).getAbonado());
            intent.putExtra("servicio", lista.get(0).getServicio());
            intent.putExtra("nombre", lista.get(0).getNombre());
            intent.putExtra("nombreFacturar", lista.get(0).getNombreFacturar());
            intent.putExtra("nit", lista.get(0).getNit());
            intent.putExtra("direccion", lista.get(0).getAreaSubDescripcion() + " " + lista.get(0).getDireccion().toUpperCase().trim());
            intent.putExtra("direccionFiscal", lista.get(0).getDireccionFiscal());
            intent.putExtra("referencia", lista.get(0).getReferencia());
            intent.putExtra("area", lista.get(0).getArea());
            intent.putExtra("areaDescripcion", lista.get(0).getAreaDescripcion());
            intent.putExtra("areaSub", lista.get(0).getAreaSubDescripcion());
            startActivity(intent);
        } else if(lista.size()>1) {
            Intent intent = new Intent(this, FacturaServicios.class);
            // The full list is handed over through a static field rather than the intent; only
            // branch and subscriber travel as extras.
            FacturaServicios.lista_servicios = lista;
            bundle.putLong("sucursal", sucursal);
            bundle.putLong("abonado", abonado);
            intent.putExtra("sucursal", sucursal);
            intent.putExtra("abonado", abonado);
            startActivity(intent);
        }
        // Runs for every list size, so an empty result closes this screen without opening another.
        finish();
    }
}
