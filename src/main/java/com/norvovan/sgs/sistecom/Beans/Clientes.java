package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * A subscriber found by a search: estado "A" is active, anything else cut off; esAreaSub tells
 * whether its sub-area is in the user's list.
 */
public class Clientes implements Serializable {

	private long sucursal;
	private long abonado;
	private String nombre;
	private String nit;
	private String areaSub;
	private String direccion;
	private String estado;
	private boolean esAreaSub;

	public Clientes(long sucursal, long abonado, String nombre, String nit, String areaSub, String direccion, String estado, boolean esAreaSub) {
		this.sucursal = sucursal;
		this.abonado = abonado;
		this.nombre = nombre;
		this.nit = nit;
		this.areaSub = areaSub;
		this.direccion = direccion;
		this.estado = estado;
		this.esAreaSub = esAreaSub;
	}

	public long getSucursal() {
		return sucursal;
	}

	public long getAbonado() {
		return abonado;
	}

	public String getNombre() {
		return nombre;
	}

	public String getNit() {
		return nit;
	}

	public String getAreaSub() {
		return areaSub;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getEstado() {
		return estado;
	}

	public boolean getEsAreaSub() {
		return esAreaSub;
	}
}
