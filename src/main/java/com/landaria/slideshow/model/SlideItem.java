/*
 * Describes one placed image in a slide: its source path, timing, layer data, rotation angle and
 * an Android Matrix transform. matrixToString and the string constructor form a round trip between
 * the Matrix and a comma-separated string of its nine values.
 */
package com.landaria.slideshow.model;

import android.graphics.Matrix;

public class SlideItem {
    public int order, layer, index;
    public long startTime, endTime;
    public String path;
    public Matrix matrix;
    public int state = 0, sourceId;
    public int angle;

    public SlideItem(int sourceId, String path) {
        this.sourceId = sourceId;
        this.path = path;
    }

    /**
     * The matrix must be set first, because the two constructors that take a sourceId leave it
     * null. Values come out in the Matrix array order with commas only between them, so the
     * identity matrix gives "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0".
     */
    public String matrixToString() {
        float[] m = new float[9];
        matrix.getValues(m);
        StringBuilder builder = new StringBuilder();
        for (int x = 0; x < 9; x++) {
            if (x == 8) {
                builder.append(m[x]);
            } else {
                builder.append(m[x]).append(",");
            }
        }
        return builder.toString();
    }

    public SlideItem(int sourceId, String path, long startTime, long endTime) {
        this.sourceId = sourceId;
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public SlideItem(int order, String path, Matrix matrix, long startTime, long endTime, int angle) {
        this.order = order;
        this.path = path;
        this.matrix = matrix;
        this.startTime = startTime;
        this.endTime = endTime;
        this.angle = angle;
    }

    public SlideItem(int order, String path, String matrix, long startTime, long endTime, int angle) {
        this.order = order;
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        this.angle = angle;
        // Expects the text matrixToString produces. Matrix.setValues needs nine values, and a
        // non-numeric part throws NumberFormatException from Float.parseFloat.
        String[] s = matrix.split(",");
        float[] m = new float[s.length];
        for (int x = 0; x < s.length; x++) {
            m[x] = Float.parseFloat(s[x]);
        }
        this.matrix = new Matrix();
        this.matrix.setValues(m);
    }
}
