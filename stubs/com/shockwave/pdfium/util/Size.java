// Stand-in for the size class of com.github.mhiew:pdfium-android, whose renderer is native code
// that cannot load on the JVM. Only what android-pdf-viewer calls.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
