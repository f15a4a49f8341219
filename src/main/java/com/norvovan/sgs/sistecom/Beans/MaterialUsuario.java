/*
 * Holds one record linking a usuario to a material within a sucursal and bodega, with the
 * assignment date, the assigning user, the initial and current inventory quantities and a material
 * description. It has only a no-arg constructor and plain getters and setters, so every field
 * starts at null or 0 and has to be filled through setters.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

public class MaterialUsuario implements Serializable{

	/**
	 * Fixed serialization version; if it is changed, objects serialized under the old value no
	 * longer deserialize.
	 */
	private static final long serialVersionUID = 9130083617972875880L;

	private String empresa;
	private String usuario;
	/**
	 * The numeric identifiers here (materialUsuario, sucursal, bodega, material, materialBodega)
	 * are independent longs; nothing in this class checks that they refer to each other
	 * consistently.
	 */
	private long materialUsuario;
	private long sucursal;
	private long bodega;
	private long material;
	private long materialBodega;
	private Date fechaAsigna;
	private String usuarioAsigna;
	/**
	 * Both quantities are doubles and are stored as given; this class never compares them or
	 * updates one from the other.
	 */
	private double inventarioActual;
	private double inventarioInicial;
	private String materialDescripcion;
	
	/**
	 * Leaves every field at its default, so a caller that reads before setting gets null for
	 * Strings and the Date and 0 for numbers.
	 */
	public MaterialUsuario() {
		
	}
	
	public String getEmpresa() {
		return empresa;
	}
	/**
	 * Setters in this class store values untrimmed and accept null.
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
	public long getMaterialUsuario() {
		return materialUsuario;
	}
	public void setMaterialUsuario(long materialUsuario) {
		this.materialUsuario = materialUsuario;
	}
	public long getSucursal() {
		return sucursal;
	}
	public void setSucursal(long sucursal) {
		this.sucursal = sucursal;
	}
	public long getBodega() {
		return bodega;
	}
	public void setBodega(long bodega) {
		this.bodega = bodega;
	}
	public long getMaterial() {
		return material;
	}
	public void setMaterial(long material) {
		this.material = material;
	}
	public long getMaterialBodega() {
		return materialBodega;
	}
	public void setMaterialBodega(long materialBodega) {
		this.materialBodega = materialBodega;
	}
	public Date getFechaAsigna() {
		return fechaAsigna;
	}
	public void setFechaAsigna(Date fechaAsigna) {
		this.fechaAsigna = fechaAsigna;
	}
	public String getUsuarioAsigna() {
		return usuarioAsigna;
	}
	public void setUsuarioAsigna(String usuarioAsigna) {
		this.usuarioAsigna = usuarioAsigna;
	}
	public double getInventarioActual() {
		return inventarioActual;
	}
	public void setInventarioActual(double inventarioActual) {
		this.inventarioActual = inventarioActual;
	}
	public double getInventarioInicial() {
		return inventarioInicial;
	}
	public void setInventarioInicial(double inventarioInicial) {
		this.inventarioInicial = inventarioInicial;
	}
	public String getMaterialDescripcion() {
		return materialDescripcion;
	}
	public void setMaterialDescripcion(String materialDescripcion) {
		this.materialDescripcion = materialDescripcion;
	}
}
