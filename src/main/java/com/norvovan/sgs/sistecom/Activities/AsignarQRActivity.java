/*
 * Saves a typed QR code against one service on the server. The sucursal, abonado and servicio ids
 * come from the starting intent's extras and the credentials from the "InfoDeUsuario" preferences.
 * guardar sends them with the code when the save button is tapped. On success the screen closes;
 * on failure it stays open with the server's reason, so the code can be corrected and sent again.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.Respuesta;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

/**
 * Stores on the server the code of the QR label put on the service passed in the extras
 * (sucursal, abonado, servicio).
 */
public class AsignarQRActivity extends AppCompatActivity {

    String usuario, password;
    long sucursal, abonado, servicio;
    EditText txt_codigo_qr;

    EndpointsGoogle ee = new EndpointsGoogle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignar_qr);
        setTitle(R.string.qr_titulo);

        SharedPreferences prefs = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        usuario = prefs.getString("usuario", "");
        password = prefs.getString("contrasenia", "");

        Bundle extras = getIntent().getExtras();
        // Bundle.getLong returns 0 for a key that was not put, so a missing id is sent as 0.
        sucursal = extras.getLong("sucursal");
        abonado = extras.getLong("abonado");
        servicio = extras.getLong("servicio");

        txt_codigo_qr = findViewById(R.id.txt_codigo_qr);
        Button btn_guardar_qr = findViewById(R.id.btn_guardar_qr);
        btn_guardar_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();
            }
        });
    }

    private void guardar() {
        // Trimmed so that spaces around a scanned or typed code are not stored.
        String codigo = txt_codigo_qr.getText().toString().trim();
        Respuesta respuesta = ee.mAsignarQR(this, getResources().getString(R.string.empresa_id), usuario, password,
                sucursal, abonado, servicio, codigo);
        // Only codigo 200 counts as success; any other code shows the text from getRespuesta and
        // leaves the field as typed.
        if (respuesta.getCodigo() == 200) {
            Toast.makeText(this, "Se asignó el código QR al servicio.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, "Ocurrió un error al asignar el código QR: " + respuesta.getRespuesta(), Toast.LENGTH_LONG).show();
        }
    }
}
