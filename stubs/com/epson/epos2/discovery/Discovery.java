// Stand-in for com.epson.epos2.discovery.Discovery (Epson ePOS2 SDK): reports the printers named in the system property "epson.impresoras".
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * The property lists the printers on the network as name=address pairs separated by commas, e.g.
 * "TM-T88V=10.0.0.5,TM-m30=10.0.0.6". start reports each one to the listener.
 */
public class Discovery {

    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NAME = 0;

    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        for (String par : System.getProperty("epson.impresoras", "").split(",")) {
            int igual = par.indexOf('=');
            if (igual > 0)
                listener.onDiscovery(new DeviceInfo(par.substring(0, igual).trim(), par.substring(igual + 1).trim()));
        }
    }

    /** Discovery ends with start, so there is nothing to stop. */
    public static void stop() throws Epos2Exception {
    }
}
