/*
 * Keeps the app's settings and session data as key/value pairs in one private SharedPreferences
 * file named "DinapaqPrefs", with a typed getter and setter per key. Callers normally get the
 * single cached instance through getInstance and then read or write single values. Every read
 * opens the file through getSettings and returns a fixed default when the key is absent, and every
 * write goes through a fresh editor committed with apply. A few methods build keys from other
 * stored values or keep a comma-separated list of notification ids in one string.
 */
package com.sybero.envialianetmovil.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

//Esta clase funciona como un singleton.
public class Configuracion {

    /**
     * Cached object handed out by getInstance; once set it is kept for the life of the process and
     * is never replaced.
     */
    private static Configuracion instance;
    /**
     * Context used only to open the preferences file; in the cached instance it is the one passed
     * on the first getInstance call.
     */
    private Context contexto;

    /**
     * Instances built directly still read and write the same "DinapaqPrefs" file as the cached
     * one, so values stay shared between them.
     */
    public Configuracion(Context contexto) { this.contexto = contexto; }

    /**
     * Only the first call's context is stored; later calls return the same object and ignore their
     * argument, whatever context they pass.
     */
    public static Configuracion getInstance(Context contexto) {
        if(instance == null){
            instance = new Configuracion(contexto);
        }

        return instance;
    }

    /**
     * Opened again on each access instead of being held in a field; Android returns the same
     * in-memory preferences object for the same name within a process, so this costs little.
     * MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getSettings(){ return contexto.getSharedPreferences("DinapaqPrefs", Context.MODE_PRIVATE); }

    /**
     * Empty string is the default here and in most string getters, so callers cannot tell a value
     * never set from one set to "".
     */
    public String getAgencia() { return getSettings().getString("agencia", ""); }
    public void setAgencia(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("agencia", valor); editor.apply(); }

    public String getUsuario() { return getSettings().getString("usuario", ""); }
    public void setUsuario(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("usuario", valor); editor.apply(); }

    /**
     * Reads and writes the same "usuario" key as getUsuario and setUsuario, so a value set through
     * either pair is returned by both.
     */
    public String getCodUsu() { return getSettings().getString("usuario", ""); }
    public void setCodUsu(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("usuario", valor); editor.apply(); }

    public String getNomUsu() { return getSettings().getString("nombre_usuario", ""); }
    public void setNomUsu(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("nombre_usuario", valor); editor.apply(); }

    /**
     * Stores the value exactly as it is passed in, with nothing applied to it before writing.
     */
    public String getClave() { return getSettings().getString("pwd", ""); }
    public void setClave(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("pwd", valor); editor.apply(); }

    /**
     * Defaults to false, so the flag is off until a setter stores true.
     */
    public boolean isUsuAdminPlataforma() { return getSettings().getBoolean("usu_administadror_plataforma", false); }
    public void setUsuAdminPlataforma(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("usu_administadror_plataforma", valor); editor.apply(); }

    public boolean isLoginUsuario() { return getSettings().getBoolean("login_usuario", false); }
    public void setLoginUsuario(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("login_usuario", valor); editor.apply(); }

    public boolean isRecordarClave() { return getSettings().getBoolean("recordar_pwd", false); }
    public void setRecordarClave(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("recordar_pwd", valor); editor.apply(); }

    public boolean isReqPlanRuta() { return getSettings().getBoolean("req_plan_ruta", false); }
    public void setReqPlanRuta(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("req_plan_ruta", valor); editor.apply(); }

    /**
     * Unlike most flags here, this one defaults to true, so logging is on until it is turned off
     * explicitly.
     */
    public boolean isLogActivado() { return getSettings().getBoolean("log_activado", true); }
    public void setLogActivado(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("log_activado", valor); editor.apply(); }

    public String getPrefFiltrosEnvios() { return getSettings().getString("pref_filtros_envios", ""); }
    public void setPrefFiltrosEnvios(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("pref_filtros_envios", valor); editor.apply(); }

    public String getValorPrefFiltrosEnvios() { return getSettings().getString("valor_pref_filtros_envios", ""); }
    public void setValorPrefFiltrosEnvios(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("valor_pref_filtros_envios", valor); editor.apply(); }

    public String getPrefFiltrosRecogidas() { return getSettings().getString("pref_filtros_recogidas", ""); }
    public void setPrefFiltrosRecogidas(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("pref_filtros_recogidas", valor); editor.apply(); }

    public String getValorPrefFiltrosRecogidas() { return getSettings().getString("valor_pref_filtros_recogidas", ""); }
    public void setValorPrefFiltrosRecogidas(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("valor_pref_filtros_recogidas", valor); editor.apply(); }

