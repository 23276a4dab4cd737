/*
 * Lists couriers for an urban service and lets the user either call a courier or reassign the
 * service to them. getView fills each row with code and name, shows a call button only when the
 * first phone number is valid, and wires a row tap to reasignarRepartidor. After a confirmed
 * reassignment the change is written to a sync table and to SERV_URB, the in-memory service is
 * updated, and the registered listener is told. The nested ViewHolder caches child views per row
 * in a SparseArray kept as the row's tag.
 */
package com.sybero.envialianetmovil.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincReasignaRepServUrb;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.util.List;

public class RepartidoresAdapter extends BaseAdapter implements Filterable {
	private Context 						context;
	private List<Repartidores> 				datos;
	private ServUrbanos 					servicio;
	/**
	 * Set through setOnFinishedReasignarRepartidorListener and called only after both database
	 * writes of a reassignment succeed.
	 */
	private OnFinishedReasignarRepartidorListener 	mOnFinishedReasignarRepartidorListener;
	private AlertDialog.Builder 			alertReasignarRepartidor;
	
	public RepartidoresAdapter(Context context, List<Repartidores> datos, ServUrbanos servicio) {
		this.context 	= context;
		this.datos 		= datos;
		this.servicio 	= servicio;
	}
	
	/**
	 * Callback run once a reassignment has been stored locally, so the caller can refresh.
	 */
	public interface OnFinishedReasignarRepartidorListener{
        public void execute();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_repartidores, parent, false);
		}

		Typeface fontCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");
		
		Repartidores repartidor = datos.get(position);

		TextView codigo = ViewHolder.get(convertView, R.id.tv_codigo_repartidor);
		TextView nombre = ViewHolder.get(convertView, R.id.tv_nombre_repartidor);
		
		codigo.setText(repartidor.getvCod());
		nombre.setText(repartidor.getvNom());
		codigo.setTypeface(fontCondensed, Typeface.BOLD);
		nombre.setTypeface(fontCondensed);
		
		final String nombreRep 	= repartidor.getvNom();
		
		// Si el repartidor tiene algún teléfono, buscamos el primero y mostramos el botón llamar, en caso contrario, no se mostrará.
		if(repartidor.getvTlfs() != null && !repartidor.getvTlfs().trim().equals("")) {
			
			// Spaces are removed before splitting on slashes, so "12 34/56" yields ["1234", "56"];
			// only the first entry is checked and dialled.
			String [] arrayTlfs = repartidor.getvTlfs().replaceAll(" ", "").split("/");
			
			// Comprobamos si el primer teléfono es válido. Si lo es, se muestra el botón llamar.
			if(Funciones.esTelefono(arrayTlfs[0])) {
				// The number is copied to a final local for the click handler, and the button is
				// made visible explicitly because a recycled row may have hidden it for another
				// courier.
				final String telefono = arrayTlfs[0];
				
				((ImageButton) ViewHolder.get(convertView, R.id.ic_accion_llamar_repartidor)).setVisibility(View.VISIBLE);
				
				((ImageButton) ViewHolder.get(convertView, R.id.ic_accion_llamar_repartidor)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					// Función para el botón llamar
						new AlertDialog.Builder(context)
						.setIcon(R.drawable.aviso)
						.setTitle("LLamar a " + nombreRep)
						.setMessage("¿Está seguro de que quiere llamar a " + nombreRep + " ?")
						.setPositiveButton("SI", new DialogInterface.OnClickListener() {
						// Confirming fires ACTION_CALL with a tel: URI, which places the call
						// directly and needs the platform's CALL_PHONE permission.
						public void onClick(DialogInterface dialog, int which) {
							Vibrate.execute();
							Intent dialIntent = new Intent(Intent.ACTION_CALL);
							dialIntent.setData(Uri.parse("tel:" + telefono));
							context.startActivity(dialIntent);
						}}).show();
					}
				});
			} else {
				// Si el primer teléfono del repartidor NO es válido, no se muestra el botón llamar.
				((ImageButton) ViewHolder.get(convertView, R.id.ic_accion_llamar_repartidor)).setVisibility(View.INVISIBLE);
			}
		} else {
			// Si el repartidor NO tiene ningún teléfono, no se muestra el botón llamar.
			((ImageButton) ViewHolder.get(convertView, R.id.ic_accion_llamar_repartidor)).setVisibility(View.GONE);
		}
		
		// A tap anywhere on the row starts reassigning the service to this courier.
		RelativeLayout rlRepartidor = ViewHolder.get(convertView, R.id.rl_repartidor);
		final String strCodRep = repartidor.getvCod();
		rlRepartidor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reasignarRepartidor(strCodRep);
			}
		});
		
		return convertView;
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
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public static class ViewHolder {
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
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
	
	public void remove(Repartidores rec) {
		datos.remove(rec);
	}
	
	public void insert(Repartidores rec, int pos) {
		datos.add(pos, rec);
	}
	
	public List<Repartidores> getList(){
		return datos;
	}
	
	public void updateResults(List<Repartidores> results) {
		 
	    //Triggers the list update
	    datos = results;
	    notifyDataSetChanged();
	}
	
	/**
	 * Asks for confirmation, then inserts the service GUID and the new courier code into
	 * SINC_REASIGNA_REP_SERV_URB. An insert result of -1 means the row was not stored, so only an
	 * error is logged and SERV_URB is left untouched.
	 */
	private void reasignarRepartidor(final String strCodRep) {
		Vibrate.execute();
		new AlertDialog.Builder(context)
		.setIcon(R.drawable.aviso)
		.setTitle("Reasignar repartidor")
		.setMessage("¿Está seguro de que quiere reasignar el servicio " + servicio.getvCodServ() + " al repartidor " + strCodRep + "?")
		.setPositiveButton("SI", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Vibrate.execute();

			// Opens the shared database adapter from PDACliente before both writes.
			PDACliente.getInstanceDBAdapter(context).open(true);
			long rowsInsertados = 0L;
			long rowsActualizados = 0L;
			ContentValues valuesI = new ContentValues();
			valuesI.put(SincReasignaRepServUrb.U_GUID, servicio.getuGuid());
			valuesI.put("V_COD_REP", strCodRep);
			rowsInsertados = PDACliente.getInstanceDBAdapter(context).insert("SINC_REASIGNA_REP_SERV_URB", null, valuesI);
			if(rowsInsertados == -1) {
				DinaLog.logError("No se ha asignado el nuevo repartidor " + servicio.getvCodRep() + " al servicio " + servicio.getvCodServ() + ", " + servicio.getiId() + ", " + servicio.getuGuid() + ".");
			} else {
				ContentValues valuesU = new ContentValues();
				valuesU.put("V_COD_REP", strCodRep);
				
				// Actualizamos en local el nuevo repartidor en la tabla SERV_URB
				servicio.setvCodRep(strCodRep);
				// Matches the SERV_URB row by service code and id; if no row is updated an error
				// is logged and the listener is not called.
				rowsActualizados = PDACliente.getInstanceDBAdapter(context).update("SERV_URB", valuesU, "V_COD_SERV = '" + servicio.getvCodServ() + "' and I_ID = " + servicio.getiId(), null);
				if(rowsActualizados <= 0) {
					DinaLog.logError("No se ha actualizado el repartidor " + servicio.getvCodRep() + " al servicio " + servicio.getvCodServ() + ", " + servicio.getiId() + ", " + servicio.getuGuid() + ".");
				} else {
					DinaLog.logInfo("Reasignado el servicio " + servicio.getvCodServ() + ", " + servicio.getiId() + ", " + servicio.getuGuid() + " al repartidor " + strCodRep + ".");
					// The listener is told and AVISA_SINC_PEND is raised only when the insert and
					// the update both succeeded.
					mOnFinishedReasignarRepartidorListener.execute();
					Constantes.AVISA_SINC_PEND = true;
				}
			}
		}}).setNegativeButton("NO", null).show();
	}
	
	/**
	 * Must be called before any reassignment is confirmed, since the success path calls the
	 * listener with no null check.
	 */
	public void setOnFinishedReasignarRepartidorListener(OnFinishedReasignarRepartidorListener listener) {
		mOnFinishedReasignarRepartidorListener = listener;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
}
