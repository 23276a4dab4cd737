/*
 * Displays one image file, whose path comes in the "imagen" extra, across the whole screen.
 * onCreate decodes the file with decodeSampledBitmapFromUri and sets it on the ImageView. A local
 * receiver active between onResume and onPause turns push broadcasts into notifications, and "REP"
 * intents go to NotificacionesUtils at creation and in onNewIntent.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;

public class ImagenFullScreenActivity extends DinaActivity {
	
	/**
	 * Only registered between onResume and onPause, so notifications are shown only while the
	 * image is on screen.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.activity_imagen_full_screen);
         
        // Requires an extras bundle with an absolute file path, such as the one
        // FotosIncidenciasActivity puts in "imagen".
        String imagen = getIntent().getExtras().getString("imagen");
 
        Bitmap bitmap = null;
        
        ImageView iv_full_screen 	= (ImageView) findViewById(R.id.iv_full_screen);

        // With -1 as both targets, the size check in calculateInSampleSize holds for any decoded
        // image, and the division gives zero or a negative factor, for example round(3000 / -1) =
        // -3000. BitmapFactory treats any factor of 1 or less as no subsampling, so the image is
        // decoded at full size.
        bitmap = decodeSampledBitmapFromUri(imagen, -1, -1);
        
    	// MATCH_PARENT on both axes together with FIT_CENTER scales the whole image into the
    	// screen keeping its aspect ratio, so nothing is cropped, unlike the gallery's
    	// CENTER_CROP.
    	iv_full_screen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // An unreadable path yields a null bitmap, which leaves the view blank.
        iv_full_screen.setImageBitmap(bitmap);
        iv_full_screen.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	DinaLog.logInfo("BroadcastReceiver: "+intent.getAction());
            	
            	getConfiguracion();
        		
                // onResume registers only this action, so any other action can only reach the log
                // line.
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
	 * The first pass reads only the dimensions, and the second decodes pixels at the factor from
	 * calculateInSampleSize. The shared Options object carries the measured size between them.
	 */
	private Bitmap decodeSampledBitmapFromUri(String rutaArchivo, int reqWidth, int reqHeight) {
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
	 * Returns 1 when the image fits both targets; otherwise it returns the rounded ratio of the
	 * image's shorter side to the target on that axis, so the result depends on the sign of the
	 * targets passed in.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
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
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && intent.getAction() != null && intent.getAction().equals("REP")){
    		new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
        }
    }
}
