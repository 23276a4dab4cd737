/*
 * Shows one servicio urbano found by the guid extra and offers only the actions the caller enables
 * through verBtn* extras. onCreate loads it into a static field that the DetalleServicioUrbano
 * fragment reads through getServicio, wires the buttons and adds the fragment. Aceptar and grabar
 * incidencia finish the screen themselves; every other action starts another screen, and any
 * RESULT_OK that comes back also finishes this one, so the caller can refresh. While the screen is
 * in front, a local receiver turns push messages into notifications.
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincServUrbIncidencia;
import com.sybero.envialianetmovil.layouts.DetalleServicioUrbano;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

/**
 * Detalle de un servicio urbano: aloja el fragmento DetalleServicioUrbano, que lee el servicio de
 * forma estática, y muestra los botones que pide quien lo abre (extras verBtn*).
 */
public class DetalleServicioUrbanoActivity extends DinaActivity {

	// Servicio mostrado (el fragmento lo lee con getServicio())
	private static ServUrbanos servicio;
	// Broadcast
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DinaLog.logInfo("Abriendo la actividad de detalle de servicio urbano...");
		setContentView(R.layout.activity_detalle_serv_urbano);

		Bundle extras = getIntent().getExtras();
		// The guid is the lookup key; the "servicio" extra is only the display code used for the
		// title and messages.
		String strGuid = extras.getString("guid", "");
		// The static field is overwritten by each new screen, before the fragment is added below.
		servicio = cargaServicio(strGuid);
		// "servicio" es el código para mostrar, p.ej. COD-01/03
		setTitle(extras.getString("servicio", ""));
		// Without a servicio, the title still shows the requested code and every servicio button
		// below is hidden.
		if (servicio == null) {
			DinaLog.logWarning("No se ha encontrado el servicio urbano " + strGuid + ".");
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha encontrado el servicio " + extras.getString("servicio", ""));
		}

