/*
 * Shows one recogida found by its V_COD code and offers only the actions the caller enables
 * through verBtn* extras. onCreate loads the recogida into a static field, wires each button and
 * adds the detail fragments, which read the recogida through the static getRecogida. Realizar and
 * incidencia return through onActivityResult, and volver a reparto goes through
 * volverRecogidaAReparto; each successful path sets RESULT_OK and finishes, so the list can
 * refresh. While the screen is in front, a local receiver shows push messages as notifications.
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

import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.SincRecogidasReparto;
import com.sybero.envialianetmovil.layouts.DetalleRecogida;
import com.sybero.envialianetmovil.layouts.DetalleRecogidaAmpliado;
import com.sybero.envialianetmovil.task.EstadoHojaTrabajoTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Detalle de una recogida: aloja los fragmentos DetalleRecogida y DetalleRecogidaAmpliado, que leen
 * la recogida de forma estática, y muestra los botones que pide quien lo abre (extras verBtn*).
 */
public class DetalleRecogidaActivity extends DinaActivity {

	// Recogida mostrada (los fragmentos la leen con getRecogida())
	private static Recogidas recogida;
	// Configuracion
	private Configuracion cfg;
	// Broadcast
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DinaLog.logInfo("Abriendo la actividad de detalle de recogida...");
		setContentView(R.layout.activity_detalle_recogida);
		cfg = getConfiguracion();

		// Extras are read without a null check, so callers must always pass at least the recogida
		// code.
		Bundle extras = getIntent().getExtras();
		String strRecogida = extras.getString("recogida", "");
		// Because the field is static, each new screen overwrites it; the fragments read it
		// through getRecogida, so it must be set before they are added below.
		recogida = cargaRecogida(strRecogida);
		if (recogida != null) {
			// The title is the recogida code.
			setTitle(recogida.getvCod());
		} else {
			DinaLog.logWarning("No se ha encontrado la recogida " + strRecogida + ".");
			// The screen stays open with every recogida button hidden; the ampliado toggle still
			// follows its own extra.
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha encontrado la recogida " + strRecogida);
		}

