// Stands in for the vendored GPUImage GL renderer's tone-curve filter: reads a curve file (the
// .acv layout: big-endian shorts version, curve count, then per curve a point count and
// (output, input) pairs on 0..255) into the composite, red, green and blue control points it
// keeps; no GL runs here.
package com.pelvibex.like.gpu;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private PointF[] mRgbCompositeControlPoints;
    private PointF[] mRedControlPoints;
    private PointF[] mGreenControlPoints;
    private PointF[] mBlueControlPoints;

    public GPUImageToneCurveFilter() {
        PointF[] identity = new PointF[] {new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};
        mRgbCompositeControlPoints = identity;
        mRedControlPoints = identity;
        mGreenControlPoints = identity;
        mBlueControlPoints = identity;
    }

    /**
     * Takes the first four curves as composite, red, green and blue. A file that cannot be read
     * leaves the curves as they were.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort(); // version
            int totalCurves = in.readShort();
            ArrayList<PointF[]> curves = new ArrayList<PointF[]>(totalCurves);
            for (int i = 0; i < totalCurves; i++) {
                int pointCount = in.readShort();
                PointF[] points = new PointF[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    short y = in.readShort();
                    short x = in.readShort();
                    points[j] = new PointF(x / 255.0f, y / 255.0f);
                }
                curves.add(points);
            }
            in.close();
            if (curves.size() >= 4) {
                mRgbCompositeControlPoints = curves.get(0);
                mRedControlPoints = curves.get(1);
                mGreenControlPoints = curves.get(2);
                mBlueControlPoints = curves.get(3);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        mRgbCompositeControlPoints = points;
    }

    public void setRedControlPoints(PointF[] points) {
        mRedControlPoints = points;
    }

    public void setGreenControlPoints(PointF[] points) {
        mGreenControlPoints = points;
    }

    public void setBlueControlPoints(PointF[] points) {
        mBlueControlPoints = points;
    }

    public PointF[] getRgbCompositeControlPoints() {
        return mRgbCompositeControlPoints;
    }

    public PointF[] getRedControlPoints() {
        return mRedControlPoints;
    }

    public PointF[] getGreenControlPoints() {
        return mGreenControlPoints;
    }

    public PointF[] getBlueControlPoints() {
        return mBlueControlPoints;
    }
}
