/*
 * Base for the table entities: each subclass supplies its table name, column list, ContentValues
 * and where clause through protected hooks, and the public getters here forward to them, alongside
 * the uGuid held for every subclass.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;

public abstract class Entidad 
{
	public static String U_GUID = "U_GUID";
	
	protected String uGuid;

	protected abstract String[] getAbstractFields();	
	
	protected abstract String getAbstractTable(); 	
	
	protected abstract ContentValues getAbstractValues();
	
	protected abstract String getAbstractWhere();
	
	public String getuGuid() {
		return uGuid;
	}

	public void setuGuid(String uGuid) {
		this.uGuid = uGuid;
	}
	
	public ContentValues getValues()
	{
		return getAbstractValues();
	}
	
	public String[] getFields()
	{
		return getAbstractFields();
	}
	
	public String getWhere()
	{
		return getAbstractWhere();
	}
	
	public String getTable() 
	{
		return getAbstractTable();
	}
	
	
}
