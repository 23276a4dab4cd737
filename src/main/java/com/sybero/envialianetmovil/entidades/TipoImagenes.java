/*
 * Maps rows of the TIPO_IMAGENES table to objects and back, and lists the image types that can be
 * offered for free photos. The four overrides give the inherited Entidad logic what it needs: the
 * column values, the column names, the table name and a WHERE clause keyed on the row's GUID. The
 * static lookup opens the shared database adapter and turns each matching row into a new object.
 * It closes the adapter in a finally block, so callers never open or close it themselves.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.util.ArrayList;

public class TipoImagenes extends Entidad {

	public static final String TABLE = "TIPO_IMAGENES";
	public static final String V_COD = "V_COD";
	public static final String V_DES = "V_DES";
	public static final String B_ACTIVO = "B_ACTIVO";
	public static final String B_MOVILIDAD = "B_MOVILIDAD";
	public static final String B_FIRMA_MOV = "B_FIRMA_MOV";
	
	private String vCod;
	private String vDes;
	private boolean bActivo;
	private boolean bMovilidad;
	private boolean bFirmaMov;
	
	public String getvCod() {
		return vCod;
	}
	public void setvCod(String vCod) {
		this.vCod = vCod;
	}
	public String getvDes() {
		return vDes;
	}
	public void setvDes(String vDes) {
		this.vDes = vDes;
	}
	public boolean isbActivo() {
		return bActivo;
	}
	public void setbActivo(boolean bActivo) {
		this.bActivo = bActivo;
	}
	public boolean isbMovilidad() {
		return bMovilidad;
	}
	public void setbMovilidad(boolean bMovilidad) {
		this.bMovilidad = bMovilidad;
	}
	public boolean isbFirmaMov() {
		return bFirmaMov;
	}
	public void setbFirmaMov(boolean bFirmaMov) {
		this.bFirmaMov = bFirmaMov;
	}
	
	/**
	 * The keys here must match the six columns named in getAbstractFields. The three flags go in
	 * as Boolean values, and the GUID comes from the inherited getter.
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
        values.put(V_COD, this.getvCod());
        values.put(V_DES, this.getvDes());
        values.put(B_ACTIVO, this.isbActivo());
        values.put(B_MOVILIDAD, this.isbMovilidad());
        values.put(B_FIRMA_MOV, this.isbFirmaMov());
        values.put(U_GUID, this.getuGuid());

        return values;
	}

	@Override
	protected String[] getAbstractFields() {
		String[] vfields = { V_COD, V_DES, B_ACTIVO, B_MOVILIDAD, B_FIRMA_MOV, U_GUID };
		return vfields;
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}

	/**
	 * Picks out this row by its GUID. sqlEscapeString wraps the value in single quotes and doubles
	 * any quote inside it, and a null GUID becomes the text 'null' through String.valueOf.
	 */
	@Override
	protected String getAbstractWhere() {
		return U_GUID + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(this.getuGuid()));
	}
	
	/**
	 * Reads only code and description, so the flags and GUID of each returned object keep their
	 * defaults (false and null). The query keeps rows that are active, marked for mobility and not
	 * marked for signature.
	 */
	public static ArrayList<TipoImagenes> getTipoImgFotoLibre(Context cntx) {
		
		ArrayList<TipoImagenes> listaTipoImagenes = new ArrayList<TipoImagenes>();

		try {
			PDACliente.getInstanceDBAdapter(cntx).open(false);
			Cursor c = PDACliente.getInstanceDBAdapter(cntx).query(
					"Select V_COD, V_DES from " + TipoImagenes.TABLE + " where " +  TipoImagenes.B_ACTIVO + " = 1 " 
					+ "  and " + TipoImagenes.B_MOVILIDAD + " = 1 "
					+ " and " + TipoImagenes.B_FIRMA_MOV + " = 0 ");

			// With no rows the empty list is returned. An exception during the loop stops it, and
			// the rows already added are still returned.
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						TipoImagenes tipoImagen = new TipoImagenes();
						tipoImagen.setvCod(c.getString(c.getColumnIndex(TipoImagenes.V_COD)));
						tipoImagen.setvDes(c.getString(c.getColumnIndex(TipoImagenes.V_DES)));
						listaTipoImagenes.add(tipoImagen);
						c.moveToNext();
					}
				}
				c.close();
			}

		} catch (Exception e) {
			DinaLog.logError("No se ha podido obtener los tipos de imagenes para las fotos libres", e);
		}finally {
			try {
				// Runs after both success and failure. A failure to close is only logged, so the
				// method still returns its list.
				PDACliente.getInstanceDBAdapter(cntx).close();
			} catch (Exception e) {
				DinaLog.logError("", e);
			}
		}

		return listaTipoImagenes;
	}

}
