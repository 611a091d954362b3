/*
 * Builds a floating dialog with a row of buttons sized and placed in line with a tapped source
 * view. An arrow at the bottom points at that source, and when the presenter has more than one
 * scope a back, text and forward scope picker sits between the buttons and the arrow. The caller
 * passes buildBundle(source) as the arguments. onCreateDialog reads the source's position, width
 * and slot index from them. Then onCreateView nests the LinearLayouts, calculateParams works out
 * the row's start and end slots and the arrow margins, and setDialogPosition moves the window.
 * Subclasses supply each button's view through getTopView, and the presenter supplies counts,
 * texts and click handling.
 */
package com.selrono.controlapp.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.controlapp.application.ControlDialogFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

import nucleus5.factory.RequiresPresenter;

/**
 * Generic dialog showing a row of micro buttons next to the source view, with an arrow
 * pointing at the source and an optional scope picker below the buttons.
 */

@RequiresPresenter(MicroInteractionPresenter.class)
public abstract class MicroInteractionFragment<V extends MicroInteractionPresenter> extends ControlDialogFragment<V> implements MicroInteractionPresenter.OnScopeChangeListener {

    /**
     * Argument keys written by buildBundle and read back in onCreateDialog.
     */
    private static final String SOURCE_X = "source_x";
    private static final String SOURCE_Y = "source_y";
    private static final String SOURCE_WIDTH = "source_width";

    /**
     * Outer vertical layout holding the bordered content and, below it, the arrow; this is the
     * view onCreateView returns.
     */
    private LinearLayout mLinearLayout;
    private LinearLayout mContentLinearLayout;

    /**
     * The button row, and the row beneath it that holds the scope picker when there is one.
     */
    private LinearLayout mAssetLinearLayout;
    private LinearLayout mClimateLinearLayout;

    private ImageView mArrow;

    /**
     * Pixel heights set in calculateParams: 10 rows per button and 7 rows for the scope picker;
     * both feed the vertical window offset.
     */
    private int mRoomPickerHeight;
    protected int mButtonHeight;

    private static final String SOURCE_SELECTED_INDEX = "selected_index";

    /**
     * Inclusive slot range the top row covers out of maxItemNum slots; it starts at the clicked
     * slot and is shifted left when it would pass the last slot.
     */
    private int mStartIndex;
    private int mEndIndex;

    private int maxItemNum;
    private int mSourceIndex;
    /**
     * Screen position and width of the source view, in pixels; mSourceWidth is also the width of
     * one slot, so buttons line up with the source grid.
     */
    private int mSourceX;
    private int mSourceY;
    protected int mSourceWidth;

