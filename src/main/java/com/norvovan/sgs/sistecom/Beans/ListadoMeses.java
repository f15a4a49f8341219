/*
 * Holds one summary row per month: empresa, usuario, sucursal, area and areaSub plus anio and mes,
 * and counts of efectuados, pendientes and totales stored as given. getMesDescripcion maps mes to
 * a Spanish month name for display; no count is derived from the others.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

public class ListadoMeses implements Serializable {
    private String empresa;
    private String usuario;
    private long sucursal;
    private long area;
    private long areaSub;
    private long anio;
    /**
     * mes is 1-based (1 is January) as getMesDescripcion reads it, but setMes and the constructor
     * accept any long.
     */
    private long mes;
    private long efectuados;
    private long pendientes;
    private long totales;

    public ListadoMeses() {
    }

    /**
     * Assigns every argument directly without trimming, so empresa may keep blanks or be null
     * here, whereas setEmpresa trims and throws NullPointerException on null.
     */
    public ListadoMeses(String empresa, String usuario, long sucursal, long area, long areaSub, long anio, long mes, long efectuados, long pendientes, long totales) {
        this.empresa = empresa;
        this.usuario = usuario;
        this.sucursal = sucursal;
        this.area = area;
        this.areaSub = areaSub;
        this.anio = anio;
        this.mes = mes;
        this.efectuados = efectuados;
        this.pendientes = pendientes;
        this.totales = totales;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa.trim();
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public long getSucursal() {
        return sucursal;
    }

    public void setSucursal(long sucursal) {
        this.sucursal = sucursal;
    }

    public long getArea() {
        return area;
    }

    public void setArea(long area) {
        this.area = area;
    }

    public long getAreaSub() {
        return areaSub;
    }

    public void setAreaSub(long areaSub) {
        this.areaSub = areaSub;
    }

    public long getAnio() {
        return anio;
    }

    public void setAnio(long anio) {
        this.anio = anio;
    }

    public long getMes() {
        return mes;
    }

    /**
     * Compares mes against 1 through 12 in order and returns the matching Spanish name; for
     * example mes 3 gives "Marzo" and mes 12 gives "Diciembre". Any other value, including the
     * default 0, returns an empty string instead of throwing.
     */
    public String getMesDescripcion() {
        if(mes == 1) {
            return "Enero";
        }else if(mes == 2) {
            return "Febrero";
        }else if(mes == 3) {
            return "Marzo";
        }else if(mes == 4) {
            return "Abril";
        }else if(mes == 5) {
            return "Mayo";
        }else if(mes == 6) {
            return "Junio";
        }else if(mes == 7) {
            return "Julio";
        }else if(mes == 8) {
            return "Agosto";
        }else if(mes == 9) {
            return "Septiembre";
        }else if(mes == 10) {
            return "Octubre";
        }else if(mes == 11) {
            return "Noviembre";
        }else if(mes == 12) {
            return "Diciembre";
        }else {
            // Reached for 0, negative values and values above 12, so callers never receive null.
            return "";
        }
    }

    public void setMes(long mes) {
        this.mes = mes;
    }

    public long getEfectuados() {
        return efectuados;
    }

    public void setEfectuados(long efectuados) {
        this.efectuados = efectuados;
    }

    public long getPendientes() {
        return pendientes;
    }

    public void setPendientes(long pendientes) {
        this.pendientes = pendientes;
    }

    public long getTotales() {
        return totales;
    }

    public void setTotales(long totales) {
        this.totales = totales;
    }
}
