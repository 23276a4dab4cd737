/*
 * Keeps one named SQLite database for the app: it builds or migrates the schema from an ordered
 * list of SQL statements and offers thin insert, update, delete, query and execSQL calls on the
 * open handle. DatabaseHelper uses the length of that list as the schema version. SQLiteOpenHelper
 * therefore runs every statement on a new file, but on an older file only the statements past its
 * stored version. Both paths then record the count reached in SIS_VAR. Callers must call open or
 * openForThread before any data call. Until a handle exists, the data methods log a warning and
 * return -1 or null, or do nothing.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sybero.envialianetmovil.utils.DinaLog;

/**
 * Holds at most one SQLiteDatabase handle at a time, and each open replaces it. The handle field
 * is null until the first open succeeds. Every data method tests it before touching the database,
 * so calls made before open fail softly instead of throwing.
 */
public class DBAdapter {

	/**
	 * Created once in the constructor and never replaced. It owns schema creation and upgrade and
	 * hands out the database object that open stores in db.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Current handle, null until an open succeeds. A later failed open leaves the previous value
	 * in place, so this can hold a handle that open has already closed.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept for the life of the adapter; it is passed to the helper and printed in open's error
	 * logs.
	 */
	private final Context context;
	/**
	 * Name of the database file given to the helper; getDatabaseName and open's error logs also
	 * read it.
	 */
	private final String databaseName;
	/**
	 * Static, so one count is shared by every DBAdapter in the process. Each open adds one. Close
	 * subtracts one when a handle exists. Open also subtracts one when it closes a handle the
	 * calling thread holds, so reopening on the same thread leaves the count unchanged.
	 */
	private static int iContadorAperturas = 0;

	/**
	 * Key of the single SIS_VAR row that records the schema version. The second entry of
	 * SENTENCIAS inserts that row with I_ID 1, and onCreate and onUpgrade both update I_VER
	 * through this key.
	 */
	private static final int I_ID				= 1;

