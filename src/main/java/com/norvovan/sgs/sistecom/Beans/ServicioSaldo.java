/*
 * Groups a client service with the plan it belongs to and the list of charges added on top of the
 * fee, as one serializable balance record.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * El bean ServicioSaldo es un saldo agrupado por cargos adicionales a la cuota
 */
public class ServicioSaldo implements Serializable{
		
	private static final long serialVersionUID = 25564285145596159L;
	
	private Servicios servicio;
	private List<Cargo> cargos;
	private Plan plan;
	
	public ServicioSaldo(){
		// Starts with an empty list, so getCargos returns a usable list before any setCargos call.
		cargos = new ArrayList<Cargo>();
	}
	
	public Servicios getServicio() {
		return servicio;
	}
	public void setServicio(Servicios servicio) {
		this.servicio = servicio;
	}
	public List<Cargo> getCargos() {
		return cargos;
	}
	public void setCargos(List<Cargo> cargos) {
		this.cargos = cargos;
	}
	
	public Plan getPlan() {
		return plan;
	}
	public void setPlan(Plan plan) {
		this.plan = plan;
	}
	
}
