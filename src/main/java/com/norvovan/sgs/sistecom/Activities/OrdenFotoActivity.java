/*
 * Lets a user photograph something for an order, shrink the photo if it is large, upload it to
 * cloud storage under the company, and then report a comment with a link to the photo. onCreate
 * reads credentials from shared preferences and order data from intent extras, and it asks for
 * permissions only when a camera exists. abrirCamara creates the target file, which sets
 * currentPhotoPath, and then launches the camera. onActivityResult reads that path back, rescales
 * and rewrites the file, shows a preview and uploads on a worker thread. enviarFoto returns to the
 * UI thread to open the comment dialog or, on failure, re-enable the buttons.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvovan.sgs.sistecom.Beans.Respuesta;
import com.norvovan.sgs.sistecom.R;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.pliablematter.cloudstorage.CloudStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdenFotoActivity extends AppCompatActivity {

    RelativeLayout relative;
    ImageView imgFoto;
    Button btnTomarFoto;
    RelativeLayout layoutFoto;
    Button btnCancelar;
    ProgressBar progressBar;

    /**
     * Set by createImageFile before the camera starts and read in onActivityResult once the camera
     * has written the photo there.
     */
    String currentPhotoPath;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * 4 MiB is 4,194,304 bytes. It is both the file-size threshold for rescaling and, divided by 4
     * in scaleBitmap, a budget of 1,048,576 pixels.
     */
    static final long TAMANIO_FOTO = 4 * 1024 * 1024; //4MB

    String empresa;
    String usuario;
    String contrasenia;
    private long sucursal;
    private long abonado;
    private long servicio;
    private long orden;
    double latitud;
    double longitud;
    double precision;

    /**
     * Assigned in onActivityResult and then read by enviarFoto on the worker thread and by the
     * comment dialog for the file name.
     */
    File file;
    String comentario = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orden_foto);
        relative = findViewById(R.id.relative);
        imgFoto = findViewById(R.id.imgFoto);
        btnTomarFoto = findViewById(R.id.btnTomarFoto);
        layoutFoto = findViewById(R.id.layoutFoto);
        btnCancelar = findViewById(R.id.btnCancelar);
        progressBar = findViewById(R.id.progressBar);

        // Missing keys come back as empty strings, so nothing here fails when the user data was
        // never saved.
        SharedPreferences preferencias = getSharedPreferences("InfoDeUsuario", Context.MODE_PRIVATE);
        empresa = preferencias.getString("empresa", "");
        usuario = preferencias.getString("usuario", "");
        contrasenia = preferencias.getString("contrasenia", "");

        // Extras that are absent default to 0.
        sucursal = getIntent().getLongExtra("sucursal", 0);
        abonado = getIntent().getLongExtra("abonado", 0);
        servicio = getIntent().getLongExtra("servicio", 0);
        orden = getIntent().getLongExtra("orden", 0);
        latitud = getIntent().getDoubleExtra("latitud", 0);
        longitud = getIntent().getDoubleExtra("longitud", 0);
        // The sender must put this extra as a float, because Bundle returns the default 0 for a
        // value of another type; it is then widened to double.
        precision = getIntent().getFloatExtra("precision", 0);

        // Without any camera the button is disabled and shows a message, and permissions are not
        // requested.
        if (!tieneCamara()) {
            btnTomarFoto.setText(getResources().getString(R.string.sin_camara));
            btnTomarFoto.setEnabled(false);
        } else {
            verificarPersmisos();
        }

        // The preview and progress area stays hidden until a photo has been captured.
        layoutFoto.setVisibility(View.GONE);

    }

    private boolean tieneCamara() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void abrirCamara(View v) {
        try {
            // A builder with no detections turns into an empty VM policy, which replaces the
            // process-wide StrictMode VM checks.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // If creating the file fails, a toast is shown and photoFile stays null, so
                    // the camera is not launched.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(OrdenFotoActivity.this, "Error al crear archivo de foto: " + ex.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match a FileProvider declared in the manifest; the
                    // content URI lets the camera app write into this app's own directory.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.norvovan.sgs.sistecom", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        } catch (Exception err) {
            Toast.makeText(OrdenFotoActivity.this, "Error al abrir la cámara: " + err.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void cancelar(View v) {
        finish();
    }

    /**
     * Runs on the worker thread started in onActivityResult, so every view change is posted with
     * runOnUiThread.
     */
    public void enviarFoto() {
        try {
            CloudStorage.uploadFile(empresa, file);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The comment dialog opens only after a successful upload, so the reported
                    // link always points to a photo that has been uploaded.
                    layoutFoto.setVisibility(View.GONE);
                    comentarioFoto();
                }
            });
        } catch (Exception e) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OrdenFotoActivity.this.getApplicationContext(), "Error al subir la foto a la nube: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    // The user can take the photo again or leave.
                    layoutFoto.setVisibility(View.GONE);
                    btnTomarFoto.setEnabled(true);
                    btnCancelar.setEnabled(true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture is ignored and the buttons stay enabled, because they are disabled
        // only further down.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap bm = null;
            try {
                file = new File(currentPhotoPath);
                // Decodes the full-size photo that the camera wrote to currentPhotoPath.
                bm = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));

                if (bm != null) {
                    // ********************************* ESCALAR FOTO **************************
                    try {
                        // The test uses the file's byte size, not its pixel count. A 5 MB JPEG
                        // enters this branch, and scaleBitmap then decides by pixels.
                        if (file.length() > TAMANIO_FOTO) {
                            bm = scaleBitmap(bm, TAMANIO_FOTO);
                            //Guarda la foto redimensionada en el archivo original:
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes the scaled bitmap and overwrites the original file, so
                            // the upload sends the smaller version.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] photoBytes = baos.toByteArray();
                            ByteArrayInputStream bais = new ByteArrayInputStream(photoBytes);
                            FileOutputStream fos = new FileOutputStream(file);
                            copyStream(bais, fos);
                            fos.close();
                        }
                        imgFoto.setImageBitmap(bm);
                        layoutFoto.setVisibility(View.VISIBLE);
                        // Both buttons stay disabled during the upload. They are re-enabled on
                        // upload failure or when the comment dialog is cancelled; a successful
                        // report closes the activity.
                        btnTomarFoto.setEnabled(false);
                        btnCancelar.setEnabled(false);
                        // The upload is network I/O, so it runs off the main thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                enviarFoto();
                            }
                        };
                        thread.start();
                    } catch (Exception err) {
                        Toast.makeText(OrdenFotoActivity.this, "Error al procesar foto: " + err.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OrdenFotoActivity.this, "No se pudo capturar la foto",
                            Toast.LENGTH_LONG).show();
                }

            } catch (Exception err) {
                Toast.makeText(OrdenFotoActivity.this, "Error al capturar foto: " + err.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between the prefix and the suffix, so two
        // photos taken in the same second still get different names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, long tamanio) {
        // alto holds the width and ancho the height. They are passed back in the same order to
        // createScaledBitmap, so the aspect ratio is kept.
        int alto = bitmap.getWidth();
        int ancho = bitmap.getHeight();
        int pixeles = alto * ancho;
        // Counts 4 bytes per pixel. With tamanio = 4 MiB the budget is 1,048,576 pixels.
        long maximoDePixeles = tamanio / 4;

        if (pixeles <= maximoDePixeles) {
            return bitmap;
        }

        // Reduce ambas dimensiones por el mismo factor hasta el máximo de píxeles
        double factor = Math.sqrt((double) maximoDePixeles / pixeles);
        // Flooring both sides keeps the product of the new dimensions at or below the budget.
        alto = (int) Math.floor(alto * factor);
        ancho = (int) Math.floor(ancho * factor);
        return Bitmap.createScaledBitmap(bitmap, alto, ancho, true);
    }

    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
        // closes the output.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Runs on the UI thread and only after enviarFoto uploaded the file.
     */
    private void comentarioFoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Comentario");
        builder.setMessage("Por favor, ingrese un comentario, explicación o descripción de la foto");
        // Set up the input
        final EditText input = new EditText(this);
        builder.setView(input);
        // Set up the buttons
        builder.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is uppercased before it is sent. An empty comment is still accepted and
                // reported.
                comentario = input.getText().toString().toUpperCase();
                EndpointsGoogle endpoints = new EndpointsGoogle();
                // The photo link is built from a fixed storage bucket URL, the company and the
                // local file name, so it depends on file being set.
                Respuesta respuesta = endpoints.mSetOrdenComentario(OrdenFotoActivity.this, empresa, usuario, contrasenia,
                        sucursal, abonado, servicio, orden, latitud, longitud, precision, comentario, "https://storage.googleapis.com/sfc-facturar-regional-orden-foto/" + empresa + "/" + file.getName());

                // Only code 200 counts as success. Either way the activity then closes, so a
                // failed report is not retried from here.
                if (respuesta.getCodigo() == 200) {
                    Toast.makeText(OrdenFotoActivity.this.getApplicationContext(),
                            "Foto reportada con éxito.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OrdenFotoActivity.this.getApplicationContext(),
                            "Error: " + respuesta.getCodigo() + " - " + respuesta.getRespuesta(), Toast.LENGTH_LONG).show();
                }
                OrdenFotoActivity.this.finish();
            }
        });
        // Without a comment the photo is not reported; the user can take another or leave.
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Gives control back to the user, who can take another photo or leave.
                btnTomarFoto.setEnabled(true);
                btnCancelar.setEnabled(true);
            }
        });
        builder.create().show();
    }

    private void verificarPersmisos() {
        Log.d("PERMISOS", "verifarPermisos: solicita permisos al usuario");
        String[] permisos = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // Requests all three permissions together if any one of them is missing; when all are
        // granted nothing happens.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), permisos[0]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), permisos[1]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), permisos[2]) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 equals REQUEST_IMAGE_CAPTURE, but permission results arrive in
            // onRequestPermissionsResult, not onActivityResult, so the two do not collide.
            ActivityCompat.requestPermissions(OrdenFotoActivity.this, permisos, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Asks again while a permission is missing and the user can still be asked; one denied for
        // good, or one this platform never grants, is not asked for again.
        for (String permiso : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permiso)) {
                // A single new request is enough because verificarPersmisos asks again for every
                // missing permission, and the return avoids stacking several requests.
                verificarPersmisos();
                return;
            }
        }
    }

}
