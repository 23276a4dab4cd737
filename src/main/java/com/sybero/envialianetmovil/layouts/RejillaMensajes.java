package com.sybero.envialianetmovil.layouts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybero.envialianetmovil.PDACliente;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.RepMensajesChat;
import com.sybero.envialianetmovil.entidades.SincMensajes;
import com.sybero.envialianetmovil.entidades.SincMensajesLeidos;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Operaciones con la rejilla de mensajes del chat.
 */
public class RejillaMensajes extends Rejilla {

	// Constantes para los criterios de ordenacion y filtrado utilizados.
	private final static String FECHA_HORA_ALTA = "Fecha y hora de alta";
	private final static String LEIDO = "Leido";
	private final static String MENSAJE = "Mensaje";

	/**
	 * Constructor con valores de inicializacion
	 * @param context
	 * @param attrs
	 */
	public RejillaMensajes(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Se anade el contenedor con los datos de la rejilla.
		this.addView(getContenedor());

		// Se inicializa el campo inicial por el que se ordena.
		strCampoOrderBy = "D_FEC_HORA_ALTA";

		// Se crea el listado de mensajes.
		ver();
		
		// Se establece el tipo de letra para el texto por defecto.
		Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/news-gothic-condensed.ttf");
		((TextView)findViewById(R.id.tv_sin_resultado)).setTypeface(face);
		((TextView)findViewById(R.id.tv_sin_resultado)).setText(R.string.no_hay_mensajes);		
	}

