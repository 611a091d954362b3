/*
 * Two int identifiers of integer resources, each a key resolved at runtime.
 */
package com.selrono.savantelements;

public final class R$integer {
    public static final int event_tag = 2131427339;
    public static final int text_tag = 2131427354;
}
