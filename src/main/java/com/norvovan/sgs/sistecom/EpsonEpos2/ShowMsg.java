/*
 * Turns an exception from an ePOS2 printer call into an alert dialog with an OK button. An
 * Epos2Exception shows its error status by name, plus the name of the method that failed; any
 * other exception shows its toString().
 */
package com.norvovan.sgs.sistecom.EpsonEpos2;

import android.app.AlertDialog;
import android.content.Context;

import com.epson.epos2.Epos2Exception;
import com.norvovan.sgs.sistecom.R;

import java.util.Locale;

/**
 * Muestra en un diálogo el error de una llamada al SDK ePOS2: el código de la Epos2Exception y el
 * método que la lanzó. Otras excepciones se muestran con toString().
 */
public class ShowMsg {

    public static void showException(Exception e, String method, Context context) {
        String mensaje;
        if (e instanceof Epos2Exception) {
            // Labels come from string resources, and each value sits tab-indented on the line
            // below its label, e.g. ERR_TIMEOUT under the code label and the method name under the
            // method label.
            mensaje = String.format("%s\n\t%s\n%s\n\t%s",
                    context.getString(R.string.method_err_code),
                    getEposExceptionText(((Epos2Exception) e).getErrorStatus()),
                    context.getString(R.string.method_err_method), method);
        } else {
            mensaje = e.toString();
        }
        new AlertDialog.Builder(context)
                .setMessage(mensaje)
                .setPositiveButton("OK", null)
                .show();
    }

    private static String getEposExceptionText(int estado) {
        // Each known status returns a fixed name, e.g. 3 gives "ERR_TIMEOUT". ERR_PROCESSING is
        // matched through the SDK's constant rather than a literal.
        switch (estado) {
            case 1:
                return "ERR_PARAM";
            case 2:
                return "ERR_CONNECT";
            case 3:
                return "ERR_TIMEOUT";
            case 4:
                return "ERR_MEMORY";
            case 5:
                return "ERR_ILLEGAL";
            case Epos2Exception.ERR_PROCESSING:
                return "ERR_PROCESSING";
            case 7:
                return "ERR_NOT_FOUND";
            case 8:
                return "ERR_IN_USE";
            case 9:
                return "ERR_TYPE_INVALID";
            case 10:
                return "ERR_DISCONNECT";
            case 11:
                return "ERR_ALREADY_OPENED";
            case 12:
                return "ERR_ALREADY_USED";
            case 13:
                return "ERR_BOX_COUNT_OVER";
            case 14:
                return "ERR_BOX_CLIENT_OVER";
            case 15:
                return "ERR_UNSUPPORTED";
            case 255:
                return "ERR_FAILURE";
            default:
                // Any other status, e.g. 42, comes back as its decimal text "42", written with the
                // default locale's digits.
                return String.format(Locale.getDefault(), "%d", estado);
        }
    }
}
