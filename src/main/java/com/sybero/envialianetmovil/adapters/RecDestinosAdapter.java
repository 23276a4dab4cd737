/*
 * Adapts a list of RecDestinos to rows showing each destination's town in bold and its name, both
 * in the condensed font. Rows are recycled, and the nested ViewHolder.get caches child views in a
 * SparseArray kept as the row's tag. The backing list is held by reference: remove and insert
 * change it directly, getList exposes it, and updateResults swaps it and refreshes the rows.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.RecDestinos;

import java.util.List;

public class RecDestinosAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<RecDestinos> datos;
	
	public RecDestinosAdapter(Context context, List<RecDestinos> datos) {
		this.context = context;
		this.datos = datos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflated against the parent without attaching it, so the parent's layout params apply;
		// this only happens when there is no recycled row.
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_rec_destinos, parent, false);
		}

		Typeface fontCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");
		
		RecDestinos recDestinos = datos.get(position);

		TextView poblacion = ViewHolder.get(convertView, R.id.tv_poblacion_rec_destino);
		TextView nombre = ViewHolder.get(convertView, R.id.tv_nombre_rec_destino);
		
		poblacion.setText(recDestinos.getvPob());
		nombre.setText(recDestinos.getvNom());

		poblacion.setTypeface(fontCondensed, Typeface.BOLD);
		nombre.setTypeface(fontCondensed);
		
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
		/**
		 * Returns a child view by id, caching it in a SparseArray kept as the row's tag. The first
		 * call for a row creates the array, and later calls for the same id skip findViewById. The
		 * row's tag must be empty or already such an array, or the cast fails.
		 */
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
	
	/**
	 * Changes the backing list without notifying, so the caller must call notifyDataSetChanged
	 * before the rows reflect it.
	 */
	public void remove(RecDestinos rec) {
		datos.remove(rec);
	}
	
	public void insert(RecDestinos rec, int pos) {
		// The position must lie between 0 and the list size, or List.add throws
		// IndexOutOfBoundsException.
		datos.add(pos, rec);
	}
	
	public List<RecDestinos> getList(){
		return datos;
	}

	public void updateResults(List<RecDestinos> results) {
		 
	    //Triggers the list update
	    datos = results;
	    notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		return null;
	}
}
