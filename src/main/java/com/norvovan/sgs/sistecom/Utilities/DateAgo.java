/*
 * Turns a past Date into a Spanish "Hace N unit" phrase measured against the current clock, and
 * also reports elapsed whole hours. getAgo picks the largest unit whose threshold the elapsed
 * milliseconds reach: seconds, minutes, hours, days, weeks, then fixed millisecond spans printed
 * as months and years. It uses the singular word when the count is 1. Null and future dates get
 * fixed texts instead of a count.
 */
package com.norvovan.sgs.sistecom.Utilities;

import android.text.format.DateUtils;

import java.util.Date;

public class DateAgo {
    public static String getAgo(Date e) {
        long delta;
        String ret = null;

        if (e != null) {
            delta = (new Date().getTime()) - e.getTime();
            // A date after the current time makes delta negative and yields a warning text rather
            // than a count.
            if (delta < 0) {
                ret = "Hora futura. Verificar.";
            } else {
                // Integer division truncates, so 59999 ms reads as Hace 59 segundos and anything
                // under a second as Hace 0 segundos.
                if ((delta >= 0) & (delta < DateUtils.MINUTE_IN_MILLIS)) {
                    long delta2 = (delta / DateUtils.SECOND_IN_MILLIS);
                    if (delta2 == 1) {
                        ret = "Hace " + delta2 + " segundo";
                    } else {
                        ret = "Hace " + delta2 + " segundos";
                    }
                } else if ((delta >= DateUtils.MINUTE_IN_MILLIS) && (delta < DateUtils.HOUR_IN_MILLIS)) {
                    long delta2 = (delta / DateUtils.MINUTE_IN_MILLIS);
                    if (delta2 == 1) {
                        ret = "Hace " + delta2 + " minuto";
                    } else {
                        ret = "Hace " + delta2 + " minutos";
                    }

                } else if ((delta >= DateUtils.HOUR_IN_MILLIS) && (delta < DateUtils.DAY_IN_MILLIS)) {
                    long delta2 = (delta / DateUtils.HOUR_IN_MILLIS);
                    if (delta2 == 1) {
                        ret = "Hace " + delta2 + " hora";
                    } else {
                        ret = "Hace " + delta2 + " horas";
                    }
                } else if ((delta >= DateUtils.DAY_IN_MILLIS) && (delta < DateUtils.WEEK_IN_MILLIS)) {
                    long delta2 = (delta / DateUtils.DAY_IN_MILLIS);
                    if (delta2 == 1) {
                        ret = "Hace " + delta2 + " día";
                    } else {
                        ret = "Hace " + delta2 + " días";
                    }
                } else if ((delta >= DateUtils.WEEK_IN_MILLIS) && (delta < 2629746000L)) {
                    // Ten days is 864000000 ms, at least one week, so 864000000 / 604800000
                    // truncates to 1 and gives Hace 1 semana.
                    long delta2 = (delta / DateUtils.WEEK_IN_MILLIS);
                    if (delta2 == 1) {
                        ret = "Hace " + delta2 + " semana";
                    } else {
                        ret = "Hace " + delta2 + " semanas";
                    }
                } else if ((delta >= 2629746000L) && (delta < 31556952000L)) {
                    long delta2 = (delta / 2629746000L);
                    if (delta2 == 1) {
                        ret = "Hace " + delta2 + " mes";
                    } else {
                        ret = "Hace " + delta2 + " meses";
                    }
                } else if (delta >= 31556952000L) {
                    // Four hundred days is 34560000000 ms, which divides to 1 and gives the
                    // singular year text.
                    long delta2 = (delta / 31556952000L);
                    if (delta2 == 1) {
                        // The ñ is written as the HTML entity &ntilde; rather than the character
                        // itself.
                        ret = "Hace " + delta2 + " a&ntilde;o";
                    } else {
                        ret = "Hace " + delta2 + " a&ntilde;os";
                    }
                }
            }
        } else {
            // A null date gets a placeholder text instead of a count.
            ret = "Hace tiempo indefinido";
        }
        return ret;
    }

    //DEVUELVE LAS HORAS TRANSCURRIDAS DESDE LA FECHA, O 99999 SI NO HAY FECHA
    public static long getAgoInHours(Date e) {
        long delta = 99999;

        if (e != null) {
            delta = (new Date().getTime()) - e.getTime();
            // A future date gives a negative or zero count, since Java division truncates toward
            // zero; 30 minutes ahead gives 0.
            delta = (delta / DateUtils.HOUR_IN_MILLIS);
        }

        return delta;
    }
}
