/*
 * Binds the four views of NameCollisionSceneFragment from an inflated layout into its fields, and
 * clears them again through the returned Unbinder. bind looks up each view by id with
 * findRequiredView, casts it to the field's type and assigns it. The unbinder holds the target
 * until unbind is called once; it then nulls the fields and drops the target.
 */
package com.selrono.controlapp.scenes.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;

public class NameCollisionSceneFragment$$ViewBinder<T extends NameCollisionSceneFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.instructions, "field 'instructions'");
    target.instructions = (SavantFontTextView) finder.castView(view, R.id.instructions, "field 'instructions'");
    view = finder.findRequiredView(source, R.id.scene_name, "field 'sceneName'");
    target.sceneName = (EditText) finder.castView(view, R.id.scene_name, "field 'sceneName'");
    view = finder.findRequiredView(source, R.id.header, "field 'toolbar'");
    target.toolbar = (SavantToolbar) finder.castView(view, R.id.header, "field 'toolbar'");
    // The button's id comes from a different R class than the other three ids. The quoted string
    // only names the field in Butter Knife's error if the view is missing or has the wrong type.
    view = finder.findRequiredView(source, com.selrono.controlapp.pro.R.id.positive_button, "field 'button'");
    target.button = (SavantFontButton) finder.castView(view, com.selrono.controlapp.pro.R.id.positive_button, "field 'button'");
    return unbinder;
  }

  /**
   * This is a protected factory, so a subclass can return its own InnerUnbinder whose unbind(T)
   * clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NameCollisionSceneFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This check makes unbind single-use: the target is nulled right after the fields are
      // cleared, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.instructions = null;
      target.sceneName = null;
      target.toolbar = null;
      target.button = null;
    }
  }
}
