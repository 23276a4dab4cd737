/*
 * Maps a MSG_PRED row, a code with its description, to ContentValues for the Entidad base,
 * including the inherited GUID, and filters rows by that GUID.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class MsgPred extends Entidad {

    public static final String TABLE = "MSG_PRED";

	public static final String	V_COD		=	"V_COD";
	public static final String	V_DES		=	"V_DES";

	private String				vCod;
	private String				vDes;

	public MsgPred() {
		super();
	}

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

    @Override
    protected ContentValues getAbstractValues() {

        ContentValues values = new ContentValues();
        values.put(V_COD, getvCod());
        values.put(V_DES, getvDes());
        values.put(U_GUID, getuGuid());

        return values;
    }

    @Override
    protected String[] getAbstractFields() {
        return new String[]{V_COD, V_DES};
    }

    /**
     * The GUID is quoted with sqlEscapeString, and a null uGuid becomes the text null through
     * String.valueOf; SQLite's LIKE ignores ASCII letter case when matching.
     */
    @Override
    protected String getAbstractWhere() {
        return "U_GUID like " + DatabaseUtils.sqlEscapeString(String.valueOf(getuGuid()));
    }

    @Override
    protected String getAbstractTable() {
        return TABLE;
    }
}
