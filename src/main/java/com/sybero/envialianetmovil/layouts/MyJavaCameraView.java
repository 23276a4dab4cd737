/*
 * Wraps the camera preview view with helpers that read and change the Camera parameters (color
 * effect, preview size, flash) on the mCamera held by the base view, and captures a still picture
 * that is saved as a PNG file. takePicture records the target file name and detaches the preview
 * callback, and the camera then calls onPictureTaken. That callback restarts the preview,
 * reattaches this view as preview callback and writes the decoded image into the Frames folder
 * under the app's external directory. Each parameter method expects a connected camera; each
 * setter fetches the current Parameters, changes one value and writes them back.
 */
package com.sybero.envialianetmovil.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.sybero.envialianetmovil.DinaActivity;
import com.sybero.envialianetmovil.utils.DinaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyJavaCameraView extends JavaCameraViewAlt implements Camera.PictureCallback {

    /**
     * File name passed to the last takePicture call and read later in onPictureTaken, so a second
     * capture started before the first callback arrives overwrites it.
     */
    private String mPictureFileName;

    public MyJavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getEffectList() {
        return mCamera.getParameters().getSupportedColorEffects();
    }

    /**
     * A null current color effect is taken to mean the camera has no color effect setting.
     */
    public boolean isEffectSupported() {
        return (mCamera.getParameters().getColorEffect() != null);
    }

    public String getEffect() {
        return mCamera.getParameters().getColorEffect();
    }

    public void setEffect(String effect) {
        Camera.Parameters params = mCamera.getParameters();
        params.setColorEffect(effect);
        mCamera.setParameters(params);
    }

    public List<Camera.Size> getResolutionList() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * Stores the chosen size as the maximum dimensions and reconnects the camera with them; a
     * 640x480 size sets mMaxWidth to 640 and mMaxHeight to 480.
     */
    public void setResolution(Camera.Size resolution) {
        disconnectCamera();
        mMaxHeight = resolution.height;
        mMaxWidth = resolution.width;
        connectCamera(mMaxWidth, mMaxHeight);
    }

    public void setResolution(final int mMaxWidth, final int mMaxHeight) {
        disconnectCamera();
        connectCamera(mMaxWidth, mMaxHeight);
    }

    public Camera.Size getResolution() {
        return mCamera.getParameters().getPreviewSize();
    }

    public void takePicture(final String fileName) {
        DinaLog.logInfo("Realizando foto");
        this.mPictureFileName = fileName;
        // The preview callback is cleared before capture and restored in onPictureTaken, and this
        // view is passed as the JPEG callback so the encoded image arrives there.
        mCamera.setPreviewCallback(null);
        mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        DinaLog.logInfo("Guardando foto en archivo");
        // The preview stops once a picture is taken, so it is restarted here before the file is
        // written.
        mCamera.startPreview();
        mCamera.setPreviewCallback(this);
        File ruta_sd = DinaActivity.getDirExternal("EnvialianetMovil");
        final File dir = new File(ruta_sd,"Frames");
        boolean boDir = false;
        // mkdir creates only the Frames folder itself; if that fails, boDir stays false and the
        // picture is dropped without any log line.
        if (!dir.exists())
            boDir=dir.mkdir();
        else
            boDir=true;
        if (boDir) {
            try {
                File archivo = new File(dir, mPictureFileName);
                FileOutputStream fos = new FileOutputStream(archivo);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Log.i("AlinaMovil", "width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight() + " " + data.length);
                // PNG is lossless, so the quality value 50 has no effect; any failure in opening,
                // decoding or writing is only logged.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                Log.e("AlinaMovil", ex.getMessage());
            }
        }
    }
    public void turnOffTheFlash() {
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(p);
    }
    public void turnOnTheFlash() {
        Camera.Parameters p = mCamera.getParameters();
        // Torch mode keeps the flash lit continuously instead of firing only at capture time.
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(p);
    }
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public Camera getCamera() {
        return this.mCamera;
    }

}
