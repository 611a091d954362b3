/*
 * Binds six views of a PoolSpaWidgetFragment by id and returns an Unbinder that clears them again.
 * bind looks up each required view in the source, checks its type and assigns it directly to the
 * fragment's package-visible field. The unbinder later sets the same six fields to null.
 */
package com.selrono.controlapp.services.poolspa;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.widgets.hvac.ClimateRange;
import com.selrono.style.text.SavantFontTextView;

public class PoolSpaWidgetFragment$$ViewBinder<T extends PoolSpaWidgetFragment> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the id is absent and uses the quoted field description in
        // its message. castView checks the type in the same way; its result is discarded in favour
        // of the direct cast that follows.
        view = (View) finder.findRequiredView(source, R.id.main_temp, "field 'mMainText'");
        finder.castView(view, R.id.main_temp, "field 'mMainText'");
        target.mMainText = (SavantFontTextView) view;
        view = (View) finder.findRequiredView(source, R.id.pool_temp, "field 'mPoolTemp'");
        finder.castView(view, R.id.pool_temp, "field 'mPoolTemp'");
        target.mPoolTemp = (SavantFontTextView) view;
        view = (View) finder.findRequiredView(source, R.id.outside_temp, "field 'mOutsideTemp'");
        finder.castView(view, R.id.outside_temp, "field 'mOutsideTemp'");
        target.mOutsideTemp = (SavantFontTextView) view;
        view = (View) finder.findRequiredView(source, R.id.range_arc, "field 'mClimateRange'");
        finder.castView(view, R.id.range_arc, "field 'mClimateRange'");
        target.mClimateRange = (ClimateRange) view;
        view = (View) finder.findRequiredView(source, R.id.up_arrow_holder, "field 'upButton'");
        finder.castView(view, R.id.up_arrow_holder, "field 'upButton'");
        target.upButton = (FrameLayout) view;
        view = (View) finder.findRequiredView(source, R.id.down_arrow_holder, "field 'downButton'");
        finder.castView(view, R.id.down_arrow_holder, "field 'downButton'");
        target.downButton = (FrameLayout) view;
        return unbinder;
    }

    /**
     * Subclasses can override this to return an unbinder that also clears extra fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends PoolSpaWidgetFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        public final void unbind() {
            // The target is dropped after the first unbind, so a second call throws instead of
            // clearing the fields twice.
            if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(this.target);
            this.target = null;
        }

        /**
         * Must set to null exactly the fields that bind assigns.
         */
        protected void unbind(T target) {
            target.mMainText = null;
            target.mPoolTemp = null;
            target.mOutsideTemp = null;
            target.mClimateRange = null;
            target.upButton = null;
            target.downButton = null;
        }
    }
}
