/*
 * Holds one record keyed by empresa, usuario and a numeric macId, with a name, an address string,
 * a date, a priority and four boolean flags. It is filled through a constructor and setters and
 * carries no logic beyond trimming the empresa and usuario strings.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

public class MacId implements Serializable{

	/**
	 * Fixed serialization version; changing it breaks deserialization of objects serialized under
	 * the old value.
	 */
	private static final long serialVersionUID = 3511388542234463788L;
	
	private String empresa;
	private String usuario;
	private long macId;
	private String nombre;
	private String macAddress;
	private Date fecha;
	private long prioridad;
	/**
	 * The four flags default to false until set, and each has a getX getter rather than an isX
	 * getter.
	 */
	private boolean movil;
	private boolean epson;
	private boolean mm58;
	private boolean activo;

	public MacId() {
		
	}
	
	/**
	 * Sets only the three key fields; everything else keeps its default (null, 0 or false).
	 */
	public MacId(String empresa, String usuario, long macId) {
		super();
		this.empresa = empresa;
		this.usuario = usuario;
		this.macId = macId;
	}

	/**
	 * Stores empresa, usuario, macId and activo; the other fields keep their defaults.
	 */
	public MacId(String empresa, String usuario, long sucursal, long macId, boolean activo) {
		super();
		this.empresa = empresa;
		this.usuario = usuario;
		this.macId = macId;
		this.activo = activo;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		// trim() makes a null argument throw NullPointerException, and surrounding spaces are
		// removed, so " ACME " is stored as "ACME". setUsuario behaves the same way.
		this.empresa = empresa.trim();
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario.trim();
	}

	public long getMacId() {
		return macId;
	}

	public void setMacId(long macId) {
		this.macId = macId;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public long getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(long prioridad) {
		this.prioridad = prioridad;
	}

	public boolean getMovil() {
		return movil;
	}

	public void setMovil(boolean movil) {
		this.movil = movil;
	}

	public boolean getEpson() {
		return epson;
	}

	public void setEpson(boolean epson) {
		this.epson = epson;
	}

	public boolean getMm58() {
		return mm58;
	}

	public void setMm58(boolean mm58) {
		this.mm58 = mm58;
	}

	public boolean getActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}
}
