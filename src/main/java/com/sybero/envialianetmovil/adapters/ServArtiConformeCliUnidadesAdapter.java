/*
 * Lists the articles of a client conformity service as editable rows, each showing the article
 * description as a hint and its unit count in a text field. Pressing Enter in a field saves that
 * count to SINC_SERV_ARTI_CONFORME_CLI through the PDACliente database adapter. The save updates
 * the stored row for the same service and article, or inserts one when none exists. Rows are
 * recycled with a ViewHolder kept as the row's tag.
 */
package com.sybero.envialianetmovil.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.ServArtiConformeCliUnidades;
import com.sybero.envialianetmovil.entidades.SincServArtiConformeCli;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ServArtiConformeCliUnidadesAdapter extends BaseAdapter {
	
	private List<ServArtiConformeCliUnidades> servArtiConformeCliUnidades;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row bound most recently; the key listener never reads it.
	 */
	private ViewHolder holder;
	private Context context;
	private Typeface face;

	public ServArtiConformeCliUnidadesAdapter(List<ServArtiConformeCliUnidades> servArtiConformeCliUnidades, Context context){
		this.servArtiConformeCliUnidades = servArtiConformeCliUnidades;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// The font is loaded once here and applied to every row inflated later.
		face = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");
	}

	@Override
	public int getCount() {
		return servArtiConformeCliUnidades.size();
	}

	@Override
	public Object getItem(int position) {
		return servArtiConformeCliUnidades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ServArtiConformeCliUnidades servArti = servArtiConformeCliUnidades.get(position);
		// The key listener is only set when a view is first inflated; it reads the article from
		// the field's tag, which is set with the hint and text on every call.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item_arti_conforme_cli, null);
			holder = new ViewHolder();
			holder.til_articulo = (TextInputLayout)convertView.findViewById(R.id.til_articulo);
			holder.til_articulo.setTypeface(face);
			holder.et_unidades = (AppCompatEditText)convertView.findViewById(R.id.et_unidades);
			holder.et_unidades.setTypeface(face);
			// Labels the keyboard action key and ties it to the Enter key code that the listener
			// below checks.
			holder.et_unidades.setImeActionLabel("Guardar",KeyEvent.KEYCODE_ENTER);
			holder.et_unidades.setOnKeyListener(// Para controlar el enter y guardar las unidades (igual al intro del teclado)
					new View.OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							final ServArtiConformeCliUnidades servArti = (ServArtiConformeCliUnidades) v.getTag();
							// If the event is a key-down event on the "enter" button
							if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
									(keyCode == KeyEvent.KEYCODE_ENTER)) {
								try {
									PDACliente.getInstanceDBAdapter(context).open(true);
									ContentValues cv = new ContentValues();
	
									// Every save gets a new uppercase random UUID, so an update
									// also replaces the stored U_GUID with a fresh one.
									cv.put(SincServArtiConformeCli.U_GUID,  UUID.randomUUID().toString().toUpperCase(Locale.getDefault()));
									cv.put("V_COD_SERV", servArti.getvCodServ());
									cv.put("V_COD_ARTI", servArti.getvCodArti());
									cv.put("F_UNIDADES", Funciones.stringToFloat(((AppCompatEditText)v).getText().toString()));
									
									// The lookup chooses between update and insert by matching
									// both the article and the service code, with single quotes in
									// either value doubled by escaparSql.
									Cursor cUnidades = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_SERV_ARTI_CONFORME_CLI " +
											"WHERE V_COD_ARTI = '" + escaparSql(servArti.getvCodArti()) + "' " +
											"AND V_COD_SERV = '" + escaparSql(servArti.getvCodServ()) + "'");
									
									if(cUnidades!=null && cUnidades.getCount() > 0){
										// The update matches on the same service and article used
										// in the lookup.
										long lResultado = PDACliente.getInstanceDBAdapter(context).update("SINC_SERV_ARTI_CONFORME_CLI", cv,"V_COD_ARTI = '" + escaparSql(servArti.getvCodArti()) + "' " +
												"AND V_COD_SERV = '" + escaparSql(servArti.getvCodServ()) + "'", null);
                                        if (lResultado != -1) {
                                            DinaLog.logInfo("Se ha actualizado el articulo " + servArti.getuGuid() + ", " + servArti.getvCodArti() + ".");
                                        } else {
                                            DinaLog.logInfo("No se ha podido actualizar el articulo " + servArti.getuGuid() + ", " + servArti.getvCodArti() + ".");
                                        }
									}else{
										long lResultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_SERV_ARTI_CONFORME_CLI", null, cv);
										// A failed insert (result -1) is logged and also shown to
										// the user, which casts the context to Activity; a failed
										// update is only logged.
										if(lResultado == -1){
                                            DinaLog.logInfo("No se ha podido guardar las unidades " + servArti.getuGuid() + ", " + servArti.getvCodArti() + ".");
                                            FuncionesAndroid.mostrarMensajeError(((Activity)context).getLayoutInflater(), new Toast
                                                    (context),"No se ha podido guardar las unidades");
                                        }else
                                            DinaLog.logInfo("Guardado el articulo " + servArti.getuGuid() + ", " + servArti.getvCodArti() + ".");
									}
									cUnidades.close();
								} catch (Exception ex) {
                                    DinaLog.logInfo("No se ha podido guardar las unidades " + servArti.getuGuid() + ", " + servArti.getvCodArti() + ".",ex);
									FuncionesAndroid.mostrarMensajeError(((Activity)context).getLayoutInflater(), new Toast
											(context),"No se ha podido guardar las unidades.");
								}
								return true;
							}
							return false;
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hint, text and tag are set on every bind, so a recycled row shows and saves the article
		// it now holds.
		holder.til_articulo.setHint(servArti.getvDesArti());
		holder.et_unidades.setText(Funciones.FloatToStr(servArti.getfUnidades()));
		holder.et_unidades.setTag(servArti);
		return convertView;
	}

	// Duplica las comillas simples para poder usar el valor dentro de un literal SQL
	private static String escaparSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	private class ViewHolder {
		TextInputLayout til_articulo;
		AppCompatEditText et_unidades;
	}
}
