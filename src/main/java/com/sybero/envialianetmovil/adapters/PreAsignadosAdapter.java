/*
 * Builds rows for a list of work-sheet shipments and opens the shipment detail screen when a row
 * is tapped. getView inflates a fresh list_item_preasignados row on each call, fills two text
 * lines from the HojasTrabajoEnvios at that position, and tints them when the shipment is
 * pre-assigned. The tap handler calls abreDetalleEnvio, which starts DetalleEnvioActivity for a
 * result, so the context passed in must be an Activity.
 */
package com.sybero.envialianetmovil.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.HojasTrabajoEnvios;

import com.sybero.envialianetmovil.utils.Constantes;
import java.util.ArrayList;

public class PreAsignadosAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Static, so every instance shares one list and each constructor call replaces it for all
	 * adapters of this class.
	 */
	private static ArrayList<HojasTrabajoEnvios> listEnvHojaTrabajo;

	public PreAsignadosAdapter(Context context,
			ArrayList<HojasTrabajoEnvios> listPreAsign) {
		PreAsignadosAdapter.listEnvHojaTrabajo = listPreAsign;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return listEnvHojaTrabajo.size();
	}

	@Override
	public Object getItem(int position) {
		return listEnvHojaTrabajo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is ignored and a new row is inflated every time, so the blue tint set
		// below never carries over to a row for another shipment.
		convertView = inflater.inflate(R.layout.list_item_preasignados, null);

		final HojasTrabajoEnvios envio = ((HojasTrabajoEnvios) listEnvHojaTrabajo
				.get(position));

		// The shipment key is the charge agency code followed by the delivery note, the same value
		// later sent as the envio extra.
		final String codAlbaran = envio.getvCodAgeCargo().concat(
				envio.getvAlbaran());
		// Total packages is pending plus read. With 3 pending and 2 read the text is "3/5"; with 4
		// pending and 0 read pending equals total, so it shows just "4".
		final int numTotBultos = envio.getiBulPend() + envio.getiBulLeidos();
		String bultos = String.valueOf(envio.getiBulPend()).concat("/")
				.concat(String.valueOf(numTotBultos));
		if (envio.getiBulPend() == numTotBultos)
			bultos = String.valueOf(numTotBultos);

		Typeface fontCondensed = Typeface.createFromAsset(context.getAssets(),
				"fonts/news-gothic-condensed.ttf");

		((TextView) convertView.findViewById(R.id.tv_linea1))
				.setTypeface(fontCondensed);
		((TextView) convertView.findViewById(R.id.tv_linea1)).setText(codAlbaran
				.concat(" - ").concat(bultos).concat(" - ")
				.concat(envio.getvDesTipoServ()));
		((TextView) convertView.findViewById(R.id.tv_linea2))
				.setTypeface(fontCondensed);
		((TextView) convertView.findViewById(R.id.tv_linea2)).setText("Ruta: "
				.concat(envio.getvCodRutaDis()).concat(" - ")
				.concat(envio.getvCp()).concat(" - ").concat(envio.getvNom()));

		// Only pre-assigned shipments get the azul_100 background on both lines; others keep the
		// layout's default.
		if (envio.isbPreAsig()) {
			convertView.findViewById(R.id.tv_linea1).setBackgroundColor(
					context.getResources().getColor(R.color.azul_100));
			convertView.findViewById(R.id.tv_linea2).setBackgroundColor(
					context.getResources().getColor(R.color.azul_100));
		}

		View rl = convertView
				.findViewById(R.id.rl_preasignado);
		// The listener captures this row's envio, so each row opens its own shipment.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				abreDetalleEnvio(envio);
			}
		});

		return convertView;
	}

	/**
	 * Casts context to Activity to start the detail screen for a result, which comes back to that
	 * activity under RESULT_DETALLE_REPARTO.
	 */
	private void abreDetalleEnvio(HojasTrabajoEnvios envio) {
		Intent intent;

		intent = new Intent(context, DetalleEnvioActivity.class);

		intent.putExtra("envio",
				envio.getvCodAgeCargo() + envio.getvAlbaran());
		// Every button flag is sent as false, together with the pre-assigned package state and the
		// shipment's own pre-assignment flag.
		intent.putExtra("verBtnEntregar", false);
		intent.putExtra("verBtnCapturarSello", false);
		intent.putExtra("verBtnDetalleAmp", false);
		intent.putExtra("verBtnCrearIncidencia", false);
		intent.putExtra("verBtnVerFotosIncidencias", false);
		intent.putExtra("verBtnPermiteIncidenciaVolverAReparto", false);
		intent.putExtra("verBtnFirmar", false);

		intent.putExtra("estadoBultosEnvio",
				"ESTADO_BULTOS_PREASIGNADO");

		intent.putExtra("boPreAsig", envio.isbPreAsig());

		((Activity) context).startActivityForResult(intent,
				Constantes.RESULT_DETALLE_REPARTO);
	}
}
