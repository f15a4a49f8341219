/*
 * Holds one row of a pending-service listing: the empresa, usuario and sucursal it belongs to, the
 * abonado and servicio with name and address, area and sub-area codes with their descriptions, a
 * balance, the last payment and a cursor string. Rows are filled either through one of the two
 * field-by-field constructors or through the no-arg constructor plus setters. The only value
 * computed here is getUltimoPagoString, which renders the last-payment Date as text in a fixed
 * GMT-6 offset.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ListadoServicioPendiente implements Serializable{

	/**
	 * Fixed serialization version; if it is changed, objects serialized under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3283116700706717863L;

	private String empresa;
	private String usuario;
	private long sucursal;
	private String sucursalEstablecimiento;
	private long abonado;
	private String nombre;
	private long servicio;
	private String direccion;
	/**
	 * Each code (area, areaSub) travels with its own description field; nothing here checks that a
	 * code and its description match.
	 */
	private long area;
	private String areaDescripcion;
	private long areaSub;
	private String areaSubDescripcion;
	/**
	 * saldo holds the number and saldoDescripcion a separate text, and nothing keeps the two in
	 * step, so a caller setting one must set the other itself.
	 */
	private double saldo;
	private String saldoDescripcion;
	/**
	 * Neither constructor takes ultimoPago, so it stays null until setUltimoPago is called, and
	 * until then getUltimoPagoString returns null.
	 */
	private Date ultimoPago;
	/**
	 * Stored and returned exactly as given; this class never reads or parses it.
	 */
	private String cursorString;

	/**
	 * Leaves every String and Date null and every number 0, for callers that fill the row through
	 * setters.
	 */
	public ListadoServicioPendiente(){}
	
	/**
	 * Leaves saldo at 0 and saldoDescripcion, ultimoPago and cursorString null.
	 */
	public ListadoServicioPendiente(String empresa, String usuario, long sucursal, String sucursalEstablecimiento,
			long abonado, String nombre, long servicio, String direccion, long area, String areaDescripcion,
			long areaSub, String areaSubDescripcion) {
		super();
		this.empresa = empresa;
		this.usuario = usuario;
		this.sucursal = sucursal;
		this.sucursalEstablecimiento = sucursalEstablecimiento;
		this.abonado = abonado;
		this.nombre = nombre;
		this.servicio = servicio;
		this.direccion = direccion;
		this.area = area;
		this.areaDescripcion = areaDescripcion;
		this.areaSub = areaSub;
		this.areaSubDescripcion = areaSubDescripcion;
	}

	/**
	 * Adds saldo, saldoDescripcion and cursorString to the twelve basic fields, but ultimoPago
	 * still has to be set separately.
	 */
	public ListadoServicioPendiente(String empresa, String usuario, long sucursal, String sucursalEstablecimiento,
			long abonado, String nombre, long servicio, String direccion, long area, String areaDescripcion,
			long areaSub, String areaSubDescripcion, double saldo, String saldoDescripcion, String cursorString) {
		super();
		this.empresa = empresa;
		this.usuario = usuario;
		this.sucursal = sucursal;
		this.sucursalEstablecimiento = sucursalEstablecimiento;
		this.abonado = abonado;
		this.nombre = nombre;
		this.servicio = servicio;
		this.direccion = direccion;
		this.area = area;
		this.areaDescripcion = areaDescripcion;
		this.areaSub = areaSub;
		this.areaSubDescripcion = areaSubDescripcion;
		this.saldo = saldo;
		this.saldoDescripcion = saldoDescripcion;
		this.cursorString = cursorString;
	}

	public String getEmpresa() {
		return empresa;
	}

	/**
	 * The setters in this class store values as passed, with no trimming, and accept null.
	 */
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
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

	public String getSucursalEstablecimiento() {
		return sucursalEstablecimiento;
	}

	public void setSucursalEstablecimiento(String sucursalEstablecimiento) {
		this.sucursalEstablecimiento = sucursalEstablecimiento;
	}

	public long getAbonado() {
		return abonado;
	}

	public void setAbonado(long abonado) {
		this.abonado = abonado;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public long getServicio() {
		return servicio;
	}

	public void setServicio(long servicio) {
		this.servicio = servicio;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public long getArea() {
		return area;
	}

	public void setArea(long area) {
		this.area = area;
	}

	public String getAreaDescripcion() {
		return areaDescripcion;
	}

	public void setAreaDescripcion(String areaDescripcion) {
		this.areaDescripcion = areaDescripcion;
	}

	public long getAreaSub() {
		return areaSub;
	}

	public void setAreaSub(long areaSub) {
		this.areaSub = areaSub;
	}

	public String getAreaSubDescripcion() {
		return areaSubDescripcion;
	}

	public void setAreaSubDescripcion(String areaSubDescripcion) {
		this.areaSubDescripcion = areaSubDescripcion;
	}

	public double getSaldo() {
		return saldo;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public String getSaldoDescripcion() {
		return saldoDescripcion;
	}

	public void setSaldoDescripcion(String saldoDescripcion) {
		this.saldoDescripcion = saldoDescripcion;
	}

	public Date getUltimoPago() {
		return ultimoPago;
	}

	/**
	 * Keeps the caller's Date reference, so later changes to that Date object show up in this row.
	 */
	public void setUltimoPago(Date ultimoPago) {
		this.ultimoPago = ultimoPago;
	}

	/**
	 * Returns the last payment as "yyyy-MM-dd HH:mm:ss" text, or null when no date is set.
	 */
	public String getUltimoPagoString() {
		if(ultimoPago != null) {
			// A new formatter is built on every call, so no SimpleDateFormat instance is shared
			// between calls or threads.
			DateFormat fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// "GMT-6" is a fixed offset with no daylight-saving shift; an instant at 03:00 UTC
			// prints as 21:00 on the previous day.
			fecha.setTimeZone(TimeZone.getTimeZone("GMT-6"));		
			return fecha.format(ultimoPago);
		}
		// Returns null rather than an empty string, so callers must handle null.
		return null;
	}

	public String getCursorString() {
		return cursorString;
	}

	public void setCursorString(String cursorString) {
		this.cursorString = cursorString;
	}	
}
