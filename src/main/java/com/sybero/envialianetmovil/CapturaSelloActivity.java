/*
 * Captures a picture of a shipping seal from the OpenCV camera preview. It finds four near-square
 * corner marks, straightens the area they enclose, and checks that a Code 128 barcode near the top
 * of the seal matches the shipment code passed in the "envio" extra. Each frame reaches
 * onCameraFrame, which masks everything outside a central band. procesaMat then starts a worker
 * thread that runs buscaMarcas on a copy of the frame; buscaMarcas rejects blurry or over-exposed
 * frames, places the marks, checks their right angles with calculaAngulos, warps the seal with
 * recortaMat and starts a second thread for buscaCodigoBarras. Boolean flags on the activity
 * decide when a new search or read may start, and the matClone, corner and counter fields carry
 * data between these steps. On a match the straightened image is written to a file, and its path
 * and the code are returned as the activity result.
 */
package com.sybero.envialianetmovil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybero.envialianetmovil.entidades.Notificacion;
import com.sybero.envialianetmovil.layouts.MyJavaCameraView;
import com.sybero.envialianetmovil.utils.Configuracion;
import com.sybero.envialianetmovil.utils.DinaLog;
import com.sybero.envialianetmovil.utils.FuncionesAndroid;
import com.sybero.envialianetmovil.utils.NotificacionesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * Registers itself as the camera view's listener in onCreate; mark and barcode searches run on
 * worker threads and post every view change back with runOnUiThread.
 */
