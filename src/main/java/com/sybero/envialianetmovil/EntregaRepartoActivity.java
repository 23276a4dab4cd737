/*
 * Closes out one delivery item for a courier: a shipment when the "tipo" extra is "E", a pickup
 * when it is "R", and an urban service otherwise, with "L" as the code the rest of the screen
 * checks for. onCreate reads the item from the intent extras, fills the header and wires the
 * buttons, and the user then gives proof as a drawn signature, a stamp or label capture, a camera
 * photo, or a four-digit PIN. The deliver button runs valida, then confirmaEntrega, then
 * realizaEntrega. For shipments that path can pass through package selection, recycling forms and
 * a document-signature popup before entregaEnvio or entregaSegura writes the rows. Results are
 * stored as rows in local sync tables through the PDACliente database adapter, and every write
 * opens and closes that shared adapter itself. The flags boEntregaSello and boEntregaSegura, the
 * files imagen and imagenTemp, and the per-package selection flags are shared by these steps and
 * decide which tables and values are written.
 */
package com.sybero.envialianetmovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sybero.envialianetmovil.adapters.BultosEnvioAdapter;
import com.sybero.envialianetmovil.adapters.GestionDocFirmasAdapter;
import com.sybero.envialianetmovil.adapters.GestionDocFotosAdapter;
import com.sybero.envialianetmovil.adapters.ServCompReciclajeAdapter;
import com.sybero.envialianetmovil.adapters.TiposImagenesAdapter;
import com.sybero.envialianetmovil.entidades.Agencia;
import com.sybero.envialianetmovil.entidades.EnvBultos;
import com.sybero.envialianetmovil.entidades.EnvImagenes;
import com.sybero.envialianetmovil.entidades.EnvServComplementarios;
import com.sybero.envialianetmovil.entidades.Envios;
import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.Recogidas;
import com.sybero.envialianetmovil.entidades.ServUrbanos;
import com.sybero.envialianetmovil.entidades.SincDocCap;
import com.sybero.envialianetmovil.entidades.SincDocCapRec;
import com.sybero.envialianetmovil.entidades.SincEntregaEnvios;
import com.sybero.envialianetmovil.entidades.SincEntregaPin;
import com.sybero.envialianetmovil.entidades.SincEntregaServUrb;
import com.sybero.envialianetmovil.entidades.SincFirmas;
import com.sybero.envialianetmovil.entidades.SincFirmasRec;
import com.sybero.envialianetmovil.entidades.SincFirmasServUrb;
import com.sybero.envialianetmovil.entidades.SincFormServCompRAES;
import com.sybero.envialianetmovil.entidades.SincGestionDocFirmas;
import com.sybero.envialianetmovil.entidades.SincGestionDocFotos;
import com.sybero.envialianetmovil.entidades.SincRecogidasRealizadas;
import com.sybero.envialianetmovil.entidades.TipoImagenes;
import com.sybero.envialianetmovil.entidades.TipoServComplementarios;
import com.sybero.envialianetmovil.entidades.VarGen;
import com.sybero.envialianetmovil.firma.SignatureView;
import com.sybero.envialianetmovil.firma.brush.Coordenadas;
import com.sybero.envialianetmovil.listeners.CoordenadasListener;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.Image2Base64;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One screen instance handles a single item, identified by strGuid, and finishes with RESULT_OK
 * once its delivery row is inserted. It also finishes after the incident screen it opens for
 * undelivered packages returns.
 */
public class EntregaRepartoActivity extends DinaActivity {

