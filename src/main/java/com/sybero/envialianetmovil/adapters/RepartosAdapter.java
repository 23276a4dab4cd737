/*
 * Binds each Repartos record to a list_item_reparto row and sends a tap on a row to the detail
 * screen that matches its type. getView fills the row from the record and caches child views
 * through the nested ViewHolder helper. It picks a badge colour and a background colour, and shows
 * or hides the schedule, forecast, checkbox and count fields by type. The click handler captures
 * the row's code, guid, type and service label at bind time, then one of the three verDetalle
 * methods builds an Intent and starts it for a result on the hosting activity. Callers share the
 * backing list through getList, remove, insert and updateResults.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.DetalleRecogidaActivity;
import com.sybero.envialianetmovil.DetalleServicioUrbanoActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.RepartosListActivity;
import com.sybero.envialianetmovil.RepartosUsuListActivity;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.List;

public class RepartosAdapter extends BaseAdapter implements Filterable{

	private Context context;
	/**
	 * Backing list read by getCount, getItem and getView; getList returns this same object, remove
	 * and insert change it, and updateResults swaps it for another list.
	 */
	private List<Repartos> datos;
	/**
	 * Scratch value written only while binding a row whose type is TIPO_SERV_URB, then copied into
	 * that row's click handler; between calls it keeps whatever was written last.
	 */
	private String strServicio;
	
	/**Constructor
	 * 
	 * @param context
	 * @param datos
	 */
	public RepartosAdapter(Context context, List<Repartos> datos) {
		super();
		this.context = context;
		this.datos = datos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A recycled row keeps its old tag, so the ViewHolder cache attached to it is reused
	    // instead of rebuilt.
	    if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_reparto, parent,false);
	    }

		// The font is loaded from assets on every call and applied to most of the row's texts
		// below.
		Typeface face = Typeface.createFromAsset(context.getAssets(),"fonts/news-gothic-condensed.ttf");

		final Repartos reparto = datos.get(position);

		TextView item_tipo_serv = (TextView)ViewHolder.get(convertView, R.id.tipo_serv);
		item_tipo_serv.setText(reparto.getTipoServicio());

		// Badge colour: green for an envío, red for a recogida, blue for any other type.
		if(reparto.getTipo()==Repartos.TIPO_ENVIO)
			item_tipo_serv.setBackgroundResource(R.drawable.circulo_verde);
		else if(reparto.getTipo()==Repartos.TIPO_RECOGIDA)
			item_tipo_serv.setBackgroundResource(R.drawable.circulo_rojo);
		else
			item_tipo_serv.setBackgroundResource(R.drawable.circulo_azul);

		item_tipo_serv.setTypeface(face);

		// Reset to white first because the row may be recycled from an envío with a coloured
		// background; only envíos can change it below.
		ViewHolder.get(convertView, R.id.cll_item_reparto)
				.setBackgroundColor(context.getResources().getColor(R.color.blanco));

		// Solo pintamos los envíos (Tipo=0)
		if(reparto.getTipo()==Repartos.TIPO_ENVIO){
			// The first matching flag wins: punto de conveniencia gives green, a priority service
			// red, a modified destination address blue, a non-empty horario yellow and orden 9999
			// white; with none of these the white from above stays.
			if(reparto.isbPuntoConv())
				ViewHolder.get(convertView, R.id.cll_item_reparto)
						.setBackgroundColor(context.getResources().getColor(R.color.verde_100));
			else if(reparto.isbTipoServPrio())
				ViewHolder.get(convertView, R.id.cll_item_reparto)
						.setBackgroundColor(context.getResources().getColor(R.color.rojo_100));
			else if(reparto.isbDirDesModDes())
				ViewHolder.get(convertView, R.id.cll_item_reparto)
						.setBackgroundColor(context.getResources().getColor(R.color.azul_100));
			else if(reparto.getHorario()!=null && !reparto.getHorario().equals(""))
				ViewHolder.get(convertView, R.id.cll_item_reparto)
						.setBackgroundColor(context.getResources().getColor(R.color.amarillo_100));
			else if(reparto.getOrden() == 9999)
				ViewHolder.get(convertView, R.id.cll_item_reparto)
						.setBackgroundColor(context.getResources().getColor(R.color.blanco));
		}
		
		TextView item_codigo_reparto = (TextView)ViewHolder.get(convertView, R.id.codigo_reparto);
        // Urban service rows show the code followed by their numbering, as codigo-numReg/totalReg
        // with both counts passed through completarCerosIzq at width 2; the same text is kept in
        // strServicio for the detail screen.
        if(reparto.getTipo()==Repartos.TIPO_SERV_URB){
        	item_codigo_reparto.setText(reparto.getCodigo().concat("-").concat(Funciones.completarCerosIzq(2, reparto.getNumReg()))
        			.concat("/").concat(Funciones.completarCerosIzq(2, reparto.getTotalReg())));
        	strServicio = reparto.getCodigo() + "-" + 
        			Funciones.completarCerosIzq(2,reparto.getNumReg()) + "/" + 
        			Funciones.completarCerosIzq(2, reparto.getTotalReg());
        }
        else
        	item_codigo_reparto.setText(reparto.getCodigo());
		item_codigo_reparto.setTypeface(face,Typeface.BOLD);
		
		// Captured as final locals so the listener below uses this row's values even after the
		// view is rebound to another record.
		final String strCodReparto = reparto.getCodigo();
		final String strGuid = reparto.getGuid();
		final int iTipoReparto = reparto.getTipo();
		// Servicio de esta fila, para no depender del último que se haya pintado
		final String strServicioReparto = strServicio;
		
		// The listener is set on every bind and replaces the one left by the previous record on a
		// recycled row; type 0 opens the envío detail, 1 the recogida detail, 2 the urban service
		// detail with guid and service label, and any other type does nothing.
		ViewHolder.get(convertView, R.id.reparto).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(iTipoReparto == 0)
					verDetalleEnvio(strCodReparto);
				else if(iTipoReparto == 1)
					verDetalleRecogida(strCodReparto);
				else if(iTipoReparto == 2)
					verDetalleLocal(strGuid, strServicioReparto);
			}
		});
		
		TextView item_destinatario=(TextView)ViewHolder.get(convertView, R.id.destinatario);
		item_destinatario.setText(reparto.getNombre());
		item_destinatario.setTypeface(face);
		
		TextView item_direccion=(TextView)ViewHolder.get(convertView, R.id.direccion);
		// The address line joins direccion, poblacion and cPostal, separated by a comma and a
		// space.
		item_direccion.setText(
				reparto.getDireccion().concat(", ")
				.concat(reparto.getPoblacion()).concat(", ")
				.concat(reparto.getcPostal())
				);
		item_direccion.setTypeface(face);
		
		TextView item_horario=(TextView)ViewHolder.get(convertView, R.id.horario);
		// Blank means null or only whitespace after trim, and then the schedule text is hidden;
		// the clock icon below appears only for type 0 rows that have a schedule.
		if(reparto.getHorario()!=null && !reparto.getHorario().trim().equals("")){
			item_horario.setVisibility(View.VISIBLE);
			item_horario.setText(reparto.getHorario());
			item_horario.setTypeface(face);
			item_horario.setTypeface(face,Typeface.BOLD);
		}
		else{
			item_horario.setVisibility(View.GONE);
		}

		ImageView iv_horario = (ImageView)ViewHolder.get(convertView, R.id.iv_horario);
		if(reparto.getHorario()!=null && !reparto.getHorario().trim().equals("") && iTipoReparto == 0){
			iv_horario.setVisibility(View.VISIBLE);
		}else{
			iv_horario.setVisibility(View.GONE);
		}
		
		TextView item_prevision=(TextView)ViewHolder.get(convertView, R.id.prevision);
		// The forecast line gets a fixed prefix and is hidden when the value is null or blank.
		if(reparto.getvPrevision()!=null && !reparto.getvPrevision().trim().equals("")){
			item_prevision.setVisibility(View.VISIBLE);
			item_prevision.setText("Previsión: ".concat(reparto.getvPrevision()));
			item_prevision.setTypeface(face);
			item_prevision.setTypeface(face,Typeface.BOLD);
		}
		else{
			item_prevision.setVisibility(View.GONE);
		}
		
		TextView item_bultos=(TextView)ViewHolder.get(convertView, R.id.bultos);
		// The singular is used only for exactly 1, so 0 and 2 both get "bultos"; the destinos
		// label below follows the same rule.
		if(reparto.getBultos() == 1)
			item_bultos.setText(String.valueOf(reparto.getBultos()).concat(" bulto"));
		else
			item_bultos.setText(String.valueOf(reparto.getBultos()).concat(" bultos"));
		item_bultos.setTypeface(face);
		
		TextView item_numero_destinos=(TextView)ViewHolder.get(convertView, R.id.numero_destinos);
		if(reparto.getNumDes()==1)
			item_numero_destinos.setText(String.valueOf(reparto.getNumDes()).concat(" destino"));
		else
			item_numero_destinos.setText(String.valueOf(reparto.getNumDes()).concat(" destinos"));
		item_numero_destinos.setTypeface(face);
		
		TextView item_cobro=(TextView)ViewHolder.get(convertView, R.id.cobro);
		// The amount is shown through String.valueOf with a euro sign added, with no other
		// formatting.
		item_cobro.setText(String.valueOf(reparto.getCobro()).concat(" €"));
		item_cobro.setTypeface(face,Typeface.BOLD);
		
		TextView item_fecha=(TextView)ViewHolder.get(convertView, R.id.fecha);
		item_fecha.setText(reparto.getFechaHoraAsig());
		item_fecha.setTypeface(face);
		
		CheckedTextView ch_reparto=(CheckedTextView)ViewHolder.get(convertView, R.id.ch_reparto);
		
		// Envíos that need DNI validation hide and disable the checkbox; other envíos show it
		// enabled but not focusable, so it does not take focus from the row. Recogidas and urban
		// services always hide it.
		if(iTipoReparto == 0){
			if(reparto.isbValidaDni()){
				ch_reparto.setVisibility(View.GONE);
				ch_reparto.setFocusable(true);
				ch_reparto.setEnabled(false);
			}else{
				ch_reparto.setVisibility(View.VISIBLE);
				ch_reparto.setFocusable(false);
				ch_reparto.setEnabled(true);
			}
		}else if(iTipoReparto == 2 || iTipoReparto == 1){
			ch_reparto.setVisibility(View.GONE);
			ch_reparto.setFocusable(true);
			ch_reparto.setEnabled(false);
		}
		
		// Urban service rows hide the bultos, destinos and cobro fields; every other type shows
		// them again, which undoes a hide left on a recycled row.
		if(iTipoReparto == 2){
	        item_bultos.setVisibility(View.GONE);
	        item_numero_destinos.setVisibility(View.GONE);
	        item_cobro.setVisibility(View.GONE);
		}else{
	        item_bultos.setVisibility(View.VISIBLE);
	        item_numero_destinos.setVisibility(View.VISIBLE);
	        item_cobro.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}
	

	/**
	 * Convenience class for holding data elements in getView(). More efficient
	 * than directly calling findViewById().
	 */
	public static class ViewHolder {
		/**
		 * Caches child views in a SparseArray stored as the row view's tag, keyed by view id; the
		 * first lookup of an id calls findViewById and later lookups return the cached view. The
		 * row's tag therefore belongs to this helper, and setting it to anything else makes the
		 * cast fail.
		 */
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	@Override
	public int getCount() {
		return datos.size();
	}

	@Override
	public Object getItem(int position) {
		return datos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the record's orden value rather than its position.
		return datos.get(position).getOrden();
	}

	// Metodos que permite eliminar un objeto de la lista
	public void remove(Repartos object) {
	    // Changes only the list, so the caller must call notifyDataSetChanged for the ListView to
	    // redraw; insert below works the same way and follows the index rules of List.add.
	    datos.remove(object);
	}
	
	 // Metodos que permite insertar un objeto en la lista 
	public void insert(Repartos object, int index) {
	    datos.add(index, object);
	}
	
	/**
	 * Returns the live backing list, not a copy, so changes made through it affect the rows shown.
	 */
	public List<Repartos> getList(){
		return datos;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	/**
	 * Replaces the backing list with the given one and redraws; later remove and insert calls act
	 * on this new list.
	 */
	public void updateResults(List<Repartos> results) {
		datos = results;
		//Triggers the list update
		notifyDataSetChanged();
	}
	
	/**
	 * Vibrates, then opens the envío detail with the set of buttons it should show; the screen
	 * starts only when the context is RepartosListActivity or RepartosUsuListActivity, which
	 * receives RESULT_DETALLE_REPARTO back.
	 */
	private void verDetalleEnvio(String strCodEnvio){
		Vibrate.execute();

		Intent intent = new Intent (context,DetalleEnvioActivity.class);
		intent.putExtra("envio", strCodEnvio);
		intent.putExtra("verBtnEntregar", true);
		intent.putExtra("verBtnDetalleAmp", true);
		intent.putExtra("verBtnCrearIncidencia", true);
		intent.putExtra("verBtnCapturarSello", true);
		intent.putExtra("verBtnVerFotosIncidencias", false);
		intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
		intent.putExtra("verBtnFirmar", true);
		intent.putExtra("estadoBultosEnvio", "ESTADO_BULTOS_REPARTO");

		if(context instanceof RepartosListActivity)
			((RepartosListActivity)context).startActivityForResult(intent, Constantes.RESULT_DETALLE_REPARTO);
		else if(context instanceof RepartosUsuListActivity)
			((RepartosUsuListActivity)context).startActivityForResult(intent, Constantes.RESULT_DETALLE_REPARTO);
	}

	/**
	 * Same flow as verDetalleEnvio but for a recogida, with its own button flags and the same
	 * request code.
	 */
	private void verDetalleRecogida(String strCodRecogida){
		Vibrate.execute();

		final Intent intent = new Intent (context,DetalleRecogidaActivity.class);
		intent.putExtra("recogida", strCodRecogida);

		intent.putExtra("verBtnEntregar", true);
		intent.putExtra("verBtnCrearIncidencia", true);
		intent.putExtra("verBtnDetalleAmp", true);
		intent.putExtra("verBtnVerFotosIncidencias", false);
		intent.putExtra("verbtnVerDestinos", true);
		intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);

		if(context instanceof RepartosListActivity)
			((RepartosListActivity)context).startActivityForResult(intent, Constantes.RESULT_DETALLE_REPARTO);
		else if(context instanceof RepartosUsuListActivity)
			((RepartosUsuListActivity)context).startActivityForResult(intent, Constantes.RESULT_DETALLE_REPARTO);
	}

	/**
	 * Opens the urban service detail with the row's guid and its codigo-numReg/totalReg label; the
	 * result comes back under RESULT_DETALLE_SERVICIO_LOCAL.
	 */
	private void verDetalleLocal(final String strGuid, final String strServicio){
		Vibrate.execute();

		Intent intent = new Intent(context,DetalleServicioUrbanoActivity.class);
		intent.putExtra("guid", strGuid);
		intent.putExtra("servicio", strServicio);

		intent.putExtra("verBtnEntregar", true);
		intent.putExtra("verBtnAceptar", true);
		intent.putExtra("verBtnCrearIncidencia", true);
		intent.putExtra("verBtnFirmar", true);
		intent.putExtra("verBtnReasignarRepartidor", true);
		intent.putExtra("verBtnComprobante", true);

		if(context instanceof RepartosListActivity)
			((RepartosListActivity)context).startActivityForResult(intent, Constantes.RESULT_DETALLE_SERVICIO_LOCAL);
		else if(context instanceof RepartosUsuListActivity)
			((RepartosUsuListActivity)context).startActivityForResult(intent, Constantes.RESULT_DETALLE_SERVICIO_LOCAL);
	}
}
