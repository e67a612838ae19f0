// Stand-in for the float size class of com.github.mhiew:pdfium-android, whose renderer is native
// code that cannot load on the JVM. Only what android-pdf-viewer calls.
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
