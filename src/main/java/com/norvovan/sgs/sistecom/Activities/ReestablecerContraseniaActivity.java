/*
 * Lets a user set a new password. The current user and password arrive as intent extras. The new
 * password must be at least 6 characters and match its confirmation. It is then sent to
 * EndpointsGoogle.mActivarUsuario with the company id, user and current password. On success
 * LoginActivity opens. Otherwise the service's description is shown and both fields are cleared.
 * Cancel also opens LoginActivity.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

public class ReestablecerContraseniaActivity extends AppCompatActivity {
    String usuario, contrasenia;
    EditText etNuevaContrasena,
            etConfirmarContrasena;
    TextView tvRespuesta;
    Usuario  usr;

    Button  btnAceptar,
            btnCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restablecer_password);

        Bundle extras   =   getIntent().getExtras();
        // The launching intent must carry extras with the user and current password. They are sent
        // unchanged as the credentials for the change.
        usuario         =   extras.getString("usuario");
        contrasenia     =   extras.getString("contrasenia");

        etNuevaContrasena       =   findViewById(R.id.etNuevaContrasena);
        etConfirmarContrasena   =   findViewById(R.id.etConfirmarContrasena);

        btnAceptar      =   findViewById(R.id.btnAceptar);
        btnCancelar     =   findViewById(R.id.btnCancelar);
        tvRespuesta     =   findViewById(R.id.tvRespuesta);

        btnAceptar.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                aceptar();
            }
        });

        btnCancelar.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                cancelar();
            }
        });

    }
    public void aceptar() {
        // The check counts any characters, not only digits. For example, "abc123" has 6 and
        // passes, while "abc12" is rejected.
        if(etNuevaContrasena.getText().toString().length()>=6){    //Si la nueva contraseña tiene al menos 6 digítos...
            if(etNuevaContrasena.getText().toString().equals(etConfirmarContrasena.getText().toString())){  //Validando que la nueva contraseña y la confirmación de la misma coincidan...
                usr = new Usuario();
                EndpointsGoogle ee = new EndpointsGoogle();
                // The reply's description is shown in tvRespuesta whether the change succeeded or
                // not.
                usr = ee.mActivarUsuario(getResources().getString(R.string.empresa_id), usuario, contrasenia, etNuevaContrasena.getText().toString());
                tvRespuesta.setText(usr.getDescripcion());
                if (usr.getResultado()){
                    // LoginActivity is started without finishing this screen.
                    Intent intent = new Intent(ReestablecerContraseniaActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast notificacion;
                    notificacion = Toast.makeText(this, usr.getDescripcion(), Toast.LENGTH_SHORT);
                    // Both fields are cleared on every failure, so the user must retype the
                    // password and its confirmation.
                    etNuevaContrasena.setText("");
                    etConfirmarContrasena.setText("");
                    notificacion.show();
                }
            }else{
                Toast notificacion;
                notificacion = Toast.makeText(this, "Las contraseñas no coinciden", Toast.LENGTH_SHORT);
                etNuevaContrasena.setText("");
                etConfirmarContrasena.setText("");
                notificacion.show();
            }
        } else {
            Toast notificacion;
            notificacion = Toast.makeText(this, "La contraseña debe tener al menos 6 digitos", Toast.LENGTH_SHORT);
            etNuevaContrasena.setText("");
            etConfirmarContrasena.setText("");
            notificacion.show();
        }
    }
    /**
     * Returns to LoginActivity without calling the service. This screen is not finished.
     */
    public void cancelar() {
        Intent intent = new Intent(ReestablecerContraseniaActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
