/*
 * Floats a row of buttons above a tapped pager item, with an optional left/right picker to switch
 * between scopes and a small arrow pointing at the item. Subclasses supply scopes and buttons
 * through the abstract getters. The base class reads screen position, width and slot index from
 * the arguments written by buildBundle, then sizes and places the window and rebuilds the row
 * whenever the scope changes. calculateParams must run before each build, because the row length
 * and slot range depend on the current scope. The dialog closes on pause or when no scope has any
 * button.
 */
package com.selrono.controlapp.dialogs;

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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.core.state.StateManager;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;

import java.util.Set;

@SuppressWarnings("unused")
public abstract class MicroInteractionGenericFragment extends DialogFragment implements StateManager.ContentStateProvider {

    /**
     * Argument keys written by buildBundle and read in onCreateDialog.
     */
    private static final String SOURCE_X = "source_x";
    private static final String SOURCE_Y = "source_y";
    private static final String SOURCE_WIDTH = "source_width";
    private static final String SOURCE_SELECTED_INDEX = "selected_index";
    private LinearLayout mLinearLayout;
    private ImageView mArrow;
    /**
     * Screen position of the tapped view; its width, mSourceWidth, is used as the width of one
     * pager slot in the offset arithmetic.
     */
    private int mSourceX;
    private int mSourceY;
    /**
     * Pager slot range from mStartIndex to mEndIndex covered by the row, and the tapped slot
     * between them; the range is set by calculateParams.
     */
    private int mStartIndex;
    private int mSourceIndex;
    private int mEndIndex;
    private int mRoomPickerHeight;
    private LinearLayout mContentLinearLayout;
    private LinearLayout mAssetLinearLayout;
    private LinearLayout mBottomSectionLinearLayout;
    /**
     * Index of the current scope; drives every getTopRowCount and getTopView call and wraps around
     * in onScopeChange.
     */
    protected int mTextSwitcherIndex;
    /**
     * Number of pager slots, reloaded from resources in calculateParams.
     */
    private int maxItemNum;
    /**
     * Height of the button row, ten grid rows; also used by getPositionY and subclasses.
     */
    protected int mButtonHeight;
    protected int mSourceWidth;

    @Override
    @NonNull
    public abstract Set<String> getStates();

    abstract protected String getScopeText(int scopeIndex);
    abstract protected int getScopeCount();
    abstract protected int getTopRowCount(int scopeIndex);
    /**
     * bottomView is the button index within the scope's row.
     */
    abstract protected View getTopView(int scopeIndex, int bottomView);

