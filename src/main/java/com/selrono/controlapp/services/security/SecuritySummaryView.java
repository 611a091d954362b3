/*
 * Shows a summary bar: an "all" button on the left and, in an AutoFitGridLayout to its right, up
 * to four status bubbles (ready, trouble, critical, unknown), each an icon with a count drawn over
 * it and a text label. init builds every child and wires each click to report its SECTION_
 * constant to the one registered Listener. It also reads optional XML attributes for label colour,
 * row mode and where the unknown bubble goes. Count setters store a value and push it to its
 * bubble. The bubbles are handed to the grid only by setSectionVisibility, so none of them shows
 * until it is called.
 */
package com.selrono.controlapp.services.security;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.grid.AutoFitGridLayout;

import java.util.ArrayList;
import java.util.List;

public class SecuritySummaryView extends RelativeLayout {

    /**
     * Values passed to Listener.onSectionSelected; ready, trouble and critical are 0 to 2, while
     * unknown (1000) and all (1001) sit apart, so every constant is distinct and a listener can
     * switch on it.
     */
    public static final int SECTION_ALL = 1001;
    public static final int SECTION_READY = 0;
    public static final int SECTION_TROUBLE = 1;
    public static final int SECTION_CRITICAL = 2;
    public static final int SECTION_UNKNOWN = 1000;


    public interface Listener {
        void onSectionSelected(int section);
    }

    /**
     * Non-static inner view: an inner wrapper with the selector background holds a fixed-size
     * square, where the icon and the counter are stacked and centred, and a label to the square's
     * right.
     */
    class SecurityBubble extends RelativeLayout {

        /**
         * Given in dp and converted in the constructor; at a display density of 2.0, 30 dp becomes
         * 60 px.
         */
        private static final int BUBBLE_SIZE = 30;
        private static final int TEXT_SIZE = 15;

        private ImageView mCircleView;
        private TextView mLabel;
        private TextView mCounter;

        /**
         * Both shorter constructors chain to the three-argument one, so every bubble is built the
         * same way.
         */
        public SecurityBubble(Context context) {
            this(context, null, 0);
        }

        public SecurityBubble(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SecurityBubble(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            Resources res = context.getResources();
            // Makes the whole bubble take taps, so the OnClickListener set by init fires when any
            // part of it is touched.
            this.setClickable(true);

            // Padding taken from a dimension resource and applied to the left, top and bottom of
            // the inner wrapper; the right side gets none.
            int p = getResources().getDimensionPixelSize(R.dimen.temp5);

            RelativeLayout mInnerWrapper = new RelativeLayout(context);
            {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rlp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                mInnerWrapper.setLayoutParams(rlp);
                mInnerWrapper.setBackgroundResource(R.drawable.security_button_clear_selector);
                mInnerWrapper.setPadding(p, p, 0, p);
            }
            addView(mInnerWrapper);

            RelativeLayout mCircleWrapper = new RelativeLayout(context);
            {
                // Width and height are the same, so the icon and the counter share one square and
                // overlap.
                int sqSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUBBLE_SIZE, res.getDisplayMetrics()));

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(sqSize, sqSize);
                rlp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                mCircleWrapper.setLayoutParams(rlp);
                // The label's RIGHT_OF rule refers to this id; both views are children of
                // mInnerWrapper, which resolves the rule.
                mCircleWrapper.setId(1);
            }
            mInnerWrapper.addView(mCircleWrapper);

            mCircleView = new ImageView(context);
            // This rlp variable is reused for the counter and label, but each gets a newly built
            // LayoutParams object, so no two views share one.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            mCircleView.setLayoutParams(rlp);
            mCircleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mCircleWrapper.addView(mCircleView);