		// Botones
		boolean boServicio = servicio != null;
		// Shown only while the servicio is not yet accepted; the && chain reads isbAceptadoRep
		// only when a servicio was loaded.
		muestraBoton(R.id.btn_detalle_serv_urbano_aceptar, boServicio && extras.getBoolean("verBtnAceptar") && !servicio.isbAceptadoRep(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Accepting closes the screen straight away with RESULT_OK.
				ServUrbanos.marcaComoAceptado(DetalleServicioUrbanoActivity.this, servicio.getuGuid());
				setResult(RESULT_OK);
				finish();
			}
		});
		// Entregar and firmar each get a listener from entregar(), which opens entrega with type
		// "L".
		muestraBoton(R.id.btn_detalle_serv_urbano_entregar, boServicio && extras.getBoolean("verBtnEntregar"), entregar());
		muestraBoton(R.id.btn_detalle_serv_urbano_firmar, boServicio && extras.getBoolean("verBtnFirmar"), entregar());
		// Shown under the same verBtnEntregar extra as entregar.
		muestraBoton(R.id.btn_detalle_serv_urbano_nueva_direccion, boServicio && extras.getBoolean("verBtnEntregar"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleServicioUrbanoActivity.this, NuevaDireccionActivity.class);
				// Nueva dirección busca por V_COD_SERV, no por el código de pantalla
				i.putExtra("servicio", servicio.getvCodServ());
				// Any RESULT_OK from this request closes the screen, because onActivityResult does
				// not check request codes.
				startActivityForResult(i, 13);
			}
		});
		muestraBoton(R.id.btn_detalle_serv_urbano_reasignar, boServicio && extras.getBoolean("verBtnReasignarRepartidor"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// The whole servicio object goes to the repartidores list.
				Intent i = new Intent(DetalleServicioUrbanoActivity.this, RepartidoresListActivity.class);
				i.putExtra("servicio", servicio);
				startActivityForResult(i, Constantes.RESULT_REASIGNAR_REPARTIDOR);
			}
		});
		muestraBoton(R.id.btn_detalle_serv_urbano_comprobante, boServicio && extras.getBoolean("verBtnComprobante"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleServicioUrbanoActivity.this, ComprobanteActivity.class);
				i.putExtra("servicio", servicio);
				// As with 13 above, this request code is not checked on return; only the result
				// code matters.
				startActivityForResult(i, 114);
			}
		});
		muestraBoton(R.id.btn_detalle_serv_urbano_incidencia, boServicio && extras.getBoolean("verBtnCrearIncidencia"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Validates and saves in place; no other screen is opened.
				grabaIncidencia();
			}
		});

		// El fragmento busca sus vistas en la actividad, así que necesita un contenedor
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.fl_detalle_serv_urbano, new DetalleServicioUrbano()).commit();

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("push_notificacion_repartidor".equals(intent.getAction())) {
					new NotificacionesUtils(getDinaActivity()).muestraNotificacion(intent.getStringExtra("titulo"), intent.getStringExtra("mensaje"),
							intent.getStringExtra("urlImagen"), intent.getStringExtra("enlace"), getDinaActivity());
				}
			}
		};
		DinaLog.logInfo("Hecho, abierta la actividad de detalle de servicio urbano.");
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
	 * Static, so the fragment can read it without a reference to the activity; null when the guid
	 * was not found.
	 */
	public static ServUrbanos getServicio() {
		return servicio;
	}

	/**
	 * The listener is set even on hidden buttons; GONE removes them from the layout.
	 */
	private void muestraBoton(int id, boolean boVisible, View.OnClickListener listener) {
		findViewById(id).setVisibility(boVisible ? View.VISIBLE : View.GONE);
		findViewById(id).setOnClickListener(listener);
	}

	private View.OnClickListener entregar() {
		// A new listener on each call, each starting entrega for this servicio with the
		// local-servicio request code.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(DetalleServicioUrbanoActivity.this, EntregaRepartoActivity.class);
				i.putExtra("tipo", "L");
				i.putExtra("reparto", servicio);
				startActivityForResult(i, Constantes.RESULT_ENTREGAR_SERVICIO_LOCAL);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Entregado, nueva dirección, reasignado o comprobante: se vuelve al listado para que se actualice
		if (resultCode == Activity.RESULT_OK) {
			// Every request code is accepted: entrega, nueva dirección, reasignar and comprobante
			// all close this screen on RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Graba la incidencia del servicio con el texto escrito (SINC_SERV_URB_INCIDENCIA)
	 */
	private void grabaIncidencia() {
		// The text is trimmed first, so input made only of spaces counts as empty and nothing is
		// written.
		String strObsInci = ((EditText) findViewById(R.id.et_detalle_serv_urbano_obs_inc)).getText().toString().trim();
		if (strObsInci.equals("")) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), getString(R.string.detalle_serv_urbano_falta_obs_inc));
			return;
		}
		// Stays -1 unless the insert returns a row id, so an exception also leads to the error
		// message.
		long intInsertado = -1;
		try {
			PDACliente.getInstanceDBAdapter(this).open(true);
			SincServUrbIncidencia ssi = new SincServUrbIncidencia();
			// The row reuses the servicio guid itself as its key, unlike the random UUIDs queued
			// for envíos and recogidas.
			ssi.setuGuid(servicio.getuGuid());
			ssi.setvObsInci(Funciones.getFormatString(strObsInci));
			intInsertado = PDACliente.getInstanceDBAdapter(this).insert(SincServUrbIncidencia.TABLE, null, ssi.getValues());
		} catch (Exception e) {
			DinaLog.logError("No se ha podido grabar la incidencia del servicio urbano " + servicio.getuGuid() + ". ", e);
		} finally {
			PDACliente.getInstanceDBAdapter(this).close();
		}
		// On failure, the screen stays open with the typed text, so the user can try again.
		if (intInsertado == -1) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido grabar la incidencia del servicio " + servicio.getvCodServ());
		} else {
			// Activar aviso sincronizacion
			Constantes.AVISA_SINC_PEND = true;
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Carga el servicio urbano por su guid (SERV_URB.U_GUID)
	 */
	private ServUrbanos cargaServicio(String strGuid) {
		ServUrbanos s = null;
		Cursor c = null;
		try {
			PDACliente.getInstanceDBAdapter(this).open(false);
			// A null column list selects every column of the servicio table; the limit "1" keeps
			// only the first match.
			c = PDACliente.getInstanceDBAdapter(this).query(false, ServUrbanos.TABLE, null, ServUrbanos.U_GUID + " = ?", new String[]{strGuid}, null, null, null, "1");
			if (c != null && c.moveToFirst()) {
				s = new ServUrbanos();
				// Each value goes through campo, so missing columns or nulls become "" before
				// Funciones converts numbers and flags.
				s.setuGuid(campo(c, ServUrbanos.U_GUID));
				s.setvCodAge(campo(c, ServUrbanos.V_COD_AGE));
				s.setvCodServ(campo(c, ServUrbanos.V_COD_SERV));
				s.setiId(Funciones.stringToInt(campo(c, ServUrbanos.I_ID)));
				s.setiTotal(Funciones.stringToInt(campo(c, ServUrbanos.I_TOTAL)));
				s.setvEmpresa(campo(c, ServUrbanos.V_EMPRESA));
				s.setvDir(campo(c, ServUrbanos.V_DIR));
				s.setvTipoVia(campo(c, ServUrbanos.V_TIPO_VIA));
				s.setvNum(campo(c, ServUrbanos.V_NUM));
				s.setvPiso(campo(c, ServUrbanos.V_PISO));
				s.setvPob(campo(c, ServUrbanos.V_POB));
				s.setvPersContacto(campo(c, ServUrbanos.V_PERS_CONTACTO));
				s.setvTlf(campo(c, ServUrbanos.V_TLF));
				s.setfKms(Funciones.stringToFloat(campo(c, ServUrbanos.F_KMS)));
				s.setdFecHoraAlta(campo(c, ServUrbanos.D_FEC_HORA_ALTA));
				s.setvCodUsuAlta(campo(c, ServUrbanos.V_COD_USU_ALTA));
				s.setvCodCliAlta(campo(c, ServUrbanos.V_COD_CLI_ALTA));
				s.setvCodCliDepAlta(campo(c, ServUrbanos.V_COD_CLI_DEP_ALTA));
				s.setvCodRep(campo(c, ServUrbanos.V_COD_REP));
				s.setvObs(campo(c, ServUrbanos.V_OBS));
				s.setvCp(campo(c, ServUrbanos.V_CP));
				s.setvObsInci(campo(c, ServUrbanos.V_OBS_INCI));
				s.setvNomEntr(campo(c, ServUrbanos.V_NOM_ENTR));
				s.setvDniEntr(campo(c, ServUrbanos.V_DNI_ENTR));
				s.setdFecHoraEntr(campo(c, ServUrbanos.D_FEC_HORA_ENTR));
				s.setvObsEntr(campo(c, ServUrbanos.V_OBS_ENTR));
				s.setbAceptadoRep(Funciones.stringToBoolean(campo(c, ServUrbanos.B_ACEPTADO_REP)));
				s.setvCodPrior(campo(c, ServUrbanos.V_COD_PRIOR));
				s.setvDesPrior(campo(c, ServUrbanos.V_DES_PRIOR));
				s.setvCodCli(campo(c, ServUrbanos.V_COD_CLI));
				s.setvCodCliDep(campo(c, ServUrbanos.V_COD_CLI_DEP));
				s.setvNomCli(campo(c, ServUrbanos.V_NOM_CLI));
				s.setvNomCliDep(campo(c, ServUrbanos.V_NOM_CLI_DEP));
				s.setuGuidServ(campo(c, ServUrbanos.U_GUID_SERV));
				s.setvNomComprServ(campo(c, ServUrbanos.V_NOM_COMPR_SERV));
				s.setvDniComprServ(campo(c, ServUrbanos.V_DNI_COMPR_SERV));
				s.setvCodVeh(campo(c, ServUrbanos.V_COD_VEH));
			}
		} catch (Exception ex) {
			// Logged, not rethrown; the caller then sees whatever s holds.
			DinaLog.logError("No se ha podido cargar el servicio urbano " + strGuid + ". ", ex);
		} finally {
			if (c != null)
				c.close();
			PDACliente.getInstanceDBAdapter(this).close();
		}
		return s;
	}

	/**
	 * Delegates to DetalleEnvioActivity.campo, so a missing column or a null value gives "".
	 */
	private static String campo(Cursor c, String columna) {
		return DetalleEnvioActivity.campo(c, columna);
	}
}
