/*
 * Looks up a scanned code in the local database, either as a bulto de envío or as a recogida,
 * works out which state it is in, and opens the matching detail screen with buttons chosen for
 * that state. buscarEnvio splits the barcode into agency, albaran and bulto fields. It then runs
 * the delivered, incident, pending and existence queries in a fixed order, and the first hit
 * decides which flags go into the Intent. buscarRecogida does the same for pickups with its own
 * order of state checks. All helpers read the static context that the two search methods set, and
 * each opens and closes the PDACliente adapter around its own query.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;

public class Busqueda {
    /**
     * Shared by every static method. Each search call overwrites these fields, and the helpers
     * read them. The public envioPermEstadoReparto also uses context, so it depends on an earlier
     * search having assigned it.
     */
    private static Activity activity;
    private static Context context;
    /**
     * Only buscarEnvio assigns cfg. The recogida helpers never read it, and neither does
     * envioPermEstadoReparto.
     */
    private static Configuracion cfg;

    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String escaparComillas(String valor) {
        // Doubles each quote so the value cannot close the SQL literal early, e.g. O'Neil becomes
        // O''Neil. Only quotes are changed, so % and _ in the value still act as LIKE wildcards.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Returns "" whenever some query matched, even when abrirDetalleEnvio is false. Callers can
     * therefore use it as an existence check without opening a screen.
     */
    public static String buscarEnvio(Activity a, String codigo, boolean abrirDetalleEnvio) {
    /*
    * Recibe un código de barras, “busca” envío en todas sus categorías, lo abre o devuelve “no encontrado”
    * devuelve un String vacío “” si lo ha encontrado y un mensaje de error si no lo ha encontrado
    * en ninguna de las tablas
    * */
        DinaLog.logInfo("Buscando bulto de envío... " + codigo);
        activity = a;
        context = a.getBaseContext();
        // cfg is rebuilt on every call. Its isLoginUsuario value picks the _USU tables in the
        // helpers and also changes the branch taken after the incident query.
        cfg = new Configuracion(context);

        // Any barcode length other than 16, 25 or 28 leaves all three parts empty. The field
        // alternative in each query then compares every column with '', so only the whole-code
        // comparison with V_COD_BARRAS_CLI can match rows whose fields are filled.
        String agencia = "", albaran = "", bulto = "";

//        Buscar a partir de códigos de barra
        if (codigo.length() == 16) { //Codigo barras cliente: 16
            agencia = codigo.substring(0, 6); //Cód. Agencia
            // Length 16: characters 0-5 are the agency and 6-15 the albaran. The bulto stays
            // empty, so the field alternative also needs V_BUL to be empty.
            albaran = codigo.substring(6, 16); //Nº albarán
            bulto = ""; //Este código de barras NO lleva el nº de bulto
        } else if (codigo.length() == 28) { //Codigo barras cliente: 28
            agencia = codigo.substring(0, 6); //Cód. Agencia
            albaran = codigo.substring(6, 16); //Nº albarán
            // Length 28: agency and albaran sit in the same positions as length 16, and the bulto
            // is characters 16-18. Characters 19-27 are not used.
            bulto = codigo.substring(16, 19); //Nº bulto
        } else if (codigo.length() == 25) { //Codigo barras cliente: 25
            agencia = codigo.substring(0, 6); //Busca los digitos correspondientes al código agencia
            // Length 25: characters 6-11 are skipped, the albaran is 12-21 and the bulto is 22-24.
            albaran = codigo.substring(12, 22); //Busca los digitos correspondientes al número de albarán
            bulto = codigo.substring(22, 25); //Busca los digitos correspondientes al número de bulto
        }

//        Buscar envíos
        String errorBusqueda = "";

//        Busca si está realizado
        String encontrado_realizado = envioRealizado(agencia, albaran, bulto, codigo);
        // Delivered state is checked first, so a delivered package is never reported as pending or
        // incidentado. Its screen enables only the extended-detail button.
        if (!encontrado_realizado.equals("")) {
            if (abrirDetalleEnvio) {
//                Abre la pantalla detalle envío
                abreDetalleEnvio(encontrado_realizado, false, false, true, false, false, false, false, "ESTADO_BULTOS_REALIZADOS");
            }
        } else {

//        Busca todos los envíos E incidentados

            String encontrado_incidencias = envioConIncidencia(agencia, albaran, bulto, codigo);
            // With isLoginUsuario true the incident result is ignored and the pending search
            // always runs. The incident branch is reached only when an incident is found without
            // that login. That is also the only path that queries envioPermEstadoReparto, which
            // always reads the non-_USU tables.
            if (encontrado_incidencias.equals("") || cfg.isLoginUsuario()) {

//        Busca TODOS los envíos pendientes E
                String encontrado_pendiente = envioPendiente(agencia, albaran, bulto, codigo);
                if (!encontrado_pendiente.equals("")) {
                    if (abrirDetalleEnvio) {
//                Abre la pantalla detalle envío
                        if (!cfg.isLoginUsuario()) {
                            abreDetalleEnvio(encontrado_pendiente, true, true, true, true, false, true, false, "ESTADO_BULTOS_REPARTO");
                        }else {
                            abreDetalleEnvio(encontrado_pendiente, true, true, true, false, false, true, false, "ESTADO_BULTOS_REPARTO");
                        }
                    }
                } else {
//                Si no lo ha encontrado en pendientes entonces busca si existe el bulto de ese envío

                    String encontrado = existeEnvio(agencia, albaran, bulto, codigo);
                    // Last fallback with no state filter: any matching ENV_BULTOS row opens a
                    // screen with only the detail button and an empty estadoBultosEnvio.
                    if (!encontrado.equals("")) {
                        if (abrirDetalleEnvio) {
//                Abre la pantalla detalle envío
                            abreDetalleEnvio(encontrado, false, false, true, false, false, false, false, "");
                        }
                    }
                    else errorBusqueda = "El bulto de envío " + codigo + " no se ha encontrado.";
                }
            } else {
//                Busca si el bulto está incidentado con un tipo de incidencia que no permite entregar y permite el estado reparto

                String encontrado_perm_reparto = envioPermEstadoReparto(agencia, albaran, bulto, codigo, "");
                // The incId argument is empty. When the barcode carried no bulto, the query
                // therefore compares U_GUID_ENV_INC with '' rather than with an incident guid.
                if (!encontrado_perm_reparto.equals("")) {
                    if (abrirDetalleEnvio) {
//                        Abre la pantalla detalle envío
                        abreDetalleEnvio(encontrado_perm_reparto, false, false, true, false, true, false, false, "ESTADO_BULTOS_INCIDENCIA");
                    }
                } else {
                    // No no-deliver incidence matched in envioPermEstadoReparto. The screen opens
                    // with the key from envioConIncidencia, and only here is
                    // verBtnPermiteIncidenciaVolverAReparto set.
                    if (abrirDetalleEnvio) {
//                        Abre la pantalla detalle envío
                        abreDetalleEnvio(encontrado_incidencias, false, false, true, false, true, false, true, "ESTADO_BULTOS_INCIDENCIA");
                    }
                }
            }
        }
        // Only the not-found path writes a message. Every other branch has matched a row, so it
        // returns "".
        return errorBusqueda;
    }

    /**
     * The parameter order differs from the putExtra order: verBtnFirmar is the seventh flag and
     * verBtnPermiteIncidenciaVolverAReparto the eighth, so callers must pass them that way.
     * Request code 11 comes back to the calling activity's onActivityResult.
     */
    private static void abreDetalleEnvio(String encontrado, boolean verBtnEntregar, boolean verBtnCapturarSello, boolean verBtnDetalleAmp, boolean verBtnCrearIncidencia, boolean verBtnVerFotosIncidencias, boolean verBtnFirmar, boolean verBtnPermiteIncidenciaVolverAReparto, String estado_bultos) {

        Intent intent = new Intent(context, DetalleEnvioActivity.class);
        intent.putExtra("envio", encontrado);
        intent.putExtra("verBtnEntregar", verBtnEntregar);
        intent.putExtra("verBtnCapturarSello", verBtnCapturarSello);
        intent.putExtra("verBtnDetalleAmp", verBtnDetalleAmp);
        intent.putExtra("verBtnCrearIncidencia", verBtnCrearIncidencia);
        intent.putExtra("verBtnVerFotosIncidencias", verBtnVerFotosIncidencias);
        intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", verBtnPermiteIncidenciaVolverAReparto);
        intent.putExtra("verBtnFirmar", verBtnFirmar);
        intent.putExtra("estadoBultosEnvio", estado_bultos);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Lookup with no state filter, straight on ENV_BULTOS or ENV_BULTOS_USU. There is no join with
     * ENVIOS, so a bulto without an envio row can still be found. The first row returned is used.
     */
    private static String existeEnvio(String agencia, String albaran, String bulto, String codigo) {
        Cursor c;

        String ENV_BULTOS = "ENV_BULTOS";
        if (cfg.isLoginUsuario())
            ENV_BULTOS += "_USU";

        // Each helper opens the shared adapter and closes it again before returning. The helpers
        // can therefore run one after another, but none leaves the adapter open for the caller.
        PDACliente.getInstanceDBAdapter(context).open(false);
        c = PDACliente.getInstanceDBAdapter(context).query(true, ENV_BULTOS, new String[]{"V_COD_AGE_CARGO", "V_COD_AGE_ORI", "V_ALBARAN", "V_BUL"},
                "V_COD_BARRAS_CLI like "
                        + "'" + escaparComillas(codigo) + "' "
                        + "or (V_COD_AGE_CARGO like "
                        + "'" + escaparComillas(agencia) + "' "
                        + "and V_ALBARAN like "
                        + "'" + escaparComillas(albaran) + "' "
                        + "and V_BUL like "
                        + "'" + escaparComillas(bulto) + "') "
                , null, null, null, null, null);


        String encontrado = "";
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                try {
                    String v_cod_age_cargo = c.getString(c.getColumnIndex("V_COD_AGE_CARGO"));
                    String v_cod_age_ori = c.getString(c.getColumnIndex("V_COD_AGE_ORI"));
                    String v_albaran = c.getString(c.getColumnIndex("V_ALBARAN"));
                    String v_bultos = c.getString(c.getColumnIndex("V_BUL"));

                    // The key is the four columns joined with no separator. Every envio helper
                    // returns this same format, and DetalleEnvioActivity receives it as the envio
                    // extra.
                    encontrado = v_cod_age_cargo.concat(v_cod_age_ori).concat(v_albaran).concat(v_bultos);
                } catch (Exception e) {
                    // If any of the four columns is null, concat throws. The catch logs the error
                    // and the method returns "".
                    DinaLog.logError("Error localizando el bulto de envío " + agencia + albaran + bulto, e);
                }
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return encontrado;
    }

    /**
     * Same match as existeEnvio, but the bulto must also join to its ENVIOS row and pass
     * EnvBultos.whereEstReparto. When several rows match, the lowest V_ALBARAN wins.
     */
    private static String envioPendiente(String agencia, String albaran, String bulto, String codigo) {
        Cursor c;

        String ENV_BULTOS = "ENV_BULTOS";
        String ENVIOS = "ENVIOS";
        if (cfg.isLoginUsuario()) {
            ENV_BULTOS += "_USU";
            ENVIOS += "_USU";
        }

        // The barcode OR field group is wrapped in parentheses, so the state condition appended
        // after it applies to both alternatives and not only to the field group.
        String filtro = "Select EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN, EB.V_BUL"
                + " from " + ENV_BULTOS + " EB inner join "
                + ENVIOS + " E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO"
                + " and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI"
                + " and E.V_ALBARAN = EB.V_ALBARAN"
                + " where (EB.V_COD_BARRAS_CLI like "
                + "'" + escaparComillas(codigo) + "' "
                + "or (EB.V_COD_AGE_CARGO like "
                + "'" + escaparComillas(agencia) + "' "
                + "and EB.V_ALBARAN like "
                + "'" + escaparComillas(albaran) + "' "
                + "and EB.V_BUL like "
                + "'" + escaparComillas(bulto) + "')) and "
                + EnvBultos.whereEstReparto(cfg.isLoginUsuario())
                + " order by EB.V_ALBARAN asc limit 1";

        PDACliente.getInstanceDBAdapter(context).open(false);
        c = PDACliente.getInstanceDBAdapter(context).query(filtro);


        String encontrado = "";
        if (c != null) {
            // A cursor the adapter has already closed is treated as no match, and the method
            // returns "".
            if (!c.isClosed()) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String v_cod_age_cargo = c.getString(c.getColumnIndex("V_COD_AGE_CARGO"));
                    String v_cod_age_ori = c.getString(c.getColumnIndex("V_COD_AGE_ORI"));
                    String v_albaran = c.getString(c.getColumnIndex("V_ALBARAN"));
                    String v_bultos = c.getString(c.getColumnIndex("V_BUL"));

                    encontrado = v_cod_age_cargo.concat(v_cod_age_ori).concat(v_albaran).concat(v_bultos);
                    DinaLog.logDebug("El bulto de envío " + encontrado + " está pendiente de entrega.");
                }
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return encontrado;
    }

    /**
     * Same query shape as envioPendiente, with EnvBultos.whereEstIncidencias as the state filter.
     * A non-empty result sends buscarEnvio into the incident branch when the user is not logged
     * in.
     */
    private static String envioConIncidencia(String agencia, String albaran, String bulto, String codigo) {
        Cursor c;

        String ENV_BULTOS = "ENV_BULTOS";
        String ENVIOS = "ENVIOS";
        if (cfg.isLoginUsuario()) {
            ENV_BULTOS += "_USU";
            ENVIOS += "_USU";
        }

        String filtro = "Select EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN, EB.V_BUL"
                + " from " + ENV_BULTOS + " EB inner join "
                + ENVIOS + " E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO"
                + " and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI"
                + " and E.V_ALBARAN = EB.V_ALBARAN"
                + " where (EB.V_COD_BARRAS_CLI like "
                + "'" + escaparComillas(codigo) + "' "
                + "or (EB.V_COD_AGE_CARGO like "
                + "'" + escaparComillas(agencia) + "' "
                + "and EB.V_ALBARAN like "
                + "'" + escaparComillas(albaran) + "' "
                + "and EB.V_BUL like "
                + "'" + escaparComillas(bulto) + "'))"
                + " and " + EnvBultos.whereEstIncidencias(cfg.isLoginUsuario())
                + " order by EB.V_ALBARAN asc limit 1";

        PDACliente.getInstanceDBAdapter(context).open(false);
        c = PDACliente.getInstanceDBAdapter(context).query(filtro);


        String encontrado = "";
        if (c != null) {
            if (!c.isClosed()) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String v_cod_age_cargo = c.getString(c.getColumnIndex("V_COD_AGE_CARGO"));
                    String v_cod_age_ori = c.getString(c.getColumnIndex("V_COD_AGE_ORI"));
                    String v_albaran = c.getString(c.getColumnIndex("V_ALBARAN"));
                    String v_bultos = c.getString(c.getColumnIndex("V_BUL"));

                    encontrado = v_cod_age_cargo.concat(v_cod_age_ori).concat(v_albaran).concat(v_bultos);
                    DinaLog.logInfo("El bulto de envío " + encontrado + " está incidentado.");
                }
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return encontrado;
    }

    /**
     * vamos a buscar los datos de envio que se corresponden al código de barras
     * usamos la tabla ENV_BULTOS, en el codigo de barras viene el cod. de agencia seguido del
     * albarán y el bulto. entonces filtramos teniendo el cuenta los 6, 10 y 3 dígitos respectivamente
     * y que el bulto tenga una incidencia de un tipo que no permite entregar
     *
     * @param v_cod_age_cargo      codigo de agencia
     * @param v_albaran            albaran
     * @param v_bultos             bulto
     * @param v_cod_barras_cliente código de barras del cliente
     * @param v_bultos_incId       u_guid del envío incidentado, usado si no se indica bulto
     * @return si estan en estas condiciones devuelve el código de envio de bulto concatenado,
     * si no devuelve vacio
     */
    public static String envioPermEstadoReparto(String v_cod_age_cargo, String v_albaran, String v_bultos, String v_cod_barras_cliente, String v_bultos_incId) {
        // First member of a UNION: the bulto's own V_COD_TIPO_INC must be a type marked
        // B_NO_ENTREGAR = 'True' in VAR_GEN_TIPO_ACTU_TIPO_INCI. The table names are fixed to the
        // non-_USU versions, and the query runs on the static context.
        String filtro = "Select EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN, EB.V_BUL"
                + " from ENV_BULTOS EB inner join ENVIOS E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO"
                + " and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI"
                + " and E.V_ALBARAN = EB.V_ALBARAN"
                + " inner join VAR_GEN_TIPO_ACTU_TIPO_INCI VG on VG.V_COD_TIPO_INC = EB.V_COD_TIPO_INC and VG.B_NO_ENTREGAR = 'True'"
                + " where ";

        // An empty barcode drops the whole-code alternative and leaves only the parenthesized
        // field group. A non-empty barcode is ORed in front of that group. When the bulto is
        // empty, the group tests U_GUID_ENV_INC instead of V_BUL.
        filtro += (v_cod_barras_cliente.equals("")) ? "" : ("EB.V_COD_BARRAS_CLI like '" + escaparComillas(v_cod_barras_cliente) + "' or ");

//        Tambien se le pondrá la condición para pasar si es que tiene u_guid de envio incidentado y no se introduce bulto
        filtro += "(EB.V_COD_AGE_CARGO like '" + escaparComillas(v_cod_age_cargo) + "' "
                + "and EB.V_ALBARAN like '" + escaparComillas(v_albaran) + "' "
                + (v_bultos.equals("") ? ("and EB.U_GUID_ENV_INC like '" + escaparComillas(v_bultos_incId) + "') ") : ("and EB.V_BUL like '" + escaparComillas(v_bultos) + "') "))
                + "union Select EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN, EB.V_BUL"
                + " from ENV_BULTOS EB inner join ENVIOS E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO"
                + " and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI"
                + " and E.V_ALBARAN = EB.V_ALBARAN"
                + " inner join SINC_ENVIOS_INCIDENCIA SEI on SEI.U_GUID_ENV = E." + Envios.U_GUID + " and SEI.V_BULTOS like '%" + escaparComillas(v_bultos) + "%'"
                + " inner join VAR_GEN_TIPO_ACTU_TIPO_INCI VG on VG.V_COD_TIPO_INC = SEI.V_COD and VG.B_NO_ENTREGAR = 'True'"
                + " where ";

        // Second UNION member: an incidence synced in SINC_ENVIOS_INCIDENCIA for the bulto's
        // envio, joined by U_GUID and found by a substring search of the bulto inside V_BULTOS,
        // whose type is also no-deliver. The same WHERE is rebuilt because each member needs its
        // own. With an empty bulto the pattern is '%%', which accepts any V_BULTOS.
        filtro += (v_cod_barras_cliente.equals("")) ? "" : ("EB.V_COD_BARRAS_CLI like '" + escaparComillas(v_cod_barras_cliente) + "' or ");

//        Tambien se le pondrá la condición para pasar si es que tiene u_guid de envio incidentado y no se introduce bulto
        filtro += "(EB.V_COD_AGE_CARGO like '" + escaparComillas(v_cod_age_cargo) + "' "
                + "and EB.V_ALBARAN like '" + escaparComillas(v_albaran) + "' "
                + (v_bultos.equals("") ? ("and EB.U_GUID_ENV_INC like '" + escaparComillas(v_bultos_incId) + "') ") : ("and EB.V_BUL like '" + escaparComillas(v_bultos) + "') "));

        // ORDER BY and LIMIT come after the UNION, so they apply to the combined rows and at most
        // one key comes back. UNION also removes a row that both members return.
        filtro += "order by EB.V_ALBARAN asc limit 1";

        PDACliente.getInstanceDBAdapter(context).open(false);
        Cursor c = PDACliente.getInstanceDBAdapter(context).query(filtro);

        String encontrado = "";
        if (c != null) {
            if (!c.isClosed()) {
                if (c.getCount() > 0) {
                    c.moveToFirst();

                    String v_cod_age_cargo_cursor = c.getString(c.getColumnIndex("V_COD_AGE_CARGO"));
                    String v_cod_age_ori_cursor = c.getString(c.getColumnIndex("V_COD_AGE_ORI"));
                    String v_albaran_cursor = c.getString(c.getColumnIndex("V_ALBARAN"));
                    String v_bultos_cursor = c.getString(c.getColumnIndex("V_BUL"));

                    encontrado = v_cod_age_cargo_cursor.concat(v_cod_age_ori_cursor).concat(v_albaran_cursor).concat(v_bultos_cursor);
                    DinaLog.logInfo("El bulto de envío " + encontrado + " permite meter el estado reparto.");
                }
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return encontrado;
    }

    /**
     * Checks delivered state through EnvBultos.whereEstRealizados. buscarEnvio calls this first,
     * so a delivered package takes precedence over every other state.
     */
    private static String envioRealizado(String agencia, String albaran, String bulto, String codigo) {
        Cursor c;

        String ENV_BULTOS = "ENV_BULTOS";
        String ENVIOS = "ENVIOS";
        if (cfg.isLoginUsuario()) {
            ENV_BULTOS += "_USU";
            ENVIOS += "_USU";
        }

        String filtro = "Select EB.V_COD_AGE_CARGO, EB.V_COD_AGE_ORI, EB.V_ALBARAN, EB.V_BUL"
                + " from " + ENV_BULTOS + " EB inner join "
                + ENVIOS + " E on E.V_COD_AGE_CARGO = EB.V_COD_AGE_CARGO"
                + " and E.V_COD_AGE_ORI = EB.V_COD_AGE_ORI"
                + " and E.V_ALBARAN = EB.V_ALBARAN"
                + " where (EB.V_COD_BARRAS_CLI like "
                + "'" + escaparComillas(codigo) + "' "
                + "or (EB.V_COD_AGE_CARGO like "
                + "'" + escaparComillas(agencia) + "' "
                + "and EB.V_ALBARAN like "
                + "'" + escaparComillas(albaran) + "' "
                + "and EB.V_BUL like "
                + "'" + escaparComillas(bulto) + "')) and "
                + EnvBultos.whereEstRealizados(cfg.isLoginUsuario())
                + " order by EB.V_ALBARAN asc limit 1";

        PDACliente.getInstanceDBAdapter(context).open(false);
        c = PDACliente.getInstanceDBAdapter(context).query(filtro);


        String encontrado = "";
        if (c != null) {
            if (!c.isClosed()) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String v_cod_age_cargo = c.getString(c.getColumnIndex("V_COD_AGE_CARGO"));
                    String v_cod_age_ori = c.getString(c.getColumnIndex("V_COD_AGE_ORI"));
                    String v_albaran = c.getString(c.getColumnIndex("V_ALBARAN"));
                    String v_bultos = c.getString(c.getColumnIndex("V_BUL"));

                    encontrado = v_cod_age_cargo.concat(v_cod_age_ori).concat(v_albaran).concat(v_bultos);
                    DinaLog.logInfo("El bulto de envío " + encontrado + " está entregado.");
                }
            }
            c.close();
        }
        PDACliente.getInstanceDBAdapter(context).close();
        return encontrado;
    }

    // RECOGIDAS
    public static String buscarRecogida(Activity a, String codigo, boolean abrirDetalleRecogida) {
//        Método que recibe un código de recogida, lo busca y lo abre
        DinaLog.logInfo("Buscando recogida...");

        // Unlike buscarEnvio, cfg is not refreshed here. The pickup helpers always use the fixed
        // RECOGIDAS and SINC_RECOGIDAS tables.
        activity = a;
        context = a.getBaseContext();

        // The code is used whole, with no barcode splitting. The checks run pending, incident,
        // realized, then existence, and the first true decides the screen. On any hit the method
        // returns "".
        String errorBusqueda = "";

//        Comprueba el estado de la recogida

        if (recogidaPendiente(codigo)) {
            // Pending pickup: entregar, detalle ampliado, crear incidencia and destinations are
            // enabled; photos and volver a reparto are off.
            if (abrirDetalleRecogida) {
//                Abre la pantalla detalle recogida
                abreDetalleRecogida(codigo, true, true, true, false, true, false);
            }
        } else {
            if (recogidaConIncidencia(codigo)) {
                // Incidentada pickup: photos, destinations and the volver a reparto flag are
                // enabled; entregar and crear incidencia are off.
                if (abrirDetalleRecogida) {
//                Abre la pantalla detalle incidencia
                    abreDetalleRecogida(codigo, false, true, false, true, true, true);
                }
            } else {
                // Realized pickups and pickups that merely exist get the same screen, with only
                // detail and destinations enabled.
                if (recogidaRealizada(codigo)) {
                    if (abrirDetalleRecogida) {
//                Abre la pantalla detalle recogida
                        abreDetalleRecogida(codigo, false, true, false, false, true, false);
                    }
                } else {
                    if (existeRecogida(codigo)) {
                        if (abrirDetalleRecogida) {
//                Abre la pantalla detalle recogida
                            abreDetalleRecogida(codigo, false, true, false, false, true, false);
                        }
                    } else {
                        errorBusqueda = "La recogida " + codigo + " no se ha encontrado.";
                    }

                }
            }

        }

        return errorBusqueda;
    }

    /**
     * The flag order here is entregar, detalleAmp, crearIncidencia, verFotos, verDestinos,
     * permiteVolver. The destinations extra is keyed verbtnVerDestinos with a lowercase b, so the
     * detail screen must read that exact key.
     */
    private static void abreDetalleRecogida(String recogida, boolean verBtnEntregar, boolean verBtnDetalleAmp, boolean verBtnCrearIncidencia, boolean verBtnVerFotosIncidencias, boolean verbtnVerDestinos, boolean verBtnPermiteIncidenciaVolverAReparto) {

        Intent intent = new Intent(context, DetalleRecogidaActivity.class);
        intent.putExtra("recogida", recogida);
        intent.putExtra("verBtnEntregar", verBtnEntregar);
        intent.putExtra("verBtnDetalleAmp", verBtnDetalleAmp);
        intent.putExtra("verBtnCrearIncidencia", verBtnCrearIncidencia);
        intent.putExtra("verBtnVerFotosIncidencias", verBtnVerFotosIncidencias);
        intent.putExtra("verbtnVerDestinos", verbtnVerDestinos);
        intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", verBtnPermiteIncidenciaVolverAReparto);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * True when the pickup's V_COD_TIPO_EST equals the VAR_GEN value named EstReaRep, or when a
     * SINC_RECOGIDAS_REALIZADAS row has the same U_GUID. The OR is in parentheses, so the code
     * match applies to both alternatives.
     */
    private static boolean recogidaRealizada(String recogida) {
//        Metodo que comprueba si la recogida ha sido realizada
        PDACliente.getInstanceDBAdapter(context).open(false);
        boolean recogida_realizada = false;
        String RECOGIDAS = "RECOGIDAS";
        String SINC_RECOGIDAS_REALIZADAS = "SINC_RECOGIDAS_REALIZADAS";
        String filtro = "Select " + Recogidas.U_GUID + " " +
                "from " + RECOGIDAS + " R where " +
                "R.V_COD like '" + escaparComillas(recogida) + "' and " +
                "(R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstReaRep') " +
                " or exists(select SRR." + SincRecogidasRealizadas.U_GUID + " from " + SINC_RECOGIDAS_REALIZADAS + " SRR where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + "))";
        Cursor c = PDACliente.getInstanceDBAdapter(context).query(filtro);

        if (c != null) {
            // Any matching row counts. Several rows with the same code give the same true.
            if (c.getCount() > 0 && !c.isClosed()) {
                recogida_realizada = true;
                DinaLog.logDebug("La recogida " + recogida + "está realizada.");
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return recogida_realizada;
    }

    /**
     * Checks existence only, with no state condition. Unlike the other helpers, this one uses the
     * cursor without a null check.
     */
    private static boolean existeRecogida(String recogida) {
        Cursor c;
        PDACliente.getInstanceDBAdapter(context).open(false);
        boolean recogida_existente = false;

        c = PDACliente.getInstanceDBAdapter(context).query(true, "RECOGIDAS",
                new String[]{Recogidas.U_GUID},
                "V_COD like " + "'" + escaparComillas(recogida) + "' ", null, null, null, null, null);
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and false is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            try {
                String guid_recogida = c.getString(c.getColumnIndex(Recogidas.U_GUID));
                DinaLog.logDebug(guid_recogida);
                // The flag is set for each row that reads without error. A row whose read throws
                // is logged and skipped, so one bad row does not hide the others.
                recogida_existente = true;
            } catch (Exception e) {
                DinaLog.logError("Error localizando la recogida. ", e);
            }
            c.moveToNext();
        }
        c.close();
        PDACliente.getInstanceDBAdapter(context).close();
        return recogida_existente;
    }

    /**
     * True when the state equals the VAR_GEN value named EstCrearInciR, or when a
     * SINC_RECOGIDAS_INCIDENCIA row's U_GUID_REC matches the pickup's U_GUID through LIKE.
     * buscarRecogida checks this before realized, so a pickup that meets both is shown as
     * incidentada.
     */
    private static boolean recogidaConIncidencia(String recogida) {
//        Metodo que comprueba si la recogida tiene una incidencia
        PDACliente.getInstanceDBAdapter(context).open(false);
        boolean recogida_incidentada = false;
        String RECOGIDAS = "RECOGIDAS";
        String SINC_RECOGIDAS_INCIDENCIA = "SINC_RECOGIDAS_INCIDENCIA";
        String filtro = "Select " + Recogidas.U_GUID + " " +
                "from " + RECOGIDAS + " R where " +
                "R.V_COD like '" + escaparComillas(recogida) + "' and " +
                "(R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstCrearInciR') " +
                " or exists(select SRI." + SincRecogidasIncidencia.U_GUID + " from " + SINC_RECOGIDAS_INCIDENCIA + " SRI where SRI." + SincRecogidasIncidencia.U_GUID_REC + " LIKE  R." + Recogidas.U_GUID + "))";
        Cursor c = PDACliente.getInstanceDBAdapter(context).query(filtro);

        if (c != null) {
            if (c.getCount() > 0 && !c.isClosed()) {
                recogida_incidentada = true;
                DinaLog.logDebug("La recogida " + recogida + "está incidentada.");
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return recogida_incidentada;
    }

    /**
     * Pending needs the EstAsigRepR state and no row for the pickup in either sync table. Any sync
     * row therefore sends the pickup to the later checks, even while its V_COD_TIPO_EST is still
     * EstAsigRepR.
     */
    private static boolean recogidaPendiente(String recogida) {
//        Metodo que comprueba si la recogida está pendiente, sin realizar ni incidentar
        PDACliente.getInstanceDBAdapter(context).open(false);
        boolean recogida_pendiente = false;
        String RECOGIDAS = "RECOGIDAS";
        String SINC_RECOGIDAS_REALIZADAS = "SINC_RECOGIDAS_REALIZADAS";
        String SINC_RECOGIDAS_INCIDENCIA = "SINC_RECOGIDAS_INCIDENCIA";
        String filtro =
                "Select " + Recogidas.U_GUID + " " +
                        "from " + RECOGIDAS + " R where " +
                        "R.V_COD like '" + escaparComillas(recogida) + "' and " +
                        "R.V_COD_TIPO_EST = (Select V_VALOR from VAR_GEN where V_NOM = 'EstAsigRepR') " +
                        "and not exists(select SRR." + SincRecogidasRealizadas.U_GUID + " from " + SINC_RECOGIDAS_REALIZADAS + " SRR where SRR." + SincRecogidasRealizadas.U_GUID + " = R." + Recogidas.U_GUID + ") " +
                        "and not exists(select SRI.U_GUID_REC from " + SINC_RECOGIDAS_INCIDENCIA + " SRI where SRI.U_GUID_REC = R." + Recogidas.U_GUID + ") ";

        Cursor c = PDACliente.getInstanceDBAdapter(context).query(filtro);

        if (c != null) {
            // The getCount check runs before isClosed. A non-empty result marks the pickup as
            // pending, which is the first state buscarRecogida tests.
            if (c.getCount() > 0 && !c.isClosed()) {
                recogida_pendiente = true;
                DinaLog.logDebug("La recogida " + recogida + "está leida.");
            }
            c.close();
        }

        PDACliente.getInstanceDBAdapter(context).close();
        return recogida_pendiente;
    }
}
