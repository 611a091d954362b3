/*
 * Shows a list of selectable items as a dialog pinned to the bottom of the screen, sliding the
 * list in while the root background fades in. Callers configure it through chained setters and
 * hand over the item list before calling showDialog, because onCreateView, onStart and the adapter
 * all read those fields. Tapping an item, tapping the background or pressing back runs
 * dismissWithAnimation, which plays the reverse animations and then notifies the listener with the
 * chosen item, if any, before dismissing. The isAnimating flag is shared by every dismissal path
 * so that only the first one acts while the slide-out runs.
 */
package com.selrono.uielements;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.itemDecoration.DividerItemDecoration;
import com.selrono.savantelements.R;
import com.selrono.style.text.SavantFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * S is the caller's item type, so the listener receives the same objects that were passed to
 * setSheetItems without casting.
 */
public class BottomSheetSimple<S extends BottomSheetSimple.SheetItem> extends DialogFragment {

    /**
     * Used as the FragmentManager tag both when showing and when looking the sheet up, so every
     * instance shares one tag.
     */
    private static final String TAG = BottomSheetSimple.class.getSimpleName();
    private SheetItemListAdapter mAdapter;
    private RecyclerView mList;

    private List<S> mSheetItems;
    private BottomSheetListener<S> mListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private TransitionDrawable mRootTransition;
    private ViewGroup mBottomLayout;

    /**
     * Set true when the slide-out starts and false when it ends; item clicks, background taps and
     * back presses are ignored while it is true.
     */
    private boolean isAnimating = false;

    private int listDividerMargin = 0;
    private boolean listDividerVisible = true;
    private int listFadeLength = 0;
    /**
     * A negative value means onCreateView replaces it with half the screen height.
     */
    private int listMarginTop = -1;
    private int listMarginBottom = 0;

    /**
     * Pixel height of each row, also used to size the list; left at 0, the list is given a height
     * of 0.
     */
    private int itemHeight;
    private int itemImageSize;
    /**
     * Applied in pixels (COMPLEX_UNIT_PX), not scaled points.
     */
    private int itemTextSize;
    private Drawable itemActiveImageDrawable;
    private Drawable itemPartiallyActiveImageDrawable;

    /**
     * The setters take effect only if called before the view and rows are created, since the
     * values are read there and not re-read later.
     */
    public BottomSheetSimple<S> setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public BottomSheetSimple<S> setItemImageSize(int itemImageSize) {
        this.itemImageSize = itemImageSize;
        return this;
    }

