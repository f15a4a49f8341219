/*
 * Keeps one static list of Cargo objects, shared through setObjeto and getObjeto; it is null until
 * set.
 */
package com.norvovan.sgs.sistecom.Utilities;

import com.norvovan.sgs.sistecom.Beans.Cargo;

import java.util.ArrayList;

public class Comunicador {
    private static ArrayList<Cargo> objeto;

    public static void setObjeto(ArrayList<Cargo> objeto){
        Comunicador.objeto = objeto;
    }
    public static ArrayList<Cargo> getObjeto() {
        return objeto;
    }
}
