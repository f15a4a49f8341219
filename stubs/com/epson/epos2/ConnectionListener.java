// Stand-in for com.epson.epos2.ConnectionListener (Epson ePOS2 SDK): 0 reconnecting, 1 reconnected, 2 disconnected.
package com.epson.epos2;

public interface ConnectionListener {
    void onConnection(Object deviceObj, int eventType);
}
