/*
 * Shows one pickup's details in a fixed form. onActivityCreated first looks up every checkbox and
 * text view, then gives them one asset font and their sizes, then fills them from the pickup held
 * statically by DetalleRecogidaActivity. The steps must run in that order because the later two
 * use fields only the first assigns. Reference or incident is shown depending on whether
 * InformeRepartosIncidenciasActivity started the activity for a result. Empty observations or
 * reference hide their rows, and with no pickup every text is cleared and both boxes unchecked.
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

import com.sybero.envialianetmovil.DetalleRecogidaActivity;
import com.sybero.envialianetmovil.InformeRepartosIncidenciasActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.TipoEstados;
import com.sybero.envialianetmovil.entidades.TipoIncidencias;

import java.text.DecimalFormat;

public class DetalleRecogida extends Fragment{

	/**
	 * Read-only flags of the pickup; they are made non-clickable so the user cannot change the
	 * shown state.
	 */
	private CheckBox cb_kms, cb_sabado;
	/**
	 * Value views, one per pickup attribute; each is null until getCampos has run.
	 */
	private TextView tv_bultos, tv_anticipo, tv_remitente, tv_destinatario, tv_estado, tv_kilos,
		tv_horario, tv_prevision, tv_referencia, tv_incidencia, tv_vehiculo, tv_tipo_serv,
		tv_total, tv_pcontacto, tv_observaciones;
	/**
	 * Caption views paired one to one with the value views above; they are restyled and hidden
	 * alongside them.
	 */
	private TextView tv_bultos_label, tv_anticipo_label, tv_remitente_label, tv_destinatario_label,
		tv_estado_label, tv_kilos_label, tv_horario_label, tv_prevision_label, tv_referencia_label,
		tv_incidencia_label, tv_vehiculo_label, tv_tipo_serv_label, tv_total_label, tv_pcontacto_label,
		tv_observaciones_label;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent to attach to, the fragment creates no view; attachToRoot is false because
		// the fragment manager adds the returned view itself.
		if(container == null){
			return null;
		}

		return inflater.inflate(R.layout.detalle_recogida, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		
		super.onActivityCreated(savedInstanceState);

		// Order matters: setFontCampos and setValuesCampos dereference the fields that getCampos
		// assigns and would throw NullPointerException if run first.
		getCampos();
		setFontCampos();
		setValuesCampos();

	}
	
	/**
	 * Every view is found through the activity rather than this fragment's view, so the ids must
	 * be unique within the activity's whole hierarchy.
	 */
	private void getCampos(){
		cb_kms = (CheckBox) getActivity().findViewById(R.id.cb_detalle_recogida_kms);
		cb_sabado = (CheckBox) getActivity().findViewById(R.id.cb_detalle_recogida_sabado);
		// setClickable(false) keeps the boxes showing the stored values, which setValuesCampos
		// sets with setChecked.
		cb_sabado.setClickable(false);
		cb_kms.setClickable(false);

		tv_bultos = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_bultos);
		tv_anticipo = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_anticipo);
		tv_remitente = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_remitente);
		tv_destinatario = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_destinatario);
		tv_estado = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_estado);
		tv_kilos = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_kilos);		
		tv_horario = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_horario);
		tv_prevision = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_prevision);
		tv_referencia = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_ref);
		tv_incidencia = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_inc);
		tv_vehiculo = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_vehiculo);
		tv_tipo_serv = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_tipo_servicio);
		tv_total = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_total);
		tv_pcontacto = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_pcontacto);
		tv_observaciones = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_observaciones);

		tv_bultos_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_bultos_label);
		tv_anticipo_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_anticipo_label);
		tv_remitente_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_remitente_label);
		tv_destinatario_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_destinatario_label);
		tv_estado_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_estado_label);
		tv_kilos_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_kilos_label);
		tv_horario_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_horario_label);
		tv_prevision_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_prevision_label);
		tv_referencia_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_ref_label);
		tv_incidencia_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_inc_label);
		tv_vehiculo_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_vehiculo_label);
		tv_tipo_serv_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_tipo_servicio_label);
		tv_total_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_total_label);
		tv_pcontacto_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_pcontacto_label);
		tv_observaciones_label = (TextView) getActivity().findViewById(R.id.tv_detalle_recogida_observaciones_label);

	}
	
	private void setFontCampos(){
		// The font is loaded once here and shared by every view below instead of being created per
		// view.
		Typeface newsGothicCondensed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/news-gothic-condensed.ttf");
		cb_kms.setTypeface(newsGothicCondensed);
		cb_sabado.setTypeface(newsGothicCondensed);

		tv_bultos.setTypeface(newsGothicCondensed);
		tv_anticipo.setTypeface(newsGothicCondensed);
		tv_remitente.setTypeface(newsGothicCondensed);
		tv_destinatario.setTypeface(newsGothicCondensed);
		tv_estado.setTypeface(newsGothicCondensed);
		tv_kilos.setTypeface(newsGothicCondensed);
		tv_horario.setTypeface(newsGothicCondensed);
		tv_prevision.setTypeface(newsGothicCondensed);
		tv_referencia.setTypeface(newsGothicCondensed);
		tv_incidencia.setTypeface(newsGothicCondensed);
		tv_vehiculo.setTypeface(newsGothicCondensed);
		tv_tipo_serv.setTypeface(newsGothicCondensed);
		tv_total.setTypeface(newsGothicCondensed);
		tv_pcontacto.setTypeface(newsGothicCondensed);
		tv_observaciones.setTypeface(newsGothicCondensed);

		tv_bultos_label.setTypeface(newsGothicCondensed);
		tv_anticipo_label.setTypeface(newsGothicCondensed);
		tv_remitente_label.setTypeface(newsGothicCondensed);
		tv_destinatario_label.setTypeface(newsGothicCondensed);
		tv_estado_label.setTypeface(newsGothicCondensed);
		tv_kilos_label.setTypeface(newsGothicCondensed);
		tv_horario_label.setTypeface(newsGothicCondensed);
		tv_prevision_label.setTypeface(newsGothicCondensed);
		tv_referencia_label.setTypeface(newsGothicCondensed);
		tv_incidencia_label.setTypeface(newsGothicCondensed);
		tv_vehiculo_label.setTypeface(newsGothicCondensed);
		tv_tipo_serv_label.setTypeface(newsGothicCondensed);
		tv_total_label.setTypeface(newsGothicCondensed);
		tv_pcontacto_label.setTypeface(newsGothicCondensed);
		tv_observaciones_label.setTypeface(newsGothicCondensed);
		
		cb_kms.setTextSize(18);
		cb_sabado.setTextSize(18);

		tv_bultos.setTextSize(18);
		tv_anticipo.setTextSize(18);
		tv_remitente.setTextSize(18);
		tv_destinatario.setTextSize(18);
		tv_estado.setTextSize(18);
		tv_kilos.setTextSize(18);
		tv_horario.setTextSize(18);
		tv_prevision.setTextSize(18);
		tv_referencia.setTextSize(18);
		tv_incidencia.setTextSize(18);
		tv_vehiculo.setTextSize(18);
		tv_tipo_serv.setTextSize(18);
		// The total is the one emphasised value at 32sp, with its caption at 22sp; every other
		// view uses 18sp.
		tv_total.setTextSize(32);
		tv_pcontacto.setTextSize(18);
		tv_observaciones.setTextSize(18);

		tv_bultos_label.setTextSize(18);
		tv_anticipo_label.setTextSize(18);
		tv_remitente_label.setTextSize(18);
		tv_destinatario_label.setTextSize(18);
		tv_estado_label.setTextSize(18);
		tv_kilos_label.setTextSize(18);
		tv_horario_label.setTextSize(18);
		tv_prevision_label.setTextSize(18);
		tv_referencia_label.setTextSize(18);
		tv_incidencia_label.setTextSize(18);
		tv_vehiculo_label.setTextSize(18);
		tv_tipo_serv_label.setTextSize(18);
		tv_total_label.setTextSize(22);
		tv_pcontacto_label.setTextSize(18);
		tv_observaciones_label.setTextSize(18);
	}
	
	/**
	 * Sets visibility before filling texts, so the later empty-value checks can still hide rows
	 * that were made visible here.
	 */
	private void setValuesCampos(){

		// Read from a static on DetalleRecogidaActivity, so the pickup does not depend on this
		// fragment's arguments or the host instance.
		Recogidas recogida = DetalleRecogidaActivity.getRecogida();
		
		// getCallingActivity is non-null only when the host was started for a result; coming from
		// InformeRepartosIncidenciasActivity shows the incident and hides the reference, and any
		// other case does the reverse.
		if(getActivity().getCallingActivity() != null && 
				getActivity().getCallingActivity().getClassName().equals(InformeRepartosIncidenciasActivity.class.getCanonicalName())){
			tv_incidencia.setVisibility(View.VISIBLE);
			tv_incidencia_label.setVisibility(View.VISIBLE);
			tv_referencia.setVisibility(View.GONE);
			tv_referencia_label.setVisibility(View.GONE);
		}else{
			tv_referencia.setVisibility(View.VISIBLE);
			tv_referencia_label.setVisibility(View.VISIBLE);
			tv_incidencia.setVisibility(View.GONE);
			tv_incidencia_label.setVisibility(View.GONE);
		}
		
		// A null pickup takes the else branch below, which clears every field instead of
		// dereferencing it.
		if(recogida != null){
			cb_sabado.setChecked(recogida.isbSabado());
			cb_kms.setChecked(recogida.isbAutKm());
			
			tv_bultos.setText(String.valueOf(recogida.getiBul()));
			// Uses the value's plain string form, for example 12.5 becomes "12.5 " followed by the
			// euro symbol resource, with no rounding.
			tv_anticipo.setText(String.valueOf(recogida.getfAnticipo()).concat(" ").concat(getResources().getString(R.string.simbolo_euro)));
			tv_remitente.setText(recogida.getDireccionRemitente());
			tv_destinatario.setText(recogida.getDireccionDestinatario());
			tv_estado.setText(TipoEstados.getDescripcion(recogida.getvCodTipoEst(), getActivity()));
			tv_kilos.setText(String.valueOf(recogida.getfPeso()).concat(" ").concat(getResources().getString(R.string.simbolo_kg)));
			tv_observaciones.setText(recogida.getvObs());
			// A null or blank observation hides the whole observations container as well as its
			// two views, so no empty block is left in the form.
			if(recogida.getvObs() == null || recogida.getvObs().trim().equals("")){
				((LinearLayout) getActivity().findViewById(R.id.ll_detalle_recogida_observaciones)).setVisibility(View.GONE);
				tv_observaciones.setVisibility(View.GONE);
				tv_observaciones_label.setVisibility(View.GONE);
			}
			tv_horario.setText(recogida.getvHorario());
			tv_prevision.setText(recogida.getvPrevision());
			tv_referencia.setText(recogida.getvRef());
			// A blank reference is hidden even when the calling-activity check above made it
			// visible.
			if(recogida.getvRef() == null || recogida.getvRef().trim().equals("")){
				tv_referencia.setVisibility(View.GONE);
				tv_referencia_label.setVisibility(View.GONE);
			}
			tv_incidencia.setText(TipoIncidencias.getDescripcion(recogida.getvCodTipoInc(), getActivity()));
			// Shown as vehicle code, a spaced dash, then vehicle description, for example "V1 -
			// Van"; both getters must return non-null text because concat is called on the first
			// and takes the second as its argument.
			tv_vehiculo.setText(recogida.getvCodVeh().concat(" - ").concat(recogida.getvDesVeh()));
			tv_tipo_serv.setText(recogida.getvDesTipoServ());
			// Fixing minimum and maximum fraction digits at 2 always gives two decimals, for
			// example 12.5 becomes "12.50"; the decimal separator follows the default locale.
			DecimalFormat df = new DecimalFormat("##.##");
			df.setMinimumFractionDigits(2);
	    	df.setMaximumFractionDigits(2);
			// The total shows the same anticipo value as tv_anticipo, only formatted with two
			// decimals and larger text.
			String total = df.format(recogida.getfAnticipo());
			tv_total.setText(String.valueOf(total).concat("").concat(getResources().getString(R.string.simbolo_euro)));
			tv_pcontacto.setText(recogida.getvPersContacto());

		}else{
			// The checkboxes are unchecked and every text set to empty so the form shows nothing;
			// the visibility set earlier is kept.
			cb_sabado.setChecked(false);
			cb_kms.setChecked(false);
			
			tv_bultos.setText("");
			tv_anticipo.setText("");
			tv_remitente.setText("");
			tv_destinatario.setText("");
			tv_estado.setText("");
			tv_kilos.setText("");
			tv_observaciones.setText("");
			tv_horario.setText("");
			tv_prevision.setText("");
			tv_referencia.setText("");
			tv_incidencia.setText("");
			tv_vehiculo.setText("");
			tv_tipo_serv.setText("");
			tv_total.setText("");
			tv_pcontacto.setText("");
		}
		
	}
	
}
