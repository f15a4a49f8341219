/*
 * Starts the in-memory backend on a free local port, points the app at it through a system
 * property, and has Robolectric build the launcher activity named in the manifest. It then prints
 * the visible text and images of the screen and of any dialog that is showing, and writes a PNG of
 * the screen. The server is stopped at the end.
 */
package com.norvovan.sgs.sistecom;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Servidor;

/**
 * The app's start, as its host does it: starts the backend stand-in on this machine, points the app at it, has
 * Robolectric (the host here) create the manifest's launcher activity, prints what the screen shows and writes
 * a PNG of it to target/inicio.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        // Port 0 lets the operating system pick a free port, and getUrl then reports the port that
        // was chosen.
        Servidor servidor = Servidor.iniciar(0);
        // The property is set before the activity is built, so any request the app makes during
        // setup already goes to this server.
        System.setProperty(EndpointsGoogle.PROPIEDAD_SERVIDOR, servidor.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity, this returns null and the next line
        // throws.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, postCreate and resume and makes it
        // visible, so the view tree is laid out before it is read.
        Activity pantalla = Robolectric.buildActivity(clase, lanzador).setup().get();

        System.out.println("Servidor: " + servidor.getUrl());
        System.out.println("Pantalla: " + clase.getSimpleName() + " \"" + pantalla.getTitle() + "\"");
        View raiz = pantalla.getWindow().getDecorView();
        mostrar(raiz, "  ");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the last dialog that was created, so isShowing filters out one
        // that has already been dismissed.
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("Dialogo:");
            mostrar(dialogo.getWindow().getDecorView(), "  ");
        }

        // createBitmap rejects a width or height of zero, so a view that was never laid out gives
        // a 1x1 image instead.
        Bitmap imagen = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        // The path is resolved against the working directory, and FileOutputStream fails if the
        // target folder does not exist.
        File png = new File("target/inicio.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: " + png.getAbsolutePath());
        servidor.detener();
    }

    /**
     * The tree is walked depth first, and the indent is passed on unchanged, so all levels print
     * flush. A view that is not VISIBLE hides its whole subtree. A TextView subclass prints its
     * own class name. Any other view prints nothing but its children are still visited.
     */
    private static void mostrar(View vista, String sangria) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String hint = texto.getHint() == null ? "" : " (" + texto.getHint() + ")";
            System.out.println(sangria + vista.getClass().getSimpleName() + ": " + texto.getText() + hint);
        } else if (vista instanceof ImageView) {
            System.out.println(sangria + "ImageView " + vista.getWidth() + "x" + vista.getHeight());
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                mostrar(grupo.getChildAt(i), sangria);
            }
        }
    }
}
