/*
 * Shows the planned delivery and pickup stops on a Google map and draws a driving route through
 * them. onCreate loads the planned list and asks for the map. onMapReady then sets a start point
 * from the current location or the last stored one, places one marker per stop, and starts a
 * background task. That task sends Directions requests in chunks of up to ten points and parses
 * each XML reply into docs. It then draws a polyline from coordinates read through
 * RepPlanRutaCoor. The start point must be set before the task runs, because the request builder
 * puts it at the head of the list.
 */
package com.sybero.envialianetmovil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.sybero.envialianetmovil.entidades.RepPlanRutaCoor;
import com.sybero.envialianetmovil.entidades.Repartos;
import com.sybero.envialianetmovil.listeners.CoordenadasListener;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.maps.IconGenerator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Actividad de la planificación de servicios
 */
public class PlanificacionActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned in onMapReady. The route task is started only from there, so the map is set by the
     * time onPostExecute draws on it.
     */
    private GoogleMap map = null;
    final int RQS_GooglePlayServices = 1;
    /**
     * Stops in planned order. recogeDatos briefly inserts the start point at index 0 and removes
     * it again before sending the last request.
     */
    private ArrayList<Repartos> planificacion;
    private Context context;
    /**
     * Origin of the first route request and target of the initial camera move. It is filled in
     * onMapReady before the route task starts.
     */
    private LatLng llPuntoInicio;

    /**
     * Filled from the background thread by conecta, one parsed reply per successful request, in
     * sending order.
     */
    List<Document> docs = new ArrayList<Document>(); //lista de documentos con la ruta

    //--------------------------------------------------------------------------------------------
    //  onCreate
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DinaLog.logInfo("Abriendo la actividad de visualizacion de mapas de la planificación...");

        setContentView(R.layout.activity_planificacion);

        context = this;

        // Read once here. onMapReady and recogeDatos both work on this same reference.
        planificacion = RepartosListActivity.getListServPlanificados();

        try
        {
            // Obtención del mapa y registro del mismo
            SupportMapFragment smfMapa = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called back once the map is available. If the fragment lookup or this
            // call throws, the catch only shows an error message, so no markers or route are
            // drawn.
            smfMapa.getMapAsync( this );
        }
        catch(Exception e)
        {
            Toast toast = new Toast(getApplicationContext());
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), toast, getResources().getString(R.string.google_play_services_necesario));
        }

        DinaLog.logInfo("Hecho, abierta la actividad de visualizacion de mapas de la planificación.");
    }

    //--------------------------------------------------------------------------------------------
    //  onResume
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();

        // Checked on every resume, not just at creation. A failing code asks for the matching
        // error dialog under request code RQS_GooglePlayServices.
        int codigoError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (codigoError != ConnectionResult.SUCCESS)
            GooglePlayServicesUtil.getErrorDialog(codigoError, this, RQS_GooglePlayServices);
    }

    //--------------------------------------------------------------------------------------------
    //  onMapReady
    //--------------------------------------------------------------------------------------------
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady( GoogleMap map )
    {
        this.map = map;
        this.map.setMapType( GoogleMap.MAP_TYPE_NORMAL ); //Tipo de mapa normal

        //Sin permisos no se muestra la localización actual; las paradas y la ruta se dibujan igualmente
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled( true );                              //Localización actual
        }

        this.map.getUiSettings().setZoomControlsEnabled( true );        // Zoom +/-
        this.map.getUiSettings().setMyLocationButtonEnabled( true );    //Activar el botón de localizacion
        this.map.getUiSettings().setAllGesturesEnabled( true );           //Gestos multitouch y demás
        this.map.getUiSettings().setCompassEnabled( false );               //Botón de la brújula
        this.map.setTrafficEnabled( false );                                //Tráfico en tiempo real

        // One generator per color: green or red marks the first planned stop according to its
        // type, and grey marks the rest.
        IconGenerator iconosVerde = new IconGenerator(this);
        iconosVerde.setColor(getResources().getColor(R.color.verde));
        IconGenerator iconosRojo = new IconGenerator(this);
        iconosRojo.setColor(getResources().getColor(R.color.rojo));
        IconGenerator iconosGris = new IconGenerator(this);
        iconosGris.setColor(getResources().getColor(R.color.gris));

        // Reversed so the first planned stop is added last and gets the highest zIndex. For stops
        // [A, B, C] the loop sees [C, B, A], so A gets index 2, is drawn on top and gets a colored
        // icon.
        ArrayList<Repartos> listaInversa = reverseArrayList(planificacion);

        // Obtengo la ubicación del teléfono
        Location place = CoordenadasListener.getInstance(PlanificacionActivity.this).getLocalizacion();

        // Si tenemos nueva localización actualizamos
        if (place != null)
            llPuntoInicio = new LatLng (place.getLatitude(), place.getLongitude());
        else
        {
            // Fallback when the location listener has no fix: the last stored latitude and
            // longitude, parsed as doubles. A non-numeric stored value makes valueOf throw.
            Double dLatitud = Double.valueOf(Configuracion.getInstance(context).getUltLatitudRep());
            Double dLongitud = Double.valueOf(Configuracion.getInstance(context).getUltLongitudRep());

            llPuntoInicio = new LatLng(dLatitud, dLongitud);
        }

        for (int i=0; i<listaInversa.size(); i++)
        {
            String orden = String.valueOf(listaInversa.get(i).getOrden());
            String codigo = listaInversa.get(i).getCodigo();
            // The label starts with the delivery wording and is swapped for the pickup wording
            // when the type is TIPO_RECOGIDA.
            String fecha = String.format(getResources().getString(R.string.hora_entregar),listaInversa.get(i).getvPrevision());
            if(listaInversa.get(i).getTipo()==Repartos.TIPO_RECOGIDA)
                fecha = String.format(getResources().getString(R.string.hora_recoger),listaInversa.get(i).getvPrevision());
            String direccion = listaInversa.get(i).getDireccion();
            String nombre = listaInversa.get(i).getNombre();
            LatLng myPosition = new LatLng(Funciones.stringToFloat(listaInversa.get(i).getvLatitud()),
                    Funciones.stringToFloat(listaInversa.get(i).getvLongitud()));

            // Only the last item of the reversed list, which is the first planned stop, gets a
            // colored icon and true as the last makeIcon argument. A stop whose type is neither
            // TIPO_ENVIO nor TIPO_RECOGIDA falls to the grey branch even in that position.
            if(listaInversa.get(i).getTipo()==Repartos.TIPO_ENVIO && i==listaInversa.size()-1)
            {
                this.map.addMarker(new MarkerOptions()
                        .position(myPosition)
                        .icon(BitmapDescriptorFactory.fromBitmap(iconosVerde.makeIcon(orden, codigo, fecha, direccion, nombre, true)))
                        .zIndex(i));

            }
            else if (listaInversa.get(i).getTipo()==Repartos.TIPO_RECOGIDA && i==listaInversa.size()-1)
            {
                this.map.addMarker(new MarkerOptions()
                        .position(myPosition)
                        .icon(BitmapDescriptorFactory.fromBitmap(iconosRojo.makeIcon(orden, codigo, fecha, direccion, nombre, true)))
                        .zIndex(i));
            }
            else
            {
                this.map.addMarker(new MarkerOptions()
                        .position(myPosition)
                        .icon(BitmapDescriptorFactory.fromBitmap(iconosGris.makeIcon(orden, codigo, fecha, direccion, nombre, false)))
                        .zIndex(i));
            }
        }

        if(llPuntoInicio!=null)
        {
            // Zoom level 13, centered on the start point rather than on the stops.
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(llPuntoInicio, 13));
        }

        // The route is requested after the markers are placed.
        new connectAsyncTask().execute();
    }

    /**
     * Clase cargar Ruta
     * */
    private class connectAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute after the
         * polyline is added.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PlanificacionActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.creando_ruta));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected Void doInBackground(Void... params)
        {
            // Runs off the UI thread because recogeDatos makes blocking HTTP calls.
            recogeDatos();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Ten-pixel line in the primary_light color. Its points are read through
            // RepPlanRutaCoor for this context.
            PolylineOptions rectLine = new PolylineOptions().width(10).color(getResources().getColor(R.color.primary_light)).zIndex(1);
            rectLine.addAll(RepPlanRutaCoor.getRepPlanRutaCoor(context));

            map.addPolyline(rectLine);

            progressDialog.dismiss();
        }
    }

    /**
     * Returns a new list holding the same elements in reverse order. The argument is left
     * unchanged, and an empty list gives an empty list.
     */
    public ArrayList<Repartos> reverseArrayList(ArrayList<Repartos> repPlanificados)
    {
        ArrayList<Repartos> repPlanificadosInversa = new ArrayList<>();

        for (int i = repPlanificados.size() - 1; i >= 0; i--)
        {
            repPlanificadosInversa.add(repPlanificados.get(i));
        }

        return repPlanificadosInversa;
    }

    //======================================================================================================================
    // Peticiones a la API de rutas, en tramos de hasta 10 puntos
    //======================================================================================================================

    private void recogeDatos(){

        // Walks the list with the start point prepended and sends one Directions request per
        // window of up to ten points. The window's first point is the origin, its last point the
        // destination, and the points between are joined as waypoints with a vertical bar.
        // Consecutive windows share one point, because the next window starts at the previous
        // destination.
        StringBuilder sb = null;
        boolean boTramoPendiente = false;
        int iPuntosTramo = 0;
        boolean primerPunto = true;

        sb = new StringBuilder();
        sb.append("https://maps.googleapis.com/maps/api/directions/xml?");

        //Se añade el punto de inicio como origen de la ruta

        planificacion.add(0,new Repartos(String.valueOf(llPuntoInicio.latitude),String.valueOf(llPuntoInicio.longitude)));

        int inicio = 0;
        int fin = 0;

        // fin is the index of the first window's destination: index 9 when there are more than ten
        // points, otherwise the last index.
        if(planificacion.size()>10)
            fin = 9;
        else
            fin = planificacion.size()-1;

        // With 14 stops the list holds 15 points and fin is 9. Indices 0 to 9 fill the first
        // request and reach ten points, so it is sent. Then inicio becomes 9, fin becomes 14 and
        // puntero steps back to 9. Indices 9 to 14 then form a six-point request, which is left
        // pending and sent after the loop.
        for(int puntero=0;puntero<planificacion.size();){
            String latitud = planificacion.get(puntero).getvLatitud();
            String longitud = planificacion.get(puntero).getvLongitud();
            if(puntero==inicio){
                sb.append("origin=").append(latitud).append(",").append(longitud);
            } else if(puntero==fin){
                sb.append("&destination=").append(latitud).append(",").append(longitud);
            } else{
                // primerPunto makes the first middle point open the waypoints parameter. Later
                // middle points are appended with the separator.
                if(primerPunto){
                    primerPunto = false;
                    sb.append("&waypoints=").append(latitud).append(",").append(longitud);
                } else {
                    sb.append("|").append(latitud).append(",").append(longitud);
                }
            }
            puntero++;
            // iPuntosTramo counts the points written into the current request, and reaching ten
            // closes it.
            iPuntosTramo++;
            if(10 == iPuntosTramo){
                iPuntosTramo = 0;
                primerPunto = true;
                sb.append("&sensor=true&mode=driving&language=es&key=YOUR_API_KEY");
                conecta(sb);
                sb = new StringBuilder();
                sb.append("https://maps.googleapis.com/maps/api/directions/xml?");
                // Steps back one index so the destination just sent becomes the next origin,
                // keeping the chunks joined.
                inicio = puntero-1;
                // When more than 10 points remain from inicio, fin is set 9 past inicio. Otherwise
                // it is set to the last index, so the final request ends at the last planned stop.
                if(planificacion.size()-inicio>10)
                    fin = inicio+9;
                else
                    fin = planificacion.size()-1;

                puntero = inicio;
                boTramoPendiente = false;
            } else {
                // boTramoPendiente is true only when the last point read did not close a 10-point request.
                // It means a partial request is still waiting in sb to be sent after the loop.
                boTramoPendiente = true;
            }
        }

        // Undoes the insertion at index 0, so the list again holds only the planned stops.
        planificacion.remove(0);

        if(boTramoPendiente){
            sb.append("&sensor=true&mode=driving&language=es&key=YOUR_API_KEY");
            conecta(sb);
        }
    }

    /**
     * Performs one GET on the built URL and parses the XML body into a DOM Document appended to
     * docs. Each listed exception is only printed, so a failed request adds nothing and the caller
     * goes on to the next chunk.
     */
    private void conecta(StringBuilder sb){
        try{
            URL objecto_url = new URL(sb.toString());
            HttpURLConnection objecto_conexion = (HttpURLConnection) objecto_url.openConnection();
            objecto_conexion.setRequestMethod("GET");
            objecto_conexion.setDoOutput(true);
            objecto_conexion.setDoInput(true);

            objecto_conexion.connect();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are kept as reference nodes instead of being replaced by their
            // content.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            docs.add(db.parse(objecto_conexion.getInputStream()));
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(ParserConfigurationException e){
            e.printStackTrace();
        }catch(SAXException e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes a string in the encoded polyline format into coordinates. Each value is read as
     * 5-bit groups, one per character after subtracting 63, where bit 0x20 means more groups
     * follow and the low bit of the result carries the sign. Values are deltas added to running
     * lat and lng totals, and each total is then divided by 1E5.
     */
    private ArrayList<LatLng> decodePoly(String data){
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = data.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = data.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Example: 'A' gives b = 2, so result is 2 with the low bit clear and dlat = 1, that
            // is 0.00001 degrees. '@' gives result 1 with the low bit set, so dlat = ~0 = -1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = data.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Totals are in units of 1E-5 degrees, so a total of 4000000 becomes 40.0.
            LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }
}
