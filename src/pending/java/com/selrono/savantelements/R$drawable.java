/*
 * Three int identifiers of drawable resources, each a lookup key rather than an image.
 */
package com.selrono.savantelements;

public final class R$drawable {
    public static final int default_button_selector = 2131230959;
    public static final int panel_above_shadow = 2131231780;
    public static final int panel_below_shadow = 2131231781;
}
