/*
 * Shows one shipment's details in a read-only form: its flags, amounts, recipient, status,
 * packages and a coloured badge. onCreateView inflates the detalle_envio layout. onActivityCreated
 * then runs getCampos, setFontCampos and setValuesCampos, in that order, because the last two use
 * the view fields the first one binds. Views are looked up through the host activity. The data
 * comes from DetalleEnvioActivity's getEnvio and getListaBultosEnvio, so the fragment only works
 * inside that activity. Tapping the package count or its label opens a dialog that lists the
 * shipment's packages.
 */
package com.sybero.envialianetmovil.layouts;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.InformeRepartosIncidenciasActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.adapters.BultosEnvioAdapter;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.TipoEstados;
import com.sybero.envialianetmovil.entidades.TipoIncidencias;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class DetalleEnvio extends Fragment {
    /**
     * These checkboxes only display the shipment's flags. getCampos makes them non-clickable, and
     * only setValuesCampos changes their checked state.
     */
    private CheckBox cb_sabado, cb_acuse, cb_retorno, cb_gest_destino;
    /**
     * Each value view has a matching _label view. The labels only get font and size styling,
     * except tv_bultos_label, which also gets the package dialog listener.
     */
    private TextView tv_bultos, tv_cob_cuenta_cli, tv_destinatario, tv_pers_contacto, tv_estado,
            tv_kilos, tv_observaciones, tv_portes_deb, tv_reembolso, tv_tipo_serv, tv_total,
            tv_horario, tv_incidencia, tv_bultos_label, tv_cob_cuenta_cli_label, tv_destinatario_label,
            tv_pers_contacto_label, tv_estado_label, tv_kilos_label, tv_observaciones_label, tv_portes_deb_label,
            tv_reembolso_label, tv_tipo_serv_label, tv_total_label, tv_horario_label, tv_incidencia_label, tv_prevision, tv_prevision_label;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so any data
     * must come from the host activity rather than constructor arguments.
     */
    public DetalleEnvio() {
        // Required empty public constructor
    }


    /**
     * When there is no container the fragment gets no view, and returning null keeps it view-less.
     * The later lookups in onActivityCreated would then find nothing unless the activity's own
     * layout has those IDs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            // We can't get the currentView without a container, so return.
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        return inflater.inflate(R.layout.detalle_envio, container, false);
    }

    /**
     * By this callback the fragment's view is in the activity's hierarchy, which
     * getActivity().findViewById in getCampos relies on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: the other two methods dereference the fields assigned here and would
        // throw NullPointerException if called first.
        getCampos();
        setFontCampos();
        setValuesCampos();
    }

    /**
     * The search covers the whole activity hierarchy, not just this fragment's view, so these IDs
     * must be unique there. An ID that is not found yields null and causes a NullPointerException
     * at the first use below.
     */
    private void getCampos() {
        cb_acuse = getActivity().findViewById(R.id.cb_detalle_envio_acuse);
        cb_gest_destino = getActivity().findViewById(R.id.cb_detalle_envio_gest_destino);
        cb_retorno = getActivity().findViewById(R.id.cb_detalle_envio_retorno);
        cb_sabado = getActivity().findViewById(R.id.cb_detalle_envio_sabado);
        // Disabling clicks stops the user from toggling the flags, so the boxes always reflect the
        // loaded shipment.
        cb_acuse.setClickable(false);
        cb_gest_destino.setClickable(false);
        cb_retorno.setClickable(false);
        cb_sabado.setClickable(false);

        tv_bultos = getActivity().findViewById(R.id.tv_detalle_envio_bultos);
        tv_cob_cuenta_cli = getActivity().findViewById(R.id.tv_detalle_envio_cobro_cuenta_cli);
        tv_destinatario = getActivity().findViewById(R.id.tv_detalle_envio_destinatario);
        tv_pers_contacto = getActivity().findViewById(R.id.tv_detalle_envio_pers_contacto);
        tv_estado = getActivity().findViewById(R.id.tv_detalle_envio_estado);
        tv_kilos = getActivity().findViewById(R.id.tv_detalle_envio_kilos);
        tv_portes_deb = getActivity().findViewById(R.id.tv_detalle_envio_portes_debidos);
        tv_reembolso = getActivity().findViewById(R.id.tv_detalle_envio_reembolso);
        tv_tipo_serv = getActivity().findViewById(R.id.tv_detalle_envio_tipo_servicio);
        tv_total = getActivity().findViewById(R.id.tv_detalle_envio_total);
        tv_observaciones = getActivity().findViewById(R.id.tv_detalle_envio_observaciones);
        tv_horario = getActivity().findViewById(R.id.tv_detalle_envio_horario);
        tv_incidencia = getActivity().findViewById(R.id.tv_detalle_envio_inc);
        tv_prevision = getActivity().findViewById(R.id.tv_detalle_envio_prevision);

        tv_bultos_label = getActivity().findViewById(R.id.tv_detalle_envio_bultos_label);
        tv_cob_cuenta_cli_label = getActivity().findViewById(R.id.tv_detalle_envio_cobro_cuenta_cli_label);
        tv_destinatario_label = getActivity().findViewById(R.id.tv_detalle_envio_destinatario_label);
        tv_pers_contacto_label = getActivity().findViewById(R.id.tv_detalle_envio_pers_contacto_label);
        tv_estado_label = getActivity().findViewById(R.id.tv_detalle_envio_estado_label);
        tv_kilos_label = getActivity().findViewById(R.id.tv_detalle_envio_kilos_label);
        tv_portes_deb_label = getActivity().findViewById(R.id.tv_detalle_envio_portes_debidos_label);
        tv_reembolso_label = getActivity().findViewById(R.id.tv_detalle_envio_reembolso_label);
        tv_tipo_serv_label = getActivity().findViewById(R.id.tv_detalle_envio_tipo_servicio_label);
        tv_total_label = getActivity().findViewById(R.id.tv_detalle_envio_total_label);
        tv_observaciones_label = getActivity().findViewById(R.id.tv_detalle_envio_observaciones_label);
        tv_horario_label = getActivity().findViewById(R.id.tv_detalle_envio_horario_label);
        tv_incidencia_label = getActivity().findViewById(R.id.tv_detalle_envio_inc_label);
        tv_prevision_label = getActivity().findViewById(R.id.tv_detalle_envio_prevision_label);

    }

    private void setFontCampos() {
        // The typeface is loaded from the app's assets on every call. If the asset is missing,
        // createFromAsset throws a RuntimeException and the screen does not open.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/news-gothic-condensed.ttf");
        cb_acuse.setTypeface(font);
        cb_gest_destino.setTypeface(font);
        cb_retorno.setTypeface(font);
        cb_sabado.setTypeface(font);

        tv_bultos.setTypeface(font);
        tv_cob_cuenta_cli.setTypeface(font);
        tv_destinatario.setTypeface(font);
        tv_pers_contacto.setTypeface(font);
        tv_estado.setTypeface(font);
        tv_kilos.setTypeface(font);
        tv_portes_deb.setTypeface(font);
        tv_reembolso.setTypeface(font);
        tv_tipo_serv.setTypeface(font);
        tv_total.setTypeface(font);
        tv_observaciones.setTypeface(font);
        tv_horario.setTypeface(font);
        tv_incidencia.setTypeface(font);
        tv_prevision.setTypeface(font);

        tv_bultos_label.setTypeface(font);
        tv_cob_cuenta_cli_label.setTypeface(font);
        tv_destinatario_label.setTypeface(font);
        tv_pers_contacto_label.setTypeface(font);
        tv_estado_label.setTypeface(font);
        tv_kilos_label.setTypeface(font);
        tv_portes_deb_label.setTypeface(font);
        tv_reembolso_label.setTypeface(font);
        tv_tipo_serv_label.setTypeface(font);
        tv_total_label.setTypeface(font);
        tv_observaciones_label.setTypeface(font);
        tv_horario_label.setTypeface(font);
        tv_incidencia_label.setTypeface(font);
        tv_prevision_label.setTypeface(font);


        // setTextSize with a plain number uses scaled pixels (sp), so these sizes follow the
        // user's font-size setting.
        cb_acuse.setTextSize(18);
        cb_gest_destino.setTextSize(18);
        cb_retorno.setTextSize(18);
        cb_sabado.setTextSize(18);

        tv_bultos.setTextSize(18);
        tv_cob_cuenta_cli.setTextSize(18);
        tv_destinatario.setTextSize(18);
        tv_pers_contacto.setTextSize(18);
        tv_estado.setTextSize(18);
        tv_kilos.setTextSize(18);
        tv_portes_deb.setTextSize(18);
        tv_reembolso.setTextSize(18);
        tv_tipo_serv.setTextSize(18);
        // The total is the most prominent value at 32 sp, and its label at 22 sp is also larger
        // than the other rows at 18.
        tv_total.setTextSize(32);
        tv_observaciones.setTextSize(18);
        tv_horario.setTextSize(18);
        tv_incidencia.setTextSize(18);
        tv_prevision.setTextSize(18);
        //Si son incidencias, destacar el valor del campo respecto al label
        tv_incidencia.setTypeface(null, Typeface.BOLD);

        tv_bultos_label.setTextSize(18);
        tv_cob_cuenta_cli_label.setTextSize(18);
        tv_destinatario_label.setTextSize(18);
        tv_pers_contacto_label.setTextSize(18);
        tv_estado_label.setTextSize(18);
        tv_kilos_label.setTextSize(18);
        tv_portes_deb_label.setTextSize(18);
        tv_reembolso_label.setTextSize(18);
        tv_tipo_serv_label.setTextSize(18);
        tv_total_label.setTextSize(22);
        tv_observaciones_label.setTextSize(18);
        tv_horario_label.setTextSize(18);
        tv_incidencia_label.setTextSize(18);
        tv_prevision_label.setTextSize(18);
    }

    private void setValuesCampos() {
        // Both casts throw ClassCastException if the host is not DetalleEnvioActivity. The list
        // may be null, and the code below checks for that.
        final Envios envio = ((DetalleEnvioActivity) getActivity()).getEnvio();
        final ArrayList<EnvBultos> listaBultosEnvio = ((DetalleEnvioActivity) getActivity()).getListaBultosEnvio();

        // getCallingActivity is non-null only when this activity was started for a result. When
        // the caller is InformeRepartosIncidenciasActivity, the incident row shows and the
        // schedule and forecast rows are hidden; in every other case it is the reverse. Both
        // branches set all six views, so the result never depends on the layout's default
        // visibility.
        if (getActivity().getCallingActivity() != null &&
                getActivity().getCallingActivity().getClassName().equals(InformeRepartosIncidenciasActivity.class.getCanonicalName())) {
            tv_horario.setVisibility(View.GONE);
            tv_horario_label.setVisibility(View.GONE);
            tv_incidencia.setVisibility(View.VISIBLE);
            tv_incidencia_label.setVisibility(View.VISIBLE);
            tv_prevision.setVisibility(View.GONE);
            tv_prevision_label.setVisibility(View.GONE);
        } else {
            tv_horario.setVisibility(View.VISIBLE);
            tv_horario_label.setVisibility(View.VISIBLE);
            tv_incidencia.setVisibility(View.GONE);
            tv_incidencia_label.setVisibility(View.GONE);
            tv_prevision.setVisibility(View.VISIBLE);
            tv_prevision_label.setVisibility(View.VISIBLE);
        }

        // A null shipment takes the else branch, which blanks every value instead of failing.
        if (envio != null) {
            cb_sabado.setChecked(envio.isbSabado());
            cb_acuse.setChecked(envio.isbAcuse());
            cb_retorno.setChecked(envio.isbRetorno());
            cb_gest_destino.setChecked(envio.isbGestDes());
            // String.valueOf gives the number with no fixed decimals, so 12.5 shows as "12.5". A
            // space and the euro symbol resource follow. The same form is used for kilos, portes
            // debidos and reembolso.
            tv_cob_cuenta_cli.setText(String.valueOf(envio.getfCobCli()).concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
            tv_destinatario.setText(envio.getDireccionDestinatario());
            // This count is overwritten just below when a package list exists. For example, with 3
            // packages in the list and getiBul() equal to 5, the view reads "3/5".
            tv_bultos.setText(String.valueOf(envio.getiBul()));
            if (listaBultosEnvio != null) {
                tv_bultos.setText(String.valueOf(listaBultosEnvio.size()).concat("/").concat(String.valueOf(envio.getiBul())));
                // The dialog listeners are attached only when the list is non-null, so with no
                // list, tapping does nothing. Each call builds a separate listener, but both show
                // the same list.
                tv_bultos_label.setOnClickListener(muestraPopBultos(listaBultosEnvio));
                tv_bultos.setOnClickListener(muestraPopBultos(listaBultosEnvio));
            }
            // The whole contact row is hidden only when the value is non-null and blank. A null
            // value leaves the row visible with empty text.
            if (envio.getvPersContacto() != null && envio.getvPersContacto().trim().equals("")) {
                getActivity().findViewById(R.id.ll_detalle_envio_pers_contacto).setVisibility(View.GONE);
            }
            tv_pers_contacto.setText(envio.getvPersContacto());
            // The raw status code is turned into display text by TipoEstados.getDescripcion, using
            // the activity as context.
            tv_estado.setText(TipoEstados.getDescripcion(envio.getvCodTipoEst(), getActivity()));
            tv_kilos.setText(String.valueOf(envio.getfPeso()).concat(" ").concat(getResources().getString(R.string.simbolo_kg)));
            // Observations follow the same rule as the contact row: a blank string hides the row,
            // and null keeps it visible.
            if (envio.getvObs() != null && envio.getvObs().trim().equals("")) {
                getActivity().findViewById(R.id.ll_detalle_envio_observaciones).setVisibility(View.GONE);
            }
            tv_observaciones.setText(envio.getvObs());
            tv_portes_deb.setText(String.valueOf(envio.getfPorteDeb()).concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
            tv_reembolso.setText(String.valueOf(envio.getfReembolso()).concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
            tv_tipo_serv.setText(envio.getvCodTipoServ());
            // Setting the minimum and maximum fraction digits to 2 always prints exactly two
            // decimals, and the decimal separator follows the default locale. The pattern has no
            // minimum integer digits, so a total of 0.5 prints as ".50". Example: 10.5 + 20 + 4.25
            // formats as "34.75".
            DecimalFormat df = new DecimalFormat("##.##");
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            // The total is the sum of portes debidos, reembolso and the customer cash-on-delivery
            // amount, formatted by df rather than String.valueOf.
            tv_total.setText(String.valueOf(df.format(envio.getfPorteDeb() + envio.getfReembolso() + envio.getfCobCli())).concat(" ").concat(getString(R.string.simbolo_euro)));
            tv_horario.setText(envio.getvHorario());
            // This text is set whether or not the incident row is visible, so the row needs no
            // reload when the visibility rules change.
            tv_incidencia.setText(TipoIncidencias.getDescripcion(envio.getvCodTipoInc(), getActivity()));
            tv_prevision.setText(envio.getvPrevision());


            // One badge is chosen by the first condition that holds: convenience point (green,
            // with the point's name appended), priority service (red), modified address (blue),
            // non-empty agreed schedule (yellow). If none holds, the badge is hidden. For example,
            // a shipment that is both diverted to a convenience point and priority shows only the
            // green convenience-point badge.
            if(envio.isbDerivadoPuntoConv()){
                ((TextView) getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label)).
                        setText(getContext().getResources().getString(R.string.punto_conveniencia)
                                .concat(": ")
                                .concat(envio.getvNomPuntoConv()));
                getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).
                        setBackgroundColor(
                                getContext().getResources().getColor(R.color.verde_100));
            }else if(envio.isbTipoServPrio()){
                ((TextView) getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label)).
                        setText(getContext().getResources().getString(R.string.prioritario));
                getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).
                        setBackgroundColor(
                                getContext().getResources().getColor(R.color.rojo_100));
            }else if(envio.isbDirDesModDes()){
                ((TextView) getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label)).
                        setText(getContext().getResources().getString(R.string.direccion_modificada));
                getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).
                        setBackgroundColor(
                                getContext().getResources().getColor(R.color.azul_100));
            }else if(envio.getvHorario() != null && !envio.getvHorario().equals("")){
                ((TextView) getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label)).
                        setText(getContext().getResources().getString(R.string.horario_concertado));
                getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).
                        setBackgroundColor(
                                getContext().getResources().getColor(R.color.amarillo_100));
            }else{
                // Hiding with GONE also removes the badge's space from the layout, not just its
                // text.
                getActivity().findViewById(R.id.tv_detalle_envio_modificado_dest_label).
                        setVisibility(View.GONE);
            }
        } else {
            // With no shipment, every flag is unchecked and every value is emptied. The badge and
            // the contact and observation rows keep whatever visibility they already had.
            cb_sabado.setChecked(false);
            cb_acuse.setChecked(false);
            cb_retorno.setChecked(false);
            cb_gest_destino.setChecked(false);
            tv_bultos.setText("");
            tv_cob_cuenta_cli.setText("");
            tv_destinatario.setText("");
            tv_pers_contacto.setText("");
            tv_estado.setText("");
            tv_kilos.setText("");
            tv_observaciones.setText("");
            tv_portes_deb.setText("");
            tv_reembolso.setText("");
            tv_tipo_serv.setText("");
            tv_total.setText("");
            tv_horario.setText("");
            tv_incidencia.setText("");
            tv_prevision.setText("");
        }
    }

    /**
     * Returns a fresh listener bound to the given list. Each tap builds a new Dialog, so nothing
     * from an earlier dialog carries over to the next one.
     */
    private View.OnClickListener muestraPopBultos(final ArrayList<EnvBultos> listaBultos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog popUpDialogBultosEnvio = new Dialog(getActivity());
                // Touching outside the dialog dismisses it, in addition to the close view below.
                popUpDialogBultosEnvio.setCanceledOnTouchOutside(true);
                // The no-title feature must be requested before setContentView; requesting it
                // afterwards throws an AndroidRuntimeException.
                popUpDialogBultosEnvio.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popUpDialogBultosEnvio.setContentView(R.layout.pop_up_env_bultos);
                ((TextView) popUpDialogBultosEnvio.findViewById(R.id.tv_bultos_envio)).setText("");

                ListView listView = popUpDialogBultosEnvio.findViewById(R.id.lv_bultos_envio);
                // The adapter reads the same list object captured when the listener was created,
                // so the dialog shows the packages as they were when setValuesCampos ran.
                listView.setAdapter(new BultosEnvioAdapter(getActivity(), listaBultos, false));

                // These two views belong to the pop_up_env_bultos layout and are hidden in this
                // dialog.
                popUpDialogBultosEnvio.findViewById(R.id.ch_todos).setVisibility(View.GONE);
                popUpDialogBultosEnvio.findViewById(R.id.tv_todos).setVisibility(View.GONE);

                // Here the ic_accion_bultos_envio view serves only to close the dialog.
                View btnCerrar = popUpDialogBultosEnvio.findViewById(R.id.ic_accion_bultos_envio);
                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpDialogBultosEnvio.dismiss();
                    }
                });
                // show is called last, after the content, adapter and listeners are all set, so
                // the dialog appears complete.
                popUpDialogBultosEnvio.show();
            }
        };
    }
}
