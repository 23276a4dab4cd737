/*
 * Shows a summary of scan traces as an expandable list with two fixed groups, errors and missing
 * items. The constructor turns both input lists into display strings once and stores them per
 * group in mChilds. The group and child views only read those arrays, so later changes to the
 * input lists are not shown.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.ErroresTrazas;
import com.sybero.envialianetmovil.entidades.FaltasTrazas;
import com.sybero.envialianetmovil.entidades.ResumenTrazas;

import java.util.List;

public class ResumenTrazasAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	private final String[] mGroups={"ERRORES","FALTAS"};
	private final String[][] mChilds;

	public ResumenTrazasAdapter(Context context, List<ErroresTrazas> errores, List<FaltasTrazas> faltas) {
		int tamErrores=errores.size();
		int tamFaltas=faltas.size();
		// Each row gets the length of its own list, so each group reports its own child count.
		mChilds = new String[][]{new String[tamErrores], new String[tamFaltas]};

		if(errores != null && errores.size() > 0){
			for(int i=0;i<errores.size();i++)
				mChilds[0][i]=errores.get(i).getStrLectura() + ": " + ResumenTrazas.getDescripcionErrorTraza(errores.get(i).getiCodError());
		}

		if(faltas != null && faltas.size() > 0){
			for(int i=0;i<faltas.size();i++){
				// The missing count is total minus read: total 5 and leidos 3 gives "Faltan 2
				// bultos", and a difference of exactly 1 uses the singular "Falta 1 bulto".
				int bultosFaltantes = faltas.get(i).getiTotal()-faltas.get(i).getiLeidos();

				if(bultosFaltantes == 1)
					mChilds[1][i]=faltas.get(i).getStrEnvio() + ": Falta " + bultosFaltantes + " bulto";
				else
					mChilds[1][i]=faltas.get(i).getStrEnvio() + ": Faltan " + bultosFaltantes + " bultos";
			}
		}

		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {

		return mGroups.length;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mGroups[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Group and child ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled group or child view only gets its text replaced, since each layout holds a
		// single TextView.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.resumen_trazas_list_group_item, parent, false);
		}
		TextView groupTextView = (TextView) convertView
				.findViewById(R.id.resumen_trazas_list_group_item_text);
		groupTextView.setText(mGroups[groupPosition]);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Counts array length of the group.
		return mChilds[groupPosition].length;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return mChilds[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.resumen_trazas_list_child_item, parent, false);
		}
		TextView childTextView = (TextView) convertView
				.findViewById(R.id.resumen_trazas_list_child_item_text);
		childTextView.setText(mChilds[groupPosition][childPosition]);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

}
