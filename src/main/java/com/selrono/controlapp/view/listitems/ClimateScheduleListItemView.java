/*
 * Shows one schedule entry as a selectable title row above up to five text rows, each of which
 * setRowData shows or hides. init inflates the layout and caches the row views, so every other
 * method depends on init having run first. setHolding appends a coloured holding label to the
 * current title. toggleButtonCheck and isButtonChecked pass straight through to the checked state
 * of the selectable title row.
 */
package com.selrono.controlapp.view.listitems;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;
import com.selrono.style.text.SavantFontTextView;

public class ClimateScheduleListItemView extends ListViewItem {

    /**
     * Title row that owns both the title text and the checked state that this view exposes.
     */
    private SelectableTextListItemView mSelectableTop;
    private SavantFontTextView mDataRowZero;
    private SavantFontTextView mDataRowOne;
    private SavantFontTextView mDataRowTwo;
    private SavantFontTextView mDataRowThree;
    private SavantFontTextView mDataRowFour;

    public ClimateScheduleListItemView(Context context) {
        super(context);
    }

    public ClimateScheduleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClimateScheduleListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        RelativeLayout.inflate(context, R.layout.schedule_choose_list_item_view, this);

        mSelectableTop = findViewById(R.id.selectable_top);

        // Row 0 is bound to the date view, and rows 1 to 4 to sp1 through sp4.
        mDataRowZero = findViewById(R.id.date);

        mDataRowOne = findViewById(R.id.sp1);
        mDataRowTwo = findViewById(R.id.sp2);
        mDataRowThree = findViewById(R.id.sp3);
        mDataRowFour = findViewById(R.id.sp4);
    }

    public void setItemTitle(String title) {
        getSelectableTop().setTitle(title);
    }

    public SelectableTextListItemView getSelectableTop() {
        return mSelectableTop;
    }

    /**
     * Rebuilds the title as the bare title, a space and the upper-cased holding string, then
     * colours only the appended part. For example, a 4-character title and a 7-character holding
     * string give 12 characters, and the span runs from 4 to 12.
     */
    public void setHolding() {
        TextView titleView = mSelectableTop.getTitleTextView();
        SpannableStringBuilder title = new SpannableStringBuilder(getSelectableTop().getItemTitle())
                .append(" ")
                .append(getResources().getString(R.string.holding).toUpperCase());
        // start is the length of the bare title, so the coloured span begins at the separating
        // space and covers the whole appended label.
        int start = getSelectableTop().getItemTitle().length();
        int end = title.toString().length();

        // The span is applied to a fresh plain-text copy, which is set on the title TextView
        // directly rather than through setTitle.
        Spannable sb = new SpannableString(title.toString());
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color04shade01)), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(sb);
    }

    /**
     * Maps row indexes 0 to 4 to the date and sp1 to sp4 views. A null value sets the row to GONE
     * so it takes no space, and a non-null value sets the text and makes the row visible. Any
     * other index does nothing.
     */
    public void setRowData(int row, String value) {
        switch (row) {
            case 0:
                if (value != null) {
                    mDataRowZero.setText(value);
                    mDataRowZero.setVisibility(View.VISIBLE);
                } else {
                    mDataRowZero.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (value != null) {
                    mDataRowOne.setText(value);
                    mDataRowOne.setVisibility(View.VISIBLE);
                } else {
                    mDataRowOne.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (value != null) {
                    mDataRowTwo.setText(value);
                    mDataRowTwo.setVisibility(View.VISIBLE);
                } else {
                    mDataRowTwo.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (value != null) {
                    mDataRowThree.setText(value);
                    mDataRowThree.setVisibility(View.VISIBLE);
                } else {
                    mDataRowThree.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (value != null) {
                    mDataRowFour.setText(value);
                    mDataRowFour.setVisibility(View.VISIBLE);
                } else {
                    mDataRowFour.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * The checked state lives only in the selectable title row, so this and isButtonChecked read
     * and change that one flag.
     */
    public void toggleButtonCheck() {
        mSelectableTop.toggle();
    }

    public boolean isButtonChecked() {
        return mSelectableTop.isChecked();
    }
}
