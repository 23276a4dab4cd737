/*
 * Shows the incident photos stored for the record identified by the "guidEnvRec" extra. onCreate
 * opens the database adapter, queries DETALLE_INCIDENCIAS for file names and closes the adapter
 * again. It turns each name into a gallery item through insertPhoto, which picks the image folder
 * from tipo and decodes a reduced bitmap with decodeSampledBitmapFromUri and
 * calculateInSampleSize. Tapping a photo opens ImagenFullScreenActivity with the file's absolute
 * path. Push broadcasts are shown only between onResume and onPause, and "REP" intents go to
 * NotificacionesUtils at creation and in onNewIntent.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.SincEnviosIncidencia;
import com.sybero.envialianetmovil.entidades.SincRecogidasIncidencia;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.GestureListener;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.io.File;
import java.util.ArrayList;

public class FotosIncidenciasActivity extends DinaActivity {

	protected ArrayList<ArrayList<ArrayList<String>>> campos;
	protected ArrayList<String> filtros;
	/**
	 * Set from the "tipo" extra in onCreate before any photo is built; insertPhoto calls equals on
	 * it, so it must not be null.
	 */
	private String tipo;
	
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad fotos incidencias...");
        setContentView(R.layout.activity_fotos_incidencias);
        
        LinearLayout ll_galeria_incidencias = (LinearLayout) findViewById(R.id.ll_galeria_incidencias);
         
        // Precondition: the launching intent must carry an extras bundle, because getExtras is
        // dereferenced directly.
        String guidEnvRec 	= getIntent().getExtras().getString("guidEnvRec");
        tipo 				= getIntent().getExtras().getString("tipo");
        
        // The adapter stays open only while the cursor is read; it is closed again after the
        // cursor.
        PDACliente.getInstanceDBAdapter(this).open(false);
        
        // Se escapan las comillas simples para no alterar la consulta
        Cursor result = PDACliente.getInstanceDBAdapter(this).query("Select V_NOM_FIC from DETALLE_INCIDENCIAS where U_GUID_ENVREC like '"+String.valueOf(guidEnvRec).replace("'", "''")+"'");

    	// A null cursor or zero rows leaves the gallery empty without an error.
    	if(result != null && result.getCount() > 0){
    		
    		result.moveToFirst();
    		
    		while(!result.isAfterLast()) {
    			// One view per row, appended in the order the cursor returns them.
    			View foto = insertPhoto(result.getString(result.getColumnIndex("V_NOM_FIC")));
    			ll_galeria_incidencias.addView(foto);
    			result.moveToNext();
    		}
    	}
    	
    	// The cursor is closed before the adapter, because it reads from the open database.
    	if(result != null)
    		result.close();
    	
    	PDACliente.getInstanceDBAdapter(this).close();
    	
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	DinaLog.logInfo("BroadcastReceiver: "+intent.getAction());
            	
            	getConfiguracion();
        		
                if ("push_notificacion_repartidor".equals(intent.getAction())) {
                	
	            		Notificacion notificacion = new Notificacion();
	            		notificacion.setTitulo(intent.getStringExtra("titulo"));
	            		notificacion.setMensaje(intent.getStringExtra("mensaje"));
	            		notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
	            		notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
	            		notificacion.setEnlace(intent.getStringExtra("enlace"));
	            		
	                	NotificacionesUtils notificacionesutils = new NotificacionesUtils(getDinaActivity());
	                	notificacionesutils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
                }else{
                	DinaLog.logInfo("intent.getAction()");
                }
            }
        };
        
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")){
    		new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(getIntent(), getDinaActivity());
        }
        
		DinaLog.logInfo("Hecho, abierta la actividad fotos incidencias.");
    }
	
    @Override
	protected void onResume(){
		super.onResume();
		
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));
        
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}
	
	 @Override
	protected void onPause(){
		LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}
	
	/**
	 * Builds one gallery item: a LinearLayout as wide as the screen and 80 px shorter than it,
	 * centring an ImageView 30 px smaller on each axis. For example, on a 1080x1920 display the
	 * container is 1080x1840 and the image 1050x1810, which is also the target size given to the
	 * decoder.
	 */
	private View insertPhoto(String nombreFichero) {


		// "ENVIOS" and "ENVIOS_USU" read from SincEnviosIncidencia's folder, and any other value
		// reads from SincRecogidasIncidencia's folder.
		File directorio = tipo.equals("ENVIOS") || tipo.equals("ENVIOS_USU") ? SincEnviosIncidencia.getDirImagenes() : SincRecogidasIncidencia.getDirImagenes();
		
		File imgFile = new File(directorio, nombreFichero);        

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels - 80;
	
		// If the file is missing or cannot be decoded, BitmapFactory returns null and the
		// ImageView stays blank.
		Bitmap bitmap = decodeSampledBitmapFromUri(imgFile.getAbsolutePath(), screenWidth-30, screenHeight-30);	

		LinearLayout parent = new LinearLayout(getApplicationContext());
		parent.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
		parent.setGravity(Gravity.CENTER);

		ImageView captura = new ImageView(this.getApplicationContext());
		captura.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-30, screenHeight-30));
		// CENTER_CROP fills the whole box and crops whatever overflows, so the full image is only
		// seen in the full-screen view.
		captura.setScaleType(ImageView.ScaleType.CENTER_CROP);
		captura.setImageBitmap(bitmap);
		captura.setOnTouchListener(creaTouchListenerImagen(imgFile));
		parent.addView(captura);

		return parent;

	}
	
	/**
	 * Two-pass decode. The first pass only fills outWidth and outHeight without allocating pixels,
	 * and the second decodes at the factor that calculateInSampleSize derives from them. The same
	 * Options object carries the measured size between the steps.
	 */
	public Bitmap decodeSampledBitmapFromUri(String rutaArchivo, int reqWidth, int reqHeight) {
	    // Primero obtenemos las dimensiones del mapa de bits con la opción
	    // inJustDecodeBounds=true en BitmapFactory.Options
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(rutaArchivo, options);

	    // Calculamos inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Finalmente decodificamos el mapa de bits con inSampleSize establecido
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(rutaArchivo, options);
	}
	    
	/**
	 * Returns 1 when the image fits both targets. Otherwise it divides the image's shorter side by
	 * the target on the same axis and rounds: height by reqHeight for a landscape image, width by
	 * reqWidth otherwise. For example, a 4000x3000 photo with a 1050x1810 target gives
	 * round(3000/1810) = 2, so it decodes at 2000x1500. A result of 0 behaves like 1 in
	 * BitmapFactory.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);   
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }   
	    }
	    return inSampleSize;
	}
	    
	/**
	 * Each photo gets its own detector and listener bound to its file. A single or double tap
	 * opens the full-screen view with the absolute path in the "imagen" extra.
	 */
	private View.OnTouchListener creaTouchListenerImagen(final File image){
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        return new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                	
            			gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
							
							@Override
							public boolean onSingleTapConfirmed(MotionEvent e) {
								Vibrate.execute();						            	
		                		Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
		                		intent.putExtra("imagen", image.getAbsolutePath());
		                		startActivity(intent);
								return false;
							}
							
							@Override
							public boolean onDoubleTapEvent(MotionEvent e) {
								return false;
							}
							
							@Override
							public boolean onDoubleTap(MotionEvent e) {
								Vibrate.execute();
		                		Intent intent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
		                		intent.putExtra("imagen", image.getAbsolutePath());
		                		startActivity(intent);
								return false;
							}
						});
                		
                		// The detector's return value decides whether the ImageView consumes the
                		// event.
                		return gestureDetector.onTouchEvent(event);
                	
                }
        };
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")){
    		new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }
}