    /**
     * Records the source's on-screen top-left corner and width, plus its tag as the slot index.
     * The tag must be an Integer: a null tag or a tag of another type makes the cast throw.
     */
    public static Bundle buildBundle(View source) {
        Bundle bundle = new Bundle();

        int[] location = new int[2];
        source.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = source.getWidth();

        bundle.putInt(SOURCE_X, x);
        bundle.putInt(SOURCE_Y, y);
        bundle.putInt(SOURCE_WIDTH, width);
        bundle.putInt(SOURCE_SELECTED_INDEX, (int) source.getTag());

        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no buttons in any scope the custom layout is skipped; onCreateDialog has already
        // called dismiss for this case.
        if (getPresenter().noButtonsAvailable()) return super.onCreateView(inflater, container, savedInstanceState);

        mLinearLayout = new LinearLayout(getActivity());
        mContentLinearLayout = new LinearLayout(getActivity());

        mAssetLinearLayout = new LinearLayout(getActivity());
        mClimateLinearLayout = new LinearLayout(getActivity());

        mArrow = new ImageView(getActivity());

        // Must run before either section is built, because it sets mButtonHeight, mStartIndex and
        // the arrow's params, which the button params and later steps use.
        calculateParams();

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mAssetLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mAssetLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mLinearLayout.setLayoutParams(params);
        mContentLinearLayout.setLayoutParams(params);

        // The divider drawables separate the button row from the picker row, and adjacent buttons
        // from each other.
        mContentLinearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.microinteraction_layout_divider_vertical));
        mContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        mAssetLinearLayout.setLayoutParams(params);
        mClimateLinearLayout.setLayoutParams(params);

        mAssetLinearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.microinteraciton_layout_divider));
        mAssetLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // getTopButtonsParams, called for each button in here, may replace the params just set on
        // mContentLinearLayout and mAssetLinearLayout.
        buildTopSection();

        if (getPresenter().scopePickerAvailable()) buildBottomSection();

        // Lets the presenter's scope arrows call rebuildElementsOnScopeChange on this fragment.
        getPresenter().setOnScopeChangeListener(this);

        mContentLinearLayout.addView(mAssetLinearLayout);
        mContentLinearLayout.addView(mClimateLinearLayout);

        mContentLinearLayout.setBackgroundResource(R.drawable.dialog_border);
        mLinearLayout.addView(mContentLinearLayout);
        mLinearLayout.addView(mArrow);

        // getDialog() is available here because DialogFragment calls onCreateDialog before
        // onCreateView.
        setDialogPosition();

        return mLinearLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Arguments are read here rather than in onCreateView, because onCreateDialog runs first
        // and calculateParams needs mSourceIndex.
        mSourceX = getArguments().getInt(SOURCE_X);
        mSourceY = getArguments().getInt(SOURCE_Y);
        mSourceWidth = getArguments().getInt(SOURCE_WIDTH);
        mSourceIndex = getArguments().getInt(SOURCE_SELECTED_INDEX);

        // With no buttons the dialog is dismissed at once, but a dialog is still returned because
        // this method must not return null.
        if (getPresenter().noButtonsAvailable()) {
            dismiss();
            return dialog;
        }

        // The title feature is requested before any content is set, as Window.requestFeature
        // requires. The transparent window background leaves only the dialog_border drawable and
        // the arrow visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means a resumed screen does not show the dialog again at the source
        // position captured in the arguments.
        dismiss();
    }

    /**
     * Picks the size of one top-row button and, as a side effect, resizes the row containers. It
     * is called once per button, so each button gets its own params object. The case depends on
     * the top-row count n compared with the slot count.
     */
    private LinearLayout.LayoutParams getTopButtonsParams() {
        int maxNumItems = getResources().getInteger(R.integer.services_pager_items_count);
        LinearLayout.LayoutParams topButtonParams;

        if (getPresenter().getTopRowCountFromIndex() <= maxNumItems) {
            // Used for full view rows with less than 3 micro buttons, to expand the microinteraction
            // to include roomPicker text which would normally exceed the width.
            if (getPresenter().getTopRowCountFromIndex() < 3 && getPresenter().scopePickerAvailable()) {
                // The scope picker row is three source widths wide when n < 3, so n = 2 weighted
                // buttons stretch to roughly 1.5 source widths each.
                topButtonParams = new LinearLayout.LayoutParams(0, mButtonHeight, 1);
                mAssetLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Each button is exactly one slot wide, so n buttons cover slots mStartIndex
                // through mEndIndex.
                topButtonParams = new LinearLayout.LayoutParams(mSourceWidth, mButtonHeight);
                mAssetLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // LinearLayout 1 column from each side of the source
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DimenUtils.columns(getContext(), 1f);
            params.rightMargin = DimenUtils.columns(getContext(), 1f);
            mContentLinearLayout.setLayoutParams(params);
            mAssetLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Here there are more buttons than slots, so the buttons share the inset width equally
            // by weight.
            topButtonParams = new LinearLayout.LayoutParams(0, mButtonHeight, 1);
        }

        return topButtonParams;
    }

    /**
     * Searches the top row and its descendants for a view whose tag equals the given one, and
     * returns null if there is none.
     */
    @Nullable
    protected View findTopRowViewByTag(String tag) {
        return mAssetLinearLayout.findViewWithTag(tag);
    }

    /**
     * The int is used as a child position in the top row, which is the button index given to
     * getTopView, so it must lie in 0..n-1.
     */
    protected void setElementClickable(int tag, boolean value) {
        mAssetLinearLayout.getChildAt(tag).setClickable(value);
    }

    /**
     * Returns the content for button buttonIndex in the scope at textSwitcherIndex. It is called
     * again for every button on each build, and its result is added to a new FrameLayout, so it
     * must return a view that has no parent.
     */
    protected abstract View getTopView(int textSwitcherIndex, int buttonIndex);

    @Override
    public void rebuildElementsOnScopeChange() {
        if (getView() != null) {
            mAssetLinearLayout.removeAllViews();
            mClimateLinearLayout.removeAllViews();
            calculateParams();
            buildTopSection();
            if (getPresenter().scopePickerAvailable()) {
                buildBottomSection();
            }
        }
    }

    private void buildTopSection() {
        // finalI copies the loop index because the lambda needs an effectively final value; the
        // presenter receives the button's index within the row.
        for (int i = 0; i < getPresenter().getTopRowCountFromIndex(); i++) {
            FrameLayout buttonContainer = new FrameLayout(getContext());
            buttonContainer.addView(getTopView(getPresenter().getTextSwitcherIndex(), i));
            buttonContainer.setBackgroundResource(R.drawable.asset_button);

            int finalI = i;
            buttonContainer.setOnClickListener(v -> getPresenter().handleOnTopRowClicked(finalI));

            mAssetLinearLayout.addView(buttonContainer, getTopButtonsParams());
        }
    }

    private void buildBottomSection() {
        // The picker row is back button, scope text and forward button. Both arrow buttons are one
        // source width, and the text width comes from getScopeTextWidth: with a source width of
        // 100 px and 5 buttons the text gets 300 px, so the row is 500 px, the same as the button
        // row.
        ImageButton backButton = new ImageButton(getContext());
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(mSourceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        backButton.setImageResource(R.drawable.ic_left_48);
        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // users of ic_left_48.
        backButton.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.color03shade02), PorterDuff.Mode.MULTIPLY);
        backButton.setBackgroundResource(R.drawable.asset_button);
        backButton.setId(View.generateViewId());
        backButton.setLayoutParams(backButtonParams);

        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(mSourceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageButton rightArrow = new ImageButton(getActivity());
        rightArrow.setImageResource(R.drawable.ic_right_48);
        rightArrow.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.color03shade02), PorterDuff.Mode.MULTIPLY);
        rightArrow.setBackgroundResource(R.drawable.asset_button);
        rightArrow.setId(View.generateViewId());
        rightArrow.setLayoutParams(rightParams);

        int width = getPresenter().getScopeTextWidth(mSourceWidth);

        LinearLayout.LayoutParams roomTextParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        roomTextParams.gravity = Gravity.CENTER_VERTICAL;

        TextSwitcher roomPicker = new TextSwitcher(getActivity());
        // TextSwitcher asks the factory for both of its child views, so the outgoing and incoming
        // text share this style.
        roomPicker.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                SavantFontTextView textView = new SavantFontTextView(getActivity());
                textView.setTypeface(SavantFont.regular);
                textView.setGravity(Gravity.CENTER);
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                textView.setLines(2);
                textView.setTextColor(getResources().getColor(R.color.color03shade01));
                textView.setAllCaps(true);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.caption1));
                return textView;
            }
        });

        roomPicker.setText(getPresenter().getScopeTextFromIndex());
        roomPicker.setLayoutParams(roomTextParams);

        // The presenter sets the new text on this switcher and then calls back for a rebuild. The
        // rebuilt row creates a fresh switcher that reads the same text from
        // getScopeTextFromIndex.
        backButton.setOnClickListener(v -> getPresenter().onScopeChange(roomPicker, false));
        rightArrow.setOnClickListener(v -> getPresenter().onScopeChange(roomPicker, true));

        mClimateLinearLayout.addView(backButton);
        mClimateLinearLayout.addView(roomPicker);
        mClimateLinearLayout.addView(rightArrow);
    }

    @SuppressLint("RtlHardcoded")
    private void setDialogPosition() {
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        layoutParams.x = getPositionX();
        layoutParams.y = getPositionY(mSourceY, getPresenter().scopePickerAvailable());

        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Shifts left by the slots that lie between the start slot and the source. For example, a
     * source at x 400 and 100 px wide, at slot 4 with the start shifted to 2, gives 400 - 2*100 =
     * 200.
     */
    private int getPositionX() {
        return mSourceX - (mSourceIndex - mStartIndex) * mSourceWidth;
    }

    /**
     * Lifts the window top above the source by the button row, plus the picker when shown, then
     * moves it back down one row. The status bar height is subtracted because getLocationOnScreen
     * counts from the top of the screen. Example: 800 - 200 - 140 - 50 + 20 = 430 with a picker.
     */
    private int getPositionY(int source, boolean includeRoomPicker) {
        int yPosition = 0;
        if (includeRoomPicker) {
            yPosition = source - mButtonHeight - mRoomPickerHeight - getStatusBarHeight() + DimenUtils.rows(getActivity(), 1);
        } else {
            yPosition = source - mButtonHeight - getStatusBarHeight() + DimenUtils.rows(getActivity(), 1);
        }

        return yPosition;
    }

    /**
     * Recomputes sizes, the slot range and the arrow params for the current scope. Example: 5
     * slots, clicked slot 3, 4 buttons gives end 4+3-1 = 6, which is 2 past slot 4, so start
     * becomes 1 and end becomes 4.
     */
    private void calculateParams() {
        maxItemNum = getResources().getInteger(R.integer.services_pager_items_count);

        mButtonHeight = DimenUtils.rows(getActivity(), 10);
        mRoomPickerHeight = DimenUtils.rows(getActivity(), 7);

        // mSourceIndex starts with the clicked micro button and increments to the right.
        int viewCount = getPresenter().getTopRowCountFromIndex();

        // A picker row is at least three slots wide (back, text, forward), so the range and arrow
        // are computed for that wider dialog.
        if (viewCount < 3 && getPresenter().scopePickerAvailable()) {
            viewCount = 3;
        }

        mStartIndex = mSourceIndex;

        // Starting index is the clicked item. If the row would run past the last
        // available slot, shift the start and end indices left to fit.
        mEndIndex = viewCount + mStartIndex - 1;

        if (mEndIndex > maxItemNum - 1) {
            int compensation = mEndIndex - (maxItemNum - 1);
            mStartIndex = mSourceIndex - compensation;
            mEndIndex = mEndIndex - compensation;
        }

        // With no buttons in this scope the arrow keeps its previous params and image.
        if (getPresenter().getTopRowCountFromIndex() > 0) {
            // Create the arrow for pointing towards the clicked button
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.columns(getActivity(), 2), DimenUtils.rows(getActivity(), 1));

            // Set the Margins of the arrow to match the clicked item.
            if (getPresenter().getTopRowCountFromIndex() <= maxItemNum) {
                // Centres the two-column arrow under the source slot. The left margin is the slots
                // before the source plus half a slot, minus one column, which is half the arrow's
                // width; the right margin mirrors this from mEndIndex. Example: width 100, source
                // 3, start 1, column 10 gives 200 + 50 - 10 = 240.
                params.setMargins((((mSourceIndex - mStartIndex) * mSourceWidth) + (mSourceWidth / 2) - DimenUtils.columns(getActivity(), 1)), 0,
                        (((mEndIndex - mSourceIndex) * mSourceWidth) + (mSourceWidth / 2) - DimenUtils.columns(getActivity(), 1)), 0);
            } else {
                // With more buttons than slots the margins count from slot 0 instead of
                // mStartIndex.
                params.setMargins(((mSourceWidth * mSourceIndex) + (mSourceWidth / 2)), 0, (((maxItemNum - mSourceIndex) * mSourceWidth) + (mSourceWidth / 2)), 0);
            }

            mArrow.setLayoutParams(params);
            mArrow.setImageResource(R.drawable.ic_micro_arrow_40);
            mArrow.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.color01shade04), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimen by name and returns 0 when no such resource
     * exists, which leaves the y position unadjusted.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * These layout getters return null before onCreateView builds the dialog, and also when it
     * returned early because there were no buttons.
     */
    public LinearLayout getmLinearLayout() {
        return mLinearLayout;
    }

    public LinearLayout getmContentLinearLayout() {
        return mContentLinearLayout;
    }

    public LinearLayout getmAssetLinearLayout() {
        return mAssetLinearLayout;
    }

    public LinearLayout getmClimateLinearLayout() {
        return mClimateLinearLayout;
    }

    public ImageView getmArrow() {
        return mArrow;
    }
}
