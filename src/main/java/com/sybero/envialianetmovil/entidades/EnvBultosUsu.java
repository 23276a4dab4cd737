package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * this serves to master the data of the packages for the controller
 */
public class EnvBultosUsu extends EnvBultos implements Parcelable {

    public static final String TABLE = "ENV_BULTOS_USU";
	
	public static final String V_COD_AGE_CARGO = "V_COD_AGE_CARGO";
	public static final String V_COD_AGE_ORI = "V_COD_AGE_ORI";
	public static final String V_ALBARAN = "V_ALBARAN";
	public static final String V_BUL = "V_BUL";
	public static final String V_COD_TIPO_EST = "V_COD_TIPO_EST";
	public static final String V_COD_TIPO_INC = "V_COD_TIPO_INC";
	public static final String U_GUID_ENV_INC = "U_GUID_ENV_INC";
	public static final String D_FEC_ENTR = "D_FEC_ENTR";
	public static final String D_FEC_HORA_ENTR = "D_FEC_HORA_ENTR";
	public static final String V_COD_BARRAS_CLI = "V_COD_BARRAS_CLI";

    private String vCodAgeCargo;
    private String vCodAgeOri;
    private String vAlbaran;
    private String vBul;
    private String vCodTipoEst;
    private String vCodTipoInc;
    private String uGuidEnvInc;
    private String dFecEntr;
    private String dFecHoraEntr;
    private String vCodBarrasCli;
	
	
	/**
	 * Class builder
	 */
	public EnvBultosUsu(String vCodAgeCargo, String vCodAgeOri, String vAlbaran, String vBul,
			String uGuid, String vCodTipoEst, String vCodTipoInc, String uGuidEnvInc, String dFecEntr, String dFecHoraEntr, String vCodBarrasCli) {
		// The parent's no-arg constructor runs first; the fields set below then take the passed
		// values.
		super();
        this.vCodAgeCargo = vCodAgeCargo;
        this.vCodAgeOri = vCodAgeOri;
        this.vAlbaran = vAlbaran;
        this.vBul = vBul;
        this.uGuid = uGuid;
        this.vCodTipoEst = vCodTipoEst;
        this.vCodTipoInc = vCodTipoInc;
        this.uGuidEnvInc = uGuidEnvInc;
        this.dFecEntr = dFecEntr;
        this.dFecHoraEntr = dFecHoraEntr;
        this.vCodBarrasCli = vCodBarrasCli;
	}
	
	/**
	 * Constructor with initialization of parameters
	 *
	 */
	public EnvBultosUsu() {
	    // Every field starts as "" rather than null, so a fresh instance puts empty strings, not
	    // nulls, into getAbstractValues.
	    vCodAgeCargo = "";
    	vCodAgeOri = "";
    	vAlbaran = "";
    	vBul = "";
        uGuid = "";
        vCodTipoEst = "";
        vCodTipoInc = "";
        uGuidEnvInc = "";
    	dFecEntr = "";
        dFecHoraEntr = "";
    	vCodBarrasCli = "";
	}
	
	/**
	 * getter de V_COD_AGE_CARGO
	 * @return String
	 */
	@Override
	public String getvCodAgeCargo() {
		return vCodAgeCargo;
	}
	
	/**
	 * setter de V_COD_AGE_CARGO
	 * @param vCodAgeCargo V_COD_AGE_CARGO
	 */
	@Override
	public void setvCodAgeCargo(String vCodAgeCargo) {
		this.vCodAgeCargo = vCodAgeCargo;
	}
	
	/**
	 * getter de V_COD_AGE_ORI
	 * @return String
	 */
	@Override
	public String getvCodAgeOri() {
		return vCodAgeOri;
	}
	
	/**
	 * setter de V_COD_AGE_ORI
	 * @param vCodAgeOri V_COD_AGE_ORI
	 */
	@Override
	public void setvCodAgeOri(String vCodAgeOri) {
		this.vCodAgeOri = vCodAgeOri;
	}
	
	/**
	 * getter de V_ALBARAN
	 * @return String
	 */
	@Override
	public String getvAlbaran() {
		return vAlbaran;
	}
	
	/**
	 * setter de V_ALBARAN
	 * @param vAlbaran V_ALBARAN
	 */
	@Override
	public void setvAlbaran(String vAlbaran) {
		this.vAlbaran = vAlbaran;
	}
	
