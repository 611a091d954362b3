/*
 * Connects the views of a PoolSpaFragment's inflated layout to its fields and returns an unbinder
 * that later clears them. For each field, bind looks up the required view by id through the
 * Finder, checks its type with castView, and then assigns it. The returned InnerUnbinder keeps the
 * target until unbind is called. That call nulls every field bound here, and a second call throws.
 */
package com.selrono.controlapp.services.poolspa;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.pro.R;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.elements.pager.SavantViewPager;
import com.selrono.uielements.SavantToolbar;
import com.selrono.uielements.slidelayouts.SlidingUpPanelLayout;
import com.wunderlist.slidinglayer.SlidingLayer;

public class PoolSpaFragment$$ViewBinder<T extends PoolSpaFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each description string names the target field so that a failed lookup or cast can say which
    // binding broke; sliding_container and background_image resolve through the imported pro R
    // class, the rest through com.selrono.controlapp.R.
    view = finder.findRequiredView(source, R.id.sliding_container, "field 'mSlideLayout'");
    finder.castView(view, R.id.sliding_container, "field 'mSlideLayout'");
    target.mSlideLayout = (SlidingUpPanelLayout) view;
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.dot_indicator, "field 'mPageIndicator'");
    finder.castView(view, com.selrono.controlapp.R.id.dot_indicator, "field 'mPageIndicator'");
    target.mPageIndicator = (DotPageIndicator) view;
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.view_pager, "field 'mViewPager'");
    finder.castView(view, com.selrono.controlapp.R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (SavantViewPager) view;
    view = finder.findRequiredView(source, R.id.background_image, "field 'mBackgroundImage'");
    finder.castView(view, R.id.background_image, "field 'mBackgroundImage'");
    target.mBackgroundImage = (ImageView) view;
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.background_image_sliding, "field 'mBackgroundDistribution'");
    finder.castView(view, com.selrono.controlapp.R.id.background_image_sliding, "field 'mBackgroundDistribution'");
    target.mBackgroundDistribution = (ImageView) view;
    // This field is a plain View, so there is no castView step and the found view is assigned
    // directly.
    target.mAuxiliaryButtonContainer = finder.findRequiredView(source, com.selrono.controlapp.R.id.btn_auxiliary, "field 'mAuxiliaryButtonContainer'");
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.distribution_layer, "field 'mDistributionLayer'");
    finder.castView(view, com.selrono.controlapp.R.id.distribution_layer, "field 'mDistributionLayer'");
    target.mDistributionLayer = (SlidingLayer) view;
    view = finder.findRequiredView(source, com.selrono.controlapp.R.id.tool_bar, "field 'mToolbar'");
    finder.castView(view, com.selrono.controlapp.R.id.tool_bar, "field 'mToolbar'");
    target.mToolbar = (SavantToolbar) view;
    return unbinder;
  }

  /**
   * The unbinder is created before any lookup, so it exists even though it is only returned after
   * all eight fields are set.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PoolSpaFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so this check turns a repeated unbind into an
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * It clears exactly the fields that bind assigned, so the fragment does not keep references to
     * views after they are released.
     */
    protected void unbind(T target) {
      target.mSlideLayout = null;
      target.mPageIndicator = null;
      target.mViewPager = null;
      target.mBackgroundImage = null;
      target.mBackgroundDistribution = null;
      target.mAuxiliaryButtonContainer = null;
      target.mDistributionLayer = null;
      target.mToolbar = null;
    }
  }
}
