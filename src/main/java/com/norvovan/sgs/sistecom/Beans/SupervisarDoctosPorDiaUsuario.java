/*
 * Collects the list of document detail rows issued on one date for one company, branch and user.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Supervisa los documentos emitidos en un día por el usuario logeado
 */
public class SupervisarDoctosPorDiaUsuario implements Serializable {
	
	private String empresa;
	private long sucursal;
	private String usuario;
	private Date fecha;
	/**
	 * Starts null; setDetalles must supply a mutable list before addDetalle is called, or that
	 * call throws NullPointerException, and getDetalles returns that same list, not a copy.
	 */
	private List<SupervisarDoctosPorDiaUsuarioDetalle> detalles ;
	
	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		// Trims the company, so a null argument throws; the user is stored untrimmed.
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
	
	public void setFecha(Date fecha){
		this.fecha = fecha;
	}
	
	public Date getFecha(){
		return this.fecha;
	}
	
	public void setDetalles(List<SupervisarDoctosPorDiaUsuarioDetalle> detalles){
		this.detalles = detalles;
	}
	
	public void addDetalle(SupervisarDoctosPorDiaUsuarioDetalle detalle){
		this.detalles.add(detalle);
	}
	
	public List<SupervisarDoctosPorDiaUsuarioDetalle> getDetalles(){
		return this.detalles;
	}

}
