/*
 * Gathers in one class the fixed values the app shares: key strings, int request and result codes,
 * file and folder names, timing values, sizes and short letter codes. Most fields are static final
 * constants with constant initializers, which Java copies into each class that reads them at
 * compile time, so changing one means rebuilding its readers too. Five fields are not final
 * (TRAZAS_REALIZADA, AVISA_SINC_PEND, LONGITUD_MINIMA_CODIGO_BARRAS, PERMISOS_33 and PERMISOS), so
 * they act as mutable state shared by the whole process. DinaLog reads NIVEL_LOG,
 * DIRECTORIO_DATABASE, NOMBRE_DIRECTORIO_MIREPARTO, NOMBRE_CARPETA_LOG and NOMBRE_CARPETA_BACK_UP,
 * so these decide which messages are logged and where log and backup files go.
 */
package com.sybero.envialianetmovil.utils;

import android.Manifest;

public class Constantes {

	//Constantes para la depuración
	public static final boolean MODO_DEBUG = true;
    /**
     * DinaLog.hacerBackUp does not read this flag itself.
     */
    public static final boolean MODO_BACK_UP = true;
	/**
	 * Nivel mínimo de log que se registra.
	 */
	public static final int NIVEL_LOG = 1;

	/**
	 * Dirección del servicio SOAP.
	 */
	public static final String URL_CONEXION = "http://pda.courier.example/soap";

	//Constantes
	public static final String CON_ACCESO_OPC_DISTRIBUCION = "C";
	/**
	 * Belongs with the "C" code above and the "S" code below; these one-letter values are compared
	 * as exact strings, so case matters.
	 */
	public static final String UNI_ACCESO_OPC_DISTRIBUCION = "U";
	public static final String SIN_ACCESO_OPC_DISTRIBUCION = "S";
	public static final int ASIGNA_REP_ASIGNACION = 0;
	public static final int ASIGNA_REP_DISTRIBUCION = 1;

	/**
	 * DinaLog.getDirCurrentDB appends this and a database name to Environment.getDataDirectory();
	 * java.io.File collapses the doubled slashes, so for x.db the path ends in
	 * /data/com.sybero.envialianetmovil/databases/x.db. The package name is fixed in the text, so
	 * it must match the app's package for the backup to find the file.
	 */
	public static final String DIRECTORIO_DATABASE = "//data//com.sybero.envialianetmovil//databases//";
	/**
	 * Key strings are matched by their value, not by the Java name, so two keys must not share a
	 * value, and changing a value stops this constant from reaching anything already kept under
	 * the old string.
	 */
	public static final String KEY_PREF_FILTROS_ENVIOS           = "pref_filtros_envios";
	public static final String KEY_PREF_FILTROS_RECOGIDAS        = "pref_filtros_recogidas";
	public static final String KEY_PREF_FILTROS_INF_INFORMES     = "pref_filtros_informes";
	public static final String KEY_PREF_FILTROS_INF_INCIDENCIAS  = "pref_filtros_incidencias";

	/**
	 * Each VALOR key is its filter key above with "valor_" put in front, one pair per filter:
	 * envios, recogidas, informes and incidencias.
	 */
	public static final String KEY_VALOR_PREF_FILTROS_ENVIOS           = "valor_pref_filtros_envios";
	public static final String KEY_VALOR_PREF_FILTROS_RECOGIDAS        = "valor_pref_filtros_recogidas";
	public static final String KEY_VALOR_PREF_FILTROS_INF_INFORMES     = "valor_pref_filtros_informes";
	public static final String KEY_VALOR_PREF_FILTROS_INF_INCIDENCIAS  = "valor_pref_filtros_incidencias";

	public static final String KEY_LOG_ACTIVADO                         = "log_activado";

