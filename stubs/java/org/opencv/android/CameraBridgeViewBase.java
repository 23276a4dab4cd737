// Stand-in for the OpenCV 3 Android SDK's CameraBridgeViewBase (no registry serves the OpenCV 3 Android layer):
// a SurfaceView that starts the camera while it is enabled, its surface exists and it is visible, hands each
// frame to the listener's onCameraFrame and draws the Mat that comes back.
package org.opencv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.Mat;
import org.opencv.core.Size;

import java.util.List;

/**
 * Does less than OpenCV's class: there is no setMaxFrameSize, FPS meter or camera index, so
 * mMaxWidth and mMaxHeight stay MAX_UNSPECIFIED unless code in a subclass or in this package sets
 * them.
 */
public abstract class CameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraBridge";
    protected static final int MAX_UNSPECIFIED = -1;

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    /**
     * Only rgba is offered here, while OpenCV's frame also has gray.
     */
    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public interface ListItemAccessor {
        int getWidth(Object obj);

        int getHeight(Object obj);
    }

    private final Object mSyncObject = new Object();
    private boolean mStarted;
    private boolean mSurfaceExist;
    private CvCameraViewListener2 mListener;
    private Bitmap mCacheBitmap;
    protected boolean mEnabled;
    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mMaxWidth = MAX_UNSPECIFIED;
    protected int mMaxHeight = MAX_UNSPECIFIED;
    protected float mScale;

    /**
     * The attributes are only passed on to SurfaceView, while OpenCV also reads show_fps and
     * camera_id from them.
     */
    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Takes only the second listener interface, while OpenCV also accepts a CvCameraViewListener
     * through an adapter.
     */
    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void enableView() {
        synchronized (mSyncObject) {
            mEnabled = true;
            checkCurrentState();
        }
    }

    public void disableView() {
        synchronized (mSyncObject) {
            mEnabled = false;
            checkCurrentState();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (mSyncObject) {
            if (mSurfaceExist) {
                mSurfaceExist = false;
                checkCurrentState();
            }
            mSurfaceExist = true;
            checkCurrentState();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mSyncObject) {
            mSurfaceExist = false;
            checkCurrentState();
        }
    }

    private void checkCurrentState() {
        boolean arrancar = mEnabled && mSurfaceExist && getVisibility() == VISIBLE;
        if (arrancar == mStarted) {
            return;
        }
        mStarted = arrancar;
        if (arrancar) {
            if (!connectCamera(getWidth(), getHeight())) {
                new AlertDialog.Builder(getContext())
                        .setMessage("La cámara no está disponible (o está bloqueada). La aplicación se cerrará.")
                        .setCancelable(false)
                        .setNeutralButton("Aceptar", (dialog, which) -> ((Activity) getContext()).finish())
                        .show();
            }
            if (mListener != null) {
                mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
            }
        } else {
            disconnectCamera();
            if (mCacheBitmap != null) {
                mCacheBitmap.recycle();
                mCacheBitmap = null;
            }
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    /** Hands the frame to the listener and draws the Mat it gives back (the frame itself without a listener). */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        if (modified == null || mCacheBitmap == null) {
            return;
        }
        try {
            Utils.matToBitmap(modified, mCacheBitmap);
        } catch (Exception e) {
            Log.e(TAG, "Mat type: " + modified + ", Bitmap: " + mCacheBitmap.getWidth() + "*" + mCacheBitmap.getHeight(), e);
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            float escala = mScale != 0 ? mScale : 1;
            int w = (int) (mCacheBitmap.getWidth() * escala);
            int h = (int) (mCacheBitmap.getHeight() * escala);
            int x = (canvas.getWidth() - w) / 2;
            int y = (canvas.getHeight() - h) / 2;
            canvas.drawBitmap(mCacheBitmap, new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight()),
                    new Rect(x, y, x + w, y + h), null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    protected abstract boolean connectCamera(int width, int height);

    protected abstract void disconnectCamera();

    protected void AllocateCache() {
        mCacheBitmap = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
    }

    /** The largest supported size that fits the surface (and mMaxWidth/mMaxHeight when they are set). */
    protected Size calculateCameraFrameSize(List<?> supportedSizes, ListItemAccessor accessor, int surfaceWidth, int surfaceHeight) {
        int maxWidth = mMaxWidth != MAX_UNSPECIFIED && mMaxWidth < surfaceWidth ? mMaxWidth : surfaceWidth;
        int maxHeight = mMaxHeight != MAX_UNSPECIFIED && mMaxHeight < surfaceHeight ? mMaxHeight : surfaceHeight;
        int width = 0;
        int height = 0;
        for (Object size : supportedSizes) {
            int w = accessor.getWidth(size);
            int h = accessor.getHeight(size);
            if (w <= maxWidth && h <= maxHeight && w >= width && h >= height) {
                width = w;
                height = h;
            }
        }
        return new Size(width, height);
    }
}