	// Cada sentencia es una version de la base de datos; la version actual es el numero de sentencias
	private static final String[] SENTENCIAS	= new String[]{"create table SIS_VAR" +
																" ( I_ID int primary key, I_VER int )" ,
		"insert into SIS_VAR ( I_ID, I_VER ) values ( '1' , '1' )" ,
		"create table SIS_VERSION ( V_NOM_TABLA nvarchar( 50 ) PRIMARY KEY, RV_VERSION bigint, RV_VERSION_ENV bigint, RV_VERSION_ENV_INC bigint, RV_VERSION_ENV_EST bigint, RV_VERSION_REC bigint, RV_VERSION_REC_INC bigint, RV_VERSION_REC_EST bigint )" ,
		"create table SINC_FIRMAS ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )" ,
		"create table ENVIOS ( B_ACUSE bit not null default '0', B_GEST_DES bit not null default '0', B_RETORNO bit not null default '0', B_SABADO bit not null default '0', D_FEC_ENTR datetime not null, D_FECHA datetime not null, F_ANTICIPO float not null default '0', F_COB_CLI float not null default '0', F_PESO float not null default '0', F_PORTE_DEB float not null default '0', F_REEMBOLSO float not null default '0', I_BUL int not null default '1', V_ALBARAN nvarchar( 10 ) not null, V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_DES nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_COD_CLI nvarchar( 5 ), V_COD_CLI_DEP nvarchar( 40 ), V_COD_SAL_RUTA nvarchar( 1 ), V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ) not null, V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_SAL_RUTA nvarchar( 30 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_CLI_DEP nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_ENV_INC uniqueidentifier, constraint PK_ENVIOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN ))" ,
		"create table RECOGIDAS ( B_AUT_KM bit not null default '0', B_SABADO bit not null default '0', D_FEC_HORA_ALTA datetime, D_FEC_REC datetime, F_ANTICIPO float default '0', F_PESO float not null default '0', F_VALOR float not null default '0', I_BUL int not null default '1', V_REF nvarchar(30), V_COD nvarchar( 10 ), V_COD_AGE_CARGO nvarchar( 6 ), V_COD_AGE_DES nvarchar( 6 ), V_COD_AGE_ORI nvarchar( 6 ), V_COD_AGE_SOL nvarchar( 6 ), V_COD_CLI nvarchar( 5 ), V_COD_REP nvarchar( 5 ), V_COD_TIPO_EST nvarchar ( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ), V_COD_VEH nvarchar( 3 ), V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DES_VEH nvarchar( 60 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NOM_REP nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PERS_CONTACTO nvarchar( 60 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_COD_CLI_DEP nvarchar(40), I_NUM_DES int not null default '1', V_HORARIO nvarchar(28), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_REC_INC uniqueidentifier, constraint PK_RECOGIDAS primary key ( V_COD ))",
		"create table VAR_GEN ( V_NOM nvarchar( 15 ), V_VALOR nvarchar( 500 ), U_GUID uniqueidentifier, constraint PK_VAR_GEN primary key ( V_NOM ))" ,
		"create table VAR_GEN_DET_AMPL_ENVIOS ( V_CAMPO nvarchar( 30 ), V_DES nvarchar( 60 ), B_VISIBLE bit not null default '1', U_GUID uniqueidentifier, constraint PK_VAR_GEN_DET_AMPL_ENVIOS primary key ( V_CAMPO ))" ,
		"create table VAR_GEN_DET_AMPL_RECOGIDAS ( V_CAMPO nvarchar( 30 ), V_DES nvarchar( 60 ), B_VISIBLE bit not null default '1', U_GUID uniqueidentifier, constraint PK_VAR_GEN_DET_AMPL_RECOGIDAS primary key ( V_CAMPO ))" ,
		"create table SINC_ENTREGA_ENVIOS ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime )",
		"create table TIPO_INCIDENCIAS ( V_COD nvarchar( 4 ) PRIMARY KEY, V_DES nvarchar ( 100 ), B_ACTIVA bit,  V_APLICABLE nvarchar ( 1 ), U_GUID uniqueidentifier)",
		"create table SINC_ENVIOS_INCIDENCIA ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_ENV uniqueidentifier, V_COD nvarchar( 4 ), D_FEC datetime)",
		"create table SINC_RECOGIDAS_INCIDENCIA ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_REC uniqueidentifier, V_COD nvarchar( 4 ), D_FEC datetime)",
		"create table SINC_RECOGIDAS_LEIDAS ( U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime)" ,
		"create table SINC_RECOGIDAS_REALIZADAS ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime )",
		"create table TIPO_ESTADOS ( V_COD nvarchar( 4 ) PRIMARY KEY, V_DES nvarchar ( 30 ), U_GUID uniqueidentifier)",
		"create table MSG_PRED ( V_COD nvarchar( 3 ) PRIMARY KEY, V_DES nvarchar ( 250 ), U_GUID uniqueidentifier)",
		"create table REP_MENSAJES ( V_MENSAJE nvarchar( 250 ) , B_LEIDO bit, U_GUID uniqueidentifier PRIMARY KEY, D_FEC_HORA_ALTA datetime )",
		"create table SINC_MENSAJES ( V_MENSAJE nvarchar( 250 ), D_FEC datetime PRIMARY KEY)",
		"create table SINC_MENSAJES_LEIDOS ( U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime)",
		"create table SINC_POSICION_GPS ( V_LATITUD nvarchar( 15 ) , V_LONGITUD nvarchar( 15 ), D_FEC datetime PRIMARY KEY)",
		"create table DETALLE_INCIDENCIAS ( U_GUID_INCI uniqueidentifier, U_GUID_ENVREC uniqueidentifier, V_NOM_FIC nvarchar( 30 ), V_OBS nvarchar( 250 ), B_SINC bit, V_TABLA nvarchar( 20 ), constraint PK_DETALLE_INCIDENCIAS primary key ( U_GUID_ENVREC, V_NOM_FIC ))",
		"create table DETALLE_INCIDENCIAS_TEMP ( U_GUID_INCI uniqueidentifier, U_GUID_ENVREC uniqueidentifier, V_NOM_FIC nvarchar( 30 ), V_OBS nvarchar( 250 ), B_SINC bit, V_TABLA nvarchar( 20 ), constraint PK_DETALLE_INCIDENCIAS primary key ( U_GUID_ENVREC, V_NOM_FIC ))",
		"create index IDX_GUID_ENV ON ENVIOS (U_GUID ASC)",
		"create index IDX_GUID_REC ON RECOGIDAS (U_GUID ASC)",
		"alter table ENVIOS add D_FEC_HORA_ASIG_REP datetime",
		"alter table ENVIOS add V_PERS_CONTACTO nvarchar(60)",
		"alter table SIS_VERSION add RV_VERSION_ENV_SEG_DIR bigint",
		"alter table SIS_VERSION add RV_VERSION_REC_SEG_DIR bigint",
		"create table SINC_DOC_CAP ( U_GUID uniqueidentifier, constraint PK_SINC_DOC_CAP primary key ( U_GUID ))",
		"alter table TIPO_INCIDENCIAS add B_MOVILIDAD bit",
		"alter table ENVIOS add V_MENS_ENTR_PDA nvarchar(250)",
		"alter table ENVIOS add V_HORARIO nvarchar(13)",
		"create table PUNTO_LECT ( V_COD nvarchar( 6 ) primary key, V_DES nvarchar( 60 ), B_ACTIVO bit, B_TRACKING bit, B_SOLO_ADMIN bit, U_GUID uniqueidentifier )",
		"create table SINC_GRABA_TRAZA_ENVIO ( U_GUID uniqueidentifier PRIMARY KEY, V_ENVIO nvarchar( 28 ), V_COD_PUN_LEC nvarchar ( 6 ), D_FECHA_HORA datetime )",

		"create table SINC_ASIGNA_REP_ENVIO ( U_GUID uniqueidentifier PRIMARY KEY, V_ENVIO nvarchar( 28 ), D_FEC_HORA_ASIG_REP datetime )",
		"create table SINC_FIRMAS_REC ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"alter table SINC_ENVIOS_INCIDENCIA add V_OBS nvarchar(1000)",
		"alter table SINC_RECOGIDAS_INCIDENCIA add V_OBS nvarchar(1000)",
		"alter table SIS_VERSION add V_FECHA nvarchar(8)",
		"update SIS_VERSION set RV_VERSION_REC = 0 where V_NOM_TABLA = 'RECOGIDAS'",
		"create table SINC_DOC_CAP_REC ( U_GUID uniqueidentifier, constraint PK_SINC_DOC_CAP_REC primary key ( U_GUID ))",
		"create table ORDEN_REPARTO (U_GUID uniqueidentifier PRIMARY KEY, I_ORDEN int not null default '0', D_FECHA datetime)",
		"create table REP_MENSAJES_CHAT ( V_MENSAJE nvarchar( 250 ) , B_LEIDO bit, U_GUID uniqueidentifier PRIMARY KEY, D_FEC_HORA_ALTA datetime, V_SENT nvarchar( 1 ) )",
		"create table SERV_URB (" +
			"V_COD_AGE nvarchar(6) not null, " +
			" V_COD_SERV nvarchar(7) not null," +
			" I_ID int not null," +
			" V_EMPRESA nvarchar(60)," +
			" V_DIR nvarchar(60)," +
			" V_TIPO_VIA nvarchar(5)," +
			" V_NUM nvarchar(10)," +
			" V_PISO nvarchar(5)," +
			" V_POB nvarchar(60)," +
			" V_PERS_CONTACTO nvarchar(60)," +
			"\tV_TLF nvarchar(15) null," +
			" F_KMS float not null," +
			" D_FEC_HORA_ALTA datetime," +
			" V_COD_USU_ALTA nvarchar(5)," +
			" V_COD_CLI_ALTA nvarchar(5)," +
			" V_COD_CLI_DEP_ALTA nvarchar(40)," +
			" U_GUID uniqueidentifier null," +
			" V_COD_REP nvarchar(5)," +
			" V_OBS nvarchar(250)," +
			" V_CP nvarchar(5) null," +
			" V_OBS_INCI nvarchar(250) null," +
			" V_NOM_ENTR nvarchar(60)," +
			" V_DNI_ENTR nvarchar(15)," +
			" D_FEC_HORA_ENTR datetime," +
			" V_OBS_ENTR nvarchar(250)," +
			" B_ACEPTADO_REP bit not null," +
			" constraint PK_ENVIOS primary key ( V_COD_AGE, V_COD_SERV, I_ID )) ",
		"alter table SIS_VERSION add RV_VERSION_SERV_URB bigint",
		"create table SINC_ENTREGA_SERV_URB ( V_NOM_ENTR nvarchar( 60 ), V_DNI_ENTR nvarchar ( 15 ), V_OBS_ENTR nvarchar ( 100 ), V_OBS_INCI nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC_HORA_ENTR datetime )",
		"create table SINC_ACEPTA_SERV_URB ( U_GUID uniqueidentifier PRIMARY KEY)",
		"create table SINC_FIRMAS_SERV_URB ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"alter table SERV_URB add V_COD_PRIOR nvarchar(2)",
		"alter table SERV_URB add V_DES_PRIOR nvarchar(60)",
		"create table SINC_SERV_URB_INCIDENCIA ( U_GUID uniqueidentifier PRIMARY KEY, V_OBS_INCI nvarchar( 250 ))",
		"create table REPARTIDORES (V_COD nvarchar(5), V_NOM nvarchar(60), V_TLFS nvarchar(30), U_GUID uniqueidentifier )",
		"create table SINC_REASIGNA_REP_SERV_URB ( U_GUID uniqueidentifier PRIMARY KEY, V_COD_REP nvarchar(5))",
		"alter table SERV_URB add I_TOTAL int",
		"alter table SIS_VERSION add RV_VERSION_REC_DES bigint",
		"create table REC_DESTINOS (V_COD_REC nvarchar(10), V_NOM nvarchar(60), V_POB nvarchar(60), V_TIPO_VIA nvarchar(5), V_DIR nvarchar(60), V_NUM nvarchar(10), V_PISO nvarchar(5), V_TLF nvarchar(15), V_COD_TIPO_SERV nvarchar(3), RV_VERSION_REC bigint, RV_VERSION_REC_DES bigint, U_GUID uniqueidentifier)",
		"alter table REC_DESTINOS add I_ID int",
		"alter table SERV_URB add V_COD_CLI varchar(5)",
		"alter table SERV_URB add V_COD_CLI_DEP varchar(40)",
		"alter table SERV_URB add V_NOM_CLI varchar(60)",
		"alter table SERV_URB add V_NOM_CLI_DEP varchar(60)",
		"create table SINC_ENTREGA_ENVIOS_PARCIAL ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime )",
		"update VAR_GEN set V_VALOR = V_VALOR where 1 = 0",
		"create table VAR_GEN_ARTI_CONFORME_CLI ( V_COD_ARTI nvarchar( 4 ), V_DES_ARTI nvarchar( 60 ), U_GUID uniqueidentifier, constraint PK_VAR_GEN_ARTI_CONFORME_CLI primary key ( V_COD_ARTI ))",
		"create table SERV_ARTI_CONFORME_CLI (U_GUID uniqueidentifier, V_COD_AGE nvarchar(6), V_COD_SERV nvarchar(7), V_COD_ARTI nvarchar(4), F_UNIDADES float, constraint PK_SERV_ARTI_CONFORME_CLI primary key ( V_COD_AGE, V_COD_SERV, V_COD_ARTI ) )",
		"create table SINC_FIRMAS_SERVICIOS ( U_GUID uniqueidentifier PRIMARY KEY, T_FIRMA ntext )",
		"create table SINC_SERV_COMPROBANTES ( U_GUID uniqueidentifier PRIMARY KEY, V_NOM nvarchar(60), V_DNI nvarchar(15))",
		"alter table SERV_URB add U_GUID_SERV uniqueidentifier ",
		"alter table SERV_URB add V_NOM_COMPR_SERV nvarchar(60) ", "alter table SERV_URB add V_DNI_COMPR_SERV nvarchar(15) ",
		"create table SINC_SERV_ARTI_CONFORME_CLI (V_COD_SERV nvarchar(7), V_COD_ARTI nvarchar(4), F_UNIDADES float, U_GUID uniqueidentifier PRIMARY KEY) ",
		"CREATE INDEX IX_SERV_ARTI_CONFORME_CLI_V_COD_SERV ON SERV_ARTI_CONFORME_CLI(V_COD_SERV)",
		"drop table VAR_GEN_ARTI_CONFORME_CLI",
		"create table VEHICULOS (V_COD nvarchar(3), V_DES nvarchar(60), U_GUID uniqueidentifier, V_COD_ARTI_1 nvarchar(4), V_COD_ARTI_2 nvarchar(4), V_COD_ARTI_3 nvarchar(4), V_COD_ARTI_4 nvarchar(4), V_COD_ARTI_5 nvarchar(4), V_COD_ARTI_6 nvarchar(4), V_COD_ARTI_7 nvarchar(4), V_COD_ARTI_8 nvarchar(4), V_COD_ARTI_9 nvarchar(4), V_COD_ARTI_10 nvarchar(4))",
		"alter table SERV_URB add V_COD_VEH nvarchar( 3 )",
		"CREATE INDEX IX_VEHICULOS_V_COD ON VEHICULOS(V_COD)",
		"alter table SINC_ENTREGA_ENVIOS add V_TIPO_ENTR nvarchar( 1 )",
		"alter table SINC_ENTREGA_ENVIOS_PARCIAL add V_TIPO_ENTR nvarchar( 1 )",
		"alter table ENVIOS add B_FIRMA_OBLIG bit",
		"alter table ENVIOS add B_DNI_OBLIG bit",
		"create table SINC_NUEVO_SERV_URB (V_EMPRESA nvarchar (60), V_CP nvarchar (5), V_POB nvarchar (60), V_DIR nvarchar(60), D_FEC_HORA_ALTA datetime not null,V_PERS_CONTACTO nvarchar(60), V_TLF nvarchar(15),V_COD_AGE nvarchar(6), I_ID_EMPR int, V_COD_SERV nvarchar(7), V_COD_REP_ALTA nvarchar(5), V_NUM nvarchar(10), V_TIPO_VIA nvarchar(5), F_KMS float, V_OBS nvarchar(250), V_PISO nvarchar(5), U_GUID uniqueidentifier, constraint PK_SINC_NUEVO_SERV_URB primary key ( U_GUID ))",

		"create table ENVIOS_USU ( B_ACUSE bit not null default '0', B_GEST_DES bit not null default '0', B_RETORNO bit not null default '0', B_SABADO bit not null default '0', D_FEC_ENTR datetime not null, D_FECHA datetime not null, F_ANTICIPO float not null default '0', F_COB_CLI float not null default '0', F_PESO float not null default '0', F_PORTE_DEB float not null default '0', F_REEMBOLSO float not null default '0', I_BUL int not null default '1', V_ALBARAN nvarchar( 10 ) not null, V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_DES nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_COD_CLI nvarchar( 5 ), V_COD_CLI_DEP nvarchar( 40 ), V_COD_SAL_RUTA nvarchar( 1 ), V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ) not null, V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_SAL_RUTA nvarchar( 30 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_CLI_DEP nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_ENV_INC uniqueidentifier, B_FIRMA_OBLIG bit, B_DNI_OBLIG bit, V_HORARIO nvarchar(13), D_FEC_HORA_ASIG_REP datetime, V_PERS_CONTACTO nvarchar(60), V_MENS_ENTR_PDA nvarchar(250), constraint PK_ENVIOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN ))",

		"create table SINC_ENTREGA_ENVIOS_USU ( V_NOM nvarchar( 60 ), V_DNI nvarchar ( 15 ), V_OBS nvarchar ( 100 ), U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime, V_TIPO_ENTR nvarchar( 1 ) )",

		"alter table ENVIOS add B_PERMITE_INCI_REP bit",

		"alter table RECOGIDAS add B_PERMITE_INCI_REP bit", "create table SINC_ENVIOS_REPARTO ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_ENV uniqueidentifier, D_FEC datetime)",
		"create table SINC_RECOGIDAS_REPARTO ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_REC uniqueidentifier, D_FEC datetime)",
		"alter table ENVIOS_USU add B_PERMITE_INCI_REP bit",

		"alter table SINC_ENVIOS_INCIDENCIA add V_LATITUD VARCHAR(15) null default 0",
		"alter table SINC_ENVIOS_INCIDENCIA add V_LONGITUD VARCHAR(15) null default 0",

		"alter table SINC_RECOGIDAS_INCIDENCIA add V_LATITUD VARCHAR(15) null default 0",
		"alter table SINC_RECOGIDAS_INCIDENCIA add V_LONGITUD VARCHAR(15) null default 0",

		"alter table ENVIOS add B_DIR_DES_MOD_DES bit not null default '0'",
		"alter table ENVIOS_USU add B_DIR_DES_MOD_DES bit not null default '0'",

		"alter table SINC_RECOGIDAS_REALIZADAS add I_BUL int",
		"alter table ENVIOS add B_VALIDA_DNI bit not null default '0'",

		"alter table ENVIOS add V_CAMPO_3 nvarchar(30)",

		"alter table ENVIOS_USU add B_VALIDA_DNI bit not null default '0'",
		"alter table ENVIOS_USU add V_CAMPO_3 nvarchar(30)", "alter table ENVIOS add V_MENS_ENTR_MOV nvarchar(250)",
		"alter table ENVIOS_USU add V_MENS_ENTR_MOV nvarchar(250)",
		"alter table ENVIOS add B_ENTR_BUZON_CLI bit not null default '0'",
		"alter table ENVIOS add B_ENTR_BUZON_CLI_DEP bit not null default '0'",
		"alter table ENVIOS_USU add B_ENTR_BUZON_CLI bit not null default '0'",
		"alter table ENVIOS_USU add B_ENTR_BUZON_CLI_DEP bit not null default '0'",

		"alter table SINC_ENTREGA_ENVIOS add V_LATITUD VARCHAR(15) null default 0",
		"alter table SINC_ENTREGA_ENVIOS add V_LONGITUD VARCHAR(15) null default 0",
		"alter table SINC_ENTREGA_ENVIOS_USU add V_LATITUD VARCHAR(15) null default 0",
		"alter table SINC_ENTREGA_ENVIOS_USU add V_LONGITUD VARCHAR(15) null default 0",
		"alter table SINC_ENTREGA_ENVIOS_PARCIAL add V_LATITUD VARCHAR(15) null default 0",
		"alter table SINC_ENTREGA_ENVIOS_PARCIAL add V_LONGITUD VARCHAR(15) null default 0",

		"alter table ENVIOS add B_TODOS_BULTOS_LEIDOS bit not null default '0'",
		"alter table ENVIOS_USU add B_TODOS_BULTOS_LEIDOS bit not null default '0'",
		"create table VAR_GEN_TIPO_ACTU_TIPO_INCI ( V_COD_TIPO_ACTU nvarchar( 4 ), V_COD_TIPO_INC nvarchar( 4 ), B_NO_ENTREGAR bit not null default '0',  U_GUID uniqueidentifier, constraint PK_VAR_GEN_TIPO_ACTU_TIPO_INCI primary key ( V_COD_TIPO_ACTU, V_COD_TIPO_INC ))",
		"alter table TIPO_INCIDENCIAS add B_REQUIERE_OBS bit not null default '0'",

		"alter table TIPO_INCIDENCIAS add B_SOLO_ADMI_PLAT bit not null default '0'",

		"alter table ENVIOS add V_LATITUD VARCHAR(15) null default 0",
		"alter table ENVIOS add V_LONGITUD VARCHAR(15) null default 0",
		"alter table ENVIOS_USU add V_LATITUD VARCHAR(15) null default 0",
		"alter table ENVIOS_USU add V_LONGITUD VARCHAR(15) null default 0",
		"alter table RECOGIDAS add V_LATITUD VARCHAR(15) null default 0",
		"alter table RECOGIDAS add V_LONGITUD VARCHAR(15) null default 0",

		"create table REP_PLAN_RUTA ( U_GUID_SERV uniqueidentifier, V_TIPO_SERV nvarchar( 1 ), I_ORDEN int not null default '0', V_LATITUD nvarchar( 15 ), V_LONGITUD nvarchar( 15 ), D_FEC_HORA_INI datetime, D_FEC_HORA_FIN datetime, constraint PK_REP_PLAN_RUTA primary key ( U_GUID_SERV, I_ORDEN ))",
		"alter table SINC_ENTREGA_ENVIOS add B_RETRASO bit not null default '0'",
		"alter table SINC_ENTREGA_ENVIOS_PARCIAL add B_RETRASO bit not null default '0'",
		"alter table SINC_ENVIOS_INCIDENCIA add B_RETRASO bit not null default '0'",
		"alter table SINC_RECOGIDAS_REALIZADAS add B_RETRASO bit not null default '0'",
		"alter table SINC_RECOGIDAS_INCIDENCIA add B_RETRASO bit not null default '0'",

		"create table REP_PLAN_RUTA_COOR ( I_ORDEN_RPR int not null default '0', I_ORDEN int not null default '0', V_LATITUD nvarchar( 15 ), V_LONGITUD nvarchar( 15 ), constraint PK_REP_PLAN_RUTA_COOR primary key ( I_ORDEN_RPR, I_ORDEN ))",
		"alter table ENVIOS add V_PIN nvarchar(4)",
		"create table SINC_ENTREGA_PIN ( U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime, V_TIPO_ENTR nvarchar( 1 ), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, B_RETRASO bit not null default '0', V_PIN VARCHAR(4), B_ENTR_PARCIAL bit not null default '0' )",
		"create table SINC_COMPROBANTES ( U_GUID uniqueidentifier, V_COD_USU nvarchar(5), V_COD_AGE nvarchar(6), constraint PK_SINC_COMPROBANTES primary key ( U_GUID ))",
		"alter table ENVIOS_USU add V_PIN nvarchar(4)",
		"create table VAR_GEN_MOT_INC_REC_FALLIDA ( I_ID int not null, V_MOTIVO nvarchar( 250 ), U_GUID uniqueidentifier, constraint PK_VAR_GEN_MOT_INC_REC_FALLIDA primary key ( I_ID ))",
		"create table SINC_ENTREGA_PIN_USU ( U_GUID uniqueidentifier PRIMARY KEY, D_FEC datetime, V_TIPO_ENTR nvarchar( 1 ), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, B_RETRASO bit not null default '0', V_PIN VARCHAR(4))",

		"alter table SINC_ASIGNA_REP_ENVIO add V_COD_REP nvarchar(5)", "alter table SINC_GRABA_TRAZA_ENVIO add V_COD_USU_ALTA nvarchar(5)", "alter table REPARTIDORES add B_ACTIVO bit not null default '0'",
		"alter table PUNTO_LECT add B_MOVILIDAD bit",
		"create table POBLA_TRACKING (V_CP nvarchar(6), V_COD_AGE nvarchar(6),  constraint PK_POBLA_TRACKING primary key ( V_CP ))",
		"create table AGENCIAS ( V_COD nvarchar( 6 ), V_NOM nvarchar( 60 ), V_RUTA_ENC nvarchar( 3 ), U_GUID uniqueidentifier,  constraint PK_AGENCIAS primary key ( V_COD ))",
		"create table TIPO_SERV ( V_COD nvarchar( 3 ), V_DES nvarchar ( 30 ), B_PRIORITARIO bit not null default '0', U_GUID uniqueidentifier, constraint PK_TIPO_SERV primary key ( V_COD )) ",

		"create table RUTAS_DISTRIBUCION ( V_COD nvarchar( 5 ), V_DES nvarchar ( 60 ), V_COD_REP nvarchar ( 5 ), V_COD_GRUPO_RUTA_DIS nvarchar ( 5 ), V_DES_GRUPO_RUTA_DIS nvarchar ( 60 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DISTRIBUCION primary key ( V_COD )) ",
		"create table RUTAS_DIS_CP ( V_COD_RUT_DIS nvarchar( 5 ), V_CP_INI nvarchar ( 5 ), V_CP_FIN nvarchar ( 5 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_CP primary key ( V_COD_RUT_DIS, V_CP_INI, V_CP_FIN )) ",
		"create table RUTAS_DIS_TIPO_SERV ( V_COD_RUT_DIS nvarchar( 5 ), V_COD_TIPO_SERV nvarchar ( 3 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_TIPO_SERV primary key ( V_COD_RUT_DIS, V_COD_TIPO_SERV )) ",

		"alter table SINC_ASIGNA_REP_ENVIO add I_PROCESO int not null default '0'",
		"create table ENVIOS_RUTA_DIS_NO_ASIGNABLES ( V_COD_AGE_CARGO nvarchar( 6 ), V_ALBARAN nvarchar ( 10 ), D_FECHA datetime not null, constraint PK_ENVIOS_RUTA_DIS_NO_ASIGNABLES primary key ( V_COD_AGE_CARGO, V_ALBARAN )) ", "delete from RUTAS_DISTRIBUCION",
		"drop table RUTAS_DISTRIBUCION",
		"create table RUTAS_DISTRIBUCION ( V_COD nvarchar( 5 ), V_DES nvarchar ( 60 ), V_DES_2 nvarchar ( 60 ), V_COD_GRUPO_RUTA_DIS nvarchar ( 5 ), V_DES_GRUPO_RUTA_DIS nvarchar ( 60 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DISTRIBUCION primary key ( V_COD )) ",
		"update SIS_VERSION set RV_VERSION = 0 where V_NOM_TABLA = 'RUTAS_DISTRIBUCION'",

		"create table ENV_PREASIGNACIONES ( V_COD_AGE_CARGO nvarchar( 6 ), V_COD_AGE_ORI nvarchar( 6 ), V_ALBARAN nvarchar ( 10 ), V_COD_RUTA_DIS nvarchar( 5 ), B_ASIGNADO bit not null default '0', U_GUID uniqueidentifier, constraint PK_ENV_PREASIGNACIONES primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN )) ",
		"create table SINC_PRE_ASIGNA_REP_ENVIO ( U_GUID uniqueidentifier PRIMARY KEY, V_COD_AGE_CARGO nvarchar( 6 ), V_ALBARAN nvarchar( 10 ), V_COD_RUTA_DIS nvarchar( 5 ), D_FEC_HORA_ALTA datetime )",
		"alter table RUTAS_DISTRIBUCION add V_COD_PUN_LEC nvarchar ( 6 )",

		"alter table SINC_ENTREGA_ENVIOS add I_BUL int",
		"alter table SINC_ENTREGA_ENVIOS add F_PESO float not null default '0'",

		"alter table SINC_ENTREGA_ENVIOS_PARCIAL add I_BUL int",
		"alter table SINC_ENTREGA_ENVIOS_PARCIAL add F_PESO float not null default '0'",

		"alter table SINC_ENTREGA_ENVIOS_USU add I_BUL int",
		"alter table SINC_ENTREGA_ENVIOS_USU add F_PESO float not null default '0'",

		"alter table SINC_RECOGIDAS_REALIZADAS add F_PESO float not null default '0'",
		"create table AGE_ZONAS_DISTRIBUCION ( V_COD_AGE_DES nvarchar( 6 ) primary key, V_ZONA nvarchar( 60 ), U_GUID uniqueidentifier )",

		"update SIS_VERSION set RV_VERSION = 0 where V_NOM_TABLA = 'VAR_GEN'", "alter table SIS_VERSION add RV_VERSION_RUTA_DIS bigint",
		"alter table SIS_VERSION add RV_VERSION_RUTA_DIS_GRUPO bigint", "delete from RUTAS_DISTRIBUCION",
		"update SIS_VERSION set RV_VERSION = 0 where V_NOM_TABLA = 'RUTAS_DISTRIBUCION'",

		"create table ENV_BULTOS ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, V_BUL nvarchar( 3 ) not null, U_GUID uniqueidentifier, D_FEC_HORA_ASIG_REP datetime, V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), U_GUID_ENV_INC uniqueidentifier, V_COD_BARRAS_CLI nvarchar(40), constraint PK_ENV_BULTOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL ))",
		"create table ENV_BULTOS_USU ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, V_BUL nvarchar( 3 ) not null, U_GUID uniqueidentifier, D_FEC_ENTR datetime, D_FEC_HORA_ENTR datetime, V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), U_GUID_ENV_INC uniqueidentifier, V_COD_BARRAS_CLI nvarchar(40), constraint PK_ENV_BULTOS_USU primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL ))",
		"alter table SIS_VERSION add RV_VERSION_ENV_BUL bigint",
		"alter table SIS_VERSION add RV_VERSION_ENV_BUL_EST bigint",
		"alter table SIS_VERSION add RV_VERSION_ENV_BUL_INC bigint",

		"alter table TIPO_INCIDENCIAS add B_APLICABLE_BUL bit",

		"alter table SINC_ENVIOS_INCIDENCIA add V_BULTOS nvarchar(500)",

		"alter table SINC_ENTREGA_ENVIOS add V_BULTOS nvarchar(500)",

		"alter table SINC_ENTREGA_ENVIOS_USU add V_BULTOS nvarchar(500)",

		"alter table SINC_ENTREGA_PIN add V_BULTOS nvarchar(500)",

		"alter table SINC_ENTREGA_PIN_USU add V_BULTOS nvarchar(500)",

		"alter table SINC_ENVIOS_REPARTO add V_BULTOS nvarchar(500)",

		"create table SERVICIOS_COMPLEMENTARIOS ( V_COD nvarchar( 4 ) PRIMARY KEY, V_DES nvarchar ( 60 ), B_ACTIVO bit not null default '0', B_AVI_MOV bit not null default '0', V_MENS_MOV nvarchar ( 150 ), B_RAES bit not null default '0', V_COD_TIPO_IMAGEN_FIRMA_RAES nvarchar( 5 ), U_GUID uniqueidentifier)",
		"create table ENV_SERV_COMPLEMENTARIOS ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID int not null, V_COD_SERV_COMP nvarchar( 4 ) not null, D_FEC_HORA_ASIG_REP datetime, U_GUID_ENV_IMAGEN uniqueidentifier, U_GUID uniqueidentifier, constraint PK_ENV_SERV_COMPLEMENTARIOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID ))",
		"create table ENV_SERV_COMPLEMENTARIOS_USU ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID int not null, V_COD_SERV_COMP nvarchar( 4 ) not null, D_FEC_ENTR datetime, U_GUID_ENV_IMAGEN uniqueidentifier, U_GUID uniqueidentifier, constraint PK_ENV_SERV_COMPLEMENTARIOS_USU primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID ))",
		"alter table SIS_VERSION add RV_VERSION_ENV_SERV_COMP bigint",
		"alter table AGENCIAS add V_DIR nvarchar(60)", "alter table AGENCIAS add V_POB nvarchar(60)", "alter table AGENCIAS add V_CP nvarchar(5)",
		"alter table AGENCIAS add V_PRO nvarchar(60)",

		"create table SINC_FORM_SERV_COMP_RAES ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID_ENV_SERV_COMP int not null, V_COD_SERV_COMP nvarchar( 4 ) not null, V_COD_TIPO_IMAGEN nvarchar( 5 ) not null, B_RET_APARATO bit not null default '0',V_TIPO_APARATO nvarchar ( 60 ), V_MARCA_APARATO nvarchar ( 60 ), V_SERIE_APARATO nvarchar ( 60 ), B_REU_APARATO bit not null default '0', V_NOM_CLI nvarchar ( 60 ), V_DNI_CLI nvarchar ( 15 ), D_FECHA datetime, U_GUID_ENV uniqueidentifier, U_GUID uniqueidentifier, T_FIRMA ntext, constraint PK_SINC_FORM_SERV_COMPL_RAES primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID_ENV_SERV_COMP ))",
		"alter table ENVIOS add V_REF nvarchar(30)", "alter table ENVIOS add V_CIF_ORI nvarchar(15)", "alter table ENVIOS_USU add V_REF nvarchar(30)",
		"alter table ENVIOS_USU add V_CIF_ORI nvarchar(15)",

		"create table TIPO_IMAGENES ( V_COD nvarchar( 5 ) PRIMARY KEY, V_DES nvarchar ( 30 ), B_ACTIVO bit not null default '0', B_MOVILIDAD bit not null default '0', B_FIRMA_MOV bit not null default '0', U_GUID uniqueidentifier)",
		"create table SINC_GESTION_DOC_FOTOS ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID int not null, V_COD_TIPO_IMAGEN nvarchar( 5 ) not null, V_OBS nvarchar( 250 ), U_GUID_ENV uniqueidentifier, U_GUID uniqueidentifier, constraint PK_SINC_GESTION_DOC_FOTOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID ))",
		"create table ENV_IMAGENES ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID int not null, V_COD_TIPO_IMAGEN nvarchar( 5 ) not null, V_NOM_FIC nvarchar( 250 ), V_TIPO_FIC nvarchar( 5 ), T_IMAGEN ntext, D_FEC_HORA_ASIG_REP datetime, B_BAJA bit not null default '0', U_GUID uniqueidentifier, constraint PK_ENV_IMAGENES primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID ))",
		"create table ENV_IMAGENES_USU ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID int not null, V_COD_TIPO_IMAGEN nvarchar( 5 ) not null, V_NOM_FIC nvarchar( 250 ), V_TIPO_FIC nvarchar( 5 ), T_IMAGEN ntext, D_FEC_ENTR datetime, B_BAJA bit not null default '0', U_GUID uniqueidentifier, constraint PK_ENV_IMAGENES_USU primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID ))",
		"alter table SIS_VERSION add RV_VERSION_ENV_IMAGENES bigint",

		"create table SINC_GESTION_DOC_FIRMAS ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, I_ID int not null, V_COD_TIPO_IMAGEN nvarchar( 5 ) not null, V_TIPO_FIC nvarchar(5), T_IMAGEN ntext, U_GUID_ENV uniqueidentifier, U_GUID uniqueidentifier, constraint PK_SINC_GESTION_DOC_FIRMAS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, I_ID ))",

		"create table HOJAS_TRABAJO ( I_ID int not null, V_COD nvarchar( 10 ), V_COD_REP nvarchar( 5 ), I_ID_VEH int, I_ID_VEH_REMOLQUE int, U_GUID uniqueidentifier, V_COD_TIPO_HOJA_TRABAJO nvarchar(5), D_FEC_HORA_PROVISIONAL datetime, constraint PK_HOJAS_TRABAJO primary key ( I_ID ))",
		"create table HOJAS_TRABAJO_USU ( I_ID int not null, V_COD nvarchar( 10 ), V_COD_REP nvarchar( 5 ), I_ID_VEH int, I_ID_VEH_REMOLQUE int, U_GUID uniqueidentifier, V_COD_TIPO_HOJA_TRABAJO nvarchar(5), D_FEC_HORA_PROVISIONAL datetime, constraint PK_HOJAS_TRABAJO_USU primary key ( I_ID ))",
		"alter table REPARTIDORES add I_ID_VEH_DEF int", "alter table REPARTIDORES add V_COD_VEH_DEF nvarchar( 10 )",
		"alter table REPARTIDORES add V_DES_VEH_DEF nvarchar( 60 )", "alter table REPARTIDORES add V_COD_TIPO_HOJA_TRABAJO_DEF nvarchar( 5 )",
		"alter table REPARTIDORES add V_DES_TIPO_HOJA_TRABAJO_DEF nvarchar( 60 )",

		"create table HOJAS_TRABAJO_ENVIOS ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, V_BUL nvarchar( 3 ) not null, I_ID_HOJA_TRABAJO int not null, B_LEIDO_REP bit not null default '0', V_COD_RUTA_DIS nvarchar( 5 ), B_ACUSE bit not null default '0', B_GEST_DES bit not null default '0', B_RETORNO bit not null default '0', B_SABADO bit not null default '0', D_FEC_ENTR datetime, D_FECHA datetime, F_ANTICIPO float not null default '0', F_COB_CLI float not null default '0', F_PESO float not null default '0', F_PORTE_DEB float not null default '0', F_REEMBOLSO float not null default '0', I_BUL int not null default '1', V_COD_AGE_DES nvarchar( 6 ), V_COD_CLI nvarchar( 5 ), V_COD_CLI_DEP nvarchar( 40 ), V_COD_SAL_RUTA nvarchar( 1 ), V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ), V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_SAL_RUTA nvarchar( 30 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_CLI_DEP nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_ENV_INC uniqueidentifier, V_PERS_CONTACTO nvarchar(60), V_HORARIO nvarchar(13), V_CAMPO_3 nvarchar(30), V_REF nvarchar(30), V_CIF_ORI nvarchar(15), constraint PK_HOJAS_TRABAJO_ENVIOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL, I_ID_HOJA_TRABAJO ))",
		"alter table SIS_VERSION add RV_VERSION_HT_ENV bigint", "alter table SIS_VERSION add RV_VERSION_HT bigint",

		"delete from ENV_PREASIGNACIONES", "drop table ENV_PREASIGNACIONES",
		"create table ENV_PREASIGNACIONES ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null,V_ALBARAN nvarchar ( 10 ) not null, V_BUL nvarchar(3)  not null, V_COD_RUTA_DIS nvarchar( 5 ), B_ACUSE bit not null default '0', B_GEST_DES bit not null default '0', B_RETORNO bit not null default '0', B_SABADO bit not null default '0', D_FEC_ENTR datetime, D_FECHA datetime, F_ANTICIPO float not null default '0', F_COB_CLI float not null default '0', F_PESO float not null default '0', F_PORTE_DEB float not null default '0', F_REEMBOLSO float not null default '0', I_BUL int not null default '1', V_COD_AGE_DES nvarchar( 6 ), V_COD_CLI nvarchar( 5 ), V_COD_CLI_DEP nvarchar( 40 ), V_COD_SAL_RUTA nvarchar( 1 ), V_COD_TIPO_EST nvarchar( 4 ), V_COD_TIPO_INC nvarchar ( 4 ), V_COD_TIPO_SERV nvarchar( 3 ), V_CP_DES nvarchar( 5 ), V_CP_ORI nvarchar( 5 ), V_DES_SAL_RUTA nvarchar( 30 ), V_DES_TIPO_SERV nvarchar( 30 ), V_DIR_DES nvarchar( 60 ), V_DIR_ORI nvarchar( 60 ), V_NOM_CLI nvarchar( 60 ), V_NOM_CLI_DEP nvarchar( 60 ), V_NOM_DES nvarchar( 60 ), V_NOM_ORI nvarchar( 60 ), V_NUM_DES nvarchar( 10 ), V_NUM_ORI nvarchar( 10 ), V_OBS nvarchar( 250 ), V_PISO_DES nvarchar( 5 ), V_PISO_ORI nvarchar( 5 ), V_POB_DES nvarchar( 60 ), V_POB_ORI nvarchar( 60 ), V_TIPO_VIA_DES nvarchar( 5 ), V_TIPO_VIA_ORI nvarchar( 5 ), V_TLF_DES nvarchar( 15 ), V_TLF_ORI nvarchar( 15 ), U_GUID uniqueidentifier, U_GUID_ENV_INC uniqueidentifier, V_PERS_CONTACTO nvarchar(60), V_HORARIO nvarchar(13), V_CAMPO_3 nvarchar(30), V_REF nvarchar(30), V_CIF_ORI nvarchar(15), constraint PK_ENV_PREASIGNACIONES primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL ))",
		"update SIS_VERSION set RV_VERSION = 0 where V_NOM_TABLA = 'ENV_PREASIGNACIONES'",
		"alter table SIS_VERSION add RV_VERSION_ENV_PRE_ASIG bigint", "alter table SINC_PRE_ASIGNA_REP_ENVIO add V_BUL nvarchar(3)",
		"create table ENV_DESASIGNADOS ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, V_BUL nvarchar( 3 ) not null, U_GUID uniqueidentifier, constraint PK_ENV_DESASIGNADOS primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL ))",

		"delete from SINC_RECOGIDAS_LEIDAS", "drop table SINC_RECOGIDAS_LEIDAS",
		"create table INVENTARIOS ( V_COD nvarchar( 10 ) primary key, D_FEC_HORA_ALTA datetime, U_GUID uniqueidentifier )",

		"alter table PUNTO_LECT add V_TIPO nvarchar( 2 )",

		"alter table RECOGIDAS add D_FEC_HORA_ASIG_REP datetime",

		"alter table ENVIOS add I_ID_HOJA_TRABAJO int",
		"alter table ENVIOS add V_COD_HOJA_TRABAJO nvarchar( 10 )",
		"alter table ENVIOS add D_FEC_HORA_HOJA_TRABAJO datetime",

		"alter table ENVIOS_USU add I_ID_HOJA_TRABAJO int", "alter table ENVIOS_USU add V_COD_HOJA_TRABAJO nvarchar( 10 )",
		"alter table ENVIOS_USU add D_FEC_HORA_HOJA_TRABAJO datetime",

		"alter table RECOGIDAS add I_ID_HOJA_TRABAJO int", "alter table RECOGIDAS add V_COD_HOJA_TRABAJO nvarchar( 10 )",
		"alter table RECOGIDAS add D_FEC_HORA_HOJA_TRABAJO datetime",

		"alter table SIS_VERSION add RV_VERSION_ENV_HT bigint", "alter table SIS_VERSION add RV_VERSION_REC_HT bigint",

		"create table NOTIFICACION_VUELTA_REPARTO ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, constraint PK_NOTIFICACION_VUELTA_REPARTO primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN ))",

		"delete from SIS_VERSION where V_NOM_TABLA = 'ENVIOS'", "delete from ENVIOS",

		"delete from SIS_VERSION where V_NOM_TABLA = 'RECOGIDAS'", "delete from RECOGIDAS",

		"delete from SIS_VERSION where V_NOM_TABLA = 'ENVIOS_USU'", "delete from ENVIOS_USU",

		"delete from SIS_VERSION where V_NOM_TABLA = 'ENV_BULTOS_USU'", "delete from ENV_BULTOS_USU",

		"delete from SIS_VERSION where V_NOM_TABLA = 'ENV_SERV_COMPLEMENTARIOS_USU'",
		"delete from ENV_SERV_COMPLEMENTARIOS_USU",

		"delete from SIS_VERSION where V_NOM_TABLA = 'ENV_IMAGENES_USU'", "delete from ENV_IMAGENES_USU",

		"delete from NOTIFICACION_VUELTA_REPARTO", "drop table NOTIFICACION_VUELTA_REPARTO",
		"create table NOTIFICACIONES_REPARTO ( V_MENSAJE nvarchar( 250 ) not null, V_CODIGO nvarchar( 25 ) not null,  V_TIPO nvarchar( 10 ) not null, D_FEC_HORA_ALTA datetime, U_GUID uniqueidentifier,constraint PK_NOTIFICACIONES_REPARTO primary key ( V_MENSAJE ))",

		"drop table SINC_COMPROBANTES",
		"create table SINC_COMPROBANTES ( U_GUID uniqueidentifier, U_GUID_BUL uniqueidentifier, V_COD_USU nvarchar(5), V_COD_AGE nvarchar(6), constraint PK_SINC_COMPROBANTES primary key ( U_GUID_BUL ))",
		"alter table RUTAS_DISTRIBUCION add B_ZONA_UBIC_ALM bit",
		"delete from HOJAS_TRABAJO",
		"delete from SIS_VERSION where V_NOM_TABLA = 'HOJAS_TRABAJO'",
		"delete from HOJAS_TRABAJO_USU",
		"delete from SIS_VERSION where V_NOM_TABLA = 'HOJAS_TRABAJO_USU'",
		"alter table ENV_BULTOS add B_PERMITE_INCI_REP bit not null default '0'",
		"alter table ENV_BULTOS_USU add B_PERMITE_INCI_REP bit not null default '0'",
		"alter table HOJAS_TRABAJO add B_REASIGNACION bit not null default '0'",
		"alter table HOJAS_TRABAJO_USU add B_REASIGNACION bit not null default '0'",

		"create table RUTAS_DIS_AGE ( V_COD_AGE nvarchar( 6 ), V_COD nvarchar( 5 ), V_DES nvarchar ( 60 ), V_DES_2 nvarchar ( 60 ), V_COD_GRUPO_RUTA_DIS nvarchar ( 5 ), V_DES_GRUPO_RUTA_DIS nvarchar ( 60 ), V_COD_PUN_LEC nvarchar ( 6 ), B_ZONA_UBIC_ALM bit not null default '0', U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_AGE primary key ( V_COD_AGE, V_COD )) ",
		"create table RUTAS_DIS_AGE_CP ( V_COD_AGE nvarchar( 6 ), V_COD_RUT_DIS nvarchar( 5 ), V_CP_INI nvarchar ( 5 ), V_CP_FIN nvarchar ( 5 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_AGE_CP primary key ( V_COD_AGE, V_COD_RUT_DIS, V_CP_INI, V_CP_FIN )) ",
		"create table RUTAS_DIS_AGE_TIPO_SERV ( V_COD_AGE nvarchar( 6 ), V_COD_RUT_DIS nvarchar( 5 ), V_COD_TIPO_SERV nvarchar ( 3 ), U_GUID uniqueidentifier, constraint PK_RUTAS_DIS_AGE_TIPO_SERV primary key ( V_COD_AGE, V_COD_RUT_DIS, V_COD_TIPO_SERV )) ", "alter table SIS_VERSION add RV_VERSION_RUTA_DIS_AGE bigint",

		"alter table ENVIOS add B_DERIVADO_PUNTO_CONV bit not null default '0'",
		"alter table ENVIOS add V_NOM_PUNTO_CONV nvarchar( 60 )",
		"alter table ENVIOS_USU add B_DERIVADO_PUNTO_CONV bit not null default '0'",
		"alter table ENVIOS_USU add V_NOM_PUNTO_CONV nvarchar( 60 )", "delete from REC_DESTINOS",
		"drop table REC_DESTINOS",
		"create table REC_DESTINOS (V_COD_REC nvarchar(10), I_ID int, V_NOM nvarchar(60), V_POB nvarchar(60), V_TIPO_VIA nvarchar(5), V_DIR nvarchar(60), V_NUM nvarchar(10), V_PISO nvarchar(5), V_TLF nvarchar(15), V_COD_TIPO_SERV nvarchar(3), I_BUL int not null default '0', F_PESO float not null default '0', V_REF nvarchar( 30 ), V_OBS nvarchar( 250 ), U_GUID uniqueidentifier, RV_VERSION_REC bigint, RV_VERSION_REC_DES bigint, constraint PK_REC_DESTINOS primary key ( V_COD_REC, I_ID ))",
		"update SIS_VERSION set RV_VERSION = 0 where V_NOM_TABLA = 'REC_DESTINOS'",

		"alter table SINC_ENTREGA_ENVIOS rename to SINC_ENTREGA_ENVIOS_TMP",
		"create table SINC_ENTREGA_ENVIOS (U_GUID uniqueidentifier, V_BULTOS nvarchar(500), V_NOM nvarchar(60), V_DNI nvarchar (15), V_OBS nvarchar (100), D_FEC datetime , V_TIPO_ENTR nvarchar(1), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, B_RETRASO bit not null default '0', I_BUL int, F_PESO float not null default '0', constraint PK_SINC_ENTREGA_ENVIOS primary key ( U_GUID, V_BULTOS ))",
		"insert into SINC_ENTREGA_ENVIOS (U_GUID, V_BULTOS, V_NOM, V_DNI, V_OBS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, B_RETRASO, I_BUL, F_PESO) select U_GUID, V_BULTOS, V_NOM, V_DNI, V_OBS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, B_RETRASO, I_BUL, F_PESO from SINC_ENTREGA_ENVIOS_TMP",
		"drop table SINC_ENTREGA_ENVIOS_TMP",

		"alter table SINC_ENTREGA_ENVIOS_USU rename to SINC_ENTREGA_ENVIOS_USU_TMP",
		"create table SINC_ENTREGA_ENVIOS_USU (U_GUID uniqueidentifier, V_BULTOS nvarchar(500), V_NOM nvarchar(60), V_DNI nvarchar (15), V_OBS nvarchar (100), D_FEC datetime , V_TIPO_ENTR nvarchar(1), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, I_BUL int, F_PESO float not null default '0', constraint PK_SINC_ENTREGA_ENVIOS_USU primary key ( U_GUID, V_BULTOS ))",
		"insert into SINC_ENTREGA_ENVIOS_USU (U_GUID, V_BULTOS, V_NOM, V_DNI, V_OBS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, I_BUL, F_PESO) select U_GUID, V_BULTOS, V_NOM, V_DNI, V_OBS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, I_BUL, F_PESO from SINC_ENTREGA_ENVIOS_USU_TMP",
		"drop table SINC_ENTREGA_ENVIOS_USU_TMP",

		"alter table SINC_ENTREGA_PIN rename to SINC_ENTREGA_PIN_TMP",
		"create table SINC_ENTREGA_PIN (U_GUID uniqueidentifier, V_BULTOS nvarchar(500), D_FEC datetime, V_TIPO_ENTR nvarchar(1), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, B_RETRASO bit not null default '0', V_PIN VARCHAR(4), B_ENTR_PARCIAL bit not null default '0', constraint PK_SINC_ENTREGA_PIN primary key ( U_GUID, V_BULTOS ))",
		"insert into SINC_ENTREGA_PIN (U_GUID, V_BULTOS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, B_RETRASO, V_PIN, B_ENTR_PARCIAL) select U_GUID, V_BULTOS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, B_RETRASO, V_PIN, B_ENTR_PARCIAL from SINC_ENTREGA_PIN_TMP",
		"drop table SINC_ENTREGA_PIN_TMP",

		"alter table SINC_ENTREGA_PIN_USU rename to SINC_ENTREGA_PIN_USU_TMP",
		"create table SINC_ENTREGA_PIN_USU (U_GUID uniqueidentifier, V_BULTOS nvarchar(500), D_FEC datetime, V_TIPO_ENTR nvarchar(1), V_LATITUD VARCHAR(15) null default 0, V_LONGITUD VARCHAR(15) null default 0, B_RETRASO bit not null default '0', V_PIN VARCHAR(4), constraint PK_SINC_ENTREGA_PIN_USU primary key ( U_GUID, V_BULTOS ))",
		"insert into SINC_ENTREGA_PIN_USU (U_GUID, V_BULTOS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, B_RETRASO, V_PIN) select U_GUID, V_BULTOS, D_FEC, V_TIPO_ENTR, V_LATITUD, V_LONGITUD, B_RETRASO, V_PIN from SINC_ENTREGA_PIN_USU_TMP",
		"drop table SINC_ENTREGA_PIN_USU_TMP",

		"alter table SINC_DOC_CAP rename to SINC_DOC_CAP_TMP",
		"create table SINC_DOC_CAP (U_GUID uniqueidentifier, V_BULTOS nvarchar(500), D_FEC_HORA_ALTA datetime, constraint PK_SINC_DOC_CAP primary key ( U_GUID, V_BULTOS ))",
		"insert into SINC_DOC_CAP (U_GUID) select U_GUID from SINC_DOC_CAP_TMP",
		"drop table SINC_DOC_CAP_TMP",

		"alter table SINC_FIRMAS rename to SINC_FIRMAS_TMP",
		"create table SINC_FIRMAS (U_GUID uniqueidentifier, V_BULTOS nvarchar(500), T_FIRMA ntext, D_FEC_HORA_ALTA datetime, constraint PK_SINC_FIRMAS primary key ( U_GUID, V_BULTOS ))",
		"insert into SINC_FIRMAS (U_GUID, T_FIRMA) select U_GUID, T_FIRMA from SINC_FIRMAS_TMP",
		"drop table SINC_FIRMAS_TMP",

		"alter table TIPO_INCIDENCIAS add B_PERMITE_DERIVAR bit not null default '0'",

		"create table VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP ( V_COD_TIPO_SERV nvarchar( 3 ), V_COD_TIPO_INC nvarchar( 4 ), I_NUM_INTENTOS int not null default '0', U_GUID uniqueidentifier, constraint PK_VAR_GEN_PUNTOS_CONV_TIPO_SERV_REP primary key ( V_COD_TIPO_SERV, V_COD_TIPO_INC ))",
		"create table ENV_BULTOS_CONTADOR_INC ( V_COD_AGE_CARGO nvarchar( 6 ) not null, V_COD_AGE_ORI nvarchar( 6 ) not null, V_ALBARAN nvarchar( 10 ) not null, V_BUL nvarchar( 3 ) not null, V_COD_TIPO_INC nvarchar ( 4 ), I_INTENTOS int not null default '1', constraint PK_ENV_BULTOS_CONTADOR_INC primary key ( V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN, V_BUL, V_COD_TIPO_INC ))"};


