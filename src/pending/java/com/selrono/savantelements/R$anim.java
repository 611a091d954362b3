/*
 * Two int resource identifiers for animation resources, used by reference to these constants.
 */
package com.selrono.savantelements;

public final class R$anim {
    public static final int slide_in_bottom_fast = 2130772007;
    public static final int slide_out_bottom_fast = 2130772012;
}
