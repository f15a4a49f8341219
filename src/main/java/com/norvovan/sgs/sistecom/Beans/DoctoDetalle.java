package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * One line of a Docto: what was paid and its amount.
 */
public class DoctoDetalle implements Serializable {

	private String descripcion;
	private double valor;

	public DoctoDetalle(String descripcion, double valor) {
		this.descripcion = descripcion;
		this.valor = valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public double getValor() {
		return valor;
	}
}
