/*
 * Turns push message data into system notifications and in-app dialogs. muestraMensajeNotificacion
 * builds a PendingIntent for the given Intent. It then either posts a plain inbox-style
 * notification or, when the image URL passes a web-URL check, downloads the image on a background
 * thread and posts a big-picture notification. If that download yields no bitmap, it falls back to
 * the plain notification. Image downloads over HTTPS trust only a certificate bundled in the app
 * assets. compruebaNotificacion reads the same fields from Intent extras and shows them in a modal
 * dialog instead, and static helpers report whether the app has no foreground process and clear
 * all of its notifications.
 */
package com.sybero.envialianetmovil.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.R;
import com.sybero.envialianetmovil.entidades.Notificacion;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NotificacionesUtils extends DinaActivity {

    /**
     * Context kept from construction and used for the notification builders, system services,
     * assets, resources and Glide, while the context arguments of the public methods serve the
     * PendingIntent, the dialog and the link launch.
     */
    private Context mContext;

    public NotificacionesUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Converts text in the dd/MM/yyyy HH:mm:ss pattern, read in the default locale and time zone,
     * to epoch milliseconds for the notification timestamp; text that does not fit, such as one
     * lacking the seconds field, throws ParseException here and yields 0 instead.
     */
    private static long getFechaHora(String fechaHora) {
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

        try {
            return simpleDateFormat.parse(fechaHora).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Convenience overload with no image, so the call always ends on the plain notification path
     * unless mensaje is empty.
     */
    public void muestraMensajeNotificacion(String titulo, String mensaje, String fechaHora, Intent intent, Context context) {
        DinaLog.logInfo("muestraMensajeNotificacion: " + titulo);

        muestraMensajeNotificacion(titulo, mensaje, fechaHora, intent, null, context);
    }

    public void muestraMensajeNotificacion(String titulo, String mensaje, String fechaHora, Intent intent, String urlImagen, Context context) {
        DinaLog.logInfo("muestraMensajeNotificacion imagen: " + titulo);

        // With an empty or null message nothing is posted and the intent is left untouched.
        if (TextUtils.isEmpty(mensaje)) {
            return;
        }

        NotificationCompat.Builder mBuilder;

        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity and
        // delivers the intent to it, clearing activities above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
        // first, so the notification carries the extras of this latest intent.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder = new NotificationCompat.Builder(context, "sybero_channel");
        // Points at the raw resource named notification inside this app's package; both
        // notification styles use it as their sound.
        String uriSonido = "android.resource://" + context.getPackageName() + "/raw/notification";
        final Uri sonido = Uri.parse(uriSonido);

        if (!TextUtils.isEmpty(urlImagen)) {

            // Only text longer than four characters that matches Patterns.WEB_URL is downloaded.
            if ((urlImagen.length() > 4) && Patterns.WEB_URL.matcher(urlImagen).matches()) {

                final String finalUrlImagen = urlImagen;

                // The download runs on a new thread because Android forbids network I/O on the
                // main thread; the notification is then posted from that thread once the fetch
                // finishes or fails.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap bitmap = getBitmapFromURL(finalUrlImagen);

                        // A null bitmap covers connection, TLS and decode failures alike, so any
                        // of them degrades to the plain notification with the same intent and
                        // sound.
                        if (bitmap != null) {
                            // Imagen grande
                            muestraNotificacionGrande(bitmap, titulo, mensaje, fechaHora, resultPendingIntent , sonido);
                        } else {
                            // Imagen pequeña
                            muestraNotificacionPequenna(titulo, mensaje, fechaHora, resultPendingIntent, sonido);
                        }
                    }
                }).start();
            }
        } else {
            muestraNotificacionPequenna(titulo, mensaje, fechaHora, resultPendingIntent, sonido);
        }
    }

    /**
     * Posts the text-only notification: an inbox style holding the message as a single line, the
     * launcher icons, and auto-cancel so a tap both opens resultPendingIntent and removes the
     * notification.
     */
    private void muestraNotificacionPequenna(String titulo, String mensaje, String fechaHora, PendingIntent resultPendingIntent, Uri sonido) {
        DinaLog.logInfo("muestraNotificacionPequenna: " + titulo);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(mensaje);

        // The later setWhen replaces the earlier setWhen(0), so the shown time is the parsed
        // fechaHora, or the epoch when parsing returned 0.
        Notification notification = new NotificationCompat.Builder(mContext.getApplicationContext(), "sybero_channel")
                .setTicker(titulo)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(titulo)
                .setContentIntent(resultPendingIntent)
                .setSound(sonido)
                .setStyle(inboxStyle)
                .setWhen(getFechaHora(fechaHora))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                .setContentText(mensaje)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a notification is only shown if its channel exists;
            // creating a channel whose id already exists keeps that channel and its user-chosen
            // settings, so repeating this on every post does not reset it.
            NotificationChannel notificacionChannel = new NotificationChannel("sybero_channel", "Canal sybero", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificacionChannel);
        }

        if (notificationManager != null) {
            // A fixed id means each new text notification replaces the previous one instead of
            // stacking; the image variant uses its own id, so one of each can be visible at once.
            notificationManager.notify(Constantes.ID_NOTIFICACIONES, notification);
        }
    }

    /**
     * Posts the image notification: the expanded view shows the bitmap with the title and an
     * HTML-stripped summary, while the collapsed view shows the raw message text.
     */
    private void muestraNotificacionGrande(Bitmap bitmap, String titulo, String mensaje, String fechaHora, PendingIntent resultPendingIntent, Uri sonido) {
        DinaLog.logInfo("muestraNotificacionGrande: " + titulo);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(titulo);
        // Html.fromHtml turns markup such as <b> into styled text and toString drops the styling,
        // leaving plain summary text.
        bigPictureStyle.setSummaryText(Html.fromHtml(mensaje).toString());
        bigPictureStyle.bigPicture(bitmap);

        Notification notification = new NotificationCompat.Builder(mContext.getApplicationContext(), "sybero_channel")
                .setTicker(titulo)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(titulo)
                .setContentIntent(resultPendingIntent)
                .setSound(sonido)
                .setStyle(bigPictureStyle)
                .setWhen(getFechaHora(fechaHora))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
                .setContentText(mensaje)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificacionChannel = new NotificationChannel("sybero_channel", "Canal sybero", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificacionChannel);
        }

        if (notificationManager != null) {
            notificationManager.notify(Constantes.ID_NOTIFICACIONES_IMAGEN, notification);
        }
    }

    /*
     * Obtiene un bitmap dada una url
     */
    private Bitmap getBitmapFromURL(String strUrl) {
        DinaLog.logInfo("getBitmapFromURL: " + strUrl);

        if (strUrl.contains("https://")) {

            try {
                URL url = new URL(strUrl);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // Replaces the default trust store for this connection only, so the server must
                // present a chain anchored in the bundled certificate or the handshake throws and
                // null is returned.
                connection.setSSLSocketFactory(getSSLSocketFactory());
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();

                // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                // image, which the caller treats like a failed download.
                return BitmapFactory.decodeStream(input);
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }

        } else {

            try {
                URL url = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();

                return BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the certificate in
     * assets/sybero.com.crt, stored in an in-memory key store under the alias "ca".
     */
    public SSLSocketFactory getSSLSocketFactory() throws CertificateException, IOException, GeneralSecurityException {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        AssetManager assetManager = mContext.getAssets();
        InputStream assetInput = null;
        try {
            assetInput = assetManager.open("sybero.com.crt");
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream caInput = new BufferedInputStream(assetInput);

        Certificate ca;
        try {
            // generateCertificate reads one X.509 certificate in DER or PEM form from the stream,
            // and the finally block closes the stream whether or not parsing succeeds.
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initializes an empty in-memory key store; without this step
        // setCertificateEntry throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers built from this store accept only chains ending at the one bundled
        // certificate, not at the system CAs.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness selects the
        // default SecureRandom.
        context.init(null, tmf.getTrustManagers(), null);

        return context.getSocketFactory();
    }

    /**
     * Plays the device's default notification sound once through a Ringtone, independent of the
     * notification channel and of the bundled raw sound.
     */
    public void reproduceSonido() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mContext, notification);
        r.play();
    }

    /**
     * Returns false only when the ActivityManager lists a process with IMPORTANCE_FOREGROUND whose
     * package list contains this app's package; a missing service or process list yields true.
     */
    public static boolean appEnSegundoPlano(Context context) {

        String packageName = context.getPackageName();
        boolean enSegundoPlano = true;

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procesActivo = null;
        if (am != null){
            procesActivo = am.getRunningAppProcesses();
        }



        if(procesActivo != null){
            // The loop does not stop at the first match, but later entries can only set false
            // again, never restore true.
            for(ActivityManager.RunningAppProcessInfo processInfo : procesActivo){
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for(String activeProcess : processInfo.pkgList){
                        if(activeProcess.equals(packageName)){
                            enSegundoPlano = false;

                        }

                    }
                }
            }
        }
        return enSegundoPlano;
    }

    /**
     * cancelAll removes every notification this app has posted, covering both the text id and the
     * image id.
     */
    public static void limpiaNotificaciones(Context context) {

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            notificationManager.cancelAll();
        }

    }

    /**
     * Shows the message in a modal dialog built from pop_up_notificacion; setCancelable(false)
     * ignores the back key and outside touches, so only the close button dismisses it.
     */
    public void muestraNotificacion(String titulo, String mensaje, String urlImagen, String enlace, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_notificacion);
        dialog.setCancelable(false);

        final TextView tv_titulo_notificacion = dialog.findViewById(R.id.tv_titulo_notificacion);
        tv_titulo_notificacion.setText(titulo);
        tv_titulo_notificacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tv_titulo_notificacion.isSelected()){
                    tv_titulo_notificacion.setSelected(false);
                }else{
                    tv_titulo_notificacion.setSelected(true);
                }

            }
        });

        final TextView tvMensajeNotificacion = dialog.findViewById(R.id.tv_mensaje_notificacion);
        tvMensajeNotificacion.setText(mensaje);
        tvMensajeNotificacion.setSelected(true);

        // With no image URL the image view is set to GONE so it takes no space; otherwise Glide
        // loads the URL into it asynchronously.
        if (TextUtils.isEmpty(urlImagen)) {
            dialog.findViewById(R.id.iv_imagen_notificacion).setVisibility(View.GONE);
        } else {
            ((ImageView) dialog.findViewById(R.id.iv_imagen_notificacion)).setVisibility(View.VISIBLE);
            ImageView ivImagenNotificacion = dialog.findViewById(R.id.iv_imagen_notificacion);
            ivImagenNotificacion.setVisibility(View.VISIBLE);
            GlideDrawableImageViewTarget glideTarget = new GlideDrawableImageViewTarget(ivImagenNotificacion);
            // Glide is bound to mContext, the constructor context, rather than the dialog's
            // context argument, so the constructor context's lifecycle governs the request.
            Glide.with(mContext)
                    .load(urlImagen)
                    .into(glideTarget);
        }

        dialog.findViewById(R.id.tv_cerrar_notificacion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout llOpcionesNotificacion = dialog.findViewById(R.id.ll_opciones_notificacion);

        // weightSum tracks the number of visible option buttons: 1 with only the close button, 2
        // when the link button is also shown.
        if (TextUtils.isEmpty(enlace)) {
            llOpcionesNotificacion.setWeightSum(1);
            dialog.findViewById(R.id.tv_info_notificacion).setVisibility(View.GONE);
        } else {
            llOpcionesNotificacion.setWeightSum(2);
            dialog.findViewById(R.id.tv_info_notificacion).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.tv_info_notificacion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link opens in whatever app handles ACTION_VIEW for its URI; if none
                    // does, the exception is only printed and the dialog stays open.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(enlace));
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        dialog.show();
    }

    /**
     * Acts only on intents carrying a mensaje extra; titulo, urlImagen and enlace may be absent
     * and arrive as null, and fechaHora is stored in the Notificacion but the dialog does not show
     * it.
     */
    public void compruebaNotificacion(Intent intent, Context context) {
        if (intent.hasExtra("mensaje")) {

            Notificacion notificacionPush = new Notificacion();

            notificacionPush.setTitulo(intent.getStringExtra("titulo"));
            notificacionPush.setMensaje(intent.getStringExtra("mensaje"));
            notificacionPush.setUrlImagen(intent.getStringExtra("urlImagen"));
            notificacionPush.setFechaHora(intent.getStringExtra("fechaHora"));
            notificacionPush.setEnlace(intent.getStringExtra("enlace"));

            muestraNotificacion(notificacionPush.getTitulo(), notificacionPush.getMensaje(), notificacionPush.getUrlImagen(), notificacionPush.getEnlace(), context);
        }
    }
}