    public String getPrefFiltrosInformes() { return getSettings().getString("pref_filtros_informes", ""); }
    public void setPrefFiltrosInformes(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("pref_filtros_informes", valor); editor.apply(); }

    public String getValorPrefFiltrosInformes() { return getSettings().getString("valor_pref_filtros_informes", ""); }
    public void setValorPrefFiltrosInformes(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("valor_pref_filtros_informes", valor); editor.apply(); }

    public String getPrefFiltrosIncidencias() { return getSettings().getString("pref_filtros_incidencias", ""); }
    public void setPrefFiltrosIncidencias(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("pref_filtros_incidencias", valor); editor.apply(); }

    public String getValorPrefFiltrosIncidencias() { return getSettings().getString("valor_pref_filtros_incidencias", ""); }
    public void setValorPrefFiltrosIncidencias(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("valor_pref_filtros_incidencias", valor); editor.apply(); }

    /**
     * Defaults to 0 when no difference has been stored; the long is kept as given, with no unit
     * enforced here.
     */
    public long getDiferenciaTiempoAppYServer() { return getSettings().getLong("diferencia_tiempo_app_server", 0); }
    public void setDiferenciaTiempoAppYServer(long valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putLong("diferencia_tiempo_app_server", valor); editor.apply(); }

    /**
     * The key depends on the current agency and user, for example agencia "A1" and usuario "u7"
     * give "fecha_ultima_sincroA1u7", so each agency/user pair has its own date. With both empty
     * the key is just "fecha_ultima_sincro".
     */
    public String getFechaUltimaSincro() { String llave = "fecha_ultima_sincro".concat(getAgencia() + getUsuario()); return getSettings().getString(llave, ""); }
    /**
     * Builds the same composite key as the getter, so the agency and user must be stored before
     * this is called, or the date goes under another pair's key.
     */
    public void setFechaUltimaSincro(String valor) { String llave = "fecha_ultima_sincro".concat(getAgencia() + getUsuario()); SharedPreferences.Editor editor = getSettings().edit(); editor.putString(llave, valor); editor.apply(); }

    public String getSessionId() { return getSettings().getString("session_id", ""); }
    public void setSessionId(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("session_id", valor); editor.apply(); }

    public String getNombreBd() { return getSettings().getString("nombre_bd", ""); }
    public void setNombreBd(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("nombre_bd", valor); editor.apply(); }

    public String getUrlDinaUpdater() { return getSettings().getString("url_dinaupdater", ""); }
    public void setUrlDinaUpdater(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("url_dinaupdater", valor); editor.apply(); }

    public String getPwdRepartidor() { return getSettings().getString("pwd_repartidor", ""); }
    public void setPwdRepartidor(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("pwd_repartidor", valor); editor.apply(); }

    public boolean isPermitidoHacerLlamadas() { return getSettings().getBoolean("permitir_hacer_llamadas", false); }
    public void setPermitidoHacerLlamadas(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("permitir_hacer_llamadas", valor); editor.apply(); }

    /**
     * Falls back to 15 when the key has never been written.
     */
    public int getDiasPermitidosSinSincronizar() { return getSettings().getInt("dias_permitidos_sin_sincronizar", 15); }
    public void setDiasPermitidosSinSincronizar(int valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putInt("dias_permitidos_sin_sincronizar", valor); editor.apply(); }

