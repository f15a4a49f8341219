/*
 * Reads the logged-in user's credentials from the "InfoDeUsuario" preferences. Each tap of the
 * unlock button sends them, with the company id and the typed user name, to EndpointsGoogle, and
 * the screen shows the description from the returned Usuario.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

/**
 * The supervisor names a locked user and the server unlocks it; the server's message is shown.
 */
public class ActivityDesbloquearUsuario extends AppCompatActivity {
    String usuario, password;
    EditText etUsuarioBloqueado;
    TextView tvRespuesta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desbloquear_usuario);
        setTitle(R.string.desbloquear);
        // Lifts all thread-policy checks so that the blocking call in desbloquear, which runs on
        // the main thread from the click handler, is not rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SharedPreferences sharedPref = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE);
        // A missing key falls back to an empty string, and that empty value is sent as it is.
        usuario = sharedPref.getString("usuario", "");
        password = sharedPref.getString("contrasenia", "");

        etUsuarioBloqueado = findViewById(R.id.etUsuarioBloqueado);
        tvRespuesta = findViewById(R.id.tvRespuesta);
        Button btnDesbloquear = findViewById(R.id.btnDesbloquear);
        btnDesbloquear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                desbloquear();
            }
        });
    }

    public void desbloquear() {
        EndpointsGoogle ee = new EndpointsGoogle();
        // The typed name is trimmed, so " user01 " is sent as "user01". The screen waits until
        // this call returns.
        Usuario usr = ee.mDesbloquearUsuario(this, getResources().getString(R.string.empresa_id), usuario, password,
                etUsuarioBloqueado.getText().toString().trim());
        tvRespuesta.setText(usr.getDescripcion());
    }
}
