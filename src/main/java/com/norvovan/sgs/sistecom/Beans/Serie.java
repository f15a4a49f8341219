/*
 * Holds one document series authorized for a branch: the resolution, the document type, the first
 * and last document numbers, the authorization and expiry dates, and flags for active and
 * electronic issuing, with two numeric eface ids. The getters return the stored Date objects
 * themselves, and getActivoEstado and getActivoChecked turn the active flag into display text; the
 * field msj carries a free-form message.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Bean individual para la serie con el correlativo de documentos autorizado por sucursal
 */
public class Serie implements Serializable{	
	private static final long serialVersionUID = 2900896288948449103L;
	
	private String empresa;
	private long sucursal;
	private String serie;
	private String resolucion;
	private long tipoDocto;
	private String tipoDoctoDescripcion;
	private long doctoInicial;
	private long doctoFinal;
	private Date fechaAutorizacion;
	private Date fechaVencimiento;
	private boolean activo;
	private boolean electronico;
	private String electronicoDescripcion;
	private long efaceEmpresa;
	private long efaceSucursal;
	
	/**
	 * Has package access, unlike the private fields, so classes in this package can read it
	 * without the getter.
	 */
	String msj;

	public Serie(){
		
	}
	
	/**
	 * Fills the three keys untrimmed; everything else stays null, zero or false.
	 */
	public Serie(String empresa,long sucursal,String serie){
		this.empresa = empresa;
		this.sucursal = sucursal;
		this.serie = serie;		
	}
	
	/**
	 * Sets ten fields; tipoDoctoDescripcion, electronico, electronicoDescripcion, the two eface
	 * ids and msj are left at their defaults and need their setters.
	 */
	public Serie(String empresa,long sucursal,String serie,String resolucion,long tipoDocto,
									long doctoInicial,long doctoFinal,Date fechaAutorizacion,Date fechaVencimiento,boolean activo){
		this.empresa = empresa;
		this.sucursal = sucursal;
		this.serie = serie;
		this.resolucion = resolucion;
		this.tipoDocto = tipoDocto;
		this.doctoInicial = doctoInicial;
		this.doctoFinal = doctoFinal;
		this.fechaAutorizacion = fechaAutorizacion;
		this.fechaVencimiento = fechaVencimiento;	
		this.activo = activo;
	}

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

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		// Trims the series code, while setResolucion below stores its text as given, so only the
		// key-like fields lose surrounding spaces.
		this.serie = serie.trim();
	}

	public String getResolucion() {
		return resolucion;
	}

	public void setResolucion(String resolucion) {
		this.resolucion = resolucion;
	}

	public long getTipoDocto() {
		return tipoDocto;
	}

	public void setTipoDocto(long tipoDocto) {
		this.tipoDocto = tipoDocto;
	}
	
	public long getDoctoInicial() {
		return doctoInicial;
	}
	
	public String getTipoDoctoDescripcion() {
		return tipoDoctoDescripcion;
	}

	public void setTipoDoctoDescripcion(String tipoDoctoDescripcion) {
		this.tipoDoctoDescripcion = tipoDoctoDescripcion;
	}

	public void setDoctoInicial(long doctoInicial) {
		this.doctoInicial = doctoInicial;
	}

	public long getDoctoFinal() {
		return doctoFinal;
	}

	public void setDoctoFinal(long doctoFinal) {
		this.doctoFinal = doctoFinal;
	}

	public Date getFechaAutorizacion() {
		return fechaAutorizacion;
	}

	public void setFechaAutorizacion(Date fechaAutorizacion) {
		this.fechaAutorizacion = fechaAutorizacion;
	}

	public Date getFechaVencimiento() {
		return this.fechaVencimiento;
	}

	public void setFechaVencimiento(Date fechaVencimiento) {
		this.fechaVencimiento = fechaVencimiento;
	}

	public boolean getActivo(){
		return this.activo;
	}
	
	/**
	 * Builds the label from activo on each call, so it follows any later setActivo call.
	 */
	public String getActivoEstado(){
		String estado = "Inactivo";
		if(activo){
			estado = "Activo";
		}
		return estado;
	}
	
	public String getActivoChecked(){
		// Returns an empty string, not null, for an inactive series, so callers can concatenate
		// the result directly.
		String checked = "";
		if(activo){
			checked = "checked";
		}
		return checked;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	public boolean getElectronico() {
		return this.electronico;
	}
	
	public void setElectronico(boolean electronico) {
		this.electronico = electronico;
	}

	public String getElectronicoDescripcion() {
		return this.electronicoDescripcion;
	}
	
	public void setElectronicoDescripcion(String electronicoDescripcion) {
		this.electronicoDescripcion = electronicoDescripcion;
	}

	public long getEfaceEmpresa() {
		return this.efaceEmpresa;
	}
	
	public void setEfaceEmpresa(long efaceEmpresa) {
		this.efaceEmpresa = efaceEmpresa;
	}

	public long getEfaceSucursal() {
		return this.efaceSucursal;
	}
	
	public void setEfaceSucursal(long efaceSucursal) {
		this.efaceSucursal = efaceSucursal;
	}
	
	public String getMsj() {
		return msj;
	}

	public void setMsj(String msj) {
		// Trims the message, so setMsj(null) throws NullPointerException, while the field itself
		// starts out null.
		this.msj = msj.trim();
	}
}
