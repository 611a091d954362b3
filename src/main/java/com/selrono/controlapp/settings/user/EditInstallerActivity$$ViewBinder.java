/*
 * Connects the sixteen view fields of EditInstallerActivity to their views in the layout and
 * clears them again. bind looks up each id in source through the Finder, casts the view to the
 * field's declared type and stores it on the target. It then returns an InnerUnbinder that holds
 * the target. Calling unbind on that object nulls the same sixteen fields. unbind works once per
 * bind; a second call finds the target already cleared and throws.
 */
package com.selrono.controlapp.settings.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

/**
 * The type parameter lets the same binder serve the activity or any subclass of it, since every
 * field is reached through T.
 */
public class EditInstallerActivity$$ViewBinder<T extends EditInstallerActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is built before any lookup. If a required view is missing, the exception leaves
    // bind before the unbinder is returned, and some fields may already be set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name is only text for the error that Finder raises when the id is absent or
    // the view has the wrong type; it does not pick the field.
    view = finder.findRequiredView(source, R.id.installer_image, "field 'mInstallerImage'");
    target.mInstallerImage = finder.castView(view, R.id.installer_image, "field 'mInstallerImage'");
    // backgroundImage, positive_button and negative_button come from the
    // com.selrono.controlapp.pro R class, while the other ids come from the app's own R. Every one
    // of them must exist in the layout that was inflated, or bind fails.
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.castView(view, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'mBackgroundImage'");
    view = finder.findRequiredView(source, R.id.installer_name, "field 'mInstallerNameView'");
    target.mInstallerNameView = finder.castView(view, R.id.installer_name, "field 'mInstallerNameView'");
    view = finder.findRequiredView(source, R.id.installer_email, "field 'mInstallerEmailView'");
    target.mInstallerEmailView = finder.castView(view, R.id.installer_email, "field 'mInstallerEmailView'");
    view = finder.findRequiredView(source, R.id.installer_phone, "field 'mInstallerPhoneView'");
    target.mInstallerPhoneView = finder.castView(view, R.id.installer_phone, "field 'mInstallerPhoneView'");
    view = finder.findRequiredView(source, R.id.installer_user_name, "field 'mInstallerUserNameView'");
    target.mInstallerUserNameView = finder.castView(view, R.id.installer_user_name, "field 'mInstallerUserNameView'");
    view = finder.findRequiredView(source, R.id.installer_user_email, "field 'mInstallerUserEmailView'");
    target.mInstallerUserEmailView = finder.castView(view, R.id.installer_user_email, "field 'mInstallerUserEmailView'");
    view = finder.findRequiredView(source, R.id.monitoring_option, "field 'mMonitoringOptionButton'");
    target.mMonitoringOptionButton = finder.castView(view, R.id.monitoring_option, "field 'mMonitoringOptionButton'");
    view = finder.findRequiredView(source, R.id.monitoring_description, "field 'mMonitoringDescription'");
    target.mMonitoringDescription = finder.castView(view, R.id.monitoring_description, "field 'mMonitoringDescription'");
    view = finder.findRequiredView(source, R.id.system_access_option, "field 'mSystemAccessOptionButton'");
    target.mSystemAccessOptionButton = finder.castView(view, R.id.system_access_option, "field 'mSystemAccessOptionButton'");
    view = finder.findRequiredView(source, R.id.expires, "field 'mExpiresDropDown'");
    target.mExpiresDropDown = finder.castView(view, R.id.expires, "field 'mExpiresDropDown'");
    view = finder.findRequiredView(source, R.id.system_access_description, "field 'mSystemAccessDescription'");
    target.mSystemAccessDescription = finder.castView(view, R.id.system_access_description, "field 'mSystemAccessDescription'");
    view = finder.findRequiredView(source, R.id.delete_installer, "field 'mDeleteInstallerButton'");
    target.mDeleteInstallerButton = finder.castView(view, R.id.delete_installer, "field 'mDeleteInstallerButton'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.positive_button, "field 'mSaveButton'");
    target.mSaveButton = finder.castView(view, com.selrono.controlapp.pro.R.id.positive_button, "field 'mSaveButton'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.negative_button, "field 'mCancelButton'");
    target.mCancelButton = finder.castView(view, com.selrono.controlapp.pro.R.id.negative_button, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.validation_container, "field 'mValidationContainer'");
    target.mValidationContainer = finder.castView(view, R.id.validation_container, "field 'mValidationContainer'");
    return unbinder;
  }

  /**
   * This protected hook lets a subclass binder return its own unbinder, for example one that also
   * clears fields the subclass adds.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the target only until unbind. Clearing the fields afterwards lets the views be collected
   * along with their layout.
   */
  protected static class InnerUnbinder<T extends EditInstallerActivity> implements Unbinder {
    /**
     * Set to null once unbinding is done, so it also marks that the bindings are already gone.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A repeated unbind gets here with a null target and throws instead of clearing the fields a
      // second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the same fields in the same order that bind assigns them. A subclass can override this
     * to clear more fields and call super.
     */
    protected void unbind(T target) {
      target.mInstallerImage = null;
      target.mBackgroundImage = null;
      target.mInstallerNameView = null;
      target.mInstallerEmailView = null;
      target.mInstallerPhoneView = null;
      target.mInstallerUserNameView = null;
      target.mInstallerUserEmailView = null;
      target.mMonitoringOptionButton = null;
      target.mMonitoringDescription = null;
      target.mSystemAccessOptionButton = null;
      target.mExpiresDropDown = null;
      target.mSystemAccessDescription = null;
      target.mDeleteInstallerButton = null;
      target.mSaveButton = null;
      target.mCancelButton = null;
      target.mValidationContainer = null;
    }
  }
}
