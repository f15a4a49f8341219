/*
 * Groups four public String fields into a simple value set once by the constructor.
 */
package com.norvovan.sgs.sistecom.Beans;

public class Orden {
		
	public String porcentaje;
	public String titulo;
	public String descripcion;
	public String fecha;

	public Orden(String porcentaje, String titulo, String descripcion, String fecha){ 		
		this.porcentaje = porcentaje;
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.fecha = fecha;
	}
}
