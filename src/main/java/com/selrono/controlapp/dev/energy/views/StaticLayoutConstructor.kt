/*
 * Resolves a StaticLayout constructor by reflection, and the object doubles as a zero-argument
 * function so callers just invoke it to get the constructor or null.
 */
package com.selrono.controlapp.dev.energy.views

import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.text.TextUtils
import java.lang.reflect.Constructor

/**
 * Looks up the 13-argument [StaticLayout] constructor reflectively, or returns null if it is not available.
 */
private object StaticLayoutConstructor : () -> Constructor<StaticLayout>? {
    /**
     * Each call repeats the lookup, since nothing is cached here.
     */
    override fun invoke(): Constructor<StaticLayout>? {
        try {
            // Integer.TYPE, Float.TYPE and Boolean.TYPE name primitive int, float and boolean, and
            // getConstructor matches only public constructors with exactly these types.
            return StaticLayout::class.java.getConstructor(
                CharSequence::class.java,
                Integer.TYPE,
                Integer.TYPE,
                TextPaint::class.java,
                Integer.TYPE,
                Layout.Alignment::class.java,
                TextDirectionHeuristic::class.java,
                java.lang.Float.TYPE,
                java.lang.Float.TYPE,
                java.lang.Boolean.TYPE,
                TextUtils.TruncateAt::class.java,
                Integer.TYPE,
                Integer.TYPE)
        } catch (e: Exception) {
            // Any exception, such as NoSuchMethodException where this signature is absent, becomes
            // null, so callers must handle a missing constructor.
            return null
        }
    }
}
