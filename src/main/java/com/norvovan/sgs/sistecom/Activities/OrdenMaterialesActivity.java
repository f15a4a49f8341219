/*
 * Loads the user's materials for the sucursal from EndpointsGoogle and builds one row per
 * material, each with its stock and a quantity field. Whether the screen finishes an order or only
 * lists materials depends on whether the intent carries an "orden" extra. In order mode,
 * finalizarOrden reads the fields by the same index as lista_materiales, keeps only positive
 * quantities and sends them as two parallel arrays. Success returns to MenuActivity; failure shows
 * the server's reason and leaves the fields for another try.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.MaterialUsuario;
import com.norvovan.sgs.sistecom.Beans.Respuesta;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Materials assigned to the user in one sucursal, with their stock. Started from OrdenDetalleActivity with an
 * order, it takes the quantity used of each material and finishes the order on the server, which lowers the
 * user's stock. Started from the materials notification (sucursal only, no order), it only lists them.
 */
public class OrdenMaterialesActivity extends AppCompatActivity {

    long sucursal;
    long abonado;
    long servicio;
    long orden;
    boolean conOrden;
    String usuario, password;

    /**
     * The pattern "#,##0.##" groups thousands and keeps at most two decimals, e.g. 1234.5 shows as
     * "1,234.5" where the default locale groups with commas.
     */
    DecimalFormat fm = new DecimalFormat("#,##0.##");
    EndpointsGoogle ee = new EndpointsGoogle();
    List<MaterialUsuario> lista_materiales = new ArrayList<>();
    /**
     * One field per material, in the order of lista_materiales; finalizarOrden relies on the same
     * index in both lists.
     */
    List<EditText> cantidades = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orden_materiales);

        SharedPreferences sharedpreferences = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = sharedpreferences.getString("usuario", "");
        password = sharedpreferences.getString("contrasenia", "");

        // OrdenDetalleActivity puts abonado, servicio and orden as Long objects, which getLongExtra reads; the
        // notification puts only sucursal.
        sucursal = getIntent().getLongExtra("sucursal", 0);
        abonado = getIntent().getLongExtra("abonado", 0);
        servicio = getIntent().getLongExtra("servicio", 0);
        orden = getIntent().getLongExtra("orden", 0);
        // The presence of the extra, not its value, picks the mode, since a missing orden also
        // reads as 0.
        conOrden = getIntent().hasExtra("orden");

        TextView txtTitulo = findViewById(R.id.txt_materiales_titulo);
        LinearLayout llMateriales = findViewById(R.id.ll_materiales);
        Button btnFinalizar = findViewById(R.id.btn_finalizar_orden);

        if (conOrden) {
            setTitle("Finalizar Orden: " + orden);
            txtTitulo.setText("Ingrese la cantidad usada de cada material en la orden " + orden);
        } else {
            setTitle("Materiales asignados");
            txtTitulo.setText("Materiales asignados en la sucursal " + sucursal);
        }

        // A blocking call whose result replaces the empty list the field started with.
        lista_materiales = ee.mGetMaterialesUsuario(OrdenMaterialesActivity.this,
                getResources().getString(R.string.empresa_id), usuario, password, sucursal);
        // With no materials only this message is shown; in order mode the button stays and sends
        // empty arrays.
        if (lista_materiales.isEmpty()) {
            TextView vacio = new TextView(this);
            vacio.setText("No tiene materiales asignados.");
            llMateriales.addView(vacio);
        }
        for (int i = 0; i < lista_materiales.size(); i++) {
            // Inflated against llMateriales for its layout params but not attached; addView below
            // adds it.
            View fila = getLayoutInflater().inflate(R.layout.item_orden_material, llMateriales, false);
            TextView txtMaterial = fila.findViewById(R.id.txt_material);
            EditText txtCantidad = fila.findViewById(R.id.txt_material_cantidad);
            txtMaterial.setText("(" + lista_materiales.get(i).getMaterial() + ") " +
                    lista_materiales.get(i).getMaterialDescripcion() +
                    "\nExistencia: " + fm.format(lista_materiales.get(i).getInventarioActual()));
            // Hidden in list mode but still added to cantidades, so indices keep matching
            // lista_materiales.
            if (!conOrden) {
                txtCantidad.setVisibility(View.GONE);
            }
            cantidades.add(txtCantidad);
            llMateriales.addView(fila);
        }

        if (conOrden) {
            btnFinalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalizarOrden();
                }
            });
        } else {
            btnFinalizar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the materials with a quantity (an empty field counts as none used); on codigo 200 the order is
     * finished and the menu is shown.
     */
    void finalizarOrden() {
        List<Long> usados = new ArrayList<>();
        List<Double> cantidadesUsadas = new ArrayList<>();
        for (int i = 0; i < lista_materiales.size(); i++) {
            String texto = cantidades.get(i).getText().toString().trim();
            double cantidad;
            try {
                // An empty field counts as 0. Any text that does not parse stops the whole send
                // after the toast, so nothing reaches the server.
                cantidad = texto.isEmpty() ? 0 : Double.parseDouble(texto);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Cantidad no válida: " + texto, Toast.LENGTH_LONG).show();
                return;
            }
            // Zero and negative quantities are left out. For example, fields "2", "" and "0.5"
            // send the MaterialUsuario ids of rows 0 and 2 with quantities 2.0 and 0.5.
            if (cantidad > 0) {
                usados.add(lista_materiales.get(i).getMaterialUsuario());
                cantidadesUsadas.add(cantidad);
            }
        }
        // Copies to primitive arrays for mFinalizarOrden; entry i of both arrays describes the
        // same material.
        long[] materiales = new long[usados.size()];
        double[] cantidadesMateriales = new double[usados.size()];
        for (int i = 0; i < usados.size(); i++) {
            materiales[i] = usados.get(i);
            cantidadesMateriales[i] = cantidadesUsadas.get(i);
        }

        Respuesta respuesta = ee.mFinalizarOrden(OrdenMaterialesActivity.this,
                getResources().getString(R.string.empresa_id), usuario, password,
                sucursal, abonado, servicio, orden, materiales, cantidadesMateriales);
        // Any code other than 200 shows the reason in a dialog and keeps this screen with its
        // typed quantities.
        if (respuesta.getCodigo() != 200) {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrdenMaterialesActivity.this);
            builder.setTitle("Error");
            builder.setMessage(respuesta.getRespuesta());
            builder.setPositiveButton("ACEPTAR", null);
            builder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), "Orden finalizada.", Toast.LENGTH_LONG).show();
            // CLEAR_TOP also closes the order's detail screen that started this one.
            Intent intent = new Intent(OrdenMaterialesActivity.this, MenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
