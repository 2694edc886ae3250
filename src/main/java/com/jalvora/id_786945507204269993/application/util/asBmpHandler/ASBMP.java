package com.jalvora.id_786945507204269993.application.util.asBmpHandler;

/**
 * How a bitmap is scaled into its view.
 */
public enum ASBMP {
    /** The image covers width and height of the view, cut at the sides that overflow. */
    FILL_WIDTH_HEIGHT,
    /** The whole image shows inside the view. */
    FIT_WIDTH
}
