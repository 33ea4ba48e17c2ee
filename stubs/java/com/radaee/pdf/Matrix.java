package com.radaee.pdf;

/**
 * Stand-in for the native PDF library's matrix (shrunk names): maps a page point (x, y up) to the
 * bitmap pixel (x * scaleX + x0, y * scaleY + y0).
 */
public class Matrix {
    final float scaleX;
    final float scaleY;
    final float x0;
    final float y0;

    public Matrix(float scaleX, float scaleY, float x0, float y0) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** Frees the matrix; nothing is held outside the Java heap here. */
    public void a() {
    }
}
