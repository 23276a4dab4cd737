// Stand-in for the OpenCV 3 Android SDK's JavaCameraView (no registry serves the OpenCV 3 Android layer): opens
// android.hardware.Camera (under Robolectric its camera is the device) with the largest NV21 preview size that
// fits, turns each preview frame into an RGBA Mat and hands it to the listener's onCameraFrame. Frames are
// handled on the thread the camera delivers them on, not on a worker thread of its own.
package org.opencv.android;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.List;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
    private static final String TAG = "JavaCameraView";
    private static final int MAGIC_TEXTURE_ID = 10;

    protected Camera mCamera;
    private byte[] mBuffer;
    private Mat mFrameData;
    private JavaCameraFrame mCameraFrame;
    private SurfaceTexture mSurfaceTexture;

    public static class JavaCameraSizeAccessor implements ListItemAccessor {
        @Override
        public int getWidth(Object obj) {
            return ((Camera.Size) obj).width;
        }

        @Override
        public int getHeight(Object obj) {
            return ((Camera.Size) obj).height;
        }
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean initializeCamera(int width, int height) {
        synchronized (this) {
            try {
                // Any camera index set on the view is ignored: the default camera is tried, then
                // each index in turn, whereas OpenCV's JavaCameraView opens the front or back
                // camera when one is requested.
                mCamera = Camera.open();
                for (int i = 0; mCamera == null && i < Camera.getNumberOfCameras(); i++) {
                    mCamera = Camera.open(i);
                }
                if (mCamera == null) {
                    return false;
                }
                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                if (sizes == null) {
                    return false;
                }
                Size frameSize = calculateCameraFrameSize(sizes, new JavaCameraSizeAccessor(), width, height);
                params.setPreviewFormat(ImageFormat.NV21);
                params.setPreviewSize((int) frameSize.width, (int) frameSize.height);
                List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                mCamera.setParameters(params);
                params = mCamera.getParameters();
                mFrameWidth = params.getPreviewSize().width;
                mFrameHeight = params.getPreviewSize().height;
                LayoutParams lp = getLayoutParams();
                mScale = lp != null && lp.width == LayoutParams.MATCH_PARENT && lp.height == LayoutParams.MATCH_PARENT
                        ? Math.min((float) height / mFrameHeight, (float) width / mFrameWidth) : 0;

                mBuffer = new byte[mFrameWidth * mFrameHeight * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8];
                mCamera.addCallbackBuffer(mBuffer);
                mCamera.setPreviewCallbackWithBuffer(this);
                // One Mat receives every frame, where OpenCV's JavaCameraView keeps two and swaps
                // them between the callback and its worker thread.
                mFrameData = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
                mCameraFrame = new JavaCameraFrame(mFrameData);
                AllocateCache();

                mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
                mCamera.setPreviewTexture(mSurfaceTexture);
                mCamera.startPreview();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Camera is not available (in use or does not exist)", e);
                return false;
            }
        }
    }

    protected void releaseCamera() {
        synchronized (this) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
            }
            mCamera = null;
            if (mFrameData != null) {
                mFrameData.release();
                mFrameData = null;
            }
            if (mCameraFrame != null) {
                mCameraFrame.release();
                mCameraFrame = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        return initializeCamera(width, height);
    }

    @Override
    protected void disconnectCamera() {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        JavaCameraFrame cuadro;
        synchronized (this) {
            if (mFrameData == null || frame == null) {
                return;
            }
            mFrameData.put(0, 0, frame);
            cuadro = mCameraFrame;
        }
        deliverAndDrawFrame(cuadro);
        synchronized (this) {
            if (mCamera != null) {
                // The buffer goes back to the camera only after the listener returns, so frames
                // that arrive meanwhile are dropped, while OpenCV's view returns it at once.
                mCamera.addCallbackBuffer(mBuffer);
            }
        }
    }

    private static class JavaCameraFrame implements CvCameraViewFrame {
        private final Mat mYuvFrameData;
        private final Mat mRgba = new Mat();

        JavaCameraFrame(Mat yuv) {
            mYuvFrameData = yuv;
        }

        /**
         * Only rgba() is offered here, while OpenCV's JavaCameraFrame also gives gray(), the Y
         * plane of the same NV21 data.
         */
        @Override
        public Mat rgba() {
            Imgproc.cvtColor(mYuvFrameData, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
            return mRgba;
        }

        void release() {
            mRgba.release();
        }
    }
}
