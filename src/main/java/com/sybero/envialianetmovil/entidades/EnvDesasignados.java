/*
 * Stores packages recorded as unassigned in the ENV_DESASIGNADOS table and lets them be passed
 * around as a Parcelable. The instance methods give Entidad the table name, column list, row
 * values and key filter. The static helpers all work through the shared PDACliente database
 * adapter: one inserts a row copied from a HojasTrabajoEnvios, one empties the table, one lists
 * its rows, and one looks up a package in HOJAS_TRABAJO_ENVIOS by GUID. Each helper calls close on
 * that shared adapter before returning, so callers cannot rely on it staying open afterwards.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.util.ArrayList;

public class EnvDesasignados extends Entidad implements Parcelable {

	
	 	public static final String TABLE = "ENV_DESASIGNADOS";
		
		public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
		public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
		public static final String V_ALBARAN = "V_ALBARAN";
		public static final String V_BUL = "V_BUL";
	
	    /**
	     * A row is made of these four values plus the inherited uGuid. The no-argument constructor
	     * sets the four to empty strings rather than null.
	     */
	    private String vCodAgeCargo;
	    private String vCodAgeOri;
	    private String vAlbaran;
	    private String vBul;
	    
	    /**
		 * Class builder
		 */
		public EnvDesasignados(String vCodAgeCargo, String vCodAgeOri, String vAlbaran, String vBul) {
			super();
	        this.vCodAgeCargo = vCodAgeCargo;
	        this.vCodAgeOri = vCodAgeOri;
	        this.vAlbaran = vAlbaran;
	        this.vBul = vBul;
		}
		
		public EnvDesasignados(){
			this.vCodAgeCargo = "";
		    this.vCodAgeOri = "";
		    this.vAlbaran = "";
		    this.vBul = "";
		}
	    
	    public String getvCodAgeCargo() {
			return vCodAgeCargo;
		}
		public void setvCodAgeCargo(String vCodAgeCargo) {
			this.vCodAgeCargo = vCodAgeCargo;
		}
		public String getvCodAgeOri() {
			return vCodAgeOri;
		}
		public void setvCodAgeOri(String vCodAgeOri) {
			this.vCodAgeOri = vCodAgeOri;
		}
		public String getvAlbaran() {
			return vAlbaran;
		}
		public void setvAlbaran(String vAlbaran) {
			this.vAlbaran = vAlbaran;
		}
		public String getvBul() {
			return vBul;
		}
		public void setvBul(String vBul) {
			this.vBul = vBul;
		}

		/**
		 * Returns a ContentValues object with all the data of this object, to be inserted into the database
		 * @return ContentValues ContentValues object with all the data of this object, ready to be inserted in the database
		 */
		@Override
		protected ContentValues getAbstractValues() {
			// The inherited uGuid is stored under U_GUID first. The four package values follow
			// under the same column names that getAbstractFields lists.
			ContentValues values = new ContentValues();
			values.put(U_GUID, getuGuid());
			values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
			values.put(V_COD_AGE_ORI, getvCodAgeOri());
			values.put(V_ALBARAN, getvAlbaran());
			values.put(V_BUL, getvBul());
			return values;
		}

	    /**
	     * Returns an Array of strings with all database column names
	     * @return Array of strings
	     */
	    @Override
	    protected String[] getAbstractFields() {
		    return new String[] {U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN,
	    	V_BUL, U_GUID};
		}

		/**
	     * Returns a String with the name of the table in the database
	     * @return String name of the table in the database
	     */
		@Override
		protected String getAbstractTable() {
			return TABLE;
		}

	    /**
	     * Returns a String with the where to find the primary key in the database
	     * @return String with the where to find the primary key in the database
	     */
	    @Override
	    protected String getAbstractWhere() {
	    	// Single quotes are doubled so the value stays inside the SQL literal. For example, a
	    	// uGuid of O'x gives U_GUID like 'O''x'. A null uGuid becomes the text null through
	    	// String.valueOf.
	    	return U_GUID + " like '" + String.valueOf(getuGuid()).replace("'", "''") + "'";
	    }


	  //PARCELABLE
	    @Override
	    public int describeContents() {
	        return 0;
	    }

	    /**
	     * marshal into the object received
	     */
	    @Override
	    public void writeToParcel(Parcel parcel, int i) {
	       // Values are written one after another with no names attached, so readFromParcel must
	       // read them back in exactly this order.
	       parcel.writeString(uGuid);
	       parcel.writeString(vCodAgeCargo);
	       parcel.writeString(vCodAgeOri);
	       parcel.writeString(vAlbaran);
	       parcel.writeString(vBul);
	    }

	    /**
	     * unmarshall the object parcel
	     */
	    public void readFromParcel(Parcel parcel) {
	       // This order mirrors writeToParcel. A new field must be added at the same position in
	       // both methods, or every later value lands in the wrong field.
	       uGuid = parcel.readString();
	       vCodAgeCargo = parcel.readString();
	       vCodAgeOri = parcel.readString();
	       vAlbaran = parcel.readString();
	       vBul = parcel.readString();
	    }

	   
	    /**
	     * Static field used to regenerate object, individually or as arrays
	     */
	    public static final Parcelable.Creator<EnvDesasignados> CREATOR = new Parcelable.Creator<EnvDesasignados>() {

	    	/**
	    	 * unmarshall the parcel and returns the object
	    	 */
	        @Override
	        public EnvDesasignados createFromParcel(Parcel parcel) {
	            return new EnvDesasignados(parcel);
	        }

	        /**
	         * unmarshall the parcel and returns array of objects
	         */
	        @Override
	        public EnvDesasignados[] newArray(int size) {
	            return new EnvDesasignados[size];
	        }
	    };

	    /**
	     * constructor used for parceling
	     */
	    public EnvDesasignados(Parcel parcel) {
	        // Fields are filled straight from the parcel. The empty-string defaults of the
	        // no-argument constructor are not applied on this path.
	        readFromParcel(parcel);
	    }
	    
	    
	    public static void grabaEnvDesasignado (Context context, HojasTrabajoEnvios hojaTrEnvios){
			// Only the four package columns are copied from the work-sheet entry. U_GUID is not
			// put, so this method stores no GUID in the row.
			ContentValues cv = new ContentValues();
			cv.put(V_COD_AGE_CARGO , hojaTrEnvios.getvCodAgeCargo());
			cv.put(V_COD_AGE_ORI, hojaTrEnvios.getvCodAgeOri());
			cv.put(V_ALBARAN , hojaTrEnvios.getvAlbaran());
			cv.put(V_BUL , hojaTrEnvios.getvBul());
			try {		
				PDACliente.getInstanceDBAdapter(context).open(true);
				// An insert result of -1 is logged as not saved, and any other result is logged as
				// saved. An exception from open or insert is only logged, and the finally block
				// closes the adapter in every case.
				if(PDACliente.getInstanceDBAdapter(context).insert(TABLE, null, cv) == -1){
					DinaLog.logInfo("No se ha grabado el bulto desasignado " + hojaTrEnvios.getuGuid());	
				}else{
					DinaLog.logInfo("Se ha grabado el bulto desasignado " + hojaTrEnvios.getuGuid());	
				}
			} catch (Exception e) {
				DinaLog.logError("Se ha producido un error al grabar el bulto desasignado " + hojaTrEnvios.getuGuid());				
			}finally{
				PDACliente.getInstanceDBAdapter(context).close();
			}
			
		}
	    
	    
	    public static void borraEnvDesasignados (Context context){
	    	PDACliente.getInstanceDBAdapter(context).open(true);
	    	DinaLog.logInfo("Borrando la tabla de bultos desasignados...");
	    	// A null filter removes every row, and the returned count is compared with 0. An
	    	// already empty table therefore also takes the not-deleted branch. An exception thrown
	    	// here is not caught, so the close call below is then skipped.
	    	if(PDACliente.getInstanceDBAdapter(context).delete(TABLE, null, null) == 0){
	    		DinaLog.logInfo("No se ha podido eliminar la tabla de bultos desasignados");	
	    	}else{
	    		DinaLog.logInfo("Borrada la tabla de bultos desasignados");	
	    	}
	        PDACliente.getInstanceDBAdapter(context).close();
		}
	    
	    public static HojasTrabajoEnvios obtenerBultoDesasignado (Context context, String uGuid){
	    	Cursor cursor = null;
	    	HojasTrabajoEnvios hojaTrEnv = null;
	    	 try {
	             // Braces are stripped and quotes doubled before the value is used as a substring
	             // pattern on U_GUID. For example, {ab'c} becomes like '%ab''c%'. Any % or _ left
	             // in uGuid still acts as a wildcard.
	             String sql = "Select * from HOJAS_TRABAJO_ENVIOS where " + HojasTrabajoEnvios.U_GUID + " like '%" + uGuid.replace("{", "").replace("}", "").replace("'", "''") + "%'";
	             // Only the first matching row is used. The result stays null when nothing
	             // matches, when the cursor is null, or when any exception is thrown, for example
	             // a null uGuid.
	             cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
	             if (cursor != null) {
	            	 if (cursor.getCount() > 0) {
		                 cursor.moveToFirst();
		                 hojaTrEnv = new HojasTrabajoEnvios();
		                 hojaTrEnv.setvCodAgeCargo(cursor.getString(cursor.getColumnIndex(V_COD_AGE_CARGO)));
		                 hojaTrEnv.setvCodAgeOri(cursor.getString(cursor.getColumnIndex(V_COD_AGE_ORI)));
		                 hojaTrEnv.setvAlbaran(cursor.getString(cursor.getColumnIndex(V_ALBARAN)));
		                 hojaTrEnv.setvBul(cursor.getString(cursor.getColumnIndex(V_BUL)));
		                 hojaTrEnv.setuGuid(cursor.getString(cursor.getColumnIndex(HojasTrabajoEnvios.U_GUID)));
		             }
	                 cursor.close();
	             	}
	    	 	} catch (Exception e) {
	             DinaLog.logError("No se ha podido obtener el bulto desasignado " + uGuid, e);
	    	 	}finally{
	    	 			// The adapter is closed even though this method never opened it. A failure
	    	 			// while closing is logged rather than thrown.
	    	 			try {
	    	 				PDACliente.getInstanceDBAdapter(context).close();
						} catch (Exception e) {
							DinaLog.logError("", e);
						} 	    	
	    	 	}
	    	 return hojaTrEnv; 
	    }
	    
	    public static ArrayList<EnvDesasignados> obtenerEnvDesasignados (Context context){
	    	Cursor cursor = null;
	    	ArrayList<EnvDesasignados> listaEnvDesasignados = new ArrayList<EnvDesasignados>();
	    	 try {
	             String sql = "SELECT * FROM " + TABLE;
	             // Rows are read from first to last, and one entry is added per row. U_GUID is not
	             // copied into the entries.
	             cursor = PDACliente.getInstanceDBAdapter(context).query(sql);
	             if (cursor != null) {
	                 if (cursor.getCount() > 0) {
	                     cursor.moveToFirst();
	                     while (cursor.isAfterLast() == false) {	                    	 
	                    	 EnvDesasignados envDesasignado = new EnvDesasignados();
		                	 envDesasignado.setvCodAgeCargo(cursor.getString(cursor.getColumnIndex(V_COD_AGE_CARGO)));
		                	 envDesasignado.setvCodAgeOri(cursor.getString(cursor.getColumnIndex(V_COD_AGE_ORI)));
		                	 envDesasignado.setvAlbaran(cursor.getString(cursor.getColumnIndex(V_ALBARAN)));
		                	 envDesasignado.setvBul(cursor.getString(cursor.getColumnIndex(V_BUL)));
		                	 listaEnvDesasignados.add(envDesasignado);
		                	 cursor.moveToNext();
	                     }
	                 }
	                 cursor.close();
	             }
	         } catch (Exception e) {
	             DinaLog.logError("No se ha podido obtener los bultos desasignados ", e);
	         }finally{
	        	 try {
	        		 PDACliente.getInstanceDBAdapter(context).close();
				 } catch (Exception e) {
					 DinaLog.logError("", e);
				 }
	         }
	         // The result is never null. It is an empty list when the table has no rows, the
	         // cursor is null or the query throws.
	         return listaEnvDesasignados;
	    }

}