	/**
	 * getter de V_BUL
	 * @return String
	 */
	@Override
	public String getvBul() {
		return vBul;
	}

	@Override
	public void setvBul(String vBul) {
		this.vBul = vBul;
	}
	
	/**
	 * getter de V_COD_TIPO_EST
	 * @return String
	 */
	@Override
	public String getvCodTipoEst() {
		return vCodTipoEst;
	}
	
	/**
	 * setter de V_COD_TIPO_EST
	 * @param vCodTipoEst V_COD_TIPO_EST
	 */
	@Override
	public void setvCodTipoEst(String vCodTipoEst) {
		this.vCodTipoEst = vCodTipoEst;
	}
	
	/**
	 * getter de V_COD_TIPO_INC
	 * @return String
	 */
	@Override
	public String getvCodTipoInc() {
		return vCodTipoInc;
	}
	
	/**
	 * setter de V_COD_TIPO_INC
	 * @param vCodTipoInc V_COD_TIPO_INC
	 */
	@Override
	public void setvCodTipoInc(String vCodTipoInc) {
		this.vCodTipoInc = vCodTipoInc;
	}
	
	/**
	 * getter de U_GUID_ENV_INC
	 * @return String
	 */
	@Override
	public String getuGuidEnvInc() {
		return uGuidEnvInc;
	}
	
	/**
	 * setter de U_GUID_ENV_INC
	 * @param uGuidEnvInc U_GUID_ENV_INC
	 */
	@Override
	public void setuGuidEnvInc(String uGuidEnvInc) {
		this.uGuidEnvInc = uGuidEnvInc;
	}
	
	/**
	 * getter de D_FEC_ENTR
	 * @return String
	 */
	public String getdFecEntr() {
		return dFecEntr;
	}
	
	/**
	 * setter de D_FEC_ENTR
	 * @param dFecEntr D_FEC_ENTR
	 */
	public void setdFecEntr(String dFecEntr) {
		this.dFecEntr = dFecEntr;
	}
	
	/**
	 * getter de D_FEC_HORA_ENTR
	 * @return String
	 */
	public String getdFecHoraEntr() {
		return dFecHoraEntr;
	}
	
	/**
	 * setter de D_FEC_HORA_ENTR
	 * @param dFecHoraEntr D_FEC_HORA_ENTR
	 */
	public void setdFecHoraEntr(String dFecHoraEntr) {
		this.dFecHoraEntr = dFecHoraEntr;
	}
	
	/**
	 * getter de V_COD_BARRAS_CLI
	 * @return String
	 */
	@Override
	public String getvCodBarrasCli() {
		return vCodBarrasCli;
	}
	
	/**
	 * setter de V_COD_BARRAS_CLI
	 * @param vCodBarrasCli V_COD_BARRAS_CLI
	 */
	@Override
	public void setvCodBarrasCli(String vCodBarrasCli) {
		this.vCodBarrasCli = vCodBarrasCli;
	}

