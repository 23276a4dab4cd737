/*
 * Destination entity stored in REC_DESTINOS: name, address parts, phone, service type, package
 * count, weight, reference and notes, linked to a record through V_COD_REC. It supplies Entidad's
 * persistence hooks and also implements Parcelable, writing and reading its fifteen fields in one
 * fixed order. getDireccionDestinatario turns the fields into multi-line display text.
 * getWhereDelete gives a condition that matches destination rows whose V_COD_REC is not among the
 * V_COD values in RECOGIDAS.
 */
package com.sybero.envialianetmovil.entidades;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class RecDestinos extends Entidad implements Parcelable {

   public static final String TABLE = "REC_DESTINOS";
   public final static String V_COD_REC = "V_COD_REC";
   public final static String I_ID = "I_ID";   
   public final static String V_NOM = "V_NOM";
   public final static String V_DIR = "V_DIR";
   public final static String V_POB = "V_POB";
   public final static String V_TIPO_VIA = "V_TIPO_VIA";
   public final static String V_NUM = "V_NUM";
   public final static String V_PISO = "V_PISO";
   public final static String V_TLF = "V_TLF";
   public final static String V_COD_TIPO_SERV = "V_COD_TIPO_SERV";
   public final static String I_BUL = "I_BUL";
   public final static String F_PESO = "F_PESO";
   public final static String V_REF = "V_REF";
   public final static String V_OBS = "V_OBS";

   /**
    * Matched against RECOGIDAS.V_COD in getWhereDelete.
    */
   private String vCodRec;
   private int iId;   
   private String vNom;
   private String vDir;
   private String vPob;
   private String vTipoVia;
   private String vNum;
   private String vPiso;
   private String vTlf;
   private String vCodTipoServ;
   private int iBul;
   private float fPeso;
   private String vRef;
   private String vObs;

   /**
    * Starts every string as "" and every number as 0, uGuid included, so formatting and
    * ContentValues see empty strings rather than nulls.
    */
   public RecDestinos() {
      this.vCodRec = "";
      this.iId = 0;
      this.vNom = "";
      this.vDir = "";
      this.vPob = "";
      this.vTipoVia = "";
      this.vNum = "";
      this.vPiso = "";
      this.vTlf = "";
      this.vCodTipoServ = "";
      this.iBul = 0;
      this.fPeso = 0;
      this.vRef = "";
      this.vObs = "";
      this.uGuid = "";
   }

   /**
    * Stores the arguments as given. Null strings are allowed, and getDireccionDestinatario checks
    * each one for null.
    */
   public RecDestinos( String pCodRec, int pId, String pNom, String pDir, String pPob, String pTipoVia, String pNum, String pPiso,
                       String pTlf, String pCodTipoServ, int pBul, float pPeso, String pRef, String pObs, String pGuid ) {
      this.vCodRec = pCodRec;
      this.iId = pId;
      this.vNom = pNom;
      this.vDir = pDir;
      this.vPob = pPob;
      this.vTipoVia = pTipoVia;
      this.vNum = pNum;
      this.vPiso = pPiso;
      this.vTlf = pTlf;
      this.vCodTipoServ = pCodTipoServ;
      this.iBul = pBul;
      this.fPeso = pPeso;
      this.vRef = pRef;
      this.vObs = pObs;
      this.uGuid = pGuid;
   }

   public String getvCodRec() {
      return vCodRec;
   }

   public void setvCodRec(String vCodRec) {
      this.vCodRec = vCodRec;
   }

   public int getiId() {
      return this.iId;
   }

   public void setiId( int iId ) {
      this.iId = iId;
   }

   public String getvNom() {
      return this.vNom;
   }

   public void setvNom( String vNom ) {
      this.vNom = vNom;
   }

   public String getvDir() {
      return this.vDir;
   }

   public void setvDir( String vDir ) {
      this.vDir = vDir;
   }

   public String getvPob() {
      return this.vPob;
   }

   public void setvPob( String vPob ) {
      this.vPob = vPob;
   }

   public String getvTipoVia() {
      return vTipoVia;
   }

   public void setvTipoVia( String vTipoVia ) {
      this.vTipoVia = vTipoVia;
   }

   public String getvNum() {
      return vNum;
   }

   public void setvNum( String vNum ) {
      this.vNum = vNum;
   }

   public String getvPiso() {
      return vPiso;
   }

   public void setvPiso( String vPiso ) {
      this.vPiso = vPiso;
   }

   public String getvTlf() {
      return this.vTlf;
   }

   public void setvTlf( String vTlf ) {
      this.vTlf = vTlf;
   }

   public String getvCodTipoServ() {
      return vCodTipoServ;
   }

   public void setvCodTipoServ( String vCodTipoServ ) {
      this.vCodTipoServ = vCodTipoServ;
   }

   public int getiBul() {
      return this.iBul;
   }

   public void setiBul( int iBul ) {
      this.iBul = iBul;
   }

   public float getfPeso() {
      return this.fPeso;
   }

   public void setfPeso( float fPeso ) {
      this.fPeso = fPeso;
   }

   public String getvRef() {
      return this.vRef;
   }

   public void setvRef( String vRef ) {
      this.vRef = vRef;
   }

   public String getvObs() {
      return this.vObs;
   }

   public void setvObs( String vObs ) {
      this.vObs = vObs;
   }

   @Override
   protected ContentValues getAbstractValues() {
      // Key order here does not matter, but every key must also appear in getAbstractFields.
      ContentValues values = new ContentValues();

      values.put( V_COD_REC, this.getvCodRec() );
      values.put( I_ID, this.getiId() );
      values.put( V_COD_TIPO_SERV, this.getvCodTipoServ() );
      values.put( V_DIR, this.getvDir() );
      values.put( V_NOM, this.getvNom() );
      values.put( V_NUM, this.getvNum() );
      values.put( V_PISO, this.getvPiso() );
      values.put( V_POB, this.getvPob() );
      values.put( V_TIPO_VIA, this.getvTipoVia() );
      values.put( V_TLF, this.getvTlf() );
      values.put( I_BUL, this.getiBul() );
      values.put( F_PESO, this.getfPeso() );
      values.put( V_REF, this.getvRef() );
      values.put( V_OBS, this.getvObs() );
      values.put( U_GUID, this.getuGuid() );

      return values;
   }

   @Override
   protected String[] getAbstractFields() {
      // Lists the same fifteen columns that getAbstractValues fills.
      return new String[]{ V_COD_REC, I_ID, V_COD_TIPO_SERV, V_DIR, V_NOM, V_NUM, V_PISO, V_POB, V_TIPO_VIA, V_TLF, I_BUL, F_PESO, V_REF, V_OBS, U_GUID };
   }

   @Override
   protected String getAbstractTable() {
      return TABLE;
   }

   @Override
   protected String getAbstractWhere() {
      // The guid sits inside the quotes unescaped and is matched with LIKE, as in the other
      // entities.
      return U_GUID + " like '" + this.getuGuid() + "'";
   }

   /**
    * Static delete condition for destination rows. If any RECOGIDAS.V_COD is NULL, SQL's NOT IN
    * matches no row, so nothing is deleted.
    */
   public static String getWhereDelete(){
      return V_COD_REC + " not in (select V_COD from RECOGIDAS) ";
   }

   /**
    * Builds the address text line by line, skipping null or empty parts. Example: nom "N", tipoVia
    * "C/", dir "Mayor", num "5", pob "P", tlf "600" gives "N\nC/, Mayor, 5\nP\n600".
    */
   public CharSequence getDireccionDestinatario(){
      CharSequence dir = "";
      if( this.getvNom() != null && !this.getvNom().equals( "" ) )
         dir = this.getvNom()+ "\n";

      // The street type is followed by ", " when a street or number comes after it. Otherwise a
      // newline ends the line.
      if( this.getvTipoVia() != null && !this.getvTipoVia().equals( "" )) {
         if ( (this.getvDir() != null && !this.getvDir().equals("")) || (this.getvNum() != null && !this.getvNum().equals("")) ) {
            dir = dir + this.getvTipoVia() + ", ";
         }
         else
            dir = dir + this.getvTipoVia() + "\n";
      }

      // The street is followed by ", " only when a number follows. Otherwise it ends the line.
      if( this.getvDir() != null && !this.getvDir().equals( "" ) ) {
         if (this.getvNum() != null && !this.getvNum().equals(""))
            dir = dir + this.getvDir() + ", ";
         else
            dir = dir + this.getvDir() + "\n";
      }

      if( this.getvNum() != null && !this.getvNum().equals( "" ) ) {
         dir = dir + this.getvNum() + "\n";
      }

      if( this.getvPob() != null && !this.getvPob().equals( "" ) )
         dir = dir + this.getvPob();

      // This newline is always added, so a destination with every field empty still yields "\n".
      dir = dir + "\n";
      if( this.getvTlf() != null && !this.getvTlf().equals( "" )  )
         dir = dir + this.getvTlf();

      return dir;
   }


   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The write order is vCodRec, iId, vCodTipoServ, vDir, vNom, vNum, vPiso, vPob, vTipoVia,
      // vTlf, iBul, fPeso, vRef, vObs, uGuid. The int and float reads depend on this exact
      // sequence.
      dest.writeString( this.vCodRec );
      dest.writeInt( this.iId );

      dest.writeString( this.vCodTipoServ );
      dest.writeString( this.vDir );
      dest.writeString( this.vNom );
      dest.writeString( this.vNum );
      dest.writeString( this.vPiso );
      dest.writeString( this.vPob );
      dest.writeString( this.vTipoVia );
      dest.writeString( this.vTlf );

      dest.writeInt( this.iBul );
      dest.writeFloat( this.fPeso );

      dest.writeString( this.vRef );
      dest.writeString( this.vObs );

      dest.writeString( this.uGuid );
   }

   /**
    * Must mirror writeToParcel exactly. One item out of place shifts every later read, and readInt
    * or readFloat would then pick up the wrong data.
    */
   public void readFromParcel(Parcel source) {
      this.vCodRec = source.readString();
      this.iId = source.readInt();

      this.vCodTipoServ = source.readString();
      this.vDir = source.readString();
      this.vNom = source.readString();
      this.vNum = source.readString();
      this.vPiso = source.readString();
      this.vPob = source.readString();
      this.vTipoVia = source.readString();
      this.vTlf = source.readString();

      this.iBul = source.readInt();
      this.fPeso = source.readFloat();

      this.vRef = source.readString();
      this.vObs = source.readString();

      this.uGuid = source.readString();
   }

   /**
    * Recuperar de un parcel
    */
   public RecDestinos(Parcel in) {
      // Does not run the default initialisation, so string fields may be null if nulls were
      // parcelled.
      readFromParcel(in);
   }

   /**
    * Android calls this static CREATOR to rebuild instances and typed arrays from a Parcel.
    */
   public static final Creator<RecDestinos> CREATOR = new Creator<RecDestinos>() {
      @Override
      public RecDestinos createFromParcel(Parcel source) {
         return new RecDestinos(source);
      }

      @Override
      public RecDestinos[] newArray(int size) {
         return new RecDestinos[size];
      }
   };

}
