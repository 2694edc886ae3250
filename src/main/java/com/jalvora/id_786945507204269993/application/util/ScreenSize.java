/*
 * Immutable pair of a pixel width x and height y, as returned by the Units screen measures.
 */
package com.jalvora.id_786945507204269993.application.util;

/**
 * A screen size in pixels.
 */
public class ScreenSize {
    private final int x;
    private final int y;

    public ScreenSize(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
