/*
 * Lists a document's photos, one row per SincGestionDocFotos entry. Each row shows a row number,
 * the image type description and a photo icon tinted with the primary colour. It uses the same row
 * layout and ViewHolder reuse as the signature list. Child views are looked up only when a row is
 * first inflated, then read back from the tag.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

public class GestionDocFotosAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private static ArrayList<SincGestionDocFotos> listFotosDoc;
    private Context context;

    public GestionDocFotosAdapter(Context context, ArrayList<SincGestionDocFotos> listFotosDoc) {
        this.listFotosDoc = listFotosDoc;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return listFotosDoc.size();
    }

    @Override
    public Object getItem(int position) {
        return listFotosDoc.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, matching the numbers shown in the rows minus one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row. This method will inflate a convertView layout.
        ViewHolder holder;

        if (convertView == null) { // Inflate the layout
            convertView = inflater.inflate(R.layout.list_item_gestion_documental, null);

            holder = new ViewHolder();
            holder.tv_gestion_doc = convertView.findViewById(R.id.tv_gestion_doc);
            holder.iv_gestion_doc = convertView.findViewById(R.id.iv_gestion_doc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Carga de fuentes
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Número y tipo de la imagen
        holder.tv_gestion_doc.setTypeface(tf);
        // The number is position + 1 passed to completarCerosIzq with width 2, followed by ". "
        // and the type description. Numbering therefore follows list order, not any value stored
        // on the photo.
        holder.tv_gestion_doc.setText(Funciones.completarCerosIzq(2, position + 1).concat(". ").concat(listFotosDoc.get(position).getvDesTipoImagen()));

        // Icono
        Drawable drawable = DrawableCompat.wrap(this.context.getResources().getDrawable(R.drawable.ic_photo_size_select_actual_24));
        // The icon is wrapped with DrawableCompat so that setTint applies the primary colour
        // across API levels.
        DrawableCompat.setTint(drawable, this.context.getResources().getColor(R.color.primary));
        holder.iv_gestion_doc.setImageDrawable(drawable);

        return convertView;
    }

    /**
     * Same fields as the signature adapter's holder, since both adapters inflate
     * list_item_gestion_documental.
     */
    static class ViewHolder {
        TextView tv_gestion_doc;
        ImageView iv_gestion_doc;
    }
}
