/*
 * Wires a ClimateWidget to its inflated layout. bind looks up each required view by id from
 * source, casts four of them into the widget's fields, and attaches a long-click listener to the
 * display_temp view and click listeners to the two arrow holders; each listener calls back into
 * the widget. The views that got listeners are kept in the returned InnerUnbinder, whose unbind
 * clears the fields and removes those listeners, once per bind.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.widgets.hvac.ClimateRange;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.views.AutoFitTextView;

public class ClimateWidget$$ViewBinder<T extends ClimateWidget> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ClimateWidget$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.range_arc, "field 'climateRange'");
    target.climateRange = finder.castView(view, R.id.range_arc, "field 'climateRange'");
    view = finder.findRequiredView(source, R.id.eco_icon, "field 'ecoIcon'");
    target.ecoIcon = finder.castView(view, R.id.eco_icon, "field 'ecoIcon'");
    // The display_temp view is both the displayTemp field and the long-click source, so one lookup
    // covers both, and the view is remembered so unbind can remove its listener.
    view = finder.findRequiredView(source, R.id.display_temp, "field 'displayTemp' and method 'onHoldEvent'");
    target.displayTemp = finder.castView(view, R.id.display_temp, "field 'displayTemp'");
    unbinder.displayTempView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // Returning onHoldEvent's result tells Android whether the long click was consumed;
        // onHoldEvent always returns true.
        return target.onHoldEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.tolerance_text, "field 'toleranceText'");
    target.toleranceText = finder.castView(view, R.id.tolerance_text, "field 'toleranceText'");
    // The arrow holders are not stored on the widget; only the unbinder keeps them, so their click
    // listeners can be removed later.
    view = finder.findRequiredView(source, R.id.up_arrow_holder, "method 'upArrowClicked'");
    unbinder.upArrowHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.upArrowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.down_arrow_holder, "method 'downArrowClicked'");
    unbinder.downArrowHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.downArrowClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ClimateWidget> implements Unbinder {
    private T target;

    View displayTempView;

    View upArrowHolderView;

    View downArrowHolderView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works once: target is nulled after the first call, so a second call throws instead
      // of touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.climateRange = null;
      target.ecoIcon = null;
      displayTempView.setOnLongClickListener(null);
      target.displayTemp = null;
      target.toleranceText = null;

      upArrowHolderView.setOnClickListener(null);
      downArrowHolderView.setOnClickListener(null);
    }
  }
}