	public static final String KEY_CONSULTAR_PLAN_RUTA			        = "consultar_plan_ruta";
	public static final String KEY_PERMITIR_HACER_LLAMADA			    = "permitir_hacer_llamadas";
	public static final String KEY_OCULTA_AYUDA_SELLO			        = "oculta_ayuda_sello";
	public static final String KEY_ESCANEANDO_POD			            = "escaneando_pod";
	public static final String KEY_PRE_ASIG_ZONA_REP			            = "pre_asig_zona_rep";
	public static final int TOTAL_PUNTOS_RUTAS							= 10;
	public static final int LONGITUD_RUTA								= 5;
	/**
	 * Not final: a single flag for the whole process, false when the class loads; any code can set
	 * it, and it keeps that value until it is changed again or the process restarts.
	 */
	public static boolean TRAZAS_REALIZADA								= false;
	/**
	 * Fixed lengths; LONGITUD_ENV_BUL is LONGITUD_ENV plus 3 (25 + 3 = 28).
	 */
	public static final int LONGITUD_ENV                                = 25;
	public static final int LONGITUD_ENV_BUL                            = 28;
	public static final int LONGITUD_REC                                = 10;
	public static final int LONGITUD_CB                                 = 40;
	public static final String KEY_PUNTO_LECT_RECEPCION					= "punto_lect_recepcion";
	public static final String KEY_PUNTO_LECT_SALIDA					= "punto_lect_salida";
	public static final String KEY_RUTA_DIS_CONTROL_ALM					= "ruta_distribucion_control_almacen";
	public static final String KEY_LONGITUD_ENVIO							= "longitud_envio";
	public static final String KEY_LATITUD_ENVIO							= "latitud_envio";
	public static final String KEY_ULT_LONGITUD_REP							= "ult_longitud_rep";
	public static final String KEY_ULT_LATITUD_REP							= "ult_latitud_rep";
	/**
	 * The Java name has two underscores after KEY but the string has none, so searching the code
	 * for the string will not find this name.
	 */
	public static final String KEY__PLAN_RUTA_EN_PROCESO				= "plan_ruta_en_proceso";
	public static final String KEY_OBTENER_COORDENADAS_GPS			    = "obtener_coordenadas_gps";
	public static final String KEY_TOTAL_LECTURAS_TRAZABILIDAD			= "total_lecturas_trazabilidad";
	public static final String KEY_PUNTO_LECT_LLEGADA					= "punto_lect_llegada";
	public static final String KEY_REQ_PLAN_RUTA						= "req_plan_ruta";
	public static final String KEY_ACCESO_CONTROL_ECI                 	= "acceso_control_eci";
	public static final String KEY_ACCESO_USUARIO_DISTRIBUCION          = "acceso_usuario_distribucion";
	public static final String KEY_COD_VEH_DEF = "cod_veh_def";
	public static final String KEY_DES_VEH_DEF = "des_veh_def";
	/**
	 * The string is "id_veh_rep", not the ending the name suggests; use this constant rather than
	 * retyping text. KEY_GEOCODING_GOOGLE and KEY_USU_ADMINISTRADOR_PLATAFORMA likewise hold text
	 * that differs from their names.
	 */
	public static final String KEY_ID_VEH_DEF = "id_veh_rep";
	public static final String V_COD_TIPO_HOJA_TRABAJO_DEF = "cod_tipo_hoja_trab_def";
	public static final String V_DES_TIPO_HOJA_TRABAJO_DEF = "des_tipo_hoja_trab_def";
    public static final String KEY_LISTA_NOTIFICACIONES_RECIBIDAS 		= "notificaciones_recibidas";
    /**
     * A channel id and two distinct int ids (100 and 101); if both go to Android's notification
     * manager, posting with an id already on screen replaces that notification.
     */
    public static final String ID_CANAL_NOTIFICACIONES 					= "sybero_channel";
    public static final int ID_NOTIFICACIONES 							= 100;
    public static final int ID_NOTIFICACIONES_IMAGEN 					= 101;
    public static final String KEY_SINCRO_AUTO_EJECUTANDOSE				= "sincro_auto_ejecutandose";
    public static final String KEY_DIFERENCIA_TIEMPO_APP_Y_SERVER 		= "diferencia_tiempo_app_server";
    public static final String KEY_SUBIR_IMAGENES 				        = "subir_imagenes";
    public static final String KEY_GRUPO_REPARTIDOR                 	= "push_notificacion_repartidor";
	/**
	 * Written in camelCase, unlike the snake_case key strings around it; lookups must use this
	 * exact text.
	 */
	public static final String REGISTRO_COMPLETADO 						= "registroCompletado";
	public static final String KEY_ULTIMO_RV_VERSION_SINCRONIZADO 		= "ultimo_rvversion_sincronizado";
	public static final String KEY_ULTIMO_RV_VERSION_SINCRONIZADO_BD_SINC = "ultimo_rvversion_sincronizado_bd_sinc";
	public static final String KEY_FLASH_ACTIVADO                       = "flash_activado";
	public static final String KEY_FECHA_ULTIMA_SINCRO                 	= "fecha_ultima_sincro";
    /**
     * The suffixes include the leading dot; ".jpg" and ".jpeg" are separate values, so a check for
     * JPEG names must test both.
     */
    public static final String SUFIJO_PDF = ".pdf";
    public static final String SUFIJO_JPG = ".jpg";
    public static final String SUFIJO_JPEG = ".jpeg";
    /**
     * Not final: a process-wide flag that starts false and can be changed by any class, like
     * TRAZAS_REALIZADA.
     */
    public static boolean AVISA_SINC_PEND								= false;
	public static final String BODY_EMAIL              					= "Envio de los logs de la aplicación Alina Móvil.";
	public static final String SUBJECT_EMAIL           					= "Logs Alina Móvil";
	public static final String DIRECTORY_LOGS          					= "/sdcard/AlinaMovil/log";
	/**
	 * RESOLUCION_IMAGENES equals RESOLUCION_IMAGENES_X; the X and Y pair, 480 by 320, has a 3:2
	 * ratio.
	 */
	public static final int RESOLUCION_IMAGENES        					= 480;
	public static final int RESOLUCION_IMAGENES_X      					= 480;
	public static final int RESOLUCION_IMAGENES_Y      					= 320;
	public static final double PROPORCION_ETIQUETA     					= 0.45;
	public static final String VERSION_ACTUAL          					= "0.00.53";
	public static final String SERV_TIPO_ENVIO							= "E";
	public static final String SERV_TIPO_RECOGIDA						= "R";
	/**
	 * Uses the same units as the five-minute value below, so 30 * 1000 = 30000 is thirty seconds.
	 */
	public static final long TIEMPO_ESPERA_ENTRE_SINCRONIZACIONES	= 30 * 1000;
	/**
	 * 5 * 60 * 1000 = 300000, ten times the 30000 wait above; the product is computed in int, far
	 * below its limit, then widened to long.
	 */
	public static final long TIEMPO_SINCRONIZACION_AUTOMATICA		= 5 * 60 * 1000; //5 minutos
	public static final String ENTORNO_DESARROLLO                 	= "_DEV";
	public static final String ENTORNO_VALIDACION                 	= "_VAL";
	/**
	 * Each prefix ends in an underscore, so the value after it can be appended directly.
	 */
	public static final String TOPIC_AGE							= "AGE_";
	public static final String TOPIC_REP							= "REP_";
	public static final String TOPIC_USU							= "USU_";

