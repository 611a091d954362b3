package com.selrono.effects;

import android.content.Context;
import android.renderscript.RenderScript;

/**
 * A singleton shared RenderScript instance,
 * it's disposed whenever the process is disposed.
 */

public abstract class RenderEffect {
    private static RenderScript scriptContext;

    /**
     * Lazily creates one RenderScript instance. It uses the application context so that no
     * Activity is retained.
     */
    public static RenderScript sharedRender(Context context) {
        if (scriptContext == null) {
            scriptContext = RenderScript.create(context.getApplicationContext());
        }
        return scriptContext;
    }
}
