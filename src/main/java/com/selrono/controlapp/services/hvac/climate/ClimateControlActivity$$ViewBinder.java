/*
 * Wires the views of a ClimateControlActivity layout into the activity's fields and returns an
 * object that undoes that wiring. bind looks up each required view by id in source, checks its
 * type with castView where the field is narrower than View, and stores it on target. It also
 * attaches a debounced click handler to the schedule button that calls bottomButtonCLicked. The
 * returned InnerUnbinder keeps the target and the schedule button so that unbind can detach the
 * handler and null every field, and it works only once.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;
import com.wunderlist.slidinglayer.SlidingLayer;

public class ClimateControlActivity$$ViewBinder<T extends ClimateControlActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.distribution_layer, "field 'distributionLayer'");
    finder.castView(view, R.id.distribution_layer, "field 'distributionLayer'");
    target.distributionLayer = (SlidingLayer) view;
    // The sliding_container id is resolved through the pro R class, unlike the other ids, which
    // come from the app R class.
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.sliding_container, "field 'slideLayout'");
    finder.castView(view, com.selrono.controlapp.pro.R.id.sliding_container, "field 'slideLayout'");
    target.slideLayout = (SlidingUpPanelLayout) view;
    // Fields typed as plain View skip castView, since any found view already fits them.
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.overlay = view;
    view = finder.findRequiredView(source, R.id.slide_overlay, "field 'slideOverlay'");
    target.slideOverlay = view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = (SavantToolbar) view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    finder.castView(view, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (SavantViewPager) view;
    view = finder.findRequiredView(source, R.id.dot_indicator, "field 'pageIndicator'");
    finder.castView(view, R.id.dot_indicator, "field 'pageIndicator'");
    target.pageIndicator = (DotPageIndicator) view;
    // The schedule button is stored both on the target and in the unbinder; the unbinder's copy
    // lets unbind remove the click listener.
    view = finder.findRequiredView(source, R.id.btn_schedule, "field 'scheduleButton' and method 'bottomButtonCLicked'");
    target.scheduleButton = view;
    unbinder.scheduleButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of taps
    // reaches bottomButtonCLicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomButtonCLicked();
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_label, "field 'scheduleLabel'");
    finder.castView(view, R.id.schedule_label, "field 'scheduleLabel'");
    target.scheduleLabel = (SavantFontTextView) view;
    view = finder.findRequiredView(source, R.id.schedule_descriptor, "field 'scheduleDescriptor'");
    finder.castView(view, R.id.schedule_descriptor, "field 'scheduleDescriptor'");
    target.scheduleDescriptor = (SavantFontTextView) view;
    view = finder.findRequiredView(source, R.id.schedule, "field 'bottomIcon'");
    finder.castView(view, R.id.schedule, "field 'bottomIcon'");
    target.bottomIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.home_away_bottom_sheet, "field 'homeAwaySheet'");
    target.homeAwaySheet = view;
    view = finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
    finder.castView(view, R.id.radio_group, "field 'radioGroup'");
    target.radioGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.btn_home, "field 'homeButton'");
    finder.castView(view, R.id.btn_home, "field 'homeButton'");
    target.homeButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.btn_away, "field 'awayButton'");
    finder.castView(view, R.id.btn_away, "field 'awayButton'");
    target.awayButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.toolbar_obfuscator, "field 'toolbarObfuscator'");
    target.toolbarObfuscator = view;
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ClimateControlActivity> implements Unbinder {
    private T target;

    /**
     * Held apart from target.scheduleButton because unbind(T) nulls that field in the same pass.
     */
    View scheduleButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      unbind(target);

      this.target = null;
    }

    /**
     * The schedule button's click listener is removed before the fields are nulled, so the view no
     * longer calls back into an activity whose bindings are gone.
     */
    protected void unbind(T target) {
      target.distributionLayer = null;
      target.slideLayout = null;
      target.overlay = null;
      target.slideOverlay = null;
      target.toolbar = null;
      target.viewPager = null;
      target.pageIndicator = null;
      scheduleButtonView.setOnClickListener(null);
      target.scheduleButton = null;
      target.scheduleLabel = null;
      target.scheduleDescriptor = null;
      target.bottomIcon = null;
      target.homeAwaySheet = null;
      target.radioGroup = null;
      target.homeButton = null;
      target.awayButton = null;
      target.toolbarObfuscator = null;
    }
  }
}
