/*
 * Plain holder pairing an article, its description and a service with a whole number of units;
 * unlike the Entidad subclasses here, it has no table mapping of its own.
 */
package com.sybero.envialianetmovil.entidades;

// Artículos/Unidades conformes - para cada servicio.
public class ServArtiConformeCliUnidades {
	
	//Propiedades
	private String vCodArti;
	private String vCodServ;
	private String vDesArti;
	private String uGuid;
	private int fUnidades;
	
	//Constructor
	public ServArtiConformeCliUnidades(String vCodArti, String vDesArti, String vCodServ, int fUnidades){
		this.vCodArti = vCodArti;
		this.vCodServ = vCodServ;
		this.vDesArti = vDesArti;
		this.uGuid = "";
		this.fUnidades = fUnidades;
	}
	
	public String getvCodServ() {
		return vCodServ;
	}
	public void setvCodServ(String vCodServ) {
		this.vCodServ = vCodServ;
	}
	public String getvCodArti() {
		return vCodArti;
	}
	public void setvCodArti(String vCodArti) {
		this.vCodArti = vCodArti;
	}
	public String getvDesArti() {
		return vDesArti;
	}
	public void setvDesArti(String vDesArti) {
		this.vDesArti = vDesArti;
	}
	public String getuGuid() {
		return uGuid;
	}
	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}
	public int getfUnidades() {
		return fUnidades;
	}
	public void setfUnidades(int fUnidades) {
		this.fUnidades = fUnidades;
	}
		
}//Fin clase ServArtiConformeCliUnidades
