package com.selrono.style.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.selrono.savantelements.R;

/**
 * SavantFontTextView that uses Gotham Type Faces within the Savant Core Elements Lib
 */
public class SavantFontTextView extends AppCompatTextView {

    /**
     * Constructor overload to allow optional default to be passed in, otherwise default is light.
     *
     * @param context      - Context from which the view is inflated
     * @param defaultStyle - Default style to be loaded if no other is found (one of the type values of SavantFont.setTypeFaceFromType)
     */
    public SavantFontTextView(Context context, Integer defaultStyle) {
        super(context);
        // The edit mode check is here rather than in init, so every constructor must keep it.
        if (!isInEditMode()) {
            init(context, null, defaultStyle);
        }
    }

    public SavantFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs, null);
        }
    }

    public SavantFontTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(context, null, null);
        }
    }

    public SavantFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs, null);
        }
    }


    private void init(Context context, AttributeSet attrs, Integer defaultStyle) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GothamTypeFace);

        if (arr != null) {
            // Precedence: the typeStyle attribute, then defaultStyle, then 3 (light).
            SavantFont.setTypeFaceFromType(this, arr.getInt(R.styleable.GothamTypeFace_typeStyle, defaultStyle != null ? defaultStyle : 3));
            arr.recycle();
        } else {
            if (defaultStyle != null) {
                SavantFont.setTypeFaceFromType(this, defaultStyle);
            } else {
                SavantFont.setTypeFaceFromType(this, 3);
            }
        }
    }


    @Override
    public void setTextAppearance(Context context, int resid) {
        // Saved before super so it can be restored when the appearance has no typeStyle.
        Typeface tf = getTypeface();

        super.setTextAppearance(context, resid);

        // In edit mode the appearance still applies, but typeStyle is ignored.
        if (isInEditMode()) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(resid, R.styleable.GothamTypeFace);
        if (arr.hasValue(R.styleable.GothamTypeFace_typeStyle)) {
            SavantFont.setTypeFaceFromType(this, arr.getInt(R.styleable.GothamTypeFace_typeStyle, 3));
        } else {
            setTypeface(tf);
        }

        arr.recycle();
    }


    public void setDropShadow(boolean dropShadow) {
        setDropShadow(dropShadow, 1.0f, 0.0f, 1.0f, getResources().getColor(R.color.color05shade03));
    }

    /**
     * Creates a drop shadow, if dropShadow is on, or removes it if set to false
     *
     * @param dropShadow - Pass through for final test
     * @param radius     - blur radius, recommended: 1.0f
     * @param dx         - drop x axis offset, recommended: 0.0f
     * @param dy         - drop y axis offset, recommended: 1.0f
     * @param color      - color of the shadow, recommended: R.color.color05shade03
     */
    public void setDropShadow(boolean dropShadow, float radius, float dx, float dy, @ColorInt int color) {
        if (dropShadow) {
            setShadowLayer(radius, dx, dy, color);
        } else {
            setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
    }


    /**
     * Sets a section of a supplied string as clickable
     *
     * @param spannableString string containing substring to be made clickable
     */
    public void applySpannable(String spannableString) {
        CharSequence seq = getText();
        // toString drops existing spans, so calling applySpannable again loses earlier clickable
        // parts.
        String completeString = seq instanceof String ? (String) seq : seq.toString();

        // Without LinkMovementMethod, taps never reach the span's onClick.
        setMovementMethod(LinkMovementMethod.getInstance());

        // create the string with the desired substring clickable and not underlined.
        SpannableStringBuilder spanStr = addClickablePart(completeString, spannableString);
        setText(spanStr, TextView.BufferType.SPANNABLE);
    }


    // Helper method to create a spannable with a clickable section of text.
    private SpannableStringBuilder addClickablePart(String str, String clickableString) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // Only the first occurrence is made clickable. For "Read terms" and "terms", the span
        // covers 5 to 10. If the text is not found, the text is set again without a span.
        int clickableStart = str.indexOf(clickableString);
        int clickableEnd = clickableStart + clickableString.length();

        if (clickableStart > -1) {
            ssb.setSpan(new ClickSpanNoUnderline() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at click time, so it may be set after applySpannable.
                    // With no listener, clicks are ignored.
                    if (mSpanClickListener != null) {
                        mSpanClickListener.onSpanClicked(SavantFontTextView.this);
                    }
                }
            }, clickableStart, clickableEnd, 0);
        }

        return ssb;
    }


    //<editor-fold desc="Span click listener">
    // SpanClickListener for links that are thrown into the text view
    public interface SpanClickListener {
        /**
         * Receives the text view whose span was clicked.
         */
        void onSpanClicked(View view);
    }

    private SpanClickListener mSpanClickListener;

    public void setSpanClickListener(SpanClickListener mSpanClickListener) {
        this.mSpanClickListener = mSpanClickListener;
    }

    //<editor-fold desc="ClickableSpannable">
    // Override ClickableSpan so we can set the underlined text property to false.
    private static abstract class ClickSpanNoUnderline extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Must follow super, which turns underlining on for links. The link colour set by
            // super is kept.
            ds.setUnderlineText(false);
        }
    }
    //</editor-fold>
    //</editor-fold>
}
