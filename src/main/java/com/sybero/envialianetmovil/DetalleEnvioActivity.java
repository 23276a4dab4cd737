/*
 * Shows one envío, loaded from the local database by the code in the "envio" extra, and offers
 * only the actions the caller enables through verBtn* extras. onCreate picks the table, loads the
 * envío and its bultos, wires each button and adds the detail fragments, which can read the data
 * back through getEnvio and getListaBultosEnvio. Entrega, incidencia and volver a reparto each end
 * by setting RESULT_OK and finishing, so the calling list can refresh. A local broadcast receiver,
 * registered only between onResume and onPause, turns push messages into notifications while this
 * screen is in front.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.SincEnviosReparto;
import com.sybero.envialianetmovil.layouts.DetalleEnvio;
import com.sybero.envialianetmovil.layouts.DetalleEnvioAmpliado;
import com.sybero.envialianetmovil.task.EstadoHojaTrabajoTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Detalle de un envío: aloja los fragmentos DetalleEnvio y DetalleEnvioAmpliado y muestra los
 * botones que pide quien lo abre (extras verBtn*).
 */
public class DetalleEnvioActivity extends DinaActivity {

	// Configuracion
	private Configuracion cfg;
	// Envio y sus bultos
	private Envios envio;
	/**
	 * Bultos of the envío, filtered by the estadoBultosEnvio extra; stays null when the envío is
	 * not found.
	 */
	private ArrayList<EnvBultos> listaBultosEnvio;
	// Broadcast
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DinaLog.logInfo("Abriendo la actividad de detalle de envío...");
		setContentView(R.layout.activity_detalle_envio);
		cfg = getConfiguracion();

		// Extras are read without a null check, so callers must always start this screen with at
		// least the envio code.
		Bundle extras = getIntent().getExtras();
		// El código llega con 16 caracteres (agencia cargo + albarán) o con 25 desde la búsqueda
		// por lectura (agencia cargo + agencia origen + albarán + bulto)
		String strEnvio = extras.getString("envio", "");
		// Los preasignados (boPreAsig) aún no están en ENVIOS: se leen de la preasignación o de la hoja de trabajo
		String strTabla = cfg.isLoginUsuario() ? "ENVIOS_USU" : "ENVIOS";
		// The boPreAsig key only overrides the table when it is present: true reads
		// ENV_PREASIGNACIONES, false reads HOJAS_TRABAJO_ENVIOS; when it is absent, the login mode
		// picks ENVIOS_USU or ENVIOS.
		if (extras.containsKey("boPreAsig"))
			strTabla = extras.getBoolean("boPreAsig") ? "ENV_PREASIGNACIONES" : "HOJAS_TRABAJO_ENVIOS";
		envio = cargaEnvio(strEnvio, strTabla);
		if (envio != null) {
			// An incidencia guid passed by the caller replaces the one read from the table.
			if (extras.getString("guidEnvInc") != null)
				envio.setuGuidEnvInc(extras.getString("guidEnvInc"));
			// Bultos are loaded only for a found envío, with the estadoBultosEnvio extra as the
			// state filter ("" by default) and the same login flag that chose the table.
			listaBultosEnvio = EnvBultos.getBultosEnvio(this, envio, extras.getString("estadoBultosEnvio", ""), cfg.isLoginUsuario());
			// The title is agencia cargo plus albarán, the same 16-character form that cargaEnvio
			// accepts.
			setTitle(envio.getvCodAgeCargo() + envio.getvAlbaran());
		} else {
			DinaLog.logWarning("No se ha encontrado el envío " + strEnvio + ".");
			// The screen stays open, but boEnvio below is false, so every envío button is hidden;
			// only the ampliado toggle depends on its extra alone.
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha encontrado el envío " + strEnvio);
		}

