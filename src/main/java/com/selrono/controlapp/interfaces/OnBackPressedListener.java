/*
 * Declares a single back-press callback that returns a boolean result.
 */
package com.selrono.controlapp.interfaces;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
