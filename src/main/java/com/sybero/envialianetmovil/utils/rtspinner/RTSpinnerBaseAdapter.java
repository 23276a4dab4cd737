/*
 * Base for spinner adapters that keeps the selected index and draws each row's text. Subclasses
 * supply getCount, getItem and getItemInDataset, and read mSelectedIndex to skip the chosen item
 * when mapping dropdown positions. The owner must call notifyItemSelected whenever the choice
 * changes; until then the index stays 0. getView reuses rows through a ViewHolder stored in the
 * view tag. It picks the label from the runtime type of getItem: a code and description (or name)
 * for the entity types, a code and date for work sheets, the code for inventories, and toString
 * for anything else.
 */
package com.sybero.envialianetmovil.utils.rtspinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.HojasTrabajo;
import com.sybero.envialianetmovil.entidades.Inventarios;
import com.sybero.envialianetmovil.entidades.PuntoLec;
import com.sybero.envialianetmovil.entidades.Repartidores;
import com.sybero.envialianetmovil.entidades.RutaDistribucion;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Funciones;

import java.util.Date;

// Spinner Base Adapter
public abstract class RTSpinnerBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Index in the full dataset, not in the dropdown, because subclasses compare dropdown
     * positions against it before shifting.
     */
    protected int mSelectedIndex;

    public RTSpinnerBaseAdapter(final Context context) {
        mContext = context;
    }

    public void notifyItemSelected(final int index) {
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public long getItemId(int position) {
        // Ids are dropdown positions, so the same id can mean a different item after the selection
        // changes.
        return position;
    }

    //Obtenemos una vista
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Holder del View
        final ViewHolder holder;
        //Si la vista es nula entonces creamos una por lo cual tambien setamos el holder para esa vista
        //con un textView y así no volver a cargar el layout cada vez.
        if (convertView == null) {
            // Inflated with no parent; the holder tag set below lets recycled rows skip
            // findViewById.
            convertView = View.inflate(mContext, R.layout.rtspinner_list_item, null);
            final TextView textView = (TextView) convertView.findViewById(R.id.tv_tinted_spinner);
            holder = new ViewHolder(textView);
            convertView.setTag(holder);
        } else {
            //Si la vista no es nula utilizamos el holder creado y lo cargamos con la nueva posicion
            holder = (ViewHolder) convertView.getTag();
        }

        {
            //Cargamos el spinner con Puntos de Lectura
            if (getItem(position) instanceof PuntoLec) {
                // getItem is called again for each cast, so in these branches it must return the
                // same object on each call.
                holder.textView.setText(((PuntoLec) getItem(position)).getvCod().concat(" - ").concat(((PuntoLec) getItem(position)).getvDes()));
            } else if (getItem(position) instanceof RutaDistribucion) {//Cargamos el spinner con Rutas de Distribucion
                holder.textView.setText(((RutaDistribucion) getItem(position)).getvCod().concat(" - ").concat(((RutaDistribucion) getItem(position)).getvDes()));
            } else if (getItem(position) instanceof Repartidores) {//Cargamos el spinner con Repartidores
                holder.textView.setText(((Repartidores) getItem(position)).getvCod().concat(" - ").concat(((Repartidores) getItem(position)).getvNom()));
            } else if (getItem(position) instanceof HojasTrabajo) {//Cargamos el spinner con Hojas de Trabajo
                // A work sheet with an empty code gets a blank row, and its date is never parsed.
                if(!((HojasTrabajo) getItem(position)).getvCod().equals("")) {
                    String FechaHojaString = ((HojasTrabajo) getItem(position)).getdFecHoraProvisional();
                    // The stored value is month-first with a time; it is shown day-first with the
                    // time dropped.
                    Date fechaHojaTrabajo = Funciones.stringToDate(FechaHojaString, "MM/dd/yyyy HH:mm:ss");
                    String fecha = Funciones.dateToString(fechaHojaTrabajo, "dd/MM/yyyy");

                    // For a logged-in user, the row becomes two lines: the sheet code and date,
                    // then the courier code and name.
                    if (new Configuracion(mContext).isLoginUsuario()) {
                        holder.textView.setSingleLine(false);
                        final String strVCodHT = ((HojasTrabajo) getItem(position)).getvCod();
                        final String strVCodRep = ((HojasTrabajo) getItem(position)).getvCodRep();
                        // The longer of the two code lengths is passed as the width for the sheet
                        // code, while the courier code gets its own length.
                        int longitudMaximaCodigo = Math.max(strVCodHT.length(), strVCodRep.length());
                        holder.textView.setText("C\u00f3d:".concat("\t").concat(Funciones.completarEspaciosDrc(longitudMaximaCodigo, strVCodHT)).concat("\t\tFecha: ").concat(fecha)
                                .concat("\nRep:").concat("\t")
                                .concat(Funciones.completarEspaciosDrc(strVCodRep.length(), strVCodRep)).concat("\t\t")
                                .concat(((HojasTrabajo) getItem(position)).getvNomRep()));
                    } else {
                        // Without a user login, only the sheet code and date are shown, on a
                        // single line.
                        holder.textView.setText("C\u00f3d:".concat("\t").concat(((HojasTrabajo) getItem(position)).getvCod()).concat("\t\tFecha: ").concat(fecha));
                    }
                }else {
                    holder.textView.setText("");
                }
            }else if (getItem(position) instanceof Inventarios) {//Cargamos el spinner con Inventarios
                holder.textView.setText(((Inventarios) getItem(position)).getvCod());
            } else {
                // Any other item type falls back to toString, so a null item throws here.
                holder.textView.setText(getItem(position).toString());
            }
        }
        return convertView;
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public abstract int getCount();

    public abstract T getItemInDataset(int position);

    /**
     * Holds the row's TextView so getView can reuse it without looking it up again.
     */
    protected static class ViewHolder {
        public TextView textView;

        public ViewHolder(final TextView textView) {
            this.textView = textView;
        }
    }


}
