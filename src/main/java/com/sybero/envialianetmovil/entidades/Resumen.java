/*
 * Holds the counters for a work summary of one service type. It counts shipment packages and
 * pickups that are pending, that have incidents and that are completed. The totals are derived
 * from these counters on each call rather than stored.
 */
package com.sybero.envialianetmovil.entidades;

public class Resumen{
	
	private String tipoServicio;
	private Integer envBultosPendientes;
	private Integer envBultosConIncidentas;
	private Integer envBultosRealizados;
	private Integer recogidasPendientes;
	private Integer recogidasConIncidentas;	
	private Integer recogidasRealizadas;
	
	/**
	 * All six counters start at 0, so the totals can be summed at once. A counter later set to
	 * null makes any total that includes it throw NullPointerException when it is unboxed.
	 */
	public Resumen (String tipoServicio) {
		super();
		
		this.tipoServicio = tipoServicio;
		this.envBultosPendientes = 0;
		this.envBultosConIncidentas = 0;
		this.envBultosRealizados = 0;
		this.recogidasPendientes = 0;
		this.recogidasConIncidentas = 0;
		this.recogidasRealizadas = 0;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}

	public Integer getEnvBultosPendientes() {
		return envBultosPendientes;
	}

	public void setEnvBultosPendientes(Integer envBultosPendientes) {
		this.envBultosPendientes = envBultosPendientes;
	}

	public Integer getEnvBultosConIncidentas() {
		return envBultosConIncidentas;
	}

	public void setEnvBultosConIncidentas(Integer envBultosConIncidentas) {
		this.envBultosConIncidentas = envBultosConIncidentas;
	}

	public Integer getEnvBultosRealizados() {
		return envBultosRealizados;
	}

	public void setEnvBultosRealizados(Integer envBultosRealizados) {
		this.envBultosRealizados = envBultosRealizados;
	}

	public Integer getRecogidasPendientes() {
		return recogidasPendientes;
	}

	public void setRecogidasPendientes(Integer recogidasPendientes) {
		this.recogidasPendientes = recogidasPendientes;
	}

	public Integer getRecogidasConIncidentas() {
		return recogidasConIncidentas;
	}

	public void setRecogidasConIncidentas(Integer recogidasConIncidentas) {
		this.recogidasConIncidentas = recogidasConIncidentas;
	}

	public Integer getRecogidasRealizadas() {
		return recogidasRealizadas;
	}

	public void setRecogidasRealizadas(Integer recogidasRealizadas) {
		this.recogidasRealizadas = recogidasRealizadas;
	}
	
	/**
	 * Sum of the three shipment counters: 2 pending, 1 with incidents and 3 done give 6.
	 */
	public Integer getTotalEnvios(){
		return this.getEnvBultosPendientes() + this.getEnvBultosConIncidentas() + this.getEnvBultosRealizados();
	}
	
	/**
	 * The same sum for pickups: 1 + 0 + 4 gives 5.
	 */
	public Integer getTotalRecogidas(){
		return this.getRecogidasConIncidentas() + this.getRecogidasPendientes() + this.getRecogidasRealizadas();
	}
	
	/**
	 * Recomputes both subtotals on each call; with the examples above, 6 + 5 = 11.
	 */
	public Integer getTotal(){
		return (getTotalEnvios() + getTotalRecogidas());
	}	
	
}
