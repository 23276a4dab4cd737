package com.sybero.envialianetmovil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.entidades.SincComprobantes;
import com.sybero.envialianetmovil.task.SubirComprobanteTask;
import com.sybero.envialianetmovil.utils.Constantes;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.Funciones;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.sybero.envialianetmovil.utils.SoundManager;
import com.sybero.envialianetmovil.utils.Vibrate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Actividad para capturar y guardar los comprobantes de los bultos
 * 
 */
@SuppressLint("SetTextI18n")
public class SubirComprobantesActivity extends DinaActivity {

	private Context context;

	private String strCodBarra;
	private String strGuidEnv;
	private String strGuidBul;

	private File imagen;
	private File imagenTemp;

	/**
	 * Broadcast que se lanzará cuando entre una notificación
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;


	/**
	 * Vista de la actividad
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// La pantalla no girará de forma automática
		this.setContentView(R.layout.activity_comprobantes);	
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			
		// Obtiene el contexto de la aplicación
		context = getDinaActivity().getBaseContext();

		// Inicializa las variables principales
		strCodBarra = "";
		strGuidEnv = "";
		strGuidBul = "";

		// Tipografía por defecto
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/news-gothic-condensed.ttf");
		
		// Inicializa la vista de la forma que le corresponda
		((TextView) findViewById(R.id.tv_title)).setTypeface(tf);
		((TextView) findViewById(R.id.tv_envio_lectura)).setTypeface(tf);
		((TextView) findViewById(R.id.et_codigo)).setTypeface(tf);

		findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_captura_libre).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_aceptar).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_cancelar).setVisibility(View.GONE);

		findViewById(R.id.ib_camara).setOnClickListener(scan());
		findViewById(R.id.ic_accion_captura_marcas).setOnClickListener(capturarSello());
		findViewById(R.id.ic_accion_captura_libre).setOnClickListener(realizaFoto());
		findViewById(R.id.ic_accion_aceptar).setOnClickListener(guardarComprobante());
		findViewById(R.id.ic_accion_cancelar).setOnClickListener(cancelarComprobante());
			
		
		// Método que gestiona el escritura manual
		 ((EditText) findViewById(R.id.et_codigo)).addTextChangedListener(tw);
		 
		// Método que se lanzará cuando se escriba en el campo de texto
		 findViewById(R.id.et_codigo).setOnKeyListener(new View.OnKeyListener() {
			 public boolean onKey(View v, int keyCode, KeyEvent event) {

				 // Si se ha escrito un intro
				 if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					 // Appending "\n" triggers the TextWatcher, which only validates input
					 // containing a newline; without it, typed codes would never be submitted.
					 String value = ((EditText) findViewById(R.id.et_codigo)).getText().toString();

					 // Se simula que se ha pulsado sobre el enter (donde saltamente se llama al TextWatchler)
					 ((EditText) findViewById(R.id.et_codigo)).setText(value + "\n");
				 }
				 // Returning false lets the EditText still handle the key itself after the newline
				 // has been appended.
				 return false;
			 }
		 });

		 // Focus en el campo de texto
		findViewById(R.id.et_codigo).requestFocus();

		/**
		 * Comprobación de las notificaciones push
		 */
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DinaLog.logInfo("BroadcastReceiver: " + intent.getAction());
				if ("push_notificacion_repartidor".equals(intent.getAction())) {
					Notificacion notificacion = new Notificacion();
					notificacion.setTitulo(intent.getStringExtra("titulo"));
					notificacion.setMensaje(intent.getStringExtra("mensaje"));
					notificacion.setUrlImagen(intent.getStringExtra("urlImagen"));
					notificacion.setFechaHora(intent.getStringExtra("fechaHora"));
					notificacion.setEnlace(intent.getStringExtra("enlace"));
					new NotificacionesUtils(getDinaActivity()).muestraNotificacion(notificacion.getTitulo(), notificacion.getMensaje(), notificacion.getUrlImagen(), notificacion.getEnlace(), getDinaActivity());
				} else {
					DinaLog.logInfo("intent.getAction()");
				}
			}
		};

		// Interceptamos la notificación push
		// Si lo hemos abierto por medio de una intent
		if ((this.getIntent() != null) && (this.getIntent().getAction() != null)) {
			if (this.getIntent().getAction().equals("REP")) {
				new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(this.getIntent(), getDinaActivity());
			}
		}

		// Inicializa las variables para que estén limpias
		inicializaVariables(false);
	}


	/**
	 * Método que se lanzará al reanudar la posible pausa de la actividad
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Carga de los sonidos
		SoundManager.getInstance();
		SoundManager.initSounds(getBaseContext());
		SoundManager.loadSounds();

		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("push_notificacion_repartidor"));

		// Borramos las notificaciones (por si quedó alguna sin borrar)
		NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
	}

	/*
	*  Al volver atrás elimina las imágenes capturadas
	* */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Elimina los archivos temporales
		if (imagen != null && imagen.exists()) {
			imagen.delete();
		}
		if (imagenTemp != null && imagenTemp.exists()) {
			imagenTemp.delete();
		}
	}

	/**
	 * Método que se lanzará al pausar la actividad
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume so push broadcasts are only handled while this
		// screen is in the foreground.
		LocalBroadcastManager.getInstance(this.getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	/**
	 * Método que se lanzará si, la carga de la actividad se debe a una intent de notificación
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if ((intent != null) && (intent.getAction() != null)) {
			if (intent.getAction().equals("REP")) {
				new NotificacionesUtils(getDinaActivity()).compruebaNotificacion(intent, getDinaActivity());
			}
		}
	}

	/**
	 * Obtiene el código de envío y lo gestiona
	 */
	public void codigoEnvioCorrecto(String codBarra, String guidEnv, String guidBul) {
		strCodBarra = codBarra;
		strGuidEnv = guidEnv;
		strGuidBul = guidBul;

		findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_accion_captura_libre).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.tv_envio_lectura)).setText(codBarra);
		((EditText) findViewById(R.id.et_codigo)).setText("");
		findViewById(R.id.et_codigo).requestFocus();

	}

	/**
	 * Gestiona que no se ha validado el código escaneado
	 */
	public void codigoEnvioIncorrecto(String msg) {
		FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), msg, 1);
		inicializaVariables(false);
	}

	/**
	 * Lecturas de QR de los bultos
	 */
	private OnClickListener scan() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Vibrate.execute();

				// Creación de la intent con el lector
				Funciones.scan(getDinaActivity());
			}
		};
	}

	/**
	 * Lecturas de Bultos
	 */
	private OnClickListener capturarSello() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Vibrate.execute();

				// Creación de la intent con el lector
				Funciones.createIntentScanIrregular(SubirComprobantesActivity.this, "", strGuidBul);
			}
		};
	}

	/**
	 * Permite tomar una foto para capturar una imagen a comprobar
	 */
	private OnClickListener realizaFoto() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					File dir = SincComprobantes.getDirImagenes();
					// Crea el directorio si no existe
					if (dir != null) {
						dir.mkdirs();
						try {
							// The temp name starts with the package guid; createTempFile needs a
							// prefix of at least three characters, which an empty guid before a
							// scan would not meet.
							imagenTemp = File.createTempFile(strGuidBul, ".jpeg", dir);
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Si se ha creado el temporal, la cámara escribe en él; si falla, se captura sin archivo
						if (imagenTemp != null) {
							try {
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, (FileProvider.getUriForFile(
										SubirComprobantesActivity.this.getBaseContext(),
										"com.sybero.envialianetmovil.provider",
										imagenTemp)));
								startActivityForResult(takePictureIntent, Constantes.RESULT_CAPTURAR_IMAGEN);
							} catch (Exception e) {
								imagenTemp = null;
								Intent takePictureIntentSinArchivo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(takePictureIntentSinArchivo, Constantes.RESULT_CAPTURAR_IMAGEN);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Muestra la imagen enviada
	 */
	private void muestraComprobante(ImageView imagenView) {

		// Borra todo lo que hubiera anterior
		((RelativeLayout) findViewById(R.id.rl_captura)).removeAllViews();

		// Muestra la imagen
		((RelativeLayout) findViewById(R.id.rl_captura)).addView(imagenView);

		findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_captura_libre).setVisibility(View.GONE);
		findViewById(R.id.ic_accion_aceptar).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_accion_cancelar).setVisibility(View.VISIBLE);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			// Request 711 is the camera capture started from realizaFoto; both the file-backed and
			// the no-file fallback launches use it, so imagenTemp is what tells them apart here.
			if (requestCode == Constantes.RESULT_CAPTURAR_IMAGEN) {
				Bitmap bitmap;
				// En caso de que no se haya podido guardar la imagen
				if (imagenTemp == null) {
					bitmap = (Bitmap) intent.getExtras().get("data");
					
					// Obtiene el directorio / crea el directorio
					File dir = SincComprobantes.getDirImagenes();
					dir.mkdirs();
					
					// Escribe la imagen capturada en el dispositivo finalmente
					imagenTemp = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpeg");
					try {
						FileOutputStream out = new FileOutputStream(imagenTemp);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (imagenTemp != null && imagenTemp.exists() && imagenTemp.length() > 0) {
					bitmap = BitmapFactory.decodeFile(imagenTemp.getAbsolutePath());

					// Calcula el nuevo tamaño del comprobante para que sea más liviano
					int upWidth;
					int upHeight;
					int heightBitmap = bitmap.getHeight();
					int widthBitmap = bitmap.getWidth();
					// The longer side is fixed to 480 and the other scaled by calculaProporcion;
					// for example a 960x1280 portrait capture becomes about 360x480 if that
					// function returns the short-to-long ratio.
					if (heightBitmap > widthBitmap) {
						// Si es vertical
						upWidth = (int) (Funciones.calculaProporcion(bitmap.getWidth(), bitmap.getHeight()) * 480.0);
						upHeight = 480;
					} else {
						// Si es horizontal
						upWidth = 480;
						upHeight = (int) (Funciones.calculaProporcion(bitmap.getWidth(), bitmap.getHeight()) * 480.0);
					}

					// Obtiene el directorio / crea el directorio
					File dir = SincComprobantes.getDirImagenes();
					if (dir != null) {
						dir.mkdirs();

						// Crea el nombre del archivo
						imagen = new File(dir, strGuidBul + ".jpeg");
						// Resize
						Bitmap upBitmap = Bitmap.createScaledBitmap(bitmap, upWidth, upHeight, true);

						// Escribe la imagen capturada en el dispositivo finalmente
						try {
							FileOutputStream out = new FileOutputStream(imagen);
							upBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						} catch (FileNotFoundException e) {
							DinaLog.logInfo("Error al comprimir la imagen del reparto " + strCodBarra + ", no se ha encontrado la imagen.", e);
						} catch (IOException e) {
							DinaLog.logInfo("Error al comprimir la imagen del reparto " + strCodBarra + ". ", e);
						}

						// Borra el temporal
						imagenTemp.delete();

						// Creamos la imagen
						ImageView imagenView = new ImageView(this);
						imagenView.setImageBitmap(upBitmap);

						// Le manejamos el click para que se expanda al click
						imagenView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Vibrate.execute();
								Intent imagenInt = new Intent(v.getContext(), ImagenFullScreenActivity.class);
								imagenInt.putExtra("imagen", imagen.getAbsolutePath());
								startActivity(imagenInt);
							}
						});

						muestraComprobante(imagenView);
					}
				} else {
					DinaLog.logInfo("No se ha encontrado la imagen del bulto " + strCodBarra + ".");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha encontrado la imagen del bulto " + strCodBarra);
				}
			} else if (requestCode == Constantes.RESULT_CAPTURAR_SELLO) {
				final String pod = intent.getStringExtra("SCAN_RESULT");
				DinaLog.logInfo("Se ha encontrado el pod " + pod);
				if (pod.equals(strCodBarra)) {
					File dir = SincComprobantes.getDirImagenes();
					dir.mkdirs();
					imagen = new File(dir, strGuidBul + ".jpeg");
					if (imagen.exists()) {
						final Bitmap bitmap = BitmapFactory.decodeFile(imagen.getAbsolutePath());

						// Creamos la imagen
						ImageView imagenView = new ImageView(this);
						imagenView.setImageBitmap(bitmap);

						// Le manejamos el click para que se expanda al click
						imagenView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Vibrate.execute();
								Intent imagenInt = new Intent(v.getContext(), ImagenFullScreenActivity.class);
								imagenInt.putExtra("imagen", imagen.getAbsolutePath());
								startActivity(imagenInt);
							}
						});

						muestraComprobante(imagenView);
					}
				} else {
					DinaLog.logInfo("Se ha localizado el bulto " + pod + " cuando se esperaba " + strCodBarra + " - " + strGuidBul + ".");
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Se ha localizado el bulto " + pod + " cuando se esperaba " + strCodBarra);

					// On a mismatch the stored image is deleted only when no SINC_COMPROBANTES row
					// exists for the shipment guid, so images already registered for upload are
					// kept.
					boolean existeComprobante = false;
					try {
						// Comprueba que no exista en SinComprobantes
						PDACliente.getInstanceDBAdapter(context).open(false);
						// This lookup filters by U_GUID against the shipment guid, unlike the save
						// path which filters by U_GUID_BUL against the package guid.
						Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_COMPROBANTES WHERE " + SincComprobantes.U_GUID + " = '" + strGuidEnv + "'");
						if (cursor != null) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								// Existe el comprobante
								existeComprobante = true;
								cursor.moveToNext();
							}
						}
					} catch (Exception e) {
						DinaLog.logError("No se ha podido comprobar si el bulto " + strCodBarra + " - " + strGuidBul + " tiene comprobante.");
					} finally {
						PDACliente.getInstanceDBAdapter(context).close();
					}
					
					if (!existeComprobante) {
						File dir = SincComprobantes.getDirImagenes();
						dir.mkdirs();
						imagen = new File(dir, strGuidBul + ".jpeg");
						if (imagen.exists()) {
							imagen.delete();
						}
					}
				}
			} else if (requestCode == Constantes.RESULT_SCAN) {
				String scanResult = Funciones.isNull(intent.getStringExtra("SCAN_RESULT"), "");

				// Simula un enter
				tw.afterTextChanged(new SpannableStringBuilder(scanResult + "\n"));
			}
		}
	}

	/**
	 * Scales to exactly h by w, not preserving aspect ratio; note the height parameter comes
	 * before width.
	 */
	public Bitmap getResizedBitmap(Bitmap bitmap, int h, int w) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bitmap, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * With mantenerTodo true only the captured image is dropped and the same package stays
	 * selected for another capture; with false the whole screen returns to waiting for a code.
	 */
	private void inicializaVariables(boolean mantenerTodo) {
		imagen = null;
		imagenTemp = null;
		((RelativeLayout) findViewById(R.id.rl_captura)).removeAllViews();

		if (mantenerTodo) {
			findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.VISIBLE);
			findViewById(R.id.ic_accion_captura_libre).setVisibility(View.VISIBLE);
			findViewById(R.id.ic_accion_aceptar).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_cancelar).setVisibility(View.GONE);
		} else {
			strCodBarra = "";
			strGuidEnv = "";
			strGuidBul = "";
			((EditText) findViewById(R.id.et_codigo)).setText("");
			findViewById(R.id.et_codigo).requestFocus();
			((TextView) findViewById(R.id.tv_envio_lectura)).setText("...");
			findViewById(R.id.ic_accion_captura_marcas).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_captura_libre).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_aceptar).setVisibility(View.GONE);
			findViewById(R.id.ic_accion_cancelar).setVisibility(View.GONE);
		}
	}

	/**
	 * Método que gestiona la edición manual
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Se comprueba si la vista ha enviado un intro debido a la simulación del caso anterior
			boolean intro = s.toString().contains("\n");
			// Spaces and newlines are stripped, so the code must be non-empty after cleaning and
			// the newline must have been present for a lookup to start.
			String codBarra = s.toString().replace(" ", "").replace("\n", "");

			if (!codBarra.equals("") && intro) {

				// Valida el código local (y lo localiza)
				Matcher matcher = Pattern.compile("[^A-Za-z0-9]").matcher(codBarra);
				boolean haveSpecialChar = matcher.find();
				if (!haveSpecialChar) {
					new SubirComprobanteTask(getDinaActivity(), codBarra).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					codigoEnvioIncorrecto("Código no válido");
				}
			}
		}
	};

	public View.OnClickListener cancelarComprobante() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Vibrate.execute();

				// Elimina los archivos temporales
				if (imagen != null && imagen.exists()) {
					imagen.delete();
				}
				if (imagenTemp != null && imagenTemp.exists()) {
					imagenTemp.delete();
				}

				inicializaVariables(true);
			}
		};
	}

	/**
	 * Saving requires the resized image file to exist and inserts one SINC_COMPROBANTES row per
	 * package guid; the image file itself stays on disk.
	 */
	private OnClickListener guardarComprobante() {
		return new OnClickListener() {
			public void onClick(View v) {
				Vibrate.execute();
				DinaLog.logInfo("Guardando el comprobante del bulto " + strCodBarra + "...");
				if (imagen != null && imagen.exists()) {
					boolean existeComprobante = false;
					try {
						// Comprueba que no exista en SinComprobantes
						PDACliente.getInstanceDBAdapter(context).open(false);
						// A row with the same package guid means the proof was already stored, and
						// no second row is inserted.
						Cursor cursor = PDACliente.getInstanceDBAdapter(context).query("SELECT * FROM SINC_COMPROBANTES WHERE " + SincComprobantes.U_GUID_BUL + " = '" + strGuidBul + "'");
						if (cursor != null) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								// Existe el comprobante
								existeComprobante = true;
								cursor.moveToNext();
							}
						}
					} catch (Exception e) {
						DinaLog.logError("No se ha podido comprobar si el bulto " + strCodBarra + " - " + strGuidBul + " tiene comprobante.");
					} finally {
						PDACliente.getInstanceDBAdapter(context).close();
					}

					boolean ok = true;
					if (!existeComprobante) {

						boolean grabado = false;
						// Graba los comprobantes en la base de datos local
						try {
							PDACliente.getInstanceDBAdapter(context).open(true);

							ContentValues valores = new ContentValues();
							valores.put(SincComprobantes.U_GUID, strGuidEnv);
							valores.put(SincComprobantes.U_GUID_BUL, strGuidBul);
							valores.put("V_COD_USU", getConfiguracion().getCodUsu());
							valores.put("V_COD_AGE", getConfiguracion().getAgencia());

							if (PDACliente.getInstanceDBAdapter(context).insert("SINC_COMPROBANTES", null, valores) != -1) {
								DinaLog.logInfo("Guardado el comprobante del bulto " + strCodBarra + ".");
								grabado = true;
								FuncionesAndroid.mostrarMensaje(getLayoutInflater(), new Toast(getBaseContext()), "Comprobante grabado correctamente");
							} else {
								DinaLog.logInfo("No se ha podido guardar el comprobante del bulto " + strCodBarra + ".");
								FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "No se ha podido guardar el comprobante");
								ok = false;
							}
						} catch (Exception e) {
							DinaLog.logError("No se ha podido guardar el comprobante del bulto " + strCodBarra + ". ", e);
							FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "Se ha producido un error al guardar el comprobrante del envío " + strCodBarra);
							// Si el registro ya se había insertado, se da por guardado
							if (!grabado) {
								ok = false;
							}
						} finally {
							try {
								PDACliente.getInstanceDBAdapter(context).close();
							} catch (Exception e) {
								DinaLog.logError("", e);
							}
						}

					} else {
						DinaLog.logError("El bulto " + strCodBarra + " ya tiene comprobante. ");
						FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(getBaseContext()), "El bulto " + strCodBarra + " ya tiene comprobante ");
						ok = false;
					}

					// The screen is reset both on success and when the proof already existed; only
					// a failed insert keeps the capture so the user can retry.
					if (existeComprobante || ok) {
						inicializaVariables(false);
					}
				} else {
					FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(context), "Por favor, realiza la captura del comprobante primero");
					DinaLog.logInfo("No hay comprobante del bulto " + strCodBarra + ".");
				}
			}
		};
	}
}
