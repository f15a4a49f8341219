/*
 * Holds one plan's data, keyed by a company text and a numeric plan id: a description, a fee, a
 * home surcharge, a currency and an active flag, with plain accessors and no logic beyond
 * trimming.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * Plan es un bean que representa un objeto individual de un plan
 */
public class Plan implements Serializable{
	
	private static final long serialVersionUID = -2900896288948449103L;

	private String empresa;
	private long plan;
	private String descripcion;
	private double cuota;
	private double recargoDomicilio;
	private String moneda;	
	private boolean activo;
	
	/**
	 * Leaves every field at its Java default: null strings, zero amounts and activo false.
	 */
	public Plan(){}
	
	/**
	 * Stores both keys as given; unlike setEmpresa, this path does not trim.
	 */
	public Plan(String empresa,long plan){
		this.empresa = empresa;
		this.plan = plan;		
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		// Trims surrounding spaces, so a null argument here, and in the other trimming setters,
		// throws NullPointerException.
		this.empresa = empresa.trim();
	}

	public long getPlan() {
		return plan;
	}

	public void setPlan(long plan) {
		this.plan = plan;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion.trim();
	}

	public double getCuota() {
		return cuota;
	}

	public void setCuota(double cuota) {
		this.cuota = cuota;
	}

	public double getRecargoDomicilio() {
		return recargoDomicilio;
	}

	public void setRecargoDomicilio(double recargoDomicilio) {
		this.recargoDomicilio = recargoDomicilio;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda.trim();
	}

	public boolean getActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}
	
}
