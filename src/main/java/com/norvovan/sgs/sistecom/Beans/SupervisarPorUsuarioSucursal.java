/*
 * Serializable holder that pairs one empresa, sucursal and usuario with a list of
 * SupervisarPorDiaUsuarioDetalle entries and running count and amount totals for emitted and
 * annulled items. Totals can be set outright or grown by the add methods. The detail list must be
 * supplied through setDetalles before addDetalle is used, as the bean starts with no list.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.List;

public class SupervisarPorUsuarioSucursal implements Serializable {

    private String empresa;
    private long sucursal;
    private String usuario;
    /**
     * Null until setDetalles runs, so addDetalle before that throws NullPointerException; the list
     * given must also accept add, as an ArrayList does.
     */
    private List<SupervisarPorDiaUsuarioDetalle> detalles;

    private long cantidadEmitidos;
    private double montoEmitido;

    private long  cantidadAnulados;
    private double montoAnulado;


    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        // Trimmed on store, so a null empresa throws NullPointerException.
        this.empresa = empresa.trim();
    }

    public long getSucursal() {
        return sucursal;
    }

    public void setSucursal(long sucursal) {
        this.sucursal = sucursal;
    }

    public void setUsuario(String usuario) {
        // Unlike empresa, usuario is stored untrimmed, so " X" and "X" stay different values.
        this.usuario = usuario;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setDetalles(List<SupervisarPorDiaUsuarioDetalle> detalles) {
        this.detalles = detalles;
    }


    public void addDetalle(SupervisarPorDiaUsuarioDetalle detalle) {
        // Appends to the same list object the caller passed to setDetalles, so that caller sees
        // the new entry too.
        this.detalles.add(detalle);
    }


    public List<SupervisarPorDiaUsuarioDetalle> getDetalles() {
        // Returns the stored list itself, so a caller that edits it changes this bean's details.
        return detalles;
    }

    public long getCantidadEmitidos() {
        return cantidadEmitidos;
    }

    public void setCantidadEmitidos(long cantidadEmitidos) {
        this.cantidadEmitidos = cantidadEmitidos;
    }

    public void addCantidadEmitidos(long cantidadEmitidos) {
        // Running sum starting from 0; long overflow wraps silently.
        this.cantidadEmitidos += cantidadEmitidos;
    }

    public double getMontoEmitido() {
        return montoEmitido;
    }

    public void setMontoEmitido(double montoEmitido) {
        this.montoEmitido = montoEmitido;
    }

    public void addMontoEmitido(double montoEmitido) {
        // Amounts add as binary doubles, so small rounding errors build up over many calls.
        this.montoEmitido += montoEmitido;
    }

    public long getCantidadAnulados() {
        return cantidadAnulados;
    }

    public void setCantidadAnulados(long cantidadAnulados) {
        this.cantidadAnulados = cantidadAnulados;
    }

    public void addCantidadAnulados(long cantidadAnulados) {
        this.cantidadAnulados += cantidadAnulados;
    }

    public double getMontoAnulado() {
        return montoAnulado;
    }

    public void setMontoAnulado(double montoAnulado) {
        this.montoAnulado = montoAnulado;
    }

    public void addMontoAnulado(double montoAnulado) {
        this.montoAnulado += montoAnulado;
    }
}
