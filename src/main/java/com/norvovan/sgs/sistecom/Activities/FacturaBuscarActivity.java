package com.norvovan.sgs.sistecom.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.Clientes;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.util.ArrayList;

/**
 * First screen of a new invoice: looks up the clients of a sucursal by name or subscriber number
 * and lists them in FacturaCliente.
 */
public class FacturaBuscarActivity extends AppCompatActivity {

    /** Shared by the billing screens, also when this one never opened. */
    public static EndpointsGoogle ee = new EndpointsGoogle();

    EditText txt_sucursal, txt_buscar;
    String usuario, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factura_buscar);
        setTitle(getResources().getString(R.string.factura_buscar_titulo));

        SharedPreferences prefs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefs.getString("usuario", "");
        password = prefs.getString("contrasenia", "");

        txt_sucursal = findViewById(R.id.txt_sucursal);
        txt_buscar = findViewById(R.id.txt_buscar);
        Button btn_buscar = findViewById(R.id.btn_buscar);
        btn_buscar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buscar();
            }
        });
    }

    // busca los clientes y abre el listado (vacio si no hay coincidencias)
    public void buscar() {
        long sucursal;
        try {
            sucursal = Long.parseLong(txt_sucursal.getText().toString().trim());
        } catch (NumberFormatException e) {
            txt_sucursal.setError(getResources().getString(R.string.factura_ingrese_sucursal));
            txt_sucursal.requestFocus();
            return;
        }
        ArrayList<Clientes> clientes = ee.mBuscarClientes(this, getResources().getString(R.string.empresa_id),
                usuario, password, sucursal, txt_buscar.getText().toString().trim());

        Intent intent = new Intent(this, FacturaCliente.class);
        intent.putExtra("sucursal", sucursal);
        intent.putExtra("clientes", clientes);
        startActivity(intent);
    }
}