	/**
	 * Set by every open: true when the call came through openForThread, false through open. The
	 * automatic reopen in query goes through open and so resets it to false.
	 */
	private boolean boModoLock;

	/**
	 * Keeps both arguments and builds the helper, but opens nothing. Two adapters given the same
	 * name use the same file, yet each has its own helper and handle.
	 */
	public DBAdapter(Context pContext, String pDatabaseName) {
		// Logged on every construction, so the log shows how often adapters are created for a
		// given file.
		DinaLog.logDebug("Creando nueva instancia de la base de datos " + pDatabaseName + ".");
		context = pContext;
		databaseName = pDatabaseName;
		// SQLiteOpenHelper only remembers the context, name and version here. The file is created
		// or upgraded on the first getWritableDatabase or getReadableDatabase call made from open.
		dbHelper = new DatabaseHelper(context, databaseName);
	}//DBAdapter

	/**
	 * Links SQLiteOpenHelper to SENTENCIAS. On the first open the framework compares the version
	 * stored in the file with SENTENCIAS.length. It calls onCreate for a new file or onUpgrade for
	 * an older one, then stores the new version in the file. Because each statement's failure is
	 * caught and logged, that version is stored even when some statements in the range did not
	 * run.
	 */
	private static class DatabaseHelper
									extends SQLiteOpenHelper {

		/**
		 * Private to the adapter; one helper exists per DBAdapter.
		 */
		DatabaseHelper(Context context, String pDatabaseName) {
			// The schema version equals the number of statements, so a file at version N has
			// already run SENTENCIAS[0] to SENTENCIAS[N-1]. Entries may only be appended:
			// reordering, removing or editing one changes what an existing install skips. Example:
			// appending one statement to a list of length L makes the version L+1, and an upgrade
			// from L then runs only index L.
			super(context, pDatabaseName, null, SENTENCIAS.length);
		}//DatabaseHelper

		/**
		 * Runs every statement in list order on a new file, including later alter, drop, update
		 * and delete entries. A fresh install therefore ends with the same tables and columns as
		 * one upgraded step by step. Apart from the SIS_VAR insert, the data statements act on
		 * tables that are still empty here: the deletes remove nothing, and the insert-select
		 * copies zero rows.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Declared outside the loop so that when the loop ends it holds SENTENCIAS.length, the
			// version written to SIS_VAR below.
			int i;
			ContentValues cv;
			// Logged as a warning so that a fresh creation stands out from routine debug output.
			DinaLog.logWarning("Creando base de datos " + db.getPath() + ".");
			DinaLog.logDebug("La base de datos esta abierta: " + db.isOpen() + " y en sólo lectura: " + db.isReadOnly() + ".");
			// Index order is version order. Each rebuilt table is created only after the entry
			// that dropped or renamed the old one, so the order must be kept.
			for (i = 0; i < SENTENCIAS.length; i++) {
				DinaLog.logWarning("Sentencia de la version actual: " + SENTENCIAS[i] + ".");
				// Each statement has its own try, so one failure does not stop the rest.
				// Statements that depend on a failed one, such as an alter on a table that was not
				// created, then fail too and are logged the same way.
				try {
					// execSQL runs a single statement, so each array entry holds exactly one.
					// SQLite accepts the column types as written and maps them by name rules:
					// nvarchar and ntext become TEXT, int and bigint become INTEGER, float becomes
					// REAL. Lengths such as nvarchar(10) are not enforced.
					db.execSQL(SENTENCIAS[i]);
				} catch (Exception pException) {
					// The exception is logged together with the statement text, which shows which
					// index failed.
					DinaLog.logError("No se ha podido lanzar la sentencia: " + SENTENCIAS[i] + ".", pException);
				}
			}
			// Records the count of statements run, so SIS_VAR.I_VER mirrors the version
			// SQLiteOpenHelper stores in the file.
			cv = new ContentValues();
			// Here i equals SENTENCIAS.length. For example, with 12 entries the loop exits at i =
			// 12, and 12 is stored.
			cv.put("I_VER", Integer.valueOf(i));
			// Only changes the row that the second statement inserted with I_VER 1. If the SIS_VAR
			// create or insert failed, this matches no row and no version is recorded in the
			// table.
			db.update("SIS_VAR", cv, "I_ID = " + I_ID, null);
			// The version logged is the same count just written to SIS_VAR.
			DinaLog.logWarning("La base de datos se creo con la version " + i + ".");
		}//onCreate

		/**
		 * Called by the framework when the file's stored version is below SENTENCIAS.length.
		 * pOldVersion, the framework's own stored version, drives which statements run.
		 * SIS_VAR.I_VER is read only to report the starting point in the final log line.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int pOldVersion, int pNewVersion) {
			// Stays 0 when SIS_VAR has no row with I_ID 1 or the query throws, so the final log
			// then reports 0 as the starting version.
			int i = 0;
			ContentValues cv;
			Cursor cAuxiliar;
			// pNewVersion is the value passed to the helper constructor, which is
			// SENTENCIAS.length.
			DinaLog.logWarning("Actualizando base de datos desde " + pOldVersion + " a " + pNewVersion + ".");
			DinaLog.logDebug("La base de datos esta abierta: " + db.isOpen() + " y en sólo lectura: " + db.isReadOnly() + ".");
			// Only SQLiteException is caught here. A missing SIS_VAR table is reported through
			// that exception and does not stop the upgrade.
			try {
				// Distinct query on the primary key of SIS_VAR, so at most one row comes back.
				cAuxiliar = db.query(true, "SIS_VAR", new String[]{"I_VER"}, "I_ID = " + I_ID, null, null, null, null, null);
				// Walks the whole cursor. With the key restriction this runs at most once, and on
				// an empty cursor the body is skipped, leaving i at 0.
				for (cAuxiliar.moveToFirst(); !cAuxiliar.isAfterLast(); cAuxiliar.moveToNext()) {
					// getColumnIndex finds I_VER among the requested columns; since it is the only
					// column requested, its index is 0.
					i = cAuxiliar.getInt(cAuxiliar.getColumnIndex("I_VER"));
				}
				// Closing here releases the cursor before the upgrade statements run on the same
				// connection.
				cAuxiliar.close();
			} catch (SQLiteException pException) {
				// Logged and ignored, because the version read here only feeds the log message.
				DinaLog.logError("No se ha podido consultar la versión de la base de datos.", pException);
			}
			// Se lanzan las sentencias posteriores a la version anterior
			for (; pOldVersion < SENTENCIAS.length; pOldVersion++) {
				// The loop reuses pOldVersion as the index. Version N means N statements are done,
				// so the next one to run is SENTENCIAS[N]. Example: old version 120 with 130
				// entries runs indexes 120 to 129 and leaves pOldVersion at 130.
				DinaLog.logInfo("Sentencia de la version actual: " + SENTENCIAS[pOldVersion] + ".");
				// Some consecutive entries form one change: rename the table to a _TMP name,
				// create it with a new primary key, copy rows with insert-select, then drop the
				// _TMP table. SQLite's ALTER TABLE cannot change a primary key, so the whole group
				// must stay together and in this order.
				try {
					// Data statements run on real rows here. Entries that delete a table's
					// SIS_VERSION row and then its contents, or set RV_VERSION to 0, clear locally
					// stored data and its version markers in the same pass.
					db.execSQL(SENTENCIAS[pOldVersion]);
				} catch (Exception pException) {
					// A failure is logged and the loop moves on, so the following statements and
					// the version written below still happen.
					DinaLog.logError("No se ha podido lanzar la sentencia: " + SENTENCIAS[pOldVersion] + ".", pException);
				}
			}
			// After the loop, pOldVersion equals SENTENCIAS.length, the same version the framework
			// stores in the file.
			cv = new ContentValues();
			// Example continued: 130 is written into I_VER.
			cv.put("I_VER", Integer.valueOf(pOldVersion));
			// As in onCreate, this updates the single row keyed by I_ID and changes nothing if
			// that row is absent.
			db.update("SIS_VAR", cv, "I_ID = " + I_ID, null);
			// Reports the SIS_VAR value read at the start and the count reached, which can differ
			// from pOldVersion if the two stores disagree.
			DinaLog.logWarning("La base de datos se actualizó desde la versión " + i + " a la versión " + pOldVersion + ".");
		}//onUpgrade
	}//DatabaseHelper

	/**
	 * Same as open(pWrite), except that boModoLock becomes true. The helper calls made are
	 * identical in both modes.
	 */
	public DBAdapter openForThread(boolean pWrite) {
		// Delegates to the private open with the thread flag set.
		return this.open(pWrite, true);
	}//openForThread

	/**
	 * Default entry point; it leaves boModoLock false. It returns this so calls can be chained, as
	 * in new DBAdapter(ctx, name).open(true).query(sql). The adapter is returned even when opening
	 * failed, so db can still be null.
	 */
	public DBAdapter open(boolean pWrite) {
		// Delegates to the private open with the thread flag cleared.
		return this.open(pWrite, false);
	}//open

	/**
	 * Releases a handle the calling thread holds, counts the open, records the mode, and then asks
	 * the helper for a writable or readable database. The first such call triggers onCreate or
	 * onUpgrade. All errors are caught and logged, so failure shows up only later, as -1 or null
	 * from the data methods.
	 */
	private DBAdapter open(boolean pWrite, boolean pCuandoUnThread) throws SQLException {
		// On the first open db is null and this step is skipped.
		if (db != null) {
			// Closes the previous handle only when it is open and the database reports it as held
			// by the calling thread. A handle that is already closed, or held by another thread,
			// is not closed here; it is just replaced by the new assignment below.
			if (db.isOpen() && db.isDbLockedByCurrentThread()) {
				// Closing clears the helper's cached database, so the getWritableDatabase or
				// getReadableDatabase call below opens a fresh one.
				db.close();
				// Lowered before the increment below, so reopening on the same thread leaves the
				// shared count where it was.
				iContadorAperturas--;
			}
		}
		// Counted before opening, so a failed open still raises the count. Close lowers it again
		// only if db is non-null.
		iContadorAperturas++;
		// Stored even if the open below fails.
		boModoLock = pCuandoUnThread;
		// Wraps the whole branch; the inner tries already catch failures of the helper calls
		// themselves.
		try {
			// The constructor always sets the helper, so this branch only logs context and name;
			// db then keeps its old value.
			if (dbHelper == null) {
				DinaLog.logError("dbHelper = null.");
				DinaLog.logError("this.context: " + context + ".");
				DinaLog.logError("this.databaseName: " + databaseName + ".");
			} else {
				// The two outer branches make the same helper calls; the mode only changes
				// boModoLock, set above.
				if (pCuandoUnThread) {
					// pWrite chooses between a writable and a readable handle; both paths can run
					// onCreate or onUpgrade on first use.
					if (pWrite) {
						try {
							// SQLiteOpenHelper caches the database it opens, so this returns the
							// same object while it stays open and reopens it after the close
							// above.
							db = dbHelper.getWritableDatabase();
						}catch (Exception pException){
							// The exception itself is not logged, and db keeps its previous value,
							// which may be null or a closed handle.
							DinaLog.logError("Error abriendo la base de datos en modo escritura.");
						}
					} else {
						try {
							// getReadableDatabase normally returns a writable database too. It
							// falls back to read-only only when the file cannot be opened for
							// writing, for example when storage is full.
							db = dbHelper.getReadableDatabase();
						}catch (Exception pException){
							DinaLog.logError("Error abriendo la base de datos en modo lectura.");
						}
					}
				} else {
					// Same calls as the branch above, reached through open rather than
					// openForThread.
					if (pWrite) {
						try {
							db = dbHelper.getWritableDatabase();
						}catch (Exception pException){
							DinaLog.logError("Error abriendo la base de datos en modo escritura.");
						}
					} else {
						try {
							db = dbHelper.getReadableDatabase();
						}catch (Exception pException){
							DinaLog.logError("Error abriendo la base de datos en modo lectura.");
						}
					}
				}
			}
		} catch (Exception pException) {
			// Catches anything thrown outside the inner tries, such as from the logging calls
			// themselves.
			DinaLog.logError("Error al abrir la base de datos " + getDatabaseName() + ".", pException);
			DinaLog.logError("Context: " + context + ".");
		}
		// Always the same adapter, whatever the outcome, so callers that need to know whether the
		// open worked must check the later results.
		return this;
	}//open

	/**
	 * Only lowers the shared counter. The SQLiteDatabase handle is neither closed nor cleared, so
	 * data calls still work on it after close. A later open closes it only if the calling thread
	 * still holds it.
	 */
	public void close() {
		try {
			// Nothing is subtracted when no open has ever stored a handle. After one successful
			// open, every close subtracts one, even if a later open failed.
			if (db != null) {
				iContadorAperturas--;
			}
		} catch (Exception pException) {
			DinaLog.logError("Error al cerrar la base de datos " + getDatabaseName() + ".", pException);
		}
	}//close

	/**
	 * Returns the number of rows changed, as reported by SQLiteDatabase.update, or -1 when no
	 * handle exists. Exceptions from the database call are not caught here and reach the caller. ?
	 * placeholders in pCondicion are filled from pParametros in order.
	 */
	public int update(String pTabla, ContentValues pValores, String pCondicion, String[] pParametros) {
		// A handle that exists but is closed is not reopened here, unlike in the nine-argument
		// query.
		if (db != null) {
			return db.update(pTabla, pValores, pCondicion, pParametros);
		} else {
			DinaLog.logWarning("Base de datos no existente.");
			// -1 cannot be a row count, so callers can tell a missing handle apart from zero rows
			// updated.
			return -1;
		}
	}//update

	/**
	 * Returns the number of rows deleted, or -1 both when there is no handle and when the delete
	 * throws. A null pCondicion deletes every row in the table.
	 */
	public int delete(String pTabla, String pCondicion, String[] pParametros) {
		if (db != null) {
			// Unlike update and insert, database errors are caught here and turned into -1.
			try {
				// ? placeholders in pCondicion are bound from pParametros in order.
				return db.delete(pTabla, pCondicion, pParametros);
			} catch (Exception pException) {
				DinaLog.logError("Error borrando registros.", pException);
			}
			// Reached only after an exception, since a successful delete returns inside the try.
			return -1;
		} else {
			DinaLog.logWarning("Base de datos no existente.");
			return -1;
		}
	}//delete

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when there is no handle.
	 * pNullColumnHack names a nullable column so that an empty ContentValues still inserts a row.
	 */
	public long insert(String pTabla, String pNullColumnHack, ContentValues pInitialValues) {
		if (db != null) {
			// SQLiteDatabase.insert catches SQL errors such as a primary-key clash, logs them and
			// returns -1, so -1 here can also mean a rejected row.
			return db.insert(pTabla, pNullColumnHack, pInitialValues);
		} else {
			DinaLog.logWarning("Base de datos no existente.");
			// Same -1 as a failed insert, so callers cannot tell the two cases apart by the
			// result.
			return -1;
		}
	}//insert

	/**
	 * Builds a SELECT through SQLiteDatabase.query and returns the cursor, which the caller must
	 * close. Returns null when no handle has ever been obtained. pLimit is a string such as "1",
	 * and null arguments drop the matching clause.
	 */
	public Cursor query(boolean pDistinct, String pTable, String[] pColumns, String pSelection, String[] pSelectionArgs, String pGroupBy, String pHaving, String pOrderBy, String pLimit) {
		if (db != null) {
			// A handle closed by open, or by anything else holding the same object, is reopened
			// before the query runs.
			if (!db.isOpen()) {
				// Reopening in read mode raises the shared counter, resets boModoLock to false and
				// replaces db, which is why the next line reads db again.
				this.open(false);
			}
			// Runs on the handle just reopened if the check above fired, otherwise on the existing
			// one.
			return db.query(pDistinct, pTable, pColumns, pSelection, pSelectionArgs, pGroupBy, pHaving, pOrderBy, pLimit);
		} else {
			DinaLog.logWarning("Base de datos no existente.");
			// Callers must check for null before using the cursor.
			return null;
		}
	}//query

	/**
	 * Runs a complete SQL string with no bind arguments, so any values must already be in the
	 * text. Returns null when there is no handle. A closed handle is not reopened, unlike in the
	 * other query.
	 */
	public Cursor query(String pSql) {
		if (db != null) {
			// rawQuery returns a cursor that the caller must close; SQL errors propagate to the
			// caller.
			return db.rawQuery(pSql, null);
		} else {
			DinaLog.logWarning("Base de datos no existente.");
			return null;
		}
	}//query

	/**
	 * For statements that return no rows, such as DDL or bulk updates. With no handle it silently
	 * does nothing, and SQL errors propagate to the caller as SQLException.
	 */
	public void execSQL(String pSql) {
		// No warning is logged here, unlike the other data methods, so a missing handle leaves no
		// trace.
		if (db != null) {
			// Executes a single statement; text after the first statement is not run.
			db.execSQL(pSql);
		}
	}//execSQL

	/**
	 * The context given to the constructor; it is also used by the helper.
	 */
	public Context getContext() {
		return context;
	}//getContext

	/**
	 * The file name given to the constructor; open's error logs also use it.
	 */
	public String getDatabaseName() {
		return databaseName;
	}//getDatabaseName
}//DBAdapter
