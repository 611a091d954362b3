/*
 * Looks up six child views of an AddDeviceOptionCardViewNew by id and assigns them to its fields,
 * returning an Unbinder that later nulls all six. Several ids differ from the field names:
 * footerImage comes from small_check, centerImage from card_image, message from card_title and
 * button from card_button1. findRequiredView fails on any missing id, so the layout must contain
 * all six.
 */
package com.selrono.controlapp.view.cards.options;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class AddDeviceOptionCardViewNew$$ViewBinder<T extends AddDeviceOptionCardViewNew> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.card_image, "field 'centerImage'");
    target.centerImage = finder.castView(view, R.id.card_image, "field 'centerImage'");
    // small_check serves as the footer image here, the same id that AddDeviceOptionCardView binds
    // as its success check.
    view = finder.findRequiredView(source, R.id.small_check, "field 'footerImage'");
    target.footerImage = finder.castView(view, R.id.small_check, "field 'footerImage'");
    view = finder.findRequiredView(source, R.id.footer_count, "field 'footerText'");
    target.footerText = finder.castView(view, R.id.footer_count, "field 'footerText'");
    view = finder.findRequiredView(source, R.id.card_title, "field 'message'");
    target.message = finder.castView(view, R.id.card_title, "field 'message'");
    view = finder.findRequiredView(source, R.id.card_button1, "field 'button'");
    target.button = finder.castView(view, R.id.card_button1, "field 'button'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AddDeviceOptionCardViewNew> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Single-use: target is nulled after unbinding, so a second call throws instead of clearing
     * again.
     */
    @Override public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Must clear every field that bind assigned; a field bound above but left out here would keep
     * its view reachable after unbinding.
     */
    protected void unbind(T target) {
      target.logo = null;
      target.centerImage = null;
      target.footerImage = null;
      target.footerText = null;
      target.message = null;
      target.button = null;
    }
  }
}
