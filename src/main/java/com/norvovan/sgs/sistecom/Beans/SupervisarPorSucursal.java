/*
 * Accumulates one branch's daily totals: the counts and amounts of issued and voided documents.
 * Each total can be set outright or increased through an add method, which callers can invoke once
 * per document.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * SupervisarPorSucursal muestra el sumario al día de los documentos y montos emitidos por sucursal
 */
public class SupervisarPorSucursal implements Serializable{
	
	/**
	 * The fields have package access, so classes in this package can change them without the
	 * setters or their trimming.
	 */
	String empresa;
	long sucursal;
	String descripcionSucursal;
	long cantidadEmitidos;
	double montoEmitido;
	long cantidadAnulados;
	double montoAnulado;
	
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
	public String getDescripcionSucursal() {
		return descripcionSucursal.trim();
	}
	public void setDescripcionSucursal(String descripcionSucursal) {
		this.descripcionSucursal = descripcionSucursal.trim();
	}
	public long getCantidadEmitidos() {
		return cantidadEmitidos;
	}
	public void setCantidadEmitidos(long cantidadEmitidos) {
		this.cantidadEmitidos = cantidadEmitidos;
	}
	/**
	 * Adds to the running count, which starts at zero, e.g. three calls with 1 give 3; a negative
	 * argument lowers it.
	 */
	public void addCantidadEmitidos(long cantidad) {
		this.cantidadEmitidos += cantidad;
	}
	public double getMontoEmitido() {
		return montoEmitido;
	}
	public void setMontoEmitido(double montoEmitido) {
		this.montoEmitido = montoEmitido;
	}
	
	public void addMontoEmitido(double montoEmitido) {
		// Sums as double, so amounts carry binary rounding, e.g. adding 0.1 then 0.2 gives
		// 0.30000000000000004.
		this.montoEmitido += montoEmitido;
	}
	public long getCantidadAnulados() {
		return cantidadAnulados;
	}
	public void setCantidadAnulados(long cantidadAnulados) {
		this.cantidadAnulados = cantidadAnulados;
	}
	
	public void addCantidadAnulados(long cantidadAnulados) {
		this.cantidadAnulados += cantidadAnulados;
	}
	
	public double getMontoAnulado() {
		return montoAnulado;
	}
	public void setMontoAnulado(double montoAnulado) {
		this.montoAnulado = montoAnulado;
	}

	public void addMontoAnulado(double montoAnulado) {
		this.montoAnulado += montoAnulado;
	}

}