		// Botones
		boolean boEnvio = envio != null;
		// Entregar, firmar and capturar sello each get a listener from entregar(false); each
		// button is visible only with a loaded envío and its own extra.
		muestraBoton(R.id.btn_detalle_envio_entregar, boEnvio && extras.getBoolean("verBtnEntregar"), entregar(false));
		// The && chain stops at boEnvio, so the buzón flags are never read on a null envío; the
		// button also needs verBtnEntregar and either the cliente or the cliente dependiente buzón
		// flag.
		muestraBoton(R.id.btn_detalle_envio_buzon, boEnvio && extras.getBoolean("verBtnEntregar")
				&& (envio.isbEntrBuzonCli() || envio.isbEntrBuzonCliDep()), entregar(true));
		muestraBoton(R.id.btn_detalle_envio_firmar, boEnvio && extras.getBoolean("verBtnFirmar"), entregar(false));
		muestraBoton(R.id.btn_detalle_envio_sello, boEnvio && extras.getBoolean("verBtnCapturarSello"), entregar(false));
		// Opens incidencias of type "E" for this envío; a RESULT_OK coming back closes this screen
		// in onActivityResult.
		muestraBoton(R.id.btn_detalle_envio_incidencia, boEnvio && extras.getBoolean("verBtnCrearIncidencia"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleEnvioActivity.this, IncidenciasActivity.class);
				i.putExtra("reparto", envio);
				i.putExtra("tipoIncidencias", "E");
				startActivityForResult(i, Constantes.RESULT_INCIDENTAR_ENVIOS);
			}
		});
		muestraBoton(R.id.btn_detalle_envio_fotos, boEnvio && extras.getBoolean("verBtnVerFotosIncidencias"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleEnvioActivity.this, FotosIncidenciasActivity.class);
				i.putExtra("guidEnvRec", envio.getuGuid());
				// The tipo follows the login mode only, even when the envío was read from the
				// preasignación or hoja de trabajo table.
				i.putExtra("tipo", cfg.isLoginUsuario() ? "ENVIOS_USU" : "ENVIOS");
				startActivity(i);
			}
		});
		// Visible only with a loaded envío, which volverEnvioAReparto relies on when it uses envio
		// and listaBultosEnvio without null checks.
		muestraBoton(R.id.btn_detalle_envio_volver_reparto, boEnvio && extras.getBoolean("verBtnPermiteIncidenciaVolverAReparto"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Solo se vuelve a reparto si la hoja de trabajo sigue abierta (estado "D")
				new EstadoHojaTrabajoTask(DetalleEnvioActivity.this, envio.getiIdHojaTrabajo()).execute();
			}
		});
		// Shown from its extra alone, even without an envío, because it only swaps the two
		// fragment containers.
		muestraBoton(R.id.btn_detalle_envio_ampliado, extras.getBoolean("verBtnDetalleAmp"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// The visibility of the ampliado container decides the direction: if it is
				// visible, it is hidden and the normal detail shown, otherwise the reverse, so
				// exactly one of the two shows after each tap.
				boolean boAmpliado = findViewById(R.id.fl_detalle_envio_ampliado).getVisibility() == View.VISIBLE;
				findViewById(R.id.fl_detalle_envio_ampliado).setVisibility(boAmpliado ? View.GONE : View.VISIBLE);
				findViewById(R.id.fl_detalle_envio).setVisibility(boAmpliado ? View.VISIBLE : View.GONE);
			}
		});

		// Los fragmentos buscan sus vistas en la actividad, así que necesitan un contenedor
		if (savedInstanceState == null) {
			// Fragments are added only on first creation, because after a recreation the fragment
			// manager restores them and a second add would stack duplicates; the ampliado fragment
			// exists only when its toggle button is shown.
			if (extras.getBoolean("verBtnDetalleAmp"))
				getSupportFragmentManager().beginTransaction().add(R.id.fl_detalle_envio, new DetalleEnvio())
						.add(R.id.fl_detalle_envio_ampliado, new DetalleEnvioAmpliado()).commit();
			else
				getSupportFragmentManager().beginTransaction().add(R.id.fl_detalle_envio, new DetalleEnvio()).commit();
		}

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the push_notificacion_repartidor action is handled; its titulo, mensaje,
				// urlImagen and enlace extras go straight into the notification.
				if ("push_notificacion_repartidor".equals(intent.getAction())) {
					new NotificacionesUtils(getDinaActivity()).muestraNotificacion(intent.getStringExtra("titulo"), intent.getStringExtra("mensaje"),
							intent.getStringExtra("urlImagen"), intent.getStringExtra("enlace"), getDinaActivity());
				}
			}
		};
		DinaLog.logInfo("Hecho, abierta la actividad de detalle de envío.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered on every pause, so pushes are shown here
		// only while the screen is in front.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
		// Pending notifications are cleared each time the screen comes back to the front.
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Envío loaded in onCreate, or null when the code was not found.
	 */
	public Envios getEnvio() {
		return envio;
	}

	/**
	 * Null when no envío was loaded.
	 */
	public ArrayList<EnvBultos> getListaBultosEnvio() {
		return listaBultosEnvio;
	}

	/**
	 * The listener is set even on hidden buttons; GONE also removes them from the layout, so the
	 * visible buttons close up.
	 */
	private void muestraBoton(int id, boolean boVisible, View.OnClickListener listener) {
		findViewById(id).setVisibility(boVisible ? View.VISIBLE : View.GONE);
		findViewById(id).setOnClickListener(listener);
	}

	/**
	 * Entregar, firmar y capturar sello se hacen en la pantalla de entrega
	 */
	private View.OnClickListener entregar(final boolean boEntregaBuzon) {
		// Builds a new listener on each call; boEntregaBuzon is captured, so the buzón button
		// opens the same entrega screen in buzón mode while the other three pass false.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleEnvioActivity.this, EntregaRepartoActivity.class);
				i.putExtra("tipo", "E");
				i.putExtra("reparto", envio);
				i.putExtra("boEntregaBuzon", boEntregaBuzon);
				startActivityForResult(i, Constantes.RESULT_ENTREGAR_REPARTOS);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Entregado o incidentado: se vuelve al listado para que se actualice
		if (resultCode == Activity.RESULT_OK && (requestCode == Constantes.RESULT_ENTREGAR_REPARTOS || requestCode == Constantes.RESULT_INCIDENTAR_ENVIOS)) {
			// Only a RESULT_OK from entrega or incidencia closes the screen; cancelled results and
			// other request codes leave it open.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * La hoja de trabajo está abierta (EstadoHojaTrabajoTask): el envío incidentado vuelve a reparto
	 */
	public void volverEnvioAReparto() {
		// Queues a SincEnviosReparto row for the next sync and closes with RESULT_OK; if the row
		// is not written, the user sees an error and the screen stays open.
		DinaLog.logInfo("Volviendo a reparto el envío " + envio.getvCodAgeCargo() + envio.getvAlbaran() + " - " + envio.getuGuid() + "...");
		// Bulto codes joined with ";", e.g. bultos 001, 002 and 003 give "001;002;003"; an empty
		// list leaves "".
		String strBultos = "";
		for (EnvBultos bulto : listaBultosEnvio)
			strBultos += (strBultos.equals("") ? "" : ";") + bulto.getvBul();
		// Stays -1 when open or insert throws, so the check below covers both a failed insert and
		// an exception.
		long intInsertado = -1;
		try {
			PDACliente.getInstanceDBAdapter(this).open(true);
			SincEnviosReparto ser = new SincEnviosReparto();
			// A fresh uppercase random UUID identifies each queued row, so repeated taps create
			// separate rows.
			ser.setuGuid(UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
			ser.setuGuidEnv(envio.getuGuid());
			// The timestamp is device time shifted by the configured app-to-server difference;
			// e.g. a difference of 5000 ms stamps the row 5 seconds later than the device clock,
			// formatted dd/MM/yyyy HH:mm:ss.
			ser.setdFec(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
			ser.setvBultos(strBultos);
			intInsertado = PDACliente.getInstanceDBAdapter(this).insert(SincEnviosReparto.TABLE, null, ser.getValues());
		} catch (Exception e) {
			DinaLog.logError("No se ha podido volver a reparto el envío " + envio.getuGuid() + ". ", e);
		} finally {
			// Closed in finally, so the adapter is released whether the insert worked or threw.
			PDACliente.getInstanceDBAdapter(this).close();
		}
		if (intInsertado == -1) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido volver a reparto el envío " + envio.getvCodAgeCargo() + envio.getvAlbaran());
		} else {
			// Activar aviso sincronizacion
			Constantes.AVISA_SINC_PEND = true;
			// AVISA_SINC_PEND is raised just before this, then the caller is told to refresh.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Carga el envío a partir de su código de 16 o de 25 caracteres
	 */
	private Envios cargaEnvio(String strEnvio, String strTabla) {
		// A code shorter than 16 characters cannot hold agencia and albarán, so no query is run.
		if (strEnvio.length() < 16)
			return null;
		String strWhere = "E.V_COD_AGE_CARGO = ? and E.V_ALBARAN = ?";
		// In the 16-character form, characters 0–5 are the agencia cargo and 6–15 the albarán; any
		// longer code whose length is not 25 also uses only its first 16.
		String[] args = new String[]{strEnvio.substring(0, 6), strEnvio.substring(6, 16)};
		if (strEnvio.length() == 25) {
			strWhere = "E.V_COD_AGE_CARGO = ? and E.V_COD_AGE_ORI = ? and E.V_ALBARAN = ?";
			// The 25-character form adds agencia origen: 0–5 cargo, 6–11 origen, 12–21 albarán;
			// the last three characters (the bulto) take no part in the search.
			args = new String[]{strEnvio.substring(0, 6), strEnvio.substring(6, 12), strEnvio.substring(12, 22)};
		}
		Envios e = null;
		Cursor c = null;
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// The left join keeps envíos whose service type has no TIPO_SERV row, and ifNull turns
			// their priority into 0; the last argument limits the result to one row.
			c = PDACliente.getInstanceDBAdapter(this).query(false, strTabla + " E left join TIPO_SERV TS on E.V_COD_TIPO_SERV = TS.V_COD",
					new String[]{"E.*", "ifNull(TS.B_PRIORITARIO,0) AS B_TIPO_SERV_PRIO", RepartosListActivity.getPrevision("E") + " AS V_PREVISION"}, strWhere, args, null, null, null, "1");
			// With no row, e stays null, which onCreate treats as not found.
			if (c != null && c.moveToFirst()) {
				e = new Envios();
				// Each column goes through campo, so a column that the chosen table lacks reads as
				// "" instead of failing; numbers and flags are then converted from that text by
				// Funciones.
				e.setuGuid(campo(c, Envios.U_GUID));
				e.setbAcuse(Funciones.stringToBoolean(campo(c, Envios.B_ACUSE)));
				e.setbGestDes(Funciones.stringToBoolean(campo(c, Envios.B_GEST_DES)));
				e.setbRetorno(Funciones.stringToBoolean(campo(c, Envios.B_RETORNO)));
				e.setbSabado(Funciones.stringToBoolean(campo(c, Envios.B_SABADO)));
				e.setdFecha(campo(c, Envios.D_FECHA));
				e.setdFecEntr(campo(c, Envios.D_FEC_ENTR));
				e.setdFecHoraAsigRep(campo(c, Envios.D_FEC_HORA_ASIG_REP));
				e.setfAnticipo(Funciones.stringToFloat(campo(c, Envios.F_ANTICIPO)));
				e.setfCobCli(Funciones.stringToFloat(campo(c, Envios.F_COB_CLI)));
				e.setfPeso(Funciones.stringToFloat(campo(c, Envios.F_PESO)));
				e.setfPorteDeb(Funciones.stringToFloat(campo(c, Envios.F_PORTE_DEB)));
				e.setfReembolso(Funciones.stringToFloat(campo(c, Envios.F_REEMBOLSO)));
				e.setiBul(Funciones.stringToInt(campo(c, Envios.I_BUL)));
				e.setuGuidEnvInc(campo(c, Envios.U_GUID_ENV_INC));
				e.setvAlbaran(campo(c, Envios.V_ALBARAN));
				e.setvCodAgeCargo(campo(c, Envios.V_COD_AGE_CARGO));
				e.setvCodAgeDes(campo(c, Envios.V_COD_AGE_DES));
				e.setvCodAgeOri(campo(c, Envios.V_COD_AGE_ORI));
				e.setvCodCli(campo(c, Envios.V_COD_CLI));
				e.setvCodCliDep(campo(c, Envios.V_COD_CLI_DEP));
				e.setvCodSalRuta(campo(c, Envios.V_COD_SAL_RUTA));
				e.setvCodTipoEst(campo(c, Envios.V_COD_TIPO_EST));
				e.setvCodTipoInc(campo(c, Envios.V_COD_TIPO_INC));
				e.setvCodTipoServ(campo(c, Envios.V_COD_TIPO_SERV));
				e.setvCpDes(campo(c, Envios.V_CP_DES));
				e.setvCpOri(campo(c, Envios.V_CP_ORI));
				e.setvDesSalRuta(campo(c, Envios.V_DES_SAL_RUTA));
				e.setvDesTipoServ(campo(c, Envios.V_DES_TIPO_SERV));
				e.setvDirDes(campo(c, Envios.V_DIR_DES));
				e.setvDirOri(campo(c, Envios.V_DIR_ORI));
				e.setvNomCli(campo(c, Envios.V_NOM_CLI));
				e.setvNomCliDep(campo(c, Envios.V_NOM_CLI_DEP));
				e.setvNomDes(campo(c, Envios.V_NOM_DES));
				e.setvNomOri(campo(c, Envios.V_NOM_ORI));
				e.setvNumDes(campo(c, Envios.V_NUM_DES));
				e.setvNumOri(campo(c, Envios.V_NUM_ORI));
				e.setvObs(campo(c, Envios.V_OBS));
				e.setvPersContacto(campo(c, Envios.V_PERS_CONTACTO));
				e.setvPisoDes(campo(c, Envios.V_PISO_DES));
				e.setvPisoOri(campo(c, Envios.V_PISO_ORI));
				e.setvPobDes(campo(c, Envios.V_POB_DES));
				e.setvPobOri(campo(c, Envios.V_POB_ORI));
				e.setvTipoViaDes(campo(c, Envios.V_TIPO_VIA_DES));
				e.setvTipoViaOri(campo(c, Envios.V_TIPO_VIA_ORI));
				e.setvTlfDes(campo(c, Envios.V_TLF_DES));
				e.setvTlfOri(campo(c, Envios.V_TLF_ORI));
				e.setvMensEntrPda(campo(c, Envios.V_MENS_ENTR_PDA));
				e.setvHorario(campo(c, Envios.V_HORARIO));
				e.setbFirmaOblig(Funciones.stringToBoolean(campo(c, Envios.B_FIRMA_OBLIG)));
				e.setbDniOblig(Funciones.stringToBoolean(campo(c, Envios.B_DNI_OBLIG)));
				e.setbPermiteInciRep(Funciones.stringToBoolean(campo(c, Envios.B_PERMITE_INCI_REP)));
				e.setbValidaDni(Funciones.stringToBoolean(campo(c, Envios.B_VALIDA_DNI)));
				e.setvCampo3(campo(c, Envios.V_CAMPO_3));
				e.setvMensEntrMov(campo(c, Envios.V_MENS_ENTR_MOV));
				e.setbEntrBuzonCli(Funciones.stringToBoolean(campo(c, Envios.B_ENTR_BUZON_CLI)));
				e.setbEntrBuzonCliDep(Funciones.stringToBoolean(campo(c, Envios.B_ENTR_BUZON_CLI_DEP)));
				e.setbDirDesModDes(Funciones.stringToBoolean(campo(c, Envios.B_DIR_DES_MOD_DES)));
				e.setbTodosBultosLeidos(Funciones.stringToBoolean(campo(c, Envios.B_TODOS_BULTOS_LEIDOS)));
				e.setvPin(campo(c, Envios.V_PIN));
				e.setvRef(campo(c, Envios.V_REF));
				e.setvCifOri(campo(c, Envios.V_CIF_ORI));
				e.setiIdHojaTrabajo(Funciones.stringToInt(campo(c, Envios.I_ID_HOJA_TRABAJO)));
				e.setvCodHojaTrabajo(campo(c, Envios.V_COD_HOJA_TRABAJO));
				e.setdFecHoraHojaTrabajo(campo(c, Envios.D_FEC_HORA_HOJA_TRABAJO));
				e.setbDerivadoPuntoConv(Funciones.stringToBoolean(campo(c, Envios.B_DERIVADO_PUNTO_CONV)));
				e.setvNomPuntoConv(campo(c, Envios.V_NOM_PUNTO_CONV));
				// These two values come from the query aliases, not from the envío table.
				e.setbTipoServPrio(Funciones.stringToBoolean(campo(c, "B_TIPO_SERV_PRIO")));
				e.setvPrevision(campo(c, "V_PREVISION"));
			}
		} catch (Exception ex) {
			// Errors are logged, not rethrown, and the method still returns.
			DinaLog.logError("No se ha podido cargar el envío " + strEnvio + ". ", ex);
		} finally {
			// The cursor is closed first, then the adapter, both in finally.
			if (c != null)
				c.close();
			PDACliente.getInstanceDBAdapter(this).close();
		}
		return e;
	}

	/**
	 * Valor de la columna, "" si es nulo o la tabla no la tiene
	 */
	static String campo(Cursor c, String columna) {
		// getColumnIndex gives -1 for a column absent from the cursor; e.g. a table without V_PIN
		// yields "" for that field.
		int i = c.getColumnIndex(columna);
		return i == -1 ? "" : Funciones.isNull(c.getString(i), "");
	}
}
