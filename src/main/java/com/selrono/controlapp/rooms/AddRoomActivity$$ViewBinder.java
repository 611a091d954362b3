/*
 * Connects AddRoomActivity's six view fields to views looked up by resource id in the source, and
 * returns an unbinder that sets them back to null. Each lookup calls findRequiredView and then
 * castView, passing a description of the field for their error messages. The unbinder works once:
 * after the first unbind its target is cleared, so a second call throws.
 */
package com.selrono.controlapp.rooms;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.SmallEditableListItemView;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;

public class AddRoomActivity$$ViewBinder<T extends com.selrono.controlapp.rooms.AddRoomActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title, "field 'titleText'");
    // The label and button ids resolve through the com.selrono.controlapp.pro R class, while the
    // title and room name ids use the app's own R class.
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.label, "field 'label'");
    target.label = finder.castView(view, com.selrono.controlapp.pro.R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.room_name, "field 'roomName'");
    target.roomName = finder.castView(view, R.id.room_name, "field 'roomName'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.positive_button, "field 'doneButton'");
    target.doneButton = finder.castView(view, com.selrono.controlapp.pro.R.id.positive_button, "field 'doneButton'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.negative_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, com.selrono.controlapp.pro.R.id.negative_button, "field 'cancelButton'");
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, com.selrono.controlapp.pro.R.id.backgroundImage, "field 'backgroundImage'");
    return unbinder;
  }

  /**
   * Separate hook so a subclass can return its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.selrono.controlapp.rooms.AddRoomActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a second unbind, since the target reference is dropped below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every bound field so the activity keeps no view references once unbound.
     */
    protected void unbind(T target) {
      target.titleText = null;
      target.label = null;
      target.roomName = null;
      target.doneButton = null;
      target.cancelButton = null;
      target.backgroundImage = null;
    }
  }
}
