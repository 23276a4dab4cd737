package com.sybero.envialianetmovil.listeners;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * Implementación de un LocationListener que escucha los cambios de la 
 * coordenadas GPS.
 * 
 */

public class CoordenadasListener implements LocationListener 
{
	/**
	 * Instancia de un Location Manager.
	 */
	private LocationManager locMan;
	/**
	 * Contexto de la aplicación.
	 */
	private Context context;
	/**
	 * Localización actual.
	 */
	private Location currentLocation;

	/* Definición constantes para la localización. */
	/**TIEMPO_MINIMO_REFRESCO.*/
	private static final long TIEMPO_MINIMO_REFRESCO = 1000 * 30;
	/**DISTANCIA_MINIMA_REFRESCO.*/
	private static final long DISTANCIA_MINIMA_REFRESCO = 10;
	/**
	 * Instancia única del listener.
	 */
	private static CoordenadasListener coordenadasListener;
	/**
	 * Constructor de la clase.
	 * @param context contexto de la aplicación.
	 */
	public CoordenadasListener(Context context) {
		// The context is held for the lifetime of the singleton, so an application context avoids
		// keeping an activity alive.
		this.context = context;
	}

	/**
	 * onLocationChanged.
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {
		// A null update is ignored, so the last known location stays in place.
		if (location != null) {
			setCurrentLocation(location);
		}
	}

	/**
	 * setCurrentLocation.
	 */
	public void setCurrentLocation(Location location) {
		this.currentLocation = location;
	}
	
	/**
	 * onProviderDisabled.
	 */
	@Override
	public void onProviderDisabled(String provider){
		//No hacemos nada
	}

	/**
	 * onProviderEnabled.
	 */
	@Override
	public void onProviderEnabled(String provider){
		//No hacemos nada
	}


	/**
	 * onStatusChanged.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){
		//No hacemos nada
	}

	/**
	 * Actualizamos la localización mediante el proveedor GPS o, si no está
	 * habilitado, el de Network.
	 */
	private void actualizaLocalizacion() {

		// obtenemos una referencia al LocationManager
		locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Comprobamos si se encuentra habilitado el proveedor de GPS (1ª prioridad).
		if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// Comprobamos si el usuario ha dado permisos a la aplicación para 
			// acceder a la localización.
			if (tienePermisoLocalizacion()){
				// Solicitamos actualizaciones de la Localizacion con el tiempo y 
				// distancia minima.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIEMPO_MINIMO_REFRESCO, 
						DISTANCIA_MINIMA_REFRESCO, this);
				// Obtenemos la última localización conocida por el proveedor.
				currentLocation = locMan.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);

			}
			else{
				Toast.makeText(this.context, "Es necesario activar la localizaci\u00f3n para realizar entregas", Toast.LENGTH_LONG).show();
			}


		}else if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Si no está habilitado el GPS y tenemos habilitado el proveedor de Network
			// realizamos los mismos pasos anteriores con la fuente de la Network 
			if (tienePermisoLocalizacion()){
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIEMPO_MINIMO_REFRESCO, 
						DISTANCIA_MINIMA_REFRESCO, this);
				// The last known fix can be null if the provider has none yet; that null overwrites
				// any earlier location.
				currentLocation = locMan.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			}
			else{
				Toast.makeText(this.context, "Es necesario activar la localizaci\u00f3n para realizar entregas", Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean tienePermisoLocalizacion() {
		return ActivityCompat.checkSelfPermission(this.context,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this.context,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * getLocalizacion.
	 * @return la localizacion
	 */
	public Location getLocalizacion(){
		
		// Every call registers for updates again before returning, and the value returned may be
		// the stale or null last-known fix rather than a fresh one. With neither provider enabled,
		// the previous location is returned unchanged.
		actualizaLocalizacion();
		return currentLocation;
	}
	
	/**
	 * getInstance.
	 * @return la instancia.
	 */
	public static CoordenadasListener getInstance(Context context){
		// Lazy, unsynchronised singleton: only the context from the first call is kept, and later
		// contexts are ignored.
		if(coordenadasListener == null){
			coordenadasListener = new CoordenadasListener(context);
		}
		return coordenadasListener;
	}
}

/*******************************************************************************
 * FIN CoordenadasListener.java
 ******************************************************************************/
