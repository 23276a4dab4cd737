/*
 * Supplies list rows for image types, each showing the item's code and description in the same
 * font, colour and text size of 24. The list lives in a static field shared by all instances and
 * is read by getCount, getItem and getView. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag.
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
import com.sybero.envialianetmovil.entidades.TipoImagenes;

import java.util.ArrayList;

public class TiposImagenesAdapter extends BaseAdapter {

    /**
     * Static, so a new adapter's constructor swaps the list under every instance already created.
     */
    private static ArrayList<TipoImagenes> tiposImagenesList;
    private LayoutInflater inflater;
    private Context context;

    public TiposImagenesAdapter(Context context, ArrayList<TipoImagenes> results) {
        tiposImagenesList = results;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tiposImagenesList.size();
    }

    @Override
    public Object getItem(int position) {
        return tiposImagenesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        //Carga la vista de datos del tipo de imagen
        if (convertView == null) {

            // A row is inflated only when nothing is recycled; the holder kept as its tag avoids
            // repeating the view lookups.
            convertView = inflater.inflate(R.layout.list_item_tipos_imagenes, null);
            holder = new ViewHolder();
            holder.tv_cod = convertView.findViewById(R.id.tv_cod);
            holder.tv_des = convertView.findViewById(R.id.tv_des);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface typeNews = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Styling is reapplied on every call, so new and recycled rows look the same.
        holder.tv_cod.setTypeface(typeNews);
        holder.tv_cod.setTextColor(context.getResources().getColor(R.color.principal));
        // setTextSize with a plain number uses scaled pixels, so 24 follows the user's font size
        // setting.
        holder.tv_cod.setTextSize(24);

        holder.tv_des.setTypeface(typeNews);
        holder.tv_des.setTextColor(context.getResources().getColor(R.color.principal));
        holder.tv_des.setTextSize(24);

        // position indexes the shared static list, so it must be below the size that getCount
        // reports for that list.
        holder.tv_cod.setText(tiposImagenesList.get(position).getvCod());
        holder.tv_des.setText(tiposImagenesList.get(position).getvDes());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_cod;
        TextView tv_des;
    }
}
