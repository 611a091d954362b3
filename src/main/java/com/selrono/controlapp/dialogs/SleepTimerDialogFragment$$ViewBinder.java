/*
 * Binds four views from a source onto a SleepTimerDialogFragment's fields and returns an unbinder
 * that clears them again. bind must run before the fields are used, and the returned unbinder
 * clears them only once.
 */
package com.selrono.controlapp.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.style.text.SavantFontTextView;

public class SleepTimerDialogFragment$$ViewBinder<T extends SleepTimerDialogFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with the quoted field description if the id is absent, so each of
        // the four bindings is mandatory.
        view = finder.findRequiredView(source, R.id.time_left, "field 'timeLeft'");
        target.timeLeft = finder.castView(view, R.id.time_left, "field 'timeLeft'");
        view = finder.findRequiredView(source, R.id.cancel_timer, "field 'cancelTimer'");
        target.cancelTimer = finder.castView(view, R.id.cancel_timer, "field 'cancelTimer'");
        view = finder.findRequiredView(source, R.id.adjust, "field 'adjust'");
        target.adjust = finder.castView(view, R.id.adjust, "field 'adjust'");
        view = finder.findRequiredView(source, R.id.power_off, "field 'powerOff'");
        target.powerOff = finder.castView(view, R.id.power_off, "field 'powerOff'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SleepTimerDialogFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @CallSuper
        @Override public final void unbind() {
            // A second call throws, because target is set to null after the first.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Subclasses can override this to clear more fields; it runs before target is set to null.
         */
        protected void unbind(T target) {
            target.timeLeft = null;
            target.cancelTimer = null;
            target.adjust = null;
            target.powerOff = null;
        }
    }
}