public class CapturaSelloActivity extends DinaActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    /**
     * The camera view is enabled only once OpenCV reports SUCCESS, and that is what starts frame
     * delivery; onResume calls this directly with SUCCESS when the bundled library loads, and any
     * other status goes to the base class handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    DinaLog.logInfo("OpenCV cargado correctamente");
                    mOpenCvCameraView.enableView();
                    break;

                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };
    
    private RelativeLayout layout_progreso_codigo;
    private RelativeLayout layout_progreso_marcas;
    private ProgressBar pb_codigo;
    private ProgressBar pb_marcas;
    private TextView tv_progress_codigo;
    private TextView tv_progress_marcas;
    private MyJavaCameraView mOpenCvCameraView;
    /**
     * Last frame from inputFrame.rgba(), already painted with the black bands; the worker thread
     * takes a clone because this field is replaced on every frame.
     */
    private Mat matOriginal;
    private ImageView iv_flash_camara;
    private Configuracion cfg;
    private boolean boCodigoCorrecto; // Si se ha leido el codigo de barras
    /**
     * Takes the result of calculaAngulos; while true procesaMat starts no new searches, and
     * buscaCodigoBarras sets it back to false after a wrong or missing code.
     */
    private boolean boMarcasEncontadas; // Si las 4 marcas se encontraron
    private boolean boBuscandoMarcas; // Si se esta buscando las marcas
    private boolean boBuscandoCodigo; // Si se esta buscando el codigo de barras
    /**
     * Last search thread started by procesaMat, or null; it only serves as a toggle, so frames
     * that launch a thread alternate with frames that just reset it.
     */
    private Thread hilo;
    private ImageView iv_sello_encontrado;
    /**
     * Bitmap last made by matToBitmap from subArea; generaImagen saves this one, both after a
     * successful read and in btnGuardarSello.
     */
    private Bitmap bmpTemp;
    /**
     * Expected shipment code from the "envio" extra; buscaCodigoBarras compares it with the first
     * 16 characters of the decoded code.
     */
    private String strEnvio;
    /**
     * From the "guid" extra; it names the saved file (guid plus ".jpeg") and is the key for the
     * SINC_DOC_CAP lookup in btnGuardarSello.
     */
    private String strGuid;
    /**
     * File most recently written by generaImagen or creaImagenLog; set to null when writing or
     * bitmap conversion fails, and deleted on back press or irregular seal.
     */
    private File imagen;
    /**
     * Working image shared across steps: buscaMarcas crops it to the unmasked band and may
     * downscale it, esImagenBorrosaOQuemada reads it, the barcode thread receives it, and
     * onCameraViewStopped releases it.
     */
    private Mat matClone;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Target width for crops at least 2600 pixels wide; the height scales by the same factor, e.g.
     * 3000x1200 becomes 2000x800.
     */
    public static int scaleSource = 2000;
    public static int thresholdMin = 110;
    public static int thresholdMax = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DinaLog.logInfo("Abriendo CapturaSelloActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captura_sello);

        cfg = getConfiguracion();

        boCodigoCorrecto = false;
        boMarcasEncontadas = false;
        strEnvio = getIntent().getExtras().getString("envio");
        strGuid = getIntent().getExtras().getString("guid");
        DinaLog.logInfo("Buscando marcas de " + strEnvio);
        iv_flash_camara = findViewById(R.id.iv_flash_camara);
        iv_sello_encontrado = findViewById(R.id.iv_sello_encontrado);
        layout_progreso_codigo = findViewById(R.id.layout_progreso_codigo);
        layout_progreso_marcas = findViewById(R.id.layout_progreso_marcas);
        tv_progress_codigo = findViewById(R.id.tv_progress_codigo);
        tv_progress_marcas = findViewById(R.id.tv_progress_marcas);
        pb_marcas = findViewById(R.id.pb_marcas);
        pb_codigo = findViewById(R.id.pb_codigo);
        findViewById(R.id.iv_guardar_sello).setVisibility(View.GONE);

        findViewById(R.id.ch_oculta_ayuda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cfg.setOcultaSugerenciaSello(((CheckBox) findViewById(R.id.ch_oculta_ayuda)).isChecked());
            }
        });

        mOpenCvCameraView = findViewById(R.id.captura_sello_activity_jsv);
        mOpenCvCameraView.setCvCameraViewListener(this);
        // While the example panel is shown the camera view is GONE, so switchFlash leaves the
        // flash alone until btnOcultaAyuda makes the view visible again.
        if (!cfg.isOcultaSugerenciaSello()) {
            findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
            mOpenCvCameraView.setVisibility(View.GONE);
        }
        else {
            mOpenCvCameraView.setVisibility(View.VISIBLE);
        }
        ((CheckBox) findViewById(R.id.ch_oculta_ayuda)).setChecked(cfg.isOcultaSugerenciaSello());

        mOpenCvCameraView.setFocusable(true);
        mOpenCvCameraView.setFocusableInTouchMode(true);

        findViewById(R.id.iv_sello_irregular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelloIrregular(v);
            }
        });

        findViewById(R.id.iv_flash_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSwitchFlash(v);
            }
        });

        findViewById(R.id.iv_ayuda_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMuestraAyuda(v);
            }
        });

        findViewById(R.id.entendido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOcultaAyuda(v);
            }
        });

        // Acts only on "push_notificacion_repartidor": its extras are copied into a Notificacion
        // and shown. The receiver is registered in onResume and removed in onPause, so it only
        // fires while this screen is in the foreground.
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

                    // Muestra notificacion con intent
                    NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
                    notificacionesUtils.muestraNotificacion(notificacion.getTitulo()
                        , notificacion.getMensaje()
                        , notificacion.getUrlImagen()
                        , notificacion.getEnlace()
                        , getDinaActivity()
                    );

                } else {
                    DinaLog.logInfo("intent.getAction()");
                }
            }
        };

        // An intent with action "REP" goes to compruebaNotificacion; onNewIntent repeats this for
        // intents delivered to an existing instance.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
            notificacionesUtils.compruebaNotificacion(getIntent(), getDinaActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disabling the view stops frame delivery, which also calls onCameraViewStopped and its
        // Mat releases.
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
        // LocalBroadcastManager keeps one instance per application, so the activity context here
        // reaches the same instance that onResume registered with through the application context.
        LocalBroadcastManager.getInstance(getDinaActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initDebug loads the OpenCV library bundled with the app; if that fails, initAsync asks
        // the external OpenCV manager for version 3.2.0 and mLoaderCallback runs once it connects.
        if (!OpenCVLoader.initDebug()) {
            DinaLog.logInfo("Libreria OpenCV no encontrada. Inicializando");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_2_0, this, mLoaderCallback);
        } else {
            DinaLog.logInfo("Libreria OpenCV encontrada.");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("push_notificacion_repartidor"));

        NotificacionesUtils.limpiaNotificaciones(getDinaActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    public void onBackPressed() {
        // super finishes the activity first; any capture file already written is then deleted, so
        // a cancelled capture leaves no image behind, and a failed delete is only logged.
        super.onBackPressed();
        DinaLog.logInfo("Cancelando captura marcas " + strEnvio + " " + strGuid);
        if (imagen != null && imagen.exists() && !imagen.delete())
            DinaLog.logInfo("Captura no borrada");
    }

    public void onCameraViewStarted(int width, int height) {
        // Asks for a preview at the display size. If setResolution throws, it falls back to the
        // largest supported preview size that fits the display, then applies the saved flash
        // setting.
        Display display = getWindowManager().getDefaultDisplay();
        try {
            mOpenCvCameraView.setResolution(display.getWidth(), display.getHeight());
        }
        catch (Exception e) {
            Camera.Parameters params = mOpenCvCameraView.getCamera().getParameters();
            List<Camera.Size> resList = params.getSupportedPreviewSizes();
            Size frameSize = calculateCameraFrameSize(resList, new JavaCameraView.JavaCameraSizeAccessor(), display.getWidth(), display.getHeight());
            mOpenCvCameraView.setResolution((int) frameSize.width, (int) frameSize.height);
        }

        switchFlash();
    }

    protected org.opencv.core.Size calculateCameraFrameSize(List<?> supportedSizes, CameraBridgeViewBase.ListItemAccessor accessor, int surfaceWidth, int surfaceHeight) {
        // Keeps a size only if it fits the surface in both dimensions and is at least as wide and
        // as tall as the best so far. E.g. with a 1920x1080 surface and sizes 640x480, 1280x720,
        // 2560x1440 the result is 1280x720. A wider but shorter size, such as 1280x480 after
        // 800x600, is skipped. With no fitting size the result is 0x0.
        int calculatedWidth = 0;
        int calculatedHeight = 0;

        int size = supportedSizes.size();
        for (int i = 0; i < size; i++) {
            Object element = supportedSizes.get(i);
            int width = accessor.getWidth(element);
            int height = accessor.getHeight(element);

            if (width <= surfaceWidth && height <= surfaceHeight) {
                if (width >= calculatedWidth && height >= calculatedHeight) {
                    calculatedWidth = (int) width;
                    calculatedHeight = (int) height;
                }
            }
        }
        return new org.opencv.core.Size(calculatedWidth, calculatedHeight);
    }

    public void onCameraViewStopped() {
        // Frees the native memory of the last frame and of the working copy.
        if (matOriginal != null) {
            matOriginal.release();
        }
        if (matClone != null) {
            matClone.release();
        }
    }

    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        matOriginal = inputFrame.rgba();

        // Para pintar las zonas donde no existen codigo
        int margen = (int)(matOriginal.width() * 0.45);
        if (matOriginal.height() > margen) {
            // E.g. 1280x720: band 576, so strips of 72 rows cover rows 0-72 and 648-720; frames no
            // taller than the band are left unpainted.
            int franja = (matOriginal.height() - margen) / 2;
            // A negative thickness makes Imgproc.rectangle fill the rectangle instead of outlining
            // it.
            Imgproc.rectangle(matOriginal, new Point(0, 0), new Point(matOriginal.width(), franja), new Scalar(0,0,0), -5);
            Imgproc.rectangle(matOriginal, new Point(0, matOriginal.height() - franja), new Point(matOriginal.width(), matOriginal.height()), new Scalar(0,0,0), -5);
        }

        // A failure while starting a search is only logged; the painted frame is still returned,
        // so the preview keeps running.
        try {
            procesaMat();
        }
        catch (Exception e) {
            DinaLog.logError("Error al procesar la mat", e);
        }

        return matOriginal;
    }

    private void procesaMat() {
        // A search starts only while none runs and the marks have not been confirmed; the frame
        // that sets hilo back to null also asks for a garbage collection.
        if (!boBuscandoMarcas && !boMarcasEncontadas) {
            if (hilo == null) {
                hilo = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set inside the thread itself, and the clone gives the thread
                        // its own frame, because matOriginal changes with every new frame.
                        boBuscandoMarcas = true;
                        buscaMarcas(matOriginal.clone());
                        boBuscandoMarcas = false;
                    }
                });
                hilo.start();
            }
            else {
                hilo = null;
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Calcula el valor de la borrosidad de una mat
     *
     * @param image Mat en la que se va a calcular el valor
     * @return Valor de la borrosidad
     */
    private float calcBlurriness(Mat image) {
        Mat x = new Mat();
        Mat y = new Mat();
        // 16-bit signed output keeps negative gradients that an 8-bit result would clip.
        Imgproc.Sobel(image, x, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(image, y, CvType.CV_16S, 0, 1);
        double normX = Core.norm(x);
        double normY = Core.norm(y);
        // Core.norm gives the L2 norm, so normX² + normY² is the total squared gradient, and
        // dividing by the area gives its mean per pixel. The reciprocal grows as edges fade, and
        // the 0.000001 keeps a flat image from dividing by zero.
        return (float)(1 / ((normX*normX + normY*normY) / image.size().area() + 0.000001));
    }

    /**
     * Metodo para comprobar si la imagen esta borrosa o quemada
     *
     * @return Si esta borrosa o quemada
     */
    private boolean esImagenBorrosaOQuemada() {
        // Both flags start true, so an exception, or a burnt frame that skips the blur test, still
        // reports the frame as unusable.
        boolean boEsBorrosa = true;
        boolean boQuemada = true;
        try {
            // Se copia el marco, se pasa a escala de grises y se equilibra
            Mat gray = new Mat();
            Imgproc.cvtColor(matClone, gray, Imgproc.COLOR_BGR2GRAY);
            // Scales to 500 pixels wide keeping the aspect ratio, e.g. 2000x576 becomes 500x144,
            // so the blur threshold is applied at one fixed scale.
            Imgproc.resize(gray, gray,new Size(500, matClone.height()*500/matClone.width()), 1, 1, Imgproc.INTER_CUBIC);
            boQuemada = estaQuemada(gray);
            if (!boQuemada) {
                // Equalising stretches the contrast before measuring, which raises the gradient
                // energy of dim frames.
                Imgproc.equalizeHist(gray, gray);
                double ratio = calcBlurriness(gray);
                // 1/0.00006 ≈ 16667, so a frame passes only when its mean squared gradient exceeds
                // about 16667: 20000 gives 0.00005 and passes as sharp, 10000 gives 0.0001 and is
                // blurry.
                if (ratio > 0.00006) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check avoids rewriting the warning when it is already shown.
                            if (!tv_progress_marcas.getText().toString().contains(getResources().getString(R.string.imagen_borrosa))) {
                                tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                                tv_progress_marcas.setText(getResources().getString(R.string.imagen_borrosa));
                            }
                        }
                    });
                }
                boEsBorrosa = ratio > 0.00006;
                gray.release();
            }
        }
        catch (Exception e) {
            DinaLog.logError("Error ", e);
            DinaLog.logError(e.getMessage());
            boEsBorrosa = true;
            boQuemada = true;
        }
        return boEsBorrosa || boQuemada;
    }

    private boolean estaQuemada(Mat gray) {
        // Four bins split 0-255 into 0-63, 64-127, 128-191 and 192-255. A frame is burnt when the
        // three lower bins together hold less than a quarter of the top bin, i.e. more than 80% of
        // its pixels are in the brightest quarter. E.g. 72000 pixels with 66000 bright: 6000 <
        // 16500, burnt.
        List<Mat> images = new LinkedList<>();
        images.add(gray);
        Mat histograma = new Mat();
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(4);
        Imgproc.calcHist(images, new MatOfInt(0), new Mat(), histograma, histSize, ranges);
        return (histograma.get(0, 0)[0] + histograma.get(1, 0)[0] + histograma.get(2, 0)[0]) < (histograma.get(3, 0)[0] / 4.0);
    }

    /**
     * Metodo que se llama al encontrar un frame para buscar las marcas
     *
     * @param matOriginal copia del frame en el que se buscan las marcas
     */
    private void buscaMarcas(Mat matOriginal) {
        try {
            // Para eliminar los elementos que no se muestran
            int margin = (int)(matOriginal.width() * 0.45);
            if (matOriginal.height() > margin) {
                margin = (matOriginal.height() - margin) / 2;
                matClone = matOriginal.submat(margin, matOriginal.height() - margin, 0, matOriginal.width());
            }

            // The previous attempt's results are cleared so later steps cannot use stale corners,
            // images or codes.
            subArea = null;
            barcode = null;
            TL = null;
            TR = null;
            BL = null;
            BR = null;

            // Para redimensionar la imagen a un tamaño base
            Size sourceSize = matClone.size();
            if (sourceSize.width >= 2600) {
                Size size = new Size(scaleSource, sourceSize.height * scaleSource / sourceSize.width);
                Imgproc.resize(matClone, matClone, size, 1, 1, Imgproc.INTER_CUBIC);
            }

            // Se descarta la imagen si esta borrosa o quemada
            if (esImagenBorrosaOQuemada()) {
                return;
            }

            // This runs on the worker thread, so every status text change is posted to the UI
            // thread.
            if (!tv_progress_marcas.getText().equals(getResources().getString(R.string.buscando_marcas))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                        tv_progress_marcas.setText(getResources().getString(R.string.buscando_marcas));
                    }
                });
            }

            //Se intenta hacer threshold del color gris
            Mat marcas = new Mat();
            Imgproc.cvtColor(matClone, marcas, Imgproc.COLOR_BGR2GRAY);
            // Mean adaptive threshold over 99x99 neighbourhoods with offset 15: a pixel becomes
            // 255 only when it is brighter than its local mean minus 15. Dark printed marks
            // therefore end up 0 and paper ends up 255, even under uneven light.
            Imgproc.adaptiveThreshold(marcas, marcas, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 99, 15);

            //Declaramos variable para almacenar datos de los contornos
            List<MatOfPoint> contours = new ArrayList<>();
            Mat hierarchy = new Mat();
            // RETR_TREE keeps the nesting; for each contour, hierarchy holds the next, previous,
            // first-child and parent indices.
            Imgproc.findContours(marcas, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);

            // Mark size limits scale with the crop width: for 2000 pixels, between 50 and 100.
            int tamMaxMarca = (int) (matClone.width() * 0.05);
            int tamMinMarca = (int) (matClone.width() * 0.025);

            List<Rect> lstRect = new ArrayList<>();
            List<org.opencv.core.Point> listOfPoints = new ArrayList<>();

            //Se buscan las posibles marcas
            for (int i = 0; i < contours.size(); i++) {
                // Index 2 is the first child, so -1 keeps only innermost contours, those with
                // nothing nested inside.
                if ((int) hierarchy.get(0, i)[2] == -1) {
                    MatOfPoint contour = contours.get(i);
                    // مستطيلات تقوم بعمل اطار حول الإشارات السوداء
                    // Genera un rectangulo alrededor de las marcas
                    Rect rect = Imgproc.boundingRect(contour);
                    float widthHeightRatio = (float) rect.width / (float) rect.height;
                    float heightWidthRatio = (float) rect.height / (float) rect.width;
                    // Comprueba que el rectangulo tenga un tamaño correcto, que sea casi cuadrado
                    if (rect.width >= tamMinMarca && rect.height <= tamMaxMarca && !(widthHeightRatio > 1.1) && !(widthHeightRatio < 0.9) && !(heightWidthRatio > 1.1) && !(heightWidthRatio < 0.9)) {
                            lstRect.add(rect);
                            // All points of every candidate are pooled so the box below encloses
                            // every candidate.
                            listOfPoints.addAll(Arrays.asList(contour.toArray()));
                    }
                }
            }

            marcas.release(); // Se libera la matriz usada

            // Se pueden encontrar marcas en mas sitios del realmente deseado, por lo que se pueden obtener puntos erroneos
            // Es importante filtrar los datos corrrectos, partiendo de las medidas correctas
            Rect r = Imgproc.boundingRect(new MatOfPoint(listOfPoints.toArray(new org.opencv.core.Point[listOfPoints.size()])));
            listOfPoints.clear();

            int centroSelloX = r.x + r.width / 2;
            int centroSelloY = r.y + r.height / 2;
            double proporcionSello = (double) r.width / (double) r.height;
            if (proporcionSello < 2 || proporcionSello > 2.4) {
                return;
            }
            // A candidate counts only when it lies more than 30% of the crop size from the centre
            // on both axes; e.g. crop 2000x576 with centre (1000,288) gives offsets 600 and 172,
            // so a top-left mark needs x < 400 and y < 116.
            int offSetX = (int) (matClone.width() * 0.3);
            int offSetY = (int) (matClone.height() * 0.3);

            // Se inicializan las variables de verificación
            contadorMarcas = 0;
            boFaltaTL = true;
            boFaltaTR = true;
            boFaltaBL = true;
            boFaltaBR = true;

            // Boxes are sorted by their top-left corner, but each stored point is the box corner
            // facing outward. A later box in the same quadrant replaces the point without being
            // counted again, so contadorMarcas counts distinct quadrants, from 0 to 4.
            for (Rect rect : lstRect) {
                if (rect.x < centroSelloX - offSetX && rect.y < centroSelloY - offSetY) {
                    if (boFaltaTL)
                        contadorMarcas++;
                    boFaltaTL = false;
                    TL = rect.tl();
                }
                else if (rect.x < centroSelloX - offSetX && rect.y > centroSelloY + offSetY) {
                    if (boFaltaBL)
                        contadorMarcas++;
                    boFaltaBL = false;
                    BL = new Point(rect.x, rect.br().y);
                }
                else if (rect.x > centroSelloX + offSetX && rect.y < centroSelloY - offSetY) {
                    if (boFaltaTR)
                        contadorMarcas++;
                    boFaltaTR = false;
                    TR = new Point(rect.br().x, rect.tl().y);
                }
                else if (rect.x > centroSelloX + offSetX && rect.y > centroSelloY + offSetY) {
                    if (boFaltaBR)
                        contadorMarcas++;
                    boFaltaBR = false;
                    BR = rect.br();
                }
            }

            // Two corners cannot fix the rectangle; three are accepted because the missing corner
            // is rebuilt below.
            if (contadorMarcas <= 2) { // no hay suficientes marcas
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                        tv_progress_marcas.setText(getResources().getString(R.string.marcas_no_encontradas));
                    }
                });
                return;
            }

            // calculaAngulos may also flag a corner with a bad angle as missing and lower
            // contadorMarcas. Once its true result is stored in boMarcasEncontadas, procesaMat
            // stops starting searches.
            if (!(boMarcasEncontadas = calculaAngulos())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                        tv_progress_marcas.setText(getResources().getString(R.string.marcas_no_encontradas));
                    }
                });
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.naranja));
                    tv_progress_marcas.setText(getResources().getString(R.string.marcas_encontradas));
                }
            });

            // Rebuilds the missing corner from its two neighbours as if the seal were upright:
            // e.g. missing TL with BL (100,560) and TR (1100,60) gives (100,60).
            if (contadorMarcas == 3) {
                if (boFaltaTL) {
                    TL = new Point(BL.x, TR.y);
                }
                else if (boFaltaTR) {
                    TR = new Point(BR.x, TL.y);
                }
                else if (boFaltaBL) {
                    BL = new Point(TL.x, BR.y);
                }
                else if (boFaltaBR) {
                    BR = new Point(TR.x, BL.y);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.azul));
                    tv_progress_marcas.setText(getResources().getString(R.string.buscando_sello));
                }
            });

            // subArea is the straightened seal that is shown and saved on success.
            subArea = recortaMat(matClone, TL, TR, BL, BR);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.azul));
                    tv_progress_codigo.setText(getResources().getString(R.string.buscando_codigo));
                    pb_codigo.setVisibility(View.VISIBLE);
                    layout_progreso_codigo.setVisibility(View.VISIBLE);
                    tv_progress_marcas.setText(getResources().getString(R.string.marcas_encontradas));
                    tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.verde));
                }
            });

            // The code read works on matClone and the corner fields rather than on subArea; the
            // two flags keep a second read from starting while one runs or after success.
            if (!boBuscandoCodigo && !boCodigoCorrecto) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        buscaCodigoBarras(matClone);
                    }
                }).start();
            }

        }
        catch (Exception e) {
            DinaLog.logError("Error buscando marcas: " + e.getMessage(), e);
        }
    }

    /**
     * Checks the corners for right angles with the law of cosines: for a vertex with adjacent
     * sides a and b and opposite side c, angle = acos((a²+b²−c²)/(2ab)), accepted only strictly
     * between 85 and 95 degrees. It reads, and may change, contadorMarcas and the boFalta flags
     * set by buscaMarcas, and is called only with at least three corners.
     */
    private boolean calculaAngulos() {

        if (contadorMarcas == 3) {

            double a1, b1, c1, junta1;

            // With three corners the angle is measured at the corner opposite the missing one;
            // e.g. missing TL uses BR: BR (1000,500), BL (0,500) and TR (1000,0) give a=1000,
            // b=500, c≈1118, a cosine of 0 and 90 degrees.
            if (boFaltaTL) {
                a1 = Math.sqrt((BR.x - BL.x) * (BR.x - BL.x) + (BR.y - BL.y) * (BR.y - BL.y));
                b1 = Math.sqrt((BR.x - TR.x) * (BR.x - TR.x) + (BR.y - TR.y) * (BR.y - TR.y));
                c1 = Math.sqrt((TR.x - BL.x) * (TR.x - BL.x) + (TR.y - BL.y) * (TR.y - BL.y));
            } else if (boFaltaTR) {
                a1 = Math.sqrt((BL.x - BR.x) * (BL.x - BR.x) + (BL.y - BR.y) * (BL.y - BR.y));
                b1 = Math.sqrt((BL.x - TL.x) * (BL.x - TL.x) + (BL.y - TL.y) * (BL.y - TL.y));
                c1 = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));
            } else if (boFaltaBL) {
                a1 = Math.sqrt((TR.x - BR.x) * (TR.x - BR.x) + (TR.y - BR.y) * (TR.y - BR.y));
                b1 = Math.sqrt((TR.x - TL.x) * (TR.x - TL.x) + (TR.y - TL.y) * (TR.y - TL.y));
                c1 = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));
            } else if (boFaltaBR) {
                a1 = Math.sqrt((TL.x - TR.x) * (TL.x - TR.x) + (TL.y - TR.y) * (TL.y - TR.y));
                b1 = Math.sqrt((TL.x - BL.x) * (TL.x - BL.x) + (TL.y - BL.y) * (TL.y - BL.y));
                c1 = Math.sqrt((TR.x - BL.x) * (TR.x - BL.x) + (TR.y - BL.y) * (TR.y - BL.y));
            }
            else {
                a1 = 0;
                b1 = 0;
                c1 = 0;
            }
            junta1 = Math.acos((a1 * a1 + b1 * b1 - c1 * c1) / (2 * a1 * b1));
            double o1 = (junta1 * 180) / Math.PI;

            // Same as 85 < o1 < 95.
            return !(!(o1 > 85) || !(o1 < 95));
        }

        /////////////////////// BR

        double a1 = Math.sqrt((BR.x - BL.x) * (BR.x - BL.x) + (BR.y - BL.y) * (BR.y - BL.y));
        double b1 = Math.sqrt((BR.x - TR.x) * (BR.x - TR.x) + (BR.y - TR.y) * (BR.y - TR.y));
        double c1 = Math.sqrt((TR.x - BL.x) * (TR.x - BL.x) + (TR.y - BL.y) * (TR.y - BL.y));

        // With four corners, the angle at BR comes first, between sides BR-BL and BR-TR, with
        // diagonal TR-BL opposite.
        double junta1 = Math.acos((a1 * a1 + b1 * b1 - c1 * c1) / (2 * a1 * b1));
        //Ángulo BR
        double o1 = junta1 * 180.0 / Math.PI;

        ////////////////////// TR

        double a3 = Math.sqrt((TR.x - BR.x) * (TR.x - BR.x) + (TR.y - BR.y) * (TR.y - BR.y));
        double b3 = Math.sqrt((TR.x - TL.x) * (TR.x - TL.x) + (TR.y - TL.y) * (TR.y - TL.y));
        double c3 = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));

        double junta3 = Math.acos((a3 * a3 + b3 * b3 - c3 * c3) / (2 * a3 * b3));
        //Ángulo TR
        double o3 = junta3 * 180.0 / Math.PI;

        // comprueba si Angulo BR es 90ª y Angulo TR es 90º
        if (o1 > 85 && o1 < 95) {

            //comprueba si TR es 90º
            if (o3 > 85 && o3 < 95) {
                //Dejar igual
            }
            else {
                // BR is square but TR is not, so TL is flagged missing and counted out, and
                // buscaMarcas rebuilds it from BL and TR.
                boFaltaTL = true;
                contadorMarcas--;
            }

            return true;
        }
        else {
            if (o3 > 85 && o3 < 95) {
                // Only TR is square, so BR is dropped and later rebuilt from TR and BL.
                boFaltaBR = true;
                contadorMarcas--;
                return true;
            }
        }

        ////////////////// BL

        // comprueba si Angulo BL es 90ª
        double a4 = Math.sqrt((BL.x - BR.x) * (BL.x - BR.x) + (BL.y - BR.y) * (BL.y - BR.y));
        double b4 = Math.sqrt((BL.x - TL.x) * (BL.x - TL.x) + (BL.y - TL.y) * (BL.y - TL.y));
        double c4 = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));

        // Neither BR nor TR passed, so the angle at BL is tried next.
        double junta4 = Math.acos((a4 * a4 + b4 * b4 - c4 * c4) / (2 * a4 * b4));
        //Ángulo BL
        double o4 = junta4 * 180.0 / Math.PI;

        // -------------------------------------------------------------------------------------------------//
        // comprueba si Angulo TR es 90ª
        double a2 = Math.sqrt((TR.x - BR.x) * (TR.x - BR.x) + (TR.y - BR.y) * (TR.y - BR.y));

        double b2 = Math.sqrt((TR.x - TL.x) * (TR.x - TL.x) + (TR.y - TL.y) * (TR.y - TL.y));

        double c2 = Math.sqrt((TL.x - BR.x) * (TL.x - BR.x) + (TL.y - BR.y) * (TL.y - BR.y));

        double junta2 = Math.acos((a2 * a2 + b2 * b2 - c2 * c2) / (2 * a2 * b2));
        //Ángulo TR
        double o2 = junta2 * 180.0 / Math.PI;

        // comprueba si Angulo BL es 90ª
        if (o4 > 85 && o4 < 95) {
            // BL is square, so TR is dropped and later rebuilt from BR and TL.
            boFaltaTR = true;
            contadorMarcas--;

            return true;
        } else {

            if (o2 > 85 && o2 < 95) {
                boFaltaBL = true;
                contadorMarcas--;
                return true;
            } else {
                // No tested corner is square: two corners are flagged missing and false is
                // returned, so buscaMarcas reports the marks as not found.
                boFaltaTR = true;
                boFaltaBL = true;
                contadorMarcas--;
                contadorMarcas--;

                return false;
            }
        }
    }

    private void generaImagen(String strImagen, Bitmap bmpImagen) {
        // Scales to 480x216, a proportion of 2.22 inside the 2-2.4 range buscaMarcas accepts, then
        // writes PNG into a docCap folder under the external directory and records the file in
        // imagen. If the folder cannot be made, imagen keeps its previous value. Any exception,
        // such as a null bitmap, sets it to null, and the stream is closed in every case. The
        // quality argument has no effect on PNG.
        FileOutputStream out = null;
        try {
            bmpImagen = Bitmap.createScaledBitmap(bmpImagen, 480, 216, true);
            File dir = new File(getDirExternal("EnvialianetMovil"), "docCap");

            boolean boDir = true;
            if (!dir.exists()) {
                boDir = dir.mkdir();
            }
            if (boDir){
                imagen = new File(dir, strImagen);
                out = new FileOutputStream(imagen);
                bmpImagen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        catch (Exception e) {
            DinaLog.logError("", e);
            imagen = null;
        }
        finally {
            try{
                if (out != null)
                    out.close();
            } catch(IOException e) {
                DinaLog.logError("", e);
            }
        }
    }

    private Bitmap matToBitmap(Mat matDst) {
        // Writes into the bmpTemp field as well as returning it, and that is how generaImagen
        // later gets the displayed image; on failure imagen is cleared and either null or an
        // unfilled bitmap is returned.
        bmpTemp = null;
        try{
            bmpTemp = Bitmap.createBitmap(matDst.cols(), matDst.rows(),Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(matDst, bmpTemp );
        } catch (Exception e) {
            DinaLog.logError("", e);
            imagen = null;
        }
        return bmpTemp;
    }

    private Bitmap creaImagenLog(String strImagen, Mat matDst) {
        // Like generaImagen, but it keeps the Mat's own size, writes at quality 50 into a Frames
        // folder, and returns the bitmap even when writing fails; it too replaces imagen.
        FileOutputStream out = null;
        Bitmap bmpImagen = null;
        try {
            bmpImagen = Bitmap.createBitmap(matDst.cols(), matDst.rows(),Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(matDst, bmpImagen);
            File dir = new File(getDirExternal("EnvialianetMovil"), "Frames");

            boolean boDir = true;
            if (!dir.exists()) {
                boDir = dir.mkdir();
            }
            if (boDir){
                imagen = new File(dir, strImagen);
                out = new FileOutputStream(imagen);
                bmpImagen.compress(Bitmap.CompressFormat.PNG, 50, out);
            }
        } catch (Exception e) {
            DinaLog.logError("", e);
            imagen = null;
        }
        finally {
            try{
                if (out != null)
                    out.close();
            } catch(IOException e) {
                DinaLog.logError("", e);
            }
        }
        return bmpImagen;
    }

    /**
     * Number of distinct corner quadrants found by buscaMarcas, lowered by calculaAngulos when it
     * drops a corner.
     */
    int contadorMarcas = 0;
    /**
     * True while that corner has no mark; buscaMarcas resets all four before sorting, and
     * calculaAngulos may set one back to true to force a rebuild.
     */
    boolean boFaltaTL = true;
    boolean boFaltaTR = true;
    boolean boFaltaBL = true;
    boolean boFaltaBR = true;

    // OpenCv
    public Mat subArea = null;
    private Scalar colorGrid = new Scalar(0, 255, 30);
    private Scalar colorGridError = new Scalar(0, 30, 255);

    /**
     * Seal corners in matClone coordinates, set by buscaMarcas and cleared at the start of each
     * attempt; buscaCodigoBarras reads TL and TR.
     */
    public Point TL = null;
    public Point TR = null;
    public Point BL = null;
    public Point BR = null;

    /**
     * Recorta la zona delimitada por las cuatro esquinas y la endereza
     *
     * @param matOriginal Mat de origen
     * @param TL esquina superior izquierda
     * @param TR esquina superior derecha
     * @param BL esquina inferior izquierda
     * @param BR esquina inferior derecha
     * @return Mat recortada
     */
    public Mat recortaMat(Mat matOriginal, Point TL, Point TR, Point BL, Point BR) {
        Mat mat = null;

        int anchoTop = (int) (TR.x - TL.x);
        int anchoBot = (int) (BR.x - BL.x);
        // Output size is the longer horizontal edge by the longer vertical edge: e.g. TL(100,50),
        // TR(1100,60), BL(90,560), BR(1110,570) give widths 1000 and 1020 and heights 510 and 510,
        // so 1020x510.
        int matWidth = anchoBot > anchoTop ? anchoBot : anchoTop;
        int altoI = (int) (BL.y - TL.y);
        int altoD = (int) (BR.y - TR.y);
        int matHeight = altoD > altoI ? altoD : altoI;

        List<Point> listOfPoints = new ArrayList<>();
        listOfPoints.add(TL);  // TopL
        listOfPoints.add(TR); // TopR
        listOfPoints.add(BL); // BotL
        listOfPoints.add(BR); // BotR

        // Source and destination lists use the same TL, TR, BL, BR order, which
        // getPerspectiveTransform needs to pair each corner with its target.
        Mat originalRect = Converters.vector_Point2f_to_Mat(listOfPoints);

        double newWidth = matWidth;
        double newHeight = matHeight;

        Point dTL = new Point(0, 0);
        Point dTR = new Point(newWidth, 0);
        Point dBL = new Point(0, newHeight);
        Point dBR = new Point(newWidth, newHeight);

        List<Point> dst = new ArrayList<>();
        dst.add(dTL);
        dst.add(dTR);
        dst.add(dBL);
        dst.add(dBR);

        Mat destinationRect = Converters.vector_Point2f_to_Mat(dst);

        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(originalRect, destinationRect);

        mat = new Mat();
        Imgproc.warpPerspective(matOriginal, mat, perspectiveTransform, new Size(newWidth, newHeight));

        perspectiveTransform.release();

        // The caller owns the returned Mat.
        return mat;
    }

    public void btnSwitchFlash(View view) {
        // The saved preference is flipped first because switchFlash only reads the configuration.
        cfg.setFlashActivado(!cfg.isFlashActivado());
        switchFlash();
    }

    private void switchFlash() {
        // The flash itself is touched only while the camera view is visible; the icon is updated
        // either way.
        if (mOpenCvCameraView.getVisibility() == View.VISIBLE) {
            if (cfg.isFlashActivado()) {
                mOpenCvCameraView.turnOnTheFlash();
            }
            else {
                mOpenCvCameraView.turnOffTheFlash();
            }
        }

        // setBackground exists from API 16, so older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (cfg.isFlashActivado())
                iv_flash_camara.setBackgroundDrawable(FuncionesAndroid.getDrawable(this, R.drawable.ic_flash_on));
            else
                iv_flash_camara.setBackgroundDrawable(FuncionesAndroid.getDrawable(this, R.drawable.ic_flash_off));
        }
        else {
            if (cfg.isFlashActivado())
                iv_flash_camara.setBackground(FuncionesAndroid.getDrawable(this, R.drawable.ic_flash_on));
            else
                iv_flash_camara.setBackground(FuncionesAndroid.getDrawable(this, R.drawable.ic_flash_off));
        }
    }

    /**
     * Last decoded code, cut to 16 characters; it is reset to empty at the start of each read and
     * to null at the start of each mark search.
     */
    public String barcode = "";

    public String leerCodigoBarras(Mat image) {
        // Goes from a grey Mat to an ARGB bitmap to an int pixel array to a ZXing luminance source
        // binarised by HybridBinarizer, and decodes only Code 128. Any failure, including no code
        // found, returns an empty string, so callers test for "" rather than null.
        String strBarcode = "";
        try {
            Mat finalMat = new Mat();
            Imgproc.cvtColor(image, finalMat, Imgproc.COLOR_BGR2GRAY);

            Bitmap bMap = Bitmap.createBitmap(finalMat.cols(), finalMat.rows(),Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(finalMat, bMap);
            int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
            //copy pixel data from the Bitmap into the 'intArray' array
            bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

            RGBLuminanceSource source = new RGBLuminanceSource(bMap.getWidth(),bMap.getHeight(), intArray);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            Code128Reader reader = new Code128Reader();
            strBarcode = reader.decode(bitmap).getText();
        }
        catch (NotFoundException e) {
            DinaLog.logError("Error buscando el codigo de barras", e);
            strBarcode = "";
        }
        catch (Exception e) {
            DinaLog.logError("Error buscando el codigo de barras", e);
            strBarcode = "";
        }
        return strBarcode;
    }

    private void buscaCodigoBarras(Mat matOriginal) {
        // Set here on the worker thread and cleared at the end, so buscaMarcas starts no second
        // read in the meantime.
        boBuscandoCodigo = true;
        barcode = "";
        // Se recorta la parte superior para tenga el formato correcto del código de barras
        Mat image = recortaMat(matOriginal, new Point(0, 0), new Point(TL.x + (TR.x - TL.x) / 2, 0), new Point(0, TL.y + (matOriginal.height() / 2)), new Point(TL.x + (TR.x - TL.x) / 2, matOriginal.height() / 2));

        barcode = leerCodigoBarras(image);

        // Se recorta el codigo de barras
        if (barcode.length() >= 16) {
            barcode = barcode.substring(0, 16);
        }

        if (strEnvio.equals(barcode)) {
            boCodigoCorrecto = true;

            // View changes, saving and finishing are posted to the UI thread, and barcode is read
            // there when the Runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_sello_encontrado.setImageBitmap(matToBitmap(subArea));
                    // Se oculta la camara para que muestre el imageview con la imagen obtenida
                    mOpenCvCameraView.setVisibility(View.GONE);
                    // Se muestra el boton para guardar la imagen obtenida y poder salir de la activity
                    findViewById(R.id.iv_guardar_sello).setVisibility(View.VISIBLE);
                    // Se muestra el mensaje que indica que se ha sacado todo correctamente
                    tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.verde));
                    tv_progress_codigo.setText(getResources().getString(R.string.codigo_encontrado));
                    pb_codigo.setVisibility(View.GONE);
                    // se genera el bitmat con la imagen del mat final
                    // se crea primero para que se guarde el bmpTemp
                    generaImagen(strGuid + ".jpeg", bmpTemp);
                    // If generaImagen failed, imagen is null and the screen stays open with the save button.
                    if (imagen == null)
                        return;
                    // Returns the saved path and the decoded code to the caller.
                    Intent resultado = new Intent();
                    resultado.putExtra("imagen", imagen.getAbsolutePath());
                    resultado.putExtra("SCAN_RESULT", barcode);
                    setResult(RESULT_OK, resultado);
                    finish();
                }
            });

            DinaLog.logInfo("Reconocimiento terminado, codigo encontrado " + barcode);
        }
        else {
            DinaLog.logInfo("Codigo de barras no encontrado o incorrecto");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.iv_guardar_sello).setVisibility(View.GONE);
                    tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
                    tv_progress_codigo.setText(barcode.equals("") ?
                            getResources().getString(R.string.codigo_no_encontrado) : String.format(java.util.Locale.getDefault(), getResources().getString(R.string.codigo_incorrecto), barcode));
                    pb_marcas.setVisibility(View.VISIBLE);
                    mOpenCvCameraView.setVisibility(View.VISIBLE);
                }
            });
            // Clearing this lets procesaMat start a new mark search on the next frames.
            boMarcasEncontadas = false;
        }
        boBuscandoCodigo = false;
    }

    ///////////////////// ANDROID

    public void btnGuardarSello(View view) {
        // se genera la imagen por si no se genero
        generaImagen(strGuid + ".jpeg", bmpTemp);
        // The file is first rebuilt from bmpTemp; with no capture bmpTemp is null, generaImagen
        // sets imagen to null, and the error message is shown.
        if (imagen != null && imagen.exists()) {

            // Se comprueba si ya tiene sello guardado
            boolean boTieneSello = false;
            try {
                PDACliente.getInstanceDBAdapter(this).open(false);
                // Quotes in the guid are doubled so it stays one SQL string literal. A row for
                // this guid with an empty V_BULTOS sets boTieneSello, and then the error message
                // is shown instead of returning.
                Cursor c = PDACliente.getInstanceDBAdapter(this).query("SELECT * FROM SINC_DOC_CAP WHERE U_GUID = '" + String.valueOf(strGuid).replace("'", "''") + "' AND ifNull(V_BULTOS,'') = ''");
                if (c != null && c.getCount() > 0)
                    boTieneSello = true;
            } catch (Exception e) {
                // If the query fails, boTieneSello stays false and the capture is returned.
                DinaLog.logError("No se ha podido comprobar si el envio " + strGuid + ", " + strEnvio + " tiene sello");
            }
            finally {
                // Closed in every case, including when opening or querying throws.
                PDACliente.getInstanceDBAdapter(this).close();
            }

            if (!boTieneSello) {
                DinaLog.logInfo("Guardada temporalmente la captura del envio " + strGuid + ", " + strEnvio);
                // Se envia la ruta de la imagen
                Intent resultado = new Intent();
                resultado.putExtra("imagen", imagen.getAbsolutePath());
                // Only the path is returned here, without SCAN_RESULT.
                setResult(RESULT_OK, resultado);
                finish();
            }
            else {
                FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), "Es necesario realizar una captura");
                DinaLog.logInfo("Ya existe una captura para el envio " + strGuid + ", " + strEnvio);
            }
        }
        else {
            FuncionesAndroid.mostrarMensajeError(getLayoutInflater(), new Toast(this), "Es necesario realizar una captura");
            DinaLog.logInfo("No hay captura para el envio " + strGuid + ", " + strEnvio);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from an activity launched from here is passed on as OK without data, which
        // closes this screen too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void btnResetCaptura(View view) {
        // Clearing the flags lets procesaMat search again on the next frame; the file saved
        // earlier is dropped from imagen but not deleted.
        boBuscandoCodigo = false;
        boMarcasEncontadas = false;
        boCodigoCorrecto = false;
        imagen = null;
        // Se oculta imageview con la imagen del mat recortado y se muestra la cámara
        mOpenCvCameraView.setVisibility(View.VISIBLE);
        tv_progress_codigo.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
        tv_progress_codigo.setText(getResources().getString(R.string.buscando_codigo));
        pb_codigo.setVisibility(View.VISIBLE);
        tv_progress_marcas.setTextColor(FuncionesAndroid.getColor(getDinaActivity(), R.color.rojo));
        tv_progress_marcas.setText(getResources().getString(R.string.buscando_marcas));
        pb_marcas.setVisibility(View.VISIBLE);
        layout_progreso_codigo.setVisibility(View.VISIBLE);
        layout_progreso_marcas.setVisibility(View.VISIBLE);
        iv_flash_camara.setVisibility(View.VISIBLE);
    }

    public void btnMuestraAyuda(View view) {
        // Showing the example panel hides the camera view, and btnOcultaAyuda reverses it.
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
        mOpenCvCameraView.setVisibility(View.GONE);
    }

    public void btnOcultaAyuda(View view) {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.GONE);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
    }

    public void btnSelloIrregular(View view) {
        // Any saved capture is deleted, and OK is returned with "cambia_etiqueta_sin_marcas" set
        // to true and no image path.
        if (imagen != null && imagen.exists())
            imagen.delete();
        imagen = null;
        Intent resultado = new Intent();
        resultado.putExtra("cambia_etiqueta_sin_marcas", true);
        setResult(RESULT_OK, resultado);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same "REP" handling as in onCreate, for intents delivered while this activity already
        // exists.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("REP")) {
            NotificacionesUtils notificacionesUtils = new NotificacionesUtils(getDinaActivity());
            notificacionesUtils.compruebaNotificacion(intent, getDinaActivity());
        }
    }
}
