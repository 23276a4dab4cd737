/*
 * Builds an incident for a shipment or a pickup from the extras of the launching intent. The user
 * picks a type, for pickups optionally a failed-pickup reason, for shipments the packages
 * affected, and takes photos before saving. Package selection lives in the bSeleccionado flag of
 * each EnvBultos in listaBultosEnvio, and getListInciBultos reads it back as a ";"-joined string
 * used for the label, validation and the saved row. Saving offline runs validaIncidencia,
 * getValoresIncidencia, an insert into the sync table and then grabaImagenes, which stores one
 * detail row per photo and finishes. The convenience-point path instead goes through
 * ConsultaPuntosConvenienciaTask, showPuntosConveniencia, the map result in onActivityResult and
 * GrabaIncidenciaTask; whether listaBultosEnvio is null decides throughout whether the incident
 * belongs to a shipment or to a pickup.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.adapters.BultosEnvioAdapter;
import com.sybero.envialianetmovil.adapters.MotivosIncidenciasAdapter;
import com.sybero.envialianetmovil.adapters.TiposIncidenciasAdapter;
import com.sybero.envialianetmovil.entidades.DetalleIncidencias;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.EnvBultosContadorInc;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.PuntoConveniencia;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.entidades.TipoIncidencias;
import com.sybero.envialianetmovil.entidades.VarGenMotIncRecFallida;
import com.sybero.envialianetmovil.listeners.CoordenadasListener;
import com.sybero.envialianetmovil.task.ConsultaPuntosConvenienciaTask;
import com.sybero.envialianetmovil.task.GrabaIncidenciaTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Incidencia de un envío (sobre sus bultos) o de una recogida: tipo de incidencia, bultos afectados,
 * observaciones y fotos. Se graba en SINC_ENVIOS_INCIDENCIA / SINC_RECOGIDAS_INCIDENCIA para la
 * siguiente sincronización, o en línea (GrabaIncidencia) cuando se entrega en un punto de conveniencia.
 * Extras: reparto (Envios o Recogidas), tipoIncidencias ("E" o "R") y listInciBultos (bultos no
 * entregados en una entrega parcial, separados por ";").
 */
public class IncidenciasActivity extends DinaActivity {

