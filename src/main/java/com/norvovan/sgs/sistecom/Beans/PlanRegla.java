/*
 * Holds one plan rule kept apart from the late-fee tiers, keyed by company, plan and rule id: a
 * day range, a proportional flag, a mode, a scale, a fee, a month offset and an active flag. Its
 * extra getters turn proporcional, modo, mesRegla and activo into fixed labels or marker words for
 * display, and they never change state.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * PlanRegla es un bean que representa el objeto individual 
 * de una regla independiente a la mora de las cuotas de un plan
 */
public class PlanRegla implements Serializable{

	private static final long serialVersionUID = 5733440861404169053L;
	
	private String empresa;
	private long plan;
	private long planRegla;
	private long diaInicial;
	private long diaFinal;
	private boolean proporcional;
	private long modo;
	private long escala;
	private double cuota;
	private long mesRegla;
	private boolean activo;
	
	public PlanRegla(){}
	
	/**
	 * Sets only the keys, as given; the other fields remain zero or false until their setters run.
	 */
	public PlanRegla(String empresa,long plan,long planRegla){
		this.empresa = empresa;
		this.plan = plan;
		this.planRegla = planRegla;		
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa.trim();
	}

	public long getPlan() {
		return plan;
	}

	public void setPlan(long plan) {
		this.plan = plan;
	}

	public long getPlanRegla() {
		return planRegla;
	}

	public void setPlanRegla(long planRegla) {
		this.planRegla = planRegla;
	}

	public long getDiaInicial() {
		return diaInicial;
	}

	public void setDiaInicial(long diaInicial) {
		this.diaInicial = diaInicial;
	}

	public long getDiaFinal() {
		return diaFinal;
	}

	public void setDiaFinal(long diaFinal) {
		this.diaFinal = diaFinal;
	}

	public boolean getProporcional() {
		return proporcional;
	}

	public void setProporcional(boolean proporcional) {
		this.proporcional = proporcional;
	}
	
	/**
	 * Gives checked for a true flag and an empty string for false; getActivoChecked follows the
	 * same rule.
	 */
	public String getProporcionalChecked(){
		return  (proporcional) ? "checked" : "";
	}
	
	public String getProporcionalString(){
		return (proporcional) ? "Sí" : "No";
	}

	public long getModo() {
		return modo;
	}

	public void setModo(long modo) {
		this.modo = modo;
	}
	
	/**
	 * Takes a long, unlike getMesReglaSelected, which takes an int; returns active only on an
	 * exact match.
	 */
	public String getModoActive(long li_modo){
		return (this.modo == li_modo) ? "active" : "";
	}
	
	public String getModoToString(){
		// Numeric text is the fallback, so codes without a label here, such as 8, 9, 11 or -1,
		// come back as their digits, e.g. "8".
		String s_modo = Long.toString(modo);
		if(this.modo == 0){ s_modo = "Arriba"; }
		if(this.modo == 1){ s_modo = "Abajo"; }
		if(this.modo == 2){ s_modo = "Techo"; }
		if(this.modo == 3){ s_modo = "Suelo"; }
		if(this.modo == 4){ s_modo = "Mitad-arriba"; }
		if(this.modo == 5){ s_modo = "Mitad-abajo"; }
		if(this.modo == 6){ s_modo = "Mitad-pares"; }
		if(this.modo == 7){ s_modo = "Innecesario"; }
		if(this.modo == 10){ s_modo = "Sin redondeo"; }
		return s_modo;
	}
	
	public long getEscala() {
		return escala;
	}

	public void setEscala(long escala) {
		this.escala = escala;
	}

	public double getCuota() {
		return cuota;
	}

	public void setCuota(double cuota) {
		this.cuota = cuota;
	}
	
	public long getMesRegla() {
		return mesRegla;
	}

	public void setMesRegla(long mesRegla) {
		this.mesRegla = mesRegla;
	}
	
	public String getMesReglaSelected(int i_mes_regla){
		// The int argument is widened to long before comparing, so for mesRegla 2 only
		// getMesReglaSelected(2) returns selected.
		return (this.mesRegla == i_mes_regla) ? "selected" : "";
	}
	
	public String getMesReglaToString(){
		// Covers offsets -1 through 12 only; -2 gives "-2" because no branch matches it, and the
		// labels for 11 and 12 are worded differently from those in PlanMora.
		String s_mes = Long.toString(mesRegla);
		if(this.mesRegla == -1){ s_mes = "Mes anterior"; }
		if(this.mesRegla == 0){ s_mes = "Mes actual"; }
		if(this.mesRegla == 1){ s_mes = "Mes siguiente"; }
		if(this.mesRegla == 2){ s_mes = "Segundo mes"; }
		if(this.mesRegla == 3){ s_mes = "Tercer mes"; }
		if(this.mesRegla == 4){ s_mes = "Cuarto mes"; }
		if(this.mesRegla == 5){ s_mes = "Quinto mes"; }
		if(this.mesRegla == 6){ s_mes = "Sexto mes"; }
		if(this.mesRegla == 7){ s_mes = "Séptimo mes"; }
		if(this.mesRegla == 8){ s_mes = "Octavo mes"; }
		if(this.mesRegla == 9){ s_mes = "Noveno mes"; }
		if(this.mesRegla == 10){ s_mes = "Décimo mes"; }
		if(this.mesRegla == 11){ s_mes = "Onceavo mes"; }
		if(this.mesRegla == 12){ s_mes = "Doceavo mes"; }
		return s_mes;
	}

	public boolean getActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}
	
	public String getActivoChecked(){
		return (this.activo) ? "checked" : "";
	}
	
	public String getActivoString(){
		return (this.activo) ? "Activo" : "Inactivo";
	}
	
}
