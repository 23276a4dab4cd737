/*
 * Shows a menu with two options. The first opens a full-screen popup where the user filters
 * Repartidores records by typing, picks one in an RTSpinner and confirms, which starts a
 * ConsultaResumenRepTask for that code. The second opens TrazabilidadActivity for the reception
 * reading point, but only if PuntoLec finds it. The field strCodRepSelect carries the chosen code
 * between the popup's watcher, spinner, accept button and onActivityResult. An empty string there
 * means nothing is chosen.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.task.ConsultaResumenRepTask;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Vibrate;
import com.sybero.envialianetmovil.utils.rtspinner.RTSpinner;

import java.util.List;

public class TraficoMenuActivity extends DinaActivity {

	private Configuracion cfg;
	/**
	 * Code of the chosen Repartidores entry. It stays null until the popup first opens, and after
	 * that an empty string marks no selection.
	 */
	private String strCodRepSelect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        DinaLog.logInfo("Abriendo la actividad de menu tráfico...");
        
        setContentView(R.layout.activity_trafico_menu);
               
        // Supplies the reception reading point that the trace option checks and passes on.
        cfg = new Configuracion(this.getBaseContext());
        
        Typeface tf = Typeface.createFromAsset(this.getAssets(),  "fonts/news-gothic-condensed.ttf");

        TextView textView = (TextView) findViewById(R.id.tv_menu_trafico_resumen);
        textView.setTypeface(tf);
        
        findViewById(R.id.ll_menu_trafico_resumen).setOnClickListener(this.onClickListenerRepartidor());
        
        textView = (TextView) findViewById(R.id.tv_menu_trafico_trazar);
        textView.setTypeface(tf);
        
        findViewById(R.id.ll_menu_trafico_trazar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The request code sent here is RESULT_TRAZABILIDAD, which onActivityResult below
				// does not act on.
				if (PuntoLec.isExistePuntoLect(getBaseContext(), cfg.getPuntoLecRecepcion())) {
					Intent intent = new Intent(getBaseContext(),TrazabilidadActivity.class);
					intent.putExtra("puntoLect", cfg.getPuntoLecRecepcion());
					intent.putExtra("tipoTraza", Constantes.TIPO_TRAZA.RECEPCION);
					startActivityForResult(intent, Constantes.RESULT_TRAZABILIDAD);
				} else {
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No encontrado el punto de lectura de recepción");			
				}

			}
		});     
        
        DinaLog.logInfo("Hecho, abierta la actividad de menu tráfico.");

	}
	
	/**
	 * Each click builds a new Dialog with fresh listeners. Only strCodRepSelect is shared with
	 * earlier popups, and it is reset before this one is shown.
	 */
	protected View.OnClickListener onClickListenerRepartidor () {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Vibrate.execute();
				
				final Dialog popUpDialog = new Dialog(TraficoMenuActivity.this,android.R.style.Theme_NoTitleBar_Fullscreen);
				popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				popUpDialog.setContentView(R.layout.pop_up_repartidor);
								
				Typeface tf = Typeface.createFromAsset(getAssets(),  "fonts/news-gothic-condensed.ttf");

				TextView textView = (TextView) popUpDialog.findViewById(R.id.tv_titulo_pop_up);
				textView.setTypeface(tf);

				textView = (TextView) popUpDialog.findViewById(R.id.tv_cerrar);
				textView.setTypeface(tf);
				
				textView = (TextView) popUpDialog.findViewById(R.id.tv_aceptar);
				textView.setTypeface(tf);
				
				EditText editText = (EditText) popUpDialog.findViewById(R.id.et_filtro);
				
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						
						// Each edit queries again with the whole current text as the filter, so
						// typing "1" then "12" runs two queries. When a query finds nothing, only
						// an error toast appears, and the spinner and strCodRepSelect keep their
						// previous values.
						List <Repartidores> listRepartidores = Repartidores.getRepartidores(getBaseContext(), s.toString());
						
						if (listRepartidores.size() > 0) {
							
							strCodRepSelect = listRepartidores.get(0).getvCod();
							
							((RTSpinner)popUpDialog.findViewById(R.id.rtspinner)).attachDataSource(listRepartidores);
							
							((RTSpinner)popUpDialog.findViewById(R.id.rtspinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> arg0,View arg1, int position, long id) {
									// The position indexes the list from this same pass, because
									// the listener is registered again with each new list.
									strCodRepSelect = listRepartidores.get(position).getvCod();
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
									strCodRepSelect = "";
								}
								
							});
							
							// Setting the code again after the listener is attached keeps it equal
							// to the first entry, whether or not setSelectedIndex triggers the
							// listener.
							strCodRepSelect = listRepartidores.get(0).getvCod();
		                    ((RTSpinner)popUpDialog.findViewById(R.id.rtspinner)).setSelectedIndex(0);  
						
						} else {
							
							FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se encuentra repartidores.");
							
						}
						
					}
				});
				
				// Android's setText fires the watcher attached above, so this runs one query with
				// an empty filter. If that query returns rows, the spinner is filled and the first
				// entry is preselected before the popup appears. This depends on the watcher being
				// added before setText.
				strCodRepSelect = "";
				editText.setText(strCodRepSelect);
                
                popUpDialog.findViewById(R.id.tv_aceptar).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Vibrate.execute();
						
						// Blocks the query when no entry was picked or when the spinner reported
						// nothing selected.
						if (strCodRepSelect.equals("")) {
							
							FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Codigo incorrecto");
							
						} else {
							
							// The popup is closed before the task starts. The thread pool executor
							// lets the task run alongside other AsyncTasks instead of on the
							// default serial queue.
							popUpDialog.dismiss();
		                	
							ConsultaResumenRepTask consultaResumenRepTask = new ConsultaResumenRepTask(getDinaActivity(), strCodRepSelect);	
							consultaResumenRepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);							
							
						}
						
					}
				});
                
                popUpDialog.findViewById(R.id.tv_cerrar).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						popUpDialog.dismiss();
					}
				});
                                    
                popUpDialog.show();
								
			}
		};
		
	}
	
	@Override
	protected void onActivityResult( int requestCode,int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
    	// Runs the summary query again for the last selected code, but only when the request code
    	// is RESULT_RESUMEN_REPARTIDOR and the result is RESULT_OK.
    	if( requestCode == Constantes.RESULT_RESUMEN_REPARTIDOR && resultCode == Activity.RESULT_OK ){
    		
    		ConsultaResumenRepTask consultaResumenRepTask = new ConsultaResumenRepTask(getDinaActivity(), strCodRepSelect);	
    		consultaResumenRepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	
	}


}
