/*
 * Feeds a list view with failed-pickup reasons from a list of VarGenMotIncRecFallida entries,
 * showing only each entry's reason text. Rows come from the tipos_incidencias layout, and a
 * ViewHolder stored as the row's tag keeps its two text views so recycled rows skip the lookups.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.VarGenMotIncRecFallida;

import java.util.ArrayList;

public class MotivosIncidenciasAdapter extends BaseAdapter {
	
	private LayoutInflater 		inflater;
	/**
	 * Static, so every instance shares one list and each constructor call replaces it for all
	 * adapters of this class.
	 */
	private static ArrayList<VarGenMotIncRecFallida> motivosList;
	private Context 			context;

	public MotivosIncidenciasAdapter(Context context, ArrayList<VarGenMotIncRecFallida> listamotivos) {
		motivosList = listamotivos;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return motivosList.size();
	}

	@Override
	public Object getItem(int i) {
		return motivosList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
		
		// A null view means no recycled row is available, so the row is inflated and its views are
		// cached once; otherwise the holder saved in the tag is reused.
		if (view == null) {
			view = inflater.inflate(R.layout.tipos_incidencias, null);
			
			holder = new ViewHolder();
			holder.tv_cod_incidencia = (TextView) view.findViewById(R.id.tv_cod_incidencia);
			holder.tv_des_incidencia = (TextView) view.findViewById(R.id.tv_des_incidencia);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		Typeface 	fontCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");
		
		// The code text view is hidden on every row, so only the reason shows, in the condensed
		// font, principal colour and size 24.
		holder.tv_cod_incidencia.setVisibility(android.view.View.GONE);
		holder.tv_des_incidencia.setTypeface(fontCondensed);
		holder.tv_des_incidencia.setTextColor(context.getResources().getColor(R.color.principal));
		holder.tv_des_incidencia.setTextSize(24);
		holder.tv_des_incidencia.setText(motivosList.get(i).getvMotivo());
		
		return view;
	}
	
	static class ViewHolder {
		TextView tv_cod_incidencia;
		TextView tv_des_incidencia;
	}
}
