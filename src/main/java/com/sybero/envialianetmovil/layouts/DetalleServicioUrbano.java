/*
 * Shows the read-only details of one urban service, taken from a static getter on the hosting
 * activity. onCreateView only inflates the layout. onActivityCreated then runs three steps in
 * order: look up every view through the activity, apply one asset font and text size, and fill the
 * views from the service. The lookup must come first, because the other two steps use the fields
 * it sets. With no service, every field is cleared instead.
 */
package com.sybero.envialianetmovil.layouts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybero.envialianetmovil.DetalleServicioUrbanoActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.ServUrbanos;

import java.text.DecimalFormat;

/**
 * Keeps references to the detail views so the font step and the value step can share them after a
 * single lookup.
 */
public class DetalleServicioUrbano extends Fragment {

    private CheckBox cb_aceptado;
    private TextView tv_estado, tv_pers_contacto, tv_direccion, tv_obs, tv_entregado, tv_obs_entr, tv_obs_inci,
                    tv_kms, tv_cliente, tv_dpto, tv_estado_label, tv_pers_contacto_label, tv_direccion_label,
                    tv_obs_label, tv_entregado_label, tv_kms_label, tv_cliente_label, tv_dpto_label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated and null is returned.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.detalle_serv_urbano, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the fragment's view is attached to the activity, so the lookups through
        // the activity can find its children.
        getCampos();
        setFontCampos();
        setValuesCampos();
    }

    private void getCampos() {
        // Views are found through the activity's hierarchy, not the fragment's own view, so these
        // IDs must be unique across the whole activity.
        cb_aceptado = (CheckBox) getActivity().findViewById(R.id.cb_detalle_serv_urbano_aceptado);
        // Not clickable, so the checkbox only reflects the accepted flag and a tap cannot change
        // it.
        cb_aceptado.setClickable(false);
        tv_estado = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_estado);
        tv_pers_contacto = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_pers_contacto);
        tv_direccion = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_direccion);
        tv_obs = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_obs);
        tv_entregado = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_entregado);
        tv_obs_entr = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_obs_entr);
        tv_obs_inci = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_obs_inci);
        tv_kms = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_kms);
        tv_cliente = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_cliente);
        tv_dpto = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_dpto);

        tv_estado_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_estado_label);
        tv_pers_contacto_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_pers_contacto_label);
        tv_direccion_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_direccion_label);
        tv_obs_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_obs_label);
        tv_entregado_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_entregado_label);
        tv_kms_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_kms_label);
        tv_cliente_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_cliente_label);
        tv_dpto_label = (TextView) getActivity().findViewById(R.id.tv_detalle_serv_urbano_dpto_label);
    }

    private void setFontCampos() {
        // The path is relative to the app's assets folder, and the typeface is loaded again each
        // time this method runs.
        Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/news-gothic-condensed.ttf" );

        cb_aceptado.setTypeface(font);
        tv_estado.setTypeface(font);
        tv_pers_contacto.setTypeface(font);
        tv_direccion.setTypeface(font);
        tv_obs.setTypeface(font);
        tv_entregado.setTypeface(font);
        tv_obs_entr.setTypeface(font);
        tv_obs_inci.setTypeface(font);
        tv_kms.setTypeface(font);
        tv_cliente.setTypeface(font);
        tv_dpto.setTypeface(font);
        tv_estado_label.setTypeface(font);
        tv_pers_contacto_label.setTypeface(font);
        tv_direccion_label.setTypeface(font);
        tv_obs_label.setTypeface(font);
        tv_entregado_label.setTypeface(font);
        tv_kms_label.setTypeface(font);
        tv_cliente_label.setTypeface(font);
        tv_dpto_label.setTypeface(font);

        // setTextSize with a bare number uses scaled pixels, so 18 follows the user's font-size
        // setting.
        cb_aceptado.setTextSize(18);
        tv_estado.setTextSize(18);
        tv_pers_contacto.setTextSize(18);
        tv_direccion.setTextSize(18);
        tv_obs.setTextSize(18);
        tv_entregado.setTextSize(18);
        tv_obs_entr.setTextSize(18);
        tv_obs_inci.setTextSize(18);
        tv_kms.setTextSize(18);
        tv_cliente.setTextSize(18);
        tv_dpto.setTextSize(18);
        tv_estado_label.setTextSize(18);
        tv_pers_contacto_label.setTextSize(18);
        tv_direccion_label.setTextSize(18);
        tv_obs_label.setTextSize(18);
        tv_entregado_label.setTextSize(18);
        tv_kms_label.setTextSize(18);
        tv_cliente_label.setTextSize(18);
        tv_dpto_label.setTextSize(18);

        // This observation field gets only the font, not the size 18, and it is looked up locally
        // instead of being kept in a field.
        TextView tv_obs_inc = (TextView) getActivity().findViewById(R.id.et_detalle_serv_urbano_obs_inc);
        tv_obs_inc.setTypeface(font);
    }

    private void setValuesCampos() {
        // A null result is handled by the else branch at the end, which clears the fields.
        ServUrbanos servicio = DetalleServicioUrbanoActivity.getServicio();

        if(servicio != null) {
            cb_aceptado.setChecked(servicio.isbAceptadoRep());
            // Later checks overwrite earlier ones, so the priority is FINALIZADO, then INCIDENCIA,
            // then ACEPTADO or EN CURSO; an accepted service with incident text "x" and a blank
            // recipient name shows INCIDENCIA.
            if(servicio.isbAceptadoRep()) {
                tv_estado.setText("ACEPTADO");
            } else {
                tv_estado.setText("EN CURSO");
            }
            if (servicio.getvObsInci() != null && !servicio.getvObsInci().trim().equals("")) {
                tv_estado.setText("INCIDENCIA");
            }
            if (servicio.getvNomEntr() != null && !servicio.getvNomEntr().trim().equals("")) {
                tv_estado.setText("FINALIZADO");
            }
            // Concatenating with "" turns the value into a String before it is set.
            tv_pers_contacto.setText(servicio.getvPersContacto() + "");
            tv_direccion.setText(servicio.getDatosDireccion());
            tv_entregado.setText(servicio.getDatosEntrega());
            tv_obs_inci.setText(servicio.getvObsInci());
            // A null or whitespace-only incident note hides its view entirely rather than leaving
            // an empty line.
            if(servicio.getvObsInci() == null || servicio.getvObsInci().trim().equals("")) {
                tv_obs_inci.setVisibility(View.GONE);
            }
            tv_obs.setText(servicio.getvObs());
            // A missing observation hides the whole observation row, including its label.
            if(servicio.getvObs() == null || servicio.getvObs().trim().equals("")) {
                ((LinearLayout)getActivity().findViewById(R.id.ll_detalle_serv_urbano_obs)).setVisibility(View.GONE);
                tv_obs.setVisibility(View.GONE);
                tv_obs.setVisibility(View.GONE);
            }
            // Exactly two decimals are always shown, using the default locale's separator; 3.5
            // becomes "3.50".
            DecimalFormat f = new DecimalFormat("##.##");
            f.setMinimumFractionDigits(2);
            f.setMaximumFractionDigits(2);
            tv_kms.setText(f.format(servicio.getfKms()));

            // A missing client code blanks both code and name on the shared service object itself,
            // so the concatenation below has Strings to join and shows " - ".
            if(servicio.getvCodCli() == null) {
                servicio.setvCodCli("");
                servicio.setvNomCli("");
            }
            tv_cliente.setText(servicio.getvCodCli().concat(" - ").concat(servicio.getvNomCli()));
            // Each tap flips the selected state, and focusability follows the state read before
            // the flip: the first tap makes the view focusable and selected, the second undoes
            // both.
            tv_cliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_cliente.setFocusable(!tv_cliente.isSelected());
                    tv_cliente.setFocusableInTouchMode(!tv_cliente.isSelected());
                    tv_cliente.setSelected(!tv_cliente.isSelected());
                }
            });

            // With no department code the whole department row is hidden, and no click listener is
            // attached.
            if(servicio.getvCodCliDep() == null || servicio.getvCodCliDep().trim().equals("")) {
                getActivity().findViewById(R.id.ll_detalle_serv_urbano_dpto).setVisibility(View.GONE);
            } else {
                tv_dpto.setText(servicio.getvCodCliDep().concat(" - ").concat(servicio.getvNomCliDep()));
                // The same tap-to-toggle selection as the client field.
                tv_dpto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_dpto.setFocusable(!tv_dpto.isSelected());
                        tv_dpto.setFocusableInTouchMode(!tv_dpto.isSelected());
                        tv_dpto.setSelected(!tv_dpto.isSelected());
                    }
                });
            }
        } else {
            // Only the texts and the checkbox are reset; any view hidden earlier stays hidden.
            cb_aceptado.setChecked(false);
            tv_estado.setText("");
            tv_pers_contacto.setText("");
            tv_direccion.setText("");
            tv_entregado.setText("");
            tv_obs_inci.setText("");
            tv_obs.setText("");
            tv_kms.setText("");
            tv_cliente.setText("");
            tv_dpto.setText("");
        }
    }
}
