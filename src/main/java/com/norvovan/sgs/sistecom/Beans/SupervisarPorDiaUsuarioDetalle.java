package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Documents a user issued on one day: the day, how many and for how much.
 */
public class SupervisarPorDiaUsuarioDetalle implements Serializable {

	private Date fecha;
	private String dia;
	private long cantidadEmitidos;
	private double montoEmitido;

	public SupervisarPorDiaUsuarioDetalle(Date fecha, String dia, long cantidadEmitidos, double montoEmitido) {
		this.fecha = fecha;
		this.dia = dia;
		this.cantidadEmitidos = cantidadEmitidos;
		this.montoEmitido = montoEmitido;
	}

	public Date getFecha() {
		return fecha;
	}

	public String getDia() {
		return dia;
	}

	public long getCantidadEmitidos() {
		return cantidadEmitidos;
	}

	public double getMontoEmitido() {
		return montoEmitido;
	}
}
