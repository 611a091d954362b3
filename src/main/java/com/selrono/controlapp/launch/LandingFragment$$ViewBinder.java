/*
 * Binds eleven views found in a view source onto the matching fields of a LandingFragment, and
 * returns an Unbinder that later sets the same eleven fields back to null. For each field, bind
 * looks the view up by resource ID and then casts it to the field's type. The fields must not be
 * read before bind has run. unbind works once per binding; a second call throws
 * IllegalStateException. Subclasses can override createUnbinder to supply their own InnerUnbinder.
 */
package com.selrono.controlapp.launch;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class LandingFragment$$ViewBinder<T extends LandingFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder holds the target from the start, but it is returned only after every lookup
    // below succeeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required: the Butter Knife finder throws when the ID is absent from source,
    // so a layout missing any of these views fails here instead of leaving a null field. The
    // quoted field description is used only in those error messages.
    view = finder.findRequiredView(source, R.id.orientationButton, "field 'orientationButton'");
    // castView converts the found view to the field's declared type, so the view's class must
    // match that type.
    target.orientationButton = finder.castView(view, R.id.orientationButton, "field 'orientationButton'");
    view = finder.findRequiredView(source, R.id.btnPhoneDemo, "field 'mPhoneDemoButton'");
    target.mPhoneDemoButton = finder.castView(view, R.id.btnPhoneDemo, "field 'mPhoneDemoButton'");
    view = finder.findRequiredView(source, R.id.btnSystemsFound, "field 'mHostLabel'");
    target.mHostLabel = finder.castView(view, R.id.btnSystemsFound, "field 'mHostLabel'");
    view = finder.findRequiredView(source, R.id.btnSignIn, "field 'signInButton'");
    target.signInButton = finder.castView(view, R.id.btnSignIn, "field 'signInButton'");
    view = finder.findRequiredView(source, R.id.btnCreateAcct, "field 'createAccountButton'");
    target.createAccountButton = finder.castView(view, R.id.btnCreateAcct, "field 'createAccountButton'");
    view = finder.findRequiredView(source, R.id.btnBegin, "field 'beginButton'");
    target.beginButton = finder.castView(view, R.id.btnBegin, "field 'beginButton'");
    view = finder.findRequiredView(source, R.id.btnPanelDemo, "field 'mPanelDemoButton'");
    target.mPanelDemoButton = finder.castView(view, R.id.btnPanelDemo, "field 'mPanelDemoButton'");
    view = finder.findRequiredView(source, R.id.welcome_text, "field 'welcomeText'");
    target.welcomeText = finder.castView(view, R.id.welcome_text, "field 'welcomeText'");
    view = finder.findRequiredView(source, R.id.uid_text, "field 'uidText'");
    target.uidText = finder.castView(view, R.id.uid_text, "field 'uidText'");
    view = finder.findRequiredView(source, R.id.spinner_variant_select, "field 'variantSelectSpinner'");
    target.variantSelectSpinner = finder.castView(view, R.id.spinner_variant_select, "field 'variantSelectSpinner'");
    view = finder.findRequiredView(source, R.id.tv_variant_build, "field 'variantTextView'");
    target.variantTextView = finder.castView(view, R.id.tv_variant_build, "field 'variantTextView'");
    return unbinder;
  }

  /**
   * This is an override point, so a subclass can return an InnerUnbinder subclass that clears
   * extra state.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LandingFragment> implements Unbinder {
    /**
     * This is set to null after the first unbind, which is how a repeated call is detected.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind, or an unbind after the target was cleared, fails fast here instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind assigned, so the fragment no longer references those
     * views.
     */
    protected void unbind(T target) {
      target.orientationButton = null;
      target.mPhoneDemoButton = null;
      target.mHostLabel = null;
      target.signInButton = null;
      target.createAccountButton = null;
      target.beginButton = null;
      target.mPanelDemoButton = null;
      target.welcomeText = null;
      target.uidText = null;
      target.variantSelectSpinner = null;
      target.variantTextView = null;
    }
  }
}