	/**
	 * 60 * 1000 = 60000, in the same units as the timing values above: twice the 30000 wait and a
	 * fifth of the 300000 interval.
	 */
	public static final long TIEMPO_RECUPERACION_COORDENADAS		= 60 * 1000;
	public static final long TIEMPO_DURACION_VIBRACION				= 15;
	public static final int TIEMPO_ESPERA_ENTRE_PETICIONES			= 1000;
	/**
	 * Not final: it starts at 10, but any class can change it for the whole process, so readers
	 * see the latest value, not necessarily 10. It is well below LONGITUD_CB (40).
	 */
	public static int  LONGITUD_MINIMA_CODIGO_BARRAS			= 10;

	public static final String KEY_URL_CONEXION                     	= "url_conexion";
	public static final String KEY_URL_DINAUPDATER                     	= "url_dinaupdater";

	public static final String KEY_ACTIVAR_INTERLEAVED_2_5          	= "activar_interleaved_2_5";
	public static final String KEY_ACTIVAR_CODE128                  	= "activar_code128";
	public static final String KEY_SESSION_ID                           = "session_id";
	public static final String KEY_TOKEN_TEMP                           = "token_temp";
	public static final String KEY_DIAS_PERMITIDOS_SIN_SINCRONIZAR      = "dias_permitidos_sin_sincronizar";
	public static final String KEY_GEOCODING_GOOGLE                     = "geocoding_goole";

	public static final String KEY_ENTORNO                          	= "entorno";
	public static final String KEY_NOMBRE_BD                        	= "nombre_bd";

	public static final String KEY_LOGIN_USUARIO                      	= "login_usuario";
	public static final String KEY_PWD                                	= "pwd";
	public static final String KEY_AGENCIA                            	= "agencia";
	public static final String KEY_USUARIO                            	= "usuario";
	public static final String KEY_NOM_USU                             	= "nombre_usuario";
	public static final String KEY_PWD_REPARTIDOR                     	= "pwd_repartidor";
	public static final String KEY_USU_ADMINISTRADOR_PLATAFORMA       	= "usu_administadror_plataforma";
	public static final String KEY_RECORDAR_PWD                       	= "recordar_pwd";

	//Registro de dispositivo
	public static final String KEY_REG_COD_AGE                   		= "id_registro_cod_age_gcm";
	public static final String KEY_REG_COD_REP                   		= "id_registro_cod_rep_gcm";
	public static final String KEY_REG_ID                   			= "id_registro_gcm";