	/**
	 * Crea el layout con los objetos necesarios para los registros de la rejilla.
	 */
	private void crearLayout() {

		// Se crea la lista de registros de la rejilla.
		llRegistros = new ArrayList<>();

		// Only the rows built here are clickable records; with an empty or null list the grid
		// stays hidden and the "no messages" text is shown instead.
		if (mensajes != null && mensajes.size() > 0) {
			for (int i=0; i<mensajes.size(); i++) {
				final RepMensajesChat mensaje = mensajes.get(i); 
				final String indice = "" + i;

				// Se añade cada uno de los registros que componen la rejilla.
				View ll = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.registro_rejilla_mensaje,null);
				// V_SENT "3" marks a received message and "2" a sent one; any other value gets no
				// alignment, background or font style, only the text.
				if (mensaje.getvSent().equals("3")) {
					// Mensaje recibido: se alinea a la izquierda y se marca como leido.
					((TextView)ll.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setPadding(60, 20, 0, 0);
					((RelativeLayout)ll.findViewById(R.id.rl_contenedor_mensajes)).setGravity(Gravity.LEFT);
					ll.findViewById(R.id.rl_mensaje).setBackgroundResource(R.drawable.mensaje_recibido);
					if (!mensaje.isbLeido()) {
						((TextView)ll.findViewById(R.id.tv_reg_mensaje)).setTypeface(face, Typeface.BOLD);
						// A received unread message is recorded as read as soon as it is drawn,
						// but it still shows in bold this time; the next query returns it as read
						// through SINC_MENSAJES_LEIDOS.
						marcarLeido(indice);
					} else {
						((TextView)ll.findViewById(R.id.tv_reg_mensaje)).setTypeface(face);
					}
				} else if (mensaje.getvSent().equals("2")) {
					// Mensaje enviado: se alinea a la derecha.
					((TextView)ll.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setPadding(35, 20, 0, 0);
					((RelativeLayout)ll.findViewById(R.id.rl_contenedor_mensajes)).setGravity(Gravity.RIGHT);
					ll.findViewById(R.id.rl_mensaje).setBackgroundResource(R.drawable.mensaje_enviado);
					if (!mensaje.isbLeido()) {
						((TextView)ll.findViewById(R.id.tv_reg_mensaje)).setTypeface(face, Typeface.BOLD);
					} else {
						((TextView)ll.findViewById(R.id.tv_reg_mensaje)).setTypeface(face);
					}				
				}
				((TextView)ll.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setTypeface(face);
				((TextView)ll.findViewById(R.id.tv_reg_mensaje)).setText(mensaje.getvMensaje());
				((TextView)ll.findViewById(R.id.tv_reg_mensaje_fecha_hora)).setText(mensaje.getdFecHoraAlta());

				// Se añade el registro al grid del layout.
				getGrid().addView(ll);

				// Se añade el registro a la lista de registros.
				llRegistros.add(ll);

			}

			// Se muestran los datos
			findViewById(R.id.sv_rejilla).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_sin_resultado).setVisibility(View.GONE);
			findViewById(R.id.tv_sin_resultado).setVisibility(View.GONE);
		}
		else {
			// Se muestra el layout que indica que no hay registros.
			findViewById(R.id.sv_rejilla).setVisibility(View.GONE);
			findViewById(R.id.ll_sin_resultado).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_sin_resultado).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lista de mensajes a mostrar en la rejilla.
	 */
	private List<RepMensajesChat> mensajes;

	/**
	 * Devuelve  la query a ejecutar en la base de datos local.
	 * @return Query a ejecutar en la base de datos local.
	 */
	private String getQuery() {
		// Three unioned sets: messages read locally or already listed in SINC_MENSAJES_LEIDOS come
		// back with B_LEIDO 1, the remaining unread ones with 0, and pending outgoing rows from
		// SINC_MENSAJES come back with an empty GUID and V_SENT 2, so they are drawn as sent.
		String strQuery = 
				"Select " + RepMensajesChat.U_GUID + ", " 
						+ "V_MENSAJE" + ", " 
						+ "1 as " + "B_LEIDO" + ", " 
						+ "D_FEC_HORA_ALTA" + ", " 
						+ "V_SENT" 
						+ " from " + "REP_MENSAJES_CHAT" + " R "
						+ "where R.B_LEIDO = 1 or exists (Select " + SincMensajesLeidos.U_GUID + " from " + "SINC_MENSAJES_LEIDOS" + " S "
						+ "where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajesChat.U_GUID + ") union "
						+ "Select " + RepMensajesChat.U_GUID + ", " 
						+ "V_MENSAJE" + ", " 
						+ "0 as " + "B_LEIDO" + ", " 
						+ "D_FEC_HORA_ALTA" + ", "
						+ "V_SENT" 
						+ " from " + "REP_MENSAJES_CHAT" + " R where R.B_LEIDO = 0 and not exists (Select " + SincMensajesLeidos.U_GUID + " from " + "SINC_MENSAJES_LEIDOS" + " S "
						+ "where S." + SincMensajesLeidos.U_GUID + " = R." + RepMensajesChat.U_GUID + ") union "
						+ "Select '' as " + SincMensajes.U_GUID + ", " 
						+ "V_MENSAJE" + ", " 
						+ "0 as " + "B_LEIDO" + ", " 
						+ "substr(D_FEC, 4, 3) || substr(D_FEC, 1, 3) || substr(D_FEC, 7)" + " as " + "D_FEC_HORA_ALTA" + " , "
						+ "2 as " + "V_SENT" 
						+ " from " + "SINC_MENSAJES" + " SM "
						+ "ORDER BY " + strCampoOrderBy + " " + strDireccionOrderBy;
		// The ORDER BY is built from the current sort field and direction, so both must hold
		// column names or keywords produced by getCampo and the base class.
		return strQuery;
	}

	/**
	 * Muestra las rejillas en la vista.
	 */
	@Override
	public void ver() {

		// Se incializa el valor de los controles de filtrado.
		super.ver();

		// Se borra el grid para añadir luego de nuevo los registros;
		getGrid().removeAllViews();

		// Se crea la lista de mensajes.
		mensajes = new ArrayList<>();	    	

		// Se añaden los registros a la tabla a partir de los datos de consulta. 
		PDACliente.getInstanceDBAdapter(getContext()).open(false);
		// The adapter is opened read-only here; marcarLeido, called later from crearLayout, opens
		// it for writing, so this cursor must be closed before the layout is built.
		Cursor c = PDACliente.getInstanceDBAdapter(getContext()).query(getQuery());
		c.moveToFirst();
		while(!c.isAfterLast()){
			mensajes.add(
					new RepMensajesChat(
							c.getString(c.getColumnIndex(RepMensajesChat.U_GUID)), 
							c.getString(c.getColumnIndex("V_MENSAJE")), 
							Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_LEIDO"))), 
							Funciones.dateToString(Funciones.stringToDate(c.getString(c.getColumnIndex("D_FEC_HORA_ALTA")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"),
							c.getString(c.getColumnIndex("V_SENT"))));
			c.moveToNext();
		}
		c.close();
		PDACliente.getInstanceDBAdapter(getContext()).close();

		// Se crean los layout que muestran cada registro.
		crearLayout();		

	}

	/**
	 * Marca el mensaje como leido en la base de datos.
	 * @param indice indice del mensaje a marcar como leido.
	 */
	private void marcarLeido(String indice) {

		// Each call inserts one row; a message drawn again while still unread in the query would
		// be inserted again.
		ContentValues datosRegistro = new ContentValues();

		// Se obtiene la fecha actual.
		String currentDate = Funciones.dateToString(new Date(System.currentTimeMillis()), "MM/dd/yyyy HH:mm:ss");

		// Se obtienen los campos a insertar en la base de datos.
		datosRegistro.put(SincMensajesLeidos.U_GUID, mensajes.get(Integer.parseInt(indice)).getuGuid());
		datosRegistro.put("D_FEC", currentDate);

		try {
			// Se inserta el registro en la base de datos.
			PDACliente.getInstanceDBAdapter(getContext()).open(true);
			// Insert returns -1 on failure, which is reported as a message rather than thrown;
			// other exceptions fall to the catch below.
			long resultado = PDACliente.getInstanceDBAdapter(getContext()).insert("SINC_MENSAJES_LEIDOS", null, datosRegistro);
			PDACliente.getInstanceDBAdapter(getContext()).close();

			// Se muestra un mensaje de error.
			if (resultado == -1) {
				DinaLog.logInfo("No se ha podido marcar el mensaje como leido.");
				Toast toast = new Toast(getContext());
				FuncionesAndroid.mostrarMensajeError(getInflater(), toast, "No se ha podido marcar el mensaje como leido");
			}
		} catch (Exception e) {
			// Se muestra un mensaje de error.
			DinaLog.logError("Se ha producido un error al marcar el mensaje como leido.", e);
			Toast toast = new Toast(getContext());
			FuncionesAndroid.mostrarMensajeError(getInflater(), toast, "Se ha producido un error al marcar el mensaje como leido");
		}
	}

	/**
	 * Filtra el listado de mensajes.
	 * @param parent lista del filtro.
	 * @param v vista del campo del filtro.
	 * @param posicionGrupo grupo donde se encuentra el campo del filtro.
	 * @param posicionHijo posicion del campo del grupo del filtro.
	 * @param id identificador del del filtro.
	 */
	@Override
	public void filtrar(ExpandableListView parent, View v, int posicionGrupo, int posicionHijo, long id) {
		super.filtrar(parent, v, posicionGrupo, posicionHijo, id);
		// The list is reloaded after the base class updates the filter state, so the new query
		// uses it.
		cargarDatos();
	}

	/**
	 * Cargan los datos en las rejillas.
	 */
	@Override
	public void cargarDatos() {

		// Se crea la lista de mensajes.
		mensajes = new ArrayList<>();	    	

		// Se añaden los registros a la tabla a partir de los datos de consulta. 
		PDACliente.getInstanceDBAdapter(getContext()).open(false);
		// Same loading logic as ver(), but without clearing the grid first.
		Cursor c = PDACliente.getInstanceDBAdapter(getContext()).query(getQuery());
		c.moveToFirst();
		while(!c.isAfterLast()){
			mensajes.add(
					new RepMensajesChat(
							c.getString(c.getColumnIndex(RepMensajesChat.U_GUID)), 
							c.getString(c.getColumnIndex("V_MENSAJE")), 
							Funciones.stringToBoolean(c.getString(c.getColumnIndex("B_LEIDO"))), 
							Funciones.dateToString(Funciones.stringToDate(c.getString(c.getColumnIndex("D_FEC_HORA_ALTA")), "MM/dd/yyyy HH:mm:ss"), "dd/MM/yyyy HH:mm:ss"),
							c.getString(c.getColumnIndex("V_SENT"))));
			c.moveToNext();
		}
		c.close();
		PDACliente.getInstanceDBAdapter(getContext()).close();

		// Se crean los layout que muestran cada registro.
		crearLayout();
	}
	
	/**
	 * Ordena el listado.
	 * @param parent lista del filtro.
	 * @param v vista del campo del filtro.
	 * @param posicionGrupo grupo donde se encuentra el campo del filtro.
	 * @param posicionHijo posicion del campo del grupo del filtro.
	 * @param id identificador del del filtro.
	 */
	@Override
	public void ordenar(ExpandableListView parent, View v, int posicionGrupo, int posicionHijo, long id) {
		super.ordenar(parent, v, posicionGrupo, posicionHijo, id);
		// The data is reloaded after the base class stores the chosen sort field, so the new order
		// takes effect.
		cargarDatos();
	}
	
	/**
	 * Cambia el orden de ascendente a descendente o viceversa.
	 */
	@Override
	public void cambiarOrden() {

		// Se cambia el orden del listado.
		super.cambiarOrden();

		// Se cargan los datos.
		cargarDatos();
	}
	
	/**
	 * Carga las opciones de configuracion de la rejilla
	 */
	@Override
	public void cargarOpciones() {
		super.cargarOpciones();
		
		// Opciones de ordenacion
		submenus.add(new ArrayList<>());
		// Index 0 holds the sort options, one entry per child in the order date, read, message;
		// the labels must match the ones getCampo compares against.
		submenus.get(0).add(new ArrayList<String>());
		submenus.get(0).get(0).add(FECHA_HORA_ALTA);
		submenus.get(0).add(new ArrayList<String>());
		submenus.get(0).get(1).add(LEIDO);
		submenus.get(0).add(new ArrayList<String>());
		submenus.get(0).get(2).add(MENSAJE);
	}
	
	/**
	 * Devuelve el campo de base de datos asociado al parametro.
	 * @param strOrderBy campo por el que se ordena.
	 * @return campo de base de datos asociado al campo del filtro.
	 */
	@Override
	public String getCampo(String strOrderBy) {
		if (strOrderBy.equals(FECHA_HORA_ALTA)) {
			return "D_FEC_HORA_ALTA";
		} else if (strOrderBy.equals(LEIDO)) {
			return "B_LEIDO";
		} else if (strOrderBy.equals(MENSAJE)) {
			return "V_MENSAJE";
		}
		// An unknown label yields an empty column name, which would leave the ORDER BY clause
		// without a field.
		return "";
	}

}
