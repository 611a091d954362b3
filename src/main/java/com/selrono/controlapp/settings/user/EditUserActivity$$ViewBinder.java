/*
 * Looks up each view of the edit-user screen by resource id, checks its type and stores it in the
 * matching public field of an EditUserActivity. bind returns an InnerUnbinder that holds the
 * activity, and its unbind later nulls those same fields. The activity calls
 * ButterKnife.bind(this) in onCreate after setContentView, so every id used here must exist in
 * that layout before any bound field is read.
 */
package com.selrono.controlapp.settings.user;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.EditableListItemView;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;

/**
 * Binds fourteen views into the target activity. The field names in the description strings appear
 * only in error messages when a lookup or cast fails.
 */
public class EditUserActivity$$ViewBinder<T extends EditUserActivity> implements ViewBinder<T> {
  /**
   * Each view is found with findRequiredView and type-checked with castView before the field is
   * assigned, so a missing id or wrong view class fails here rather than later. The background
   * image id comes from the pro package's R class, matching the annotation on the activity field.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookups so that it can be returned after all fields are
    // set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.user_image, "field 'mUserImage'");
    finder.castView(view, R.id.user_image, "field 'mUserImage'");
    target.mUserImage = (ImageView)view;
    view = finder.findRequiredView(source, R.id.alert_image, "field 'mAlertImage'");
    finder.castView(view, R.id.alert_image, "field 'mAlertImage'");
    target.mAlertImage = (ImageView)view;
    view = finder.findRequiredView(source, R.id.unverified_button, "field 'mUnverifiedButton'");
    finder.castView(view, R.id.unverified_button, "field 'mUnverifiedButton'");
    target.mUnverifiedButton = (Button)view;
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'mBackgroundImage'");
    finder.castView(view, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'mBackgroundImage'");
    target.mBackgroundImage = (ImageView)view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmailView'");
    finder.castView(view, R.id.email, "field 'mEmailView'");
    target.mEmailView = (EditableListItemView)view;
    view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstNameView'");
    finder.castView(view, R.id.first_name, "field 'mFirstNameView'");
    target.mFirstNameView = (EditableListItemView)view;
    view = finder.findRequiredView(source, R.id.last_name, "field 'mLastNameView'");
    finder.castView(view, R.id.last_name, "field 'mLastNameView'");
    target.mLastNameView = (EditableListItemView)view;
    view = finder.findRequiredView(source, R.id.change_passcode, "field 'mChangePasscode'");
    finder.castView(view, R.id.change_passcode, "field 'mChangePasscode'");
    target.mChangePasscode = (MultiTextListItemView)view;
    view = finder.findRequiredView(source, R.id.enable_passcode, "field 'mEnableUserPasscode'");
    finder.castView(view, R.id.enable_passcode, "field 'mEnableUserPasscode'");
    target.mEnableUserPasscode = (SelectableTextListItemView)view;
    view = finder.findRequiredView(source, R.id.rooms, "field 'mRoomAccess'");
    finder.castView(view, R.id.rooms, "field 'mRoomAccess'");
    target.mRoomAccess = (MultiTextListItemView)view;
    view = finder.findRequiredView(source, R.id.services, "field 'mServiceAccess'");
    finder.castView(view, R.id.services, "field 'mServiceAccess'");
    target.mServiceAccess = (MultiTextListItemView)view;
    view = finder.findRequiredView(source, R.id.manage_users, "field 'mAdminRights'");
    finder.castView(view, R.id.manage_users, "field 'mAdminRights'");
    target.mAdminRights = (SelectableTextListItemView)view;
    view = finder.findRequiredView(source, R.id.access_remote, "field 'mRemoteAccess'");
    finder.castView(view, R.id.access_remote, "field 'mRemoteAccess'");
    target.mRemoteAccess = (SelectableTextListItemView)view;
    view = finder.findRequiredView(source, R.id.notifications, "field 'mNotifications'");
    finder.castView(view, R.id.notifications, "field 'mNotifications'");
    target.mNotifications = (SelectableTextListItemView)view;
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can return an InnerUnbinder subclass whose unbind(T) clears
   * further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the bound activity until unbind is called once, then drops it.
   */
  protected static class InnerUnbinder<T extends EditUserActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first call makes a second unbind throw IllegalStateException
     * instead of clearing the fields twice.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind assigned, so the activity no longer holds references to its
     * views.
     */
    protected void unbind(T target) {
      target.mUserImage = null;
      target.mAlertImage = null;
      target.mUnverifiedButton = null;
      target.mBackgroundImage = null;
      target.mEmailView = null;
      target.mFirstNameView = null;
      target.mLastNameView = null;
      target.mChangePasscode = null;
      target.mEnableUserPasscode = null;
      target.mRoomAccess = null;
      target.mServiceAccess = null;
      target.mAdminRights = null;
      target.mRemoteAccess = null;
      target.mNotifications = null;
    }
  }
}
