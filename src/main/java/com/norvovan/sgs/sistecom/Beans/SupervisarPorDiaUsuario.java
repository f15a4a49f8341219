/*
 * Carries, for one company, branch and user, a list of per-document summary rows, with no date
 * field of its own.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.List;

/**
 * SupervisarPorDiaUsuario guarda el sumarizado por documentos al día por el usuario logueado
 */
public class SupervisarPorDiaUsuario implements Serializable {
	
	private String empresa;
	private long sucursal;
	private String usuario;
	/**
	 * Null until setDetalles runs; addDetalle appends to whatever list was given, so that list
	 * must accept additions, which one from Collections.emptyList does not.
	 */
	private List<SupervisarPorDiaUsuarioDetalle> detalles ;
	
	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa.trim();
	}

	public long getSucursal() {
		return sucursal;
	}

	public void setSucursal(long sucursal) {
		this.sucursal = sucursal;
	}

	public void setUsuario(String usuario){
		this.usuario = usuario;		
	}
	
	public String getUsuario(){
		return this.usuario;
	}
	
	public void setDetalles(List<SupervisarPorDiaUsuarioDetalle> detalles){
		this.detalles = detalles;
	}
	
	public void addDetalle(SupervisarPorDiaUsuarioDetalle detalle){
		this.detalles.add(detalle);
	}
	
	public List<SupervisarPorDiaUsuarioDetalle> getDetalles(){
		return this.detalles;
	}

}
