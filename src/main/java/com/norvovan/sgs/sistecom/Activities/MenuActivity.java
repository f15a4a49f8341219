/*
 * Shows the main menu for a saved session. onCreate reads the user, the password and the role
 * flags that LoginActivity saved in InfoDeUsuario, and disables the buttons those roles don't
 * allow. Most buttons only start another screen. The liquidation button instead asks
 * EndpointsGoogle for a summary on the main thread and shows it in a dialog, and closing the
 * session wipes the preferences and returns to LoginActivity. As on the login screen, a worker
 * thread checks connectivity and the store page version, then shows the matching dialog on the
 * main thread.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.norvovan.sgs.sistecom.Beans.SupervisarPorUsuario;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MenuActivity extends AppCompatActivity {
    /**
     * Role flags from the saved session; each one gates a group of buttons in onCreate.
     */
    boolean supervisor,tecnico,cobrador;
    ImageButton imgLiquidar;
    String MAC;
    Button btnLiquidar;
    /**
     * Saved credentials, sent along with the liquidation query.
     */
    String usuario, password;
    boolean landscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        landscape = false;
        this.setTitle(getResources().getString(R.string.ab_menu));

        // Missing keys default to empty strings and false. With no session, every role-gated
        // button is disabled, while liquidation and closing the session stay usable.
        SharedPreferences shareprefs = getSharedPreferences("InfoDeUsuario", MODE_PRIVATE);
        usuario = shareprefs.getString("usuario", "");
        password = shareprefs.getString("contrasenia", "");
        supervisor = shareprefs.getBoolean("supervisor",false);
        cobrador = shareprefs.getBoolean("cobrador",false);
        tecnico = shareprefs.getBoolean("tecnico",false);

        Button btnNuevaFactura = findViewById(R.id.btn_nueva_factura);
        btnNuevaFactura.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nuevaFactura();
            }
        });

        Button btn_listado = findViewById(R.id.btn_listado);
        btn_listado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                consultarListado();
            }
        });

        Button btn_supervisar = findViewById(R.id.btn_supervisar);
        btn_supervisar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                supervisarFactura();
            }
        });

        Button btnOrdenes = findViewById(R.id.btn_ordenes);
        btnOrdenes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                consultarOrdenes();
            }
        });

        btnLiquidar = findViewById(R.id.btn_liquidar);
        btnLiquidar.setEnabled(true);
        btnLiquidar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            // The button is off while montoLiquidar runs and on again once it returns; both steps
            // run on the main thread.
            btnLiquidar.setEnabled(false);
            montoLiquidar();
            btnLiquidar.setEnabled(true);
            }
        });

        Button btn_resumen = findViewById(R.id.btn_resumen);
        btn_resumen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resumenDiario();
            }
        });

        Button btn_cerrar_sesion = findViewById(R.id.btn_cerrar_sesion);
        btn_cerrar_sesion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cerrarSesion();
            }
        });

        Button btn_des = findViewById(R.id.btn_des);
        btn_des.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                desbloquear_usuario();
            }
        });

        // Supervision and user unlocking are both for supervisors only.
        if(!supervisor){
            btn_supervisar.setEnabled(false);
            btn_des.setEnabled(false);
        }

        if(!tecnico){
            btnOrdenes.setEnabled(false);
        }

        // A non-collector loses new invoices, listings and the daily summary, but the liquidation
        // button is explicitly left enabled.
        if(!cobrador){
            btnNuevaFactura.setEnabled(false);
            btn_listado.setEnabled(false);
            btn_resumen.setEnabled(false);
            btnLiquidar.setEnabled(true);
        }

        // The lookups use the network, which the main thread may not, so they run on their own
        // thread and the dialogs are shown on the main thread.
        new Thread(new Runnable() {
            public void run() {
                final boolean conInternet = isInternetAvailable();
                // Short-circuit: offline, the store page is not fetched and the version is treated
                // as current.
                final boolean actualizada = !conInternet || appActualizada();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A screen that is already closing gets no dialog.
                        if (isFinishing()) {
                            return;
                        }
                        if (!conInternet) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                            builder.setTitle("No tiene conexi\u00f3n a internet. Verifique.");
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }else if(!actualizada){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                            builder.setTitle("Hay una nueva versi\u00f3n disponible");
                            builder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=" + getApplicationContext().getPackageName())));
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("Cancelar",null);
                            // Only the two buttons can close the update dialog; back and outside
                            // taps are ignored.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                });
            }
        }).start();
    }

    //abre la busqueda para una nueva factura
    public void nuevaFactura(){
        startActivity(new Intent(MenuActivity.this, FacturaBuscarActivity.class));

    }

    //abre el menu de listados
    public void consultarListado() {
        Intent intent = new Intent(MenuActivity.this, ListadosMenuActivity.class);
        // With CLEAR_TOP, if the listings menu is already in the task, the screens above it are
        // closed and it comes to the front instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    public void supervisarFactura() {
        Intent intent = new Intent(MenuActivity.this, SupervisarSucursalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void consultarOrdenes() {
        Intent intent = new Intent(MenuActivity.this, OrdenesPendientePorUsuario.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Fetches the collector's liquidation summary and shows it in a dialog.
     */
    public void montoLiquidar(){
        SimpleDateFormat timeFormatLocal = new SimpleDateFormat("dd/MM/yyyy");
        // Dates are shown in a fixed UTC-6 zone regardless of the device zone; for example, an
        // instant at 03:00 UTC prints as the previous calendar day.
        TimeZone timeZoneLocal = TimeZone.getTimeZone("GMT-6");
        timeFormatLocal.setTimeZone(timeZoneLocal);
        EndpointsGoogle endpointsGoogle = new EndpointsGoogle();
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        // This call runs on the main thread, so the menu cannot respond until it returns.
        SupervisarPorUsuario supervisarPorUsuario  = endpointsGoogle.mGetMontoLiquidar(this,getResources().getString(R.string.empresa_id), usuario, password);
        // A failed call brings no date.
        if (supervisarPorUsuario.getUltimaLiquidacion() == null) {
            dialogo1.setMessage("Error de conexion");
        } else {
            // Shows the last liquidation date as dd/MM/yyyy, then the issued count and the amount
            // collected, each on its own line.
            dialogo1.setMessage("Ultima Liquidaci\u00f3n: "+ timeFormatLocal.format(supervisarPorUsuario.getUltimaLiquidacion())+"\nCantidad: "+supervisarPorUsuario.getCantidadEmitidos()+"\nTotal Cobrado: "+supervisarPorUsuario.getMontoEmitido());
        }
        dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialogo1.create().show();
    }

    public void resumenDiario() {
        startActivity(new Intent(MenuActivity.this, ResumenFechaActivity.class));
    }

    public void desbloquear_usuario() {

        startActivity(new Intent(MenuActivity.this, ActivityDesbloquearUsuario.class));
    }

    public void cerrarSesion(){
        // commit writes the cleared preferences synchronously before the login screen is started.
        // With the company, user and password keys gone, LoginActivity's saved-session check finds
        // them empty and stays on the login form.
        SharedPreferences.Editor prefs = this.getSharedPreferences("InfoDeUsuario", MODE_PRIVATE).edit();
        prefs.clear().commit();
        startActivity(new Intent(MenuActivity.this, LoginActivity.class));
        // Finishing keeps the menu out of the back stack under the login screen.
        finish();
    }
    /**
     * Left empty, so back does nothing here; leaving the menu goes through closing the session.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Same store page comparison as in LoginActivity. It returns true when the page could not be
     * read, shows no version, or matches this build's versionName, and it blocks for up to 30
     * seconds, so it runs only on the worker thread.
     */
    private boolean appActualizada() {
        boolean actualizada = true;

        String currentVersion = "";
        String latestVersion = "";
        try {
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            if (doc != null) {
                Elements versionElements = doc.getElementsContainingOwnText("Current Version");
                for (Element versionElement : versionElements) {
                    if (versionElement.siblingElements() != null) {
                        Elements versionElements1 = versionElement.siblingElements();
                        // The last sibling of the last matching element gives the version that is
                        // kept.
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
            // If the package lookup fails, currentVersion stays empty and any version found on the
            // page counts as different.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A page that could not be read or shows no version does not report a new one.
        if (latestVersion.isEmpty() || currentVersion.equals(latestVersion)) {
            actualizada = true;
        } else {
            actualizada = false;
        }

        return actualizada;
    }

    /**
     * A successful lookup of google.com counts as online and any exception as offline; the call
     * blocks and is made only from the worker thread.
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
