/*
 * Holds the data of one client service under a plan: identity, billing name and tax id, area,
 * addresses, meter reference, plan details, currency and last payment. Several getters apply
 * fallbacks at read time: the billing name falls back to the name, the fiscal address to the
 * address, and an empty tax id to the literal CF. Many string getters and setters trim, so those
 * fields must be set to non-null values before they are read.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Servicios es un bean que representa un objeto individual de un plan que corresponde a un cliente 
 */
public class Servicios implements Serializable{
	
	private String empresa;
	private long sucursal;
	private long abonado;
	private long servicio;
	private String nombre;
	private String nombreFacturar;
	private String nit;
	private long area;
	private String areaDescripcion;
	private long areaSub;
	private String areaSubDescripcion;
	private String direccion;
	private String direccionFiscal;
	private String referencia;
	private String contador;
	private long plan;
	private String planDescripcion;
	private double planCuota;
	private String moneda;
	private Date fechaUltPago;
	private String telefono;
	private String dpi;
	private String ultMesPagado;
		
	public Servicios(){}
	
	public String getEmpresa() {
		// Trims again on read; reading before setEmpresa throws NullPointerException because the
		// field starts null.
		return empresa.trim();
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
	public long getAbonado() {
		return abonado;
	}
	public void setAbonado(long abonado) {
		this.abonado = abonado;
	}
	public long getServicio() {
		return servicio;
	}
	public void setServicio(long servicio) {
		this.servicio = servicio;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getNombreFacturar() {
		// Only an empty billing name triggers the fallback; a name made of spaces is returned as
		// is, e.g. " " rather than nombre, and a null one throws.
		if(!nombreFacturar.isEmpty()){
			return nombreFacturar;
		}else{
			return nombre;
		}
	}

	public void setNit(String nit) {
		this.nit = nit;
	}
	
	public String getNit() {
		// An empty nit yields "CF" instead, e.g. setNit("") followed by getNit() returns CF, while
		// the stored field stays empty.
		if(!nit.isEmpty()){
			return nit;
		}else{
			return "CF";			
		}
	}
	
	public void setNombreFacturar(String nombreFacturar) {
		this.nombreFacturar = nombreFacturar;
	}
	public long getArea() {
		return area;
	}
	public void setArea(long area) {
		this.area = area;
	}
	
	public String getAreaDescripcion() {
		return areaDescripcion.trim();
	}
	public void setAreaDescripcion(String areaDescripcion) {
		this.areaDescripcion = areaDescripcion.trim();
	}
	public long getAreaSub() {
		return areaSub;
	}
	public void setAreaSub(long areaSub) {
		this.areaSub = areaSub;
	}
	
	public String getAreaSubDescripcion() {
		return areaSubDescripcion.trim();
	}
	public void setAreaSubDescripcion(String areaSubDescripcion) {
		this.areaSubDescripcion = areaSubDescripcion.trim();
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	
	public String getDireccionFiscal() {
		// Uses the service address when the fiscal one is empty, so after setDireccionFiscal("")
		// both getters return the value of direccion.
		if(!direccionFiscal.isEmpty()){
			return direccionFiscal;
		}else{
			return direccion;
		}
	}

	public void setDireccionFiscal(String direccionFiscal) {
		this.direccionFiscal = direccionFiscal;
	}
	public String getReferencia() {
		return referencia;
	}
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
	public String getContador() {
		return contador;
	}
	public void setContador(String contador) {
		this.contador = contador;
	}
	public long getPlan() {
		return plan;
	}
	public void setPlan(long plan) {
		this.plan = plan;
	}
	
	public String getPlanDescripcion() {
		// Trims on read as well as in the setter, so the value must be set before use or this
		// throws.
		return planDescripcion.trim();
	}
	public void setPlanDescripcion(String planDescripcion) {
		this.planDescripcion = planDescripcion.trim();
	}
	public double getPlanCuota() {
		return planCuota;
	}
	public void setPlanCuota(double planCuota) {
		this.planCuota = planCuota;
	}
	public String getMoneda() {
		return moneda;
	}
	public void setMoneda(String moneda) {
		// Stored untrimmed, unlike the currency in Plan, whose setter trims.
		this.moneda = moneda;
	}
	public Date getFechaUltPago() {
		return fechaUltPago;
	}
	public void setFechaUltPago(Date fechaUltPago) {
		this.fechaUltPago = fechaUltPago;
	}
	
	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	
	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getUltMesPagado() {
		return ultMesPagado;
	}

	public void setUltMesPagado(String ultMesPagado) {
		this.ultMesPagado = ultMesPagado;
	}
	
}