	// Configuracion
	private Configuracion cfg;
	// Context
	private Context context;
	// Cabeceras
	private String strTipo;
	/**
	 * Guid of the shipment or pickup; it becomes the foreign key of the incident row and of every
	 * photo detail row.
	 */
	private String strGuid;
	/**
	 * For pickups the pickup code, for shipments the agency code followed by the albaran; used
	 * only for the title, log lines and messages.
	 */
	private String strCodigo;
	/**
	 * Packages not delivered in a partial delivery, joined with ";"; when it is not empty the
	 * package selection is fixed in onCreate and only package-level types are offered.
	 */
	private String strListInciBultos;
	/**
	 * Stays null for pickups; it is passed to the convenience-point check and query, which only
	 * run for shipments.
	 */
	private Envios envio;
	// Tipos de incidencia y motivos de recogida fallida
	private ArrayList<TipoIncidencias> listTiposIncidencias;
	private ArrayList<VarGenMotIncRecFallida> listMotivos;
	/**
	 * Null until a type is tapped; validaIncidencia refuses to save while it is null, and
	 * muestraBultosSeleccionados keeps the convenience button hidden.
	 */
	private TipoIncidencias tipoSeleccionado;
	private EditText et_observaciones;
	// Bultos envio
	private ArrayList<EnvBultos> listaBultosEnvio;
	/**
	 * A new dialog is built each time the popup opens; setListaBultosEnvio touches its checkbox,
	 * so it needs the popup to exist.
	 */
	private Dialog popUpDialogBultosEnvio;
	// Fotos de la incidencia
	private ArrayList<File> listFotos;
	/**
	 * File the camera is asked to write to; set just before launching the camera and cleared once
	 * its result is handled.
	 */
	private File imagenFoto;
	/**
	 * Regenerated on every call to getValoresIncidencia; grabaImagenes links the photos to
	 * whatever value it holds at that moment.
	 */
	private String strGuidIncidencia;
	// Broadcast
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DinaLog.logInfo("Abriendo la actividad de incidencias...");
		setContentView(R.layout.activity_incidencias);
		context = getDinaActivity().getBaseContext();
		cfg = getConfiguracion();
		// Any value other than TIPO_RECOGIDAS, including the default used when the extra is
		// missing, takes the shipment branch below.
		strTipo = getIntent().getExtras().getString("tipoIncidencias", TipoIncidencias.TIPO_ENVIOS);
		// The empty string is what the rest of the class tests for to mean an incident on the
		// whole shipment.
		strListInciBultos = Funciones.isNull(getIntent().getExtras().getString("listInciBultos"), "");
		listFotos = new ArrayList<File>();
		if (strTipo.equals(TipoIncidencias.TIPO_RECOGIDAS)) {
			Recogidas recogida = (Recogidas) getIntent().getExtras().get("reparto");
			strGuid = recogida.getuGuid();
			strCodigo = recogida.getvCod();
			// A null package list is the pickup marker that every later listaBultosEnvio != null
			// check relies on.
			listaBultosEnvio = null;
			findViewById(R.id.tv_incidencias_bultos).setVisibility(View.GONE);
		} else {
			envio = (Envios) getIntent().getExtras().get("reparto");
			strGuid = envio.getuGuid();
			strCodigo = envio.getvCodAgeCargo() + envio.getvAlbaran();
			listaBultosEnvio = EnvBultos.getBultosEnvio(this, new Envios(strGuid), "ESTADO_BULTOS_REPARTO", cfg.isLoginUsuario());
			// La incidencia es de todo el envío o, tras una entrega parcial, de los bultos no entregados
			if (strListInciBultos.equals("")) {
				for (EnvBultos bulto : listaBultosEnvio)
					bulto.setbSeleccionado(true);
			} else {
				// With "001;003", only packages whose vBul is 001 or 003 are kept and selected;
				// the other packages of the shipment drop out of the list.
				List<String> bultosInc = Arrays.asList(strListInciBultos.split(";"));
				ArrayList<EnvBultos> listaBultosInc = new ArrayList<EnvBultos>();
				for (EnvBultos bulto : listaBultosEnvio) {
					if (bultosInc.contains(bulto.getvBul())) {
						bulto.setbSeleccionado(true);
						listaBultosInc.add(bulto);
					}
				}
				// The list is replaced, so the label, the saved V_BULTOS value and the convenience
				// check only ever see the undelivered packages.
				listaBultosEnvio = listaBultosInc;
			}
		}
		DinaLog.logInfo("Codigo " + strCodigo + " - " + strGuid);
		setTitle(strCodigo);
		et_observaciones = (EditText) findViewById(R.id.et_incidencias_observaciones);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
		et_observaciones.setTypeface(font);
		((TextView) findViewById(R.id.tv_incidencias_tipo_seleccionado)).setTypeface(font);
		// Runs before any type is chosen, so the convenience button starts hidden because
		// tipoSeleccionado is still null.
		muestraBultosSeleccionados();
		muestraFotos();
		// Tipos de incidencia aplicables
		listTiposIncidencias = cargaTiposIncidencias();
		ListView lvTipos = (ListView) findViewById(R.id.lv_tipos_incidencias);
		lvTipos.setAdapter(new TiposIncidenciasAdapter(getDinaActivity(), listTiposIncidencias));
		lvTipos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Vibrate.execute();
				seleccionaTipoIncidencia(position);
			}
		});
		// Motivos de recogida fallida: el motivo elegido pasa a las observaciones
		listMotivos = strTipo.equals(TipoIncidencias.TIPO_RECOGIDAS) ? cargaMotivos() : new ArrayList<VarGenMotIncRecFallida>();
		if (listMotivos.size() > 0) {
			ListView lvMotivos = (ListView) findViewById(R.id.lv_motivos_incidencias);
			lvMotivos.setAdapter(new MotivosIncidenciasAdapter(getDinaActivity(), listMotivos));
			lvMotivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Vibrate.execute();
					// Tapping a reason replaces any text already typed in the observations field
					// rather than appending to it.
					et_observaciones.setText(listMotivos.get(position).getvMotivo());
				}
			});
		} else {
			findViewById(R.id.tv_incidencias_motivos).setVisibility(View.GONE);
			findViewById(R.id.lv_motivos_incidencias).setVisibility(View.GONE);
		}
		// Botones
		findViewById(R.id.btn_incidencias_foto).setOnClickListener(realizaFoto());
		findViewById(R.id.btn_incidencias_grabar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				grabaIncidencia();
			}
		});
		findViewById(R.id.btn_incidencias_punto_conveniencia).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Validation runs first, so a type and, for shipments, at least one package exist
				// before the query; the button is only visible once muestraBultosSeleccionados has
				// allowed it.
				if (validaIncidencia())
					new ConsultaPuntosConvenienciaTask(IncidenciasActivity.this, envio).execute();
			}
		});

		// Shows push notifications received while this screen is in front; it is registered in
		// onResume and unregistered in onPause, so it only listens while resumed.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("push_notificacion_repartidor".equals(intent.getAction())) {
					new NotificacionesUtils(getDinaActivity()).muestraNotificacion(intent.getStringExtra("titulo"), intent.getStringExtra("mensaje"),
							intent.getStringExtra("urlImagen"), intent.getStringExtra("enlace"), getDinaActivity());
				}
			}
		};
		DinaLog.logInfo("Hecho, abierta la actividad de incidencias.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
		// Clears pending notifications each time the screen comes back to the foreground.
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Al salir sin grabar se borran las fotos hechas
		super.onBackPressed();
		// Photos taken but not saved are deleted when leaving with back; grabaImagenes empties
		// listFotos before finishing, so files it has recorded are not in this loop.
		for (File foto : listFotos) {
			if (foto.exists())
				foto.delete();
		}
	}

	/**
	 * Tipos de incidencia activos para movilidad que se aplican a envíos o a recogidas (o a ambos);
	 * los de solo administrador de plataforma, solo para él. Tras una entrega parcial, solo los
	 * aplicables a bultos.
	 */
	private ArrayList<TipoIncidencias> cargaTiposIncidencias() {
		ArrayList<TipoIncidencias> lista = new ArrayList<TipoIncidencias>();
		// Both placeholders are bound below to strTipo and TIPO_AMBOS, so types for this kind of
		// incident and types for both kinds match, as long as they are active and enabled for
		// mobile use.
		String strWhere = TipoIncidencias.V_APLICABLE + " in (?, ?) and " + TipoIncidencias.B_ACTIVA + " = 1 and "
				+ TipoIncidencias.B_MOVILIDAD + " = 1";
		if (!cfg.isUsuAdminPlataforma())
			strWhere += " and " + TipoIncidencias.B_SOLO_ADMI_PLAT + " = 0";
		// After a partial delivery only types that apply to packages remain; ifNull makes a NULL
		// flag count as 0, so those types are excluded.
		if (!strListInciBultos.equals(""))
			strWhere += " and ifNull(" + TipoIncidencias.B_APLICABLE_BUL + ", 0) = 1";
		Cursor c = null;
		try {
			// Opened read-only; the finally block closes the cursor and the adapter even when
			// reading fails, and the list returned then holds the rows read before the error.
			PDACliente.getInstanceDBAdapter(context).open(false);
			c = PDACliente.getInstanceDBAdapter(context).query(false, TipoIncidencias.TABLE, null, strWhere,
					new String[]{strTipo, TipoIncidencias.TIPO_AMBOS}, null, null, TipoIncidencias.V_DES, null);
			if (c != null) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					TipoIncidencias tipo = new TipoIncidencias();
					tipo.setuGuid(c.getString(c.getColumnIndex(TipoIncidencias.U_GUID)));
					tipo.setvCod(c.getString(c.getColumnIndex(TipoIncidencias.V_COD)));
					tipo.setvDes(c.getString(c.getColumnIndex(TipoIncidencias.V_DES)));
					tipo.setvAplicable(c.getString(c.getColumnIndex(TipoIncidencias.V_APLICABLE)));
					// The flag columns are read as strings and turned into booleans by
					// Funciones.stringToBoolean.
					tipo.setbActiva(Funciones.stringToBoolean(c.getString(c.getColumnIndex(TipoIncidencias.B_ACTIVA))));
					tipo.setbMovilidad(Funciones.stringToBoolean(c.getString(c.getColumnIndex(TipoIncidencias.B_MOVILIDAD))));
					tipo.setbRequiereObs(Funciones.stringToBoolean(c.getString(c.getColumnIndex(TipoIncidencias.B_REQUIERE_OBS))));
					tipo.setbSoloAdmiPlat(Funciones.stringToBoolean(c.getString(c.getColumnIndex(TipoIncidencias.B_SOLO_ADMI_PLAT))));
					tipo.setbAplicableBul(Funciones.stringToBoolean(c.getString(c.getColumnIndex(TipoIncidencias.B_APLICABLE_BUL))));
					lista.add(tipo);
				}
			}
		} catch (Exception e) {
			DinaLog.logError("No se han podido obtener los tipos de incidencia.", e);
		} finally {
			if (c != null)
				c.close();
			PDACliente.getInstanceDBAdapter(context).close();
		}
		return lista;
	}

	/**
	 * Reads every row of the failed-pickup reason table ordered by I_ID, with no filter; on
	 * failure the list stays empty and the reason section is hidden.
	 */
	private ArrayList<VarGenMotIncRecFallida> cargaMotivos() {
		ArrayList<VarGenMotIncRecFallida> lista = new ArrayList<VarGenMotIncRecFallida>();
		Cursor c = null;
		try {
			PDACliente.getInstanceDBAdapter(context).open(false);
			c = PDACliente.getInstanceDBAdapter(context).query(false, VarGenMotIncRecFallida.TABLE, null, null, null,
					null, null, VarGenMotIncRecFallida.I_ID, null);
			if (c != null) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					VarGenMotIncRecFallida motivo = new VarGenMotIncRecFallida();
					motivo.setuGuid(c.getString(c.getColumnIndex(VarGenMotIncRecFallida.U_GUID)));
					motivo.setiId(c.getString(c.getColumnIndex(VarGenMotIncRecFallida.I_ID)));
					motivo.setvMotivo(c.getString(c.getColumnIndex(VarGenMotIncRecFallida.V_MOTIVO)));
					lista.add(motivo);
				}
			}
		} catch (Exception e) {
			DinaLog.logError("No se han podido obtener los motivos de recogida fallida.", e);
		} finally {
			if (c != null)
				c.close();
			PDACliente.getInstanceDBAdapter(context).close();
		}
		return lista;
	}

	/**
	 * Un tipo aplicable a bultos deja elegir los bultos del envío; si no, la incidencia es de todos.
	 */
	private void seleccionaTipoIncidencia(int position) {
		// The position indexes listTiposIncidencias, the same list given to the adapter, so the
		// row tapped and the type stored match.
		tipoSeleccionado = listTiposIncidencias.get(position);
		((ListView) findViewById(R.id.lv_tipos_incidencias)).setItemChecked(position, true);
		((TextView) findViewById(R.id.tv_incidencias_tipo_seleccionado)).setText(tipoSeleccionado.getvCod() + " - " + tipoSeleccionado.getvDes());
		if (listaBultosEnvio != null) {
			// After a partial delivery the selection was fixed in onCreate, so changing the type
			// leaves it as it is.
			if (strListInciBultos.equals("")) {
				// With three packages and a package-level type the popup opens with none selected;
				// with a type that is not package-level, or with a single package, every package
				// is selected at once.
				if (tipoSeleccionado.isbAplicableBul() && listaBultosEnvio.size() > 1) {
					muestraPopUpBultosEnvio();
				} else {
					for (EnvBultos bulto : listaBultosEnvio)
						bulto.setbSeleccionado(true);
				}
			}
			// The label and convenience button are refreshed because the allowed delivery depends
			// on the type code as well as on the packages.
			muestraBultosSeleccionados();
		}
	}

	/**
	 * @param listaBultos: Lista con los bultos a seleccionar
	 * @param boTodos: marca todos los bultos como seleccionados
	 */
	public void setListaBultosEnvio(ArrayList<EnvBultos> listaBultos, boolean boTodos) {
		// Replaces the list whose selection flags are read from now on and syncs the "all"
		// checkbox; it fails if the popup has never been built.
		this.listaBultosEnvio = listaBultos;
		((CheckBox) popUpDialogBultosEnvio.findViewById(R.id.ch_todos)).setChecked(boTodos);
	}

	private void muestraPopUpBultosEnvio() {
		// The selection is cleared so the user starts from none and must tick packages explicitly.
		for (EnvBultos bulto : listaBultosEnvio)
			bulto.setbSeleccionado(false);
		// Creamos nuevo popup de seleccion de bultos
		popUpDialogBultosEnvio = new Dialog(getDinaActivity());
		popUpDialogBultosEnvio.setCanceledOnTouchOutside(true);
		popUpDialogBultosEnvio.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popUpDialogBultosEnvio.setContentView(R.layout.pop_up_env_bultos);
		((TextView) popUpDialogBultosEnvio.findViewById(R.id.tv_bultos_envio)).setText(getResources().getString(R.string.incidencias_seleccion_bultos));
		((ListView) popUpDialogBultosEnvio.findViewById(R.id.lv_bultos_envio)).setAdapter(new BultosEnvioAdapter(getDinaActivity(), listaBultosEnvio, true));
		// Cancelling with back or a touch outside leaves no package selected, so saving fails with
		// the no-packages message until a type is tapped again and packages chosen.
		popUpDialogBultosEnvio.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				for (EnvBultos bulto : listaBultosEnvio)
					bulto.setbSeleccionado(false);
				muestraBultosSeleccionados();
			}
		});
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
		((TextView) popUpDialogBultosEnvio.findViewById(R.id.tv_todos)).setTypeface(font);
		// Marcar todos los bultos
		popUpDialogBultosEnvio.findViewById(R.id.ch_todos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox state is copied to every package and the adapter is given the list
				// again so the rows redraw.
				boolean boChecked = ((CheckBox) popUpDialogBultosEnvio.findViewById(R.id.ch_todos)).isChecked();
				for (EnvBultos bulto : listaBultosEnvio)
					bulto.setbSeleccionado(boChecked);
				((BultosEnvioAdapter) ((ListView) popUpDialogBultosEnvio.findViewById(R.id.lv_bultos_envio)).getAdapter()).actualizaBultosList(listaBultosEnvio);
			}
		});
		// Aceptar los bultos con incidencia
		popUpDialogBultosEnvio.findViewById(R.id.ic_accion_bultos_envio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup only closes with at least one package selected; otherwise a message is
				// shown and it stays open.
				if (!getListInciBultos().equals("")) {
					popUpDialogBultosEnvio.dismiss();
					muestraBultosSeleccionados();
				} else
					FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.sin_bultos_envio_seleccionado));
			}
		});
		popUpDialogBultosEnvio.show();
	}

	/**
	 * Muestra los bultos con incidencia y, si alguno lo permite para el tipo elegido, la entrega en
	 * punto de conveniencia.
	 */
	private void muestraBultosSeleccionados() {
		// Pickups have no packages, so there is no label to fill and the convenience button is
		// never shown.
		if (listaBultosEnvio == null)
			return;
		((TextView) findViewById(R.id.tv_incidencias_bultos)).setText(getResources().getString(R.string.incidencias_bultos, getListInciBultos()));
		ArrayList<EnvBultos> bultosInc = new ArrayList<EnvBultos>();
		for (EnvBultos bulto : listaBultosEnvio)
			if (bulto.isbSeleccionado())
				bultosInc.add(bulto);
		// The button appears only with a type chosen, at least one selected package, and
		// EnvBultosContadorInc agreeing for that type code and those packages.
		boolean boPuntoConv = tipoSeleccionado != null && bultosInc.size() > 0
				&& EnvBultosContadorInc.isPermiteEntrPuntoConv(context, envio, tipoSeleccionado.getvCod(), bultosInc);
		findViewById(R.id.btn_incidencias_punto_conveniencia).setVisibility(boPuntoConv ? View.VISIBLE : View.GONE);
	}

	private void muestraFotos() {
		((TextView) findViewById(R.id.tv_incidencias_fotos)).setText(getResources().getString(R.string.incidencias_fotos, listFotos.size()));
	}

	/**
	 * Tipo elegido, observaciones si el tipo las requiere y, en un envío, algún bulto.
	 */
	private boolean validaIncidencia() {
		if (tipoSeleccionado == null) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.incidencias_sin_tipo));
			return false;
		}
		// The text is passed through Funciones.getFormatString before the emptiness test, the same
		// way it is saved.
		if (tipoSeleccionado.isbRequiereObs() && Funciones.getFormatString(et_observaciones.getText().toString()).equals("")) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.incidencias_requiere_obs));
			return false;
		}
		// Pickups skip this check because their list is null; for shipments an empty joined string
		// means no package is selected.
		if (listaBultosEnvio != null && getListInciBultos().equals("")) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.sin_bultos_envio_seleccionado));
			return false;
		}
		return true;
	}

	/**
	 * Datos de la incidencia con un guid nuevo, con las claves que espera GrabaIncidenciaTask.
	 */
	private ContentValues getValoresIncidencia() {
		String strLatitud;
		String strLongitud;
		// In user-login mode the coordinates are saved as "0"; otherwise the current location is
		// used, falling back to the coordinates kept in the configuration when none is available.
		if (cfg.isLoginUsuario()) {
			strLatitud = "0";
			strLongitud = "0";
		} else {
			Location loc = CoordenadasListener.getInstance(this).getLocalizacion();
			if (loc != null) {
				strLatitud = Double.toString(loc.getLatitude());
				strLongitud = Double.toString(loc.getLongitude());
			} else {
				strLatitud = Double.toString(cfg.getLatitudEnvio());
				strLongitud = Double.toString(cfg.getLongitudEnvio());
			}
		}
		// A new random guid, in upper case, is made on each call, so the row saved and the photos
		// linked in grabaImagenes share the guid of the last call.
		strGuidIncidencia = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
		ContentValues cv = new ContentValues();
		// Pickup rows reuse the SincEnviosIncidencia constants for the shared columns; only the
		// foreign key differs and pickups carry no package list.
		cv.put(SincEnviosIncidencia.U_GUID, strGuidIncidencia);
		if (listaBultosEnvio != null) {
			cv.put(SincEnviosIncidencia.U_GUID_ENV, strGuid);
			cv.put(SincEnviosIncidencia.V_BULTOS, getListInciBultos());
		} else {
			cv.put(SincRecogidasIncidencia.U_GUID_REC, strGuid);
		}
		cv.put(SincEnviosIncidencia.V_COD, tipoSeleccionado.getvCod());
		// The device clock is shifted by the configured app-to-server difference; a difference of
		// 60000 ms stores a time one minute ahead of the device.
		cv.put(SincEnviosIncidencia.D_FEC, Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
		cv.put(SincEnviosIncidencia.V_OBS, Funciones.getFormatString(et_observaciones.getText().toString()));
		cv.put(SincEnviosIncidencia.V_LATITUD, strLatitud);
		cv.put(SincEnviosIncidencia.V_LONGITUD, strLongitud);
		// The second argument is 0 for a shipment and 1 for a pickup.
		cv.put(SincEnviosIncidencia.B_RETRASO, Funciones.compruebaRetrasoPlanificacion(context, strGuid, listaBultosEnvio != null ? 0 : 1));
		return cv;
	}

	/**
	 * Graba la incidencia para la siguiente sincronización y después sus fotos.
	 */
	private void grabaIncidencia() {
		if (!validaIncidencia())
			return;
		DinaLog.logInfo("Grabando incidencia del reparto " + strCodigo + " - " + strGuid + "... Tipo: " + tipoSeleccionado.getvCod());
		ContentValues cv = getValoresIncidencia();
		// Stays -1 when opening or inserting throws, which is also what insert returns on failure,
		// so both cases show the error and the screen stays open with its photos.
		long intInsertado = -1;
		try {
			PDACliente.getInstanceDBAdapter(context).open(true);
			intInsertado = PDACliente.getInstanceDBAdapter(context).insert(
					listaBultosEnvio != null ? SincEnviosIncidencia.TABLE : SincRecogidasIncidencia.TABLE, null, cv);
		} catch (Exception e) {
			DinaLog.logError("No se ha podido grabar la incidencia del reparto " + strCodigo + " - " + strGuid + ". ", e);
		} finally {
			PDACliente.getInstanceDBAdapter(context).close();
		}
		if (intInsertado == -1) {
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.incidencias_no_grabada));
		} else {
			// Activar aviso sincronizacion
			Constantes.AVISA_SINC_PEND = true;
			grabaImagenes();
		}
	}

	/**
	 * Guarda las fotos de la incidencia en DETALLE_INCIDENCIAS (se envían en la siguiente
	 * sincronización) y cierra. Se llama al grabar la incidencia y tras GrabaIncidencia en línea.
	 */
	public void grabaImagenes() {
		try {
			// One open covers all photos; a failed insert is logged and the loop goes on, while an
			// exception stops the remaining photos.
			PDACliente.getInstanceDBAdapter(context).open(true);
			for (File foto : listFotos) {
				DetalleIncidencias detalle = new DetalleIncidencias();
				detalle.setuGuidInci(strGuidIncidencia);
				detalle.setuGuidEnvRec(strGuid);
				detalle.setvNomFic(foto.getName());
				detalle.setvObs(Funciones.getFormatString(et_observaciones.getText().toString()));
				detalle.setvTabla(listaBultosEnvio != null ? "ENVIOS" : "RECOGIDAS");
				// Each detail row starts with its sync flag at 0.
				detalle.setbSinc(0);
				if (PDACliente.getInstanceDBAdapter(context).insert(detalle.getTable(), null, detalle.getValues()) == -1)
					DinaLog.logError("No se ha podido grabar la foto " + foto.getName() + " de la incidencia " + strGuidIncidencia);
			}
		} catch (Exception e) {
			DinaLog.logError("No se han podido grabar las fotos de la incidencia " + strGuidIncidencia + ". ", e);
		} finally {
			PDACliente.getInstanceDBAdapter(context).close();
		}
		// The pending flag is only raised here when there were photos to record.
		if (listFotos.size() > 0)
			Constantes.AVISA_SINC_PEND = true;
		listFotos.clear();
		// RESULT_OK lets the calling screen know the incident was saved before this one closes.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Puntos de conveniencia consultados (ConsultaPuntosConvenienciaTask): se eligen en el mapa.
	 */
	public void showPuntosConveniencia(String json) {
		Intent i = new Intent(this, PuntosConvenienciaActivity.class);
		i.putExtra("jsonPuntosConv", json);
		// The chosen point comes back through the RESULT_MAPA_PUNTOS_CONVENIENCIA branch of
		// onActivityResult.
		startActivityForResult(i, Constantes.RESULT_MAPA_PUNTOS_CONVENIENCIA);
	}

	private File getDirImagenes() {
		// Shipment and pickup photos are kept in separate directories, chosen by the same null
		// test on the package list.
		return listaBultosEnvio != null ? SincEnviosIncidencia.getDirImagenes() : SincRecogidasIncidencia.getDirImagenes();
	}

	/**
	 * Botón para hacer una foto de la incidencia con la cámara
	 */
	private View.OnClickListener realizaFoto() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// When no app can take pictures the tap does nothing.
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					File dirSD = getDirImagenes();
					// The return value is ignored, so an existing directory is fine.
					dirSD.mkdirs();
					// The name is a yyyyMMddHHmmss timestamp, "_" and the photo count plus one, so
					// the second photo gets "<timestamp>_2.jpeg".
					imagenFoto = new File(dirSD, new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + "_" + (listFotos.size() + 1) + ".jpeg");
					try {
						// The authority must match a FileProvider configured for the app, or
						// getUriForFile throws and no output file is passed.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseContext(), "com.sybero.envialianetmovil.provider", imagenFoto));
						takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					} catch (Exception e) {
						// Sin fichero de salida la cámara devuelve la miniatura
						DinaLog.logError("No se ha podido preparar el fichero de la foto " + imagenFoto.getName(), e);
					}
					// The camera is launched even when the output file could not be prepared,
					// relying on the thumbnail path in onActivityResult.
					startActivityForResult(takePictureIntent, Constantes.RESULT_INCIDENTAR_HACER_FOTO);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The null check ignores a camera result when no file was prepared for it.
			if (requestCode == Constantes.RESULT_INCIDENTAR_HACER_FOTO && imagenFoto != null) { // Foto de la incidencia
				try {
					// Si la camara no ha guardado el fichero se genera a partir de la miniatura
					if (!imagenFoto.exists() || imagenFoto.length() == 0) {
						// The thumbnail arrives in the "data" extra and is written as JPEG at
						// quality 100 into the prepared file.
						Bitmap bitmapPhoto = (Bitmap) data.getExtras().get("data");
						FileOutputStream outputStream = new FileOutputStream(imagenFoto);
						bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.close();
					} else {
						// Se reduce la foto para enviarla
						Bitmap bitmap = FuncionesAndroid.getBitmapDesdeUrl(imagenFoto.getAbsolutePath(), 480, 320);
						Bitmap bResized = bitmap.getHeight() > bitmap.getWidth() ? Bitmap.createScaledBitmap(bitmap, 320, 480, true)
								: Bitmap.createScaledBitmap(bitmap, 480, 320, true);
						FileOutputStream os = new FileOutputStream(imagenFoto);
						bResized.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.close();
					}
					// A photo is counted only after its file has been written; on an exception it
					// is left out of the count and out of the saved details.
					listFotos.add(imagenFoto);
					muestraFotos();
				} catch (Exception e) {
					DinaLog.logError("No se ha podido guardar la foto de la incidencia del reparto " + strCodigo + " - " + strGuid + ". ", e);
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha encontrado la imagen del reparto " + strCodigo);
				}
				// Cleared so a later result cannot reuse this file.
				imagenFoto = null;
			} else if (requestCode == Constantes.RESULT_MAPA_PUNTOS_CONVENIENCIA) { // Punto de conveniencia elegido en el mapa: incidencia en linea
				// The incident row gets a fresh guid plus the provider and point codes, and is
				// sent by GrabaIncidenciaTask instead of the local insert.
				PuntoConveniencia puntoConv = (PuntoConveniencia) data.getParcelableExtra("puntoConv");
				DinaLog.logInfo("Entrega del envío " + strCodigo + " en el punto de conveniencia " + puntoConv.getId());
				ContentValues cv = getValoresIncidencia();
				cv.put(PuntoConveniencia.V_COD_PROV_PUNTO_CONV, puntoConv.getIdPro());
				cv.put(PuntoConveniencia.V_COD_PUNTO_CONV, puntoConv.getId());
				new GrabaIncidenciaTask(this, cv).execute();
			}
		}
	}

	/**
	 * Une con ";" los bultos seleccionados, por ejemplo "001;003"
	 */
	private String getListInciBultos() {
		// Packages 001 and 003 selected give "001;003"; none selected, or a pickup, gives "",
		// which validation treats as no package chosen.
		StringBuilder listInciBultos = new StringBuilder();
		if (listaBultosEnvio != null) {
			for (EnvBultos bulto : listaBultosEnvio) {
				if (bulto.isbSeleccionado()) {
					if (listInciBultos.length() > 0)
						listInciBultos.append(";");
					listInciBultos.append(bulto.getvBul());
				}
			}
		}
		return listInciBultos.toString();
	}
}
