/*
 * Lists a shipment's packages as rows showing each package number. When the adapter is built with
 * accionCheck true, each row also gets a checkbox. Ticking or unticking a box stores the choice on
 * that package and recomputes whether every package is now selected. It then passes the list and
 * that flag to the hosting IncidenciasActivity or EntregaRepartoActivity, then redraws.
 * actualizaBultosList swaps in a new list and redraws. The adapter keeps a reference to the list
 * it is given, so selections change the caller's objects directly.
 */
package com.sybero.envialianetmovil.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sybero.envialianetmovil.EntregaRepartoActivity;
import com.sybero.envialianetmovil.IncidenciasActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.EnvBultos;

import java.util.ArrayList;

/**
 * BultosEnvioAdapter.
 */
public class BultosEnvioAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Per instance, so the constructor or an actualizaBultosList call replaces it
     * only for this adapter.
     */
    private ArrayList<EnvBultos> bultosList;
    /**
     * Also checked in the checkbox listener to decide which activity to notify; a context of any
     * other type gets no update.
     */
    private Context context;
    /**
     * When false, getView hides the checkbox and attaches no listener, giving a read-only list.
     */
    private boolean boAccion;

    /**
     * Constructor de la clase.
     *
     * @param context
     * @param bultosList
     * @param accionCheck
     */
    public BultosEnvioAdapter(Context context, ArrayList<EnvBultos> bultosList, boolean accionCheck) {
        this.bultosList = bultosList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.boAccion = accionCheck;
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return bultosList.size();
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return bultosList.get(position);
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they refer to different packages after actualizaBultosList
        // replaces the list.
        return position;
    }

    /**
     * Método para actualizar el listado de bultos.
     *
     * @param newBultosList
     */
    public void actualizaBultosList(ArrayList<EnvBultos> newBultosList) {
        bultosList = newBultosList;
        // Without this, rows already on screen would keep showing the old list's data.
        notifyDataSetChanged();
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused, so a checkbox
        // listener from another position never carries over to this row.
        convertView = inflater.inflate(R.layout.list_item_env_bultos, null);

        final EnvBultos bulto = bultosList.get(position);

        // Carga de fuentes
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/news-gothic-condensed.ttf");

        // Número Bulto
        TextView tvBulto = convertView.findViewById(R.id.tv_bulto);
        tvBulto.setTypeface(tf);
        tvBulto.setText(bulto.getvBul());

        if (boAccion) {
            // Check
            CheckBox checkbox = convertView.findViewById(R.id.ch_bulto);
            // Set before the listener is attached, so restoring the saved state does not fire
            // onCheckedChanged.
            checkbox.setChecked(bulto.isbSeleccionado());
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bultosList.get(position).setbSeleccionado(isChecked);

                    // Starts true and stops at the first unselected package; for example, three
                    // packages with the second unticked gives false after two steps.
                    boolean todosChecked = true;
                    for (EnvBultos bulto : bultosList) {
                        if (!bulto.isbSeleccionado()) {
                            todosChecked = false;
                            break;
                        }
                    }
                    // Actualiza listado y flag todosChecked
                    if (context instanceof IncidenciasActivity)
                        ((IncidenciasActivity) context).setListaBultosEnvio(bultosList, todosChecked);
                    else if (context instanceof EntregaRepartoActivity)
                        ((EntregaRepartoActivity) context).setListaBultosEnvio(bultosList, todosChecked);

                    // Redraws all rows after the host activity has received the updated list and
                    // flag.
                    notifyDataSetChanged();
                }
            });
        } else
            convertView.findViewById(R.id.ch_bulto).setVisibility(View.GONE);


        return convertView;
    }
}