    public String getIdRegistroFCM() { return getSettings().getString("id_registro_gcm", ""); }
    /**
     * Writes all three values in one editor and a single apply, so they are saved together. The
     * companion getters below read back the age and rep codes.
     */
    public void setIdRegistroFCM(String valor, String cod_age, String cod_rep) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("id_registro_gcm", valor);
        editor.putString("id_registro_cod_age_gcm", cod_age);
        editor.putString("id_registro_cod_rep_gcm", cod_rep);
        editor.apply();
    }

    public String getTokenTemp() { return getSettings().getString("token_temp", ""); }
    public void setTokenTemp(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("token_temp", valor); editor.apply(); }

    /**
     * Both getters return "" until setIdRegistroFCM has stored a value.
     */
    public String getCodAgeRegistroFCM() { return getSettings().getString("id_registro_cod_age_gcm", ""); }
    public String getCodRepRegistroFCM() { return getSettings().getString("id_registro_cod_rep_gcm", ""); }

    /**
     * The default is the string "0" rather than "", so a first sync reads "0" when nothing has
     * been stored yet; the BD-sinc variant below uses the same default.
     */
    public String getUltimoRvVersionSincronizado() { return getSettings().getString("ultimo_rvversion_sincronizado", "0"); }
    public void setUltimoRvVersionSincronizado(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("ultimo_rvversion_sincronizado", valor); editor.apply(); }

    public String getUltimoRvVersionSincronizadoBdSinc() { return getSettings().getString("ultimo_rvversion_sincronizado_bd_sinc", "0"); }
    public void setUltimoRvVersionSincronizadoBdSinc(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("ultimo_rvversion_sincronizado_bd_sinc", valor); editor.apply(); }

    /**
     * Stored as an int with default 0; incrementing it means reading, adding and setting again.
     */
    public int getTotalLecturasTrazabilidad() { return getSettings().getInt("total_lecturas_trazabilidad", 0); }
    public void setTotalLecturasTrazabilidad(int valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putInt("total_lecturas_trazabilidad", valor); editor.apply(); }

    /**
     * Appends the id to one comma-separated string under "notificaciones_recibidas". For example,
     * after "a" and then "b" the stored value is "a,b". The id is not checked for commas or
     * duplicates, so adding the same id twice stores it twice.
     */
    public void putNotificacionRecibida(String idNotificacion) {
        String notificaciones = getSettings().getString("notificaciones_recibidas", "");
        String nuevasNotificaciones = "";

        // An empty store takes the id alone, so the string never starts with a leading comma.
        if (notificaciones.equals("")) {
            nuevasNotificaciones = idNotificacion;
        } else {
            // Each append goes through a new editor and apply, so after n calls the string holds n
            // entries.
            nuevasNotificaciones = notificaciones.concat(",").concat(idNotificacion);
        }

        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("notificaciones_recibidas", nuevasNotificaciones);
        editor.apply();
    }

    /**
     * Splits the stored string back into ids in insertion order. When nothing is stored,
     * "".split(",") yields one empty element, so the list has size 1 holding "" rather than being
     * empty.
     */
    public List<String> getNotificacionesRecibidas() {
        String notificaciones = getSettings().getString("notificaciones_recibidas", "");
        // String.split drops trailing empty strings, so a stored "a,b," would give just "a" and
        // "b".
        String[] array = notificaciones.split(",");
        List<String> listNotificaciones = new ArrayList<>();

        for (int i = 0; i < array.length; i++) {
            listNotificaciones.add(array[i]);
        }

        return listNotificaciones;
    }

    /**
     * Clears the list by storing an empty string instead of removing the key; later reads see ""
     * either way.
     */
    public void borraNotificacionesRecibidas() {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString("notificaciones_recibidas", "");
        editor.apply();
    }

    /**
     * Returns true when no stored entry contains the given id and false as soon as one does. So a
     * value of true here means the id has not been stored yet.
     */
    public boolean notificacionRecibida(String idNotificacion) {
        boolean recibida = true;
        // Braces are stripped only from the argument, so an id passed as "{abc}" is compared as
        // "abc" against the stored entries as they were saved.
        String notificacion = idNotificacion.replace("{", "").replace("}", "");
        String notificaciones = getSettings().getString("notificaciones_recibidas", "");
        String[] array = notificaciones.split(",");

        for(String noti : array) {
            // The match is by substring, not equality: with "12" stored, checking "1" finds it and
            // returns false. If the stripped id is empty, even an empty store matches, because
            // "".contains("") is true.
            if(noti.trim().contains(notificacion)) {
                recibida = false;
                break;
            }
        }

        // Stays true when the loop finds no match, including when only the empty element of an
        // empty store was checked.
        return recibida;
    }

    /**
     * Flash defaults to on, matching the logging flag rather than the other flags.
     */
    public boolean isFlashActivado() { return getSettings().getBoolean("flash_activado", true); }
    public void setFlashActivado(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("flash_activado", valor); editor.apply(); }

    public boolean isOcultaSugerenciaSello() { return getSettings().getBoolean("oculta_ayuda_sello", false); }
    public void setOcultaSugerenciaSello(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("oculta_ayuda_sello", valor); editor.apply(); }

    /**
     * Stored as a float with default 0.0. Float keeps roughly seven significant digits, which
     * limits the precision of coordinates saved here and in the longitude pair below.
     */
    public float getLatitudEnvio(){ return getSettings().getFloat("latitud_envio", (float) 0.0); }
    public void setLatitudEnvio(float valor){SharedPreferences.Editor editor = getSettings().edit(); editor.putFloat("latitud_envio", valor); editor.apply();}

    public float getLongitudEnvio(){ return getSettings().getFloat("longitud_envio", (float) 0.0); }
    public void setLongitudEnvio(float valor){SharedPreferences.Editor editor = getSettings().edit(); editor.putFloat("longitud_envio", valor); editor.apply();}

    public String getEntorno(){return getSettings().getString("entorno","");}
    public void setEntorno(String entorno){SharedPreferences.Editor editor = getSettings().edit(); editor.putString("entorno", entorno); editor.apply();}

    public boolean isConsultarPlanRuta() { return getSettings().getBoolean("consultar_plan_ruta", false); }
    public void setConsultarPlanRuta(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("consultar_plan_ruta", valor); editor.apply(); }

    public boolean isPlanRutaEnProceso() { return getSettings().getBoolean("plan_ruta_en_proceso", false); }
    public void setPlanRutaEnProceso(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("plan_ruta_en_proceso", valor); editor.apply(); }

    public boolean isGeoGoogleFin() { return getSettings().getBoolean("geocoding_goole", false); }
    public void setGeoGoogleFin(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("geocoding_goole", valor); editor.apply(); }

    /**
     * The rep's last coordinates are kept as strings with default "0", unlike the float pair for
     * the shipment above; callers must parse them before doing arithmetic.
     */
    public String getUltLatitudRep() { return getSettings().getString("ult_latitud_rep", "0"); }
    public void setUltLatitudRep(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("ult_latitud_rep", valor); editor.apply(); }

    public String getUltLongitudRep() { return getSettings().getString("ult_longitud_rep", "0"); }
    public void setUltLongitudRep(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("ult_longitud_rep", valor); editor.apply(); }

    /**
     * The three reading-point values are separate string keys, each defaulting to "".
     */
    public String getPuntoLecSalida() { return getSettings().getString("punto_lect_salida", ""); }
    public void setPuntoLecSalida(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("punto_lect_salida", valor); editor.apply(); }

    public String getPuntoLecLlegada() { return getSettings().getString("punto_lect_llegada", ""); }
    public void setPuntoLecLlegada(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("punto_lect_llegada", valor); editor.apply(); }

    public String getPuntoLecRecepcion() { return getSettings().getString("punto_lect_recepcion", ""); }
    public void setPuntoLecRecepcion(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("punto_lect_recepcion", valor); editor.apply(); }

    public String getAccesoUsuDistribucion() { return getSettings().getString("acceso_usuario_distribucion", ""); }
    public void setAccesoUsuDistribucion(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("acceso_usuario_distribucion", valor); editor.apply(); }

    /**
     * Each of the access and feature flags in this group defaults to false.
     */
    public boolean isAccMovControlECI() { return getSettings().getBoolean("acceso_control_eci", false); }
    public void setAccMovControlECI(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("acceso_control_eci", valor); editor.apply(); }

    public boolean isSubirImagenes() { return getSettings().getBoolean("subir_imagenes", false); }
    public void setSubirImagenes(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("subir_imagenes", valor); editor.apply(); }

    public boolean isPreAsigZonaRep() { return getSettings().getBoolean("pre_asig_zona_rep", false); }
    public void setPreAsigZonaRep(boolean valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putBoolean("pre_asig_zona_rep", valor); editor.apply(); }

    /**
     * Defaults to -1 when no vehicle id has been stored, which sets an unset value apart from any
     * id of 0 or more.
     */
    public int getIdVehiculoDef() { return getSettings().getInt("id_veh_rep", -1); }
    public void setIdVehiculoDef(int valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putInt("id_veh_rep", valor); editor.apply(); }

    /**
     * The vehicle code and description are stored under their own keys, separate from the numeric
     * id, and none of the three setters updates the others.
     */
    public String getCodVehiculoDef() { return getSettings().getString("cod_veh_def", ""); }
    public void setCodVehiculoDef(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("cod_veh_def", valor); editor.apply(); }

    public String getDesVehiculoDef() { return getSettings().getString("des_veh_def", ""); }
    public void setDesVehiculoDef(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("des_veh_def", valor); editor.apply(); }

    /**
     * Like the vehicle values, the work-sheet type code and its description are written
     * separately, so a caller must set both to keep them matching.
     */
    public String getCodTipoHojaTrabDef() { return getSettings().getString("cod_tipo_hoja_trab_def", ""); }
    public void setCodTipoHojaTrabDef(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("cod_tipo_hoja_trab_def", valor); editor.apply(); }

    public String getDesTipoHojaTrabDef() { return getSettings().getString("des_tipo_hoja_trab_def", ""); }
    public void setDesTipoHojaTrabDef(String valor) { SharedPreferences.Editor editor = getSettings().edit(); editor.putString("des_tipo_hoja_trab_def", valor); editor.apply(); }
}