    /**
     * Captures the target view's on-screen position, width and tag; the tag must hold an Integer
     * slot index, because it is unboxed to int.
     */
    public static Bundle buildBundle(View targetView) {
        Bundle args = new Bundle();

        int[] position = new int[2];
        targetView.getLocationOnScreen(position);
        int sourceX = position[0];
        int sourceY = position[1];
        int sourceWidth = targetView.getWidth();

        args.putInt(SOURCE_X, sourceX);
        args.putInt(SOURCE_Y, sourceY);
        args.putInt(SOURCE_WIDTH, sourceWidth);
        args.putInt(SOURCE_SELECTED_INDEX, (int)targetView.getTag());
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onCreateDialog has already dismissed in this case, so no layout is built.
        if(noButtonsAvailable()) return super.onCreateView(inflater, container, savedInstanceState);

        mLinearLayout = new LinearLayout(getActivity());
        mContentLinearLayout = new LinearLayout(getActivity());
        mAssetLinearLayout = new LinearLayout(getActivity());
        mBottomSectionLinearLayout = new LinearLayout(getActivity());
        // The arrow must exist before calculateParams, which sets its layout params and image.
        mArrow = new ImageView(getActivity());

        // Computes button height and the slot range used by the section builders and
        // setDialogPosition below.
        calculateParams();
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mAssetLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mAssetLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams linearLayoutParamsWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams linearLayoutParamsMatch= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        // Final structure: the outer vertical layout holds the bordered content box with the arrow
        // below it; the content box holds the button row over the optional scope picker.
        mLinearLayout.setLayoutParams(linearLayoutParamsWrap);
        mContentLinearLayout.setLayoutParams(linearLayoutParamsWrap);
        mContentLinearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.microinteraction_layout_divider_vertical));
        mContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mAssetLinearLayout.setLayoutParams(linearLayoutParamsWrap);
        mBottomSectionLinearLayout.setLayoutParams(linearLayoutParamsMatch);
        mAssetLinearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.microinteraciton_layout_divider));
        mAssetLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        buildTopSection();
        // The picker appears only with more than one scope.
        if (scopePickerAvailable()) buildBottomSection();
        mContentLinearLayout.addView(mAssetLinearLayout);
        mContentLinearLayout.addView(mBottomSectionLinearLayout);
        mContentLinearLayout.setBackgroundResource(R.drawable.dialog_border);
        mLinearLayout.addView(mContentLinearLayout);
        mLinearLayout.addView(mArrow);
        // Places the window using the slot range and heights computed by calculateParams.
        setDialogPosition();

        return mLinearLayout;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Read here, before any view is built; onCreateView and setDialogPosition rely on these
        // values.
        mSourceX = getArguments().getInt(SOURCE_X);
        mSourceY = getArguments().getInt(SOURCE_Y);
        mSourceWidth = getArguments().getInt(SOURCE_WIDTH);
        mSourceIndex = getArguments().getInt(SOURCE_SELECTED_INDEX);

        if(noButtonsAvailable()) {
            dismiss();
        } else {
            // requestFeature has to come before the dialog gets content; the transparent window
            // background leaves only the dialog_border drawable visible.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Screen coordinates are captured once at creation, and any pause closes the dialog.
        dismiss();
    }

    /**
     * b true steps forward and false steps back, both wrapping: with 3 scopes, forward from 2
     * gives (2+1)%3 = 0 and back from 0 gives 2.
     */
    protected void onScopeChange(TextSwitcher textSwitcher, boolean b) {
        if (b) {
            mTextSwitcherIndex = (mTextSwitcherIndex + 1) % getScopeCount();
        } else if (mTextSwitcherIndex == 0) {
            mTextSwitcherIndex = getScopeCount()-1;
        } else {
            mTextSwitcherIndex--;
        }
        textSwitcher.setText(getScopeText(mTextSwitcherIndex));
        // The rebuild picks up the new scope's buttons, then the provider is registered again with
        // the state store.
        rebuildElements();
        updateContentStates();
    }

    /**
     * Picks the button width. If the row fits and has fewer than 3 buttons with the picker shown,
     * buttons share the full width. If it fits otherwise, each button is one source width less a
     * divider, so the row and its dividers fit the sources' width. If the
     * row exceeds the pager count, the content spans the width minus one column on each side and
     * the buttons share it equally. This also resets container layout params on every call.
     */
    private LinearLayout.LayoutParams getTopButtonsParams() {
        int maxItemNum = getResources().getInteger(R.integer.services_pager_items_count);
        if (getTopRowCount(mTextSwitcherIndex) <= maxItemNum) {
            mContentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            if (getTopRowCount(mTextSwitcherIndex) < 3 && scopePickerAvailable()) {
                mAssetLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                return new LinearLayout.LayoutParams(0,
                        mButtonHeight, 1f);
            } else {
                mAssetLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                // Width depends on the divider width of mAssetLinearLayout, so its divider
                // drawable must be set before the first call, as onCreateView does.
                return new LinearLayout.LayoutParams(
                        mSourceWidth - mAssetLinearLayout.getDividerWidth(),
                        mButtonHeight);
            }
        } else {
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.leftMargin = DimenUtils.columns(getContext(),1);
            contentParams.rightMargin = DimenUtils.columns(getContext(), 1);
            mContentLinearLayout.setLayoutParams(contentParams);
            mAssetLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    ));

            return new LinearLayout.LayoutParams(0,
                    mButtonHeight, 1f);
        }
    }

    /**
     * Searches only the button row; findViewWithTag returns null when no view has the tag.
     */
    protected View findTopRowViewByTag(String tag) {
        return mAssetLinearLayout.findViewWithTag(tag);
    }

    /**
     * pos is the button index; the row's children are the FrameLayout wrappers, since dividers are
     * drawn, not added as children.
     */
    protected void setElementClickable(int pos, boolean clickable) {
        mAssetLinearLayout.getChildAt(pos).setClickable(clickable);
    }

    protected void rebuildElements() {
        // Before onCreateView there is nothing to rebuild, so calls from state updates at that
        // point are ignored.
        if (getView() != null) {
            // Both sections are emptied first so buttons and picker controls are not added twice.
            mAssetLinearLayout.removeAllViews();
            mBottomSectionLinearLayout.removeAllViews();
            // Recomputed because the new scope can have a different button count, which moves the
            // slot range and the arrow.
            calculateParams();
            buildTopSection();
            if (scopePickerAvailable()) buildBottomSection();
            setDialogPosition();
        }
    }

    private void buildTopSection() {
        // Each button is a FrameLayout wrapper around the subclass view; the wrapper gets the
        // click listener and the shared background.
        for (int i = 0; i < getTopRowCount(mTextSwitcherIndex); i++) {
            FrameLayout button = new FrameLayout(getContext());
            button.addView(getTopView(mTextSwitcherIndex, i));
            button.setBackgroundResource(R.drawable.asset_button);
            // Copied into a final local so each listener reports its own index.
            final int finalI = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnTopRowClicked(finalI);
                }
            });
            LinearLayout.LayoutParams cp = getTopButtonsParams();
            mAssetLinearLayout.addView(button, cp);
        }
    }

    /**
     * No-op hook; subclasses override it to act on a tap at the given index.
     */
    protected void handleOnTopRowClicked(int index) {

    }

    /**
     * Builds left arrow, scope title and right arrow in that order; the arrows step the scope back
     * and forward through onScopeChange.
     */
    private void buildBottomSection() {
        ImageButton leftButton = new ImageButton(getContext());
        LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        leftButton.setImageResource(R.drawable.ic_left_48);
        leftButton.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.color03shade02), PorterDuff.Mode.MULTIPLY);
        leftButton.setBackgroundResource(R.drawable.asset_button);
        leftButton.setId(View.generateViewId());
        leftButton.setLayoutParams(leftButtonParams);

        LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        ImageButton rightButton = new ImageButton(getActivity());
        rightButton.setImageResource(R.drawable.ic_right_48);
        rightButton.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.color03shade02), PorterDuff.Mode.MULTIPLY);
        rightButton.setBackgroundResource(R.drawable.asset_button);
        rightButton.setId(View.generateViewId());
        rightButton.setLayoutParams(rightButtonParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
        textParams.gravity = Gravity.CENTER_VERTICAL;

        // The factory must be set before setText, which writes into the switcher's next child
        // view; each child shows the title in two lines, all caps, ellipsized in the middle.
        final TextSwitcher roomName = new TextSwitcher(getActivity());
        roomName.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                SavantFontTextView switcherTextView = new SavantFontTextView(getActivity());
                switcherTextView.setTypeface(SavantFont.regular);
                switcherTextView.setGravity(Gravity.CENTER);
                switcherTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                switcherTextView.setLines(2);
                switcherTextView.setTextColor(getResources().getColor(R.color.color03shade01));
                switcherTextView.setAllCaps(true);
                switcherTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources()
                        .getDimensionPixelSize(R.dimen.caption1));
                return switcherTextView;
            }
        });
        roomName.setText(getScopeText(mTextSwitcherIndex));
        roomName.setLayoutParams(textParams);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScopeChange(roomName, false);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onScopeChange(roomName, true);
            }
        });

        mBottomSectionLinearLayout.addView(leftButton);
        mBottomSectionLinearLayout.addView(roomName);
        mBottomSectionLinearLayout.addView(rightButton);
    }

    @SuppressLint("RtlHardcoded")
    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        // TOP|LEFT gravity makes params.x and params.y offsets from the top-left corner.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = getPositionX();
        params.y = getPositionY(mSourceY, scopePickerAvailable());
        window.setAttributes(params);
    }

    private int getPositionX() {
        // Moves the dialog left by the slots between the first covered slot and the tapped one;
        // e.g. source x 600, width 150, source index 3 and start index 1 give 600 - 2*150 = 300.
        return mSourceX - ((mSourceIndex - mStartIndex) * mSourceWidth);
    }

    /**
     * Puts the dialog above the source: subtracts the button row, the picker when shown and the
     * status bar, then adds back one grid row. E.g. sourceY 900, row 200, picker 140, status bar
     * 60 and one grid row 20 give 900-200-140-60+20 = 520.
     */
    private int getPositionY(int sourceY, boolean scopePickerAvailable) {
        if(scopePickerAvailable) {
            return sourceY - mButtonHeight - mRoomPickerHeight - getStatusBarHeight() + DimenUtils.rows(getActivity(),1);
        } else {
            return sourceY - mButtonHeight - getStatusBarHeight() + DimenUtils.rows(getActivity(),1);
        }
    }

    /**
     * Sets button and picker heights, the slot range and the arrow; must run again whenever the
     * scope changes.
     */
    private void calculateParams() {
        maxItemNum = getResources().getInteger(R.integer.services_pager_items_count);

        mButtonHeight = DimenUtils.rows(getActivity(), 10);
        mRoomPickerHeight = DimenUtils.rows(getActivity(), 7);

        int count = getTopRowCount(mTextSwitcherIndex);
        // With a picker and fewer than three buttons the range still spans three slots, matching
        // the full-width row chosen in getTopButtonsParams.
        if (count < 3 && scopePickerAvailable()) count = 3;
        mStartIndex = mSourceIndex;
        mEndIndex = count + mSourceIndex - 1;

        // A range running past the last slot is shifted left by the overflow. E.g. 5 slots, source
        // index 3 and 4 buttons: end 3+4-1 = 6, overflow 6-4 = 2, so start becomes 1 and end 4.
        if (mEndIndex > maxItemNum - 1) {
            count = mEndIndex - (maxItemNum - 1);
            mStartIndex = mSourceIndex - count;
            mEndIndex = mEndIndex - count;
        }

        // No arrow params are set when the current scope has no buttons.
        if (getTopRowCount(mTextSwitcherIndex) > 0) {
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DimenUtils.columns(getActivity(),2), DimenUtils.rows(getActivity(),1));
            if (getTopRowCount(mTextSwitcherIndex) <= maxItemNum) {
                // The margins centre the two-column arrow under the source: the distance to the
                // source slot's centre minus one column. With the example above, width 150 and one
                // column 20, the left margin is 2*150+75-20 = 355 and the right is 1*150+75-20 =
                // 205.
                arrowParams.setMargins((((mSourceIndex-mStartIndex) * mSourceWidth) + (mSourceWidth/2))-DimenUtils.columns(getActivity(),1), 0,
                        (((mEndIndex-mSourceIndex) * mSourceWidth) + (mSourceWidth/2))-DimenUtils.columns(getActivity(),1), 0);
            } else {
                // With more buttons than slots, the margins are measured from slot 0 instead of
                // from the start index.
                arrowParams.setMargins((mSourceWidth * mSourceIndex) + (mSourceWidth/2), 0,
                        ((maxItemNum-mSourceIndex) * mSourceWidth) + (mSourceWidth/2), 0);
            }
            mArrow.setLayoutParams(arrowParams);
            mArrow.setImageResource(R.drawable.ic_micro_arrow_40);
            mArrow.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.color01shade04), PorterDuff.Mode.MULTIPLY);
        }
    }

    private boolean scopePickerAvailable() {
        return getScopeCount() > 1;
    }

    /**
     * Also true when there are no scopes at all.
     */
    private boolean noButtonsAvailable() {
        for (int i = 0; i < getScopeCount(); i++) {
            if (getTopRowCount(i) > 0){
                return false;
            }
        }
        return true;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Reads the platform's status bar height; 0 when the resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Registers this object as a content-state provider with the shared state store; the dialog
     * subclass removes it in onStop.
     */
    public void updateContentStates() {
        Savant.states.addContentStates(this);
    }
}
