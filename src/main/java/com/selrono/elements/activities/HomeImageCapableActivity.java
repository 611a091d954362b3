/*
 * Declares one setter that implementors use to turn their image on or off.
 */
package com.selrono.elements.activities;

public interface HomeImageCapableActivity {
    void setImageEnabled(boolean isEnabled);
}
