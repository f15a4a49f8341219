package com.norvovan.sgs.sistecom.Beans;

/**
 * A charge row the user selected in FacturaDatosActivity: its list position, charge code, amount
 * and description.
 */
public class Saldo {

	private int pos;
	private long codigo;
	private double monto;
	private String descripcion;

	public Saldo(int pos, long codigo, double monto, String descripcion) {
		this.pos = pos;
		this.codigo = codigo;
		this.monto = monto;
		this.descripcion = descripcion;
	}

	public int getPos() {
		return pos;
	}

	public long getCodigo() {
		return codigo;
	}

	public double getMonto() {
		return monto;
	}

	public String getDescripcion() {
		return descripcion;
	}
}
