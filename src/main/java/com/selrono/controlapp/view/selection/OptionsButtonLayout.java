package com.selrono.controlapp.view.selection;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrono.controlapp.R;

/**
 * Radio-group style layout: at most one OptionsButton child is checked at a time, and the
 * selection is tracked by view id in mCheckedId.
 */
public class OptionsButtonLayout extends LinearLayout {

    private OnCheckedChangeListener mOnCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
    private PassThroughHierarchyChangeListener mPassThroughListener;

    private int mCheckedId = View.NO_ID;

    /**
     * Set while this class changes a child's checked state itself, so that CheckedStateTracker
     * ignores the callback the child fires back.
     */
    private boolean mProtectFromCheckedChange = false;

    public OptionsButtonLayout(Context context) {
        super(context);
        // Only the code-only constructor forces vertical; the XML constructor keeps the
        // orientation given in the attributes.
        setOrientation(VERTICAL);
        init();
    }

    public OptionsButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Styleable index 1 is read as the initially checked id and index 0 as the option labels.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OptionsButtonLayout, 0, android.R.style.Widget_CompoundButton_RadioButton);
        int value = attributes.getResourceId(1, View.NO_ID);
        if (value != View.NO_ID) {
            mCheckedId = value;
        }
        final CharSequence[] options = attributes.getTextArray(0);
        if (options != null) {
            setOptions(options);
        }
        attributes.recycle();
    }

    private void init() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        // Calls super directly because the override below only stores a listener in the
        // pass-through, so callers can never replace the internal one.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The caller's listener is chained behind the internal one rather than replacing it.
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checks the appropriate radio button as requested in the XML file
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, true);
            // The id is unchanged here; this call only notifies the listener of the XML selection,
            // with fromUser false.
            setCheckedId(mCheckedId, false);
        }
    }

    public void setOptions(CharSequence[] options) {
        setOptions(options, false);
    }

    public void setOptions(CharSequence[] options, boolean tallButtons) {
        // Removing children fires onChildViewRemoved, which detaches their checked listeners
        // before the new buttons are added.
        if (findViewById(mCheckedId) != null) {
            mCheckedId = View.NO_ID;
        }
        removeAllViews();
        int resId = tallButtons ? R.style.RoundedButton_Light_Choice_Tall : R.style.RoundedButton_Light_Choice_Small;
        for (CharSequence option: options) {
            OptionsButton button = new OptionsButton(getContext(), null, resId);
            button.setText(option);
            // The label doubles as the tag so check(CharSequence) can find the button; with
            // duplicate labels only the first match is found.
            button.setTag(option);
            addView(button);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A child that arrives already checked becomes the selection and unchecks the previous
        // one, keeping at most one checked.
        if (child instanceof OptionsButton) {
            final OptionsButton button = (OptionsButton) child;
            if (button.isChecked()) {
                if (button.getId() == View.NO_ID) {
                    button.setId(View.generateViewId());
                }
                if (mCheckedId != View.NO_ID) {
                    setCheckedStateForView(mCheckedId, false);
                }
                setCheckedId(button.getId(), false);
            }
        }
        super.addView(child, index, params);
    }

    public void check(CharSequence option) {
        View view = findViewWithTag(option);
        // An unknown label, or a button without an id, is a no-op.
        if (view != null && view.getId() != View.NO_ID) {
            check(view.getId());
        }
    }

    public void check(int id) {
        // Re-checking the current id returns without notifying. NO_ID falls through, so clearCheck
        // always notifies, passing a null view because findViewById(NO_ID) finds nothing.
        if (id != View.NO_ID && (id == mCheckedId)) {
            return;
        }

        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }

        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }

        // Changes made through code always report fromUser as false.
        setCheckedId(id, false);
    }

    private void setCheckedId(final int id, final boolean fromUser) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null && !mProtectFromCheckedChange) {
            mOnCheckedChangeListener.onCheckedChanged(this, findViewById(id), fromUser);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // The flag brackets setChecked so the child's own callback into CheckedStateTracker
        // returns early instead of re-entering selection.
        mProtectFromCheckedChange = true;
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof Checkable) {
            ((Checkable) checkedView).setChecked(checked);
        }
        mProtectFromCheckedChange = false;
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is {@link View#NO_ID}.</p>
     *
     * @return the unique id of the selected radio button in this group
     *
     * @see #check(int)
     * @see #clearCheck()
     *
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /**
     * <p>Clears the selection. When the selection is cleared, no radio button
     * in this group is selected and {@link #getCheckedRadioButtonId()} returns
     * {@link View#NO_ID}.</p>
     *
     * @see #check(int)
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        check(View.NO_ID);
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changes in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill both directions with weight 1, so they share the
        // layout's height equally.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * <p>This set of layout parameters defaults the width and the height of
     * the children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class use the value read from the XML file.</p>
     *
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        /**
         * A missing layout_width or layout_height falls back to WRAP_CONTENT instead of the error
         * LinearLayout raises.
         */
        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {

            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is null.</p>
         *
         * @param group the group in which the checked radio button has changed
         * @param checkedId the newly checked radio button
         * @param fromUser whether the change came from a click on a button
         */
        public void onCheckedChanged(OptionsButtonLayout group, View checkedId, boolean fromUser);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of LinearLayout.
        event.setClassName(OptionsButtonLayout.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(OptionsButtonLayout.class.getName());
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                return;
            }

            // isChecked is not read: any user toggle makes this button the recorded selection
            // after the previous one is unchecked.
            if (mCheckedId != View.NO_ID) {
                setCheckedStateForView(mCheckedId, false);
            }

            int id = button.getId();
            setCheckedId(id, true);
        }
    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows this layout to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class PassThroughHierarchyChangeListener implements
            OnHierarchyChangeListener {
        private OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {
            if (parent == OptionsButtonLayout.this && child instanceof OptionsButton) {
                // Selection is tracked by id, so every OptionsButton child needs one.
                if (child.getId() == View.NO_ID) {
                    // generates an id if it's missing
                    child.setId(View.generateViewId());
                }
                ((OptionsButton) child).setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            // Detached so a removed button no longer reports into this group.
            if (parent == OptionsButtonLayout.this && child instanceof OptionsButton) {
                ((OptionsButton) child).setOnCheckedChangeListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

}
