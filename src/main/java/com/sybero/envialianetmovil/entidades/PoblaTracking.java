/*
 * Maps a POBLA_TRACKING row, a V_CP value with a V_COD_AGE value, to ContentValues for the Entidad
 * base, and identifies rows by V_CP rather than by GUID. Only those two columns are written and
 * listed as fields.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class PoblaTracking extends Entidad {

	public static final String	TABLE		=	"POBLA_TRACKING";

	public static final String	V_CP		=	"V_CP";
	public static final String	V_COD_AGE	=	"V_COD_AGE";

    public static final String	B_BORRADO	=	"B_BORRADO";

	private String				vCp;
	private String				vCodAge;

	public PoblaTracking() {
		super();
	}

	public String getvCp() {
		return vCp;
	}

	public void setvCp(String vCp) {
		this.vCp = vCp;
	}

	public String getvCodAge() {
		return vCodAge;
	}

	public void setvCodAge(String vCodAge) {
		this.vCodAge = vCodAge;
	}


	// lastCheckTime and bBorrado are accepted but not stored
	public PoblaTracking(String vCp, String vCodAge, long lastCheckTime, boolean bBorrado) {
		super();
		this.vCp = vCp;
		this.vCodAge = vCodAge;
	}


	@Override
	protected ContentValues getAbstractValues() {

		ContentValues values = new ContentValues();
		values.put(V_CP, getvCp());
		values.put(V_COD_AGE, getvCodAge());

		return values;
	}

	@Override
	protected String[] getAbstractFields() {
		return new String[] { V_CP, V_COD_AGE};
	}

	/**
	 * Matches on vCp quoted by sqlEscapeString; a null vCp becomes the text null through
	 * String.valueOf, and SQLite's LIKE ignores ASCII letter case.
	 */
	@Override
	protected String getAbstractWhere() {
		return V_CP + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(getvCp()));
	}

	@Override
	protected String getAbstractTable() {
		return TABLE;
	}
}