		// Botones
		boolean boRecogida = recogida != null;
		// Realizar opens the entrega screen with type "R"; its RESULT_OK closes this screen too.
		muestraBoton(R.id.btn_detalle_recogida_realizar, boRecogida && extras.getBoolean("verBtnEntregar"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleRecogidaActivity.this, EntregaRepartoActivity.class);
				i.putExtra("tipo", "R");
				i.putExtra("reparto", recogida);
				startActivityForResult(i, Constantes.RESULT_REALIZAR_RECOGIDAS);
			}
		});
		// Opens incidencias of type "R"; this request code is one of the two that onActivityResult
		// accepts.
		muestraBoton(R.id.btn_detalle_recogida_incidencia, boRecogida && extras.getBoolean("verBtnCrearIncidencia"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleRecogidaActivity.this, IncidenciasActivity.class);
				i.putExtra("reparto", recogida);
				i.putExtra("tipoIncidencias", "R");
				startActivityForResult(i, Constantes.RESULT_INCIDENTAR_RECOGIDAS);
			}
		});
		// Destinos open in their own screen, started without a result, so coming back never closes
		// this one.
		muestraBoton(R.id.btn_detalle_recogida_destinos, boRecogida && extras.getBoolean("verbtnVerDestinos"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleRecogidaActivity.this, RecDestinosListActivity.class);
				i.putExtra("recogida", recogida);
				startActivity(i);
			}
		});
		muestraBoton(R.id.btn_detalle_recogida_fotos, boRecogida && extras.getBoolean("verBtnVerFotosIncidencias"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleRecogidaActivity.this, FotosIncidenciasActivity.class);
				i.putExtra("guidEnvRec", recogida.getuGuid());
				// Fotos are searched by the recogida guid with the RECOGIDAS type, whatever the
				// login mode.
				i.putExtra("tipo", "RECOGIDAS");
				startActivity(i);
			}
		});
		// Visible only with a loaded recogida, which volverRecogidaAReparto relies on when it
		// reads recogida without a null check.
		muestraBoton(R.id.btn_detalle_recogida_volver_reparto, boRecogida && extras.getBoolean("verBtnPermiteIncidenciaVolverAReparto"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Solo se vuelve a reparto si la hoja de trabajo sigue abierta (estado "D")
				new EstadoHojaTrabajoTask(DetalleRecogidaActivity.this, recogida.getiIdHojaTrabajo()).execute();
			}
		});
		muestraBoton(R.id.btn_detalle_recogida_ampliado, extras.getBoolean("verBtnDetalleAmp"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Swaps the two containers: if ampliado is visible, it is hidden and the normal
				// detail shown, otherwise the reverse.
				boolean boAmpliado = findViewById(R.id.fl_detalle_recogida_ampliado).getVisibility() == View.VISIBLE;
				findViewById(R.id.fl_detalle_recogida_ampliado).setVisibility(boAmpliado ? View.GONE : View.VISIBLE);
				findViewById(R.id.fl_detalle_recogida).setVisibility(boAmpliado ? View.VISIBLE : View.GONE);
			}
		});

		// Los fragmentos buscan sus vistas en la actividad, así que necesitan un contenedor
		if (savedInstanceState == null) {
			// Added only on first creation, because the fragment manager restores fragments after
			// a recreation; the ampliado fragment is added only when its toggle exists.
			if (extras.getBoolean("verBtnDetalleAmp"))
				getSupportFragmentManager().beginTransaction().add(R.id.fl_detalle_recogida, new DetalleRecogida())
						.add(R.id.fl_detalle_recogida_ampliado, new DetalleRecogidaAmpliado()).commit();
			else
				getSupportFragmentManager().beginTransaction().add(R.id.fl_detalle_recogida, new DetalleRecogida()).commit();
		}

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the push_notificacion_repartidor action is handled; its four extras go
				// straight into the notification.
				if ("push_notificacion_repartidor".equals(intent.getAction())) {
					new NotificacionesUtils(getDinaActivity()).muestraNotificacion(intent.getStringExtra("titulo"), intent.getStringExtra("mensaje"),
							intent.getStringExtra("urlImagen"), intent.getStringExtra("enlace"), getDinaActivity());
				}
			}
		};
		DinaLog.logInfo("Hecho, abierta la actividad de detalle de recogida.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so pushes are shown here only while the screen is
		// in front.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Static, so the fragments can reach it without a reference to the activity; null when the
	 * code was not found.
	 */
	public static Recogidas getRecogida() {
		return recogida;
	}

	/**
	 * The listener is set even on hidden buttons; GONE removes them from the layout.
	 */
	private void muestraBoton(int id, boolean boVisible, View.OnClickListener listener) {
		findViewById(id).setVisibility(boVisible ? View.VISIBLE : View.GONE);
		findViewById(id).setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Realizada o incidentada: se vuelve al listado para que se actualice
		if (resultCode == Activity.RESULT_OK && (requestCode == Constantes.RESULT_REALIZAR_RECOGIDAS || requestCode == Constantes.RESULT_INCIDENTAR_RECOGIDAS)) {
			// Only a RESULT_OK from realizar or incidencia closes this screen.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * La hoja de trabajo está abierta (EstadoHojaTrabajoTask): la recogida incidentada vuelve a reparto
	 */
	public void volverRecogidaAReparto() {
		// Queues a SincRecogidasReparto row; unlike envíos, no bulto list is recorded, only a new
		// guid, the recogida guid and the time.
		DinaLog.logInfo("Volviendo a reparto la recogida " + recogida.getvCod() + " - " + recogida.getuGuid() + "...");
		// Stays -1 unless the insert returns a row id, so an exception also ends in the error
		// message.
		long intInsertado = -1;
		try {
			PDACliente.getInstanceDBAdapter(this).open(true);
			SincRecogidasReparto srr = new SincRecogidasReparto();
			// A fresh uppercase random UUID per row, so repeated taps queue separate rows.
			srr.setuGuid(UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
			srr.setuGuidRec(recogida.getuGuid());
			// Device time plus the configured app-to-server difference, formatted dd/MM/yyyy
			// HH:mm:ss.
			srr.setdFec(Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
			intInsertado = PDACliente.getInstanceDBAdapter(this).insert(SincRecogidasReparto.TABLE, null, srr.getValues());
		} catch (Exception e) {
			DinaLog.logError("No se ha podido volver a reparto la recogida " + recogida.getuGuid() + ". ", e);
		} finally {
			// Closed in finally, whether the insert worked or threw.
			PDACliente.getInstanceDBAdapter(this).close();
		}
		if (intInsertado == -1) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido volver a reparto la recogida " + recogida.getvCod());
		} else {
			// Activar aviso sincronizacion
			Constantes.AVISA_SINC_PEND = true;
			// The sync flag is raised just before this, then the list is told to refresh.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Carga la recogida por su código (RECOGIDAS.V_COD)
	 */
	private Recogidas cargaRecogida(String strRecogida) {
		Recogidas r = null;
		Cursor c = null;
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// Selects every RECOGIDAS column plus the previsión expression built for alias R,
			// filtered by V_COD and limited to one row.
			c = PDACliente.getInstanceDBAdapter(this).query(false, "RECOGIDAS R", new String[]{"R.*", RepartosListActivity.getPrevision("R") + " AS V_PREVISION"}, "V_COD = ?", new String[]{strRecogida}, null, null, null, "1");
			if (c != null && c.moveToFirst()) {
				r = new Recogidas();
				// Apart from U_GUID, the column names here are literals; campo returns "" for any
				// that the row lacks.
				r.setuGuid(campo(c, Recogidas.U_GUID));
				r.setbAutKm(Funciones.stringToBoolean(campo(c, "B_AUT_KM")));
				r.setbSabado(Funciones.stringToBoolean(campo(c, "B_SABADO")));
				r.setdFecHoraAlta(campo(c, "D_FEC_HORA_ALTA"));
				r.setdFecRec(campo(c, "D_FEC_REC"));
				r.setdFecHoraAsigRep(campo(c, "D_FEC_HORA_ASIG_REP"));
				r.setfAnticipo(Funciones.stringToFloat(campo(c, "F_ANTICIPO")));
				r.setfPeso(Funciones.stringToFloat(campo(c, "F_PESO")));
				r.setfValor(Funciones.stringToFloat(campo(c, "F_VALOR")));
				r.setiBul(Funciones.stringToInt(campo(c, "I_BUL")));
				r.setuGuidRecInc(campo(c, "U_GUID_REC_INC"));
				r.setvCod(campo(c, "V_COD"));
				r.setvCodAgeCargo(campo(c, "V_COD_AGE_CARGO"));
				r.setvCodAgeDes(campo(c, "V_COD_AGE_DES"));
				r.setvCodAgeOri(campo(c, "V_COD_AGE_ORI"));
				r.setvCodAgeSol(campo(c, "V_COD_AGE_SOL"));
				r.setvCodCli(campo(c, "V_COD_CLI"));
				r.setvCodCliDep(campo(c, "V_COD_CLI_DEP"));
				r.setvCodRep(campo(c, "V_COD_REP"));
				r.setvCodTipoEst(campo(c, "V_COD_TIPO_EST"));
				r.setvCodTipoInc(campo(c, "V_COD_TIPO_INC"));
				r.setvCodTipoServ(campo(c, "V_COD_TIPO_SERV"));
				r.setvCodVeh(campo(c, "V_COD_VEH"));
				r.setvCpDes(campo(c, "V_CP_DES"));
				r.setvCpOri(campo(c, "V_CP_ORI"));
				r.setvDesTipoServ(campo(c, "V_DES_TIPO_SERV"));
				r.setvDesVeh(campo(c, "V_DES_VEH"));
				r.setvDirDes(campo(c, "V_DIR_DES"));
				r.setvDirOri(campo(c, "V_DIR_ORI"));
				r.setvNomCli(campo(c, "V_NOM_CLI"));
				r.setvNomDes(campo(c, "V_NOM_DES"));
				r.setvNomOri(campo(c, "V_NOM_ORI"));
				r.setvNomRep(campo(c, "V_NOM_REP"));
				r.setvNumDes(campo(c, "V_NUM_DES"));
				r.setvNumOri(campo(c, "V_NUM_ORI"));
				r.setvObs(campo(c, "V_OBS"));
				r.setvPersContacto(campo(c, "V_PERS_CONTACTO"));
				r.setvPisoDes(campo(c, "V_PISO_DES"));
				r.setvPisoOri(campo(c, "V_PISO_ORI"));
				r.setvPobDes(campo(c, "V_POB_DES"));
				r.setvPobOri(campo(c, "V_POB_ORI"));
				r.setvTipoViaDes(campo(c, "V_TIPO_VIA_DES"));
				r.setvTipoViaOri(campo(c, "V_TIPO_VIA_ORI"));
				r.setvTlfDes(campo(c, "V_TLF_DES"));
				r.setvTlfOri(campo(c, "V_TLF_ORI"));
				r.setvHorario(campo(c, "V_HORARIO"));
				r.setiNumDes(Funciones.stringToInt(campo(c, "I_NUM_DES")));
				r.setvRef(campo(c, "V_REF"));
				r.setbPermiteInciRep(Funciones.stringToBoolean(campo(c, "B_PERMITE_INCI_REP")));
				r.setiIdHojaTrabajo(Funciones.stringToInt(campo(c, "I_ID_HOJA_TRABAJO")));
				r.setvCodHojaTrabajo(campo(c, "V_COD_HOJA_TRABAJO"));
				r.setdFecHoraHojaTrabajo(campo(c, "D_FEC_HORA_HOJA_TRABAJO"));
				// Comes from the query alias, not from a RECOGIDAS column.
				r.setvPrevision(campo(c, "V_PREVISION"));
			}
		} catch (Exception ex) {
			// Logged, not rethrown; the caller then sees whatever r holds.
			DinaLog.logError("No se ha podido cargar la recogida " + strRecogida + ". ", ex);
		} finally {
			if (c != null)
				c.close();
			PDACliente.getInstanceDBAdapter(this).close();
		}
		return r;
	}

	/**
	 * Delegates to DetalleEnvioActivity.campo, so a missing column or a null value gives "".
	 */
	private static String campo(Cursor c, String columna) {
		return DetalleEnvioActivity.campo(c, columna);
	}
}
