/*
 * Shows three text fields inflated from a layout, kept in a list whose indexes 0 to 2 are the
 * field ids setText accepts. Style keys 2 and 3 apply the inherited primary text color and button
 * typeface to every field, and the constructor runs both once before setting the text size from a
 * dimension resource.
 */
package com.selrono.uielements.security;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.selrono.savantelements.R;
import com.selrono.uielements.common.UIElementOld;

import java.util.ArrayList;
import java.util.List;

public class SecurityFeedbackArea extends UIElementOld {

    private List<TextView> mTextViews;

    /**
     * Starts false, so a first call with false changes nothing and the third field keeps its
     * gravity from the layout.
     */
    private boolean bottomFieldsGrouped;

    public SecurityFeedbackArea(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.security_feedback_area, this, true);

        mTextViews = new ArrayList<>();
        mTextViews.add((TextView)findViewById(R.id.textView1));
        mTextViews.add((TextView)findViewById(R.id.textView2));
        mTextViews.add((TextView)findViewById(R.id.textView3));

        onStyleUpdated(2);
        onStyleUpdated(3);

        setFeedbackTextSize(getResources().getDimensionPixelSize(R.dimen.secuity_feedback_text_size));
    }

    public void setFeedbackTextSize(int textSize) {
        for (TextView textView : mTextViews) {
            // The size is already in pixels, as getDimensionPixelSize returns, so COMPLEX_UNIT_PX
            // keeps it from being scaled again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setBottomTextsGrouped(boolean groupBottomFields) {
        if (bottomFieldsGrouped != groupBottomFields) {
            bottomFieldsGrouped = groupBottomFields;
            TextView bottomTextView = mTextViews.get(2);
            bottomTextView.setGravity(bottomFieldsGrouped ? Gravity.TOP : Gravity.CENTER);
            invalidate();
        }
    }

    public void setText(final int fieldId, String text) {
        // Ids outside 0 to 2 are ignored without error.
        if (fieldId >= 0  && fieldId <= 2) {
            mTextViews.get(fieldId).setText(text);
        }
    }

    @Override
    protected void onStyleUpdated(final int key) {
        // Keys other than 2 and 3 change nothing here.
        switch (key) {
            case 2:
                for (TextView textView : mTextViews) {
                    textView.setTextColor(mPrimaryTextColor);
                }
                break;
            case 3:
                for (TextView textView : mTextViews) {
                    textView.setTypeface(mButtonTypeface);
                }
                break;
        }
    }
}
