/*
 * Holds one late-payment tier of a plan: a day range, a month offset, an amount and an active
 * flag, keyed by company, plan and tier id. Besides the accessors, it derives display strings from
 * mesMora and activo, each either a fixed literal or an empty string.
 */
package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * PlanMora es el objeto individual detallado de moras de un plan
 */
public class PlanMora implements Serializable{
	
	private static final long serialVersionUID = 3491647746672656916L;
	
	private String empresa;
	private long plan;
	private long planMora;
	private long diaInicial;
	private long diaFinal;
	private long mesMora;
	private double monto;
	private boolean activo;
	
	public PlanMora(){}
	
	/**
	 * Sets only the three keys, untrimmed; the range, month, amount and flag keep their defaults
	 * of zero and false.
	 */
	public PlanMora(String empresa,long plan,long planMora){
		this.empresa = empresa;
		this.plan = plan;
		this.planMora = planMora;		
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

	public long getPlanMora() {
		return planMora;
	}

	public void setPlanMora(long planMora) {
		this.planMora = planMora;
	}

	public long getMesMora() {
		return mesMora;
	}

	public void setMesMora(long mesMora) {
		this.mesMora = mesMora;
	}
	
	/**
	 * The long field is compared with the int argument after widening, so calling this once per
	 * month value, e.g. 0 through 12, yields selected only for the stored one and empty text for
	 * the rest.
	 */
	public String getMesMoraSelected(int i_mes_mora){
		return (this.mesMora == i_mes_mora) ? "selected" : "";
	}
	
	public String getMesMoraToString(){
		// Starts from the digits, so values outside -3..12 fall through unchanged, e.g. 13 gives
		// "13" and -4 gives "-4"; each if below replaces the text only on an exact match.
		String s_mes = Long.toString(mesMora);
		if(this.mesMora == -3){ s_mes = "Tres meses atrás"; }
		if(this.mesMora == -2){ s_mes = "Dos meses atrás"; }
		if(this.mesMora == -1){ s_mes = "Mes anterior"; }
		if(this.mesMora == 0){ s_mes = "Mes actual"; }
		if(this.mesMora == 1){ s_mes = "Mes siguiente"; }
		if(this.mesMora == 2){ s_mes = "Segundo mes"; }
		if(this.mesMora == 3){ s_mes = "Tercer mes"; }
		if(this.mesMora == 4){ s_mes = "Cuarto mes"; }
		if(this.mesMora == 5){ s_mes = "Quinto mes"; }
		if(this.mesMora == 6){ s_mes = "Sexto mes"; }
		if(this.mesMora == 7){ s_mes = "Séptimo mes"; }
		if(this.mesMora == 8){ s_mes = "Octavo mes"; }
		if(this.mesMora == 9){ s_mes = "Noveno mes"; }
		if(this.mesMora == 10){ s_mes = "Décimo mes"; }
		if(this.mesMora == 11){ s_mes = "Undécimo mes"; }
		if(this.mesMora == 12){ s_mes = "Duodécimo mes"; }
		return s_mes;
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

	public double getMonto() {
		return monto;
	}

	public void setMonto(double monto) {
		this.monto = monto;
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
