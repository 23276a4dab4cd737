package com.sybero.envialianetmovil.utils;

/**
 * Parámetro de una llamada SOAP: nombre y valor, que se envía como texto (toString).
 */
public class TipoParametro {

	private String id;
	private Object valor;

	public TipoParametro(String id, Object valor) {
		this.id = id;
		// The value is stored as given, with no conversion; null is accepted.
		this.valor = valor;
	}

	public String getId() {
		return id;
	}

	public Object getValor() {
		return valor;
	}
}
