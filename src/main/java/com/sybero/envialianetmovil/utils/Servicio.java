package com.sybero.envialianetmovil.utils;

import android.app.Activity;

import java.util.List;

/**
 * Datos de una llamada a un método del servicio SOAP, que ejecuta ConexionSw. La actividad puede
 * ser null cuando se llama desde servicios en segundo plano.
 */
public class Servicio {

	private Activity activity;
	private String url;
	private String metodo;
	private List<TipoParametro> parametros;
	private String error;

	public Servicio(Activity activity, String url, String metodo) {
		// Without parameters, getParametros returns null, not an empty list.
		this(activity, url, metodo, null);
	}

	public Servicio(Activity activity, String url, String metodo, List<TipoParametro> parametros) {
		this.activity = activity;
		this.url = url;
		this.metodo = metodo;
		this.parametros = parametros;
		// The error starts empty rather than null. setError stores whatever it is given, null
		// included.
		this.error = "";
	}

	public String getUrl() {
		return url;
	}

	public String getMetodo() {
		return metodo;
	}

	public List<TipoParametro> getParametros() {
		return parametros;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
