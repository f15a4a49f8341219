/*
 * Holds one summary row for a subarea: its key (empresa, usuario, sucursal, area, areaSub), a
 * descripcion and three counts. The counts are stored as given; nothing here computes totales from
 * efectuados and pendientes or checks that they add up.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

public class ListadoAreaSub implements Serializable {
    private String empresa;
    private String usuario;
    private long sucursal;
    private long area;
    private long areaSub;
    private String descripcion;
    /**
     * The three counts default to 0 when the bean is built with the no-argument constructor.
     */
    private long efectuados;
    private long pendientes;
    private long totales;

    public ListadoAreaSub() {
    }

    /**
     * Assigns every argument directly with no trimming, so empresa and descripcion passed here may
     * keep blanks or be null, whereas setEmpresa and setDescripcion trim and throw
     * NullPointerException on null.
     */
    public ListadoAreaSub(String empresa, String usuario, long sucursal, long area, long areaSub, String descripcion, long efectuados, long pendientes, long totales) {
        this.empresa = empresa;
        this.usuario = usuario;
        this.sucursal = sucursal;
        this.area = area;
        this.areaSub = areaSub;
        this.descripcion = descripcion;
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion.trim();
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
