package com.norvovan.sgs.sistecom.Beans;

/**
 * A document of the day's list: the Docto itself, with its state as a word.
 */
public class SupervisarDoctosPorDiaUsuarioDetalle extends Docto {

	public String getEmitidoEstado() {
		String estado = "ANULADO";
		if (getEmitido()) {
			estado = "EMITIDO";
		}
		return estado;
	}
}
