/*
 * Shows convenience points on a Google map and returns the one the user picks. The points arrive
 * as a JSON list in the "jsonPuntosConv" extra. onCreate decodes them into listPuntosConv and
 * closes the activity if the list is missing or empty. Once the map is ready, each point gets a
 * marker whose zIndex holds its list position. The info window adapter uses that index to show the
 * point's name, address and phone, and tapping an open info window returns the same point as the
 * "puntoConv" extra with RESULT_OK. Every resume checks Google Play services and shows their error
 * dialog when needed.
 */
package com.sybero.envialianetmovil;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.sybero.envialianetmovil.entidades.PuntoConveniencia;
import com.sybero.envialianetmovil.listeners.CoordenadasListener;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Vista para visualizar los puntos de conveniencia en un mapa de Google Maps
 */
public class PuntosConvenienciaActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Request code for the Play services error dialog.
     */
    final int RQS_GooglePlayServices = 1;
    /**
     * Read by the map callbacks, where a marker's zIndex cast to int is the index into this list.
     */
    private ArrayList<PuntoConveniencia> listPuntosConv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DinaLog.logInfo("Abriendo la actividad de visualizacion de mapas de puntos de conveniencia...");
        setContentView(R.layout.activity_planificacion);

        // If the map fragment cannot be found or fails, an error message is shown but onCreate
        // carries on.
        try {
            ((SupportMapFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.map))).getMapAsync(this);
        } catch (Exception ignored) {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getApplicationContext()), getResources().getString(R.string.google_play_services_necesario));
        }

        // requireNonNull throws if the activity is started without extras.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        String listpuntosConvJson = bundle.getString("jsonPuntosConv");

        Gson gson = new Gson();
        // Gson returns null for a null JSON string, so a missing extra reaches the finish() check
        // below.
        listPuntosConv = gson.fromJson(listpuntosConvJson, new TypeToken<List<PuntoConveniencia>>() {
        }.getType());

        if (listPuntosConv == null || listPuntosConv.isEmpty()) {
            // finish() does not stop the rest of onCreate, but nothing follows it here.
            finish();
        }
    }

    /**
     * Se ejecuta siempre que se vuelve a mostrar la actividad
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so missing or outdated Play services are reported each time the
        // activity comes back.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, RQS_GooglePlayServices);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMarkerClickListener(this);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location layer and its controls need fine or coarse location. The markers are
        // added either way.
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // These controls are enabled only under the same permission condition as the location
            // layer.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }

        if (listPuntosConv != null && listPuntosConv.size() > 0) {
            // Each pass moves the camera to the current point, so when the loop ends the camera
            // target is the last point, unless the device location below overrides it.
            for (int ii = 0; ii < listPuntosConv.size(); ii++) {
                PuntoConveniencia puntoConveniencia = listPuntosConv.get(ii);
                // Coordinates arrive as strings and are converted to float before building the
                // LatLng.
                LatLng loc = new LatLng(Funciones.stringToFloat(puntoConveniencia.getLatitud()), Funciones.stringToFloat(puntoConveniencia.getLongitud()));
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(loc).tilt(80).zoom(Constantes.ZOOM_MAPA).build()
                ));

                // The same listener is set again on every pass, and the last one set stays active.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The point is returned only if the tapped marker's info window is open.
                        if (marker.isInfoWindowShown()) {
                            Intent mainIntent = new Intent();
                            mainIntent.putExtra("puntoConv", (Parcelable) listPuntosConv.get((int) marker.getZIndex()));
                            setResult(RESULT_OK, mainIntent);
                            finish();
                        }
                    }
                });

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker arg0) {
                        // Returning null keeps the default window frame and fills it with
                        // getInfoContents.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        TextView tvTitulo = v.findViewById(R.id.map_marker_titulo);
                        TextView tvDir = v.findViewById(R.id.map_marker_dir);
                        TextView tvNomDes = v.findViewById(R.id.map_marker_nomDes);

                        tvTitulo.setText(listPuntosConv.get((int) marker.getZIndex()).getNom());

                        tvDir.setText(listPuntosConv.get((int) marker.getZIndex()).getDir());

                        // This field shows the point's phone number.
                        tvNomDes.setText(listPuntosConv.get((int) marker.getZIndex()).getTlf());

                        return v;
                    }
                });

                // El zIndex guarda la posición del punto en la lista
                googleMap.addMarker(new MarkerOptions()
                        .position(loc)
                        .zIndex(ii));
            }

            // After the markers are added, the camera moves to the device location when it is
            // known, replacing the point-based position.
            Location localizacion = CoordenadasListener.getInstance(this).getLocalizacion();
            if (localizacion != null) {
                // The device latitude and longitude are narrowed from double to float.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((float) localizacion.getLatitude(), (float) localizacion.getLongitude()), Constantes.ZOOM_MAPA));
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false keeps the map's default marker tap handling, which opens the info window
        // and moves the camera.
        return false;
    }
}
