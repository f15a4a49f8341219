/*
 * Holds one technical order: its number and type, the empresa and sucursal, the abonado with name,
 * address and reference, the technician, observations, a cargo code, a two-letter estado and
 * client and plan details. Objects start empty and are filled through setters, several of which
 * trim their input. getEstadoDescripcion turns the stored estado code into a label using the
 * public code constants, falling back to the raw code or to "Sin Estado".
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;
import java.util.Date;

public class OrdenTecnica implements Serializable {

    // Constantes para estados de orden
    public static final String ESTADO_PENDIENTE = "PE";
    public static final String ESTADO_EN_PROCESO = "EP";
    public static final String ESTADO_FINALIZADA = "FI";
    public static final String ESTADO_CANCELADA = "CA";
    public static final String ESTADO_SUSPENDIDA = "SU";
    
	private long orden;
	private long sucursal;
	private String sucursalEstablecimiento;
	private String empresa;
	private long abonado;
	private String abonadoNombre;
	private long servicio;
	private String direccion;
	private String referencia;
	private long tipoOrden;
	private String tipoOrdenDescripcion;
	private Date fecha;
	private String tecnico;
	private String observaciones;
	private long cargo;
	private String estado;
	private String cursorString;
	
	/**
	 * Unlike the trimmed fields above, these client and plan fields are stored exactly as passed,
	 * and their setters accept null.
	 */
	private String contador;
	private String dpi;
	private String telefono;
	private String ultMesPagado;
	private String planDescripcion;
	private double planCuota;
	private String moneda;
	
	public OrdenTecnica() {
		super();
	}

	public String getEmpresa() {
		return empresa;
	}
	
	public void setEmpresa(String empresa) {
		// trim() removes surrounding spaces and makes a null argument throw NullPointerException;
		// the same holds for every setter here that calls trim().
		this.empresa = empresa.trim();
	}
	
	public long getSucursal() {
		return sucursal;
	}
	
	public void setSucursal(long sucursal) {
		this.sucursal = sucursal;
	}
	
	public String getSucursalEstablecimiento() {
		return sucursalEstablecimiento;
	}

	public void setSucursalEstablecimiento(String sucursalEstablecimiento) {
		this.sucursalEstablecimiento = sucursalEstablecimiento.trim();
	}

	public long getAbonado() {
		return abonado;
	}
	
	public void setAbonado(long abonado) {
		this.abonado = abonado;
	}
	
	public String getAbonadoNombre() {
		return abonadoNombre;
	}
	
	public void setAbonadoNombre(String abonadoNombre) {
		this.abonadoNombre = abonadoNombre.trim();
	}
	
	public long getServicio() {
		return servicio;
	}
	
	public void setServicio(long servicio) {
		this.servicio = servicio;
	}
	
	public String getDireccion() {
		return direccion;
	}
	
	public void setDireccion(String direccion) {
		this.direccion = direccion.trim();
	}
	
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		// Stored untrimmed, unlike direccion, and null is accepted.
		this.referencia = referencia;
	}

	public long getOrden() {
		return orden;
	}
	
	public void setOrden(long orden) {
		this.orden = orden;
	}
	
	public long getTipoOrden() {
		return tipoOrden;
	}
	
	public void setTipoOrden(long tipoOrden) {
		this.tipoOrden = tipoOrden;
	}
	
	public String getTipoOrdenDescripcion() {
		return tipoOrdenDescripcion;
	}
	
	public void setTipoOrdenDescripcion(String tipoOrdenDescripcion) {
		this.tipoOrdenDescripcion = tipoOrdenDescripcion.trim();
	}
	
	public Date getFecha() {
		return fecha;
	}
	
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	
	public String getTecnico() {
		return tecnico;
	}
	
	public void setTecnico(String tecnico) {
		this.tecnico = tecnico.trim();
	}
	
	public String getObservaciones() {
		return observaciones;
	}
	
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones.trim();
	}
	
	public long getCargo() {
		return cargo;
	}
	
	public void setCargo(long cargo) {
		this.cargo = cargo;
	}
	
	public String getEstado() {
		return estado;
	}
	
	/**
	 * Checks the stored code against the five constants in order and returns the first matching
	 * label, for example "EP" gives "En Proceso". An unknown code such as "XX" is returned
	 * unchanged, and a null estado gives "Sin Estado".
	 */
	public String getEstadoDescripcion() {
		// estado can only be null when setEstado was never called, because setEstado cannot store
		// null.
		if(estado != null) {
			// equals is case-sensitive, so "pe" does not match and is returned as is; setEstado
			// trims, so " PE " is stored as "PE" and does match.
			if(estado.equals(OrdenTecnica.ESTADO_PENDIENTE))
				return "Pendiente";
			if(estado.equals(OrdenTecnica.ESTADO_EN_PROCESO))
				return "En Proceso";			
			if(estado.equals(OrdenTecnica.ESTADO_FINALIZADA))
				return "Finalizada";			
			if(estado.equals(OrdenTecnica.ESTADO_CANCELADA))
				return "Cancelada";			
			if(estado.equals(OrdenTecnica.ESTADO_SUSPENDIDA))
				return "Suspendida";			
			return estado;
		}
		else
			return "Sin Estado";
	}
	
	public void setEstado(String estado) {
		// Trimming here lets codes padded with spaces still match the constants in
		// getEstadoDescripcion; a null argument throws NullPointerException.
		this.estado = estado.trim();
	}
	
	public String getCursorString() {
		return cursorString;
	}

	public void setCursorString(String cursorString) {
		this.cursorString = cursorString;
	}

	public String getContador() {
		return contador;
	}

	public void setContador(String contador) {
		this.contador = contador;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getUltMesPagado() {
		return ultMesPagado;
	}

	public void setUltMesPagado(String ultMesPagado) {
		this.ultMesPagado = ultMesPagado;
	}

	public String getPlanDescripcion() {
		return planDescripcion;
	}

	public void setPlanDescripcion(String planDescripcion) {
		this.planDescripcion = planDescripcion;
	}

	public double getPlanCuota() {
		return planCuota;
	}

	public void setPlanCuota(double planCuota) {
		// Stored as a double with no rounding or currency handling; moneda is kept separately and
		// is not checked against it.
		this.planCuota = planCuota;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}
	
}
