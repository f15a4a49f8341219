/*
 * Carries one meter reading: where it belongs (empresa, sucursal, sector, lote, acceso), the
 * current reading and its date, the previous reading and its date, the user and a message. Apart
 * from getDiasTranscurridos, which turns the two dates into a day count, and setMsj, which trims,
 * every member just stores or returns a field.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.util.Date;

/**
 * Unlike the other beans in this package, this class does not implement Serializable.
 */
public class Lectura {
    private String empresa;
    private long sucursal;
    private long sector;
    private long lote;
    private long acceso;
    private String metrica;
    private Date fecha;
    private long cantidad;
    private Date fechaLectura;
    private long lectura;
    /**
     * lecturaAnterior and fechaAnterior pair with lectura and fechaLectura; getDiasTranscurridos
     * needs both dates set.
     */
    private long lecturaAnterior;
    private Date fechaAnterior;
    private String usuario;
    private String msj;

    public Lectura() {
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public long getSucursal() {
        return sucursal;
    }

    public void setSucursal(long sucursal) {
        this.sucursal = sucursal;
    }

    public long getLectura() {
        return lectura;
    }

    public void setLectura(long lectura) {
        this.lectura = lectura;
    }

    public long getLecturaAnterior() {
        return lecturaAnterior;
    }

    public void setLecturaAnterior(long lecturaAnterior) {
        this.lecturaAnterior = lecturaAnterior;
    }

    public Date getFechaAnterior() {
        return fechaAnterior;
    }

    public void setFechaAnterior(Date fechaAnterior) {
        this.fechaAnterior = fechaAnterior;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public long getSector() {
        return sector;
    }

    public void setSector(long sector) {
        this.sector = sector;
    }

    public long getLote() {
        return lote;
    }

    public void setLote(long lote) {
        this.lote = lote;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFechaLectura() {
        return fechaLectura;
    }

    public void setFechaLectura(Date fechaLectura) {
        this.fechaLectura = fechaLectura;
    }

    public long getCantidad() {
        return cantidad;
    }

    public void setCantidad(long cantidad) {
        this.cantidad = cantidad;
    }

    public String getMetrica() {
        return metrica;
    }

    public void setMetrica(String metrica) {
        this.metrica = metrica;
    }

    // Whole days between the previous reading and this one
    public int getDiasTranscurridos() {
        // Subtracts epoch milliseconds and divides by 86400000 with long division, which truncates
        // toward zero. From 1 March 00:00 to 3 March 12:00 is 216000000 ms, giving 2, not 2.5. A
        // fechaLectura before fechaAnterior gives a negative count, and a null date throws
        // NullPointerException.
        return (int)((fechaLectura.getTime() - fechaAnterior.getTime()) / 86400000);
    }

    public long getAcceso() {
        return acceso;
    }

    public void setAcceso(long acceso) {
        this.acceso = acceso;
    }

    public String getMsj() {
        return msj;
    }

    public void setMsj(String msj) {
        // Trims, so null throws NullPointerException; no other setter in this class trims.
        this.msj = msj.trim();
    }
}
