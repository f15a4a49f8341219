package com.norvovan.sgs.sistecom.Beans;

import java.io.Serializable;

/**
 * Answer of the server to an order update: codigo 200 means done, any other code comes with the
 * reason in respuesta.
 */
public class Respuesta implements Serializable {

	private int codigo;
	private String respuesta;

	public Respuesta(int codigo, String respuesta) {
		this.codigo = codigo;
		this.respuesta = respuesta;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getRespuesta() {
		return respuesta;
	}
}
