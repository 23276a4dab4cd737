// Stand-in for the OpenCV 3 Android SDK's Utils (its native half is Android-only): converts an 8-bit Mat of
// 1, 3 (RGB) or 4 (RGBA) channels into a Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        // The Bitmap's config is not checked here, unlike OpenCV's Utils, which also requires an
        // ARGB_8888 or RGB_565 Bitmap.
        if (mat.dims() != 2 || mat.cols() != bmp.getWidth() || mat.rows() != bmp.getHeight()
                || mat.depth() != CvType.CV_8U || mat.channels() == 2 || mat.channels() > 4) {
            throw new CvException("Utils.matToBitmap(): Mat " + mat + " does not fit a "
                    + bmp.getWidth() + "x" + bmp.getHeight() + " Bitmap");
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        byte[] b = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, b);
        rgba.release();
        int[] pixels = new int[b.length / 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (b[4 * i + 3] & 0xff) << 24 | (b[4 * i] & 0xff) << 16 | (b[4 * i + 1] & 0xff) << 8
                    | (b[4 * i + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
