/*
 * Supplies list rows for incident types, pairing each item's code with its description in one
 * font, one colour and text size 24. All instances share the static list, which getCount, getItem
 * and getView read. getView inflates a row only when none is recycled and keeps the found
 * TextViews in a ViewHolder attached as the row's tag.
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
import com.sybero.envialianetmovil.entidades.TipoIncidencias;

import java.util.ArrayList;

public class TiposIncidenciasAdapter extends BaseAdapter {

    /**
     * Static, so the most recent constructor call decides the list every instance displays.
     */
    private static ArrayList<TipoIncidencias> tiposIncidenciasList;
    private LayoutInflater inflater;
    private Context context;

    public TiposIncidenciasAdapter(Context context, ArrayList<TipoIncidencias> results) {
        tiposIncidenciasList = results;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tiposIncidenciasList.size();
    }

    @Override
    public Object getItem(int position) {
        return tiposIncidenciasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself as the id, so ids shift whenever items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        //Carga la vista de datos del tipo de incidencia
        if (convertView == null) {

            // This layout must contain both tv_cod_incidencia and tv_des_incidencia, or the holder
            // fields stay null and the bind below fails.
            convertView = inflater.inflate(R.layout.tipos_incidencias, null);
            holder = new ViewHolder();
            holder.tv_cod_incidencia = convertView.findViewById(R.id.tv_cod_incidencia);
            holder.tv_des_incidencia = convertView.findViewById(R.id.tv_des_incidencia);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface typeNews = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Font, colour and size are set on each bind rather than only at inflation, so every
        // recycled row is styled the same way.
        holder.tv_cod_incidencia.setTypeface(typeNews);
        holder.tv_cod_incidencia.setTextColor(context.getResources().getColor(R.color.principal));
        holder.tv_cod_incidencia.setTextSize(24);

        holder.tv_des_incidencia.setTypeface(typeNews);
        holder.tv_des_incidencia.setTextColor(context.getResources().getColor(R.color.principal));
        holder.tv_des_incidencia.setTextSize(24);

        // Text is set last from the item at position in the shared list, overwriting whatever the
        // recycled row showed before.
        holder.tv_cod_incidencia.setText(tiposIncidenciasList.get(position).getvCod());
        holder.tv_des_incidencia.setText(tiposIncidenciasList.get(position).getvDes());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_cod_incidencia;
        TextView tv_des_incidencia;
    }
}
