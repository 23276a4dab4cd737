/*
 * Holds a notification's text fields as strings that are never null: each starts empty, and each
 * setter stores an empty string in place of null. fromJson builds one from a JSON object, reading
 * each key on its own so that a missing key leaves only that field empty.
 */
package com.sybero.envialianetmovil.entidades;

import org.json.JSONException;
import org.json.JSONObject;

public class Notificacion {

	private String titulo = "";
	private String mensaje = "";
	private String fechaHora = "";
	private String urlImagen = "";
	private String enlace = "";
	private String tipo = "";
	private String id = "";
	private String guid="";

	public Notificacion() {

    }

	public String getTitulo() {
		return this.titulo;
	}

	public void setTitulo(String valor) {
		this.titulo = valor == null ? "" : valor;
	}

	public String getMensaje() {
		return this.mensaje;
	}

	public void setMensaje(String valor) {
		this.mensaje = valor == null ? "" : valor;
	}

	public String getFechaHora() {
		return this.fechaHora;
	}

	public void setFechaHora(String valor) {
		this.fechaHora = valor == null ? "" : valor;
	}

	public String getUrlImagen() {
		return this.urlImagen;
	}

	public void setUrlImagen(String valor) {
		this.urlImagen = valor == null ? "" : valor;
	}

	public String getEnlace() {
		return this.enlace;
	}

	public void setEnlace(String valor) {
		this.enlace = valor == null ? "" : valor;
	}

	public String getTipo() {
		return this.tipo;
	}

	public void setTipo(String valor) {
		this.tipo = valor == null ? "" : valor;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String valor) {
		this.id = valor == null ? "" : valor;
	}

	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String valor) {
		this.guid = valor == null ? "" : valor;
	}

	/**
	 * Each lookup sits in its own try, so one missing or unreadable key does not stop the rest; an
	 * object with only titulo and id, for example, fills those two fields and leaves six empty
	 * strings. json must not be null, because the resulting NullPointerException is not caught
	 * here.
	 */
	public static Notificacion fromJson(JSONObject json) {
		Notificacion notificacion = new Notificacion();

		try { notificacion.setTitulo(json.getString("titulo")); } catch (JSONException e) { }
		try { notificacion.setMensaje(json.getString("mensaje")); } catch (JSONException e) { }
		try { notificacion.setUrlImagen(json.getString("urlImagen")); } catch (JSONException e) { }
		try { notificacion.setFechaHora(json.getString("fechaHora")); } catch (JSONException e) { }
		try { notificacion.setEnlace(json.getString("enlace")); } catch (JSONException e) { }
		try { notificacion.setTipo(json.getString("tipo")); } catch (JSONException e) { }
		try { notificacion.setId(json.getString("id")); } catch (JSONException e) { }
		try { notificacion.setGuid(json.getString("guid")); } catch (JSONException e) { }

		return notificacion;
	}
}
