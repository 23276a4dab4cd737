/*
 * Supplies the rows for a list of complementary recycling service types. Each row shows the item's
 * description and an icon, both tinted green or black. The list sits in a static field, so every
 * instance reads whichever list the latest constructor received. getCount, getItem and getView all
 * index that shared list. getView reuses recycled rows through a ViewHolder kept in the row's tag
 * and recolours the text and icon on every bind.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.TipoServComplementarios;

import java.util.ArrayList;

public class ServCompReciclajeAdapter extends BaseAdapter{

    /**
     * Static, so constructing another adapter replaces the list seen by every existing instance.
     */
    private static ArrayList<TipoServComplementarios> listServCompReciclaje;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, every row is drawn black whatever its own form flag says.
     */
    private boolean boNoRecogeRAES = false;

    public ServCompReciclajeAdapter(Context context, ArrayList<TipoServComplementarios> results, boolean boNoRecogeRAES) {
        listServCompReciclaje = results;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.boNoRecogeRAES = boNoRecogeRAES;
    }

    @Override
    public int getCount() {
        return listServCompReciclaje.size();
    }

    @Override
    public Object getItem(int position) {
        return listServCompReciclaje.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        //Carga la vista de datos del tipo de serv. complementario. En caso de que el form. RAES no esté completo, se muestra el campo y el icono en negro.
        if (convertView == null){
            // A row is inflated only when no recycled view is offered; the holder stored as its
            // tag saves the findViewById lookups on later reuse.
            convertView = inflater.inflate(R.layout.list_item_serv_comp_reciclaje, null);
            holder = new ViewHolder();
            holder.tv_serv_comp_raes = convertView.findViewById(R.id.tv_serv_comp_raes);
            holder.iv_form_raes = convertView.findViewById(R.id.iv_form_raes);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface typeNews = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        holder.tv_serv_comp_raes.setTypeface(typeNews);
        holder.tv_serv_comp_raes.setText(listServCompReciclaje.get(position).getvDes());

        // Green needs both conditions: boNoRecogeRAES false with a completed form gives green,
        // while boNoRecogeRAES true with a completed form still falls to black. Both branches set
        // a colour because a recycled row may still carry the previous item's colour.
        if(!boNoRecogeRAES && listServCompReciclaje.get(position).isbFormRAESCompleto()){
            holder.tv_serv_comp_raes.setTextColor(context.getResources().getColor(R.color.verde));
            // SRC_ATOP paints the colour only over the icon's opaque pixels, so the shape stays
            // and only its colour changes.
            holder.iv_form_raes.setColorFilter(ContextCompat.getColor(context, R.color.verde), PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.tv_serv_comp_raes.setTextColor(context.getResources().getColor(R.color.negro));
            holder.iv_form_raes.setColorFilter(ContextCompat.getColor(context, R.color.negro), PorterDuff.Mode.SRC_ATOP);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_serv_comp_raes;
        ImageView iv_form_raes;
    }
}