	/**
	 * Returns a ContentValues object with all the data of this object, to be inserted into the database
	 * @return ContentValues ContentValues object with all the data of this object, ready to be inserted in the database
	 */
	@Override
	protected ContentValues getAbstractValues() {
		ContentValues values = new ContentValues();
		// uGuid is declared in the parent class. This class fills it in both constructors and in
		// readFromParcel, and writes it as U_GUID.
		values.put(U_GUID, getuGuid());
		values.put(V_COD_AGE_CARGO, getvCodAgeCargo());
		values.put(V_COD_AGE_ORI, getvCodAgeOri());
		values.put(V_ALBARAN, getvAlbaran());
		values.put(V_BUL, getvBul());
		values.put(V_COD_TIPO_EST, getvCodTipoEst());
	    values.put(V_COD_TIPO_INC, getvCodTipoInc());
	    values.put(U_GUID_ENV_INC, getuGuidEnvInc());
		values.put(D_FEC_ENTR, getdFecEntr());
		values.put(D_FEC_HORA_ENTR, getdFecHoraEntr());
		values.put(V_COD_BARRAS_CLI, getvCodBarrasCli());
		return values;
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
     * Returns an Array of strings with all database column names
     * @return Array of strings
     */
    @Override
    protected String[] getAbstractFields() {
	    // Lists U_GUID plus this class's ten columns, the same eleven keys that getAbstractValues
	    // puts.
	    return new String[] {U_GUID, V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN,
	    	V_BUL, V_COD_TIPO_EST, V_COD_TIPO_INC, U_GUID_ENV_INC, D_FEC_ENTR, D_FEC_HORA_ENTR, V_COD_BARRAS_CLI};
	}

    /**
     * Returns a String with the where to find the primary key in the database
     * @return String with the where to find the primary key in the database
     */
    @Override
    public String getAbstractWhere() {
    	// Matches the row by U_GUID. Single quotes are doubled so the value stays inside the SQL
    	// literal. String.valueOf turns a null guid into the text "null". Because LIKE is used,
    	// any % or _ inside the guid acts as a wildcard, and SQLite compares ASCII letters
    	// case-insensitively.
    	return U_GUID + " like '" + String.valueOf(getuGuid()).replace("'", "''") + "'";
    }
    
    @Override
    public String getNumeroEnvioBulto() {
    	// Only delegates to the parent. The overridden field getters above are what it sees.
    	return super.getNumeroEnvioBulto();
    }

  //PARCELABLE
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
    /**
     * marshal into the object received
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
       // The write order here must match the read order in readFromParcel exactly. Adding,
       // removing or reordering a field on only one side shifts every later field.
       parcel.writeString(uGuid);
       parcel.writeString(vCodAgeCargo);
       parcel.writeString(vCodAgeOri);
       parcel.writeString(vAlbaran);
       parcel.writeString(vBul);
       parcel.writeString(vCodTipoEst);
       parcel.writeString(vCodTipoInc);
       parcel.writeString(uGuidEnvInc);
       parcel.writeString(dFecEntr);
       parcel.writeString(dFecHoraEntr);
       parcel.writeString(vCodBarrasCli);
    }
	
    /**
     * unmarshall the object parcel
     */
    @Override
    public void readFromParcel(Parcel parcel) {
       // Reads fields in the same order writeToParcel writes them. A field written as null comes
       // back as null, not "".
       uGuid = parcel.readString();
       vCodAgeCargo = parcel.readString();
       vCodAgeOri = parcel.readString();
       vAlbaran = parcel.readString();
       vBul = parcel.readString();
       vCodTipoEst = parcel.readString();
       vCodTipoInc = parcel.readString();
       uGuidEnvInc = parcel.readString();
       dFecEntr = parcel.readString();
       dFecHoraEntr = parcel.readString();
       vCodBarrasCli = parcel.readString();
    }

    /**
     * Static field used to regenerate object, individually or as arrays
     */
    public static final Parcelable.Creator<EnvBultosUsu> CREATOR = new Parcelable.Creator<EnvBultosUsu>() {  
        
    	/**
    	 * unmarshall the parcel and returns the object
    	 */
        @Override
        public EnvBultosUsu createFromParcel(Parcel parcel) {  
            return new EnvBultosUsu(parcel);  
        }  
        
        /**
         * unmarshall the parcel and returns array of objects
         */
        @Override
        public EnvBultosUsu[] newArray(int size) {  
            return new EnvBultosUsu[size];  
        }  
    };  
      
    /**
     * constructor used for parceling
     */
    public EnvBultosUsu(Parcel parcel) {  
        // Does not run the no-arg constructor's empty-string defaults. Every field, including the
        // inherited uGuid, takes only what the parcel holds.
        readFromParcel(parcel);  
    }
    
    /**
     * Builds the delete filter for delivered packages. D_FEC_HORA_ENTR is read as month/day/year
     * text, "MM/DD/YYYY hh:mm:ss". substr(7,4) takes the year, substr(1,2) the month and
     * substr(4,2) the day, giving "YYYY-MM-DD". That is the same form SQLite's date() returns, so
     * a plain text comparison orders them correctly. Rows dated yesterday or earlier match,
     * measured against date('now'), which SQLite evaluates in UTC. Rows holding the '01/01/1900
     * 00:00:00' value are always kept out of the match.
     */
    public static String getWhereDeleteEnvBultosEntr(){
    	return "substr(" + D_FEC_HORA_ENTR + ",7,4)||'-'||substr(" + D_FEC_HORA_ENTR +",1,2)||'-'||substr(" + D_FEC_HORA_ENTR +",4,2)" +
				" <= date('now','-1 day') and " +
				D_FEC_HORA_ENTR + " <> '01/01/1900 00:00:00'";
    }
  
}