    public BottomSheetSimple<S> setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
        return this;
    }

    public BottomSheetSimple<S> setItemActiveImageDrawable(Drawable itemActiveImageDrawable) {
        this.itemActiveImageDrawable = itemActiveImageDrawable;
        return this;
    }

    public BottomSheetSimple<S> setItemPartiallyActiveImageDrawable(Drawable itemPartiallyActiveImageDrawable) {
        this.itemPartiallyActiveImageDrawable = itemPartiallyActiveImageDrawable;
        return this;
    }

    public BottomSheetSimple<S> setListDividerMargin(int listDividerMargin) {
        this.listDividerMargin = listDividerMargin;
        return this;
    }

    public BottomSheetSimple<S> setListDividerVisible(boolean listDividerVisible) {
        this.listDividerVisible = listDividerVisible;
        return this;
    }

    public BottomSheetSimple<S> setListMarginTop(int listMarginTop) {
        this.listMarginTop = listMarginTop;
        return this;
    }

    public BottomSheetSimple<S> setListMarginBottom(int listMarginBottom) {
        this.listMarginBottom = listMarginBottom;
        return this;
    }

    public BottomSheetSimple<S> setListFadeLength(int listFadeLength) {
        this.listFadeLength = listFadeLength;
        return this;
    }

    /**
     * The list is kept by reference and must be non-null before the sheet is shown, as size() is
     * called on it in onCreateView, onStart and the adapter; later edits need notifyItemChanged or
     * notifyDataSetChanged.
     */
    public BottomSheetSimple<S> setSheetItems(List<S> sheetItems) {
        this.mSheetItems = sheetItems;
        return this;
    }

    public BottomSheetSimple<S> setListener(BottomSheetListener<S> listener) {
        this.mListener = listener;
        return this;
    }

    public BottomSheetSimple<S> setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists from onCreate on, so the notify methods can be called after that
        // point even before the view is built.
        mAdapter = new SheetItemListAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Let the list fill the available space when all items would not fit on screen
        int posMargin = itemHeight + listMarginBottom;
        // Runs after onCreateView and overrides the fixed height set there; e.g. 10 items at 100px
        // with a bottom margin of 0 give 1000 + 100 = 1100, which is at least a 1080px screen, so
        // the list switches to MATCH_PARENT.
        if (mSheetItems.size() * itemHeight + posMargin >= getScreenHeight()) {
            mList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Anchors the dialog window to the bottom edge.
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_sub_service_selector, container, false);

        mList = rootView.findViewById(R.id.service_list);
        mList.setFadingEdgeLength(listFadeLength);

        // Only when visible is a divider added, inset by listDividerMargin on each row.
        if (listDividerVisible) {
            DividerItemDecoration divider = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
            divider.setListDividerPadding(listDividerMargin);
            mList.addItemDecoration(divider);
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLayoutManager);
        mList.setHasFixedSize(true);
        mList.setAdapter(mAdapter);

        mBottomLayout = rootView.findViewById(R.id.bottom_layout);
        RelativeLayout.LayoutParams mBottomParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();

        if (listMarginTop < 0) {
            // Example: a 1920px screen gives a top margin of 960px, so the sheet starts halfway
            // down.
            listMarginTop = (int) (ScreenUtils.getScreenSize(getActivity()).y / 2f);
        }

        mBottomParams.setMargins(0, listMarginTop, 0, listMarginBottom);

        // Sizes the list to exactly its rows, e.g. 3 items at 120px give 360px; onStart may widen
        // this to MATCH_PARENT.
        int height = mSheetItems.size() * itemHeight;
        mList.getLayoutParams().height = height;

        Animation mSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_fast);
        // The slide-in is attached rather than started, so it plays when the bottom layout is next
        // drawn.
        mBottomLayout.setAnimation(mSlideIn);


        // The cast expects the layout's root background to be a TransitionDrawable; it fades over
        // 300ms here and is reversed over 300ms in dismissWithAnimation.
        mRootTransition = ((TransitionDrawable)rootView.getBackground());
        mRootTransition.startTransition(300);

        // A tap on the root, outside the list rows, closes the sheet with no selected item.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAnimating) {
                    dismissWithAnimation(null);
                }
            }
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent, untitled theme lets the fading root background show; back is overridden
        // so it animates out instead of closing at once.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (!isAnimating) {
                    dismissWithAnimation(null);
                }
            }
        };

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the host closes the sheet immediately, with no animation and no selection
        // callback.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Every dismissal path ends here, so the external listener is told once the sheet is gone
        // however it was closed.
        super.onDismiss(dialogInterface);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialogInterface);
        }
    }

    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the same list that was set, not a copy.
     */
    public List<? extends SheetItem> getItems() {
        return mSheetItems;
    }

    /**
     * A null selectedItem means the sheet closes without calling the listener. The listener runs
     * only after the slide-out ends, and dismiss is posted to the bottom layout so it runs on a
     * later pass of the message loop instead of inside the animation callback.
     */
    public void dismissWithAnimation(final S selectedItem) {
        Animation mSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom_fast);
        mRootTransition.reverseTransition(300);
        mBottomLayout.setAnimation(mSlideOut);
        mSlideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                if (mListener != null && selectedItem != null) {
                    mListener.onSheetItemSelected(selectedItem);
                }
                mBottomLayout.post(BottomSheetSimple.this::dismiss);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * False when the manager is null or holds no fragment under the shared tag.
     */
    public static boolean isActive(FragmentManager fragmentManager) {
        return fragmentManager != null && getActiveDialog(fragmentManager) != null;
    }

    /**
     * Calling this while a sheet is already attached does nothing, so repeated taps on a trigger
     * do not stack sheets.
     */
    public void showDialog(FragmentManager fragmentManager) {
        if (!isActive(fragmentManager)) {
            show(fragmentManager, TAG);
        }
    }

    /**
     * Returns null when the manager is null, no fragment has the tag, or the fragment under the
     * tag is not a BottomSheetSimple; the item type B is not checked.
     */
    public static <B extends SheetItem> BottomSheetSimple<B> getActiveDialog(FragmentManager fragmentManager) {
        BottomSheetSimple<B> dialog = null;
        if (fragmentManager != null) {
            try {
                dialog = ((BottomSheetSimple<B>)fragmentManager.findFragmentByTag(TAG));
            } catch (Exception e) {

            }
        }
        return dialog;
    }

    /**
     * Height in pixels of the default display, compared in onStart against the summed row heights.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        return p.y;
    }

    /**
     * Reads the outer sheet's items and sizing fields directly, so it must not be used apart from
     * its sheet.
     */
    public class SheetItemListAdapter extends SavantRecyclerAdapter<SheetItemListAdapter.SheetItemViewHolder> {
        @Override
        public SheetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.sub_service_list_item, parent, false);
            // Each row is forced to itemHeight, matching the list height computed from the same
            // value.
            itemView.getLayoutParams().height = itemHeight;
            return new SheetItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SheetItemViewHolder holder, int position) {
            SheetItem item = mSheetItems.get(position);
            holder.title.setText(item.label());
            // Rows are recycled, so each case sets visibility explicitly; without the GONE branch
            // an inactive item could show a dot left from an earlier binding.
            switch (item.status()) {
                case ACTIVE:
                    holder.activeDot.setVisibility(View.VISIBLE);
                    holder.activeDot.setImageDrawable(itemActiveImageDrawable);
                    break;

                case PARTIALLY_ACTIVE:
                    holder.activeDot.setVisibility(View.VISIBLE);
                    holder.activeDot.setImageDrawable(itemPartiallyActiveImageDrawable);
                    break;

                case INACTIVE:
                    holder.activeDot.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mSheetItems.size();
        }

        @Override
        public void onHolderClicked(RecyclerView.ViewHolder holder) {
            super.onHolderClicked(holder);

            // Clicks during the slide-out are dropped; otherwise the clicked item is passed
            // through so the listener receives it after the animation.
            if (!isAnimating) {
                dismissWithAnimation(mSheetItems.get(holder.getAdapterPosition()));
            }
        }

        public class SheetItemViewHolder extends ClickHolder {
            public SavantFontTextView title;
            public ImageView activeDot;

            public SheetItemViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);

                // A single line ending in an ellipsis keeps long labels from growing the row
                // beyond its fixed height.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
                title.setSingleLine();
                title.setEllipsize(TextUtils.TruncateAt.END);

                activeDot = itemView.findViewById(R.id.active_service_dot);
                ViewGroup.LayoutParams lp = activeDot.getLayoutParams();

                // The dot is kept square, itemImageSize pixels on each side.
                lp.height = itemImageSize;
                lp.width = itemImageSize;

                // A default image only; onBindViewHolder sets the drawable per status.
                activeDot.setImageDrawable(itemActiveImageDrawable);
            }
        }
    }

    /**
     * Each string resource id serves both as resId and, resolved, as the title; every item starts
     * active.
     */
    public static List<SimpleSheetItem> createActionList(Context context, int[] stringResources) {
        List<SimpleSheetItem> actionItems = new ArrayList<>();
        for (int stringResId : stringResources) {
            actionItems.add(new SimpleSheetItem(stringResId, context.getString(stringResId), true));
        }
        return actionItems;
    }

    public static List<SimpleSheetItem> createActionList(String[] actionStrings, int[] iconResources) {
        List<SimpleSheetItem> actionItems = new ArrayList<>();
        // If the arrays differ in length the result is an empty list, not a partial one.
        if (actionStrings.length == iconResources.length) {
            for (int i = 0; i < actionStrings.length; i++) {
                actionItems.add(new SimpleSheetItem(iconResources[i], actionStrings[i], true));
            }
        }
        return actionItems;
    }

    /**
     * Reports only ACTIVE or INACTIVE, never PARTIALLY_ACTIVE; the title-only constructor leaves
     * isActive false and resId 0, so such items show no dot.
     */
    public static class SimpleSheetItem implements SheetItem {
        public String title;
        public boolean isActive;
        public int resId;
        public Object object;

        public SimpleSheetItem(String title) {
            this.title = title;
        }

        public SimpleSheetItem(int resId, String title, boolean isActive) {
            this.resId = resId;
            this.title = title;
            this.isActive = isActive;
        }

        @Override
        public String label() {
            return title;
        }

        @Override
        public SheetStatus status() {
            return isActive ? SheetStatus.ACTIVE : SheetStatus.INACTIVE;
        }
    }

    /**
     * label() supplies the row text and status() chooses the dot: shown with the active or partial
     * drawable, or hidden.
     */
    public interface SheetItem {
        String label();
        SheetStatus status();
    }

    /**
     * Called at most once per sheet, after the slide-out ends and before the dismiss runs.
     */
    public interface BottomSheetListener<S> {
        void onSheetItemSelected(S item);
    }

    public enum SheetStatus {
        ACTIVE,
        INACTIVE,
        PARTIALLY_ACTIVE
    }
}
