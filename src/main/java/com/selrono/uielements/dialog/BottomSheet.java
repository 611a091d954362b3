package com.selrono.uielements.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.selrono.elements.utillities.ThemeUtils;
import com.selrono.layoutmanagers.WrapLinearLayoutManager;
import com.selrono.savantelements.R;

/**
 * Class contains the interface for our {@link BottomSheet}
 * It extends {@link Dialog} and is shown at the bottom of the window.
 * It also includes a RecyclerView and a pinned header.
 * The Sheet View Controller is another interface method that is to be used in the {@link Builder}.
 */
public class BottomSheet extends Dialog {

    protected BottomSheet(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Create the view and set the contents of the {@link BottomSheet}
     * If you are interested in having a small x for exiting the menus
     * just pass in a boolean when creating the builder.
     *
     * @param builder
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void init(Builder builder) {
        // Stays false unless a controller supplies a non-empty adapter, so the close button never
        // appears when the builder's own adapter is used.
        boolean hasItems = false;
        View containerView = getLayoutInflater().inflate(R.layout.view_bottom_sheet_dialog_container, null);

        FrameLayout pinnedContainer = containerView.findViewById(R.id.pinned_view);
        FrameLayout titleContainer = containerView.findViewById(R.id.pinned_title);

        //Styling of the background of the Dialog
        if (builder.mBackgroundColorSet) {
            // The builder's colour is used only when one was set; otherwise the theme's
            // colorBackground applies.
            containerView.setBackgroundColor(builder.mBackgroundColor);
        } else {
            containerView.setBackgroundResource(ThemeUtils.resolveResourceId(getContext(), android.R.attr.colorBackground));
        }

        //Recycler View is set up here. Just call the bottomSheetController to populate it.
        RecyclerView recyclerView = containerView.findViewById(R.id.recycler_view);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // With change animations off, a notifyItemChanged rebinds the row in place instead of
        // cross-fading between two copies.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Adapter content changes do not re-measure the RecyclerView itself. The sheet's height
        // comes from the window layout set below.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getContext()));

        //If the Controller is created and if our adapter has items, then true or false will be returned.
        if (builder.mSheetViewController != null) {
            // A controller takes precedence. The builder's dismiss listener, adapter and pinned
            // view are ignored in this branch.
            SheetViewController controller = builder.mSheetViewController;

            // The controller gets both show and dismiss callbacks, which lets it start and stop
            // work tied to the sheet being visible.
            setOnShowListener(controller);
            setOnDismissListener(controller);

            RecyclerView.Adapter adapter = controller.onCreateAdapter();

            // Check to see here is the adapter exists and if it has items to persist
            hasItems = !(adapter == null || adapter.getItemCount() <= 0);

            // A null or empty adapter is still attached; it only keeps the close button hidden.
            recyclerView.setAdapter(adapter);

            // In this branch the pinned view is added unconditionally, so the controller must
            // return a view.
            pinnedContainer.addView(controller.onCreatePinnedView(getLayoutInflater(), pinnedContainer));

            // The pinned title is only used together with a controller.
            if (builder.pinnedTitle != null) {
                titleContainer.addView(builder.pinnedTitle);
                titleContainer.setVisibility(View.VISIBLE);
            }
        } else {
            setOnDismissListener(builder.mOnDismissListener);
            recyclerView.setAdapter(builder.mAdapter);

            if (builder.mPinnedView != null) {
                pinnedContainer.addView(builder.mPinnedView);
            }
        }

        if (builder.mItemTouchHelper != null) {
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(builder.mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        //Option to stack the items from the bottom
        if (builder.mStackBottom) {
            // The cast relies on the manager set above being a LinearLayoutManager.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            linearLayoutManager.setStackFromEnd(true);
        }

        //Now that the dialog is set, set to default
        setCancelable(builder.mCancelable);
        // One flag governs both the back key and touches outside the sheet.
        setCanceledOnTouchOutside(builder.mCancelable);
        setOnCancelListener(builder.mOnCancelListener);

        //This will change based on how the buttons react
        if (builder.mOnKeyListener != null) {
            // Only replaced when given, so the dialog's default key handling stays otherwise.
            setOnKeyListener(builder.mOnKeyListener);
        }

        //Set everything to the content
        setContentView(containerView);

        //Sets the height of the dialog
        if (builder.dialogHeightSet) {
            // The height is in pixels, or a LayoutParams constant such as MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2), which are passed through.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, builder.dialogHeight);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //Gravity to bottom is because it is a sheet
        getWindow().setGravity(Gravity.BOTTOM);

        //Show the close button only when requested and the list has items
        if (builder.downButtonVisible && hasItems) {
            // Looked up on the dialog, so this only works after setContentView above.
            ImageView bottomButton = findViewById(R.id.closeButton);
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setOnClickListener(v -> dismiss());
        }
    }


    /**
     * Collects the options that init applies to a new BottomSheet. Options left unset mean
     * "use the default".
     */
    public static class Builder {
        private Context mContext;
        private int mTheme;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private SheetViewController mSheetViewController;
        private RecyclerView.Adapter mAdapter;
        private View mPinnedView;
        private View pinnedTitle;
        private boolean mStackBottom = false;
        private ItemTouchHelper.Callback mItemTouchHelper;
        private int mBackgroundColor = -1;
        private boolean mBackgroundColorSet = false;
        private int dialogHeight = -1;
        private boolean dialogHeightSet = false;
        private boolean downButtonVisible = false;

        /**
         * Create an instance for the BottomSheet Builder
         *
         * @param context
         * @param themeId
         */
        public Builder(Context context, @StyleRes int themeId) {
            mContext = context;
            mTheme = themeId;
        }

        public Builder showDownButton(boolean show) {
            downButtonVisible = show;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setSheetViewController(SheetViewController controller) {
            mSheetViewController = controller;
            return this;
        }

        public Builder setStackFromBottom(Boolean stack) {
            // A null Boolean throws NullPointerException when unboxed here.
            mStackBottom = stack;
            return this;
        }

        /**
         * This title will be added below the top container in a FrameLayout
         *
         * @param titleView
         * @return
         */
        public Builder setPinnedTitle(View titleView) {
            pinnedTitle = titleView;
            return this;
        }

        /**
         * This sets the height of the dialog to a certain amount.
         * The value is passed to the window layout as pixels.
         *
         *
         * @param height
         * @return
         **/
        public Builder setDialogHeight(int height) {
            dialogHeight = height;
            dialogHeightSet = true;
            return this;
        }


        /**
         * Set the BottomSheet background color.
         *
         * @param bgColor
         * @return
         */
        public Builder setBackgroundColor(int bgColor) {
            // Takes a colour resource id, not a colour. It is resolved at once against the
            // builder's context.
            mBackgroundColor = mContext.getResources().getColor(bgColor);
            mBackgroundColorSet = true;
            return this;
        }

        /**
         * Returns a create instance of the BottomSheet
         *
         * @return
         */
        public BottomSheet create() {
            // Every call builds a fresh dialog from the builder's current state.
            BottomSheet dialog = new BottomSheet(mContext, mTheme);
            dialog.init(this);
            return dialog;
        }

        /**
         * Creates the BottomSheet and shows it
         *
         * @return
         */
        public BottomSheet show() {
            BottomSheet dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
