package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * A pending charge of a service: the month (anio, mes) it belongs to, its description and the
 * amount still owed.
 */
public class Cargo implements Serializable {

	private long cargo;
	private String descripcion;
	private double saldo;
	private long anio;
	private long mes;

	public Cargo(long cargo, String descripcion, double saldo, long anio, long mes) {
		this.cargo = cargo;
		this.descripcion = descripcion;
		this.saldo = saldo;
		this.anio = anio;
		this.mes = mes;
	}

	public long getCargo() {
		return cargo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public double getSaldo() {
		return saldo;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public long getAnio() {
		return anio;
	}

	public long getMes() {
		return mes;
	}
}