	public static final String SENDER_ID                             	= "YOUR_SENDER_ID";

    /**
     * MARGIN_DEFAULT_2x is exactly twice MARGIN_DEFAULT (2 * 16 = 32); change both together to
     * keep that ratio.
     */
    public static final int MARGIN_DEFAULT  			  				= 16;
    public static final int MARGIN_DEFAULT_2x  			  				= 32;
    public static final int MARGIN_VERTICAL  			  				= 8;
    public static final int TEXT_SIZE_DEFAULT  			  				= 12;
    /**
     * Plain int codes with no enum behind them, so a receiver can match them only by number.
     */
    public static final int RESULT_REPARTOS   		      			  	= 1;
    public static final int RESULT_REPARTOS_PENDIENTES    				= 2;
    public static final int RESULT_MENSAJES   		      			  	= 3;
    public static final int RESULT_INFORMES   		      			  	= 4;
	public static final int RESULT_SCAN   		      			  		= 5;
	public static final int RESULT_TRAZABILIDAD   		      			  	= 6;
	public static final int RESULT_REASIGNAR_REPARTIDOR   		      	  	= 7;
	public static final int RESULT_CONTROL_ALMACEN   					= 8;
	public static final int RESULT_RESUMEN_REPARTIDOR   				= 9;
    public static final int RESULT_INCIDENTAR_ENVIOS                    = 111;
    public static final int RESULT_LEER_PENDIENTE                       = 112;
    public static final int RESULT_MAPA_RUTA                            = 113;
    public static final int RESULT_COMPROBANTES                         = 114;
    public static final int RESULT_DISTRIBUCION                         = 115;
    public static final int RESULT_PREASIGNADOS                         = 116;
    public static final int RESULT_INCIDENTAR_RECOGIDAS                 = 211;
    
    public final static String TIPO_BLOQUEO_DEVOLUCION                  = "D";
    public final static String TIPO_BLOQUEO_NO_ENTREGAR                 = "N";
    public static final int RESULT_LOCALIZAR   		      			  	= 10;
    public static final int RESULT_ACTION_VIEW_PDF   		      	    = 11;
    public static final int RESULT_DETALLE_REPARTO   		      	    = 11;
    public static final int RESULT_LECTURA_INVENTARIOS   		      	= 12;
    public static final int RESULT_DETALLE_PENDIENTE   		      	    = 12;
    public static final int RESULT_DETALLE_SERVICIO_LOCAL   		    = 13;
    public static final int RESULT_MAPA_PUNTOS_CONVENIENCIA   		    = 14;

    public static final int RESULT_ENTREGAR_REPARTOS                    = 311;
    public static final int RESULT_INCIDENTAR_SERVICIO_LOCAL            = 131;
    public static final int RESULT_REALIZAR_RECOGIDAS                  = 411;
    public static final int RESULT_FIRMA_AGRUPADA                       = 811;
    public static final int RESULT_FIRMAR_REPARTO                       = 611;
    public static final int RESULT_CAPTURAR_SELLO                       = 511;
    public static final int RESULT_CAPTURAR_SELLO_MARCAS                = 10000;
    public static final int RESULT_CAPTURAR_IMAGEN                      = 711;
    public static final int RESULT_CAPTURAR_FOTO_DOC                    = 712;
    public static final int RESULT_INFORMES_REALIZADOS                  = 41;
    public static final int RESULT_INFORMES_INCIDENCIAS                 = 42;
    public static final int RESULT_ENTREGAR_SERVICIO_LOCAL   		    = 911;
    public static final int RESULT_INCIDENTAR_HACER_FOTO                = 1011;

    /**
     * Request codes 1 to 7 reappear as strings in the second column of PERMISOS_33 and PERMISOS
     * below.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE              = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE               = 2;
    public static final int REQUEST_CALL_PHONE                          = 3;
    public static final int REQUEST_ACCESS_FINE_LOCATION                = 4;
	public static final int REQUEST_CAMERA               				= 5;
	public static final int REQUEST_ACCESS_COARSE_LOCATION              = 6;
	public static final int REQUEST_RECEIVE_BOOT_COMPLETED              = 7;
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST            = 9000;
	public final static int ZOOM_MAPA            						= 15;
	
	/**
	 * DinaLog puts its log folder at getDirExternal(NOMBRE_DIRECTORIO_MIREPARTO) plus
	 * NOMBRE_CARPETA_LOG, giving EnvialianetMovil/log, and puts database copies in
	 * EnvialianetMovil/database; DinaLog does not use DIRECTORY_LOGS above.
	 */
	public static final String NOMBRE_DIRECTORIO_MIREPARTO              = "EnvialianetMovil";
	public static final String NOMBRE_CARPETA_DESCARGA                 	= "downloads";
	public static final String NOMBRE_CARPETA_LOG                  		= "log";
	public static final String NOMBRE_CARPETA_BACK_UP                  	= "database";
	public static final String NOMBRE_ARCHIVO_ZIP                  		= "AlinaMovil.zip";
	public static final String NOMBRE_ARCHIVO_APK                      	= "AlinaMovil.apk";
	/**
	 * DinaLog does not use this name; its files are named by day, as dd_MM_yyyy_AlinaMovil.log.
	 */
	public static final String NOMBRE_ARCHIVO_LOG                     	= "AlinaMovil.log";
	public static final String NOMBRE_ARCHIVO_PREFERENCIAS             	= "DinapaqPrefs";
	
