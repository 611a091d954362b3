/*
 * Connects the edit screen's views to the activity's fields and later clears them. bind looks up
 * each required view by id, casts it to the field's type and stores it on the target, then returns
 * an InnerUnbinder that holds the target. Calling unbind nulls the same five fields, and a second
 * call throws.
 */
package com.selrono.controlapp.scenes;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.ImagePickerListItemView;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;

public class SceneSettingsEditActivity$$ViewBinder<T extends SceneSettingsEditActivity> implements ViewBinder<T> {
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name describes the field
    // in that failure.
    view = finder.findRequiredView(source, R.id.name, "field 'mNameRow'");
    view = finder.castView(view, R.id.name, "field 'mNameRow'");
    target.mNameRow = (EditText) view;
    view = finder.findRequiredView(source, R.id.image_picker_row, "field 'mImageRow'");
    view = finder.castView(view, R.id.image_picker_row, "field 'mImageRow'");
    target.mImageRow = (ImagePickerListItemView) view;
    view = finder.findRequiredView(source, R.id.fade_time_row, "field 'mFadeTimeRow'");
    view = finder.castView(view, R.id.fade_time_row, "field 'mFadeTimeRow'");
    target.mFadeTimeRow = (MultiTextListItemView) view;
    view = finder.findRequiredView(source, R.id.global_scene, "field 'mGlobalSceneRow'");
    view = finder.castView(view, R.id.global_scene, "field 'mGlobalSceneRow'");
    target.mGlobalSceneRow = (SelectableTextListItemView) view;
    // There is no castView step here because mFooter is declared as a plain View.
    view = finder.findRequiredView(source, R.id.navigation_bar, "field 'mFooter'");
    target.mFooter = view;
    return unbinder;
  }

  /**
   * Because it is protected, a subclass of this binder can override it to return an InnerUnbinder
   * that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SceneSettingsEditActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that has already been used, so unbinding twice throws
      // instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mNameRow = null;
      target.mImageRow = null;
      target.mFadeTimeRow = null;
      target.mGlobalSceneRow = null;
      target.mFooter = null;
    }
  }
}
