/*
 * The fields are public and mutable, and toString prints them as widthxheight, so 1280 by 720
 * reads 1280x720.
 */
package com.lorrinor.ezetc.camera;

/**
 * A width and height in pixels, of the screen, a camera frame or one drawn item.
 */
public class DrawSize {
    public int width;
    public int height;

    public DrawSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
