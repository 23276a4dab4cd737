/*
 * Shows a list of signature documents, one row per SincGestionDocFirmas entry, each with its file
 * name and a fixed report icon. Rows follow the ViewHolder pattern. A row is inflated and its two
 * child views are found only when no recycled view is offered. Later calls reuse the holder stored
 * in the view's tag. Entries whose file name is empty show the sin_nombre string instead.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;

import java.util.ArrayList;

public class GestionDocFirmasAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private static ArrayList<SincGestionDocFirmas> listFotosDoc;
    private Context context;

    /**
     * Constructor de la clase.
     *
     * @param context
     * @param listFotosDoc
     */
    public GestionDocFirmasAdapter(Context context, ArrayList<SincGestionDocFirmas> listFotosDoc) {
        this.listFotosDoc = listFotosDoc;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return listFotosDoc.size();
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return listFotosDoc.get(position);
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row. This method will inflate a convertView layout.
        ViewHolder holder;

        if (convertView == null) { // Inflate the layout
            convertView = inflater.inflate(R.layout.list_item_gestion_documental, null);

            holder = new ViewHolder();
            holder.tv_gestion_doc = convertView.findViewById(R.id.tv_gestion_doc);
            holder.iv_gestion_doc = convertView.findViewById(R.id.iv_gestion_doc);
            // Stored in the tag so that the else branch can get it back when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Carga de fuentes
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Nombre de la Imagen
        holder.tv_gestion_doc.setTypeface(tf);
        // Only an exactly empty name falls back to sin_nombre; a name made of spaces is shown as
        // it is.
        if (!listFotosDoc.get(position).getvNomFic().equals("")) {
            holder.tv_gestion_doc.setText(listFotosDoc.get(position).getvNomFic());
        } else {
            holder.tv_gestion_doc.setText(context.getResources().getString(R.string.sin_nombre));
        }

        // Icono
        holder.iv_gestion_doc.setImageDrawable(context.getResources().getDrawable(R.drawable.icono_app_informes));

        return convertView;
    }

    /**
     * Holds one row's text and icon views, filled once when the row is inflated.
     */
    static class ViewHolder {
        TextView tv_gestion_doc;
        ImageView iv_gestion_doc;
    }

}
