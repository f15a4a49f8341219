/*
 * Runs the sign-in screen. On creation it starts a worker thread that checks connectivity and
 * whether the store page lists a different version, and it jumps straight to MenuActivity when the
 * InfoDeUsuario preferences already hold a session. attemptLogin checks the two fields and sends
 * the credentials through EndpointsGoogle on a worker thread. Back on the main thread, it routes
 * the user by the answer: to a password reset, to printer association, or to the menu. The success
 * paths save the company, user, password and role flags that MenuActivity reads and clears, and
 * register a Firebase messaging token with the server.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.Usuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.InetAddress;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoginActivity extends AppCompatActivity {
    private EditText usuario;
    private EditText password;
    private String descripcion;
    /**
     * Credentials captured from the text boxes when a login is attempted; the worker thread and
     * the token listeners read these fields rather than the boxes.
     */
    private String user;
    private String pass;
    private RelativeLayout rl;
    /**
     * Counts taps on the background layout; the tenth tap shows the version toast and resets it to
     * zero.
     */
    private int taps;
    /**
     * Copied from the last sign-in answer; a value of 0 sends the user to the password reset
     * screen before any role is looked at.
     */
    private int loggin;
    /**
     * Success flag and role flags from the last sign-in answer, copied on the main thread; the
     * role flags are saved to preferences when the sign-in succeeds.
     */
    private boolean tecnico, supervisor, cobrador,resultado;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        taps=0;
        // Lifts every StrictMode restriction on the main thread, so blocking calls made there,
        // such as the token registration inside the completion listeners, are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        usuario = findViewById(R.id.txt_usuario);
        password = findViewById(R.id.txt_password);
        rl=findViewById(R.id.rl);
        // Hidden version display: each tap on the background layout re-reads the package info and
        // bumps the counter.
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                taps++;
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Taps 1 to 9 do nothing visible; the tenth shows packageName, versionCode and
                // versionName in a long toast and resets the counter, so tap 20 shows it again.
                if (taps==10){
                    Toast.makeText(getApplicationContext(), pInfo.packageName+ " No: "+pInfo.versionCode+ " version: "+ pInfo.versionName, Toast.LENGTH_LONG).show();
                    taps=0;
                }
            }
        });

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button btn_ingresar = findViewById(R.id.btn_ingresar);
        btn_ingresar.setOnClickListener(new View.OnClickListener() {
            //en caso de que se presione el boton ingresar se llama a la funcion login
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteText();
            }
        });

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_sistecom);
        System.out.println(bm.toString());


        // The lookups use the network, which the main thread should not wait on, so they run on
        // their own thread and the dialogs are shown on the main thread.
        new Thread(new Runnable() {
            public void run() {
                final boolean conInternet = isInternetAvailable();
                // Short-circuit: when there is no connection, the store page is not fetched at all
                // and the version is treated as current, so only the connection dialog can appear.
                final boolean actualizada = !conInternet || appActualizada();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // When a saved session has already sent the user to the menu, onCreate has
                        // called finish() before this runs, and no dialog is attached to the
                        // closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        if (!conInternet) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle("No tiene conexi\u00f3n a internet. Verifique.");
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else if (!actualizada) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setTitle("Hay una nueva versi\u00f3n disponible");
                            builder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the store listing for this package through a market
                                    // URI.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=" + getApplicationContext().getPackageName())));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("Cancelar", null);
                            // Back and outside taps cannot close this dialog; the user has to pick
                            // Actualizar or Cancelar.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                });
            }
        }).start();


        if (getSharedPreferences("InfoDeUsuario", MODE_PRIVATE) != null) {
            SharedPreferences shareprefs = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE);
            String empresa_id = shareprefs.getString("empresa", "");
            String usuario_p = shareprefs.getString("usuario", "");
            String clave_p = shareprefs.getString("contrasenia", "");

            // A session counts as saved only when company, user and password are all non-empty;
            // these keys are written by the sign-in success paths below and wiped by
            // MenuActivity.cerrarSesion.
            if (!empresa_id.isEmpty() && !usuario_p.isEmpty() && !clave_p.isEmpty()) {
                startActivity(new Intent(this, MenuActivity.class));
                // Closing the login screen keeps it out of the back stack under the menu.
                finish();
            }
        }
    }

    /**
     * Checks the inputs, signs in on a worker thread and then picks the next screen on the main
     * thread from the returned Usuario.
     */
    private void attemptLogin() {

        user = usuario.getText().toString();
        pass = password.getText().toString();

        // The user field is checked first, so with both fields empty only the user error is set
        // and focused.
        if(user.equals("")){
            usuario.setError("Ingrese el usuario");
            usuario.requestFocus();
        }else if(pass.equals("")){
            password.setError("Ingrese la contrase\u00f1a");
        }else{

            // The sign-in waits on the network, so it runs on its own thread and its answer is
            // handled on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    EndpointsGoogle service = new EndpointsGoogle();
                    // The company id comes from a string resource, not from the user; this call
                    // blocks, which is why it runs off the main thread.
                    final Usuario usuario = service.mSignInUsuario(getResources().getString(R.string.empresa_id),user,pass);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Copying into fields and starting activities happen on the main
                            // thread, as view and activity calls require.
                            resultado = usuario.getResultado();
                            descripcion = usuario.getDescripcion();
                            supervisor = usuario.isSupervisor();
                            cobrador = usuario.isCobrador();
                            tecnico = usuario.isTecnico();
                            loggin = usuario.getLoggin();

                            if(resultado) {

                                // The password reset comes first: a user with loggin 0 goes to
                                // ReestablecerContraseniaActivity even if they are a collector,
                                // and nothing is saved to preferences.
                                if(loggin == 0){
                                    try {
                                        Intent intent = new Intent(LoginActivity.this, ReestablecerContraseniaActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("usuario",user);
                                        bundle.putString("contrasenia", pass);
                                        intent.putExtra("usuario",user);
                                        intent.putExtra("contrasenia", pass);
                                        // The login screen is not finished here, so leaving the
                                        // reset screen returns to this form.
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        alerta("Error al intentar activar el usuario: " + e.getMessage());
                                    }
                                }else if (cobrador && usuario.getMovilMacIds().size()==0){


                                    // The saved user name is the one the server returned, while
                                    // the password is the typed one; MenuActivity reads these keys
                                    // and the three role flags in its onCreate.
                                    SharedPreferences.Editor prefs = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE).edit();
                                    prefs.putString("empresa", usuario.getEmpresa());
                                    prefs.putString("usuario", usuario.getUsuario());
                                    prefs.putString("contrasenia", pass);
                                    prefs.putBoolean("supervisor", supervisor);
                                    prefs.putBoolean("cobrador", cobrador);
                                    prefs.putBoolean("tecnico", tecnico);
                                    prefs.apply();

                                    // Turns on automatic token generation, then asks for the
                                    // instance id token asynchronously; the session is already
                                    // saved whether or not the token step succeeds.
                                    FirebaseMessaging tokenregistro = FirebaseMessaging.getInstance();
                                    tokenregistro.setAutoInitEnabled(true);
                                    FirebaseInstanceId.getInstance().getInstanceId()
                                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                                @Override
                                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                                    // A failed token request is only logged; sign-in
                                                    // continues and no token is stored.
                                                    if (!task.isSuccessful()) {
                                                        Log.i(getString(R.string.DEBUG_FCM), "Fallo en la tarea");
                                                        return;
                                                    }

                                                    String token = task.getResult().getToken();
                                                    Log.i(getString(R.string.DEBUG_FCM), "Resultado: token obtenido");

                                                    EndpointsGoogle service = new EndpointsGoogle();
                                                    // Sends the token to the server together with the
                                                    // company id and the credentials held in the
                                                    // activity fields when the listener fires.
                                                    Usuario usuario = service.mAsociarTokenFCM(LoginActivity.this,
                                                            getResources().getString(R.string.empresa_id),
                                                            user,
                                                            pass,
                                                            token);

                                                    // Only a reply message of exactly "OK" stores the
                                                    // token under the token key.
                                                    if(usuario.getMsj().equals("OK")) {
                                                        Log.i(getString(R.string.DEBUG_FCM), "Token FCM registrado con \u00e9xito para el usuario: " + user);
                                                        SharedPreferences.Editor prefs = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE).edit();
                                                        prefs.putString("token", token);
                                                        prefs.apply();
                                                    }
                                                }
                                            });

                                    // The login screen stays in the back stack behind printer
                                    // association, unlike the menu path, which finishes it.
                                    Intent intent = new Intent(LoginActivity.this, AsociarImpresoraActivity.class);
                                    Bundle bundle = new Bundle();
                                    startActivity(intent);
                                }else{

                                    // The regular path saves the same session values as the
                                    // collector branch above, then registers the token the same
                                    // way.
                                    SharedPreferences.Editor prefs = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE).edit();
                                    prefs.putString("empresa", usuario.getEmpresa());
                                    prefs.putString("usuario", usuario.getUsuario());
                                    prefs.putString("contrasenia", pass);

                                    prefs.putBoolean("supervisor", supervisor);
                                    prefs.putBoolean("cobrador", cobrador);
                                    prefs.putBoolean("tecnico", tecnico);
                                    prefs.apply();

                                    FirebaseMessaging tokenregistro = FirebaseMessaging.getInstance();
                                    tokenregistro.setAutoInitEnabled(true);
                                    FirebaseInstanceId.getInstance().getInstanceId()
                                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                                @Override
                                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                                    if (!task.isSuccessful()) {
                                                        Log.i(getString(R.string.DEBUG_FCM), "Fallo en la tarea");
                                                        return;
                                                    }

                                                    String token = task.getResult().getToken();
                                                    Log.i(getString(R.string.DEBUG_FCM), "Resultado: token obtenido");

                                                    EndpointsGoogle service = new EndpointsGoogle();
                                                    Usuario usuario = service.mAsociarTokenFCM(LoginActivity.this,
                                                            getResources().getString(R.string.empresa_id),
                                                            user,
                                                            pass,
                                                            token);

                                                    if(usuario.getMsj().equals("OK")) {
                                                        Log.i(getString(R.string.DEBUG_FCM), "Token FCM registrado con \u00e9xito para el usuario: " + user);
                                                        SharedPreferences.Editor prefs = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE).edit();
                                                        prefs.putString("token", token);
                                                        prefs.apply();
                                                    }
                                                }
                                            });

                                    startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                    // Finishing makes the menu the bottom screen, so back from the
                                    // menu never returns to the login form.
                                    finish();
                                }

                            }else{
                                // A failed sign-in shows the server's description; without one,
                                // the failure is reported as a connection error.
                                if (descripcion != null) {
                                    alerta(descripcion);
                                } else {
                                    alerta("Error de conexion");
                                }
                            }
                        }
                    });
                }
            }).start();
        }

    }

    //Muestra una alerta con un mensaje personalizado

    public void alerta(String mensaje) {
        // Shows a message with a single Aceptar button; its listener does nothing, and the click
        // only closes the dialog.
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setMessage(mensaje);

        dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogo.create().show();
    }

    /**
     * Clears both fields; any error marks already set on them are left alone.
     */
    public void deleteText (){
        usuario.setText("");
        password.setText("");
    }

  /**
   * Left empty, so the back button does nothing on this screen.
   */
  @Override
    public void onBackPressed(){

    }

    /**
     * Reads the version that the public store page for this package shows and compares it with
     * this build's versionName; true means no update is to be offered. It blocks on the network
     * for up to 30 seconds.
     */
    private boolean appActualizada(){
        boolean actualizada=true;
        String currentVersion = "";
        String latestVersion = "";
        try {
            // Requests the English page with a desktop browser user agent and a referrer; an
            // IOException, such as a timeout, is caught and leaves latestVersion empty.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            if (doc != null) {
                // Finds elements whose own text contains "Current Version" and reads the text of
                // their sibling elements.
                Elements versionElements = doc.getElementsContainingOwnText("Current Version");
                for (Element versionElement : versionElements) {
                    if (versionElement.siblingElements() != null) {
                        Elements versionElements1 = versionElement.siblingElements();
                        // Each sibling overwrites the value, so the text of the last sibling of
                        // the last match wins.
                        for (Element version : versionElements1) {
                            latestVersion = version.text();

                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // If the package cannot be found, currentVersion stays empty and differs from any
            // version found on the page.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A page that could not be read or shows no version does not report a new one.
        if(latestVersion.isEmpty() || currentVersion.equals(latestVersion)){
            actualizada=true;
        }else{
            // For example, with versionName 1.4 and the page showing 1.5 this returns false, and
            // the update dialog appears; with 1.4 on both sides it returns true.
            actualizada=false;
        }

        return actualizada;
    }

    /**
     * Takes a successful name lookup of google.com as being online; any exception, such as an
     * unknown host when there is no network, gives false. The lookup blocks, so it is called only
     * from the worker thread.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

}