	/**
	 * Variables globales
	 */
	// Configuracion
	private Configuracion cfg;
	//Context
	private Context context;
	// Cabeceras
	private String strTipo;
	/**
	 * Shown as the title and written into log lines. In the label-scan result it is compared with
	 * the first 16 characters of the scanned code; for shipments it is the cargo agency code
	 * followed by the waybill number.
	 */
	private String strCodigo;
	/**
	 * Key of every row written by this screen, and the base name of the stamp and photo image
	 * files.
	 */
	private String strGuid;
	/**
	 * Filled only for shipments and pickups; for shipments it is the count of packages loaded from
	 * the database, not a stored total.
	 */
	private String strBultos;
	private String strKilos;
	/**
	 * Sum of charges, already formatted with two decimals for the "Total" label.
	 */
	private String strTotal;
	/**
	 * Read in valida: a DNI is required and format-checked only when a signature was drawn.
	 */
	private boolean boDniOblig;
	private boolean boFirmaOblig;
	/**
	 * When true, valida demands that the typed DNI equals strCampo3, ignoring case, for both
	 * signature and stamp deliveries.
	 */
	private boolean boValidaDni;
	/**
	 * Reference value that the typed DNI must match when boValidaDni is set.
	 */
	private String strCampo3;
	/**
	 * Read from the "boEntregaBuzon" extra. It fixes the observation text, hides signature and
	 * stamp controls, lets the delivery go through without proof, and makes the delivery type "B".
	 */
	private boolean boEntregaBuzon;
	private boolean boTodosBultosLeidos;
	/**
	 * Expected PIN, with null turned into an empty string so the comparison in the watcher never
	 * sees null.
	 */
	private String strPin;
	/**
	 * For shipments, true keeps the photo button and leaves the package count and weight editable.
	 */
	private boolean boEnvRetorno;
	/**
	 * Reminder text built from two message fields of the shipment and shown in a blocking dialog
	 * once the screen opens.
	 */
	private String strMensEntrMov;
	/**
	 * Summary of complementary services, shown in its own dialog when not empty.
	 */
	private String strMensServComp;
	// Envio
	private Envios envio;
	// Pin
	private EditText et_pin;
	/**
	 * Watches the PIN field and switches the screen to PIN delivery on a match.
	 */
	private TextWatcher twPin;
	// Variables multientrega/monoentrega
	private EditText et_receptor;
	private EditText et_dni;
	private EditText et_observaciones;
	private TextView tv_pin;
	private TextView tv_receptor;
	private TextView tv_dni;
	private TextView tv_observaciones;
	// Bultos, peso y total
	private TextView tv_bultos;
	private EditText et_bultos;
	private EditText et_peso;
	private TextView tv_total;
	// Botones
	private ImageButton btnCapturarSelloMarcas;
	private ImageButton btnRealizarFoto;
	private ImageButton btnEntregar;
	private ImageButton btnEntregarParcial;
	// Firma/sello
	private RelativeLayout rl_captura;
	private SignatureView signatureView;
	private ImageButton btnBorrarFirma;
	/**
	 * Final stamp or photo file. Its existence drives guardarSello, and it is deleted when the
	 * user goes back or when a signature replaces it.
	 */
	private File imagen;
	/**
	 * Camera output before resizing; it is deleted once the resized copy is written.
	 */
	private File imagenTemp;
	/**
	 * Written as text into V_LATITUD/V_LONGITUD. For user-login sessions both are "0"; otherwise
	 * they come from the live fix or from the position cached in onResume.
	 */
	private String strLongitud;
	private String strLatitud;
	/**
	 * Scale factors set by calculaDivisor; guardarFirma divides the signature x and y values by
	 * them before storing.
	 */
	private float divisorWidth;
	private float divisorHeight;
	/**
	 * True once a stamp capture, scanned label image or camera photo is in place. It makes the
	 * delivery type "S" and sends storage to guardarSello when no signature exists.
	 */
	private boolean boEntregaSello = false;
	/**
	 * Set only by a correct PIN; the delivery chain then ends in entregaSegura instead of
	 * entregaEnvio.
	 */
	private boolean boEntregaSegura = false;
	// Bultos envio
	private ArrayList<EnvBultos> listaBultosEnvio;
	private Dialog popUpDialogBultosEnvio;
	// Serv Comp Reciclaje
	private ArrayList<TipoServComplementarios> listServCompReciclaje;
	private ArrayList<TipoServComplementarios> listServComplementarios;
	private Dialog popUpDialogServComp;
	/**
	 * Signature pad from the customer-signature dialog of the recycling form. It is null until
	 * abreFirmaCliente runs and is replaced every time that dialog opens.
	 */
	private SignatureView signatureViewServComp;
	/**
	 * Set after a camera photo is stored; lets a pickup pass valida without a drawn signature.
	 */
	private boolean boImagenRealizada;
	// Gestión documental fotos
	private ArrayList<SincGestionDocFotos> listGestionDocFotos;
	private ArrayList<TipoImagenes> listTiposImagen;
	/**
	 * Index into listTiposImagen chosen before the documentary photo is taken; used when the photo
	 * entry is built.
	 */
	private int intTipoImagenSeleccionado;
	/**
	 * Fresh upper-case UUID per documentary photo, used both as the file name and as the entry's
	 * guid.
	 */
	private String strGuidFotoDoc;
	// Gestión documental firmas
	private ArrayList<SincGestionDocFirmas> listGestionDocFirmas;
	// PopUp Doc Imagenes
	private Dialog popUpGestionDocumentalFotos;
	private Dialog popUpGestionDocumentalFirmas;
	// Broadcast
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	/**
	 * Builds the screen from the intent extras. The "tipo" extra must be present, since strTipo is
	 * compared without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DinaLog.logInfo("Abriendo la actividad de entrega de reparto... ");
		setContentView(R.layout.activity_entrega_reparto);
		// Base context reused for database access, toasts and data loaders throughout the screen.
		context = getDinaActivity().getBaseContext();
        // Configuracion
		cfg = getConfiguracion();
		// Tipo de reparto
		strTipo = getIntent().getExtras().getString("tipo");
		// Cabeceras
		if (strTipo.equals("E")){
			// Shipment: the Envios object is passed whole in the "reparto" extra and is kept
			// because recycling forms and documentary photos read its agency and waybill fields
			// later.
			envio = (Envios) getIntent().getExtras().get("reparto");
			strGuid = envio.getuGuid();
			strCodigo = envio.getvCodAgeCargo() + envio.getvAlbaran();
			// Package rows come from the database, not from the extra, so the count reflects
			// current package state.
			listaBultosEnvio = EnvBultos.getBultosEnvio(this, new Envios(strGuid), "ESTADO_BULTOS_REPARTO", cfg.isLoginUsuario());
			strBultos = String.valueOf(listaBultosEnvio.size());
			strKilos = String.valueOf(envio.getfPeso());
			// With both digit limits fixed at 2, a sum of 15.5 is shown as "15.50", using the
			// device locale's decimal separator.
			DecimalFormat df = new DecimalFormat("##.##");
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			// The total adds paid carriage, cash-on-delivery and customer charge; for example, 10
			// + 5.5 + 0 gives "15.50".
			strTotal = df.format(envio.getfPorteDeb() + envio.getfReembolso() + envio.getfCobCli());
			boDniOblig = envio.isbDniOblig();
			boFirmaOblig = envio.isbFirmaOblig();
			boValidaDni = envio.isbValidaDni();
			strCampo3 = envio.getvCampo3();
			boEntregaBuzon = getIntent().getExtras().getBoolean("boEntregaBuzon");
			boTodosBultosLeidos = envio.isbTodosBultosLeidos();
			strPin = Funciones.isNull(envio.getvPin(), "");
			boEnvRetorno = envio.isbRetorno();
			// Builds the reminder from two optional messages. For "Call first" and "Gate code" the
			// result is "Call first.\nGate code"; when only the second exists, no separator is
			// added.
			strMensEntrMov = "";
			if(envio.getvMensEntrMov() != null && !envio.getvMensEntrMov().trim().equals(""))
				strMensEntrMov += envio.getvMensEntrMov().trim() + ".\n";
			if(envio.getvMensEntrPda() != null && !envio.getvMensEntrPda().trim().equals(""))
				strMensEntrMov += envio.getvMensEntrPda().trim();
			// Loads the complementary services of this waybill and derives the recycling subset
			// and the message from that one list.
			listServComplementarios = EnvServComplementarios.getServComplementario(context,
					envio.getvCodAgeCargo(), envio.getvCodAgeOri(), envio.getvAlbaran(), cfg.isLoginUsuario());
			listServCompReciclaje = EnvServComplementarios.getServCompReciclaje(listServComplementarios);
			strMensServComp = EnvServComplementarios.getMensServComp(listServComplementarios);
			listGestionDocFotos = new ArrayList<SincGestionDocFotos>();
			// Documents already attached to the shipment that need the customer's signature. When
			// not empty, it forces the document-signature popup before delivery and keeps the
			// signature pad usable after a PIN match.
			listGestionDocFirmas = EnvImagenes.obtenerEnvImagenesFirmas(context, envio.getCodigoEnvio());
			// The documentary-photo button appears for user-login sessions or when image upload is
			// enabled in the configuration.
			if(cfg.isLoginUsuario() || cfg.isSubirImagenes())
				findViewById(R.id.accion_gestion_doc).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.accion_gestion_doc).setVisibility(View.GONE);
		}else if(strTipo.equals("R")){
			// Pickup: there are no package rows, so listaBultosEnvio stays null and
			// getListEntrBultos returns an empty string for it.
			Recogidas recogida = (Recogidas) getIntent().getExtras().get("reparto");
			strGuid = recogida.getuGuid();
			strCodigo = recogida.getvCod();
			strBultos = String.valueOf(recogida.getiBul());
			strKilos = String.valueOf(recogida.getfPeso());
			DecimalFormat df = new DecimalFormat("##.##");
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			strTotal = df.format(recogida.getfAnticipo());
			listaBultosEnvio = null;
			findViewById(R.id.accion_gestion_doc).setVisibility(View.GONE);
		}else{
			// Any other type is read as an urban service; only its guid and code are taken, and
			// the count, weight and total fields are hidden further down when the type is "L".
			ServUrbanos servUrb = (ServUrbanos) getIntent().getExtras().get("reparto");
			strGuid = servUrb.getuGuid();
			strCodigo = servUrb.getvCodServ();
			listaBultosEnvio = null;
			findViewById(R.id.accion_gestion_doc).setVisibility(View.GONE);
		}
		DinaLog.logInfo("Codigo " + strCodigo + " - " + strGuid);
		setTitle(strCodigo);
		// Inicializamos variables
		et_pin = (EditText) findViewById(R.id.et_entregar_reparto_pin);
		// Acts only when the field holds exactly four characters. A match locks the PIN, clears
		// and disables the receiver, DNI and observation fields, and shows the "PIN correct"
		// label. A mismatch shows an error and clears the field.
		twPin = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("") && s.length() == 4) {
					if (s.toString().equals(strPin)) {
						boEntregaSegura = true;
						et_pin.setEnabled(false);
						et_receptor.setText("");
						et_receptor.setHint("");
						et_receptor.setEnabled(false);
						et_dni.setText("");
						et_dni.setEnabled(false);
						et_dni.setHint("");
						et_observaciones.setText("");
						et_observaciones.setEnabled(false);
						et_observaciones.setHint("");
						// The signature and stamp controls are removed only when no document needs
						// signing, because muestraPopUpGestionDocFirmas still needs a signature or
						// stamp image to copy onto the documents.
						if (listGestionDocFirmas.size() == 0) {
							rl_captura.removeAllViews();
							boImagenRealizada = false;
							signatureView.reset();
							signatureView.setFirmaRealizada(false);
							signatureView.setVisibility(View.GONE);
							btnRealizarFoto.setVisibility(View.GONE);
							btnCapturarSelloMarcas.setVisibility(View.GONE);
							btnBorrarFirma.setVisibility(View.GONE);
						}
						findViewById(R.id.tv_pin_correcto).setVisibility(View.VISIBLE);
					} else {
						FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Pin " + et_pin.getText().toString() + " incorrecto");
						// Clearing the field calls afterTextChanged again with empty text, which
						// the empty check ignores, so no error loop occurs.
						et_pin.setText("");
					}
				}
			}
		};
		// The watcher is attached before the receiver, DNI and observation fields are looked up;
		// this works because it reads those fields only when text changes, after onCreate has
		// assigned them.
		et_pin.addTextChangedListener(twPin);
		et_receptor = (EditText) findViewById(R.id.et_entregar_reparto_receptor);
		et_dni = (EditText) findViewById(R.id.et_entregar_reparto_dni);
		et_observaciones = (EditText) findViewById(R.id.et_entregar_reparto_observaciones);
		tv_pin = (TextView) findViewById(R.id.tv_entregar_reparto_pin);
		tv_receptor = (TextView) findViewById(R.id.tv_entregar_reparto_receptor);
		tv_dni = (TextView) findViewById(R.id.tv_entregar_reparto_dni);
		tv_observaciones = (TextView) findViewById(R.id.tv_entregar_reparto_observaciones);
		btnCapturarSelloMarcas = (ImageButton) findViewById(R.id.accion_entregar_reparto_sello_marcas);
		btnRealizarFoto = (ImageButton) findViewById(R.id.accion_realizar_foto);
		btnEntregar = (ImageButton) findViewById(R.id.accion_entregar_reparto);
		btnEntregarParcial = (ImageButton) findViewById(R.id.accion_entregar_reparto_parcial);
		rl_captura = (RelativeLayout) findViewById(R.id.rl_captura);
		signatureView  = (SignatureView) findViewById(R.id.signatureView);
		btnBorrarFirma = (ImageButton) findViewById(R.id.accion_borrar_firma);
		tv_bultos = (TextView) findViewById(R.id.tv_entregar_reparto_bultos);
		et_bultos = (EditText) findViewById(R.id.et_entregar_reparto_bultos);
		et_peso = (EditText) findViewById(R.id.et_entregar_reparto_peso);
		tv_total = (TextView) findViewById(R.id.tv_entregar_reparto_total);
		// Inicializamos campos de la interfaz segun sea entrega de reparto o de recogida
		if(boEntregaBuzon){
			et_observaciones.setText("Entrega en buzón");
			et_observaciones.setEnabled(false);
		}
		// Urban services hide count, weight and total; the other types show the values prepared
		// above.
		if(!strTipo.equals("L")){
			et_bultos.setText(strBultos);
			et_peso.setText(strKilos);
			tv_total.setText("Total: " + strTotal + " €");
		}else{
			tv_bultos.setVisibility(View.GONE);
			et_bultos.setVisibility(View.GONE);
			et_peso.setVisibility(View.GONE);
			tv_total.setVisibility(View.GONE);
		}
		// Cargamos el tipo de letra
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
		et_pin.setTypeface(font);
		et_receptor.setTypeface(font);
		et_dni.setTypeface(font);
		et_observaciones.setTypeface(font);
		tv_pin.setTypeface(font);
		tv_receptor.setTypeface(font);
		tv_dni.setTypeface(font);
		tv_observaciones.setTypeface(font);
		tv_bultos.setTypeface(font);
		et_bultos.setTypeface(font);
		et_peso.setTypeface(font);
		tv_total.setTypeface(font);
		et_pin.setFilters(Funciones.getFiltroKeyboard());
		et_receptor.setFilters(Funciones.getFiltroKeyboard());
		et_dni.setFilters(Funciones.getFiltroKeyboard());
		et_observaciones.setFilters(Funciones.getFiltroKeyboard());
		et_bultos.setFilters(Funciones.getFiltroKeyboard());
		((TextView) findViewById(R.id.tv_pin_correcto)).setTypeface(font);
		// Hidden until the PIN watcher shows it after a match.
		findViewById(R.id.tv_pin_correcto).setVisibility(View.GONE);
		// Marcar como entregado
		btnEntregar.setOnClickListener(new View.OnClickListener() {
		    	 @Override
			 public void onClick(View v) {
		    		 marcarComoEntregado(false);
		    	 }			    	
		});
		// Partial delivery is offered only without user login; in user-login mode the button is
		// hidden.
		if(!cfg.isLoginUsuario()){
			// Marcar como entregado parcial
			btnEntregarParcial.setOnClickListener(new View.OnClickListener() {
			     @Override
				 public void onClick(View v) {
					 marcarComoEntregado(true);
				 }			    	
			});
		}else {
			btnEntregarParcial.setVisibility(View.GONE);
		}
		// Borrar captura de sello/firma
		btnBorrarFirma.setOnClickListener(new View.OnClickListener() {
			    	 @Override
				 public void onClick(View v) {
					    Vibrate.execute();
					    borrarFirmaSello(true);
				 }			    	
		});
		// Realizar foto
		btnRealizarFoto.setOnClickListener(realizaFoto(Constantes.RESULT_CAPTURAR_IMAGEN));
		// Pickups keep the photo button and editable count and weight; shipments keep them only
		// when they are returns; otherwise both fields are locked to the loaded values.
		if(!strTipo.equals("R") && !boEnvRetorno) {
			btnRealizarFoto.setVisibility(View.GONE);
			et_bultos.setEnabled(false);
			et_peso.setEnabled(false);
		}
		// Capturar sello
		btnCapturarSelloMarcas.setOnClickListener(capturarSelloMarcas());
		// Solo los envios permiten entrega parcial, captura de sello y pin
		if (!strTipo.equals("E")) {
			btnEntregarParcial.setVisibility(View.GONE);
			btnCapturarSelloMarcas.setVisibility(View.GONE);
			tv_pin.setVisibility(View.GONE);
			et_pin.setVisibility(View.GONE);
		}
		// Con un solo bulto no se muestra el boton de entrega parcial
		if(et_bultos.getText().toString().equals("1"))
			btnEntregarParcial.setVisibility(View.GONE);

		// Feeds touches to the signature view. When a stamp image already exists, each finished
		// stroke shows a warning that a signature will take priority over it.
		signatureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
				signatureView.onTouchEvent(event);
				if (boEntregaSello && signatureView.isEventActionUp()) {
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Hay una captura de sello realizada. Si se entrega, priorizará la firma");
					DinaLog.logInfo("Hay una captura de sello realizada. Si se entrega, priorizará la firma");
				}
                return false;
            }
        });

		// Must run before any signature is saved, since guardarFirma divides by these factors.
		calculaDivisor();

		// Mailbox deliveries need no signature or stamp, so those controls are hidden after the
		// earlier setup.
		if(boEntregaBuzon){
			btnCapturarSelloMarcas.setVisibility(View.GONE);
			signatureView.setVisibility(View.GONE);
			btnBorrarFirma.setVisibility(View.GONE);
		}

		muestraMensRecordatorio();

		muestraMensServComp();
		// Turns a push broadcast into a notification shown by NotificacionesUtils; other actions
		// are only logged.
		mRegistrationBroadcastReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
				if("push_notificacion_repartidor".equals(intent.getAction())){
					Notificacion notificacion = new Notificacion();
					notificacion.setTitulo(intent.getStringExtra("titulo"));
					notificacion.setMensaje(intent.getStringExtra("mensaje"));
					notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
					notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
					notificacion.setEnlace(intent.getStringExtra("enlace"));

					NotificacionesUtils notificacionUtils = new NotificacionesUtils(getDinaActivity());
					notificacionUtils.muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
				}else{
					DinaLog.logInfo("intent.getAction()");
				}
			}
		};

		// An intent with action "REP" came from a notification, and NotificacionesUtils handles it
		// once the screen is built.
		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")){
			NotificacionesUtils notificacionUtils = new NotificacionesUtils(getDinaActivity());
			notificacionUtils.compruebaNotificacion(getIntent(), getDinaActivity());
		}
		// Opens the documentary-photo popup; the button is visible only for shipments that meet
		// the condition checked above.
		findViewById(R.id.accion_gestion_doc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				muestraPopUpGestionDocFotos();
			}
		});
	   	DinaLog.logInfo("Abierta la actividad de entrega de reparto.");
	}
	
	/**
	 * Without user login, a disabled GPS opens the system location settings; otherwise the last
	 * fix is cached in the configuration as a fallback for the delivery inserts. The receiver
	 * registered here is unregistered in onPause.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		if(!cfg.isLoginUsuario()){
			// Comprobamos disponibilidad GPS
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!enabled) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}else{
				CoordenadasListener coordenadasListener = CoordenadasListener.getInstance(this); 
				Location loc = coordenadasListener.getLocalizacion();
				if(loc != null){
					cfg.setLatitudEnvio((float) loc.getLatitude());
					cfg.setLongitudEnvio((float) loc.getLongitude());
				}
			}
		}
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}

	/**
	 * Unregisters the receiver registered in onResume so no broadcast reaches a paused screen.
	 */
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Leaving without delivering deletes the stamp, temporary and documentary photo files, because
	 * nothing in this session was stored for them.
	 */
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
		if(imagen != null && imagen.exists())
    		imagen.delete();
		if(imagenTemp != null && imagenTemp.exists())
    		imagenTemp.delete();
		if(listGestionDocFotos != null){
			for(SincGestionDocFotos sincGestionDocFotos:listGestionDocFotos){
				if(sincGestionDocFotos.getfImage() != null && sincGestionDocFotos.getfImage().exists())
					sincGestionDocFotos.getfImage().delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 /**
	  * Integer division happens before 0.7 is added. A height of 1280 gives 1280/320 = 4, so 4.7;
	  * a width of 720 gives 720/240 = 3, so 3.7. A height of 320 or less, or a width of 240 or
	  * less, keeps the factor at 1.
	  */
	 private void calculaDivisor(){
   	  
   	  // Dimensiones del dispositivo
   	  DisplayMetrics dm = new DisplayMetrics();
   	  getWindowManager().getDefaultDisplay().getMetrics(dm);
   	  int screenHeight = dm.heightPixels;
   	  int screenWidth = dm.widthPixels;
   	  
   	  // Divisores por defecto
   	  divisorHeight = 1;
   	  divisorWidth = 1;
   	  // Si la altura es mayor a 320 pixeles
   	  if (screenHeight > 320){
   		  divisorHeight = (float) ((screenHeight/320) + 0.7);
   	  }
   	  if (screenWidth > 240){
   		  divisorWidth = (float) ((screenWidth/240) + 0.7);
   	  }
   	  
     }
	
	 /**
	  * Does nothing when no view has focus, since there is no window token to hide the keyboard
	  * from.
	  */
	 public void hideSoftKeyboard() {
		    if(getCurrentFocus()!=null) {
		        InputMethodManager inputMethodManager = 
		        		(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        inputMethodManager.hideSoftInputFromWindow(
		        		getCurrentFocus().getWindowToken(), 0);
		    }
	}
	 
	 /**
	  * Borra la firma del envio para volver a hacer otra
	  */
	 private void borrarFirmaSello(boolean borraSello) {
			// The signature is reset and shown again in every case. Only with borraSello true are
			// the stamp preview, the stamp flag and both image files removed; callers that load a
			// new image pass false and rebuild the preview themselves.
			DinaLog.logInfo("Borrando firma/sello entrega reparto...");
			signatureView.reset();
			signatureView.setFirmaRealizada(false);
			signatureView.setVisibility(View.VISIBLE);
		    if(borraSello){
		    	rl_captura.removeAllViews();
				boEntregaSello = false;
		    	if(imagen != null && imagen.exists()) 
		    		imagen.delete();
		    	if(imagenTemp != null && imagenTemp.exists())
		    		imagenTemp.delete();
		    }
		    DinaLog.logInfo("Hecho, borrada firma/sello entrega reparto.");
		}
		 
	 /**
	  * Guardamos la firma en global
	  */
	 private void guardarFirma(String strBultosEntr) {
		 // Stores the drawn signature as text for the row of strGuid and the given package list,
		 // skipping the insert when such a row already exists. Nothing is written when the pad has
		 // no points.
		 Vibrate.execute();
		 DinaLog.logInfo("Guardado la firma del reparto " + strCodigo + " - " + strGuid + "...");
		 // Recupera las coordenadas del View
		 List<Coordenadas> lstCoordenadas = signatureView.getCoordenadas();
		 // Firma
		 String strFirma = "";
		 // Generar cadena
		 if ((lstCoordenadas != null) && (lstCoordenadas.size() > 0)){
			 // Recorre los puntos de la firma
			 for (int intPos = 0; intPos < lstCoordenadas.size(); intPos++){
				 // Si no es el primer punto
				 if (intPos != 0){
					 // Si el X del punto actual y siguiente es diferente a -1
					 if ((Math.round(lstCoordenadas.get(intPos).getX()) != -1) && (Math.round(lstCoordenadas.get(intPos).getY()) != -1)){
						 // For each point after the first whose rounded x and y both differ from
						 // -1, the segment from the previous point is written as "x1 y1 x2 y2",
						 // scaled. With divisors of 1, the points (100,200), (110,210), (-1,-1),
						 // (50,60), (55,65) give "100 200 110 210\n50 60 55 65\n".
						 strFirma += Math.round((lstCoordenadas.get(intPos-1).getX() / divisorWidth)) + " ";
						 strFirma += Math.round((lstCoordenadas.get(intPos-1).getY() / divisorHeight)) + " ";
						 strFirma += Math.round((lstCoordenadas.get(intPos).getX() / divisorWidth)) + " ";
						 strFirma += Math.round((lstCoordenadas.get(intPos).getY() / divisorHeight)) + "\n";
					 // Siguiente punto
					 }else{
						 // A -1 point marks a pen lift. Adding one here, plus the loop increment,
						 // skips the point after the marker so no segment is drawn across the gap.
						 intPos += 1;
					 }
				 }
			}
		 }else{
			// With no points, the user sees an error and the method returns before opening the
			// database.
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha realizado la firma");
			DinaLog.logInfo("No se ha realizado la firma del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ".");
		    return;
		 }
			boolean boExisteFirma = false;
			try{
				// Abre la base de datos
				PDACliente.getInstanceDBAdapter(context).open(false);
				// Consulta para los repartos de entrega
				String sentenciaSQL = "";
				// Cursor
				Cursor cur = null;
				// Pickups and urban services check by guid only. Shipments also match V_BULTOS, so
				// a later partial delivery of other packages gets its own signature row.
				if (strTipo.equals("R")){
					sentenciaSQL = "SELECT * FROM SINC_FIRMAS_REC"
								+ " WHERE " + SincFirmasRec.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid);
					cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
				}else if (strTipo.equals("E")){
					// Consulta cabecera
					sentenciaSQL = "SELECT * FROM SINC_FIRMAS"
							 	 + " WHERE " + SincFirmas.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid) + " AND V_BULTOS = " + DatabaseUtils.sqlEscapeString(strBultosEntr);
					cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
				}else if (strTipo.equals("L")){
					sentenciaSQL = "SELECT * FROM SINC_FIRMAS_SERV_URB"
							+ " WHERE " + SincFirmasServUrb.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid);
					cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
				}
				// Si existe cursor
				if (cur != null){
					// Apunta al inicio del cursor
					cur.moveToFirst();
					// Mientras no se llegue al final del cursor
					while (!cur.isAfterLast()){
						// One returned row is enough to treat the signature as already stored.
						boExisteFirma = true;
						// Siguiente fila
						cur.moveToNext();
					}
				}
			}catch (Exception e) {
				// If the check fails, the flag stays false and an insert is still attempted.
				DinaLog.logError("No se ha podido comprobar si el reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + " tiene firma.");
			}
			// Si no hay firma almacenada
			if (!boExisteFirma){
				try{
					// Firma en ContentValues
					ContentValues cv = new ContentValues();
					cv.put(SincFirmas.U_GUID, strGuid);
					cv.put("T_FIRMA", strFirma);
					long resultado = 0;
					if (strTipo.equals("R")){
						// Insertar en la tabla de firmas de recogidas
						resultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_REC", null, cv);
					}else if (strTipo.equals("E")){// Los envios guardan tambien los bultos y la fecha de alta
						cv.put("V_BULTOS", getListEntrBultos());
						// Timestamp is the device time shifted by the stored app-to-server
						// difference, formatted as dd/MM/yyyy HH:mm:ss like the other sync rows.
						cv.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
						resultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS", null, cv);
					}else if (strTipo.equals("L")){
						resultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_FIRMAS_SERV_URB", null, cv);
					}else
						resultado = -1;
					// Cierra la base de datos
					try{
						// The database is closed before the result is reported, whether or not the
						// insert worked.
						PDACliente.getInstanceDBAdapter(context).close();
					}catch (Exception e) {
						DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
					}
					// Si se produce un error al insertar
					if (resultado == -1){
						DinaLog.logInfo("No se ha podido guardar la firma del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ". ");
					    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la firma");
					}else{
						DinaLog.logInfo("Se ha guardada la firma del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + " correctamente.");
					}
				}catch (Exception e) {
					DinaLog.logError("No se ha podido guardar la firma del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ". ", e);
				    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la firma del reparto " + strCodigo + " - " + strGuid);
				}
			}else{
				try{
					DinaLog.logInfo("Ya existe la firma del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ".");
					// An existing signature row is kept as it is; only the connection opened for
					// the check is closed.
					PDACliente.getInstanceDBAdapter(context).close();
				}catch (Exception e) {
					DinaLog.logError("No se ha podido cerrar la instancia de la base de datos.");
				}
			}
	}
	
	/**
	 * Botón para realizar foto con la camara de fotos del usuario
	 * @return listener que lanza la camara
	 */
	private View.OnClickListener realizaFoto(final int intRequestCode){
		// Builds a camera listener. For RESULT_CAPTURAR_IMAGEN the photo goes to the stamp-image
		// folder of a shipment or pickup, and nothing happens for other types. Any other code
		// writes a documentary photo named after strGuidFotoDoc and passes the file through the
		// FileProvider authority. If launching with an output file fails, imagenTemp is cleared
		// and the camera is started without one, so onActivityResult falls back to the returned
		// thumbnail.
		View.OnClickListener resp = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Without a camera app that handles the capture intent, the click does nothing.
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					if(intRequestCode == Constantes.RESULT_CAPTURAR_IMAGEN){
						File dirSD = null;
						if (strTipo.equals("R")){
							dirSD = SincDocCapRec.getDirImagenes();
						}else if (strTipo.equals("E")){
							dirSD = SincDocCap.getDirImagenes();
						}
						if(dirSD != null){
							dirSD.mkdirs();
							try {
								// createTempFile adds a unique number to the guid prefix, so
								// repeated shots do not overwrite each other.
								imagenTemp = File.createTempFile(strGuid, ".jpeg", dirSD);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if(imagenTemp != null){
								try{
									takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagenTemp));
									startActivityForResult(takePictureIntent, intRequestCode);
								}catch(Exception e){
								    imagenTemp = null;
					                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(takePictureIntent, intRequestCode); 
								}
							}
						}
					}else{
						File dirSD = SincGestionDocFotos.getDirImagenes();
						dirSD.mkdirs();
						try {
							imagenTemp = File.createTempFile(strGuidFotoDoc, ".jpeg", dirSD);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(imagenTemp != null){
							try{
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getBaseContext(), "com.sybero.envialianetmovil.provider", imagenTemp));
								startActivityForResult(takePictureIntent, intRequestCode);
							}catch(Exception e){
								imagenTemp = null;
								takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(takePictureIntent, intRequestCode);
							}
						}
					}

				 }
				
			}
		};
		
		return resp;
	}
	
	/**
	 * Realiza la accion de entrega de envio
	 */
	private void realizaEntrega(final boolean boEntregaParcial){
		// Mailbox delivery outranks stamp, and stamp outranks signature, when the type code is
		// chosen; only the shipment path uses the code.
		Vibrate.execute();
		String strTipoEntr;
		if(boEntregaBuzon)
			strTipoEntr = "B";
		else if(boEntregaSello)
			strTipoEntr = "S";
		else
			strTipoEntr = "F";
		if (strTipo.equals("R")){
			entregaRecogida();
		}else if (strTipo.equals("E")){
			muestraPopUpBultosEnvio(strTipoEntr, boEntregaParcial);
		}else if (strTipo.equals("L")){
			entregaServUrb();
		}
	}
	
	/**
	 * Realiza la accion de capturar sello
	 */
	private View.OnClickListener capturarSelloMarcas(){
		// Opens the stamp-capture screen for this item; its result arrives in onActivityResult
		// under RESULT_CAPTURAR_SELLO_MARCAS.
		View.OnClickListener resp = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Intent i = new Intent(EntregaRepartoActivity.this, CapturaSelloActivity.class);
				i.putExtra("entregaMasiva", false);
				i.putExtra("envio", strCodigo);
				i.putExtra("guid", strGuid);
				i.putExtra("bultos", strGuid);
				startActivityForResult(i, Constantes.RESULT_CAPTURAR_SELLO_MARCAS);
			}
		};
		return resp;
	}

	/**
	 * Refuses a label scan once a signature is drawn, because both kinds of proof would otherwise
	 * be active at once.
	 */
	private View.OnClickListener capturarSello(){
		View.OnClickListener resp = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!signatureView.isFirmaRealizada()) {
					Vibrate.execute();
					abrirEscaner();
				} else {
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se puede capturar sello porque ya hay una firma realizada");
					DinaLog.logInfo("No se puede capturar sello porque ya hay una firma realizada.");
				}
			}
		};
		return resp;
	}

	private void abrirEscaner() {
		// Starts the label scan through Funciones with this item's guid.
		Funciones.createIntentScanIrregular(EntregaRepartoActivity.this, "", strGuid);
	}

	/**
	 * Guarda la imagen del sello capturado
	 */
	private void guardarSello(String strBultosEntr) {
		// Needs the stamp file to exist. The method then inserts one SINC_DOC_CAP or
		// SINC_DOC_CAP_REC row if none exists for the guid and, for shipments, the package list,
		// and sets boEntregaSello on success.
		DinaLog.logInfo("Guardando la captura de sello " + strCodigo + " - " + strGuid + "...");
		if(imagen != null && imagen.exists()) {
			boolean boExisteImagen = false;
			try{
				// Abre la base de datos
				PDACliente.getInstanceDBAdapter(context).open(false);
				// Consulta imagen docCap
				String sentenciaSQL = "";
				// Cursor
				Cursor cur = null;
				if (strTipo.equals("R")){
					sentenciaSQL = "SELECT * FROM SINC_DOC_CAP_REC"
								+ " WHERE " + SincDocCapRec.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid);
					cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
				}else if (strTipo.equals("E")){
					sentenciaSQL = "SELECT * FROM SINC_DOC_CAP"
							 	 + " WHERE " + SincDocCap.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid) + " AND V_BULTOS = " + DatabaseUtils.sqlEscapeString(strBultosEntr);
					cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
				}
				// Si existe cursor
				if (cur != null){
					// Apunta al inicio del cursor
					cur.moveToFirst();
					// Mientras no se llegue al final del cursor
					while (!cur.isAfterLast()){
						boExisteImagen = true;
						// Siguiente fila
						cur.moveToNext();
					}
				}
			}catch (Exception e) {
				DinaLog.logError("No se ha podido comprobar si el reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + " tiene captura de sello.");
			}finally{
				// The check connection is closed here so the insert below can reopen the adapter
				// with a transaction.
				PDACliente.getInstanceDBAdapter(context).close();
			}
			// Si no hay acuse almacenado reliza un insert
			if (!boExisteImagen){
				try{
					  // Abrir transaccion
					  PDACliente.getInstanceDBAdapter(context).open(true);
					  // ContentValues
					  ContentValues cv = new ContentValues();
					  cv.put(SincDocCap.U_GUID, strGuid);
					  // Stays -1 for an urban service, so that type ends in the "could not save"
					  // message.
					  long intResultado = -1;
					  if (strTipo.equals("E")){
						cv.put("V_BULTOS", getListEntrBultos());
						cv.put("D_FEC_HORA_ALTA", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
						intResultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_DOC_CAP", null, cv);
						if(imagen != null && imagen.exists()){
							File dirSD = SincDocCap.getDirImagenes();
							  dirSD.mkdirs();	  
							// Shipment images are renamed to guid plus package list, for example
							// "G1" and "001;002" give "G1001;002.jpeg", so each partial delivery
							// keeps its own file.
							File isTemp = new File(dirSD, strGuid + strBultosEntr + ".jpeg");
							imagen.renameTo(isTemp);
						}
				  	  }
					  if (strTipo.equals("R"))
							intResultado = PDACliente.getInstanceDBAdapter(context).insert("SINC_DOC_CAP_REC", null, cv);
					  // Si hay error al insertar
					  if (intResultado == -1){
						  DinaLog.logInfo("No se ha podido guardar la captura de sello del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ".");
						  FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar la captura de sello");
					  }else{
						  boEntregaSello = true;
						  DinaLog.logInfo("Guardada la captura de sello del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ".");
					  }
				}catch (Exception e) {
					  DinaLog.logError("No se ha podido guardar la captura de sello del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ". ", e);
					  FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar la captura de sello del reparto " + strCodigo + " - " + strGuid);
				}finally{
					try{
						 PDACliente.getInstanceDBAdapter(context).close();
					}catch (Exception e) {
						DinaLog.logError("", e);
					}
				}
			}
		}else{
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Por favor, realiza la captura de la imagen primero");
			DinaLog.logInfo("No hay captura de sello realizada del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ".");
		}
	}
	
	/**
	 * Valida todos los datos para la entrega del envio
	 * @return true = datos validos, false = datos no validos
	 */
	private boolean valida(){
		// Verifica que si es retiro de recogida tenga firma
		if (strTipo.equals("R")){
			// A pickup accepts either a drawn signature or a camera photo as proof.
			if (!signatureView.isFirmaRealizada() && !boImagenRealizada){
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Debe realizar una captura de sello o firma.");
				return false;
			}			
		}else if (strTipo.equals("L")){
			// An urban service needs a signature, and then the receiver's name.
			if (!signatureView.isFirmaRealizada()){
		    	FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Debe realizar una firma.");
				return false;
			}else if (signatureView.isFirmaRealizada() && (et_receptor.getText().toString().trim().equals(""))){
		    	FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Debe introducir un nombre obligatoriamente.");
				return false;
			}
		}
		// Applies to every type: a signature with fewer than 300 recorded points, for example 250,
		// is rejected as too small.
		if (signatureView.isFirmaRealizada() && (signatureView.getCoordenadas().size() < 300)){ // debe confirmar que la firma no es muy pequeña
	    	FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Firma demasiado pequeña");
			return false;
		}
		// The DNI checks run in order, so an empty DNI is reported before a badly formed one. The
		// match with strCampo3 is checked last, and also when only a stamp was captured.
		if (strTipo.equals("E")){
			// Validar DNI para los envios si la firma es necesaria y se ha puesto el valor del campo DNI esta vacio
			if (signatureView.isFirmaRealizada() && boDniOblig && et_dni.getText().toString().trim().equals("")){
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "El dni es obligatorio.");
				return false;
			}
			if (signatureView.isFirmaRealizada() && boDniOblig && !Funciones.validaDni(et_dni.getText().toString())){
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Dni no válido.");
				return false;
			}
			if((signatureView.isFirmaRealizada() || boEntregaSello) && boValidaDni){
				if(!(et_dni.getText().toString().trim().equalsIgnoreCase(strCampo3))){
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Éste envío requiere dni y no coincide");
					return false;
				}
			}
		}
		// Reached only when no rule above rejected the data.
		return true;
	}

	/**Comprueba la validación del formulario para decidir si marca como entregado
	 */
	private void marcarComoEntregado(boolean boEntregaParcial) {
		// Validation runs first; confirmaEntrega only sees data that valida accepted.
		Vibrate.execute();
		//Validación de campos
		if(valida()) {
			confirmaEntrega(boEntregaParcial);
		}
	}
	
	/**
	 * Mostramos el confirm de entrega del envio
	 */
	private void confirmaEntrega(final boolean boEntregaParcial){
		// Si el campo de firma esta vacio
		if (!signatureView.isFirmaRealizada()){
			// With no signature, a stamp is enough. Otherwise only a shipment delivered to a
			// mailbox or by PIN may proceed, and only when no document is waiting to be signed.
			if (!boEntregaSello){
				if (strTipo.equals("E")){
					if(boEntregaBuzon || boEntregaSegura){
						if(listGestionDocFirmas.size() ==0)
							realizaEntrega(boEntregaParcial);
						else
							FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Debe realizar un sello o firma");
					}else
						FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Debe realizar un sello o firma");
				}
				else
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Debe realizar un sello o firma");
			}else
				realizaEntrega(boEntregaParcial);
		}else{
			// Si la imagen tiene objeto
			if (imagen != null && imagen.exists()) {
				// La elimina
				imagen.delete();
			}
			// A signature takes priority: leftover stamp and temporary image files are deleted,
			// and the storage step checks the signature first.
			if(imagenTemp != null && imagenTemp.exists())
				// La elimina
	    		imagenTemp.delete();
			// Realiza la entrega
			realizaEntrega(boEntregaParcial);
		}

	}
	
	/**
	 * Marca el servicio urbano como realizado
	 */
	private void entregaServUrb(){
		// Entregado
		boolean boEntregado = false;
	    // Reads SINC_ENTREGA_SERV_URB for this guid, stores the signature, and inserts the
	    // delivery row when none exists. On success it raises the sync-pending flag and finishes;
	    // if the service was already delivered, it only logs and the screen stays open.
	    DinaLog.logInfo("Marcando la servicio urbano " + strCodigo + " - " + strGuid + " como realizado...");
		try{
			// Abre la base de datos
			PDACliente.getInstanceDBAdapter(context).open(false);
			// SQL para obtener el servicio urbano
			String sentenciaSQL = "SELECT * FROM SINC_ENTREGA_SERV_URB"
							      + " WHERE " + SincEntregaServUrb.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid);
			// Ejecuta la sentencia SQL
			Cursor cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
			// Si hay resultados
			if (cur != null){
				// Apunta al inicio del cursor
				cur.moveToFirst();
				// Mientras no se llegue al final del cursor
				while (!cur.isAfterLast()){
					// Entregado
					boEntregado = true;
					// Siguiente fila
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			DinaLog.logError("No se ha podido comprobar si el servicio urbano " + strCodigo + " - " + strGuid + " esta marcado como entregado.");
		}finally{
			try{
				// Cierra la base de datos
				PDACliente.getInstanceDBAdapter(context).close();
			}catch(Exception e){
				DinaLog.logError("" , e);
			}
		}
		// Guarda la firma
		if(signatureView.isFirmaRealizada()){
			// The package list is empty here because urban services have no package rows.
			guardarFirma(getListEntrBultos());
		}
		// Si no esta entregado
		if (!boEntregado){
			try{
				// Abrir transaccion
				PDACliente.getInstanceDBAdapter(context).open(true);
				// ContentValues
				ContentValues cv = new ContentValues();
				cv.put(SincEntregaServUrb.U_GUID, strGuid);
				// Receiver, DNI and observations are copied from the screen fields at the moment
				// of delivery.
				cv.put("D_FEC_HORA_ENTR", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
				cv.put("V_DNI_ENTR", Funciones.getFormatString(et_dni.getText().toString()));
				cv.put("V_NOM_ENTR", Funciones.getFormatString(et_receptor.getText().toString()));
				cv.put("V_OBS_ENTR", Funciones.getFormatString(et_observaciones.getText().toString()));
				long intInsertado = PDACliente.getInstanceDBAdapter(context).insert("SINC_ENTREGA_SERV_URB", null, cv);
				// Cerrar transaccion
				PDACliente.getInstanceDBAdapter(context).close();
				// Si error
				if (intInsertado == -1){
					DinaLog.logError("No se ha podido marcar el servicio urbano " + strCodigo + " - " + strGuid + " como leido.");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido marcar como realizada");
				}else{
					DinaLog.logDebug("Se ha marcado el servicio urbano " + strCodigo + " - " + strGuid + " como realizado.");
					// Activar aviso sincronizacion
					Constantes.AVISA_SINC_PEND = true;
					// Cierra
					setResult(RESULT_OK);
					finish();
				}
			}catch (Exception e) {
				DinaLog.logError("No se ha podido marcar como realizado el servicio urbano " + strCodigo + " - " + strGuid + ". ", e);
			    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al marcar como realizado el servicio urbano " + strCodigo);
			}
		}else
			DinaLog.logWarning("El servicio urbano " + strCodigo + " - " + strGuid + " ya está marcado como realizado.");
	}

	/**
	 * Marca la recogida como realizada
	 */
	private void entregaRecogida(){
		// Entregado
		boolean boEntregado = false;
	    // Same sequence as for urban services, against SINC_RECOGIDAS_REALIZADAS. The proof saved
	    // is the signature, or else the stamp or photo image.
	    DinaLog.logInfo("Marcando la recogida " + strCodigo + " - " + strGuid + " como realizada...");
		try{
			// Abre la base de datos
			PDACliente.getInstanceDBAdapter(context).open(false);
			// SQL para obtener la recogida
			String sentenciaSQL = "SELECT * FROM SINC_RECOGIDAS_REALIZADAS"
							      + " WHERE " + SincRecogidasRealizadas.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid);
			// Ejecuta la sentencia SQL
			Cursor cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
			// Si hay resultados
			if (cur != null){
				// Apunta al inicio del cursor
				cur.moveToFirst();
				// Mientras no se llegue al final del cursor
				while (!cur.isAfterLast()){
					// Entregado
					boEntregado = true;
					// Siguiente fila
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			DinaLog.logError("No se ha podido comprobar si la recogida " + strCodigo + " - " + strGuid + " esta marcada como realizada.");
		}finally{
			try{
				// Cierra la base de datos
				PDACliente.getInstanceDBAdapter(context).close();
			}catch(Exception e){
				DinaLog.logError("" , e);
			}
		}
		// Guarda la firma o el sello
		if(signatureView.isFirmaRealizada()){
			guardarFirma(getListEntrBultos());
		}else if(boEntregaSello){
		    guardarSello(getListEntrBultos());
		}
		// Si no esta entregado
		if (!boEntregado){
			try{
				// Abrir transaccion
				PDACliente.getInstanceDBAdapter(context).open(true);
				// ContentValues
				ContentValues cv = new ContentValues();
				cv.put(SincRecogidasRealizadas.U_GUID, strGuid);
				cv.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
				cv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
				cv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
				cv.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
				// Count and weight come from the editable fields, so the values stored are the
				// ones the courier corrected.
				cv.put("I_BUL", Funciones.getFormatString(et_bultos.getText().toString()));
				// Delay flag computed for this guid by the shared planning helper, called here
				// with 1 and with 0 on the shipment paths.
				cv.put("B_RETRASO", Funciones.compruebaRetrasoPlanificacion(context, strGuid,1));
				cv.put("F_PESO", Funciones.getFormatString(String.valueOf(Funciones.stringToFloat(et_peso.getText().toString()))));
				long intInsertado = PDACliente.getInstanceDBAdapter(context).insert("SINC_RECOGIDAS_REALIZADAS", null, cv);
				// Cerrar transaccion
				PDACliente.getInstanceDBAdapter(context).close();
				// Si error
				if (intInsertado == -1){
					DinaLog.logError("No se ha podido marcar la recogida " + strCodigo + " - " + strGuid + " como leida");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "No se ha podido marcar como realizada");
				}else{
					DinaLog.logDebug("Se ha marcado la recogida " + strCodigo + " - " + strGuid + " como leida.");
					// Activar aviso sincronizacion
					Constantes.AVISA_SINC_PEND = true;
					// Cierra
					setResult(RESULT_OK);
					finish();
				}
			}catch (Exception e) {
				DinaLog.logError("No se ha podido marcar como realizada la recogida " + strCodigo + " - " + strGuid + ". ", e);
			    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al marcar como realizada la recogida " + strCodigo);
			}
		}else
			DinaLog.logWarning("La recogida " + strCodigo + " - " + strGuid + " ya está marcado como realizada.");
	}
	
	/**
	 * Marca el envio como entregado
	 */
	private void entregaEnvio(String strTipoEntr){
		// Entregado
		boolean boEntregado = false;
		// User-login sessions write to the _USU table, which also skips the delay column further
		// down.
		String sTable = "";
		if (cfg.isLoginUsuario()){
			sTable = "SINC_ENTREGA_ENVIOS_USU";
		}else {
			sTable = "SINC_ENTREGA_ENVIOS";
		}
		// Checks by guid and current package list, so delivering a different set of packages of
		// the same shipment is still allowed.
		try{
			// Abre la base de datos
			PDACliente.getInstanceDBAdapter(context).open(false);
			// SQL para obtener el envio
			String sentenciaSQL = "SELECT * FROM " + sTable
								+ " WHERE " + SincEntregaEnvios.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid)
								+ " and V_BULTOS = " + DatabaseUtils.sqlEscapeString(getListEntrBultos());
			// Ejecuta la sentencia SQL
			Cursor cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
			// Si hay resultados
			if (cur != null){
				// Apunta al inicio del cursor
				cur.moveToFirst();
				// Mientras no se llegue al final del cursor
				while (!cur.isAfterLast()){
					// Entregado
					boEntregado = true;
					// Siguiente fila
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			DinaLog.logError("No se ha podido comprobar si el envio " + strCodigo + " - " + strGuid + " esta marcado como entregado.");
		}finally{
			try{
				// Cierra la base de datos
				PDACliente.getInstanceDBAdapter(context).close();
			}catch(Exception e){
				DinaLog.logError("", e);
			}
		}
	    // The proof is stored whether or not the delivery row already exists; the signature is
	    // chosen before the stamp.
	    if(signatureView.isFirmaRealizada()){
			guardarFirma(getListEntrBultos());
		}else if(boEntregaSello){
			guardarSello(getListEntrBultos());
		}
		// Si no esta entregado
		if (!boEntregado){
		    DinaLog.logInfo("Marcando el envío " + strCodigo + " - " + strGuid + "como entregado... Bultos: " + getListEntrBultos());
			try{
				// Without a live fix, the coordinates cached by onResume are used.
				if (cfg.isLoginUsuario()){
					strLatitud = "0";
					strLongitud = "0";
				} else {
					Location loc = CoordenadasListener.getInstance(this).getLocalizacion();
					if(loc != null){
						strLatitud = Double.toString(loc.getLatitude());
						strLongitud = Double.toString(loc.getLongitude());
					} else {
						strLatitud = Double.toString(cfg.getLatitudEnvio());
						strLongitud = Double.toString(cfg.getLongitudEnvio());
					}
				}
				PDACliente.getInstanceDBAdapter(context).open(true);
				// Kept in a variable because the same timestamp is also written into each package
				// row in user-login mode.
				String strFechaEntr = Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss");
				// ContentValues
				ContentValues cv = new ContentValues();
				cv.put(SincEntregaEnvios.U_GUID, strGuid);
				cv.put("D_FEC", strFechaEntr);
				cv.put("V_DNI", Funciones.getFormatString(et_dni.getText().toString()));
				cv.put("V_NOM", Funciones.getFormatString(et_receptor.getText().toString()));
				cv.put("V_OBS", Funciones.getFormatString(et_observaciones.getText().toString()));
				cv.put("V_TIPO_ENTR", Funciones.getFormatString(strTipoEntr));
				cv.put("I_BUL", Funciones.getFormatString(et_bultos.getText().toString()));
				cv.put("F_PESO", Funciones.getFormatString(String.valueOf(Funciones.stringToFloat(et_peso.getText().toString()))));
				cv.put("V_BULTOS", getListEntrBultos());
				cv.put("V_LATITUD", strLatitud);
				cv.put("V_LONGITUD", strLongitud);

				if(sTable.equals("SINC_ENTREGA_ENVIOS"))
					cv.put("B_RETRASO", Funciones.compruebaRetrasoPlanificacion(context, strGuid, 0));
				// The rest of the sequence (forms, documents, package states, incidents) runs only
				// when this insert returns a row id.
				long intInsertado = PDACliente.getInstanceDBAdapter(context).insert(sTable, null, cv);
				// Cerrar transaccion
				try{
					PDACliente.getInstanceDBAdapter(context).close();
				} catch(Exception e){
					DinaLog.logError(e.getMessage());
				}
				// Si error
				if (intInsertado == -1){
					DinaLog.logInfo("El envío " + strCodigo + " - " + strGuid + " no se ha podido marcar como entregado");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "El envío no se ha podido marcar como entregado");
				}else{
					DinaLog.logInfo("El envío " + strCodigo + " - " + strGuid + " se ha marcado entregado.");
					// Activar aviso sincronizacion
					Constantes.AVISA_SINC_PEND = true;

					// Saves only recycling forms that were accepted in the form popup.
					for(TipoServComplementarios tipoServComp: listServCompReciclaje){
						if(tipoServComp.isbFormRAESCompleto() && tipoServComp.getFormServCompRAES() != null)
							SincFormServCompRAES.grabaFormulario(context, tipoServComp.getFormServCompRAES(), tipoServComp.getvCodTipoImagenFirmaRaes());
					}
					// Documentary photos get ids from their list position, 0, 1, 2..., before
					// being saved.
					for (int intPos = 0; intPos < listGestionDocFotos.size(); intPos++){
						listGestionDocFotos.get(intPos).setiId(intPos);
						SincGestionDocFotos.grabaFotoDocumento(context, listGestionDocFotos.get(intPos));
					}
					// Document signatures are linked to this shipment and saved, carrying the
					// image copied in by the document-signature popup.
					for (int intPos = 0; intPos < listGestionDocFirmas.size(); intPos++){
						listGestionDocFirmas.get(intPos).setiId(intPos);
						listGestionDocFirmas.get(intPos).setuGuidEnv(strGuid);
						SincGestionDocFirmas.grabaFirmaDocumento(context, listGestionDocFirmas.get(intPos));
					}
					// In user-login mode, each package in the list gets the delivered status code
					// from the general variables and the delivery time.
					if (cfg.isLoginUsuario()){
						String varGen = VarGen.getVarGenValue("EstEntregado", context);
						for(EnvBultos b: listaBultosEnvio){
							ContentValues cValuesTemp = new ContentValues();
							cValuesTemp.put("V_COD_TIPO_EST", varGen);
							cValuesTemp.put("D_FEC_HORA_ENTR", strFechaEntr);
							int intRegistrosActualizados = PDACliente.getInstanceDBAdapter(context).update("ENV_BULTOS_USU", cValuesTemp, b.getAbstractWhere(), null);
							if(intRegistrosActualizados > 0){
								DinaLog.logInfo("Se ha actualizado el estado entregado del bulto " + b.getuGuid());
							} else {
								DinaLog.logError("No se ha actualizado el estado entregado del bulto " + b.getuGuid());
							}
						}
					}
					// If every package was selected, the screen closes. Otherwise the unselected
					// packages are sent to the incident screen, whose result closes this one.
					if(getListInciBultos().equals("")){
						// Cierra
						setResult(RESULT_OK);
						finish();
					} else {
						DinaLog.logInfo("Marcando el envío " + strCodigo + " - " + strGuid + "como incidencia... Bultos: " + getListInciBultos());
						Intent i = new Intent(this, IncidenciasActivity.class);
						i.putExtra("reparto", (Envios) getIntent().getExtras().get("reparto"));
						i.putExtra("listInciBultos", getListInciBultos());
						i.putExtra("tipoIncidencias", "E");
						startActivityForResult(i, Constantes.RESULT_INCIDENTAR_ENVIOS);
					}
				}
			}catch (Exception e) {
				DinaLog.logError("No se ha podido marcar como entregado el envio " + strCodigo + " - " + strGuid + ". ", e);
			    FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Se ha producido un error al marcar como entregado el envio " + strCodigo);
			}
		}else{
			DinaLog.logWarning("El envío " + strCodigo + " - " + strGuid + " ya está marcado como entregado.");
		}
	}

	/**
	 * PIN delivery. It first looks for the guid in the PIN table and in the normal delivery table,
	 * so a shipment delivered either way is not inserted again. The package list is not part of
	 * this check.
	 */
	private void entregaSegura(){
		boolean boEntregado = false;
		String sTablaPIN = "SINC_ENTREGA_PIN";
		try{
			// Abre la base de datos
			PDACliente.getInstanceDBAdapter(context).open(false);
			// SQL para comprobar si el envio ya esta entregado por pin o por entrega normal
			String sentenciaSQL = "SELECT " + SincEntregaPin.U_GUID + " FROM " + sTablaPIN
					+ " WHERE " + SincEntregaPin.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid) + " " +
					" union all SELECT " + SincEntregaEnvios.U_GUID + " FROM SINC_ENTREGA_ENVIOS"
					+ " WHERE " + SincEntregaEnvios.U_GUID + " = " + DatabaseUtils.sqlEscapeString(strGuid) + " ";
			// Ejecuta la sentencia SQL
			Cursor cur = PDACliente.getInstanceDBAdapter(context).query(sentenciaSQL);
			// Si hay resultados
			if (cur != null){
				// Apunta al inicio del cursor
				cur.moveToFirst();
				// Mientras no se llegue al final del cursor
				while (!cur.isAfterLast()){
					// Entregado
					boEntregado = true;
					// Siguiente fila
					cur.moveToNext();
				}
			}
		}catch (Exception e) {
			DinaLog.logError("No se ha podido comprobar si el envio " + strCodigo + " - " + strGuid + " esta marcado como entregado.");
		}finally{
			try{
				// Cierra la base de datos
				PDACliente.getInstanceDBAdapter(context).close();
			}catch(Exception e){
				DinaLog.logError("" , e);
			}
		}
		// Si no esta entregado
		if (!boEntregado){
			DinaLog.logInfo("Marcando el envío " + strCodigo + " - " + strGuid + "como entregado por pin... Bultos: " + getListEntrBultos());
			try{
				if (cfg.isLoginUsuario()){
					strLatitud = "0";
					strLongitud = "0";
				}else {
					Location loc = CoordenadasListener.getInstance(this).getLocalizacion();
					if(loc != null){
						strLatitud = Double.toString(loc.getLatitude());
						strLongitud = Double.toString(loc.getLongitude());
					} else {
						strLatitud = Double.toString(cfg.getLatitudEnvio());
						strLongitud = Double.toString(cfg.getLongitudEnvio());
					}
				}
				// Abrir transacción
				PDACliente.getInstanceDBAdapter(context).open(true);
				// ContentValues
				ContentValues cv = new ContentValues();
				cv.put(SincEntregaPin.U_GUID, strGuid);
				// The row records delivery type "P" and the expected PIN, together with the
				// packages and coordinates.
				cv.put("D_FEC", Funciones.dateToString(new Date(System.currentTimeMillis() + cfg.getDiferenciaTiempoAppYServer()), "dd/MM/yyyy HH:mm:ss"));
				cv.put("V_TIPO_ENTR", Funciones.getFormatString("P"));
				cv.put("V_LATITUD", strLatitud);
				cv.put("V_LONGITUD", strLongitud);
				cv.put("B_RETRASO", Funciones.compruebaRetrasoPlanificacion(context, strGuid, 0));
				cv.put("V_PIN",strPin);
				cv.put("V_BULTOS",getListEntrBultos());
				// Without user login the row is marked as not partial. With login, the table name
				// changes to the _USU variant only for the insert below.
				if (!cfg.isLoginUsuario()){
					cv.put("B_ENTR_PARCIAL", false);
				}else {
					sTablaPIN = "SINC_ENTREGA_PIN_USU";
				}
				long intInsertado = PDACliente.getInstanceDBAdapter(context).insert(sTablaPIN, null, cv);
				// Cerrar transaccion
				try{
					PDACliente.getInstanceDBAdapter(context).close();
				} catch(Exception e){
					DinaLog.logError(e.getMessage());
				}
				// Si error
				if (intInsertado == -1){
					DinaLog.logInfo("El envío " + strCodigo + " - " + strGuid + " no se ha podido marcar como entregado por pin");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "El envío no se ha podido marcar como entregado por pin");
				}else{
					DinaLog.logInfo("El envío " + strCodigo + " - " + strGuid + " se ha marcado entregado por pin.");
					// Activar aviso sincronizacion
					Constantes.AVISA_SINC_PEND = true;

					// After a successful insert, the same follow-up steps as in entregaEnvio run,
					// except the package status updates.
					for(TipoServComplementarios tipoServComp: listServCompReciclaje){
						if(tipoServComp.isbFormRAESCompleto() && tipoServComp.getFormServCompRAES() != null)
							SincFormServCompRAES.grabaFormulario(context, tipoServComp.getFormServCompRAES(), tipoServComp.getvCodTipoImagenFirmaRaes());
					}
					for (int intPos = 0; intPos < listGestionDocFotos.size(); intPos++){
						listGestionDocFotos.get(intPos).setiId(intPos);
						SincGestionDocFotos.grabaFotoDocumento(context, listGestionDocFotos.get(intPos));
					}
					for (int intPos = 0; intPos < listGestionDocFirmas.size(); intPos++){
						listGestionDocFirmas.get(intPos).setiId(intPos);
						listGestionDocFirmas.get(intPos).setuGuidEnv(strGuid);
						SincGestionDocFirmas.grabaFirmaDocumento(context, listGestionDocFirmas.get(intPos));
					}
					if(getListInciBultos().equals("")){
						// Cierra
						setResult(RESULT_OK);
						finish();
					} else {
						DinaLog.logInfo("Marcando el envío " + strCodigo + " - " + strGuid + "como incidencia por pin... Bultos: " + getListInciBultos());
						Intent i = new Intent(this, IncidenciasActivity.class);
						i.putExtra("reparto", (Envios) getIntent().getExtras().get("reparto"));
						i.putExtra("listInciBultos", getListInciBultos());
						i.putExtra("tipoIncidencias", "E");
						startActivityForResult(i, Constantes.RESULT_INCIDENTAR_ENVIOS);
					}
				}
			}catch (Exception e) {
				DinaLog.logError("No se ha podido marcar como entregado por pin el envio " + strCodigo + " - " + strGuid + ". ", e);
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Se ha producido un error al marcar como entregado por pin el envio " + strCodigo);
			}
		}else{
			DinaLog.logWarning("El envío " + strCodigo + " - " + strGuid + " ya está marcado como entregado.");
		}
	}


	/**
	 * Dispatches by request code, but only RESULT_OK results enter the first block. A cancel is
	 * handled only for the delivery and pickup codes, and the PDF branch runs whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   if(resultCode==Activity.RESULT_OK){
		   if(requestCode==Constantes.RESULT_CAPTURAR_SELLO_MARCAS){ // Captura de sello
			   // The stamp screen can ask to switch to a label scan instead of returning an image.
			   if(data.getBooleanExtra("cambia_etiqueta_sin_marcas", false))    			  
				    abrirEscaner();
			   else {
				   // The signature is cleared without deleting files, then the returned image
				   // becomes imagen and its preview takes the signature's place.
				   borrarFirmaSello(false);
				   // Imagen del acuse
				   imagen = new File(data.getStringExtra("imagen"));
				   // La imagen existe
				   if (imagen.exists()){

					   Bitmap bitmap;
					   // The preview is decoded through getBitmapDesdeUrl with 480 and 216 as
					   // limits, to keep memory low; tapping it opens the full-size file.
					   bitmap = FuncionesAndroid.getBitmapDesdeUrl(imagen.getAbsolutePath(), 480, 216);
					   ImageView mostrarImagen = new ImageView(this);
					   mostrarImagen.setImageBitmap(bitmap);
					   mostrarImagen.setOnClickListener(new View.OnClickListener() {

						   @Override
						   public void onClick(View v) {
							   Vibrate.execute();
							   Intent fullScreenIntent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
							   fullScreenIntent.putExtra("imagen", imagen.getAbsolutePath());
							   startActivity(fullScreenIntent);
						   }
					   });
					   mostrarImagen.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
					   rl_captura.removeAllViews();								   
					   rl_captura.addView(mostrarImagen);
					   signatureView.setVisibility(View.GONE);
					   boEntregaSello = true;
				   }
			   }
		    }else if(requestCode == Constantes.RESULT_CAPTURAR_SELLO){ // Escaneo de etiqueta
		    	// A new scan first drops any earlier stamp state, so a failed match leaves no
		    	// stamp proof.
		    	boEntregaSello = false;
		        borrarFirmaSello(false);
		        //Comprobamos si la etiqueta coincide con el envío seleccionado
		        String tracking = data.getStringExtra("SCAN_RESULT");
		        DinaLog.logInfo("Se ha encontrado el pod " + tracking);
		        // Codes of 16 or 28 characters are cut to their first 16 characters; any other
		        // length becomes empty and cannot match a normal code. For example, a 28-character
		        // label whose first 16 characters equal strCodigo is accepted.
		        if(tracking.length() == 16){
		        	tracking = tracking.substring(0, 6) + tracking.substring(6, 16);
		        }else if (tracking.length() == 28){
		        	tracking = tracking.substring(0, 6) + tracking.substring(6, 16);
		        } else {
		        	tracking = "";
		        }
            	//Comprobamos si el scan del pod y el tracking de envio coinciden
		        if(tracking.equals(strCodigo)){
					//Obtenemos la foto guardada para el envio
		  	      File dirSD = SincDocCap.getDirImagenes();
					dirSD.mkdirs();
					// A matching label uses the image stored under the guid in the stamp folder.
					// The stamp flag is set even when that file does not exist.
					imagen = new File(dirSD, strGuid + ".jpeg");
					// La imagen existe
					if(imagen.exists()){
						// Se muestra la imagen
						Bitmap bitmap = BitmapFactory.decodeFile(imagen.getAbsolutePath());
						ImageView mostrarImagen = new ImageView(this);
						mostrarImagen.setImageBitmap(bitmap);
						mostrarImagen.setOnClickListener(new View.OnClickListener() {
							   
							   @Override
							   public void onClick(View v) {
								  	Vibrate.execute();
							  	    Intent fullScreenIntent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
							  	    fullScreenIntent.putExtra("imagen", imagen.getAbsolutePath());
							  	    startActivity(fullScreenIntent);
							  	    
							   }
						});
						rl_captura.removeAllViews();
						rl_captura.addView(mostrarImagen);
						signatureView.setVisibility(View.GONE);
					}
					et_receptor.setText(et_receptor.getText());
					boEntregaSello = true;
	        	}else{
	        		DinaLog.logInfo("Se ha localizado el envio " + tracking + " cuando se esperaba " + strCodigo + " - " + strGuid + ".");
		        	FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context),
                    		"Se ha localizado el envio " + tracking
                            + " cuando se esperaba " + strCodigo);

		        	//Borramos la imagen si no coincide con el envio seleccionado
		  	      File dirSD = SincDocCap.getDirImagenes();
					dirSD.mkdirs();
					// On a mismatch, the guid image is deleted so it cannot be used as proof for
					// this shipment.
					imagen = new File(dirSD, strGuid + ".jpeg");
		        	if (imagen.exists())
		        		imagen.delete();
	        	}
		    }else if (requestCode == Constantes.RESULT_CAPTURAR_IMAGEN && resultCode == Activity.RESULT_OK){ // Foto con la camara
		    	// A new photo replaces the signature, and earlier files are left for the code
		    	// below to overwrite.
		    	borrarFirmaSello(false);
		    	
		        // Si la camara no ha guardado el fichero se genera a partir de la miniatura
		    	if(imagenTemp == null){
			    	// Without an output file, the camera's thumbnail from the "data" extra is used
			    	// instead. Note the argument order of getResizedBitmap: 480 is the height and
			    	// 320 the width.
			    	Bitmap bitmapPhoto = (Bitmap) data.getExtras().get("data");
			    	bitmapPhoto = getResizedBitmap(bitmapPhoto, 480, 320);
					File dirSD = null;
					if (strTipo.equals("R")){
						dirSD = SincDocCapRec.getDirImagenes();
					}else if (strTipo.equals("E")){
						dirSD = SincDocCap.getDirImagenes();
					}
					dirSD.mkdirs();
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					imagenTemp = new File(dirSD, timeStamp + ".jpeg");
					try {
						FileOutputStream outputStream = new FileOutputStream(imagenTemp); 
						bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
				if (imagenTemp != null && imagenTemp.exists()) {
					Bitmap bitmap;
					int altoImg = 320;
					int anchoImg = 480;
					int altoImgNew = 320;
					int anchoImgNew = 480;
					bitmap = FuncionesAndroid.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), anchoImg, altoImg);
					// The saved copy follows the photo's orientation: 480 wide by 320 high, or 320
					// by 480 when the image is taller than wide.
					if(bitmap.getHeight() > bitmap.getWidth()){
						altoImgNew = 480;
						anchoImgNew = 320;
					}
					File dirSD = null;
					if (strTipo.equals("R")){
						dirSD = SincDocCapRec.getDirImagenes();
					}else if (strTipo.equals("E")){
						dirSD = SincDocCap.getDirImagenes();
					}
					 if(dirSD != null){
						 dirSD.mkdirs();
						 // The resized photo overwrites the guid image, so only the last photo is
						 // kept as proof.
						 imagen = new File(dirSD, strGuid + ".jpeg");
						 Bitmap bResized = Bitmap.createScaledBitmap(bitmap, anchoImgNew, altoImgNew, true);
							try {
								FileOutputStream os = new FileOutputStream(imagen); 
							    bResized.compress(Bitmap.CompressFormat.JPEG, 100, os);
							    os.close();
							} catch (FileNotFoundException e) {
								DinaLog.logInfo("Error al comprimir la imagen del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ", no se ha encontrado la imagen.", e);
							} catch (IOException e) {
								DinaLog.logInfo("Error al comprimir la imagen del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ". ", e);
							}
						 imagenTemp.delete();
						 ImageView mostrarImagen = new ImageView(this);
						 mostrarImagen.setImageBitmap(bitmap);
						 mostrarImagen.setOnClickListener(new View.OnClickListener() {
							   
							   @Override
							   public void onClick(View v) {
								  	Vibrate.execute();
							  	    Intent fullScreenIntent = new Intent(v.getContext(), ImagenFullScreenActivity.class);
							  	    fullScreenIntent.putExtra("imagen", imagen.getAbsolutePath());
							  	    startActivity(fullScreenIntent);
							  	    
							   }
						 });
						 rl_captura.removeAllViews();
						 rl_captura.addView(mostrarImagen);
						 signatureView.setVisibility(View.GONE);
						 et_receptor.setText(et_receptor.getText());
						 // Both flags are set: boImagenRealizada satisfies pickup validation, and
						 // boEntregaSello routes storage to guardarSello.
						 boImagenRealizada = true;
						 boEntregaSello = true;
					}
				}else{
					DinaLog.logInfo("No se ha encontrado la imagen del envío " + strCodigo + " - " + strGuid + ".");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha encontrado la imagen del envío " + strCodigo);
				}
	        }else if (requestCode == Constantes.RESULT_INCIDENTAR_ENVIOS){
	        	// The incident screen's result is passed up unchanged and this screen closes with
	        	// it.
	        	setResult(resultCode);
		        finish();
	        }else if (requestCode == Constantes.RESULT_CAPTURAR_FOTO_DOC){ // Foto documental
			    if (imagenTemp == null){
			    	Bitmap bitmapImage = (Bitmap) data.getExtras().get("data");
					bitmapImage = getResizedBitmap(bitmapImage, 480, 320);
					File dirSD = SincGestionDocFotos.getDirImagenes();
					dirSD.mkdirs();
					imagenTemp = new File(dirSD, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpeg");
			    	try {
						FileOutputStream outputStream = new FileOutputStream(imagenTemp); 
						bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}	    
			    }
			    if(imagenTemp != null && imagenTemp.exists()) {
			    	Bitmap bitmap;
					int altoImg = 320;
					int anchoImg = 480;
					int altoImgNew = 320;
					int anchoImgNew = 480;
					bitmap = FuncionesAndroid.getBitmapDesdeUrl(imagenTemp.getAbsolutePath(), anchoImg, altoImg);
					if(bitmap.getHeight() > bitmap.getWidth()){
						altoImgNew = 480;
						anchoImgNew = 320;
					}
					File dirSD = SincGestionDocFotos.getDirImagenes();
					dirSD.mkdirs();
					// Documentary photos are saved under their own UUID name, separate from the
					// stamp image.
					File fImagen = new File(dirSD, strGuidFotoDoc + ".jpeg");
					Bitmap bResized = Bitmap.createScaledBitmap(bitmap, anchoImgNew, altoImgNew, true);
					try {
						FileOutputStream os = new FileOutputStream(fImagen); 
					    bResized.compress(Bitmap.CompressFormat.JPEG, 100, os);
					    os.close();
					} catch (FileNotFoundException e) {
						DinaLog.logInfo("Error al comprimir la foto documental del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ", no se ha encontrado la imagen.", e);
					} catch (IOException e) {
						DinaLog.logInfo("Error al comprimir la foto documental del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ". ", e);
					}
					imagenTemp.delete();
					// Añadir a listado de fotos
					SincGestionDocFotos sincGestionDocFotos = new SincGestionDocFotos();
					sincGestionDocFotos.setvCodAgeCargo(envio.getvCodAgeCargo());
					sincGestionDocFotos.setvCodAgeOri(envio.getvCodAgeOri());
					sincGestionDocFotos.setvAlbaran(envio.getvAlbaran());
					// The image type comes from the type the user picked before the camera opened.
					sincGestionDocFotos.setvCodTipoImagen(listTiposImagen.get(intTipoImagenSeleccionado).getvCod());
					sincGestionDocFotos.setvDesTipoImagen(listTiposImagen.get(intTipoImagenSeleccionado).getvDes());
					sincGestionDocFotos.setuGuidEnv(envio.getuGuid());
					sincGestionDocFotos.setuGuid(strGuidFotoDoc);
					sincGestionDocFotos.setfImage(fImagen);
					// The entry keeps a base64 copy of the decoded bitmap, which the detail view
					// shows and the save step uses.
					sincGestionDocFotos.settImagen(Image2Base64.bitmapToBase64String(bitmap));
					listGestionDocFotos.add(sincGestionDocFotos);
					// Actualiza el listado
					cargaImagenGestionDocFotos(listGestionDocFotos.size() - 1, true);
			    }else{
					DinaLog.logInfo("No se ha encontrado la imagen del envío " + strCodigo + " - " + strGuid + ".");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha encontrado la imagen del envío " + strCodigo);
				}
		    }
	   }else if(resultCode== Activity.RESULT_CANCELED && (requestCode==Constantes.RESULT_ENTREGAR_REPARTOS || requestCode==Constantes.RESULT_REALIZAR_RECOGIDAS)){// Eliminar las capturas de sello realizadas si se cancela la actividad
		    // A cancel for the delivery or pickup code removes the stamp rows stored for this guid
		    // and, for shipments, this package list, then deletes the image file.
		    PDACliente.getInstanceDBAdapter(this).open(true);
		    int intEliminados = 0;
		    if (strTipo.equals("R"))
		    	intEliminados = PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP_REC", SincDocCapRec.getWhereDelete(strGuid), null);
		    else if (strTipo.equals("E"))
		    	intEliminados = PDACliente.getInstanceDBAdapter(this).delete("SINC_DOC_CAP", SincDocCap.getWhereDelete(strGuid, getListEntrBultos()), null);
			if (intEliminados == 0){
				DinaLog.logInfo("No se ha podido eliminar la captura de sello del reparto " + strCodigo + " - " + strGuid + ", tipo " + strTipo + ".");
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido eliminar la captura de sello del reparto " + strCodigo);
			}else{ // Eliminar el archivo físico de la imagen
				if(imagen.exists())
		    		imagen.delete();
			}
			PDACliente.getInstanceDBAdapter(this).close();
		}
		if(requestCode == Constantes.RESULT_ACTION_VIEW_PDF){ // Al volver del visor de pdf se eliminan los pdf temporales
			// On return from the PDF viewer, every temporary PDF and the folder itself are
			// deleted.
			if(EnvImagenes.getDirPDfs().exists() && EnvImagenes.getDirPDfs().isDirectory()){
				for(File file: EnvImagenes.getDirPDfs().listFiles()){
					if(file.exists())
						file.delete();
				}
				EnvImagenes.getDirPDfs().delete();
			}
		}
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept. For a 160x120 bitmap called
	 * with (480, 320), scaleWidth = 320/160 = 2 and scaleHeight = 480/120 = 4, giving 320 wide by
	 * 480 high.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	        bm , 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Notification intents that reach a running screen are handled the same way as in
		// onCreate.
		super.onNewIntent(intent);
		if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")){
			NotificacionesUtils notificacionUtils = new NotificacionesUtils(getDinaActivity());
			notificacionUtils.compruebaNotificacion(intent, getDinaActivity());
		}
	}

		/**
		 *
		 * @param listaBultos: Lista con los bultos a seleccionar y marcar como entregados
		 * @param boTodos: marca todos los bultos como seleccionados
		 */
		public void setListaBultosEnvio(ArrayList<EnvBultos> listaBultos, boolean boTodos) {
			// Replaces the package list and sets the "all" checkbox. popUpDialogBultosEnvio must
			// already exist, or the lookup fails.
			this.listaBultosEnvio = listaBultos;
			((CheckBox) popUpDialogBultosEnvio.findViewById(R.id.ch_todos)).setChecked(boTodos);
		}

		public void muestraPopUpBultosEnvio(final String strTipoEntr, boolean boEntregaParcial) {
				// Only a partial delivery with more than one package shows the selection popup;
				// otherwise every package is marked selected and the chain continues at once.
				if(boEntregaParcial && listaBultosEnvio.size() > 1){
					// Creamos nuevo popup de seleccion de bultos
					popUpDialogBultosEnvio = new Dialog(getDinaActivity());
					popUpDialogBultosEnvio.setCanceledOnTouchOutside(true);
					popUpDialogBultosEnvio.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Mostramos la vista en el popup
					popUpDialogBultosEnvio.setContentView(R.layout.pop_up_env_bultos);
			        // Seleccion de bultos de envio a entregar
					((TextView) popUpDialogBultosEnvio.findViewById(R.id.tv_bultos_envio)).setText(getResources().getString(R.string.seleccion_bultos_envio_entr));
					((ListView) popUpDialogBultosEnvio.findViewById(R.id.lv_bultos_envio)).setAdapter(new BultosEnvioAdapter(getDinaActivity(), listaBultosEnvio, true));
					popUpDialogBultosEnvio.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the popup clears every selection so no partial choice is
							// kept.
							for(int intBulto=0;intBulto < listaBultosEnvio.size(); intBulto++)
								listaBultosEnvio.get(intBulto).setbSeleccionado(false);
						}
					});
					Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
					((TextView) popUpDialogBultosEnvio.findViewById(R.id.tv_todos)).setTypeface(font);
					// Marcar todos los bultos
					popUpDialogBultosEnvio.findViewById(R.id.ch_todos).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The "all" checkbox sets every package to its own state and refreshes
							// the adapter.
							boolean boChecked = ((CheckBox)popUpDialogBultosEnvio.findViewById(R.id.ch_todos)).isChecked();
							for(int i=0;i < listaBultosEnvio.size(); i++)
								listaBultosEnvio.get(i).setbSeleccionado(boChecked);
							((BultosEnvioAdapter) ((ListView)popUpDialogBultosEnvio.findViewById(R.id.lv_bultos_envio)).getAdapter()).actualizaBultosList(listaBultosEnvio);
						}
					});
					// Marcar bultos entregados
					popUpDialogBultosEnvio.findViewById(R.id.ic_accion_bultos_envio).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Comprobar si hay alguno seleccionado
							boolean boChecked = false;
							for(EnvBultos bultos:listaBultosEnvio)
								if(bultos.isbSeleccionado()){
									boChecked = true;
									break;
								}
							// With at least one package selected, the chain runs in a fixed order:
							// recycling forms when fewer are filled than packages selected, then
							// document signatures, then PIN or normal delivery.
							if(boChecked){
								popUpDialogBultosEnvio.dismiss();
								if(compruebaFormServCompRAES(false)){
									muestraPopUpFormServCompReciclaje(strTipoEntr);
								}else if(listGestionDocFirmas.size() > 0){
									muestraPopUpGestionDocFirmas(strTipoEntr);
								}else if(boEntregaSegura){
									entregaSegura();
								}else
									entregaEnvio(strTipoEntr);
							}else
								FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(getBaseContext()), getResources().getString(R.string.sin_bultos_envio_seleccionado));
						}
					});
					// Mostramos el popup
					popUpDialogBultosEnvio.show();
				}else{
					// Marca como seleccionado para evitar seleccion
					for(int i=0;i < listaBultosEnvio.size(); i++)
						listaBultosEnvio.get(i).setbSeleccionado(true);
					// Same order as in the popup, so a full delivery also stops at any pending
					// recycling form or document signature.
					if(compruebaFormServCompRAES(false)){
						muestraPopUpFormServCompReciclaje(strTipoEntr);
					}else if(listGestionDocFirmas.size() > 0){
						muestraPopUpGestionDocFirmas(strTipoEntr);
					}else if(boEntregaSegura){
						entregaSegura();
					}else
						entregaEnvio(strTipoEntr);
				}
			}

	private void muestraMensRecordatorio(){
		// Blocking dialog whose OK button only closes it; nothing else waits on it.
		if(strMensEntrMov != null && !strMensEntrMov.trim().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(R.drawable.aviso)
				.setTitle(getResources().getString(R.string.recordatorio))
				.setMessage(strMensEntrMov)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// Click en el boton Ok
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			// Muestra el mensaje
			builder.show();
		}
	}

	private void muestraMensServComp(){
		// Shown after the reminder, built the same way, when the service summary is not empty.
		if(strMensServComp != null && !strMensServComp.equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setIcon(R.drawable.ic_serv_comp)
					.setTitle(getResources().getString(R.string.servicios_complementarios))
					.setMessage(strMensServComp)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						// Click en el boton Ok
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Muestra el mensaje
			builder.show();
		}
	}

	private void muestraPopUpFormServCompReciclaje(final String strTipoEntr) {
			// One-element array so the anonymous listeners can share and change the selected form
			// index.
			final int[] iPosServComp = {0};
			// Creamos nuevo popup de servicios complementarios de reciclaje
			popUpDialogServComp = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
			popUpDialogServComp.setCanceledOnTouchOutside(false);
			popUpDialogServComp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Mostramos la vista en el popup
			popUpDialogServComp.setContentView(R.layout.pop_up_serv_comp_reciclaje);
			popUpDialogServComp.setCancelable(false);
			// Damos formato a los campos
			popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).setVisibility(View.GONE);
			popUpDialogServComp.findViewById(R.id.rl_list_serv_comp_reciclaje).setVisibility(View.VISIBLE);
			((EditText) popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato)).setFilters(Funciones.getFiltroKeyboard());
			((EditText) popUpDialogServComp.findViewById(R.id.et_obs_marca)).setFilters(Funciones.getFiltroKeyboard());
			((EditText) popUpDialogServComp.findViewById(R.id.et_obs_serie)).setFilters(Funciones.getFiltroKeyboard());
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_nombre)).setFilters(Funciones.getFiltroKeyboard());
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_dni)).setFilters(Funciones.getFiltroKeyboard());
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_fecha)).setFilters(Funciones.getFiltroKeyboard());
			// Datos para el listado de Servicios complementarios
			final ListView lv_serv_comp_raes = ((ListView) popUpDialogServComp.findViewById(R.id.lv_serv_comp_raes));
			final CheckedTextView ctv_no_recoge_raes = (CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_no_recoge_raes);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
			for (View v: popUpDialogServComp.findViewById(R.id.rl_list_serv_comp_reciclaje).getTouchables())
				if(v instanceof TextView)
					((TextView) v).setTypeface(font);
			for (View v: popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).getTouchables())
				if(v instanceof TextView)
					((TextView) v).setTypeface(font);
			// The "does not collect" toggle rebuilds the list adapter so the rows show that state.
			ctv_no_recoge_raes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Vibrate.execute();
					Drawable draw = getResources().getDrawable(R.drawable.envialiareptheme_toogle_button);
					if(ctv_no_recoge_raes.isChecked()){
						draw.setState(new int[]{0});
						ctv_no_recoge_raes.setChecked(false);
					}else{
						draw.setState(new int[]{1});
						ctv_no_recoge_raes.setChecked(true);
                    }
					ctv_no_recoge_raes.setCheckMarkDrawable(draw);
					lv_serv_comp_raes.setAdapter(new ServCompReciclajeAdapter(EntregaRepartoActivity.this, listServCompReciclaje, ctv_no_recoge_raes.isChecked()));
				}
			});
			lv_serv_comp_raes.setAdapter(new ServCompReciclajeAdapter(this, listServCompReciclaje, ctv_no_recoge_raes.isChecked()));
			lv_serv_comp_raes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View currentView, int intPos, long arg3) {
					// Forms cannot be opened while "does not collect" is set. An unfilled form
					// also cannot be opened when enough forms are already filled for the selected
					// packages.
					if(ctv_no_recoge_raes.isChecked()){
						FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getResources().getString(R.string.indicado_no_recoge_raes));
					}else if (!listServCompReciclaje.get(intPos).isbFormRAESCompleto() && !compruebaFormServCompRAES(false)){
						FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(context), getResources().getString(R.string.completados_formularios_raes));
					}else{
						iPosServComp[0] = intPos;
						cargaFormularioRAES(iPosServComp[0]);
					}
				}
		    });
			// Formulario cancela
			popUpDialogServComp.findViewById(R.id.ib_cancela_formulario_serv_comp).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Vibrate.execute();
					// From the form, cancel asks to go back to the list without saving. From the
					// list it closes the dialog, and no delivery is made.
					if(popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).getVisibility() == View.VISIBLE){
						AlertDialog.Builder builder = new AlertDialog.Builder(EntregaRepartoActivity.this)
								.setIcon(R.drawable.aviso)
								.setCancelable(false)
								.setMessage(getResources().getString(R.string.salir_form_raes))
								.setNegativeButton("NO", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Vibrate.execute();
									}
								})
								.setPositiveButton("SI", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Vibrate.execute();
										popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).setVisibility(View.GONE);
										popUpDialogServComp.findViewById(R.id.rl_list_serv_comp_reciclaje).setVisibility(View.VISIBLE);
									}
								});
						// Muestra el mensaje
						builder.show();
					}else{
						popUpDialogServComp.dismiss();
					}
				}
			});
			// Formulario acepta
			popUpDialogServComp.findViewById(R.id.ib_acepta_formulario_serv_comp).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Vibrate.execute();
					if(popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).getVisibility() == View.VISIBLE){
						// An accepted form is built from the fields, stored on its service entry
						// and marked complete. The list is then rebuilt and shown again.
						if(validaFormularioServComp()){
							SincFormServCompRAES formServCompRAES = new SincFormServCompRAES();
							formServCompRAES.setvCodAgeCargo(envio.getvCodAgeCargo());
							formServCompRAES.setvCodAgeOri(envio.getvCodAgeOri());
							formServCompRAES.setvAlbaran(envio.getvAlbaran());
							formServCompRAES.setiIdEnvServComp(listServCompReciclaje.get(iPosServComp[0]).getiIdEnvServComp());
							formServCompRAES.setvCodServComp(listServCompReciclaje.get(iPosServComp[0]).getvCod());
							formServCompRAES.setbRetiraAparato(((CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_retira_aparato)).isChecked());
							if(formServCompRAES.isbRetiraAparato()){
								formServCompRAES.setvTipoAparato(((TextView) popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato)).getText().toString());
								formServCompRAES.setvMarcaAparato(((TextView) popUpDialogServComp.findViewById(R.id.et_obs_marca)).getText().toString());
								formServCompRAES.setvSerieAparato(((TextView) popUpDialogServComp.findViewById(R.id.et_obs_serie)).getText().toString());
								formServCompRAES.setbReutilizaAparato(((CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible)).isChecked());
							}
							formServCompRAES.setvNomCli(((TextView)popUpDialogServComp.findViewById(R.id.et_observaciones_nombre)).getText().toString());
							formServCompRAES.setvDniCli(((TextView)popUpDialogServComp.findViewById(R.id.et_observaciones_dni)).getText().toString());
							formServCompRAES.setdFecha(((TextView)popUpDialogServComp.findViewById(R.id.et_observaciones_fecha)).getText().toString());
							formServCompRAES.setuGuidEnv(strGuid);
							formServCompRAES.setuGuid(listServCompReciclaje.get(iPosServComp[0]).getuGuid());
							// The form's DNI overwrites the main DNI field.
							et_dni.setText(formServCompRAES.getvDniCli());
							// The customer signature is stored as base64 PNG; its drawable is also
							// kept so reopening the form can show it again.
							formServCompRAES.settFirma(Image2Base64.bitmapToBase64String(SignatureView.createBitmapPng(SignatureView.getBitmapFromView(signatureViewServComp))));
							formServCompRAES.setDrFirma(((ImageView)popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).getDrawable());
							listServCompReciclaje.get(iPosServComp[0]).setFormServCompRAES(formServCompRAES);
							listServCompReciclaje.get(iPosServComp[0]).setbFormRAESCompleto(true);
							lv_serv_comp_raes.setAdapter(new ServCompReciclajeAdapter(EntregaRepartoActivity.this, listServCompReciclaje, ctv_no_recoge_raes.isChecked()));
							popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).setVisibility(View.GONE);
							popUpDialogServComp.findViewById(R.id.rl_list_serv_comp_reciclaje).setVisibility(View.VISIBLE);
						}
					}else{
						// The list-mode accept continues when "does not collect" is set or at
						// least one form is filled. In the first case the filled forms are
						// discarded before delivery goes on.
						if(ctv_no_recoge_raes.isChecked() || !compruebaFormServCompRAES(true)){
							popUpDialogServComp.dismiss();
							if(ctv_no_recoge_raes.isChecked()){
								for(int i = 0; i < listServCompReciclaje.size(); i++){
									listServCompReciclaje.get(i).setbFormRAESCompleto(false);
									listServCompReciclaje.get(i).setFormServCompRAES(null);
								}
							}
							if(listGestionDocFirmas.size() > 0)
								muestraPopUpGestionDocFirmas(strTipoEntr);
							else if(boEntregaSegura)
								entregaSegura();
							else
								entregaEnvio(strTipoEntr);
						}else{
							FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.debe_rellenar_formulario_raes));
						}
					}
				}
			});
			popUpDialogServComp.show();
	}

	private void cargaFormularioRAES(int intServComp){
		// Fills the form for one recycling service, either from its saved form or from a fresh one
		// pre-filled from the main fields. It then switches the dialog to form view.
		SincFormServCompRAES formServCompRAES = listServCompReciclaje.get(intServComp).getFormServCompRAES();
		((TextView) popUpDialogServComp.findViewById(R.id.tv_serv_complementario)).setText(listServCompReciclaje.get(intServComp).getvDes());
		// Cargando datos remitente
		((TextView) popUpDialogServComp.findViewById(R.id.tv_remitente_nombre)).setText(envio.getvNomOri());
		((TextView) popUpDialogServComp.findViewById(R.id.tv_remitente_dni)).setText(envio.getvCifOri());
		((TextView) popUpDialogServComp.findViewById(R.id.tv_remitente_direccion)).setText(envio.getDireccionRemitente());
		// Joins cargo agency, origin agency and waybill, plus "/" and the reference when one
		// exists. For example, "01", "02", "123" and "R9" give "0102123/R9".
		String codExpeRef = envio.getvCodAgeCargo().concat(envio.getvCodAgeOri().concat(envio.getvAlbaran()));
		if(!envio.getvRef().equals("")) codExpeRef = codExpeRef.concat("/").concat(envio.getvRef());
		((TextView) popUpDialogServComp.findViewById(R.id.tv_remitente_exp_ref)).setText(codExpeRef);
		// Cargando datos agencia destino
		String strDatosAge[] = Agencia.buscaDatosAgencia(context,envio.getvCodAgeDes());
		// The destination agency address is filled only when the lookup returns a non-empty first
		// value.
		if(strDatosAge != null && !strDatosAge[0].equals("")){
			Agencia agencia;
			agencia = new Agencia(strDatosAge[0], strDatosAge[1], strDatosAge[2], strDatosAge[4], strDatosAge[5], strDatosAge[6], strDatosAge[7]);
			((TextView) popUpDialogServComp.findViewById(R.id.tv_destinatario_agencia)).setText(agencia.getDireccion());
		}
		// Retiro aparato
		CheckedTextView ctv_obs_retira_aparato = (CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_retira_aparato);
		// Turning off apparatus removal disables the type, brand, serial and reuse fields; turning
		// it on enables them.
		ctv_obs_retira_aparato.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Drawable draw = getResources().getDrawable(R.drawable.envialiareptheme_toogle_button);
				if(ctv_obs_retira_aparato.isChecked()){
					draw.setState(new int[]{0});
					ctv_obs_retira_aparato.setChecked(false);
					popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato).setEnabled(false);
					popUpDialogServComp.findViewById(R.id.et_obs_marca).setEnabled(false);
					popUpDialogServComp.findViewById(R.id.et_obs_serie).setEnabled(false);
					popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible).setEnabled(false);
                }else{
					draw.setState(new int[]{1});
					ctv_obs_retira_aparato.setChecked(true);
					popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato).setEnabled(true);
					popUpDialogServComp.findViewById(R.id.et_obs_marca).setEnabled(true);
					popUpDialogServComp.findViewById(R.id.et_obs_serie).setEnabled(true);
					popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible).setEnabled(true);
				}
				ctv_obs_retira_aparato.setCheckMarkDrawable(draw);
			}
		});
		// Susceptible al aprovechamiento
		CheckedTextView ctv_obs_susceptible = (CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible);
		ctv_obs_susceptible.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				Drawable draw = getResources().getDrawable(R.drawable.envialiareptheme_toogle_button);
				if(ctv_obs_susceptible.isChecked()){
					draw.setState(new int[]{0});
					ctv_obs_susceptible.setChecked(false);
				}else{
					draw.setState(new int[]{1});
					ctv_obs_susceptible.setChecked(true);
				}
				ctv_obs_susceptible.setCheckMarkDrawable(draw);
			}
		});
		// Fecha recogida aparato
		popUpDialogServComp.findViewById(R.id.et_observaciones_fecha).setEnabled(false);
		// With no saved form, a blank one supplies the default checkbox and text values for the
		// fields below.
		if(formServCompRAES == null){
			formServCompRAES = new SincFormServCompRAES();
			
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_nombre)).setText(et_receptor.getText());
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_dni)).setText(et_dni.getText());
			// Cargando firma
			((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageDrawable(null);
			if(signatureViewServComp != null && signatureViewServComp.isFirmaRealizada()){
				// The background turns yellow only while the bitmap is captured, so the preview
				// shows a yellow pad, and then returns to white.
				signatureViewServComp.setBackgroundColor(getResources().getColor(R.color.md_yellow_100));
				((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageBitmap(SignatureView.getBitmapFromView(signatureViewServComp));
				signatureViewServComp.setBackgroundColor(getResources().getColor(R.color.blanco));
				popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.GONE);
				popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.VISIBLE);
			}else{
				((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageDrawable(null);
				popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.VISIBLE);
				popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.GONE);
			}
		}else{
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_nombre)).setText(formServCompRAES.getvNomCli());
			((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_dni)).setText(formServCompRAES.getvDniCli());

			// Cargando firma
			if(formServCompRAES.gettFirma().equals("")){
				// Without a stored signature, the current customer pad is used when it is signed;
				// otherwise the "no signature" label is shown.
				if(signatureViewServComp != null && signatureViewServComp.isFirmaRealizada()){
					signatureViewServComp.setBackgroundColor(getResources().getColor(R.color.md_yellow_100));
					((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageBitmap(SignatureView.getBitmapFromView(signatureViewServComp));
					signatureViewServComp.setBackgroundColor(getResources().getColor(R.color.blanco));
					popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.GONE);
					popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.VISIBLE);
				}else{
					((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageDrawable(null);
					popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.VISIBLE);
					popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.GONE);
				}
			}else{
				((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageDrawable(formServCompRAES.getDrFirma());
				popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.GONE);
				popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.VISIBLE);
			}
		}
		((CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_retira_aparato)).setChecked(formServCompRAES.isbRetiraAparato());
		((CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible)).setChecked(formServCompRAES.isbReutilizaAparato());
		((EditText) popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato)).setText(formServCompRAES.getvTipoAparato());
		((EditText) popUpDialogServComp.findViewById(R.id.et_obs_marca)).setText(formServCompRAES.getvMarcaAparato());
		((EditText) popUpDialogServComp.findViewById(R.id.et_obs_serie)).setText(formServCompRAES.getvSerieAparato());
		((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_fecha)).setText(Funciones.getFechaHora());
		// Field enabling follows the loaded removal flag, matching what the toggle listener does.
		if(formServCompRAES.isbRetiraAparato()){
			popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato).setEnabled(true);
			popUpDialogServComp.findViewById(R.id.et_obs_marca).setEnabled(true);
			popUpDialogServComp.findViewById(R.id.et_obs_serie).setEnabled(true);
			popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible).setEnabled(true);
		}else{
			popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato).setEnabled(false);
			popUpDialogServComp.findViewById(R.id.et_obs_marca).setEnabled(false);
			popUpDialogServComp.findViewById(R.id.et_obs_serie).setEnabled(false);
			popUpDialogServComp.findViewById(R.id.ctv_obs_susceptible).setEnabled(false);
		}
		// Muestra formulario
		popUpDialogServComp.findViewById(R.id.sv_popup_reciclaje_datos).setVisibility(View.VISIBLE);
		popUpDialogServComp.findViewById(R.id.rl_list_serv_comp_reciclaje).setVisibility(View.GONE);
	}

	private boolean validaFormularioServComp(){
		// Checks run in order and the first failure shows its message and returns false. Type and
		// brand are required only when apparatus removal is checked, the serial number is never
		// required, and the DNI format is checked last.
		boolean boRetiraAparato = ((CheckedTextView) popUpDialogServComp.findViewById(R.id.ctv_obs_retira_aparato)).isChecked(); 
		if(boRetiraAparato && ((EditText) popUpDialogServComp.findViewById(R.id.et_obs_tipo_aparato)).getText().toString().trim().equals("")){
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.error_tipo_aparato));
		}else if(boRetiraAparato && ((EditText) popUpDialogServComp.findViewById(R.id.et_obs_marca)).getText().toString().trim().equals("")){
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.error_marca_aparato));
		}else if(((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_nombre)).getText().toString().trim().equals("")){
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.error_nombre_cliente));
		}else if(((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_dni)).getText().toString().trim().equals("")){
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.error_dni_cliente));
		}else if(signatureViewServComp == null || !signatureViewServComp.isFirmaRealizada()){
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), getResources().getString(R.string.error_firma_cliente));
		}else if(!Funciones.validaDni(((EditText) popUpDialogServComp.findViewById(R.id.et_observaciones_dni)).getText().toString().trim())){
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Dni no válido.");
		}else
			return true;
		return false;
	}

	/**
	 * Each call builds a new dialog and replaces signatureViewServComp, so a signature from an
	 * earlier opening is not kept on the pad.
	 */
	public void abreFirmaCliente(View v){
		// Creamos nuevo popup de firma del cliente
		final Dialog popUpDialogSignView = new Dialog(this);
		// Permitimos cancelar tocando fuera del popup
		popUpDialogSignView.setCanceledOnTouchOutside(true);
		// Quitar titulo
		popUpDialogSignView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Mostramos la vista en el popup
		popUpDialogSignView.setContentView(R.layout.popup_signature_view);
		signatureViewServComp  = (SignatureView) popUpDialogSignView.findViewById(R.id.sv_firma);
		// Boton acepta firma
    	popUpDialogSignView.findViewById(R.id.ib_acepta_firma).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View vista) {
    			  Vibrate.execute();
    			  // The customer pad needs at least 150 points, half the 300 the main signature
    			  // needs.
    			  if(signatureViewServComp.getCoordenadas().size() < 150){ // debe confirmar que la firma no es muy pequeña
    				  signatureViewServComp.invalidate();	
    				  FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Firma demasiado pequeña");
    			  } else {
    				    signatureViewServComp.setFirmaRealizada(true);
		    			// On acceptance, the pad's image is copied into the form preview with the
		    			// same yellow-background capture used when the form loads.
		    			signatureViewServComp.setBackgroundColor(getResources().getColor(R.color.md_yellow_100));
						((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageBitmap(SignatureView.getBitmapFromView(signatureViewServComp));
		    			signatureViewServComp.setBackgroundColor(getResources().getColor(R.color.blanco));
		    			popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.GONE);
		    			popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.VISIBLE);
			    		popUpDialogSignView.dismiss();
					}
    		}
    	});
    	
    	// Boton borra firma
    	popUpDialogSignView.findViewById(R.id.ib_borra_firma).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View vista) {
    			Vibrate.execute();
    			signatureViewServComp.reset();
    			signatureViewServComp.setFirmaRealizada(false);
    			((ImageView) popUpDialogServComp.findViewById(R.id.iv_observaciones_firma)).setImageDrawable(null);
    			popUpDialogServComp.findViewById(R.id.tv_observaciones_firma).setVisibility(View.VISIBLE);
    			popUpDialogServComp.findViewById(R.id.iv_observaciones_firma).setVisibility(View.GONE);
    		}
    	});
		// Mostramos el popup
		popUpDialogSignView.show();
	}
	
	/**
	 * Counts selected packages and filled recycling forms; it needs listaBultosEnvio, so it is
	 * called only on the shipment path. With boValidando it returns true when no form is filled.
	 * Otherwise it returns true only when recycling services exist and more packages are selected
	 * than forms filled: 2 selected with 1 filled gives true, while 1 with 1 or 1 with 2 gives
	 * false.
	 */
	private boolean compruebaFormServCompRAES(boolean boValidando){
		int iBulIncidentados = 0;
		for(EnvBultos bultos: listaBultosEnvio) if(bultos.isbSeleccionado()) iBulIncidentados++;
		int iBulRellenado = 0;
		for(TipoServComplementarios servComp: listServCompReciclaje) if(servComp.getFormServCompRAES() != null) iBulRellenado++;
		if(boValidando)
			return iBulRellenado <= 0;
		return listServCompReciclaje.size() > 0 && iBulIncidentados != iBulRellenado ? iBulIncidentados > iBulRellenado : false;
	}

	/**
	 * Full-screen, non-cancelable dialog; its exit button closes it from list mode, and
	 * cargaPopUpGestionDocFotos sets the list contents.
	 */
	private void muestraPopUpGestionDocFotos(){
		// Creamos nuevo popup de fotos documentales
		popUpGestionDocumentalFotos = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		popUpGestionDocumentalFotos.setCanceledOnTouchOutside(false);
		popUpGestionDocumentalFotos.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Mostramos la vista en el popup
		popUpGestionDocumentalFotos.setContentView(R.layout.pop_up_gestion_doc_fotos);
		popUpGestionDocumentalFotos.setCancelable(false);
		// Formato
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
		for (View v: popUpGestionDocumentalFotos.findViewById(R.id.rl_list_fotos_doc).getTouchables())
			if(v instanceof TextView)
				((TextView) v).setTypeface(font);
		// Cargar datos
		cargaPopUpGestionDocFotos();
		// Muestra popup
		popUpGestionDocumentalFotos.show();
	}

	private void cargaPopUpGestionDocFotos(){
		// Resets the dialog to list mode and reloads the image types. It rebinds the exit button,
		// replacing the handler set by the detail view.
		popUpGestionDocumentalFotos.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.VISIBLE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_foto_gestion_doc).setVisibility(View.VISIBLE);

		popUpGestionDocumentalFotos.findViewById(R.id.rl_foto_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.rl_list_tipos_imagen).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_borra_gestion_doc).setVisibility(View.GONE);
		// Datos para el listado de fotos adjuntas
		listTiposImagen = TipoImagenes.getTipoImgFotoLibre(context);
		if(listGestionDocFotos.size() > 0) popUpGestionDocumentalFotos.findViewById(R.id.tv_sin_imagenes).setVisibility(View.GONE);
		else								popUpGestionDocumentalFotos.findViewById(R.id.tv_sin_imagenes).setVisibility(View.VISIBLE);
		((ListView) popUpGestionDocumentalFotos.findViewById(R.id.lv_fotos_doc)).setAdapter(new GestionDocFotosAdapter(this, listGestionDocFotos));
		((ListView) popUpGestionDocumentalFotos.findViewById(R.id.lv_fotos_doc)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View currentView, int intPos, long arg3) {
				Vibrate.execute();
				cargaImagenGestionDocFotos(intPos, false);
			}
	    });
		
		// Formulario cancela
		popUpGestionDocumentalFotos.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				if(popUpGestionDocumentalFotos.findViewById(R.id.rl_list_fotos_doc).getVisibility() == View.VISIBLE){
					popUpGestionDocumentalFotos.dismiss();
				}else{
					cargaPopUpGestionDocFotos();
				}
			}
		});
		
		// Añadir foto
		popUpGestionDocumentalFotos.findViewById(R.id.ib_foto_gestion_doc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				abreListadoTiposImagenes();
			}
		});
	}
	
	/**
	 * Detail view of one documentary photo, decoded from its base64 copy into a zoomable view up
	 * to scale 10. A new photo hides the delete button, because leaving discards it.
	 */
	public void cargaImagenGestionDocFotos(final int intPosArray, final boolean boNew){
		popUpGestionDocumentalFotos.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.rl_list_tipos_imagen).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_foto_gestion_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.rl_foto_doc).setVisibility(View.VISIBLE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.VISIBLE);
		if(boNew) popUpGestionDocumentalFotos.findViewById(R.id.ib_borra_gestion_doc).setVisibility(View.GONE);
		else				popUpGestionDocumentalFotos.findViewById(R.id.ib_borra_gestion_doc).setVisibility(View.VISIBLE);
		// Cargamos datos
		((EditText) popUpGestionDocumentalFotos.findViewById(R.id.et_obs_foto_doc)).setText(listGestionDocFotos.get(intPosArray).getvObs());
		// Cargando foto adjunta documental
		Bitmap bitmap = Image2Base64.stringBase64ToBitmap(listGestionDocFotos.get(intPosArray).gettImagen());
		((SubsamplingScaleImageView) popUpGestionDocumentalFotos.findViewById(R.id.iv_foto_doc)).setImage(ImageSource.bitmap(bitmap));
		((SubsamplingScaleImageView) popUpGestionDocumentalFotos.findViewById(R.id.iv_foto_doc)).setZoomEnabled(true);
		((SubsamplingScaleImageView) popUpGestionDocumentalFotos.findViewById(R.id.iv_foto_doc)).setMaxScale(10);

		// Boton acepta
    	popUpGestionDocumentalFotos.findViewById(R.id.ib_acepta_gestion_doc).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View vista) {
    			Vibrate.execute();
    			String strObs = ((EditText) popUpGestionDocumentalFotos.findViewById(R.id.et_obs_foto_doc)).getText().toString().trim();
    			// Accepting saves only the trimmed observation text, then returns to the list.
    			listGestionDocFotos.get(intPosArray).setvObs(strObs);
    			cargaPopUpGestionDocFotos();
    		}
    	});
    	
    	// Salir; si la foto es nueva se descarta
    	popUpGestionDocumentalFotos.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {

			@Override
    		public void onClick(View v) {
				Vibrate.execute();
				if(boNew){
					// A new photo that is not accepted is removed from the list before the list
					// view returns.
					listGestionDocFotos.remove(intPosArray);
					cargaPopUpGestionDocFotos();
					realizaFoto(Constantes.RESULT_CAPTURAR_FOTO_DOC);
				}else
					cargaPopUpGestionDocFotos();
    		}
    	});

		// Borra imagen
		popUpGestionDocumentalFotos.findViewById(R.id.ib_borra_gestion_doc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute();
				AlertDialog.Builder builder = new AlertDialog.Builder(EntregaRepartoActivity.this)
				.setCancelable(false)
				.setIcon(R.drawable.ic_serv_comp)
				.setTitle("")
				.setMessage(getResources().getString(R.string.borrar_foto_doc))
				.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Vibrate.execute();
					}
				}).setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Vibrate.execute();
						// Action for 'Yes' Button
						listGestionDocFotos.remove(intPosArray);
						cargaPopUpGestionDocFotos();
					}
				});
				// Muestra el mensaje
				builder.show();
			}
		});

	}
	
	private void abreListadoTiposImagenes(){
		// Shows the image-type list; picking a type starts the photo flow.
		popUpGestionDocumentalFotos.findViewById(R.id.rl_list_tipos_imagen).setVisibility(View.VISIBLE);
		popUpGestionDocumentalFotos.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.rl_foto_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_foto_gestion_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFotos.findViewById(R.id.ib_borra_gestion_doc).setVisibility(View.GONE);

		((ListView) popUpGestionDocumentalFotos.findViewById(R.id.lv_tipos_imagen)).setAdapter(new TiposImagenesAdapter(context, listTiposImagen));
		((ListView) popUpGestionDocumentalFotos.findViewById(R.id.lv_tipos_imagen)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View currentView, int intPos, long arg3) {
				Vibrate.execute();
				// Creates the photo's UUID and stores the chosen type before the camera opens,
				// since onActivityResult reads both.
				strGuidFotoDoc = UUID.randomUUID().toString().toUpperCase();
				intTipoImagenSeleccionado = intPos;
				// Calls the camera listener directly; the result arrives under
				// RESULT_CAPTURAR_FOTO_DOC, which adds the photo and opens its detail view.
				EntregaRepartoActivity.this.realizaFoto(Constantes.RESULT_CAPTURAR_FOTO_DOC).onClick(currentView);
				cargaPopUpGestionDocFotos();

			}
        });
	}

	/**
	 * Full-screen dialog listing the documents to sign. Accepting copies the delivery's proof onto
	 * every document and then finishes the delivery by PIN or normally; leaving from the list
	 * closes it without delivering.
	 */
	private void muestraPopUpGestionDocFirmas(final String strTipoEntr) {
		// Creamos nuevo popup de firmas documentales
		popUpGestionDocumentalFirmas = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		popUpGestionDocumentalFirmas.setCanceledOnTouchOutside(false);
		popUpGestionDocumentalFirmas.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Mostramos la vista en el popup
		popUpGestionDocumentalFirmas.setContentView(R.layout.pop_up_gestion_doc_firmas);
		popUpGestionDocumentalFirmas.setCancelable(false);
		// Formato
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
		for (View v: popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).getTouchables())
			if(v instanceof TextView)
				((TextView) v).setTypeface(font);

		popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrate.execute( );
				// Comprobar si ha realizado la captura de sello o firma
				boolean boRealizado = false;
				String strImagen = "";
				// A stamp image is read from the file and encoded as base64. Otherwise the drawn
				// signature's bitmap is used, and with neither an error asks for the proof again.
				if(boEntregaSello){
					if(imagen.exists()){
						boRealizado = true;
						String selectedImagePath = imagen.getAbsolutePath();
							try {
							InputStream imageStream = context.getContentResolver().openInputStream(
									Uri.fromFile(new File(selectedImagePath)));
							strImagen = Image2Base64.bitmapToBase64String(BitmapFactory.decodeStream(imageStream));
							} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}else{
					if(signatureView.isFirmaRealizada()){
						boRealizado = true;
						strImagen = Image2Base64.bitmapToBase64String(SignatureView.getBitmapFromView(signatureView));
					}
				}
				if(boRealizado){
					// The same image is set on every document before the delivery step saves them.
					for (int intPos = 0; intPos < listGestionDocFirmas.size(); intPos++){
						listGestionDocFirmas.get(intPos).settImagen(strImagen);
					}
					if(boEntregaSegura)
						entregaSegura();
					else
						entregaEnvio(strTipoEntr);
				}else{
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Ha ocurrido un problema al obtener firma o sello de la entrega. Por favor vuelva a realizarla.");
				}
			}
		});
		// Cargar datos
		cargaPopUpGestionDocFirmas();
		// Muestra popup
		popUpGestionDocumentalFirmas.show();
	}

	private void cargaPopUpGestionDocFirmas(){
		popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.VISIBLE);
		popUpGestionDocumentalFirmas.findViewById(R.id.rl_foto_doc).setVisibility(View.GONE);
		popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.VISIBLE);
		// Datos para el listado de documentos a firmar
		((ListView) popUpGestionDocumentalFirmas.findViewById(R.id.lv_fotos_doc)).setAdapter(new GestionDocFirmasAdapter(this, listGestionDocFirmas));
		((ListView) popUpGestionDocumentalFirmas.findViewById(R.id.lv_fotos_doc)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View currentView, int intPos, long arg3) {
				Vibrate.execute();
				// PDF documents open in an external viewer; other types are shown as images inside
				// the dialog.
				if(listGestionDocFirmas.get(intPos).getvTipoFic().equals("pdf"))
					cargaPdfGestionDocFirmas(intPos);
				else cargaImagenGestionDocFirmas(intPos);
			}
	    });
		
		// Formulario cancela
		popUpGestionDocumentalFirmas.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrate.execute();
				if(popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).getVisibility() == View.VISIBLE){
					popUpGestionDocumentalFirmas.dismiss();
				}else{
					cargaPopUpGestionDocFirmas();
				}
			}
		});
	}
	
	public void cargaImagenGestionDocFirmas(final int intPosArray){
		// An empty image string cannot be decoded, so an error is shown and the list stays
		// visible.
		if(listGestionDocFirmas.get(intPosArray).gettImagen().equals("")){
			DinaLog.logError("La imagen del envio viene en blanco");
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No es posible mostrar la imagen");
		}else{
			popUpGestionDocumentalFirmas.findViewById(R.id.rl_list_fotos_doc).setVisibility(View.GONE);
			popUpGestionDocumentalFirmas.findViewById(R.id.rl_foto_doc).setVisibility(View.VISIBLE);
			popUpGestionDocumentalFirmas.findViewById(R.id.ib_acepta_gestion_doc).setVisibility(View.GONE);
			// A decode failure shows an error and returns to the list view.
			try{
				Bitmap bitmap = Image2Base64.stringBase64ToBitmap(listGestionDocFirmas.get(intPosArray).gettImagen());
				((SubsamplingScaleImageView) popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setImage(ImageSource.bitmap(bitmap));
				((SubsamplingScaleImageView) popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setZoomEnabled(true);
				((SubsamplingScaleImageView) popUpGestionDocumentalFirmas.findViewById(R.id.iv_foto_doc)).setMaxScale(10);
				// Salir de la imagen
				popUpGestionDocumentalFirmas.findViewById(R.id.ib_salir_gestion_doc).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Vibrate.execute();
						cargaPopUpGestionDocFirmas();
					}
				});
			} catch (Exception e) {
				DinaLog.logError("Error al convertir la imagen acuse del en: " + e.getMessage(), e);
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No es posible mostrar la imagen");
				cargaPopUpGestionDocFirmas();
			}
		}
	}

	public void cargaPdfGestionDocFirmas(int intPosArray) {
		if(listGestionDocFirmas.get(intPosArray).gettImagen().equals("")){
			DinaLog.logError("La imagen del envio viene en blanco");
			FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No es posible mostrar la imagen");
		}else{
			try {
				// Writes the base64 PDF to a file through Funciones. The viewer gets read access
				// through the app's FileProvider, and the file is removed when the viewer returns.
				File f = Funciones.base64toPdf(listGestionDocFirmas.get(intPosArray).gettImagen());
				if(f.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f), "application/pdf");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivityForResult(intent, Constantes.RESULT_ACTION_VIEW_PDF);
				}
			} catch(Exception e) {
				DinaLog.logError("Error al convertir la imagen acuse del en: " + e.getMessage(), e);
				FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No es posible mostrar la imagen");
				cargaPopUpGestionDocFirmas();
			}
		}
	}

	private String getListEntrBultos(){
		// Joins the codes of selected packages with ";". For "001", "002" and "003" with the first
		// and third selected, it returns "001;003". A null list or no selection gives an empty
		// string. The value is stored as V_BULTOS and used in the duplicate checks.
		StringBuilder listEntrBultos = new StringBuilder();
		if(listaBultosEnvio != null){
			for(int i = 0; i < listaBultosEnvio.size(); i++){
				if (listaBultosEnvio.get(i).isbSeleccionado()) {
					if (!listEntrBultos.toString().equals("")) {
						listEntrBultos.append(";");
						listEntrBultos.append(listaBultosEnvio.get(i).getvBul());
					} else {
						listEntrBultos.append(listaBultosEnvio.get(i).getvBul());
					}
				}
			}
		}
		return String.valueOf(listEntrBultos);
	}

	private String getListInciBultos(){
		// Complement of getListEntrBultos: the unselected codes, for example "002" in the case
		// above. An empty result means the delivery covered every package.
		StringBuilder listInciBultos = new StringBuilder();
		if(listaBultosEnvio != null){
			for(int i = 0; i < listaBultosEnvio.size(); i++){
				if (!listaBultosEnvio.get(i).isbSeleccionado()) {
					if (!listInciBultos.toString().equals("")) {
						listInciBultos.append(";");
						listInciBultos.append(listaBultosEnvio.get(i).getvBul());
					} else {
						listInciBultos.append(listaBultosEnvio.get(i).getvBul());
					}
				}
			}
		}
		return String.valueOf(listInciBultos);
	}
}
