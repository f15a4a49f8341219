/*
 * Serializable holder for one usuario's figures: empresa, sucursal, usuario and nombre, a count
 * and an amount for emitted items, a count and an amount for annulled items, and the
 * ultimaLiquidacion date. Each total can be set outright or grown with its add method, so a caller
 * can start from the zero defaults and fold in several rows. String setters trim what they store.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

public class SupervisarPorUsuario implements Serializable{

    private String empresa;
    private long sucursal;
    private String usuario;
    private String nombre;
    /**
     * Numeric totals start at 0 and 0.0, so the add methods can build a sum without any earlier
     * set call.
     */
    private long cantidadEmitidos;
    private double montoEmitido;

    private long  cantidadAnulados;
    private double montoAnulado;
    private Date ultimaLiquidacion;

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        // Because trim is called on the argument, a null empresa throws NullPointerException; " A1
        // " is stored as "A1".
        this.empresa = empresa.trim();
    }

    public long getSucursal() {
        return sucursal;
    }

    public void setSucursal(long sucursal) {
        this.sucursal = sucursal;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario.trim();
    }

    public String getNombre() {
        // Trimming again on read means this throws NullPointerException when nombre was never set,
        // since the field then stays null.
        return nombre.trim();
    }

    public void setNombre(String nombre) {
        this.nombre = nombre.trim();
    }

    public long getCantidadEmitidos() {
        return cantidadEmitidos;
    }

    public void setCantidadEmitidos(long cantidadEmitidos) {
        this.cantidadEmitidos = cantidadEmitidos;
    }

    public void addCantidadEmitidos(long cantidadEmitidos) {
        // Running sum: after setCantidadEmitidos(3) and addCantidadEmitidos(2) the count is 5;
        // long overflow wraps silently.
        this.cantidadEmitidos += cantidadEmitidos;
    }

    public double getMontoEmitido() {
        return montoEmitido;
    }

    public void setMontoEmitido(double montoEmitido) {
        this.montoEmitido = montoEmitido;
    }

    public void addMontoEmitido(double montoEmitido) {
        // Amounts add as binary doubles, so adding 0.1 three times gives 0.30000000000000004, not
        // exactly 0.3.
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

    public Date getUltimaLiquidacion() {
        return ultimaLiquidacion;
    }

    public void setUltimaLiquidacion(Date ultimaLiquidacion) {
        // The Date is kept by reference, so later changes to the caller's Date object show through
        // getUltimaLiquidacion.
        this.ultimaLiquidacion = ultimaLiquidacion;
    }
}
