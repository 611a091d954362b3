package com.selrono.uielements.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.selrono.savantelements.R;
import com.selrono.uielements.events.ViewTouchEvent;
import com.selrono.uielements.events.ViewTouchEventWire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An Auto Fit GridLayout is a view that will create a grid of rows based on
 * a maximum items per row based on the list of views.
 *
 * Views will be placed to fill up the whole row and change size depending on the stretch property.
 */
@SuppressWarnings("unused")
public class AutoFitGridLayout extends TableLayout {

    // Properties
    private List<View> mViewItems;
    private int mMaxRowItemCount;
    private int mFillOrder;
    private int mRowGravity;
    private int mMargin;

    private boolean mStretchCells;
    private boolean mStretchRowHeights;
    private Context mContext;
    private ViewTouchEvent mListener;
    private int mSelectorResource;

    public AutoFitGridLayout(Context context) {
        super(context);
        initAutoFitGridLayout(context, null);
    }

    public AutoFitGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFitGridLayout(context, attrs);
    }

    /**
     * Initialization of the grid layout.
     *
     * @param context : Context
     * @param attrs type Attributes Attributes
     */
    private void initAutoFitGridLayout(Context context, AttributeSet attrs) {
        mContext = context;
        mViewItems = new ArrayList<>();

        // init attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFitGridLayout);
        // 0 fills left to right and top to bottom; any other value fills in reverse.
        mFillOrder = a.getInt(R.styleable.AutoFitGridLayout_fillOrder, 0);
        mMaxRowItemCount = a.getInt(R.styleable.AutoFitGridLayout_maxRowItemCount, 5);
        mMargin = a.getDimensionPixelSize(R.styleable.AutoFitGridLayout_cellMargin, 0);
        mRowGravity = 0;
        mStretchCells = a.getBoolean(R.styleable.AutoFitGridLayout_stretchCells, false);
        mStretchRowHeights = a.getBoolean(R.styleable.AutoFitGridLayout_stretchRowHeights, true);
        mSelectorResource = a.getResourceId(R.styleable.AutoFitGridLayout_selectorResource, 0);

        // Columns grow or shrink so every row fits the table width.
        setStretchAllColumns(true);
        setShrinkAllColumns(true);
    }

    /**
     * Setter for the {@link #mStretchCells} flag.
     *
     * @param stretchCells The value to set.
     */
    public void setStretchCells(boolean stretchCells) {
        mStretchCells = stretchCells;
    }

    /**
     * Setter for the {@link #mRowGravity} parameter.
     *
     * @param rowGravity The gravity for all rows in the grid.
     */
    public void setRowGravity(int rowGravity) {
        mRowGravity = rowGravity;
    }

    /**
     * Setter for the {@link #mMargin} parameter.
     *
     * @param margin The margin for all views in the grid.
     */
    public void setCellMargin(int margin) {
        mMargin = margin;
    }

    /**
     * Setter for the {@link #mMaxRowItemCount} parameter.
     *
     * @param maxRowItemCount The max row item count for this grid view.
     */
    public void setMaxRowItemCount(int maxRowItemCount) {
        mMaxRowItemCount = maxRowItemCount;
    }

    /**
     * Setter for the {@link #mStretchRowHeights} flag.
     *
     * @param stretchRowHeights The value to set.
     */
    public void setStretchRowHeights(boolean stretchRowHeights) {
        mStretchRowHeights = stretchRowHeights;
    }

    /**
     * Getter for the max row item count
     *
     * @return The max row item count for this grid view.
     */
    public int getMaxRowItemCount() {
        return mMaxRowItemCount;
    }

    /**
     * Setter for the {@link #mFillOrder} parameter.
     *
     * @param fillOrder The fill order for this grid view.
     */
    public void setFillOrder(int fillOrder) {
        mFillOrder = fillOrder;
    }

    /**
     * Sets the resource to be set as the background of each view.
     *
     * @param selectorResource The background resource id, or 0 for none.
     */
    public void setSelectorResource(int selectorResource) {
        mSelectorResource = selectorResource;
    }

    /**
     * Sets the list of view items to add to the AutoFitGridLayout.
     * The method triggers a view refresh to add the new View Items.
     *
     * @param viewItems List of views
     */
    public void setViewItems(List<View> viewItems) {
        mViewItems = viewItems;
        resetView();
    }

    /**
     * Sets the list of view items to add to the AutoFitGridLayout.
     * The method doesn't trigger a view refresh to add the new View Items.
     *
     * @param viewItems List of views
     */
    public void setViewItemsWithoutRefresh(List<View> viewItems) {
        // The grid keeps showing the old views until resetView is called.
        mViewItems = viewItems;
    }

    public void setViewTouchEventListener(ViewTouchEvent listener) {
        mListener = listener;
        addViewTouchListeners();
    }

    /**
     * Add the listener to all views to capture the touch events and forward them to the manager for processing.
     */
    private void addViewTouchListeners() {
        if (mListener != null && mViewItems != null) {
            for (View item : mViewItems) {
                ViewTouchEventWire.enableViewTouchEvent(item, mListener, item.getId());
            }
        }
    }

    /**
     * Removed all previous views from the layout and re-creates the layout.
     */
    public void resetView() {

        // Remove all rows first.
        for (int i = 0; i < getChildCount(); ++i) {
            // Each row gives up its views so they can be added to new rows; a child that is not a
            // TableRow throws on the cast and is skipped.
            try {
                TableRow view = (TableRow) getChildAt(i);
                if (view != null) {
                    view.removeAllViews();
                }
            } catch (Exception ignored) {
            }
        }
        removeAllViews();

        // Build new rows.
        createViewRows();
    }

    /**
     * Creates view rows from {@link #mViewItems}.
     */
    private void createViewRows() {
        List<List<View>> rows = partitionViews(mViewItems);

        // With no items, the layout stays empty after removeAllViews.
        if (rows == null || rows.isEmpty()) {
            return;
        }

        int index = 0;
        if (mFillOrder == 0) { // LEFT to RIGHT / TOP to BOTTOM

            for (int i = 0; i < rows.size(); i++) {
                addRowToView(rows.get(i), index, i == rows.size() - 1);
                index++;
            }
        } else { // RIGHT to LEFT / BOTTOM to TOP

            // In reverse order, rows are added last-first, so the short row ends up on top; index
            // still counts added rows, so margins follow the row's position on screen.
            for (int i = rows.size() - 1; i >= 0; i--) {
                List<View> row = new ArrayList<>(rows.get(i));
                Collections.reverse(row);
                addRowToView(row, index, i == 0);
                index++;
            }
        }
    }

    /**
     * Creates a new row and adds the item views to it.
     *
     * @param items Is the list of views to be added to the row.
     * @param rowNumber Row index number.
     * @param isLastRow Defines if the row is the last to fill the view.
     */
    public void addRowToView(List<View> items, int rowNumber, boolean isLastRow) {
        // create new row
        TableRow tableRow = new TableRow(mContext);

        // set gravity?
        if (mRowGravity == Gravity.NO_GRAVITY || mStretchCells) {
            // when stretching, gravity is not needed.
        } else {
            tableRow.setGravity(mRowGravity);
        }

        int colNumber = 0;
        // add view to the row
        for (int i = 0; i < items.size(); i++) {
            TableRow.LayoutParams params = createRowParams(rowNumber, colNumber, isLastRow, (i == items.size() - 1));
            items.get(i).setLayoutParams(params);

            if (mListener != null) {
                // Listeners are attached again on every rebuild, so rebuilt views keep receiving
                // touch events.
                ViewTouchEventWire.enableViewTouchEvent(items.get(i), mListener, items.get(i).getId());
            }

            if (mSelectorResource != 0) {
                items.get(i).setBackgroundResource(mSelectorResource);
            }

            tableRow.addView(items.get(i));
            colNumber++;
        }

        // add row to myself
        this.addView(tableRow);
    }

    /**
     * Helps to create and set the parameters of the TableRow.
     *
     * @param rowIndex Row index number.
     * @param columnIndex Column index number.
     * @param lastRowFlag Defines if the view is on the last row.
     * @param lastColumn Defined if the view is on one of the end columns.
     * @return TableRow create with all the configuration.
     */
    private TableRow.LayoutParams createRowParams(int rowIndex, int columnIndex, boolean lastRowFlag, boolean lastColumn) {

        // Width 0 lets the weight set below, or the table's stretch and shrink, decide the cell
        // width.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);

        // Settings margins, might be needed for the first row.
        int left = 0, top, right, bottom;

        // Outer edges get double margin and inner edges half, so two neighbouring rows add up to
        // one margin. With mMargin 8: outer 16, gap 4 + 4 = 8. Odd margins round down, so 5 leaves
        // a gap of 4.
        if (rowIndex == 0 && lastRowFlag) { // one row only

            top = mMargin * 2;
            bottom = mMargin * 2;

        } else if (rowIndex == 0) {

            top = mMargin * 2;
            bottom = mMargin / 2;

        } else if (!lastRowFlag) { // regular row

            top = mMargin / 2;
            bottom = mMargin / 2;

        } else { // last row of a multi row grid

            top = mMargin / 2;
            bottom = mMargin * 2;
        }

        // Columns carry only a right margin after the first, so the gap between columns equals
        // mMargin; only a stretched row's last cell gets the double outer margin.
        if (columnIndex == 0 && lastColumn && mStretchCells) { // single stretched cell in the row

            left = mMargin * 2;
            right = mMargin * 2;

        } else if (columnIndex == 0) {

            left = mMargin * 2;
            right = mMargin;

        } else if (!lastColumn || !mStretchCells) { // a middle column, just use a single margin.

            right = mMargin;

        } else { // last column of a stretched row

            right = mMargin * 2;
        }

        // Only need to add the margins if we have a margin.
        if (mMargin != 0) {
            layoutParams.setMargins(left, top, right, bottom);
        }

        // Set weight for stretching cells
        if (mStretchCells) {
            layoutParams.weight = 1f;
        }

        return layoutParams;
    }

    /**
     * Partition the whole list of items in view rows.
     *
     * @param viewItems All items to be partition in rows
     * @return Partition on rows the whole list of view item.
     */
    private List<List<View>> partitionViews(List<View> viewItems) {

        List<List<View>> viewsItemsPartition = new ArrayList<>();

        if (viewItems == null || viewItems.isEmpty()) {
            return viewsItemsPartition;
        }

        // create rows to hold all the views.
        for (int i = 0; i < viewItems.size(); i += mMaxRowItemCount) {

            viewsItemsPartition.add(
                    viewItems.subList(i, Math.min(mMaxRowItemCount, viewItems.size() - i) + i));
        }

        return viewsItemsPartition;
    }

    @Override
    protected TableLayout.LayoutParams generateDefaultLayoutParams() {

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0);

        // Rows added without params get these; weight 1 with height 0 splits the height evenly
        // between rows.
        if (mStretchRowHeights) {
            params.weight = 1f;
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
        }
        return params;
    }
}
