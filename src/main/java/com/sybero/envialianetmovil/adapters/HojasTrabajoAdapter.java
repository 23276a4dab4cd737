package com.sybero.envialianetmovil.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sybero.envialianetmovil.InformeRepartosIncidenciasActivity;
import com.sybero.envialianetmovil.InformeRepartosRealizadosActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.RepartosListActivity;
import com.sybero.envialianetmovil.ResumenRepartidorActivity;
import com.sybero.envialianetmovil.ResumenRepartosActivity;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.HojasTrabajoResumen;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.ArrayList;

/**
 * HojasTrabajoAdapter.
 */
public class HojasTrabajoAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Per instance, so each adapter reads only the list it was built with.
     */
    private ArrayList<HojasTrabajo> listHojasTrabajo;
    private Activity activity;

    /**
     * Constructor de la clase.
     *
     * @param activity
     * @param listHojasTrabajo
     */
    public HojasTrabajoAdapter(Activity activity, ArrayList<HojasTrabajo> listHojasTrabajo) {
        this.listHojasTrabajo = listHojasTrabajo;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return listHojasTrabajo.size();
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return listHojasTrabajo.get(position);
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Carga el layout
        convertView = inflater.inflate(R.layout.list_item_hoja_trabajo, null);

        // Coge los datos de la lista según la posicion
        HojasTrabajo ht = listHojasTrabajo.get(position);

        // Carga de fuentes
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/news-gothic-condensed.ttf");

        // The date arrives as MM/dd/yyyy HH:mm:ss and is shown as dd/MM/yyyy, e.g. "03/14/2024
        // 10:00:00" becomes "14/03/2024".
        String fecJson = Funciones.dateToString(Funciones.stringToDate(ht.getdFecHoraProvisional(), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy");
        // Coloca el numero de hoja de trabajo y la fecha
        TextView tv = convertView.findViewById(R.id.tv_hoja_trabajo);
        tv.setText("Código: " + ht.getvCod().concat("\t\tFecha: ").concat(fecJson));
        tv.setTypeface(tf);

        // Muestra el icono del CheckBox marcado o no
        CheckBox cbChecked = convertView.findViewById(R.id.cb_checked);
        // The check is set before the listener is attached, so showing the saved state does not
        // fire it.
        cbChecked.setChecked(ht.isChecked());
        cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Each host keeps its own list; position is used as an index into that host's
                // list, so it must line up with the order this adapter shows.
                if (activity instanceof RepartosListActivity) {
                    // Marca o desmarca la hoja de trabajo
                    ((RepartosListActivity) activity).getListHojasTrabajo().get(position).setChecked(isChecked);
                    // Actualiza la lista
                    ((RepartosListActivity) activity).actualizaListado(false);
                } else if (activity instanceof InformeRepartosRealizadosActivity) {
                    ((InformeRepartosRealizadosActivity) activity).checkedHojaTrabajo(isChecked, position);
                } else if (activity instanceof InformeRepartosIncidenciasActivity) {
                    ((InformeRepartosIncidenciasActivity) activity).checkedHojaTrabajo(isChecked, position);
                } else if (activity instanceof ResumenRepartidorActivity) {
                    // Marca o desmarca la hoja de trabajo
                    ((ResumenRepartidorActivity) activity).getListHojasTrabajoResumen().get(position).setChecked(isChecked);
                    // Actualiza lista hojas trabajo resumen
                    ((ResumenRepartidorActivity) activity).cargaResumenRepartidor();
                } else if (activity instanceof ResumenRepartosActivity) {
                    // Marca o desmarca la hoja de trabajo
                    ((ResumenRepartosActivity) activity).getListHojasTrabajo().get(position).setChecked(isChecked);
                    // Actualiza resumen reparto
                    ((ResumenRepartosActivity) activity).cargarDatos();
                }
            }
        });
        return convertView;
    }

    /**
     * Declared Filterable but returns null as its filter.
     */
    @Override
    public Filter getFilter() {
        return null;
    }
}
