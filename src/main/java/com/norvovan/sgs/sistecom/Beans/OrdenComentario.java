/*
 * Holds one comment attached to an order: its own id, the order and order-type description, the
 * empresa, sucursal, abonado and servicio with name and address, the comment text, date, usuario
 * and estado. It has only a no-arg constructor, so every field is filled through setters. Every
 * String setter trims its argument.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so serialization uses a version derived from the class
 * structure; changing fields or methods changes that version.
 */
public class OrdenComentario implements Serializable {

	private long ordenComentario;
	private String empresa;
	private long sucursal;
	private long abonado;
	private String abonadoNombre;
	private long servicio;
	private String direccion;
	private long orden;
	private String tipoOrdenDescripcion;
	private String comentario;
	private Date fecha;
	private String usuario;
	private String estado;
	
	/**
	 * Leaves all fields at their defaults; a String field stays null only until its setter runs,
	 * since the setters cannot store null.
	 */
	public OrdenComentario() {
	}

	public String getEmpresa() {
		return empresa;
	}
	public void setEmpresa(String empresa) {
		// trim() strips surrounding spaces and makes a null argument throw NullPointerException;
		// every String setter in this class follows the same rule, so callers must pass non-null
		// text.
		this.empresa = empresa.trim();
	}
	public long getSucursal() {
		return sucursal;
	}
	
	public void setSucursal(long sucursal) {
		this.sucursal = sucursal;
	}
	
	public long getAbonado() {
		return abonado;
	}
	
	public void setAbonado(long abonado) {
		this.abonado = abonado;
	}
	
	public String getAbonadoNombre() {
		return abonadoNombre;
	}
	
	public void setAbonadoNombre(String abonadoNombre) {
		this.abonadoNombre = abonadoNombre.trim();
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
		this.direccion = direccion.trim();
	}
	
	public long getOrden() {
		return orden;
	}
	
	public void setOrden(long orden) {
		this.orden = orden;
	}
	
	public String getTipoOrdenDescripcion() {
		return tipoOrdenDescripcion;
	}
	
	public void setTipoOrdenDescripcion(String tipoOrdenDescripcion) {
		this.tipoOrdenDescripcion = tipoOrdenDescripcion.trim();
	}
	public long getOrdenComentario() {
		return ordenComentario;
	}

	public void setOrdenComentario(long ordenComentario) {
		this.ordenComentario = ordenComentario;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario.trim();
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		// The Date is stored as the caller's reference, so later changes to that object are
		// visible here.
		this.fecha = fecha;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario.trim();
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		// Stored trimmed but never checked against a list of codes; any text is accepted.
		this.estado = estado.trim();
	}
}