	public static final String NOMBRE_ALBUM_INCIDENCIAS                	= "incidenciasRepartos";
	public static final String NOMBRE_ALBUM_INCIDENCIAS_RECOGIDAS      	= "incidenciasRecogidas";
	public static final String NOMBRE_ALBUM_GESTION_DOC                	= "gestionDoc";
	public static final String NOMBRE_ALBUM_GESTION_DOC_FIRMA          	= "gestionDocFirma";
	public static final String NOMBRE_ALBUM_FORM_SERV_COMP_RAES        	= "formServCompRAES";
	public static final String NOMBRE_ALBUM_DOC_CAP                    	= "docCap";
	public static final String NOMBRE_ALBUM_PDFs                    	= "pdfs";
	
	public static final String INDICADOR_CP_POR                       	= "20";
	public static final String INDICADOR_CP_ESP                       	= "1";

    /**
     * Not final. Each row pairs a Manifest permission with its request code turned into a String
     * by String.valueOf, so Integer.parseInt is needed to get the int back. This array has five
     * rows and leaves out the two storage permissions found in PERMISOS.
     */
    public static String[][] PERMISOS_33 = {{Manifest.permission.CALL_PHONE,                String.valueOf(REQUEST_CALL_PHONE)},
                                            {Manifest.permission.ACCESS_FINE_LOCATION,      String.valueOf(REQUEST_ACCESS_FINE_LOCATION)},
                                            {Manifest.permission.CAMERA,                    String.valueOf(REQUEST_CAMERA)},
                                            {Manifest.permission.ACCESS_COARSE_LOCATION,    String.valueOf(REQUEST_ACCESS_COARSE_LOCATION)},
                                            {Manifest.permission.RECEIVE_BOOT_COMPLETED,    String.valueOf(REQUEST_RECEIVE_BOOT_COMPLETED)}};

    /**
     * Same row layout as PERMISOS_33, but with seven rows, starting with WRITE_EXTERNAL_STORAGE
     * (1) and READ_EXTERNAL_STORAGE (2); both the array reference and its elements can be replaced
     * at runtime.
     */
    public static String[][] PERMISOS = {{Manifest.permission.WRITE_EXTERNAL_STORAGE,   String.valueOf(REQUEST_WRITE_EXTERNAL_STORAGE)},
                                         {Manifest.permission.READ_EXTERNAL_STORAGE,    String.valueOf(REQUEST_READ_EXTERNAL_STORAGE)},
                                         {Manifest.permission.CALL_PHONE,               String.valueOf(REQUEST_CALL_PHONE)},
                                         {Manifest.permission.ACCESS_FINE_LOCATION,     String.valueOf(REQUEST_ACCESS_FINE_LOCATION)},
                                         {Manifest.permission.CAMERA,                   String.valueOf(REQUEST_CAMERA)},
                                         {Manifest.permission.ACCESS_COARSE_LOCATION,   String.valueOf(REQUEST_ACCESS_COARSE_LOCATION)},
                                         {Manifest.permission.RECEIVE_BOOT_COMPLETED,   String.valueOf(REQUEST_RECEIVE_BOOT_COMPLETED)}};

	
	/**
	 * Holds the same string as URL_CONEXION; editing one does not change the other.
	 */
	public static final String URL_PRODUCCION                             	= "http://pda.courier.example/soap";
	
	public static final String TOPIC_USUARIO                          	= "usuario";
	public static final String TOPIC_REPARTIDOR                         = "repartidor";
	
	/**
	 * Five trace kinds; adding a value anywhere but the end shifts ordinal() for the later ones,
	 * which matters to any code that stores or compares ordinals.
	 */
	public enum TIPO_TRAZA { SALIDAS, LLEGADAS, CLIENTE, DISTRIBUCION, RECEPCION }

}