            /* Text Counter */
            mCounter = new SavantFontTextView(context, Integer.valueOf(9));
            {
                // Centred in the same square as the icon; because it is added after the icon, it
                // is drawn on top of it.
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
                mCounter.setLayoutParams(rlp);
                // The size is in raw pixels from a dimension resource, so it is not scaled again.
                mCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.h10));
            }
            mCircleWrapper.addView(mCounter);

            // A 4 dp gap between the square and the label, applied as the label's left padding.
            int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics()));

            /* Label */
            mLabel = new SavantFontTextView(context, Integer.valueOf(6));
            {
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.RIGHT_OF, mCircleWrapper.getId());
                mLabel.setLayoutParams(rlp);
                mLabel.setPadding(pad, 0, 0, 0);
                mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.h10));
            }
            mInnerWrapper.addView(mLabel);
        }

        public void setCircleResource(int id) {
            mCircleView.setImageResource(id);
        }

        public void setLabel(String text) {
            mLabel.setText(text);
        }

        /**
         * Shows the count as a decimal string, so 7 shows "7" and -3 shows "-3".
         */
        public void setCount(int count) {
            mCounter.setText(Integer.valueOf(count).toString());
        }

        public void setLabelTypeface(Typeface typeface) {
            mLabel.setTypeface(typeface);
        }

        public void setCountTypeface(Typeface typeface) {
            mCounter.setTypeface(typeface);
        }

        public void setLabelColor(int color) {
            mLabel.setTextColor(color);
        }
    }

    /**
     * Starts as null and may be null at any time; every click handler checks it before calling.
     */
    private Listener mListener;

    private SecurityBubble mReadyBubble;
    private SecurityBubble mTroubleBubble;
    private SecurityBubble mCriticalBubble;
    private SecurityBubble mUnknownBubble;

    private Button mAllButton;

    private AutoFitGridLayout mBubbleContainer;

    /**
     * These stay 0 until their setters run; the getters return the stored field, not the text
     * shown.
     */
    private int mReadyCount;
    private int mTroubleCount;
    private int mCriticalCount;
    private int mUnknownCount;

    /**
     * Set only from the XML attribute in init; setSectionVisibility uses it to put the unknown
     * bubble first or last.
     */
    private boolean mUnknownFirst;

    public SecuritySummaryView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SecuritySummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SecuritySummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Runs from every constructor; attrs is null when the view is built in code, so the attribute
     * block is skipped and the defaults remain.
     */
    private void init(final Context context, AttributeSet attrs, int defStyle) {
        Resources res = context.getResources();

        // Each dp value is rounded to whole pixels; m5 and p5 are the same 5 dp, one used for
        // margins and one for padding.
        int m2 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics()));
        int m5 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics()));
        int p25 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, res.getDisplayMetrics()));
        int p5 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics()));
        {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rlp.setMargins(0, m5, m2, m5);

            mAllButton = new Button(context);
            mAllButton.setLayoutParams(rlp);
            mAllButton.setBackgroundResource(R.drawable.security_button_clear_selector);
            mAllButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.security_all), null, null, null);
            mAllButton.setText(res.getString(R.string.all));
            mAllButton.setPadding(p25, p5, p25, p5);
            // The grid's RIGHT_OF rule refers to this id; it can also be 1 in the bubbles, because
            // those ids are only resolved inside each bubble's wrapper.
            mAllButton.setId(1);
            mAllButton.setTypeface(SavantFont.light);
            addView(mAllButton);
        }

        mBubbleContainer = new AutoFitGridLayout(context);
        {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The grid fills the width left to the right of the button.
            rlp.addRule(RelativeLayout.RIGHT_OF, mAllButton.getId());
            mBubbleContainer.setLayoutParams(rlp);
            addView(mBubbleContainer);
        }

        mReadyBubble = new SecurityBubble(context);
        {
            mReadyBubble.setLabel(res.getString(R.string.security_status_ready));
            mReadyBubble.setCircleResource(R.drawable.security_ready);
        }

        mTroubleBubble = new SecurityBubble(context);
        {
            mTroubleBubble.setLabel(res.getString(R.string.security_status_trouble));
            mTroubleBubble.setCircleResource(R.drawable.security_trouble);
        }

        mCriticalBubble = new SecurityBubble(context);
        {
            mCriticalBubble.setLabel(res.getString(R.string.security_status_critical));
            mCriticalBubble.setCircleResource(R.drawable.security_critical);
        }

        mUnknownBubble = new SecurityBubble(context);
        {
            mUnknownBubble.setLabel(res.getString(R.string.security_status_unknown));
            mUnknownBubble.setCircleResource(R.drawable.security_unknown);
        }

        // Each bubble reports its own constant, so a listener learns which section was chosen, not
        // which view was tapped.
        mReadyBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSectionSelected(SECTION_READY);
                }
            }
        });

        mTroubleBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSectionSelected(SECTION_TROUBLE);
                }
            }
        });

        mCriticalBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSectionSelected(SECTION_CRITICAL);
                }
            }
        });

        mUnknownBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSectionSelected(SECTION_UNKNOWN);
                }
            }
        });

        mAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onSectionSelected(SECTION_ALL);
            }
        });

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SecuritySummaryView);
            if (ta != null) {
                // Styleable indexes: 0 = label color, 1 = multiple rows, 2 = unknown first
                setMultipleRows(ta.getBoolean(1, false));
                // Only stored here; it takes effect on the next setSectionVisibility call.
                mUnknownFirst = ta.getBoolean(2, false);

                // Labels default to white when the attribute is absent; the same colour goes to
                // all four bubbles.
                int color = ta.getColor(0, Color.WHITE);
                mReadyBubble.setLabelColor(color);
                mTroubleBubble.setLabelColor(color);
                mCriticalBubble.setLabelColor(color);
                mUnknownBubble.setLabelColor(color);

                // Returns the TypedArray after every value has been read; nothing reads from ta
                // after this.
                ta.recycle();
            }
        }
        // Writes the current counts, all 0 at this point, so each counter shows "0" rather than
        // empty text.
        updateSectionText();
    }

    public int getReadyCount() {
        return mReadyCount;
    }

    /**
     * Updates the field and the bubble at once, so no refresh call is needed afterwards.
     */
    public void setReadyCount(int readyCount) {
        mReadyCount = readyCount;
        mReadyBubble.setCount(mReadyCount);
    }

    public int getTroubleCount() {
        return mTroubleCount;
    }

    public void setTroubleCount(int troubleCount) {
        mTroubleCount = troubleCount;
        mTroubleBubble.setCount(mTroubleCount);
    }

    public int getCriticalCount() {
        return mCriticalCount;
    }

    public void setCriticalCount(int criticalCount) {
        mCriticalCount = criticalCount;
        mCriticalBubble.setCount(mCriticalCount);
    }

    public int getUnknownCount() {
        return mUnknownCount;
    }

    public void setUnknownCount(int unknownCount) {
        mUnknownCount = unknownCount;
        mUnknownBubble.setCount(mUnknownCount);
    }

    /**
     * Builds a new list on every call and replaces the grid's items. With every flag true and
     * mUnknownFirst false, the order is critical, trouble, ready, unknown; with mUnknownFirst true
     * it is unknown, critical, trouble, ready. With all flags false, an empty list is passed and
     * the button is GONE.
     */
    public void setSectionVisibility(boolean ready, boolean trouble, boolean critical, boolean unknown, boolean all) {

        List<View> viewList = new ArrayList<>();

        if (all) {
            mAllButton.setVisibility(VISIBLE);
        } else {
            mAllButton.setVisibility(GONE);
        }

        // The unknown bubble is added in one of these two checks only, never both, because they
        // test opposite values of mUnknownFirst.
        if (unknown && mUnknownFirst) {
            viewList.add(mUnknownBubble);
        }
        if (critical) {
            viewList.add(mCriticalBubble);
        }
        if (trouble) {
            viewList.add(mTroubleBubble);
        }
        if (ready) {
            viewList.add(mReadyBubble);
        }
        if (unknown && !mUnknownFirst) {
            viewList.add(mUnknownBubble);
        }

        mBubbleContainer.setViewItems(viewList);
    }

    /**
     * Passes 2 to the grid when multiple is true and 4 otherwise.
     */
    public void setMultipleRows(boolean multiple) {
        if (multiple) {
            mBubbleContainer.setMaxRowItemCount(2);
        } else {
            mBubbleContainer.setMaxRowItemCount(4);
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Pushes all four stored counts to their bubbles; init calls it so the counters match the
     * fields.
     */
    private void updateSectionText() {
        mReadyBubble.setCount(mReadyCount);
        mTroubleBubble.setCount(mTroubleCount);
        mCriticalBubble.setCount(mCriticalCount);
        mUnknownBubble.setCount(mUnknownCount);
    }
}
