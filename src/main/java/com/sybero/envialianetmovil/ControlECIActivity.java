/*
 * A delivery-control screen: the user picks a delivery person from a filterable spinner, then
 * enters a tracking code by keyboard or scanner, and each valid code is sent to ControlECITask
 * together with the selected person's code. Pressing Enter, or a scan result, adds a newline that
 * the shared TextWatcher treats as the signal to process the reading. The spinner listener writes
 * strRepartidor and the watcher reads it. The public muestraMensaje methods turn tv_mensaje_error
 * into a coloured banner with a sound. While the screen is resumed it also shows push
 * notifications received by local broadcast, and it handles "REP" intents both at creation and on
 * a new intent.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.services.Services;
import com.sybero.envialianetmovil.task.ControlECITask;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;
import com.sybero.envialianetmovil.utils.rtspinner.RTSpinner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlECIActivity extends DinaActivity {

	//Variables
	private Context context;
	/**
	 * Filled by cargaRepartidores; its selection listener keeps strRepartidor in step with the
	 * chosen entry.
	 */
	private RTSpinner sp_repartidores;
	private EditText et_lectura_trazabilidad;
	/**
	 * Code sent with every reading. Each load that finds entries sets it to the first entry's
	 * code, and it becomes "" when nothing is selected. If no load has ever found entries it stays
	 * null.
	 */
	private String strRepartidor;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	/**
	 * Processes a reading only once the text holds a newline. Plain typing without Enter just
	 * accumulates in the field.
	 */
	private TextWatcher tw = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {

			// The newline check is done before stripping, so "AB12\n" counts as a submitted
			// reading but "AB12" does not.
			boolean flagSoloEnter = s.toString().contains("\n");
			// Spaces are removed everywhere, not only at the ends, so "AB 12\n" becomes "AB12".
			String strTrazabilidad = s.toString().replace(" ","").replace("\n","");


			// Up to 40 characters are accepted. A submitted reading of 41 or more characters, or
			// one that is empty after stripping, falls to the else-if branch instead.
			if(!strTrazabilidad.equals("") && flagSoloEnter && strTrazabilidad.length() <= 40)
			{
				//Si tiene la longitud adecuada, ejecuto la llamada al servicio
				findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);

				// Matches any character outside ASCII letters and digits, so find() returning true
				// means the reading is rejected; for example "AB-12" fails and "AB12" passes.
				Pattern p = Pattern.compile("[^A-Za-z0-9]");
				Matcher m = p.matcher(strTrazabilidad);
				if(!m.find())
				{
					ControlECITask t = new ControlECITask(getDinaActivity(), strTrazabilidad,strRepartidor);
					t.executeOnExecutor(ControlECITask.THREAD_POOL_EXECUTOR);
					// Clearing the field fires this watcher again with empty, newline-free text,
					// so neither branch runs and no loop occurs.
					et_lectura_trazabilidad.setText("");
					findViewById(R.id.et_lectura_trazabilidad).requestFocus();
				}
				else
				{
					//Sino NO ejecuto el servicio porque no tiene caracteres validos
					//Sonidos
					SoundManager.playSound(2, 1);
					findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
					et_lectura_trazabilidad.setText("");
					// Invalid characters: error sound, field cleared and keyboard hidden, and no
					// task is started.
					Funciones.ocultaTeclado(ControlECIActivity.this);
				}
			}
			else if(flagSoloEnter)
			{
				//Sonidos
				SoundManager.playSound(2, 1);
				// Reached when Enter was pressed but the stripped text is empty or longer than 40
				// characters.
				findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
				et_lectura_trazabilidad.setText("");
				Funciones.ocultaTeclado(ControlECIActivity.this);
			}

		}
	};

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.activity_control_eci);

		//Variables
		context = getDinaActivity().getBaseContext();
		Typeface typeFaceNormal = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");

		//Cargando componentes del layout
		findViewById(R.id.tv_mensaje_error).setVisibility(View.GONE);
		sp_repartidores = findViewById(R.id.rtspinner_repartidores);
		et_lectura_trazabilidad = findViewById(R.id.et_lectura_trazabilidad);
		et_lectura_trazabilidad.setTypeface(typeFaceNormal);
		// Attached before the key listener below, which relies on this watcher to act on the
		// newline it appends.
		et_lectura_trazabilidad.addTextChangedListener(tw);

		//Captura cuando se presiona el enter y modifica el contenido de la caja de texto poniendo un salto de linea
		//para ser capturado por el TextWatcher
		et_lectura_trazabilidad.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int event_key, KeyEvent event)
			{
				// Filtering on ACTION_DOWN makes one Enter press append only one newline instead
				// of also acting on key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						//Cuando se pulsa Enter salto de linea
						String instr = et_lectura_trazabilidad.getText().toString();
						// Replacing the whole text fires the watcher's afterTextChanged, which
						// does the processing and clears the field.
						et_lectura_trazabilidad.setText(instr.concat("\n"));
					}
				}
				// Returning false leaves the event unconsumed, so the EditText still receives the
				// key as well.
				return false;
			}
		});


		findViewById(R.id.et_lectura_trazabilidad).requestFocus();

		findViewById(R.id.ic_accion_trazabilidad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				//Lanza Scan
				Funciones.scan(getDinaActivity());
            }
        });

		//Sincronizacion manual
		findViewById(R.id.ic_accion_sincronizar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				// Starts a manual synchronisation through the shared Services instance, passing
				// true.
				Services.getInstance(context,getDinaActivity()).sincronizaManual(true);
			}
		});



 		((EditText) findViewById(R.id.et_filtro_repartidores)).addTextChangedListener(new TextWatcher()
        {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
                // Every edit to the filter reloads the spinner with the matching entries.
                cargaRepartidores(s.toString());
            }
        });
        
        //Lleno repartidores
        sp_repartidores.setVisibility(View.INVISIBLE);
        // Both views start hidden; cargaRepartidores makes them visible again even when no entries
        // are found.
        findViewById(R.id.et_filtro_repartidores).setVisibility(View.INVISIBLE);
        cargaRepartidores(((EditText) findViewById(R.id.et_filtro_repartidores)).getText().toString());


		//*************************** Push notifications
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());

				// Copies the intent extras into a Notificacion and shows it. Any other action is
				// only logged.
				if ("push_notificacion_repartidor".equals(intent.getAction())) {

					Notificacion n = new Notificacion();

					n.setTitulo(intent.getStringExtra("titulo"));
					n.setMensaje(intent.getStringExtra("mensaje"));
					n.setUrlImagen(intent.getStringExtra("urlImagen"));
					n.setFechaHora(intent.getStringExtra("fechaHora"));
					n.setEnlace(intent.getStringExtra("enlace"));

					//Llama a NotificacionesUtils
					NotificacionesUtils r = new NotificacionesUtils(getDinaActivity());

					//Muestra la notificacion
					r.muestraNotificacion(n.getTitulo(), n.getMensaje(), n.getUrlImagen(),n.getEnlace(),getDinaActivity());
				}
				else
				{
					DinaLog.logInfo("intent.getAction()");
				}
			}
		};
		//Compruebo el Intent por si viene una notificacion push de repartidor
		if (getIntent() != null && getIntent().getAction() != null) {
			// Handles a "REP" intent that started the activity; onNewIntent handles the same
			// action when the existing instance is reused.
			if (getIntent().getAction().equals("REP")) {
				NotificacionesUtils r = new NotificacionesUtils(getDinaActivity());
				r.compruebaNotificacion(getIntent(), getDinaActivity());
			}
		}
		//***************************
	}




	/**
	 * Reloads the entries matching strFiltro. When the list is non-empty it attaches it, installs
	 * the selection listener and selects the first entry.
	 */
	private void cargaRepartidores(String strFiltro)
    {
		DinaLog.logInfo("Cargando repartidores...");

        final List<Repartidores> listRepartidores = Repartidores.getRepartidores(context, strFiltro);

        sp_repartidores.setVisibility(View.VISIBLE);
        findViewById(R.id.et_filtro_repartidores).setVisibility(View.VISIBLE);

        if(listRepartidores.size() > 0)
        {
        	sp_repartidores.attachDataSource(listRepartidores);

	        // A new listener is installed on each load and captures that load's list, so positions
	        // index the list currently shown.
	        sp_repartidores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id_seleccionado)
	            {
	            	// After a selection, focus returns to the reading field so the next scan or
	            	// typed code goes there.
	            	strRepartidor = listRepartidores.get(posicion).getvCod();
	            	findViewById(R.id.et_lectura_trazabilidad).requestFocus();
	            }
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					strRepartidor = "";
				}
	        });
	        
        	// Set directly so a code is available for the next reading without waiting for a
        	// selection callback.
        	strRepartidor = listRepartidores.get(0).getvCod();

	        //Nos posicionamos sobre el primero
	        sp_repartidores.setSelectedIndex(0);
        }
        else
        {
	        // With no matches strRepartidor is left unchanged and an error toast is shown.
	        FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context),
	        		"No se encuentra repartidores.");
        }
        DinaLog.logInfo("Hecho, cargado repartidores.");
    }


	//Muestra mensaje de que la ECI se debe devolver.
	public void muestraMensajeDevolverECI()
	{
		// The only outcome that plays sound 1 on a green banner; the other messages use sound 2.
		SoundManager.playSound(1, 1);

	    ((TextView) findViewById(R.id.tv_mensaje_error)).setText(getResources().getString(R.string.devolver_eci));
	    findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable( R.drawable.border_verde));
		((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
		((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
		findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
	}


	//Muestra mensaje de que la ECI no se debe devolver.
	public void muestraMensajeNoDevolverECI()
	{
		SoundManager.playSound(2, 1);

	    ((TextView) findViewById(R.id.tv_mensaje_error)).setText(getResources().getString(R.string.no_devolver_eci));
	    findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable( R.drawable.border_rojo));
	    ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
		((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
		findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
	}


	//Muestra mensaje de que la ECI es de un cliente distinto.
	public void muestraMensajeClienteDistintoECI()
	{
		SoundManager.playSound(2, 1);

	    ((TextView) findViewById(R.id.tv_mensaje_error)).setText(getResources().getString(R.string.cliente_distinto_eci));
	    // Yellow background with black text; the other banners use white text.
	    findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable( R.drawable.border_amarillo));
	    ((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.negro));
		((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
		findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
	}


    /**
     * Shows the caller's text on the same red banner and sound as the no-return message.
     */
    public void muestraMensajeError(String strError)
    {
		SoundManager.playSound(2, 1);

	    ((TextView) findViewById(R.id.tv_mensaje_error)).setText(strError);
	    ((TextView) findViewById(R.id.tv_mensaje_error)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.tv_mensaje_error)).setTextColor(getResources().getColor(R.color.blanco));
	    findViewById(R.id.tv_mensaje_error).setBackground(getResources().getDrawable( R.drawable.border_rojo));
	    findViewById(R.id.tv_mensaje_error).setVisibility(View.VISIBLE);
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results for the scan request code are processed; cancelled scans are
		// ignored.
		if(requestCode==Constantes.RESULT_SCAN && resultCode == Activity.RESULT_OK)
		{
			// A missing SCAN_RESULT extra becomes "", which the watcher then handles as an empty
			// Enter.
			String lectura = Funciones.isNull(data.getStringExtra("SCAN_RESULT"),"");
			//La lectura del scanner se procesa como si se hubiera pulsado Enter
			tw.afterTextChanged(new SpannableStringBuilder(lectura+"\n"));
		}
	}

	@Override
	protected void onResume()
	{	
		super.onResume();

		//Preparamos sonidos y los cargamos
		final SoundManager sm = SoundManager.getInstance();
		// Sounds are initialised and loaded again on every resume and released only in onDestroy.
		sm.initSounds(getBaseContext());
		sm.loadSounds();

		//Registro los eventos de los push para esta Activity
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("push_notificacion_repartidor"));

		//Borro las notificaciones del menu
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}

	@Override
	protected void onPause() {
		// Remove registration broadcast receiver
		LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs after super.onDestroy and releases the sounds loaded in onResume.
		SoundManager.cleanup();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getAction() != null) {
			// Same "REP" handling as in onCreate, for intents delivered to an instance that is
			// already running.
			if(intent.getAction().equals("REP"))
			{
				NotificacionesUtils r = new NotificacionesUtils(getDinaActivity());
				r.compruebaNotificacion(intent, getDinaActivity());
			}
		}
	}
}
