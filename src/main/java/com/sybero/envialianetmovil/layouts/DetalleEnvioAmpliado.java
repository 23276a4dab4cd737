/*
 * Builds a panel of extra shipment details at runtime. It reads from the local database the fields
 * marked visible and, for each one, adds a row pairing the field's caption with that field's value
 * from the shipment held by the host activity. The inflated layout is only the fragment's view;
 * the rows go into a container found through the activity's view tree once the activity exists.
 * Nothing is added when the activity holds no shipment, and the database adapter is opened before
 * the query and closed after the cursor.
 */
package com.sybero.envialianetmovil.layouts;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybero.envialianetmovil.DetalleEnvioActivity;
import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.Envios;

/**
 * Holds no fields of its own; the shipment comes from the host activity and the row list from the
 * database on each creation.
 */
public class DetalleEnvioAmpliado extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent to attach to, the fragment creates no view; inflate uses attachToRoot
		// false because the fragment manager adds the returned view itself.
		if(container == null){
			return null;
		}
		
		return inflater.inflate(R.layout.detalle_envio_ampliado, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		
		super.onActivityCreated(savedInstanceState);
		
		// onActivityCreated already runs on the main thread, so runOnUiThread executes this
		// Runnable at once rather than queuing it.
		getActivity().runOnUiThread(new Runnable() {  
	        public void run() {
		        // The cast requires the host to be DetalleEnvioActivity; any other activity throws
		        // ClassCastException here.
		        Envios envio = ((DetalleEnvioActivity) getActivity()).getEnvio();
		        Typeface newsGothicCondensed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/news-gothic-condensed.ttf");
			    // Searched in the whole activity, not in this fragment's view, so the id must be
			    // unique across everything the activity shows.
			    LinearLayout ll_layout = (LinearLayout) getActivity().findViewById(R.id.ll_detalle_ampliado_envio);

			    if(envio != null){
			    	PDACliente.getInstanceDBAdapter(getActivity()).open(false);
					String select = "SELECT V_CAMPO, V_DES FROM VAR_GEN_DET_AMPL_ENVIOS WHERE B_VISIBLE = 'True'";
			    	Cursor c = PDACliente.getInstanceDBAdapter(getActivity()).query(select);
			    	// On an empty result moveToFirst fails and isAfterLast is already true, so the
			    	// loop adds no rows.
			    	c.moveToFirst();

			    	while(!c.isAfterLast()){
			    	    LinearLayout ll = new LinearLayout(getActivity());
			    	    // Default horizontal orientation, so each row puts the caption column and
			    	    // the value column side by side.
			    	    ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    	    
			    	    LinearLayout l2 = new LinearLayout(getActivity());
			    	    l2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			    	    l2.setOrientation(LinearLayout.VERTICAL);
			    	    
			    	    TextView t = new TextView(getActivity());
			    	    // This params object is later also given to t2; the margin set at that
			    	    // point is on the same object, so it applies to both text views.
			    	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    	    t.setLayoutParams(params);
		    	    	t.setText(c.getString(c.getColumnIndex("V_DES")));
		    	    	t.setTypeface(newsGothicCondensed);
		    	    	t.setTextSize(18);
		    	    	t.setTextColor(getResources().getColor(R.color.principal));
		    	    	
		    	    	l2.addView(t);
		    	    	ll.addView(l2);
		    	    	
			    	    LinearLayout l3 = new LinearLayout(getActivity());
			    	    // Zero width with weight 0.5 makes the value column take its size from the
			    	    // row's leftover space instead of from its text.
			    	    l3.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) 0.5));
			    	    l3.setOrientation(LinearLayout.VERTICAL);
			    	    
			    	    TextView t2 = new TextView(getActivity());
			    	    params.setMargins(10, 0, 0, 0);
			    	    t2.setLayoutParams(params);
			    	    // V_CAMPO names the shipment field, and getValorCampo turns that name into
			    	    // the text shown beside the caption.
			    	    t2.setText(envio.getValorCampo(c.getString(c.getColumnIndex("V_CAMPO"))));
			    	    t2.setTypeface(newsGothicCondensed);
			    	    t2.setTextSize(18);
			    	    t2.setTextColor(getResources().getColor(R.color.negro));

			    	    l3.addView(t2);
			    	    ll.addView(l3);
			    	    // Rows are appended in cursor order, and each call to this method appends
			    	    // a new set to whatever the container already holds.
			    	    ll_layout.addView(ll);
			    	    
				    	c.moveToNext();
				    	
			    	}
			    	
			    	// The cursor is closed before the adapter so that it is released before the
			    	// connection it reads from.
			    	c.close();
			    	PDACliente.getInstanceDBAdapter(getActivity()).close();
			    }
	        }
	        
	    });
	}
	
}
