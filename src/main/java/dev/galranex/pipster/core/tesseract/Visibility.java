package dev.galranex.pipster.core.tesseract;

/** Who a Tesseract is visible to. */
public enum Visibility {
    /**
     * Declared from narrowest to widest audience.
     */
    PRIVATE,
    INVITED,
    PUBLIC
}
